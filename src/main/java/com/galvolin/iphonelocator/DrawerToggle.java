package com.galvolin.iphonelocator;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Switches the action bar title between the drawer title and the main title once the drawer has
 * fully settled.
 */
class DrawerToggle extends ActionBarDrawerToggle {
	final MainActivity activity;

	/**
	 * Title and menu updates go to mainActivity. host is only handed to ActionBarDrawerToggle.
	 */
	DrawerToggle(MainActivity mainActivity, Activity host,
			DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(host, drawerLayout, drawerImageRes,
				openDrawerContentDescRes, closeDrawerContentDescRes);
		activity = mainActivity;
	}

	/** Called when a drawer has settled in a completely closed state. */
	@Override
	public void onDrawerClosed(View view) {
		activity.getActionBar().setTitle(
				activity.getResources().getString(R.string.action_bar_title));
		activity.invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
	}

	/** Called when a drawer has settled in a
	 * completely open state.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {
		activity.getActionBar().setTitle(
				activity.getResources().getString(R.string.drawer_title));
		activity.invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
	}

}
