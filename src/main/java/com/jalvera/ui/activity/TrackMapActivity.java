/*
 * Shows one recorded trip: its duration, distance and clock times come from a Trip passed as JSON
 * in the intent, and its GPS route is drawn on either a Baidu or an AMap view, chosen by the
 * stored "isBMap" preference. onCreate builds the chosen map view first. initData then fills the
 * text fields and requests the trip's points by the intent's "id"; the callback stores them in
 * locations and calls updateMapView to draw them. The lifecycle overrides pass each event on to
 * whichever of the two map views was built.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.location.GPSPoint;
import com.jalvera.domain.entity.location.Trip;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.map.BaiduMapIMP;
import com.jalvera.ui.map.BaseMap;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.util.StringUtils;
import com.jalvera.util.json.JSONUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackMapActivity extends BaseActivity {

	@ViewInject(R.id.back_text)
	TextView backText;

    @ViewInject(R.id.title_text)
    TextView titleText;

    @ViewInject(R.id.layout_map)
    ViewGroup layout_map;

	//百度地图属性
	MapView bMapView;
    /**
     * Kept so showAmapView can pass it to the AMap view's onCreate.
     */
    Bundle savedInstanceState;
	/**
	 * Draws the Baidu route; set by initBmap.
	 */
	BaseMap mapDelegate;
    private BaiduMap mBaiduMap = null;
	// 高德地图属性
	private com.amap.api.maps2d.MapView mMapView;
	private AMap mAMap;
    private UiSettings mUiSettings;


	@ViewInject(R.id.trackHours)
    TextView trackHours;//行驶时长

    @ViewInject(R.id.trackDistance)
    TextView trackDistance;//行驶里程

    @ViewInject(R.id.trackTime)
    TextView trackTime;//行驶时间

	private Context mContext;
	private String id;

	private Trip trip;
	/**
	 * Stays null until the detail request succeeds; updateMapView reads it from the callback.
	 */
	private List<GPSPoint> locations;

    /**
     * Decides which view is built in onCreate and which branch updateMapView draws with.
     */
    private boolean isBMap = true;

	// 返回
	@OnClick(R.id.back_text)
	public void backClick(View v) {
		finish();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_track_map);
		ViewUtils.inject(this);
		// Key for the point request sent in initData.
		id = getIntent().getStringExtra("id");
		LogUtils.e("================end id============" + id);
		titleText.setText(getResources().getString(R.string.locus_detail));
		mContext = this;
		// A stored value of 1 selects Baidu; any other value selects AMap.
		isBMap = 1 == PrefUtil.instance().getIntPref("isBMap");
        if(isBMap){
            showBmapView();
        }else{
            showAmapView();
        }
		// Runs after the map is built, because its callback draws on mBaiduMap or mAMap.
		initData();
	}
	/**
	 * 优先加载数据
	 */
	private void initData(){
		//初始化TRIP
		trip = JSONUtil.fromJson( getIntent().getExtras().getString("trip"),Trip.class);
		{//转换行驶里程
			// A mileage of exactly zero leaves the text as "--".
			String tranckDistance = "--";
			double mileage = trip.getMileage();
			// Below 1 km the value is shown in metres: 0.5 becomes 1000 * 0.5 = 500.0, and the
			// text is "500.0M", since the double keeps its ".0" in concatenation.
			if(mileage != 0){
				//设置转换好的行驶公里数
				if (mileage < 1){
					mileage = 1000 * mileage;
					tranckDistance =  mileage + "M";
				}else{
					// 1 km or more is formatted by toFractionDigits with 1 as the digit count,
					// plus "KM".
					tranckDistance =  StringUtils.toFractionDigits(mileage, 1)+"KM";
				}
			}
			trackDistance.setText(tranckDistance);
		}
		//行驶时长
		long differenceInMillis = trip.getEndTime().getTime() - trip.getStartTime().getTime();
		// End minus start in milliseconds; see getIntervalTime for the format.
		trackHours.setText(getIntervalTime(differenceInMillis));
		//行驶时间
		DateFormat df = new  SimpleDateFormat ("HH:mm");
		// Both instants are moved forward by 28,800,000 ms (eight hours) before HH:mm formatting,
		// so a time that would show as 01:05 shows as 09:05.
		trackTime.setText(
				df.format(new Date(trip.getStartTime().getTime()+28800000)) + "-" + df.format(new Date(trip.getEndTime().getTime()+28800000)));
		//加载数据
		ProgressDialogUtil.showProgressDialog(mContext, getResources().getString(R.string.loading));
		// The dialog shown just above is dismissed at the start of the callback, whatever the
		// result.
		M.location.detailTrip(id, new IListResultCallBack<GPSPoint>() {
			@Override
			public void callback(Result r, List<GPSPoint> list) throws Exception {
				ProgressDialogUtil.dismissProgressDialog();
				// On failure locations is left unchanged and nothing is drawn.
				if (r.isSucc()) {
					locations = list;
					LogUtils.e("==========List<GPSPoint>========" + JSONUtil.toJson(list));
					// 方法回调，刷新地图轨迹方法
					updateMapView();
				}
			}
		});
	}

    /**
     * Replaces anything in layout_map with the inflated Baidu layout, then binds the map and
     * delegate.
     */
    private void showBmapView(){
        View bmapView = getLayoutInflater().inflate(R.layout.view_bmap, null);
        bMapView = (MapView) bmapView.findViewById(R.id.bmapView);
        layout_map.removeAllViews();
        layout_map.addView(bmapView);
        initBmap();
    }

    private void initBmap(){
        mBaiduMap = bMapView.getMap();
		mapDelegate=new BaiduMapIMP(this,bMapView);
    }

	protected void onResume(){
		super.onResume();
		if(mMapView != null){
			//在activity执行onResume时mMapView.onResume()，实现地图生命周期管理
			mMapView.onResume();
		}
		if(bMapView != null){
			bMapView.onResume();
		}
	}
	protected void onPause(){
		super.onPause();
		if(mMapView!= null){
			//在activity执行onPause时mMapView.onPause()，实现地图生命周期管理
			mMapView.onPause();
		}
		if(bMapView != null){
			bMapView.onPause();
		}
	}
	protected void onDestroy(){
		super.onDestroy();
		// Each map view that was built is destroyed; the window is already hidden by now.
		if(mMapView != null){
			//在activity执行onDestroy时mMapView.onDestroy()，实现地图生命周期管理
			mMapView.onDestroy();
		}
		if(bMapView != null){
			bMapView.onDestroy();
			//清空mapView引用，持有会导致Activity销毁时内存回收不及时而造成泄露
			mMapView = null;
			//清空和mapview的引用
			mapDelegate=null;
		}
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(mMapView != null) {
			//在activity执行onLowMemory时mMapView.onLowMemory()，实现地图生命周期管理
			mMapView.onLowMemory();
		}
	}

	/**
	 * The AMap view writes its state into outState, which returns as savedInstanceState and
	 * reaches mMapView.onCreate when the activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(mMapView != null) {
			//在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，实现地图生命周期管理
			mMapView.onSaveInstanceState(outState);
		}
	}

    /**
     * mMapView.onCreate runs with the saved state before initAmap asks the view for its map
     * object.
     */
    private void showAmapView(){
        View amapView = getLayoutInflater().inflate(R.layout.view_amap, null);
        mMapView = (com.amap.api.maps2d.MapView) amapView.findViewById(R.id.mapView);
        layout_map.removeAllViews();
        layout_map.addView(amapView);
        mMapView.onCreate(savedInstanceState);
        initAmap();
    }

	private void initAmap() {
		mAMap = mMapView.getMap();
        mUiSettings = mAMap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setZoomControlsEnabled(false);//通过设置false，隐藏缩放按钮
    }

	/**
	 * 转化新地图
	 */
	private void updateMapView() {
		// A trip without points has no route to draw.
		if(locations.isEmpty()){
			return;
		}
		// Each GPSPoint becomes a MapPoint with 0 as its third value, and the delegate draws the
		// line with start and stop icons.
		if(isBMap){
			mBaiduMap.clear();
			//设定坐标点
			int size = locations.size();
			List<BaseMap.MapPoint> pointList = new ArrayList<BaseMap.MapPoint>();
			for (int i = 0; i< size; i++){
				pointList.add(new BaseMap.MapPoint(locations.get(i).getLat(), locations.get(i).getLng(),  0));
			}
			mapDelegate.drawline(pointList,R.drawable.ic_trip_start, R.drawable.ic_trip_stop);
		} else {
			// The loop must add every point before get(0) runs below.
			mAMap.clear();
			PolylineOptions options = new PolylineOptions().width(10).color(Color.RED);
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

			for (GPSPoint point : locations) {
				options.add(new LatLng(point.getLat(), point.getLng()));
				boundsBuilder.include(new LatLng(point.getLat(), point.getLng()));
			}
			// Markers go on the first and last points; with a single point both markers sit at the
			// same spot.
			final GPSPoint startPoint = locations.get(0);
			GPSPoint endPoint = locations.get(locations.size() - 1);

			mAMap.addPolyline(options);

			MarkerOptions moptions = new MarkerOptions()
					.position(new LatLng(startPoint.getLat(),
							startPoint.getLng()))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_trip_start))
					.draggable(false);
			mAMap.addMarker(moptions);

			moptions = new MarkerOptions()
					.position(
							new LatLng(endPoint.getLat(),
									endPoint.getLng()))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_trip_stop))
					.draggable(false);
			mAMap.addMarker(moptions);
			// When the map finishes loading, a single-point trip is centred on that point;
			// otherwise the camera centres on the point at index size/2 at zoom 12, e.g. index 3
			// of 7 points.
			mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
				@Override
				public void onMapLoaded() {

					if (locations.size() == 1) {

						CameraUpdate mUpdate = CameraUpdateFactory
								.newLatLngZoom(new LatLng(startPoint.getLat(),
										startPoint.getLng()), 15);
						mAMap.animateCamera(mUpdate);

						mUpdate = CameraUpdateFactory.newLatLngZoom(
								new LatLng(startPoint.getLat(), startPoint
										.getLng()), 7f);
						mAMap.animateCamera(mUpdate);
					} else {
						GPSPoint midPoint = locations.get(locations.size()/2);
						LogUtils.e("=====================adsfasdf===========" + midPoint.getLat() + "==============" + midPoint.getLng());
						CameraUpdate mUpdate = CameraUpdateFactory
								.newLatLngZoom(new LatLng(midPoint.getLat(),
										midPoint.getLng()), 12f);
						mAMap.animateCamera(mUpdate);
					}
				}
			});
			// After 150 ms the camera is set again: zoom 15 on a single point, otherwise the
			// bounds of all points with 3 px padding.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (locations.size() == 1) {
						CameraUpdate mUpdate = CameraUpdateFactory
								.newLatLngZoom(new LatLng(startPoint.getLat(),
										startPoint.getLng()), 15);
						mAMap.animateCamera(mUpdate);
					} else {
						mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 3));
					}
				}
			}, 150);
		}
	}


    /**
     * Keeps a list given through setData; the constructor ignores its argument, and onMarkerClick
     * returns true for every marker.
     */
    class MyPoiOverlay implements  BaiduMap.OnMarkerClickListener{
        List<com.baidu.mapapi.model.LatLng> result;

        public MyPoiOverlay(BaiduMap baiduMap){

        }
		@Override
        public boolean onMarkerClick(Marker marker) {
            return true;
        }

        public void setData(List<com.baidu.mapapi.model.LatLng> result) {
            this.result = result;
        }
    }

	/**
	 * Whole hours come first, then the remaining minutes; seconds are dropped. For example,
	 * 5,400,000 ms gives h=1, m=30, "1小时30分钟", and 1,500,000 ms gives h=0, "25分钟".
	 */
	private String getIntervalTime(long time){
		int h = (int) (time / (3600 * 1000)) ;
		int m = (int) (time % (3600 * 1000) / (60 * 1000));
		return (h == 0 ? "" : (h + "小时")) + m + "分钟";
	}

}
