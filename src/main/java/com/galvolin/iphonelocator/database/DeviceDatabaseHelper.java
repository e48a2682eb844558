/*
 * Stores the location fixes of remote devices in one SQLite table and reads them back, either as
 * the list of known devices or as one device's history. addLocation turns a LocationRecord into
 * one row, and getLocations builds records from the same columns in the order of COLUMNS. All
 * access goes through the one shared helper returned by getInstance.
 */
package com.galvolin.iphonelocator.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galvolin.iphonelocator.d.LocationRecord;
import com.galvolin.iphonelocator.d.MarkerColor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device cache: one row per fix of a device, as the locate task shows it. Rows are read back
 * per device in the order of their fix times.
 */
public class DeviceDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "devices.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_LOCATIONS = "locations";

	/**
	 * The order matters: getLocations reads these columns by position, from 0 for latitude to 12
	 * for color.
	 */
	private static final String[] COLUMNS = { "latitude", "longitude", "altitude", "accuracy",
			"bearing", "fix_time", "battery", "provider", "street", "city", "region", "country",
			"color" };

	/**
	 * It is replaced whenever getInstance sees a different application context, and getInstance is
	 * synchronized on the class.
	 */
	private static DeviceDatabaseHelper instance;
	private final Context appContext;

	private DeviceDatabaseHelper(Context appContext) {
		super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
		this.appContext = appContext;
	}

	/**
	 * One helper per application, so every task shares one connection. A new application object
	 * (a new process) gets a new helper.
	 */
	public static synchronized DeviceDatabaseHelper getInstance(Context context) {
		// The static helper holds the application context rather than the caller's, so it keeps no
		// activity alive.
		final Context appContext = context.getApplicationContext();
		if ((instance == null) || (instance.appContext != appContext)) {
			instance = new DeviceDatabaseHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only device_id is required and nothing is unique, so the same fix added twice is stored
		// as two rows.
		db.execSQL("CREATE TABLE " + TABLE_LOCATIONS + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "device_id TEXT NOT NULL, device_name TEXT, "
				+ "latitude REAL, longitude REAL, altitude REAL, accuracy INTEGER, bearing REAL, "
				+ "fix_time INTEGER, battery REAL, provider TEXT, street TEXT, city TEXT, "
				+ "region TEXT, country TEXT, color TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cache holds nothing that cannot be located again
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATIONS);
		// After any version change the table therefore starts empty.
		onCreate(db);
	}

	/** Deletes every cached fix. */
	public void clearDevices() {
		// A null where clause deletes every row.
		final int count = getWritableDatabase().delete(TABLE_LOCATIONS, null, null);
		Log.d("DeviceDatabaseHelper", "clearDevices() removed " + count + " fixes");
	}

	/** Stores one fix of a device. */
	public void addLocation(String deviceId, String deviceName, LocationRecord record) {
		final ContentValues values = new ContentValues();
		values.put("device_id", deviceId);
		values.put("device_name", deviceName);
		values.put("latitude", record.getLatitude());
		values.put("longitude", record.getLongitude());
		values.put("altitude", record.getAltitude());
		values.put("accuracy", record.getAccuracy());
		values.put("bearing", record.getBearing());
		values.put("fix_time", record.getFixTime());
		// Stored in percent, as the record returns it
		values.put("battery", record.getBatteryLevel());
		values.put("provider", record.getProvider());
		values.put("street", record.getStreet());
		values.put("city", record.getCity());
		values.put("region", record.getRegion());
		values.put("country", record.getCountry());
		// The color is stored by its enum name, which getLocations turns back with
		// MarkerColor.valueOf; a null color is stored as NULL.
		values.put("color", (record.getColor() != null) ? record.getColor().name() : null);
		// Each call adds a new row, which gets the next _id.
		getWritableDatabase().insert(TABLE_LOCATIONS, null, values);
	}

	/**
	 * The cached devices, device id to the name of its latest fix, in the order they were first
	 * cached.
	 */
	public Map<String, String> getDevices() {
		final Map<String, String> devices = new LinkedHashMap<String, String>();
		// Rows are read in _id order and each one overwrites the map value. The last row's name
		// therefore wins, while LinkedHashMap keeps the device in its first position; for example,
		// a device first cached as "A" and later as "B" keeps its place but maps to "B".
		final Cursor cursor = getReadableDatabase().query(TABLE_LOCATIONS,
				new String[] { "device_id", "device_name" }, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				devices.put(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return devices;
	}

	/** The cached fixes of one device, oldest first. */
	public List<LocationRecord> getLocations(String deviceId) {
		final List<LocationRecord> records = new ArrayList<LocationRecord>();
		final Cursor cursor = getReadableDatabase().query(TABLE_LOCATIONS, COLUMNS,
				"device_id = ?", new String[] { deviceId }, null, null, "fix_time, _id");
		try {
			while (cursor.moveToNext()) {
				final LocationRecord record = new LocationRecord();
				record.setLatitude(cursor.getDouble(0));
				record.setLongitude(cursor.getDouble(1));
				record.setAltitude(cursor.getDouble(2));
				record.setAccuracy(cursor.getInt(3));
				record.setBearing(cursor.getFloat(4));
				record.setFixTime(cursor.getLong(5));
				// The setter scales by 100, so the stored percent goes back as a fraction
				record.setBatteryLevel(cursor.getDouble(6) / 100);
				record.setProvider(cursor.getString(7));
				record.setStreet(cursor.getString(8));
				record.setCity(cursor.getString(9));
				record.setRegion(cursor.getString(10));
				record.setCountry(cursor.getString(11));
				// A NULL color leaves the record's color unset, since valueOf would throw on null.
				if (!cursor.isNull(12)) {
					record.setColor(MarkerColor.valueOf(cursor.getString(12)));
				}
				records.add(record);
			}
		} finally {
			cursor.close();
		}
		return records;
	}
}
