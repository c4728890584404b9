// Stand-in for the AMap location SDK (com.amap.api.location, v1 API) on Android's LocationManager: the "lbs"
// provider is the network provider, plus GPS when setGpsEnable(true). Fixes arrive on the main thread as
// AMapLocation; the other LocationListener callbacks are passed through.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager manager;
	private boolean gpsEnable;
	private final Map<AMapLocationListener, LocationListener> registered = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		removeUpdates(listener);
		registered.put(listener, l);
		// Unlike AMap, whose own "lbs" locating gives coordinates converted for maps of China,
		// fixes here come straight from Android's network provider and are not converted.
		String p = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		manager.requestLocationUpdates(p, minTime, minDistance, l, Looper.getMainLooper());
		if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(p)) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, l, Looper.getMainLooper());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l = registered.remove(listener);
		if (l != null) {
			manager.removeUpdates(l);
		}
	}

	public void destory() {
		for (LocationListener l : registered.values()) {
			manager.removeUpdates(l);
		}
		registered.clear();
	}
}
