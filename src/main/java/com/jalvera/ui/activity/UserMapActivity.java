/*
 * Shows the current vehicle's last known position on a map and lets the user jump to their own
 * location, open the track screen, or share a map snapshot. The map is either a Baidu map driven
 * through the BaseMap delegate or an AMap view, and isBMap picks which branch each action takes.
 * onCreate reads the stored GPSPoint and passes it to onEventMainThread, which copies latitude,
 * longitude, plate number and a shifted timestamp into fields and redraws the marker; later points
 * arrive the same way through EventBus. Tapping the marker reverse-geocodes the position into
 * addressName and fills an info window via render. Tapping that window's icon takes a snapshot,
 * ShareAsyncTask saves it to a file, and showShare opens the share dialog, whose result comes back
 * to mHandler as a toast.
 */
package com.jalvera.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.entity.location.GPSPoint;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.port.db.VehicleDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.map.BaiduMapIMP;
import com.jalvera.ui.map.BaseMap;
import com.jalvera.ui.util.BitmapUtil;
import com.jalvera.ui.util.CommonUtil;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds both map stacks side by side: bMapLayout/bMapView/mapDelegate for Baidu and
 * aMapLayout/mMapView/aMap for AMap. Each is created lazily inside layout_map. The vehicle fields
 * lat, lng, plateNumber and gpsTime are written only by onEventMainThread and read by every
 * renderer.
 */
public class UserMapActivity extends BaseActivity {

    @ViewInject(R.id.goOther)
    View goOther;
    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.buttonMapSwitch)
    Button buttonMapSwitch;
    @ViewInject(R.id.buttonUserLocation)
    Button buttonUserLocation;
    @ViewInject(R.id.buttonCarLocation)
    Button buttonCarLocation;
    @ViewInject(R.id.layout_map)
    ViewGroup layout_map;
    @ViewInject(R.id.save_view)
    TextView saveView;
    @ViewInject(R.id.back_text)
    TextView backText;

    // 高德地图
    private com.amap.api.maps2d.MapView mMapView;
    private AMap aMap;
    /**
     * The single AMap car marker; renderAmapCarMarker removes the old one before adding a new one,
     * and the AMap click handlers compare against it.
     */
    private Marker carLocationMarker;
    private AMapListener aMapListener;
    private com.amap.api.location.LocationManagerProxy mAMapLocationManager;
    /**
     * Last position reported by the AMap location manager; it stays null until the first fix, and
     * loadAMapLocation shows a GPS error toast while it is null.
     */
    private LatLng userLocation;
    private LatLng carLocation;
    private View aMapLayout;
    /**
     * Zero means the user has not yet moved the AMap camera, so camera updates fall back to ZOOM;
     * otherwise it holds the zoom from the last finished camera change.
     */
    private float changeZoom = 0;
    private static final float ZOOM = 17;
    /**
     * The AMap location layer's listener, received in activate and cleared in deactivate; fixes
     * are forwarded to it only in user-location mode.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private GeocodeSearch geocoderSearch;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private String addressName;

    // 百度地图
    MapView bMapView;
    /**
     * Set only when a Baidu info window is shown, and reset to null when the Baidu layout is
     * removed, so it may be null before the first marker tap.
     */
    private BaiduMap mBaiduMap = null;
    private InfoWindow mInfoWindow = null;
    LocationClient mLocClient;
    boolean isFirstLoc = true; // 是否首次定位
    BitmapDescriptor mCurrentMarker;
    private View bMapLayout;
    /**
     * Chooses the map for every branch; onCreate sets it to true after reading the preference, so
     * the AMap branches run only after buttonMapSwitchClick flips it.
     */
    private boolean isBMap = true;

    BaseMap mapDelegate;
    /**
     * True while the car marker is the focus and false after the user-location button is pressed;
     * it gates marker taps and the forwarding of AMap location fixes.
     */
    private boolean isShowCar = true;
    private Context mContext;

    // 车辆信息
    private double lat;
    private double lng;
    private String plateNumber;
    private String gpsTime;
    private String username;
    /**
     * One fade animation shared by showBmapView and showAmapView; it is built once, by whichever
     * method needs it first, and both install the same end listener.
     */
    Animation alpha = null;
    /**
     * Kept from onCreate so map views inflated later, during a switch, can still be given the
     * saved state.
     */
    Bundle savedInstanceState = null;

    /**
     * Time of the last accepted share request, used by showShare to drop a second request that
     * comes within 500 ms.
     */
    Date lastClickTime = null;

    @OnClick(R.id.back_text)
    public void backClick(View view) {
        this.finish();
    }

    @OnClick(R.id.save_view)
    public void locusClick(View view) {
        this.getLocus();
    }

    /**
     * Switches to user-location mode first, so the AMap fix forwarding and the Baidu marker-tap
     * handler see the new mode.
     */
    @OnClick(R.id.buttonUserLocation)
    public void buttonUserLocationClick(View view) {
        isShowCar = false;
        if (isBMap) {
            loadBMapUserLocation(R.id.buttonUserLocation, buttonUserLocation);
        } else {
            loadAMapLocation();
        }
    }

    @OnClick(R.id.buttonCarLocation)
    public void buttonCarLocationClick(View view) {
        isShowCar = true;
        renderCarMarker();
        // The button stays disabled for 1000 ms after a tap, so rapid taps cannot queue repeated
        // marker renders.
        try {
            buttonCarLocation.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonCarLocation.setEnabled(true);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @OnClick(R.id.buttonMapSwitch)
    public void buttonMapSwitchClick(View view) {
        // Disabled for 2000 ms, and the fade animation's start and end callbacks also toggle it,
        // so a second switch cannot begin while one layout is still being removed.
        buttonMapSwitch.setEnabled(false);
        isBMap = !isBMap;
        // Stores 1 for Baidu and 0 for AMap; onCreate reads it back, compares it with 1, and then
        // overrides the result.
        PrefUtil.instance().setIntPref("isBMap", isBMap ? 1 : 0);
        if (isBMap) {
            buttonMapSwitch.setSelected(false);
        } else {
            buttonMapSwitch.setSelected(true);
        }

        if (isBMap) {
            showBmapView();
        } else {
            showAmapView();
        }
        // After the switch, the newly shown map is brought back to the same mode: the car marker
        // is redrawn, or the user location is loaded on the selected map.
        if (isShowCar) {
            renderCarMarker();
        } else {
            if (isBMap) {
                loadBMapLocation();
            } else {
                loadAMapLocation();
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonMapSwitch.setEnabled(true);
            }
        }, 2000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location); // layout包含地图视图
        ViewUtils.inject(this);
        this.savedInstanceState = savedInstanceState;
        titleText.setText(getResources().getString(R.string.locate));
        mContext = this;
        goOther.setVisibility(View.VISIBLE);
        saveView.setText(R.string.locus);

        // The switch button is hidden and disabled from the start; showBmapView and showAmapView
        // may enable it again, but its visibility stays GONE here.
        buttonMapSwitch.setVisibility(View.GONE);
        buttonMapSwitch.setEnabled(false);

        isBMap = 1 == PrefUtil.instance().getIntPref("isBMap");
        // Forces the Baidu map whatever the stored preference holds, so only showBmapView runs
        // during creation.
        isBMap = true; // 固定为百度
        if (isBMap) {
            buttonMapSwitch.setSelected(false);
        } else {
            buttonMapSwitch.setSelected(true);
        }
        if (isBMap) {
            showBmapView();
        } else {
            showAmapView();
        }
        // The stored point for the current vehicle is rendered immediately, so the marker appears
        // before any EventBus update arrives.
        GPSPoint gpsPoint = VehicleDBModule.instance
                .detail(GlobalConfig.currentVehicleID);

        // Called directly, before EventBus registration, so the map view chosen above must already
        // exist; a null point just leaves the default coordinates in place.
        onEventMainThread(gpsPoint);

        ShareSDK.initSDK(this);
        // Registration comes last; EventBus then calls onEventMainThread on the main thread
        // whenever a GPSPoint is posted, and onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Receives each new GPSPoint, updates the shared vehicle fields and redraws the marker on the
     * active map, so every info window rendered later shows this point's data.
     */
    public void onEventMainThread(GPSPoint point) {
        VehicleDBModule.instance
                .getVehcielStatus(GlobalConfig.currentVehicleID);
        if (point != null) {
            lat = point.getLat();
            lng = point.getLng();
            plateNumber = BasicDBModule.instance
                    .getVehicle(GlobalConfig.currentVehicleID).getPlateNumber();
            // The plate number is looked up again in BasicDBModule on every point, so it follows
            // GlobalConfig.currentVehicleID.
            Date time = point.getuTCTime();
            // The offset is 8 hours in milliseconds (8 × 60 × 60 × 1000 = 28,800,000), added to
            // the UTC time before formatting; for example, a UTC time of 02:00 is shown as 10:00.
            long timestamp = 8 * 60 * 60 * 1000;
            time = new Date(time.getTime() + timestamp);
            gpsTime = StringUtils.toString(time);
            username = CustomerAppData.instance.getUserName();
            LogUtils.e("设置位置:" + "lat=" + lat + " lng=" + lng + " time="
                    + gpsTime);
            renderCarMarker();
        }
    }

    /**
     * Resumes both map views if they exist and asks for a fresh status of the current vehicle,
     * using the empty callback.
     */
    @Override
    protected void onResume() {

        if (bMapView != null) {
            if (mLocClient != null) {
                LocationClientOption option = mLocClient.getLocOption();
                option.setOpenGps(true);
            }
            bMapView.onResume();
        }
        // The empty callback discards the response; any status change reaches this screen through
        // EventBus.
        M.vehicle.getVehicleStatus(GlobalConfig.currentVehicleID,
                IEntityCallBack.ENPTY);
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }

    }


    /**
     * Turns the GPS option off on the Baidu location client, pauses both map views, and stops AMap
     * location updates through deactivate.
     */
    @Override
    protected void onPause() {
        if (bMapView != null) {
            if (mLocClient != null) {
                LocationClientOption option = mLocClient.getLocOption();
                option.setOpenGps(false);
            }
            bMapView.onPause();
        }
        super.onPause();
        if (mMapView != null) {
            // deactivate removes updates and destroys the AMap location manager; the map calls
            // activate again when its location layer is next used.
            aMapListener.deactivate();
            mMapView.onPause();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    /**
     * Tears down the Baidu location client and location layer, then both map views, and finally
     * unregisters from EventBus so no point is delivered to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (mLocClient != null)
            mLocClient.stop();
        // 关闭定位图层
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (bMapView != null) {
            bMapView.onDestroy();
        }
        // Cleared so that a stray showBmapView or onResume sees no live Baidu view after
        // destruction.
        bMapView = null;
        super.onDestroy();
        if (mMapView != null) {
            mMapView.getMap().clear();
            mMapView.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    // 轨迹
    private void getLocus() {
        // Opens the track screen for the vehicle; TrackActivity is expected to read what it needs
        // from shared state, since the intent carries no extras.
        Intent intent = new Intent(mContext, TrackActivity.class);
        startActivity(intent);
    }

    /**
     * 得到百度地图
     */
    private void showBmapView() {
        // Inflates the Baidu layout and view only once; a view that was nulled during an AMap
        // switch is created again here, along with initBmap, which places the car marker.
        if (bMapLayout == null) {
            bMapLayout = getLayoutInflater().inflate(R.layout.view_bmap, null);
        }
        if (bMapView == null) {
            bMapView = (MapView) bMapLayout.findViewById(R.id.bmapView);
            bMapView.onCreate(this, savedInstanceState);

            initBmap();
        }

        // The layout is added only when detached, so repeated calls do not add it to layout_map
        // twice.
        if (bMapLayout.getParent() == null) {
            layout_map.addView(bMapLayout);
        }
        // 多个地图才启动动画
        if (layout_map.getChildCount() > 1) {
            // With both maps attached, the AMap layout fades out and the end listener removes
            // whichever layout is not current.
            if (aMapLayout == null) {
                buttonMapSwitch.setEnabled(true);
            } else {
                if (alpha == null) {
                    alpha = AnimationUtils
                            .loadAnimation(this, R.anim.alpha_anim);
                    alpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            buttonMapSwitch.setEnabled(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Removal is posted rather than run inside onAnimationEnd, so the view
                            // tree is not changed while it is still dispatching the animation
                            // callback.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    layout_map.removeView(isBMap ? aMapLayout
                                            : bMapLayout);
                                    // After a switch to AMap, every Baidu reference is dropped so
                                    // the Baidu view can be released, and showBmapView builds a
                                    // new one on the way back.
                                    if (!isBMap) {
                                        bMapLayout = null;
                                        bMapView = null;
                                        mBaiduMap = null;
                                        mapDelegate = null;
                                    }
                                    System.gc();
                                    buttonMapSwitch.setEnabled(true);
                                }
                            });
                        }
                    });
                }
                aMapLayout.startAnimation(alpha);
            }
        }
    }

    /**
     * Builds the BaseMap delegate over the current Baidu view, hides its zoom controls and draws
     * the car marker. It must run after bMapView.onCreate, since the delegate wraps that view.
     */
    private void initBmap() {

        if (mapDelegate == null)
            mapDelegate = new BaiduMapIMP(this, bMapView);

        bMapView.showZoomControls(false);
        showCarLocation();
    }

    /**
     * Adds the car marker at the current lat/lng through the delegate and wires the marker and map
     * click handlers. Any marker tap in car mode opens an info window that the next plain map tap
     * closes.
     */
    private void showCarLocation() {
        // add marker overlay
        mapDelegate.addMark(lat, lng, R.drawable.icon_car_location, "carlocation");

        // 对Marker的点击
        bMapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final com.baidu.mapapi.map.Marker marker) {
                // Returning true consumes the tap, so no info window opens in user-location mode.
                if (!isShowCar) {
                    return true;// 未显示车辆位置时不处理此事件
                }
                final View carView = getLayoutInflater().inflate(
                        R.layout.custom_info_window, null);
                marker.setTitle(plateNumber);
                // The window is shown only after the delegate's reverse-geocode succeeds, so
                // render can fill the address; if the lookup fails, no window appears.
                mapDelegate.latLng2Adress(lat,
                        lng, new BaseMap.OnGeoSuccListener() {

                    @Override
                    public void succ(String address) {
                        addressName = address;
                        render(marker.getTitle(), carView);
                        // The y offset of -70 lifts the window above the marker icon.
                        mInfoWindow = new InfoWindow(carView, marker
                                .getPosition(), -70);
                        MapView mapView = (MapView) mapDelegate.getMapViewObj();
                        mBaiduMap = mapView.getMap();// 获得地图
                        mBaiduMap.showInfoWindow(mInfoWindow);
                    }
                });
                // Returning false leaves the tap to the Baidu map's default handling as well.
                return false;
            }

        });

        // 地图点击事件（当对地图点击时会关闭infowindow回调）
        bMapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(com.baidu.mapapi.model.LatLng arg0) {
                // mBaiduMap is null until an info window has been shown once, so a map tap before
                // that has nothing to hide.
                if (mBaiduMap != null) {
                    mBaiduMap.hideInfoWindow();
                }
            }
        });
    }

    /**
     * 得到高德地图
     */
    private void showAmapView() {
        // Mirrors showBmapView for AMap: it creates the layout and view lazily, calls initAmap
        // once, and, when both maps are attached, fades the Baidu layout out.
        if (aMapLayout == null) {
            aMapLayout = getLayoutInflater().inflate(R.layout.view_amap, null);
        }
        if (mMapView == null) {
            mMapView = (com.amap.api.maps2d.MapView) aMapLayout
                    .findViewById(R.id.mapView);
            // The AMap view is given the same saved state captured in onCreate, which lets it be
            // created later, during a switch.
            mMapView.onCreate(savedInstanceState);
            initAmap();
        }
        if (aMapLayout.getParent() == null) {
            layout_map.addView(aMapLayout);
        }
        if (layout_map.getChildCount() > 1) {// 多个地图才启动动画
            // When the Baidu layout has already been released, there is nothing to fade, so the
            // switch button is simply enabled again.
            if (bMapLayout == null) {
                buttonMapSwitch.setEnabled(true);
            } else {
                if (alpha == null) {
                    alpha = AnimationUtils
                            .loadAnimation(this, R.anim.alpha_anim);
                    alpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            buttonMapSwitch.setEnabled(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    layout_map.removeView(isBMap ? aMapLayout
                                            : bMapLayout);
                                    if (!isBMap) {
                                        bMapLayout = null;
                                        bMapView = null;
                                        mBaiduMap = null;
                                        mapDelegate = null;
                                    }
                                    System.gc();
                                    buttonMapSwitch.setEnabled(true);
                                }
                            });
                        }
                    });
                }
                bMapLayout.startAnimation(alpha);
            }
        }

    }

    /**
     * Routes every AMap callback to one AMapListener instance and turns on the location layer,
     * which makes the map call activate. It also sets up the reverse geocoder whose results fill
     * addressName.
     */
    private void initAmap() {
        if (aMapListener == null) {
            aMapListener = new AMapListener();
        }
        aMap = mMapView.getMap();
        if (aMap != null) {
            aMap.setLocationSource(aMapListener);// 设置定位监听

            aMap.setOnMarkerClickListener(aMapListener);// 对marker标注点击监听，用于弹出infowindow的展示
            aMap.setOnInfoWindowClickListener(aMapListener);// 设置点击infoWindow事件监听器
            aMap.setInfoWindowAdapter(aMapListener);// 设置自定义InfoWindow样式
            aMap.setOnMapClickListener(aMapListener);
            // The location layer is enabled only before the first fix, so re-initialising after a
            // fix does not turn it on again.
            if (userLocation == null) {
                aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
                aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位,false表示隐藏定位层并不可触发定位,默认是false
            }

            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(aMapListener);

            aMap.getUiSettings().setZoomControlsEnabled(false);// 是否显示地图中放大缩小按钮，默认true
            // Records the zoom after each finished camera move, so later car or user camera
            // updates keep the user's zoom instead of resetting to 17.
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    changeZoom = cameraPosition.zoom;
                }

                @Override
                public void onCameraChange(CameraPosition arg0) {
                }
            });
        }
    }

    /**
     * view render里面的内容
     * @param title
     *            标题
     * @param view
     *            infowindow的view
     */
    public void render(String title, View view) {
        // Fills a custom info window view from the shared fields: the title in black at 15 sp, the
        // last-update time and address in black at 10 sp, and a fallback text when addressName is
        // null. Both the AMap adapter and the Baidu marker handler use it.
        ImageView imageView = ((ImageView) view.findViewById(R.id.icon));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap on the icon takes a snapshot from whichever map is active, hands the
                // bitmap to ShareAsyncTask, and disables the icon for 1000 ms.
                if (!isBMap) {
                    aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                        @Override
                        public void onMapScreenShot(Bitmap shotBitmap) {
                            new ShareAsyncTask().execute(shotBitmap);
                            v.setEnabled(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    v.setEnabled(true);
                                }
                            }, 1000);
                        }
                    });
                } else {
                    mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap shotBitmap) {
                            new ShareAsyncTask().execute(shotBitmap);

                            v.setEnabled(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    v.setEnabled(true);
                                }
                            }, 1000);
                        }
                    });
                }
            }
        });

        TextView tvTitle = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                    titleText.length(), 0);
            tvTitle.setTextSize(15);
            tvTitle.setText(titleText);
        } else {
            tvTitle.setText("");
        }

        // If gpsTime is still null, the concatenation below produces the label followed by the
        // text "null".
        String snippet = this.gpsTime;
        snippet = "最后更新时间" + "：" + snippet;
        TextView tvSnippetTime = ((TextView) view
                .findViewById(R.id.snippetTime));
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                    snippetText.length(), 0);
            tvSnippetTime.setTextSize(10);
            tvSnippetTime.setText(snippetText);
        } else {
            tvSnippetTime.setText("");
        }

        String snippetLocation;
        if (addressName == null)
            snippetLocation = "无法获取位置信息";
        else
            snippetLocation = addressName;

        TextView tvSnippetAddress = ((TextView) view
                .findViewById(R.id.snippetAddress));
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                    snippetText.length(), 0);
            tvSnippetAddress.setTextSize(10);
            tvSnippetAddress.setText(snippetLocation);
        } else {
            tvSnippetAddress.setText("");
        }

    }

    /**
     * Turns share results into toasts on the thread that created this handler, the main thread;
     * what 0 shows the failure text and what 1 the success text.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 错误信息
                    ToastUtil.show(mContext, "分享失败");
                    break;
                case 1: // 成功信息
                    ToastUtil.show(mContext, "分享成功");
                    break;
            }
        }
    };

    /**
     * 分享地图截图
     */
    private void showShare(String imagePath) {

        // 计算时间差值
        if (lastClickTime != null
                && (new Date()).getTime() - lastClickTime.getTime() < 500)
            return;
        // Only a call that gets past the 500 ms check updates lastClickTime; for calls at 0, 300
        // and 700 ms, the first runs, the second returns early, and the third runs because 700 − 0
        // ≥ 500.
        lastClickTime = new Date();

        try {
            LogUtils.e("========showShare============");
            OnekeyShare oks = new OnekeyShare();
            oks.setTitle("咪智汇");
            oks.setTitleUrl(getResources().getString(R.string.app_url));
            oks.setSiteUrl(getResources().getString(R.string.app_url));
            // imagePath is the file written by ShareAsyncTask, and the share text uses the
            // geocoded address or the fallback text.
            oks.setImagePath(imagePath);
            oks.setText("车辆位置："
                    + (addressName == null ? "无法获取位置信息" : addressName));
            oks.setUrl(getResources().getString(R.string.app_url));
            oks.setSilent(false);
            oks.disableSSOWhenAuthorize();
            oks.setCallback(new PlatformActionListener() {

                @Override
                public void onError(Platform arg0, int type, Throwable arg2) {
                    arg2.printStackTrace();
                    // The failure is sent as what 0 through mHandler instead of showing a toast
                    // here, so the toast runs on the main looper whatever thread the callback
                    // uses.
                    Message msg;
                    try {
                        msg = new Message();
                        msg.what = 0; // 错误信息
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onComplete(Platform arg0, int type,
                                       HashMap<String, Object> arg2) {
                    String value = arg2.toString();
                    System.out.println(value);
                    Message msg;

                    try {
                        msg = new Message();
                        msg.what = 1; // 成功信息
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // A cancelled share sends no message, so no toast appears.
                @Override
                public void onCancel(Platform arg0, int type) {
                }
            });
            oks.show(UserMapActivity.this); // 启动分享GUI

        } catch (Exception e) {
            // Any exception while building or showing the share dialog gives the same failure
            // toast as a reported error.
            ToastUtil.show(mContext, "分享失败");
        }

    }

    /**
     * A single object for every AMap callback: location source, reverse geocoding, marker, info
     * window and map clicks, so initAmap can register it once for each role.
     */
    class AMapListener implements AMapLocationListener, LocationSource,
            GeocodeSearch.OnGeocodeSearchListener,
            AMap.OnMarkerClickListener, // 用于标注点击
            AMap.OnInfoWindowClickListener, // 用于infowindow的点击事件
            AMap.InfoWindowAdapter,
            AMap.OnMapClickListener {

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        /**
         * Every fix updates userLocation, but the map's blue location dot is moved only in
         * user-location mode, so car mode is not dragged to the phone's position.
         */
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                userLocation = new LatLng(location.getLatitude(),
                        location.getLongitude());
                if (mListener != null && isShowCar == false) {
                    mListener.onLocationChanged(location);
                }
            }

        }

        // 激活定位
        @Override
        public void activate(LocationSource.OnLocationChangedListener listener) {
            // Starts one location manager only if none exists and the device is not an emulator,
            // requesting updates at most every 5000 ms or 10 m on the "lbs" provider.
            mListener = listener;
            if (mAMapLocationManager == null && !CommonUtil.isEmulator()) {
                mAMapLocationManager = com.amap.api.location.LocationManagerProxy
                        .getInstance(UserMapActivity.this);
                mAMapLocationManager.setGpsEnable(true);// 仅供参考的配置
                mAMapLocationManager.requestLocationUpdates(
                        "lbs",
                        5000, 10, this);
            }
        }

        @Override
        public void deactivate() {
            // Clears the listener first and then releases the manager, so a late fix finds
            // mListener null and is not forwarded.
            mListener = null;
            if (mAMapLocationManager != null) {
                mAMapLocationManager.removeUpdates(this);
                mAMapLocationManager.destory();
            }
            mAMapLocationManager = null;
        }

        @Override
        public View getInfoContents(Marker arg0) {
            return null;
        }

        @Override
        public void onInfoWindowClick(Marker arg0) {

        }

        /**
         * Inflates a new custom view for each call and fills it through render, so the window
         * always shows the current fields.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            View infoWindow = getLayoutInflater().inflate(
                    R.layout.custom_info_window, null);
            render(marker.getTitle(), infoWindow);
            return infoWindow;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {

            // Returning false for any marker other than the car marker lets AMap handle it by
            // default; the car marker toggles its own window and consumes the tap.
            if (!(carLocationMarker != null && marker.equals(carLocationMarker)))
                return false;

            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
            return true;
        }

        @Override
        public void onMapClick(LatLng arg0) {

            if (carLocationMarker != null && carLocationMarker.isInfoWindowShown()) {
                carLocationMarker.hideInfoWindow();
            }

        }

        @Override
        public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

            // rCode 0 is treated as success; only a result with a formatted address replaces
            // addressName and the car marker's snippet, so a failed lookup leaves the previous
            // address.
            if (rCode == 0 && result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress();
                if (carLocationMarker != null)
                    carLocationMarker.setSnippet(addressName);
            }

        }

    }

    /**
     * 根据更新显示更新后的车辆位置
     */
    private void renderCarMarker() {
        // Redraws the car at the current lat/lng on whichever map isBMap selects.
        if (isBMap) {
            renderBMapCarMarker();
        } else {
            renderAmapCarMarker();
        }
    }

    /**
     * 根据更新显示更新后的车辆位置-高德地图
     */
    private void renderAmapCarMarker() {
        // Returns early until initAmap has built the map, so a point that arrives before the AMap
        // view exists is only stored in the fields.
        if (aMap == null || aMapLayout == null) {
            return;
        }
        if (carLocationMarker != null) {
            carLocationMarker.remove();
        }
        // The initial snippet always carries the no-address text; onRegeocodeSearched replaces it
        // once the lookup below returns.
        String snippet = this.gpsTime;
        snippet = "最后更新时间" + "：" + snippet + "\n" + "无法获取位置信息";
        carLocation = new LatLng(lat, lng);
        carLocationMarker = aMap.addMarker(new MarkerOptions()
                .position(carLocation)
                .title(plateNumber)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_car_location))
                .draggable(false));// true可以拖动线路
        // The camera centres on the car with tilt 0 and bearing 30, at the user's last zoom or at
        // ZOOM; for example, 17 on the first render, or 14 after the user zooms out to 14.
        CameraUpdate newLoc = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(carLocation,
                        changeZoom == 0 ? ZOOM : changeZoom, 0, 30));
        aMap.animateCamera(newLoc);

        getAddress(new LatLonPoint(lat, lng));
    }

    /**
     * Starts an asynchronous reverse-geocode; the result arrives in
     * AMapListener.onRegeocodeSearched, so addressName is not updated when this returns.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 根据更新显示更新后的车辆位置-百度地图
     */
    private void renderBMapCarMarker() {
        // On Baidu, redrawing is done by adding the marker again and re-registering its click
        // handlers through showCarLocation.
        showCarLocation();
    }

    private void loadBMapLocation() {
    }

    /**
     * -百度
     */
    private void loadBMapUserLocation(final int resID, final View view) {
        // GPS setup and the phone-location lookup are delegated to the BaseMap; the lookup runs
        // only when the delegate reports GPS open after initGps.
        mapDelegate.initGps();

        if (mapDelegate.isOpenGPS) {
            mapDelegate.getPhoneLocation(resID, view);
        }
    }

    /**
     * -高德
     */
    private void loadAMapLocation() {
        // Turns on the AMap location layer, then moves the camera to the last fix, or shows a GPS
        // error toast when no fix has arrived yet.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位,false表示隐藏定位层并不可触发定位,默认是false
        if (userLocation != null) {
            CameraUpdate newLoc = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(new LatLng(
                            userLocation.latitude, userLocation.longitude),
                            changeZoom == 0 ? ZOOM : changeZoom, 0, 30));
            aMap.animateCamera(newLoc);
        } else {
            ToastUtil.show(mContext, R.string.gps_error_new);
        }

        // When the map has its own location, the camera is animated again to that point at zoom
        // 17.
        if (aMap.isMyLocationEnabled() && !CommonUtil.isEmulator()
                && aMap.getMyLocation() != null) {
            android.location.Location location = aMap.getMyLocation();
            CameraUpdate loc = CameraUpdateFactory
                    .newLatLngZoom(new LatLng(location.getLatitude(),
                            location.getLongitude()), 17);
            aMap.animateCamera(loc);
        }

        // The user-location button is disabled for 1000 ms after each use.
        buttonUserLocation.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonUserLocation.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * Saves a snapshot bitmap off the main thread with a progress dialog showing, then passes the
     * file path to showShare on the main thread.
     */
    private class ShareAsyncTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogUtil.showProgressDialog(mContext,
                    getResources().getString(R.string.image_progressing));
        }

        @Override
        protected String doInBackground(Bitmap... arg0) {
            // The file name is the current time formatted as yyyyMMddHHmmss.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = format.format(new Date());
            String filePath = BitmapUtil.saveBitmap(arg0[0], date, 30);
            // The bitmap is recycled after saving, so it must not be used again once the task has
            // been handed it.
            if (arg0[0] != null)
                arg0[0].recycle();
            return filePath;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            ProgressDialogUtil.dismissProgressDialog();
            showShare(path);
        }

    }

}
