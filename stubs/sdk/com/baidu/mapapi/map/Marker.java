// Stand-in for the Baidu map SDK (com.baidu.mapapi): a marker added to a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private String title;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map, options);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return ((MarkerOptions) options).position;
	}
}
