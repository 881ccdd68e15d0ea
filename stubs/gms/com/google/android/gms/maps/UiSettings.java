// Stand-in for Google Maps' UiSettings: the stand-in map draws no controls, so these change nothing.
package com.google.android.gms.maps;

public class UiSettings {

	public void setCompassEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
