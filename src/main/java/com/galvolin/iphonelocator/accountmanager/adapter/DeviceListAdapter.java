/*
 * Backs an expandable list in which accounts are the groups and their device names are the
 * children. Each group is a name-value pair: the name is the account and the key into
 * devicesByAccount for its device list, and the value "false" marks the account as failed. Each
 * device's enabled state is kept in default shared preferences under the device name, and a
 * missing key means enabled. A child row shows that state as an icon, and tapping the icon opens
 * the toggle dialog. The add, remove and update methods change the shared accounts list in place.
 */
package com.galvolin.iphonelocator.accountmanager.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.iphonelocator.R;

import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class DeviceListAdapter extends BaseExpandableListAdapter {

    Activity activity;
    public volatile List<BasicNameValuePair> accounts;
    public volatile Map<String, List<String>> devicesByAccount;
    transient SharedPreferences prefs;

    public DeviceListAdapter(Activity cxt,
            List<BasicNameValuePair> accounts,
            Map<String, List<String>> devicesByAccount) {
        this.activity = cxt;
        this.devicesByAccount = devicesByAccount;
        this.accounts = accounts;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
		// Assumes the map holds a list for this group's account; unlike getChildrenCount, a
		// missing entry or a bad index throws here.
		return devicesByAccount.get(accounts.get(groupPosition).getName())
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same id appears in different groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        final String deviceName = (String) getChild(groupPosition,
                childPosition);
        LayoutInflater inflater = activity.getLayoutInflater();

        // A recycled view is reused, and only a null convertView is inflated, with no parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.account_manager_child_item,
                    null);
        }
        TextView item = (TextView) convertView
                .findViewById(R.id.account_manager_device);
		final ImageView image = (ImageView) convertView
				.findViewById(R.id.account_manager_device_enable);
        Log.i(DeviceListAdapter.class.getName(), "getChildView() Device: "
                + deviceName);

        // The icon is set from the stored flag on every bind, because a recycled view may still
        // show another device's icon.
        if (!(prefs.getBoolean(deviceName, true))) {
            image.setImageResource(R.drawable.ic_action_remove);
            Log.i(DeviceListAdapter.class.getName(),
                    "setting initial disable image for: " + deviceName);
        } else {
            image.setImageResource(R.drawable.ic_action_accept);
            Log.i(DeviceListAdapter.class.getName(),
                    "setting initial accept image for: " + deviceName);
        }
		// A new listener is attached on every bind, so a recycled icon acts on the device it now
		// shows.
		image.setOnClickListener(new DeviceClickListener(this, deviceName,
				image));

        item.setText(deviceName);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (accounts != null && devicesByAccount != null) {
            // Any exception, such as a missing list for the account or a group index out of range,
            // is logged and the group counts as empty; a null accounts list or map also gives 0.
            try {
                return (devicesByAccount.get(accounts.get(groupPosition)
                        .getName())).size();
            } catch (Exception e) {
                Log.e(DeviceListAdapter.class.getName(),
                        "Error getting device collection: ", e);
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return accounts.get(groupPosition).getName();
    }

    @Override
    public int getGroupCount() {
        return accounts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        String account = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.account_manager_group_item,
                    null);
        }
        TextView item = (TextView) convertView
                .findViewById(R.id.account_manager_root_account);
        item.setTypeface(null, Typeface.BOLD);
        
        // For example, an account named acct1 with value "false" shows as "acct1 - Error", and any
        // other value shows the name alone. The value must not be null.
        if(accounts.get(groupPosition).getValue().equals("false")) {
            item.setText(account + " - Error");
        } else {
            item.setText(account);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
    
    public void removeAccount(int position) {
        // Later groups move down one position, and the list redraws.
        accounts.remove(position);
        refresh();
    }

    /**
     * Appends without checking names, so duplicate names are possible, and updateAccount then
     * reaches only the first of them.
     */
    public synchronized void addAccount(BasicNameValuePair account) {
        accounts.add(account);
        refresh();
    }
    
    /**
     * Replaces only the first pair with a matching name and does nothing when none matches. It
     * does not notify the list, so the change shows only at a later refresh.
     */
    public synchronized void updateAccount(BasicNameValuePair account) {
        for(int i = 0; i < accounts.size(); i++) {
            if(accounts.get(i).getName().equals(account.getName())) {
                accounts.set(i, account);
                break;
            }
        }
    }
}
