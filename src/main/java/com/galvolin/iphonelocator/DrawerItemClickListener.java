/*
 * Forwards a tap on a navigation drawer row to the activity with only the row position; the
 * clicked view and the row id are ignored.
 */
package com.galvolin.iphonelocator;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    DrawerItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.handleDrawerItem(position);
    }
}
