// Stand-in for the Baidu map SDK (com.baidu.mapapi): the my-location layer's display modes.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}
}
