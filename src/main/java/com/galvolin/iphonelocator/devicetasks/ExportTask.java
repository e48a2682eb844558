/*
 * Exports the device cache to a timestamped file off the UI thread. doInBackground picks the file
 * name, opens it as UTF-8 and hands the writer to writeCsv or writeKml depending on the format
 * flag. Both writers walk the cache device by device and fix by fix. A failure deletes the partial
 * file and returns null, and onPostExecute turns the file or null into a done toast with the path
 * or a problem toast. setCsvFormat must be called before execute, because the flag is read in the
 * background.
 */
package com.galvolin.iphonelocator.devicetasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.galvolin.iphonelocator.R;
import com.galvolin.iphonelocator.d.LocationRecord;
import com.galvolin.iphonelocator.database.DeviceDatabaseHelper;
import com.galvolin.iphonelocator.util.Utils;

import org.lanlenex.model.Document;
import org.lanlenex.model.KmlException;
import org.lanlenex.model.KmlWriter;
import org.lanlenex.model.Placemark;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Writes every cached fix to a file in the app's external files folder, as CSV (one line per fix
 * after a header line) or as KML (a Document with one Placemark per fix), then tells the user
 * where the file went.
 */
public class ExportTask extends AsyncTask<Void, Void, File> {

	private static final String CSV_HEADER = "device_id,device_name,latitude,longitude,accuracy,"
			+ "fix_time,battery,street,city,region,country";

	/**
	 * Kept as the application context, so the task holds no activity.
	 */
	private final transient Context context;
	private final transient DeviceDatabaseHelper cache;
	/**
	 * CSV unless setCsvFormat(false) is called before the task runs.
	 */
	private transient boolean isCsvFormat = true;
	/** Fix times are written in UTC, e.g. 2025-12-15T12:00:00Z */
	private final transient SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

	public ExportTask(Context context) {
		this.context = context.getApplicationContext();
		this.cache = DeviceDatabaseHelper.getInstance(context);
		// Without this line the literal Z suffix would label device-local times as UTC.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public void setCsvFormat(boolean csv) {
		this.isCsvFormat = csv;
	}

	@Override
	protected File doInBackground(Void... params) {
		final File folder = context.getExternalFilesDir(null);
		if (folder == null) {
			Log.e("ExportTask", "No external storage to export to");
			return null;
		}
		// Stamped to the second in local time, so two exports in the same second get the same
		// name, and the later one overwrites the earlier.
		final String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		final File file = new File(folder, "devices-" + stamp + (isCsvFormat ? ".csv" : ".kml"));
		// try-with-resources flushes and closes the writer before the success log; a failure on
		// close also lands in the catch below.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			if (isCsvFormat) {
				writeCsv(out);
			} else {
				writeKml(out);
			}
		} catch (IOException | UncheckedIOException | KmlException e) {
			Log.e("ExportTask", "Export failed", e);
			// The partial file is removed so a failed export leaves no half-written file.
			file.delete();
			return null;
		}
		Log.d("ExportTask", "Exported to " + file.getAbsolutePath());
		return file;
	}

	@Override
	protected void onPostExecute(File file) {
		if (file != null) {
			Utils.showToast(context.getString(R.string.toast_export_done, file.getAbsolutePath()),
					context);
		} else {
			Utils.showToast(context.getString(R.string.toast_export_problem), context);
		}
	}

	private void writeCsv(Writer out) throws IOException {
		out.write(CSV_HEADER + "\n");
		// One line per fix. The device id and name repeat on every line of that device, and a
		// device with no fixes writes nothing.
		for (final Map.Entry<String, String> device : cache.getDevices().entrySet()) {
			for (final LocationRecord fix : cache.getLocations(device.getKey())) {
				out.write(csv(device.getKey()) + "," + csv(device.getValue()) + ","
						+ fix.getLatitude() + "," + fix.getLongitude() + "," + fix.getAccuracy() + ","
						+ timeFormat.format(new Date(fix.getFixTime())) + ","
						+ fix.getBatteryLevel() + "," + csv(fix.getStreet()) + ","
						+ csv(fix.getCity()) + "," + csv(fix.getRegion()) + ","
						+ csv(fix.getCountry()) + "\n");
			}
		}
	}

	/** Quotes a value that holds a comma, a quote or a line break; null is written empty. */
	private static String csv(String value) {
		if (value == null) {
			return "";
		}
		// Quotes are doubled and the whole value wrapped: Home, "A" becomes "Home, ""A""".
		if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}

	private void writeKml(Writer out) throws KmlException {
		final Document document = new Document();
		document.setName(context.getString(R.string.app_name));
		document.setOpen(true);
		for (final Map.Entry<String, String> device : cache.getDevices().entrySet()) {
			final List<LocationRecord> path = cache.getLocations(device.getKey());
			for (final LocationRecord fix : path) {
				final Placemark placemark = new Placemark();
				// String.valueOf writes a null name as the text null instead of failing;
				// htmlEncode escapes markup characters before they go into the XML.
				placemark.setName(TextUtils.htmlEncode(String.valueOf(device.getValue())));
				placemark.setDescription(TextUtils.htmlEncode(device.getKey() + ", "
						+ timeFormat.format(new Date(fix.getFixTime())) + ", accuracy "
						+ fix.getAccuracy() + " m, battery " + fix.getBatteryLevel() + "%"));
				// Longitude comes first, the order KML coordinates use.
				placemark.setPoint(fix.getLongitude(), fix.getLatitude());
				document.addChild(placemark);
			}
		}

		// The writer gives the elements; the file's XML declaration and kml root go around them
		final KmlWriter writer = new KmlWriter(out);
		writer.writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writer.openTag("<kml xmlns=\"http://www.opengis.net/kml/2.2\">", 1);
		document.write(writer);
		writer.closeTag(-1, "</kml>");
		// finish ends the KML output; doInBackground's try block closes the stream itself.
		writer.finish(true);
	}
}
