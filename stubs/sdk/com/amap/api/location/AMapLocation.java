// Stand-in for the AMap location SDK (com.amap.api.location, v1 API): a fix, as Android's Location gives it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
