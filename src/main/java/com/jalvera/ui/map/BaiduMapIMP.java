/*
 * Drives a Baidu MapView behind the BaseMap contract: it places keyed and unkeyed markers, moves
 * the camera, draws a start-to-end route, gets the phone's position from the Baidu location
 * client, and turns coordinates into an address with GeoCoder. The constructor casts the supplied
 * view to MapView and builds a location client. getPhoneLocation then builds a fresh client,
 * registers a listener and starts it, and each fix is marked and centred at zoom 14.
 * setCarLocation must come before setCenterAndZoom, which reads the stored point. Coordinates
 * passed to the keyed addMark and to drawline go through buildBMapLatLng before drawing.
 */
package com.jalvera.ui.map;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.jalvera.ui.R;
import com.jalvera.ui.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduMapIMP extends BaseMap {
    private LocationClient mLocationClient;
    protected BDLocationListener mLocationListener;
    /**
     * Point stored by setCarLocation and read by setCenterAndZoom; it is null until setCarLocation
     * runs.
     */
    private MapPoint mapPoint;
    /**
     * Last fix from the location listener, replaced on each non-null BDLocation.
     */
    public MapPoint phoneMapPoint;
    private Activity context;

    /**
     * Overlays added by the keyed addMark, at most one per key, so a later call with the same key
     * takes the old marker off the map before adding the new one.
     */
    private Map<String, Overlay> markers = new HashMap<>();
    boolean isFirstLoc = true;

    /**
     * The cast in getMapView runs here, so a mapView that is not a Baidu MapView fails with
     * ClassCastException during construction; the location client is built but not started.
     */
    public BaiduMapIMP(Activity context, Object mapView) {
        super(context, mapView);
        this.context = context;
        initLoctionClient();
        getMapView().showZoomControls(false);//去除放大缩小
    }

    @Override
    public void initLoctionClient() {
        mLocationClient = new LocationClient(context);
        initOption(mLocationClient);//配置定位参数
    }


    @Override
    public void addMark(double lat, double lng, int resID, String key) {
        // Duplicate key: the previous overlay is removed from the map before its map entry is
        // overwritten by the put below.
        if (markers.containsKey(key)) {
            markers.get(key).remove();
        }

        // The marker position goes through buildBMapLatLng; goCenter below takes the caller's lat
        // and lng as given.
        LatLng latLng = buildBMapLatLng(lat, lng);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(resID);

        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions options = new MarkerOptions()
                .position(latLng)  //设置marker的位置
                .icon(bitmap);  //设置marker图标
        markers.put(key, getMapView().getMap().addOverlay(options));

        goCenter(lat, lng);
    }

    /**
     * Only the target is set on the status, unlike setCenterAndZoom and showLoaction, which also
     * set zoom 14.
     */
    @Override
    public void goCenter(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);

        MapStatus mapStatus = new MapStatus.Builder().target(latLng).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        getMapView().getMap().setMapStatus(mMapStatusUpdate);
    }

    @Override
    public Object getMapViewObj() {
        return getMapView();
    }

    @Override
    public void onDestory() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    /**
     * Draws with the fixed map_icon_people drawable on the passed view's map and does not record
     * the overlay in markers, so markers placed this way are not replaced by later calls.
     */
    @Override
    public void addMark(MapPoint point, MapView baiduMapView, int resId) {
        //定义Maker坐标点
        double lat = point.lat;//纬度
        double lon = point.lon;//经度
        LatLng latLng = new LatLng(lat, lon);
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_icon_people);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions options = new MarkerOptions()
                .position(latLng)  //设置marker的位置
                .icon(bitmap);  //设置marker图标
        //将marker添加到地图上

        baiduMapView.getMap().addOverlay(options);
    }

    @Override
    public void setCenterAndZoom() {
        // Precondition: setCarLocation has been called; otherwise mapPoint is null and this line
        // throws NullPointerException.
        LatLng latLng = new LatLng(mapPoint.lat, mapPoint.lon);

        MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(14).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        getMapView().getMap().setMapStatus(mMapStatusUpdate);
    }

    @Override
    public void getPhoneLocation(final int ResId, final View iv) {
        // The view stays disabled until the first non-null fix arrives; a null location leaves it
        // disabled.
        iv.setEnabled(false);
        // Each call builds a new client with the options from initOption and attaches a new
        // listener to it.
        initLoctionClient();
        mLocationListener = new BDLocationListener() {
            @Override
            public void onConnectHotSpotMessage(String s, int i) {
            }

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    // The fix's speed becomes the point's velocity.
                    phoneMapPoint = new MapPoint(bdLocation.getLatitude(), bdLocation.getLongitude(), bdLocation.getSpeed());
                    loctionSucc(phoneMapPoint, getMapView(), ResId);
                    // The re-enable is posted to the activity's UI thread, so the view is touched
                    // there whatever thread delivers the callback.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv.setEnabled(true);
                        }
                    });
                }
            }
        };
        mLocationClient.registerLocationListener(mLocationListener);
        mLocationClient.start();
    }

    @Override
    public void setCarLocation(MapPoint mapPoint) {
        // Only stores the point; nothing is redrawn until setCenterAndZoom is called.
        this.mapPoint = mapPoint;
    }

    /**
     * 画线
     */
    @Override
    public void drawline(List<MapPoint> pointList, int startID, int endID) {
        // startID and endID are drawable resources for the markers at the first and last points.
        BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(startID);
        BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromResource(endID);


        List<LatLng> points = new ArrayList<LatLng>();
        List<Integer> colors = new ArrayList<Integer>();
        // Adds one green entry per point, so the colour list has the same length as the point list
        // handed to the polyline.
        for (int i = 0; i < pointList.size(); i++) {
            MapPoint mapPoint = pointList.get(i);
            LatLng latLng = buildBMapLatLng(mapPoint.lat, mapPoint.lon);
            points.add(latLng);
            colors.add(Color.GREEN);
        }

        // An empty pointList throws IndexOutOfBoundsException here; with a single point, the start
        // and end markers share one position.
        LatLng startLatlng = points.get(0);
        LatLng endLatlng = points.get(points.size() - 1);

        OverlayOptions op = new MarkerOptions().position(startLatlng).icon(startBitmap);
        getMapView().getMap().addOverlay(op);
        op = new MarkerOptions().position(endLatlng).icon(endBitmap);
        getMapView().getMap().addOverlay(op);

        CollectionUtil instance = CollectionUtil.getInstance();

        // The camera bounds come from the list CollectionUtil returns, while the polyline below
        // uses points directly.
        List<LatLng> latLngList = instance.getLatLngList(points);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : latLngList) {
            builder.include(latLng);
        }
        // Fits the bounds into a box 50 px narrower and 10 px shorter than the view. For example,
        // a 1080 by 1920 view gives 1030 by 1910, which leaves a margin round the route.
        getMapView().getMap().setMapStatus(MapStatusUpdateFactory
                .newLatLngBounds(builder.build(), getMapView().getWidth() - 50,
                        getMapView().getHeight() - 10));
        // The line is 8 pixels wide and is coloured from the per-point green list.
        OverlayOptions ooPolyline = new PolylineOptions().width(8).colorsValues(colors).points(points);
        getMapView().getMap().addOverlay(ooPolyline);
    }

    @Override
    public void latLng2Adress(double lat, double lng, final OnGeoSuccListener onGeoSuccListener) {
        // Creates a new GeoCoder for each request. The address reaches onGeoSuccListener from the
        // reverse-geocode callback; the forward-geocode callback does nothing.
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().
                location(new LatLng(lat, lng)));
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // The full address string from the result is passed to the caller unchanged.
                String s = reverseGeoCodeResult.getAddress().toString();
                onGeoSuccListener.succ(s);
            }
        });
    }

    public MapView getMapView() {
        // Every map operation in this class goes through this cast of the view stored by BaseMap.
        return (MapView) mMapView;
    }

    /**
     * Applied to each client that initLoctionClient creates. The bd09ll type returns fixes in
     * Baidu coordinates, so loctionSucc builds its LatLng from them directly without
     * buildBMapLatLng.
     */
    private void initOption(LocationClient locationClient) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(0);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息

        option.setOpenGps(true);
        //可选，设置是否使用gps，默认false
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true

        option.setLocationNotify(true);
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        option.setIsNeedLocationDescribe(true);
        //可选，设置是否需要位置描述信息

        option.setIsNeedLocationPoiList(true);
        //可选，设置是否需要周边POI信息

        option.setIgnoreKillProcess(false);
        //可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，参数为false即杀死

        option.SetIgnoreCacheException(false);
        //可选，设置是否收集Crash信息，默认收集，即参数为false

        option.setEnableSimulateGps(false);
        //可选，设置是否需要过滤gps仿真结果，默认需要，即参数为false

        locationClient.setLocOption(option);
    }

    /**
     * Marks the fix, then centres on it at zoom 14 through showLoaction.
     */
    private void loctionSucc(MapPoint mapPoint, MapView mapView, int ResId) {
        addMark(mapPoint, mapView, ResId);
        double lat = mapPoint.lat;
        double lon = mapPoint.lon;
        LatLng latLng = new com.baidu.mapapi.model.LatLng(lat, lon);
        showLoaction(latLng);
    }

    /**
     * 展示正在定位的地点
     */
    private void showLoaction(com.baidu.mapapi.model.LatLng latLng) {
        MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(14f).build();

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);

        getMapView().getMap().setMapStatus(mMapStatusUpdate);
    }


    /**
     * Converts from CoordinateConverter.CoordType.COMMON into the Baidu coordinates the map draws
     * in, so keyed markers and route points are expected in that common system.
     */
    public com.baidu.mapapi.model.LatLng buildBMapLatLng(double lat, double lon) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(new LatLng(lat, lon));
        return converter.convert();
    }
}
