/*
 * Defines the contract a map back end fulfils and the plain data types passed across it, plus a
 * GPS check shared by all back ends. Subclasses receive the hosting Activity and an untyped view
 * object, which each casts to its own map view type. Callers use the abstract methods to mark,
 * centre, draw routes, locate the phone and reverse-geocode. Results come back through the nested
 * listener interfaces. initGps works apart from them and only records whether GPS is on.
 */
package com.jalvera.ui.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;

import java.util.List;

public abstract class BaseMap {
    /**
     * Runtime subclass name, e.g. "BaiduMapIMP" for the Baidu implementation.
     */
    protected String TAG = getClass().getSimpleName();
    protected static final String APP_FOLDER_NAME = "mizway";
    /**
     * Kept as Object so any map SDK's view fits; implementations cast it, as getMapView in the
     * Baidu class does.
     */
    public Object mMapView;
    public Activity mContext;
    /**
     * Written only by initGps; it is false until initGps runs and finds the GPS provider on.
     */
    public boolean isOpenGPS;

    public BaseMap(Activity context, Object mapView) {
        this.mContext = context;
        this.mMapView = mapView;
    }

    /**
     * Receives the address text produced by latLng2Adress.
     */
    public interface OnGeoSuccListener {
        void succ(String adress);
    }

    public interface BaseMapDelegateLocationChangeListener {
        void onSucc(MapPoint point);

        void onFail();
    }

    public interface OnLocationListener {
        void succ(MapPoint point);
    }

    public interface OnMapLoadOverListener {
        void onLoadSucc();
    }

    public static class MapTrackPoint {//轨迹回放的点
        public String adress;
        public double lat;
        public double lon;
        public float velocity;
        public String time;
        public double direction;

        /**
         * Coordinate constructor; adress stays null.
         */
        public MapTrackPoint(double lat, double lon, float velocity, String time, double direction) {
            this.lat = lat;
            this.lon = lon;
            this.velocity = velocity;
            this.time = time;
            this.direction = direction;
        }

        /**
         * Address constructor; lat, lon and direction stay 0.0.
         */
        public MapTrackPoint(String adress, String time, float velocity) {
            this.adress = adress;
            this.time = time;
            this.velocity = velocity;
        }

    }

    public static class MapPoint {//普通点
        public float velocity;
        public double lat;
        public double lon;

        public MapPoint(double aLat, double aLon, float aVelocity) {
            lat = aLat;
            lon = aLon;
            velocity = aVelocity;
        }

        /**
         * Space-separated lat, lon and velocity, e.g. "31.2 121.5 0.0".
         */
        @Override public String toString() {
            return (lat + " " + lon + " " + velocity);
        }
    }

    public static class MapAddress {//地址点
        //gps定位信息
        public double lat;
        public double lon;
        //全程地址
        public String address;
        //简短地址
        public String title;
    }

    /**
     * 获取地图
     */
    public abstract Object getMapViewObj();

    /**
     * 初始化定位
     */
    public abstract void initLoctionClient();

    /**
     * 在页面的onDestroy中调用
     */
    public abstract void onDestory();

    /**
     * 定位
     */
    public abstract void getPhoneLocation(int ResId, View v);

    /**
     * 设置坐标
     */
    public abstract void setCarLocation(MapPoint mapPoint);

    /**
     * 画线
     */
    public abstract void drawline(List<MapPoint> pointList, int startID, int endID);

    /**
     * 打标
     */

    public abstract void addMark(MapPoint mapPoint, MapView mapView, int ResId);

    public abstract void addMark(double lat, double lng, int resID, String key);

    /**
     * 展示地点
     */

    public abstract void setCenterAndZoom();

    public abstract void goCenter(double lat, double lng);

    /**
     * 经纬度转地址
     */
    public abstract void latLng2Adress(double lat, double lng, OnGeoSuccListener onGeoSuccListener);

    /**
     * Checks only the GPS provider; network location being on does not count.
     */
    public void initGps() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // isOpenGPS is set false before the dialog, and returning from settings does not update
        // it; it changes only when initGps runs again.
        if (!ok) {
            isOpenGPS = false;

            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle("请打开GPS连接");
            dialog.setMessage("为获取您的位置，请先打开GPS");
            dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    // Request code 0, so the result comes back to the activity's onActivityResult.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    Toast.makeText(mContext, "打开后直接点击返回键即可，若不打开返回下次将再次出现", Toast.LENGTH_SHORT).show();
                    //此为设置完成后返回到获取界面
                    mContext.startActivityForResult(intent, 0);
                }
            });
            // Cancel only dismisses the dialog; isOpenGPS stays false.
            dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            isOpenGPS = true;
        }
    }
}
