/*
 * Saves the geofences drawn on the map in SQLite and draws them again when they are loaded.
 * addGeofence, updateGeofenceRadius and deleteGeofence each work on the rows with one fence index
 * and report success as a boolean instead of throwing. loadGeofences reads every row, builds the
 * fence's marker and circle on the given map, and returns a TrackingSession for each. The data
 * methods are synchronized on the one shared helper, so calls from different threads run one at a
 * time.
 */
package com.galvolin.iphonelocator.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galvolin.iphonelocator.R;
import com.galvolin.iphonelocator.e.SessionSnapshot;
import com.galvolin.iphonelocator.e.TrackingSession;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved geofences, one row per fence. A fence is found again by its index (the number offered
 * when it was named); its title is the marker title "Fence: name", which is also its
 * geofenceCache key. Every value goes into the SQL as a parameter.
 */
public class GeofenceDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "geofences.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_GEOFENCES = "geofences";
	/**
	 * Autoincremented, and used only to keep the load order the same as the save order.
	 */
	private static final String KEY_ID = "_id";
	/**
	 * The column is not unique, so two rows with the same index are both updated or both deleted.
	 */
	private static final String KEY_INDEX = "geofence_index";
	private static final String KEY_TITLE = "title";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_RADIUS = "radius";
	// 1 for an inclusion fence, 0 for an exclusion fence
	private static final String KEY_INCLUSION = "inclusion";

	// The same ARGB fill colours as MainActivity.addGeofence: green inclusion, yellow exclusion
	private static final int INCLUSION_FILL = 0x4000FF00;
	private static final int EXCLUSION_FILL = 0x40FFFF00;

	/**
	 * Created once and never replaced, because getInstance only checks for null.
	 */
	private static GeofenceDatabaseHelper instance;

	/**
	 * One helper for the whole process, made on the application context so that no activity is
	 * kept alive by it.
	 */
	public static synchronized GeofenceDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new GeofenceDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private GeofenceDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here does not affect reads, because loadGeofences names its columns and
		// reads them by position in its own array.
		db.execSQL("CREATE TABLE " + TABLE_GEOFENCES + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_INDEX + " INTEGER, " + KEY_TITLE
				+ " TEXT, " + KEY_LATITUDE + " REAL, " + KEY_LONGITUDE + " REAL, " + KEY_RADIUS
				+ " REAL, " + KEY_INCLUSION + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every saved fence and starts with an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEOFENCES);
		onCreate(db);
	}

	/** Saves a new fence. */
	public synchronized boolean addGeofence(SessionSnapshot snapshot) {
		final ContentValues values = new ContentValues();
		// getIndex returns text, which is parsed here so that it is stored as an integer; an index
		// that is not a number throws NumberFormatException before anything is written.
		values.put(KEY_INDEX, Integer.parseInt(snapshot.getIndex()));
		values.put(KEY_TITLE, snapshot.getTitle());
		values.put(KEY_LATITUDE, snapshot.getLatitude());
		values.put(KEY_LONGITUDE, snapshot.getLongitude());
		values.put(KEY_RADIUS, snapshot.getRadius());
		// The snapshot stores an exclusion flag while the row stores an inclusion flag, so the
		// value is inverted: an exclusion fence is written as 0.
		values.put(KEY_INCLUSION, snapshot.isExclusion() ? 0 : 1);
		try {
			// insert returns -1 for a row it could not write, and that is reported as false.
			return getWritableDatabase().insert(TABLE_GEOFENCES, null, values) != -1;
		} catch (final SQLiteException e) {
			Log.e("GeofenceDatabaseHelper", "addGeofence(): ", e);
			return false;
		}
	}

	/** Stores the snapshot's radius (meters) for the fence with its index. */
	public synchronized boolean updateGeofenceRadius(SessionSnapshot snapshot) {
		final ContentValues values = new ContentValues();
		// Only the radius column changes; the circle on the map is not touched here.
		values.put(KEY_RADIUS, snapshot.getRadius());
		try {
			// The index is bound as text, and the column's integer affinity makes "7" equal to 7
			// in the comparison; when no row matches, the result is false.
			return getWritableDatabase().update(TABLE_GEOFENCES, values, KEY_INDEX + " = ?",
					new String[] { snapshot.getIndex() }) > 0;
		} catch (final SQLiteException e) {
			Log.e("GeofenceDatabaseHelper", "updateGeofenceRadius(): ", e);
			return false;
		}
	}

	/** Deletes the fence with the session's index; false when no row was deleted. */
	public synchronized boolean deleteGeofence(TrackingSession session) {
		try {
			// Here getIndex returns an int, so it is turned into text for the bound argument.
			return getWritableDatabase().delete(TABLE_GEOFENCES, KEY_INDEX + " = ?",
					new String[] { Integer.toString(session.getIndex()) }) > 0;
		} catch (final SQLiteException e) {
			Log.e("GeofenceDatabaseHelper", "deleteGeofence(): ", e);
			return false;
		}
	}

	/**
	 * Draws every saved fence on the map again, in the order they were saved, as addGeofence draws
	 * a new one, and returns their sessions. Each session's label is the marker title, the key
	 * under which the caller puts it into geofenceCache. The sessions start running and unseen.
	 */
	public synchronized List<TrackingSession> loadGeofences(GoogleMap map) {
		// The list is returned even after an error, so the caller always gets one, either empty or
		// holding the fences read before the failure.
		final List<TrackingSession> sessions = new ArrayList<TrackingSession>();
		if (map == null) {
			Log.w("GeofenceDatabaseHelper", "loadGeofences(): no map to draw on");
			return sessions;
		}
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(TABLE_GEOFENCES, new String[] { KEY_INDEX,
					KEY_TITLE, KEY_LATITUDE, KEY_LONGITUDE, KEY_RADIUS, KEY_INCLUSION }, null,
					null, null, null, KEY_ID);
			while (cursor.moveToNext()) {
				final int index = cursor.getInt(0);
				final String title = cursor.getString(1);
				final LatLng point = new LatLng(cursor.getDouble(2), cursor.getDouble(3));
				final double radius = cursor.getDouble(4);
				// Any value other than 1 reads as exclusion, which matches the 0 that addGeofence
				// writes.
				final boolean isInclusion = cursor.getInt(5) == 1;

				final MarkerOptions markerOptions = new MarkerOptions().position(point).title(title)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.closedroad));
				final Marker marker = map.addMarker(markerOptions);
				// The snippet shows the fence type in the marker's info window.
				marker.setSnippet(isInclusion ? "Type: Inclusion" : "Type: Exclusion");

				final CircleOptions circleOptions = new CircleOptions().center(point)
						.fillColor(isInclusion ? INCLUSION_FILL : EXCLUSION_FILL).strokeColor(0).strokeWidth(5.0f);
				// The radius is in meters, the unit that CircleOptions expects.
				circleOptions.radius(radius);
				final Circle circle = map.addCircle(circleOptions);

				// The session keeps both the live map objects and the options they were built
				// from.
				sessions.add(new TrackingSession(index, title, circle, circleOptions, marker,
						markerOptions, isInclusion));
			}
		} catch (final SQLiteException e) {
			Log.e("GeofenceDatabaseHelper", "loadGeofences(): ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.d("GeofenceDatabaseHelper", "Loaded geofences: " + sessions.size());
		return sessions;
	}
}
