// Stand-in for the Baidu map SDK (com.baidu.mapapi): something added to a BaiduMap, removable again.
package com.baidu.mapapi.map;

public class Overlay {

	final BaiduMap map;
	final OverlayOptions options;

	Overlay(BaiduMap map, OverlayOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.overlays.remove(this);
	}
}
