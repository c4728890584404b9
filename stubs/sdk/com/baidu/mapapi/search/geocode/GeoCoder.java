// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): there is no address service here, so a reverse
// geocode answers, on the main thread, with the coordinates it was given written as the address text.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng p = option.location;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(p,
							String.format(Locale.US, "%.6f,%.6f", p.latitude, p.longitude)));
				}
			}
		});
		return true;
	}
}
