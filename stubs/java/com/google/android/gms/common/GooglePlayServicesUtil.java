/*
 * Stand-in for the Google Play services availability check: Play services cannot be installed
 * here, so the check always answers that they are available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	/** Whether Play services are available: ConnectionResult.SUCCESS. */
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here; the real check reports missing or outdated Play services.
		return ConnectionResult.SUCCESS;
	}

	/** The dialog that would help the user fix an error: none here. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
