// Stand-in for the Baidu map SDK (com.baidu.mapapi): records the overlays, listeners and map status the app sets;
// an info window's view is shown inside the MapView, a tap on the MapView reaches the marker or map click
// listener, and a snapshot draws the MapView into a Bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options instanceof MarkerOptions ? new Marker(this, (MarkerOptions) options) : new Overlay(this, options);
		overlays.add(o);
		return o;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.status != null) {
			LatLng target = update.status.target != null ? update.status.target : status.target;
			status = new MapStatus(target, Float.isNaN(update.status.zoom) ? status.zoom : update.status.zoom);
		} else {
			// Web-mercator zoom at which the bounds fit in width x height pixels (256 px tiles), within Baidu's 3..21.
			double lngSpan = Math.max(update.bounds.northeast.longitude - update.bounds.southwest.longitude, 1e-6);
			double latSpan = Math.max(update.bounds.northeast.latitude - update.bounds.southwest.latitude, 1e-6);
			double z = Math.min(Math.log(update.width * 360.0 / (256 * lngSpan)), Math.log(update.height * 180.0 / (256 * latSpan)))
					/ Math.log(2);
			status = new MapStatus(update.bounds.getCenter(), (float) Math.max(3, Math.min(21, Math.floor(z))));
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		if (window.view.getParent() != null) {
			((ViewGroup) window.view.getParent()).removeView(window.view);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		window.view.setTranslationY(window.yOffset);
		view.addView(window.view, lp);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public void snapshot(SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}

	/** A tap at view pixel (x, y): the topmost marker within 48 px gets a marker click, otherwise the map a map click. */
	void onTap(float x, float y) {
		double world = 256 * Math.pow(2, status.zoom);
		double left = mercatorX(status.target.longitude) * world - view.getWidth() / 2.0;
		double top = mercatorY(status.target.latitude) * world - view.getHeight() / 2.0;
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof Marker) {
				Marker m = (Marker) overlays.get(i);
				double dx = mercatorX(m.getPosition().longitude) * world - left - x;
				double dy = mercatorY(m.getPosition().latitude) * world - top - y;
				if (dx * dx + dy * dy < 48 * 48) {
					if (markerClickListener != null) {
						markerClickListener.onMarkerClick(m);
					}
					return;
				}
			}
		}
		if (mapClickListener != null) {
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (top + y) / world))));
			mapClickListener.onMapClick(new LatLng(lat, (left + x) / world * 360 - 180));
		}
	}

	private static double mercatorX(double lng) {
		return (lng + 180) / 360;
	}

	private static double mercatorY(double lat) {
		double r = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}
}
