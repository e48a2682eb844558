/*
 * Mails the app's logs in the background and reports the outcome on the UI thread. doInBackground
 * first checks for logs, then points GMail at the SMTP host and port stored in the default
 * preferences and reads the package version. It then has LogCollector send the subject, version,
 * description and stored mail password. It returns a string resource id instead of a result
 * object, and onPostExecute turns that id into a long toast. setDescription must be called before
 * execute, because doInBackground reads the field on the worker thread.
 */
package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.galvolin.iphonelocator.R;
import com.galvolin.iphonelocator.f.GMail;
import com.galvolin.iphonelocator.f.LogCollector;

/**
 * Mails the app's log with the user's description off the UI thread, through the SMTP server and
 * with the sender's password of the settings, then tells the user by a toast whether it went.
 */
public class SendLogsTask extends AsyncTask<Void, Void, Integer> {
	private static final String TAG = "SendLogsTask";

	private final Context context;
	private String description = "";

	public SendLogsTask(Context context) {
		// The application context is kept so the task does not hold an activity for the length of
		// the background run; the toast is also shown through it.
		this.context = context.getApplicationContext();
	}

	/**
	 * Sets the user's description of the problem, the first lines of the mail.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the string id of the toast: no logs, sent or not sent.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		final LogCollector collector = new LogCollector(context);
		// With nothing to send, no setting is read and no mail is tried.
		if (!collector.hasLogs()) {
			return R.string.toast_no_logs;
		}

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			// GMail's server is static, so this changes it for every later mail, not just this
			// one. Both values are trimmed, so " 465 " parses as 465, while a port such as "abc"
			// throws and ends the task with the not-sent toast.
			GMail.setServer(prefs.getString("smtp_host", "smtp.gmail.com").trim(),
					Integer.parseInt(prefs.getString("smtp_port", String.valueOf(GMail.SSL_PORT)).trim()));
		} catch (NumberFormatException e) {
			Log.e(TAG, "Mail server port is not a number", e);
			return R.string.toast_logs_not_sent;
		}

		// A missing package only loses the version; the mail still goes, carrying "unknown".
		String version = "unknown";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Can't read the app's version", e);
		}

		final String subject = context.getString(R.string.app_name) + " logs";
		final boolean sent = collector.sendLogs(subject, version, description,
				prefs.getString("mail_password", ""));
		return sent ? R.string.toast_logs_sent : R.string.toast_logs_not_sent;
	}

	@Override
	protected void onPostExecute(Integer message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
