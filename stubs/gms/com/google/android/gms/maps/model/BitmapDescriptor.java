// Stand-in for Google Maps' BitmapDescriptor: a drawable resource.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
