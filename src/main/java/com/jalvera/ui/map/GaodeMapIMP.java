/*
 * Fulfils the BaseMap contract without doing anything: every method body is empty and
 * getMapViewObj returns null, so a caller given this class gets no map view, markers, camera moves
 * or location fixes.
 */
package com.jalvera.ui.map;

import android.app.Activity;
import android.view.View;

import com.baidu.mapapi.map.MapView;

import java.util.List;

public class GaodeMapIMP extends BaseMap {
    public GaodeMapIMP(Activity context, Object mapView) {
        super(context, mapView);
    }

    @Override
    public void initLoctionClient() {
        //初始化
    }

    @Override
    public void onDestory() {

    }

    @Override
    public Object getMapViewObj() {
        return null;
    }

    @Override
    public void getPhoneLocation(int ResId, View v) {
        //定位
    }

    @Override
    public void setCarLocation(MapPoint mapPoint) {
        //设置坐标
    }

    @Override
    public void drawline(List<MapPoint> pointList, int startID, int endID) {
        //画线
    }

    @Override
    public void addMark(double lat, double lng, int resID, String key) {

    }

    @Override
    public void goCenter(double lat, double lng) {

    }

    @Override
    public void addMark(MapPoint mapPoint, MapView mapView, int ResId) {
        //打marker
    }

    @Override
    public void setCenterAndZoom() {

    }

    /**
     * onGeoSuccListener is never called, so a caller waiting for an address gets no callback.
     */
    @Override
    public void latLng2Adress(double lat, double lng, OnGeoSuccListener onGeoSuccListener) {
        //经纬度转地址
    }
}
