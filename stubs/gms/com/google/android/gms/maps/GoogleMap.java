// Stand-in for Google Maps' GoogleMap: a marker is its icon, tagged with it, in the map's area; my-location is the device's GPS.
package com.google.android.gms.maps;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap implements LocationListener {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final FrameLayout area;
	private final LocationManager locationManager;
	private final UiSettings uiSettings = new UiSettings();
	private boolean myLocationEnabled = false;
	private InfoWindowAdapter infoWindowAdapter = null;
	private OnMyLocationChangeListener myLocationChangeListener = null;

	GoogleMap(FrameLayout area) {
		this.area = area;
		locationManager = area.getContext().getSystemService(LocationManager.class);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
	}

	public Location getMyLocation() {
		return myLocationEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (myLocationChangeListener != null) {
			myLocationChangeListener.onMyLocationChange(location);
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		ImageView icon = new ImageView(area.getContext());
		// Options without an icon throw NullPointerException here; Google Maps draws its default
		// marker.
		icon.setImageResource(options.getIcon().getResourceId());
		icon.setTag(marker);
		area.addView(icon);
		return marker;
	}

	public void clear() {
		area.removeAllViews();
	}

	/**
	 * Does nothing here; Google Maps animates the camera.
	 */
	public void animateCamera(CameraUpdate update) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** For Marker.showInfoWindow: the adapter's window, else its contents, in the map's area. */
	public void showInfoWindow(Marker marker) {
		if (infoWindowAdapter != null) {
			View window = infoWindowAdapter.getInfoWindow(marker);
			area.addView(window != null ? window : infoWindowAdapter.getInfoContents(marker));
		}
	}
}
