/*
 * Posts the opening of MainActivity's drawer layout to the UI thread, because views may only be
 * changed on that thread.
 */
package com.galvolin.iphonelocator;

import android.view.View;

/**
 * Shows the navigation drawer as a hint. DrawerHintTask runs on a plain thread, so the drawer is
 * opened on the UI thread.
 */
class DrawerHintHelper {
	final MainActivity activity;

	DrawerHintHelper(MainActivity activity) {
		this.activity = activity;
	}

	void show(final View drawerView) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.drawerLayout.openDrawer(drawerView);
			}
		});
	}
}
