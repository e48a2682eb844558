/*
 * Stand-in for the Google Play services availability check: Play services cannot be installed
 * here, so the check always answers that they are available.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
