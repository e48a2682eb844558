/*
 * Base for background tasks that talk to a remote device service. Subclasses call sendPost from
 * doInBackground. It posts a JSON body with HTTP Basic credentials and reports failures as string
 * codes through publishProgress. Those codes reach showProgressMessage on the UI thread via
 * onProgressUpdate, where they become toasts or a dialog. setContext must be called first so the
 * host preference and messages can be read, and retrievePartition must succeed, or setPartition be
 * called, before subclasses build partition-based URLs.
 */
package com.galvolin.iphonelocator.devicetasks;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.galvolin.iphonelocator.R;
import com.galvolin.iphonelocator.ResultListener;
import com.galvolin.iphonelocator.d.MapMarker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress values are strings whose first element is a status or error code, published by sendPost
 * or by subclasses.
 */
public abstract class AbstractBaseDeviceTask extends AsyncTask<Object, String, Object> {
	/**
	 * Read only by showProgressMessage; false silences every toast and the no-devices dialog, but
	 * codes are still published.
	 */
	private transient boolean showToasts = true;
	protected transient List<MapMarker> devices;
	/**
	 * Held weakly so a running task does not keep its Context alive; retrievePartition needs
	 * setContext to have been called before the task runs.
	 */
	protected transient WeakReference<Context> contextRef;
	protected WeakReference<com.google.android.gms.maps.GoogleMap> mapRef;
	protected ResultListener resultListener;
	protected String username;
	/**
	 * Host name that subclasses put into request URLs; null until retrievePartition finds it or
	 * setPartition sets it.
	 */
	protected String partition;
	protected String password;
	/**
	 * Body sent by retrievePartition; empty unless a class in this package sets it.
	 */
	String requestBody = "";

	public AbstractBaseDeviceTask() {}

	public AbstractBaseDeviceTask(String username, String password, ResultListener resultListener, List<MapMarker> devices) {
		this.username = username;
		this.password = password;
		this.resultListener = resultListener;
		this.devices = devices;
	}

	public void setShowToasts(boolean showToasts) {
		this.showToasts = showToasts;
	}

	public void setContext(Context c) {
		this.contextRef = new WeakReference<Context>(c);
	}

	/**
	 * Finds the host for the account's later requests and stores it in partition. It returns false
	 * if there is no response, the header is absent or the Context is gone. If the header repeats,
	 * the last value wins.
	 */
	protected boolean retrievePartition() {
		if (contextRef.get() == null) {
			return false;
		}
		// The host comes from the service_host preference and falls back to the built-in default
		// when the preference is unset.
		String url = "https://" + PreferenceManager.getDefaultSharedPreferences(contextRef.get()).getString("service_host", "fmipmobile.icloud.com") + "/fmipservice/device/" + username + "/initClient";
		Log.d("AbstractBaseDeviceTask", "Retrieving partition...");
		boolean found = false;
		// sendPost returns null after an exception and has already published -5 or -2 by then, so
		// a false result here can follow a message.
		HttpResponse response = sendPost(url, requestBody);
		if (response != null) {
			Header allHeaders[] = response.getAllHeaders();
			for (int i = 0; i < allHeaders.length; i++) {
				// The header name match is exact and case-sensitive.
				if (allHeaders[i].getName().equals("X-Apple-MMe-Host")) {
					partition = allHeaders[i].getValue();
					found = true;
					Log.d("Connector", "Found partition ");
				}
			}
			Log.d("AbstractBaseDeviceTask", "Done retrieving partition!");
		}
		return found;
	}

	public void setPartition(String partition) {
		this.partition = partition;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		showProgressMessage(progress);
	}

	/**
	 * This runs on the UI thread. Nothing is shown when toasts are off, the first code is empty,
	 * or setContext was never called or its Context is gone. 401 and 403 mean authentication
	 * failed. The negative codes come from this class and its subclasses: -5 for a bad argument, -2
	 * for other exceptions, -3 for a missing partition, and -6 for no devices. Unmatched codes, -4
	 * included, are shown as raw text.
	 */
	protected void showProgressMessage(String... progress) {
		// The order of the guard matters: progress is checked for null and length before
		// progress[0] is read, and contextRef is checked for null before get() is called.
		if (showToasts && progress != null && progress.length > 0 && progress[0] != null && !progress[0].isEmpty() && contextRef != null && contextRef.get() != null) {
			Log.d("AbstractBaseDeviceTask", progress[0]);
			// Example: sendPost publishing "401" for a rejected login gives the authentication
			// message with the username and [401] appended.
			if (progress[0].equals("401") || progress[0].equals("403")) {
				Toast.makeText(contextRef.get(), contextRef.get().getResources().getString(R.string.toast_authentication_error_prefix) + "(" + username + ")" + contextRef.get().getResources().getString(R.string.toast_authentication_error_postfix) + "[" + progress[0] + "]", Toast.LENGTH_LONG).show();
			} else if (progress[0].equals("-1")) {
				// Code -1 uses the network-down string.
				Toast.makeText(contextRef.get(), contextRef.get().getResources().getString(R.string.toast_network_down_problem) + "[" + progress[0] + "]", Toast.LENGTH_LONG).show();
			} else if (progress[0].equals("-3")) {
				Toast.makeText(contextRef.get(), contextRef.get().getResources().getString(R.string.toast_connecting_error) + " [" + progress[0] + "]", Toast.LENGTH_LONG).show();
			} else if (progress[0].equals("-2")) {
				Toast.makeText(contextRef.get(), contextRef.get().getResources().getString(R.string.toast_parsing_error) + " " + username + "[" + progress[0] + "]", Toast.LENGTH_LONG).show();
			} else if (progress[0].equals("-5")) {
				Toast.makeText(contextRef.get(), contextRef.get().getResources().getString(R.string.toast_illegal_argument_error) + username + "[" + progress[0] + "]", Toast.LENGTH_LONG).show();
			} else if (progress[0].equals("-6")) {
				// -6 uses a modal dialog instead of a toast; its OK button has no listener and
				// only dismisses the dialog.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(contextRef.get());
				alertDialog.setTitle(contextRef.get().getResources().getString(R.string.dialog_no_devices_title));
				alertDialog.setMessage(contextRef.get().getResources().getString(R.string.dialog_no_devices_prefix) + " " + username + " " +  contextRef.get().getResources().getString(R.string.dialog_no_devices_postfix) + "[" + progress[0] + "]");
				alertDialog.setPositiveButton(android.R.string.ok, null);
				alertDialog.show();
			} else {
				// Any other code, such as an HTTP status like 500 from sendPost, is shown
				// verbatim.
				Toast.makeText(contextRef.get(), progress[0], Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Blocks on network I/O, so call it from doInBackground, where publishProgress hands codes to
	 * the UI thread. It returns the response even for error statuses, so callers must check the
	 * status themselves. It returns null if building or executing the request threw.
	 */
	public HttpResponse sendPost(String URL, String jsonBody) {
		HttpResponse response = null;
		try {
			// A new client is created on every call, so no connections or cookies are shared
			// between requests.
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(URL);
			post.addHeader("User-agent", "Find iPhone/1.3 MeKit (iPad: iPhone OS/4.2.1)");
			post.addHeader("Accept-Language", "en-us");
			post.addHeader("Connection", "keep-alive");
			// Builds an Authorization header (false means not a proxy header) with the HTTP Basic
			// encoding of the username and password in UTF-8. The header is sent up front rather
			// than after a challenge.
			Header authHeader = BasicScheme.authenticate(new UsernamePasswordCredentials(username, password), "UTF-8", false);
			post.addHeader(authHeader);
			// StringEntity's constructor can throw UnsupportedEncodingException, which the general
			// catch turns into -2.
			StringEntity stringEntity = new StringEntity(jsonBody);
			post.setEntity(stringEntity);
			response = client.execute(post);
			if (response == null) {
				publishProgress(new String[]{"-4"});
				Log.e("Connector", "Response was null. There was a problem!");
			} else {
				if (response.getStatusLine() != null) {
					// 200 and 330 count as success and publish nothing; for example, 503 publishes
					// "503", which is then shown as raw text.
					if (!(response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 330)) {
						publishProgress(new String[]{Integer.toString(response.getStatusLine().getStatusCode())});
					}
				}
			}
		} catch (IllegalArgumentException e) {
			// IllegalArgumentException, for example from a malformed URL passed to HttpPost, maps
			// to -5; it has to be caught before the general Exception clause.
			publishProgress(new String[]{"-5"});
			Log.e("AbstractBaseDeviceTask", "Error in http connection ", e);
		} catch (Exception e) {
			publishProgress(new String[]{"-2"});
			Log.e("AbstractBaseDeviceTask", "Error in http connection ", e);
		}
		return response;
	}

	/**
	 * Reads the whole entity as UTF-8 text, appending a newline after each line, then parses it.
	 * It returns null when the body is empty, unreadable or not a JSON object, so callers must
	 * check. response must be non-null, and the read consumes the entity, so a response can be
	 * parsed only once.
	 */
	protected JSONObject parseResponse(HttpResponse response) {
		String result = "";
		// Get the response
		HttpEntity entity = response.getEntity();
		InputStream is;
		try {
			is = entity.getContent();

			//convert response to string
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			// Example: the body {"content":[]} becomes {"content":[]} followed by a newline, which
			// JSONObject accepts.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			is.close();
			// result is assigned only after a full read, so any read failure leaves it empty; the
			// parse below then fails and the method returns null.
			result=sb.toString();
			reader.close();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result ", e);
		}

		//try parse the string to a JSON object
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(result);
		} catch (JSONException e) {
			Log.e("log_tag", "Error parsing data ", e);
		}
		return jObj;
	}
}
