/*
 * Fetches the device list for one account in the background and hands it to a DeviceListAdapter.
 * doInBackground calls fetchDevices, which first resolves the partition host. It then posts
 * CLIENT_CONTEXT to the initClient endpoint on that host and turns each entry of the content array
 * into a short label. onPostExecute stores the collected labels under the username in the adapter
 * and refreshes it. Failures publish an error code and mark the account false through
 * updateAccount.
 */
package com.galvolin.iphonelocator.devicetasks;

import android.util.Log;

import com.galvolin.iphonelocator.ActivityCallbacks;
import com.galvolin.iphonelocator.accountmanager.adapter.DeviceListAdapter;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDeviceTask extends AbstractBaseDeviceTask {
	
	/**
	 * The body of a device-list request; the locate task sends the same.
	 */
	static final String CLIENT_CONTEXT = "{" +
				    "\"clientContext\":{" +
				        "\"appName\":\"FindMyiPhone\"," +
				        "\"appVersion\":\"4.0\"," +
				        "\"buildVersion\":\"145\"," +
				        "\"deviceUDID\":\"\"," +
				        "\"inactiveTime\":300000," +
				        "\"osVersion\":\"8.0.2\"," +
				        "\"personID\":0" +
				    "}" +
				"}";

	/**
	 * Filled on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground; this same list object is put into the adapter's map.
	 */
	private final transient List<String> deviceNames = new LinkedList<String>();
	private DeviceListAdapter accountAdapter;
	
	public AccountDeviceTask(String username, String password, ActivityCallbacks listener, DeviceListAdapter accountAdapter) {
		super(username, password, null, null);
		this.accountAdapter = accountAdapter;
	}
	

	@Override
	protected Object doInBackground(Object... arg0) {
		fetchDevices();
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Runs even after a failure, in which case it stores an empty list for this username.
		accountAdapter.devicesByAccount.put(username, deviceNames);
		accountAdapter.refresh();
	}
	
	/**
	 * Needs partition, which fetchDevices sets through retrievePartition before calling this.
	 */
	protected void updateDevices() throws JSONException {
		Log.d("AccountDeviceTask", "Updating Devices...");
		//link to where to get all your iPhones
		String url = "https://" + this.partition + "/fmipservice/device/" + username + "/initClient";

		HttpResponse response = sendPost(url, CLIENT_CONTEXT);
		
		if (response != null) {
			Log.d("AccountDeviceTask", response.getStatusLine().toString());
			// parseResponse may return null; the NullPointerException that getJSONArray then
			// raises escapes the catches here and reaches the general catch in fetchDevices, which
			// publishes -2.
			JSONObject json = parseResponse(response);
			int numContent;
			JSONArray content = null;
			try {
				// getJSONArray throws JSONException if content is missing or is not an array,
				// which marks the account false without a message.
				content = json.getJSONArray("content");
				numContent = content.length();
				Log.i("AccountDeviceTask", "Number of devices found under account: " + numContent);
				
				if (content.length() > 0) {
					for (int i = 0; i < numContent; i++) {
						JSONObject model = content.getJSONObject(i);
						// get throws JSONException for a missing key, and a non-string value
						// throws ClassCastException; either one skips all remaining entries.
						String deviceName = (String) model.get("name");
						String id = (String) model.get("id");
						// Example: name "Kitchen" and id "AB12CD34" give "Kitchen (ID:...CD34)";
						// ids of four characters or fewer are skipped.
						if (id != null && deviceName != null && id.length() > 4) {
							deviceNames.add(deviceName + " (ID:..." + id.substring(id.length() - 4, id.length()) + ")");
						}
					}
				} else if (content.length() == 0) {
					// An empty array means the account has no devices: the -6 dialog is shown and
					// the account is marked false.
					publishProgress(new String[]{"-6"});
					this.accountAdapter.updateAccount(new BasicNameValuePair(username, "false"));
					return;
				} else {
					Log.d("AccountDeviceTask", "content array is null");
				}
			} catch (JSONException e) {
				Log.e("AccountDeviceTask", "Exception: ", e);
				this.accountAdapter.updateAccount(new BasicNameValuePair(username, "false"));
			} catch (ClassCastException e) {
				Log.e("AccountDeviceTask", "Exception: ", e);
				this.accountAdapter.updateAccount(new BasicNameValuePair(username, "false"));
			}
			Log.d("AccountDeviceTask", "Finished updating devices...");
		} else {
			Log.d("AccountDeviceTask", "Response is null");
		}
	}
	
	/**
	 * Every failure path marks the account false; both catch clauses behave the same and publish
	 * -2.
	 */
	public void fetchDevices() {
		boolean success = retrievePartition();
		if (success) {
			try {
				updateDevices();
			} catch (JSONException e) {
				publishProgress(new String[]{"-2"});
				Log.e("AbstractBaseDeviceTask", "doInBackground: ", e);
				this.accountAdapter.updateAccount(new BasicNameValuePair(username, "false"));
			} catch (Exception e) {
				publishProgress(new String[]{"-2"});
				Log.e("AbstractBaseDeviceTask", "doInBackground: ", e);
				this.accountAdapter.updateAccount(new BasicNameValuePair(username, "false"));
			}
		} else {
			// -3 covers both a failed initClient request and a response without the host header.
			publishProgress(new String[]{"-3"});
			Log.e("AbstractBaseDeviceTask", "doInBackground: -3");
			this.accountAdapter.updateAccount(new BasicNameValuePair(username, "false"));
		}
	}
}
