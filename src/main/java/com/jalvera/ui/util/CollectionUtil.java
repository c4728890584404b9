package com.jalvera.ui.util;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Thins a track to the points that span it.
 */
public class CollectionUtil {

	private static CollectionUtil instance = new CollectionUtil();

	public static CollectionUtil getInstance() {
		return instance;
	}

	/**
	 * The northern-, southern-, eastern- and westernmost points: they give the same bounds as the
	 * whole list. Empty for an empty list.
	 */
	public List<LatLng> getLatLngList(List<LatLng> points) {
		List<LatLng> result = new ArrayList<LatLng>();
		if (points == null || points.isEmpty()) {
			return result;
		}
		LatLng north = points.get(0), south = north, east = north, west = north;
		for (LatLng p : points) {
			if (p.latitude > north.latitude) north = p;
			if (p.latitude < south.latitude) south = p;
			if (p.longitude > east.longitude) east = p;
			if (p.longitude < west.longitude) west = p;
		}
		result.add(north);
		result.add(south);
		result.add(east);
		result.add(west);
		return result;
	}
}
