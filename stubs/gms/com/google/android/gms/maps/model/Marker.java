// Stand-in for Google Maps' Marker.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Position comes from options; map shows info window.
 */
public class Marker {

	private final GoogleMap map;
	private final MarkerOptions options;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}
