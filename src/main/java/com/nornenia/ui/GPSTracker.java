/*
 * Takes the location once, in the constructor, and never refreshes it, so the getters keep that
 * first fix however the device later moves.
 */
package com.nornenia.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position: the GPS fix, else the network's, else 0 for both.
 */
public class GPSTracker {

	private Location location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// getLastKnownLocation needs a granted location permission; without one it throws
		// SecurityException here instead of leaving the getters at 0.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}
}
