// Stand-in for the Baidu map SDK (com.baidu.mapapi): a line through points, one colour per point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {

	int width;
	List<Integer> colors;
	List<LatLng> points;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions colorsValues(List<Integer> colors) {
		this.colors = colors;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}
}
