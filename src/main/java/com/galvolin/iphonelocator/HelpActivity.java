/*
 * Builds its layout in code: a padded TextView holding the help string, inside a ScrollView so
 * that long text can scroll.
 */
package com.galvolin.iphonelocator;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows how to use the app.
 */
public class HelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView text = new TextView(this);
		// setPadding takes pixels, so the margin is 24 px on every side whatever the screen
		// density.
		text.setPadding(24, 24, 24, 24);
		text.setText(R.string.help_text);
		final ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
