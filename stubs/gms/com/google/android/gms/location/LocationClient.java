// Stand-in for Google Play services' LocationClient: connects when Play services is there; gives the device's GPS fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LocationClient implements GooglePlayServicesClient {

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connected = false;

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		connected = code == ConnectionResult.SUCCESS;
		if (connected) {
			// Callbacks run inside connect here; Play services calls them later, asynchronously.
			callbacks.onConnected(null);
		} else {
			failedListener.onConnectionFailed(new ConnectionResult(code, null));
		}
	}

	public void disconnect() {
		connected = false;
	}

	public Location getLastLocation() {
		if (!connected) {
			throw new IllegalStateException("Not connected");
		}
		// GPS only; the real client fuses providers.
		return context.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
}
