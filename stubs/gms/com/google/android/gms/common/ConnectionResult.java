// Stand-in for Google Play services' ConnectionResult: an error code and the intent that resolves it, if any.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	private final PendingIntent resolution;

	/**
	 * errorCode is dropped here; Play services keeps it for getErrorCode.
	 */
	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
