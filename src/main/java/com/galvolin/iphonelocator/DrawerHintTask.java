/*
 * Shows the navigation drawer hint on a limited number of runs and counts each showing in shared
 * preferences, so the limit holds across launches.
 */
package com.galvolin.iphonelocator;

import android.content.SharedPreferences;

class DrawerHintTask implements Runnable {
	final MainActivity activity;

	DrawerHintTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int displayNavigationDrawerHint = activity.preferences.getInt(
				"displayNavigationDrawerHint", 0);
		// The count starts at 0 when it is absent, so the hint appears at counts 0 through 3, four
		// times in all, and then stops.
		if (displayNavigationDrawerHint <= 3) {
			activity.drawerHintHelper.show(activity.drawerHintView);
			SharedPreferences.Editor editor = activity.preferences.edit();
			displayNavigationDrawerHint++;
			editor.putInt("displayNavigationDrawerHint", displayNavigationDrawerHint);
			editor.commit();
		}
	}
}
