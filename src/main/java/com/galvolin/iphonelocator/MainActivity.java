package com.galvolin.iphonelocator;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.iab.billing.util.IabHelper;
import com.directions.library.android.maps.routing.api.client.DirectionsHelper;
import com.directions.library.android.maps.routing.api.client.DirectionsListener;
import com.directions.library.android.maps.routing.api.client.model.Leg;
import com.directions.library.android.maps.routing.api.client.model.Route;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galvolin.iphonelocator.accountmanager.activity.AccountEntry;
import com.galvolin.iphonelocator.accountmanager.activity.AccountManagerActivity;
import com.galvolin.iphonelocator.ads.InterstitialAdManager;
import com.galvolin.iphonelocator.crypto.AesCipher;
import com.galvolin.iphonelocator.database.GeofenceDatabaseHelper;
import com.galvolin.iphonelocator.devicetasks.ClearCacheTask;
import com.galvolin.iphonelocator.devicetasks.CountTask;
import com.galvolin.iphonelocator.devicetasks.ExportTask;
import com.galvolin.iphonelocator.devicetasks.GeofenceStatusTask;
import com.galvolin.iphonelocator.devicetasks.LocateDeviceTask;
import com.galvolin.iphonelocator.devicetasks.LockDeviceTask;
import com.galvolin.iphonelocator.devicetasks.MapMarkerTask;
import com.galvolin.iphonelocator.devicetasks.PlaySoundTask;
import com.galvolin.iphonelocator.devicetasks.ProgressCallback;
import com.galvolin.iphonelocator.devicetasks.SendMessageTask;
import com.galvolin.iphonelocator.fragments.DeviceDetailsFragment;
import com.galvolin.iphonelocator.fragments.GeofenceDetailsFragment;
import com.galvolin.iphonelocator.fragments.TimerFragment;
import com.galvolin.iphonelocator.e.SessionSnapshot;
import com.galvolin.iphonelocator.e.TrackingSession;
import com.galvolin.iphonelocator.d.MapMarker;
import com.galvolin.iphonelocator.d.MarkerColor;
import com.galvolin.iphonelocator.d.MarkerInfoWindow;
import com.galvolin.iphonelocator.services.HelloService;
import com.galvolin.iphonelocator.util.Utils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.message.BasicNameValuePair;

/**
 * Main screen. It hosts the map, the device, timer and geofence detail panels and the navigation
 * drawer, and it receives results from the device tasks through ResultListener and
 * ProgressCallback.
 */
public class MainActivity extends Activity implements PopupMenu.OnMenuItemClickListener,
		DirectionsListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, ResultListener,
		ProgressCallback {

	/**
	 * The counter is static, so ids keep rising across activity instances within one process. Each
	 * id is also used as the PendingIntent request code in showAlarmNotification.
	 */
	private static AtomicInteger notificationIdCounter = new AtomicInteger(1010002);

	// Default starting point near the center of the United States
	private static final LatLng defaultLocation = new LatLng(42.877742, -97.380979);

	// Timing for the refresh interval
	final static CharSequence[] timerIntervalOptions = { "1", "5", "10", "30", "45", "60" };

	// Export options
	private static final CharSequence[] exportFormatOptions = {
		"CSV File", "KML File" };
	
	/**
	 * Index 0 is inclusion and index 1 is exclusion. setItems reports only the index, so keep this
	 * order in step with GeofenceTypeListener.
	 */
	private static final CharSequence[] geofenceTypeOptions = {
		"Inclusion (Devices must stay inside)", "Exclusion (Devices must stay outside)" };

	private static Random random = new Random();

	transient AlarmManager alarmManager;
	transient BroadcastReceiver alarmReceiver;
	transient PendingIntent alarmPendingIntent;
	transient private boolean isAlarmReceiverRegistered;

	transient SharedPreferences preferences;

	/**
	 * These two flags gate premium and geofence features throughout the activity. They are also
	 * passed on as extras to SettingsActivity and AccountManagerActivity.
	 */
	transient boolean isPremium;
	transient boolean isGeofenceEnabled;

	// In-app billing helper
	transient IabHelper billingHelper;

	transient AdView adView;
	transient boolean isBillingReady;
	transient String billingDetails = "";

	private transient LocationManager locationManager;
	transient boolean areGeofencesLoaded;
	transient boolean isTimerRunning;
	
	private String[] drawerItems;
	DrawerLayout drawerLayout;
	ListView drawerList;
	private transient ActionBarDrawerToggle drawerToggle;
	// DrawerHintTask shows the drawer as a hint through these two.
	final DrawerHintHelper drawerHintHelper = new DrawerHintHelper(this);
	View drawerHintView;

	protected GoogleMap googleMap;
	private transient Geocoder geocoder;

	transient static final String PREF_ENCRYPT_PASSWORD1 = "pref_encrypt_password1";
	transient static final String PREF_LOGIN1 = "pref_login1";

	transient static final String PREF_ENCRYPT_PASSWORD2 = "pref_encrypt_password2";
	transient static final String PREF_LOGIN2 = "pref_login2";

	transient static final String PREF_ENCRYPT_PASSWORD3 = "pref_encrypt_password3";
	transient static final String PREF_LOGIN3 = "pref_login3";

	transient boolean isMetricMiles = true;
	transient boolean isHybridMap;
	transient boolean displayAndroidLocation;
	transient boolean isHistoryEnabled = true;
	transient boolean isDeviceActionsEnabled = true;
	transient boolean isDeviceRefreshEnabled = true;
	transient boolean isTrafficEnabled = true;
	transient boolean isWarningAccepted;
	private transient boolean isActive = true;
	private transient boolean isLocateEnabled = true;
	transient boolean isAccuracyRadiusShown = true;
	InterstitialAdManager interstitialAdManager;

	/**
	 * Set true in onResume and false in onPause. onTaskCompleted reads it to decide whether to
	 * show an interstitial.
	 */
	private boolean isActivityResumed;
	/**
	 * Hashtable accepts no null keys or values.
	 */
	private final transient Hashtable<String, PolylineOptions> polylineCache = new Hashtable<String, PolylineOptions>();
	private final transient List<Polyline> polylines = new ArrayList<Polyline>();
	/**
	 * Keys are "Fence: " plus the geofence name. LinkedHashMap keeps the order in which geofences
	 * were added, and the map click handler relies on that order.
	 */
	final transient Map<String, TrackingSession> geofenceCache = new LinkedHashMap<String, TrackingSession>();
	
	private NotificationManager notificationManager = null;
	private StrictMode.ThreadPolicy threadPolicy = null;

	/**
	 * The device tasks receive this same list instance. volatile covers only reassignment of the
	 * field, not changes made to the list.
	 */
	private transient volatile List<MapMarker> deviceList = new ArrayList<MapMarker>();

	int timerMinutes = 30; // Default refresh interval 30 minutes
	
	// Format for geofence radius values
	private final transient DecimalFormat distanceFormat = new DecimalFormat("0.000#");

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// super is called only for results the billing helper does not claim. With no helper, or
		// with a null data Intent, the result goes nowhere.
		if (billingHelper != null) {
			if (data != null) {
				if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);// Not
																			// handled
																			// by the
																			// billing
																			// helper
				}
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		if (drawerToggle != null) { // Prevent nulls from happening
			drawerToggle.onConfigurationChanged(newConfig);
			Log.d("MainActivity", "Landscape/Portrait mode has changed. Redrawing markers");
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Request the progress bar to be shown
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// This must come after requestWindowFeature, because requesting a window feature once
		// content is set throws.
		setContentView(R.layout.activity_main);
		
		adView = (AdView) findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

		// Allow all operations on the main thread. Requires API 9
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && (threadPolicy == null)) {
			threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(threadPolicy);
		}

		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// Hide the Title
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// Restore preferences and enable defaults if not present
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// readAgain is false, so defaults are written only the first time and values the user has
		// changed are kept.
		PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.preferences, false);

		// Hide the device GUI and refresh time
		// Must be done before trying to show
		DeviceDetailsFragment device = (DeviceDetailsFragment) getFragmentManager().findFragmentById(
				R.id.device_details);
		getFragmentManager().beginTransaction().hide(device).commit();
		TimerFragment timerDetails = (TimerFragment) getFragmentManager().findFragmentById(
				R.id.timer_details);
		getFragmentManager().beginTransaction().hide(timerDetails).commit();
		GeofenceDetailsFragment geofenceDetailsFragment = (GeofenceDetailsFragment) getFragmentManager().findFragmentById(
				R.id.geofence_details);
		getFragmentManager().beginTransaction().hide(geofenceDetailsFragment).commit();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Check network connectivity and warn if its down
		isOnline();

		// Billing, the map, the alarm receiver, the preference listener and the drawer are set up
		// only when this succeeds. Otherwise drawerToggle, locationManager and the alarm fields
		// stay null, which is why onPostCreate and onConfigurationChanged check drawerToggle.
		final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (result == ConnectionResult.SUCCESS) {
			
			if (interstitialAdManager == null) {
				interstitialAdManager = new InterstitialAdManager(this, adView);
			}

			if (billingHelper == null) {
				// Create the billing helper with the app's public key
				billingHelper = new IabHelper(getApplicationContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
			}

			// Start setting up the billing helper
			billingHelper.startSetup(new SetupFinishedListener(this));

			Log.d("MainActivity", "Google Play Services available");
			// Obtain a reference to the map.
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.the_map))
					.getMap();

			// Continue only if the map is available
			if (googleMap != null) {
				Log.d("MainActivity", "Map loaded successfully");
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				registerAlarmReceiver();

				// Setup the preference listener
				preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

				isHybridMap = preferences.getBoolean("map_hybrid_enabled", false);
				displayAndroidLocation = preferences.getBoolean("map_display_android_location",
						false);
				isHistoryEnabled = preferences.getBoolean("map_history_enabled", true);
				isDeviceActionsEnabled = preferences.getBoolean("ui_device_actions_enabled", true);
				isTrafficEnabled = preferences.getBoolean("map_traffic_enabled", true);
				isDeviceRefreshEnabled = preferences.getBoolean("ui_device_refresh_enabled", true);
				isMetricMiles = preferences.getBoolean("map_metric_miles_enabled", true);
				isAccuracyRadiusShown = preferences.getBoolean("map_display_accuracy_radius", true);

				// Start the Android service to refresh locations in background
				// set using preference from user
				if (isDeviceRefreshEnabled) {
					// The service starts only when background refresh is enabled, but onDestroy
					// stops it either way.
					final Intent intent = new Intent(this, HelloService.class);
					startService(intent);
				}

				if (isHybridMap) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				} else {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}

				// Update the refresh time
				updateTimerDetails(isTimerRunning, "N/A", -1);

				googleMap.setMyLocationEnabled(displayAndroidLocation);
				googleMap.setTrafficEnabled(isTrafficEnabled);

				if (!isHistoryEnabled) {
					clearAllMarkers();
				}

				// Setup custom info window
				googleMap.setInfoWindowAdapter(new MarkerInfoWindow(getLayoutInflater().inflate(
						R.layout.info_window, null)));

				// Listeners
				googleMap.setOnInfoWindowClickListener(this);
				googleMap.setOnMapLongClickListener(this);
				googleMap.setOnMapClickListener(this);
				googleMap.setOnMarkerClickListener(this);

				// Move the camera to the default location
				googleMap.moveCamera(CameraUpdateFactory.newLatLng(defaultLocation));

				// The top padding of 150 px is kept in every state. The bottom padding is 275
				// while a details panel is shown and 0 otherwise.
				googleMap.setPadding(0, 150, 0, 0);

				if (geocoder == null) {
					geocoder = new Geocoder(getApplicationContext());
				}
				
				// get list of navigation drawer items
		        drawerItems = getResources().getStringArray(R.array.drawer_array);
		        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		        drawerList = (ListView) findViewById(R.id.left_drawer);
		        drawerHintView = drawerList;
		 
		        // set a custom shadow that overlays the main content when the drawer opens
		        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		        // set up the drawer's list view with items and click listener
		        drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, drawerItems));
		        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
		 
		        // enable ActionBar app icon to behave as action to toggle nav drawer
		        if (getActionBar() != null) {
		        	try {
		        		// This does not work on some devices
		        		getActionBar().setDisplayHomeAsUpEnabled(true);
		        		getActionBar().setHomeButtonEnabled(true);
		        	} catch (NoSuchMethodError e) {
		        		Log.e("MainActivity", "Can't set setHomeButtonEnabed()");
		        	}
		        } else {
		        	Log.w("MainActivity", "Action bar is null!");
		        }

		        // ActionBarDrawerToggle ties together the the proper interactions
		        // between the sliding drawer and the action bar app icon
		        drawerToggle = new DrawerToggle(this,
		                this,                  /* host Activity */
		                drawerLayout,          /* DrawerLayout object */
		                R.drawable.ic_drawer,   /* nav drawer image to replace 'Up' caret */
		                R.string.drawer_open,   /* "open drawer" description for accessibility */
		                R.string.drawer_close   /* "close drawer" description for accessibility */
		        );
		        drawerLayout.setDrawerListener(drawerToggle);

				// Start the background start-up task
				startDrawerHintTask();
			} else {
				Log.d("MainActivity", "Google Map is NULL");
			}
		} else {
			// Google Play services was not available for some reason.
			// result contains the error code.
			final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, this, 10);
			// getErrorDialog can return null, so the toast below is shown in every case.
			if (dialog != null) {
				dialog.show();
			}
			Utils.showToast(getResources().getString(R.string.error_google_services_unavailable),
					getApplicationContext());
			Log.d("MainActivity", "Google Service Unavailable with status: " + result);
		}

	}
	
	/** Handles a selection in the navigation drawer */
    void handleDrawerItem(final int position) {
    	// Cases 0 to 4 (clear, purchase, settings, help, exit) must stay in step with the order of
    	// R.array.drawer_array.
    	switch(position){
    	
    	case 0:
    		clearAllMarkers();
    		break;

    	case 1:
    		// Check if we are setup correctly
    		if ((isBillingReady) && (billingHelper != null)) {
    			Log.e("MainActivity", "Attemting to purchase");
    			showPurchaseDialog();
    		} else {
    			Utils.showToast(
    					getResources().getString(R.string.error_billing_unavailable),
    					getApplicationContext());
    		}
    		break;
    	case 2:
    		final Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
			// These extra keys match the ones used in onOptionsItemSelected and locateDevices.
			// Keep all three places identical.
			intent.putExtra("mIsPremium", isPremium);
			intent.putExtra("isGeofenceEnabled", isGeofenceEnabled);
			startActivity(intent);
    		break;
    	case 3:
    		startActivity(new Intent(getApplicationContext(), HelpActivity.class));
    		break;
    	case 4:
    		onBackPressed();
    		break;
    		default:
    			Log.w("MainActivity", "Uh oh...user trying to select a postion that does not exist");
    	}

        // Uncheck the selected item and close the drawer
        drawerList.setItemChecked(position, false);
        drawerLayout.closeDrawer(drawerList);
    }
    
    @Override
    public void setTitle(CharSequence title) {
        if (getActionBar() != null) {
            getActionBar().setTitle(title);
        }
    }
    
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Does not save any instance state
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	if (menu != null) {
        if (drawerLayout != null) {
        	// If the nav drawer is open, hide action items related to the content view
        	final boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
        	menu.findItem(R.id.all_device_action).setVisible(!drawerOpen);
        	menu.findItem(R.id.locate_device_action).setVisible(!drawerOpen);
        	menu.findItem(R.id.start_locate_timer).setVisible(!drawerOpen);
        	
        	// The locate item is disabled while a locate run is in progress; see locateDevices.
        	menu.findItem(R.id.locate_device_action).setEnabled(isLocateEnabled);
        	
        	// The buy item is removed only when both purchases are owned.
        	if ((isPremium) && (isGeofenceEnabled)) {
        		menu.removeItem(R.id.buy_button_action);
        	}
        }
    	}
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
        	// Sync the toggle state after onRestoreInstanceState has occurred.
            drawerToggle.syncState();
        } else {
            Log.d("MainActivity", "MainActivity(): mDrawerToggle is null!");
        }
    }

	@Override
	protected void onDestroy() {
		// All cleanup shares one try block. An exception in any step skips every step after it,
		// but super.onDestroy still runs.
		try {
			// Stop the background service
			final Intent intent = new Intent(this, HelloService.class);
			stopService(intent);

			// Cancel the alarm manager and release its receiver (both exist once the map loaded);
			// the exit dialog, the one place that finishes this activity, releases the receiver
			if (isAlarmReceiverRegistered) {
				alarmManager.cancel(alarmPendingIntent);
				if (!isFinishing()) {
					unregisterReceiver(alarmReceiver);
				}
			}

			// Destroy the advertisements
			adView.destroy();

			// Clean up the billing helper
			if (billingHelper != null) {
				billingHelper.dispose();
			}
			billingHelper = null;
		} catch (Exception e) {
			Log.d("MainActivity", "onDestroy()", e);
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		final CheckBox checkBox = new CheckBox(this);
		checkBox.setText(getResources().getString(R.string.checkbox_exit_text));
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(checkBox);
		
		// The checkbox is always passed to DeleteDataConfirmListener. Non-premium users never see
		// it, so for them it stays unchecked.
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Only premium users get the check box
		if (isPremium) {
			alert.setView(layout);
		}
		alert.setTitle(getResources().getString(R.string.dialog_exit_confirmation_title));
		alert.setMessage(getResources().getString(R.string.dialog_exit_confirmation_message))
				.setPositiveButton(getResources().getString(R.string.yes),
						new DeleteDataConfirmListener(this, checkBox))
				.setNegativeButton(getResources().getString(R.string.no),
						new NoOpClickListener(this));

		final AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	Log.d("MainActivity", "onOptionsItemSelected() invoked");
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if ((drawerToggle != null) && drawerToggle.onOptionsItemSelected(item)) {
      	  return true;
        }
        
		switch (item.getItemId()) {

		case R.id.menu_settings:
			final Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
			intent.putExtra("mIsPremium", isPremium);
			intent.putExtra("isGeofenceEnabled", isGeofenceEnabled);
			startActivity(intent);
			break;
		case R.id.locate_device_action:
			locateDevices();
			break;

		case R.id.all_device_action:
			final View button = findViewById(R.id.all_device_action);
			if (button != null) {
				showPopup(button);
			} else {
				Log.d("MainActivity", "Can't show popup");
			}
			break;

		case R.id.start_locate_timer:
			showTimerDetails();
			break;

		case R.id.buy_button_action:
			// Check if we are setup correctly
			if ((isBillingReady) && (billingHelper != null)) {
				Log.e("MainActivity", "Attemting to purchase");
				showPurchaseDialog();
			} else {
				Utils.showToast(
						getResources().getString(R.string.toast_billing_problem_retry),
						getApplicationContext());
			}
			break;

		case R.id.quit_button_action:
			onBackPressed();
			break;
		}
        return super.onOptionsItemSelected(item);
    }

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	public void locateDevices() {
		Log.d("MainActivity", "locateDevices() invoked");
		// The locate item stays disabled until onTaskCompleted(2) or one of the early exits below
		// turns it back on. onPrepareOptionsMenu reads isLocateEnabled.
		isLocateEnabled = false;
		invalidateOptionsMenu();
		setProgressBarIndeterminateVisibility(true);
		// Check network connectivity and warn if its down
		if (!isOnline()) {
			isLocateEnabled = true;
			invalidateOptionsMenu();
			setProgressBarIndeterminateVisibility(false);
			Log.d("MainActivity", "locateDevices() end");
			return;
		}

		Log.d("MainActivity", "Locate button pressed");
		// Get accounts from preferences
		final List<AccountEntry> accounts = Utils.getAccounts(preferences);
		final Iterator<AccountEntry> accountIterator = accounts.iterator();
		AccountEntry account;
		// With no stored accounts, the locate state is reset and the account manager opens
		// instead.
		if (!accountIterator.hasNext()) {
			isLocateEnabled = true;
			invalidateOptionsMenu();
			setProgressBarIndeterminateVisibility(false);
			Utils.showToast(
					getResources().getString(
							R.string.toast_no_iclouds_accounts_problem),
					getApplicationContext());

			final Intent intent = new Intent(getApplicationContext(),
					AccountManagerActivity.class);
			intent.putExtra("mIsPremium", isPremium);
			intent.putExtra("isGeofenceEnabled", isGeofenceEnabled);
			startActivity(intent);
			Log.d("MainActivity", "locateDevices() end");
			return;
		}

		// Prepare color cycle
		MarkerColor colorCycle = MarkerColor.FIRST;
		// Retrieve account info
		while (accountIterator.hasNext()) {
			Log.d("MainActivity", "Get login and password");
			account = accountIterator.next();
			final String username = account.username;
			final String password = AesCipher.decryptString(account.password);
			final String partition = AesCipher.decryptString(account.partition);
			// An account with an empty username or password is skipped and does not advance the
			// color cycle. It also turns the locate item back on at once.
			if ((username != null) && (!username.isEmpty()) && (password != null)
					&& (!password.isEmpty())) {
				// If the user has disabled the history, clear the markers
				if (!isHistoryEnabled) {
					clearAllMarkers();
				}
				// deviceList, polylineCache and polylines are passed as the same instances that
				// clearAllMarkers empties.
				final LocateDeviceTask task = new LocateDeviceTask(username, password,
						new WeakReference<ResultListener>(this).get(),
						new WeakReference<List<MapMarker>>(deviceList).get());
				task.setContext(new WeakReference<Context>(this).get());
				task.setGeocoder(geocoder);
				task.setPartition(partition);
				task.setStreetViewEnabled(isPremium);
				task.setPolylineOptionsByDevice(new WeakReference<Map<String, PolylineOptions>>(polylineCache).get());
				task.setPolylines(new WeakReference<List<Polyline>>(polylines).get());
				task.setColorCycle(new WeakReference<MarkerColor>(colorCycle).get());
				// The task gets toasts only if the activity was started when it was created:
				// onStart sets isActive and onPause clears it.
				task.setShowToasts(isActive);
				Log.d("MainActivity", "Executing LocateDeviceTask()");
				task.execute(googleMap);
				// The order determines color: jump three colors ahead for the next account
				colorCycle = colorCycle.next().next().next();
			} else {
				isLocateEnabled = true;
				invalidateOptionsMenu();
				setProgressBarIndeterminateVisibility(false);
			}
		}
		Log.d("MainActivity", "locateDevices() end");
	}
	
	public void showToast(final String text) {
		Utils.showToast(text, getApplicationContext());
	}

	/**
	 * Applies isAccuracyRadiusShown to every device circle. Call this after that flag changes.
	 */
	public void updateDeviceMarkers() {
		if (deviceList != null) {
			for (final MapMarker device : deviceList) {
				device.getCircle().setVisible(isAccuracyRadiusShown);// Display Accuracy Radius
			}
		}
	}

	/**
	 * deviceList, polylines and polylineCache are emptied in place, so tasks holding the same
	 * instances see the change. Geofences stay in geofenceCache and on the map.
	 */
	public void clearAllMarkers() {
		Log.d("MainActivity", "Clear all markers button pressed");
		// Clear device markers and circles
		if (deviceList != null) {
			for (final MapMarker device : deviceList) {
				device.getMarker().remove();
				device.getCircle().remove();
			}
			deviceList.clear();
		}

		// Clear polylines
		if (polylines != null) {
			for (final Polyline polyline : polylines) {
				polyline.remove();
			}
			polylines.clear();
		}
		if (polylineCache != null) {
			polylineCache.clear();
		}

		// Hide the details window
		hideDeviceDetails();
		hideTimerDetails();
		//Do not clear the geofence cache
		hideGeofenceDetails();
	}

	/**
	 * Test to see if there's an active connection to the internet.
	 * 
	 * @return true if there is a connection
	 */
	public boolean isOnline() {
		// When offline, this shows the network-down toast itself as well as returning false.
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = cm.getActiveNetworkInfo();
		boolean isOnline = false;
		if ((netInfo != null) && netInfo.isConnected()) {
			isOnline = true;
			Log.d("MainActivity", "isOnline() Device is connected");
		} else {
			Utils.showToast(
					getResources().getString(R.string.toast_network_down_problem),
					getApplicationContext());
			Log.d("MainActivity", "Network appears down. Please check network connection and try again.");
		}
		return isOnline;
	}

	private void hideDeviceDetails() {
		try {
			final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out);

			final DeviceDetailsFragment detailsFragment = (DeviceDetailsFragment) getFragmentManager()
					.findFragmentById(R.id.device_details);
			if (detailsFragment != null) {
				if (!detailsFragment.isHidden()) {
					// Clearing the name stops send, lock and sound actions from targeting a device
					// that is no longer shown.
					detailsFragment.setName(null);
					fragmentTransaction.hide(detailsFragment);
					googleMap.setPadding(0, 150, 0, 0);

					Log.d("MainActivity", "hideDeviceDetails() success");
				}
				// The transaction is committed even when the panel was already hidden. Any
				// exception is only logged.
				fragmentTransaction.commit();
			}
		} catch (final IllegalStateException e) {
			Log.e("MainActivity", "hideDeviceDetails(): ", e);
		} catch (final Exception e) {
			Log.e("MainActivity", "hideDeviceDetails(): ", e);
		}
	}

	private void hideGeofenceDetails() {
		try {
			final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out);

			final GeofenceDetailsFragment detailsFragment = (GeofenceDetailsFragment) getFragmentManager()
					.findFragmentById(R.id.geofence_details);
			if (detailsFragment != null) {
				if (!detailsFragment.isHidden()) {
					fragmentTransaction.hide(detailsFragment);
					googleMap.setPadding(0, 150, 0, 0);
					Log.d("MainActivity", "hideDeviceDetails() success");
				}
				fragmentTransaction.commit();
			}
		} catch (final IllegalStateException e) {
			Log.e("MainActivity", "hideDeviceDetails(): ", e);
		} catch (final Exception e) {
			Log.e("MainActivity", "hideDeviceDetails(): ", e);
		}
	}

	final void hideTimerDetails() {
		try {
			final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out);

			final TimerFragment detailsFragment = (TimerFragment) getFragmentManager()
					.findFragmentById(R.id.timer_details);
			if (detailsFragment != null) {
				if (!detailsFragment.isHidden()) {
					fragmentTransaction.hide(detailsFragment);
					googleMap.setPadding(0, 150, 0, 0);
					Log.d("MainActivity", "hideTimerDetails() success");
				}
				fragmentTransaction.commit();
			}
		} catch (final IllegalStateException e) {
			Log.e("MainActivity", "hideTimerDetails(): ", e);
		} catch (final Exception e) {
			Log.e("MainActivity", "hideTimerDetails(): ", e);
		}
	}

	/**
	 * Hide the details window during any type of map click
	 */
	@Override
	public void onMapClick(final LatLng point) {
		Log.d("MainActivity", "onMapClick()");
		googleMap.setPadding(0, 150, 0, 0);
		
		hideDeviceDetails();
		hideTimerDetails();
		Boolean isShown = false;
		// Iteration follows insertion order, so where geofences overlap, the one added first is
		// shown and the loop stops there.
		for (final String key : geofenceCache.keySet()) {
			final TrackingSession session = geofenceCache.get(key);
			if (session != null) {
				if (Utils.isWithinRadius(point, session.getCircle())) {
					// Show the geofence details and its info window
					onMarkerClick(session.getMarker());
					session.getMarker().showInfoWindow();
					isShown = true;
					break;
				}
			}
		}
		
		// The device and timer panels are always hidden. The geofence panel is hidden only when no
		// geofence contains the point.
		if (isShown == false) {
			hideGeofenceDetails();
		}
	}

	public void showPopup(final View view) {
		Log.d("MainActivity", "showPopup() clicked");
		final PopupMenu popup = new PopupMenu(getApplicationContext(), view);
		popup.setOnMenuItemClickListener(this);
		final List<String> deviceNames = new ArrayList<String>();
		// Entries are deduplicated by marker.getTitle(), so devices sharing that value appear once in the
		// popup.
		for (final MapMarker device : deviceList) {
			// Make sure the name is not already in the list
			if (!deviceNames.contains(device.getMarker().getTitle())) {
				deviceNames.add(device.getMarker().getTitle());
				// Populate popup menu with all unique device names
				popup.getMenu().add(device.getMarker().getTitle());
			}
		}
		popup.show();
	}

	/**
	 * Handles a selection from the popup menu.
	 * 
	 * Moves view to a selected items.
	 */
	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		// Handle item selection
		if (item != null) {
			Marker markerToLocate = null;
			// Every device whose marker.getTitle() equals the chosen title is checked, so with duplicates
			// the last one in deviceList with a positive timestamp wins. If none qualifies, the
			// camera does not move.
			for (final MapMarker device : deviceList) {
				if (item.getTitle().equals(device.getMarker().getTitle())) {
					// If timestamp hasn't been set, don't allow moving the map view to the marker
					if (0 < device.getTimestamp()) {
						markerToLocate = device.getMarker();
					}
				}
			}

			// Zoom in on the marker
			if (markerToLocate != null) {
				markerToLocate.showInfoWindow();
				// Move the camera to the marker
				googleMap.moveCamera(CameraUpdateFactory
						.newLatLng(markerToLocate.getPosition()));
				// Get more details
				onMarkerClick(markerToLocate);
			}
			// Returns false whether or not a marker was found.
			return false;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isActive = true;
	}

	/**
	 * Manually load data from the cache
	 * 
	 * @param view
	 *            the current view
	 */
	public void loadData(final View view) {
		// Premium only. The map is cleared first, then markers are rebuilt from the cache into the
		// same deviceList and polylines.
		if (isPremium) {
			clearAllMarkers();
			final MapMarkerTask task = new MapMarkerTask(new WeakReference<Context>(this).get());
			task.setMap(googleMap);
			task.setDeviceMarkers(new WeakReference<List<MapMarker>>(deviceList).get());
			task.setPolylines(polylines);
			task.execute();
		} else {
			Utils.showToast(
					getResources().getString(R.string.toast_load_needs_premium_problem),
					getApplicationContext());
		}
	}

	/**
	 * Deletes all data from the cache for this app.
	 * 
	 * @param view
	 *            current view to display toasts
	 */
	public void deleteData(final View view) {
		// The cache is cleared in the background, the map is emptied at once, and then a new
		// CountTask starts.
		if (!isPremium) {
			Utils.showToast(
					getResources().getString(R.string.toast_needs_premium),
					getApplicationContext());
			return;
		}
		final ClearCacheTask task = new ClearCacheTask(new WeakReference<Context>(
				MainActivity.this).get(), new WeakReference<ResultListener>(this)
				.get());
		task.execute();

		clearAllMarkers();

		// Always start the timer after flushing the cache
		startTimerTask();
	}

	public void startStopTimer(final View view) {
		if (!isPremium) {
			Utils.showToast(
					getResources().getString(R.string.toast_refresh_change_premium_problem),
					getApplicationContext());
			return;
		}
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// While the timer is stopped, the user picks an interval from timerIntervalOptions. While
		// it runs, the dialog only offers to stop it.
		if (!isTimerRunning) {
			alert.setTitle(
					getResources().getString(R.string.start_stop_timer_dialog_title)).setItems(
					timerIntervalOptions, new RefreshIntervalListener(this));
		} else {
			alert.setTitle(getResources().getString(R.string.dialog_stop_refresh_title));
			alert.setMessage(getResources().getString(R.string.dialog_stop_refresh_message));

			alert.setPositiveButton(getResources().getString(R.string.ok),
					new TimerOkListener(this));

			alert.setNegativeButton(getResources().getString(R.string.cancel),
					new TimerCancelListener(this));
		}
		alert.show();
	}

	public void sendMessage(final View view) {
		Log.e("MainActivity", "sendMessage() clicked");
		if (!isWarningAccepted) {
			showWarningDialog();
			return;
		}
		// Check network connectivity and warn if its down
		if (!isOnline()) {
			return;
		}

		final LayoutInflater li = getLayoutInflater();
		final View promptsView = li.inflate(R.layout.send_message_window, null);

		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.dialog_send_message_title));

		alert.setView(promptsView);

		alert.setPositiveButton(getResources().getString(R.string.ok),
				new SendMessageListener(this, promptsView));

		alert.setNegativeButton(getResources().getString(R.string.cancel),
				new SendMessageCancelListener(this));

		alert.show();
	}

	/**
	 * Sends to the device currently shown in the device panel. getName() is null after
	 * hideDeviceDetails, and then nothing is sent.
	 */
	final void completeSendMessage(final String subject, final String message) {
		Log.d("MainActivity", "completeSendMessage() clicked");
		// A marker has been tapped so get the selected device Id
		final DeviceDetailsFragment detailsFragment = (DeviceDetailsFragment) getFragmentManager().findFragmentById(
				R.id.device_details);

		final String deviceId = detailsFragment.getName();
		if (deviceId != null) {
			final SendMessageTask task = new SendMessageTask(detailsFragment.getUsername(),
					detailsFragment.getPassword(), this);
			task.setContext(this);
			task.setMessageText(message);
			task.setSubject(subject);
			task.setPartition(detailsFragment.getPartition());
			task.execute(deviceId);
		} else {
			Log.e("MainActivity", "Device Id is null");
		}
	}

	/**
	 * code must be non-null. The device name comes from the device panel and is null once
	 * hideDeviceDetails has run; in that case nothing is sent.
	 */
	void lockDevice(final String code) {
		// The lock code must have four digits
		if (code.length() != 4) {
			Utils.showToast(
					getResources().getString(R.string.toast_pin_length_error),
					getApplicationContext());
			return;
		}

		final DeviceDetailsFragment detailsFragment = (DeviceDetailsFragment) getFragmentManager()
				.findFragmentById(R.id.device_details);

		if (detailsFragment != null) {
			final String deviceName = detailsFragment.getName();
			if (deviceName != null) {
				// Pairs the device name with the lock code as the task's single argument.
				final BasicNameValuePair params = new BasicNameValuePair(deviceName,
						code);
				final LockDeviceTask task = new LockDeviceTask(
						detailsFragment.getUsername(), detailsFragment.getPassword(), this);
				task.setContext(this);
				task.setPartition(detailsFragment.getPartition());
				task.execute(params);
				Log.d("MainActivity", "Lock Device button pressed");
			}
		}
	}

	public void remoteLock(final View view) {
		Log.d("MainActivity", "remoteLock() clicked");
		// isOnline runs only for premium users because || short-circuits. When it runs and fails,
		// its network toast is followed by this one.
		if (!isPremium || !isOnline()) {
			Utils.showToast(
					getResources().getString(R.string.toast_lock_premium_problem),
					getApplicationContext());
			return;
		}

		// The input allows digits only and at most 4 characters. lockDevice still rejects codes
		// shorter than 4.
		final EditText input = new EditText(MainActivity.this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

		new AlertDialog.Builder(MainActivity.this)
				.setTitle(getResources().getString(R.string.dialog_remote_lock_title))
				.setMessage(getResources().getString(R.string.dialog_remote_lock_message))
				.setView(input)
				.setPositiveButton(getResources().getString(R.string.ok),
						new RemoteLockListener(this, input))
				.setNegativeButton(getResources().getString(R.string.cancel),
						new RemoteLockCancelListener(this)).show();
	}

	public void playSound(final View view) {
		Log.e("MainActivity", "playSound() clicked");
		// The same gate as sendMessage: first isWarningAccepted, then connectivity.
		if (!isWarningAccepted) {
			showWarningDialog();
			return;
		}
		// Check network connectivity and warn if its down
		if (!isOnline()) {
			return;
		}

		final DeviceDetailsFragment detailsFragment = (DeviceDetailsFragment) getFragmentManager()
				.findFragmentById(R.id.device_details);
		// A marker has been tapped so get the selected device Id
		final String deviceId = detailsFragment.getName();

		if (deviceId != null) {
			final PlaySoundTask task = new PlaySoundTask(detailsFragment.getUsername(),
					detailsFragment.getPassword(), this);
			task.setContext(this);
			task.setPartition(detailsFragment.getPartition());
			task.execute(deviceId);
		} else {
			Log.e("MainActivity", "playSound(): Device Id is null");
		}
	}

	/**
	 * Called when the user clicks a marker.
	 * 
	 * @param marker
	 *            the selected marker
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		Log.d("MainActivity", "onMarkerClick() clicked");
		// A marker whose getTitle() contains "Fence" is treated as a geofence and passes even with device
		// actions turned off. This applies as well to a device whose getTitle() happens to contain
		// "Fence".
		if (!isDeviceActionsEnabled && !marker.getTitle().contains("Fence")) {
			return false;
		}
		// Set custom animation for the fragment
		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
				android.R.animator.fade_out);
		final DeviceDetailsFragment detailsFragment = (DeviceDetailsFragment) getFragmentManager()
				.findFragmentById(R.id.device_details);
		try {
			// Set only when the device details get shown
			boolean deviceShown = false;
			// Check if marker is a device
			if (!marker.getTitle().contains("Fence")) {
				// Devices are matched on marker.getId(), and only the first match is used. A pinned
				// device hides the timer and geofence panels but leaves deviceShown false, so the
				// device panel is hidden too.
				for (final MapMarker device : deviceList) {
					if (device.getMarker().getId().equals(marker.getId())){
						// Make sure all timers are hidden when showing device details
						hideTimerDetails();
						hideGeofenceDetails();
						if (device.isPinned()) {
							break;
						}
						// Name must be set first otherwise other GUI updates will fail
						detailsFragment.setName(device.getTitle());
						detailsFragment.resetNotes(device.getMarker().getTitle());

						detailsFragment.setUsername(device.getUsername());
						detailsFragment.setPassword(device.getPassword());
						detailsFragment.setLocation(marker.getPosition());
						detailsFragment.setPartition(device.getPartition());

						// Request driving directions from the user's location
						final Location location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						// Directions are requested with addPolyline false, so onDirectionsReady
						// only fills in distance and duration. With no last known network
						// location, the panel shows without them.
						if (location != null) {
							DirectionsHelper.requestDirections(this, new LatLng(location.getLatitude(),
									location.getLongitude()), marker.getPosition(), "driving", false);
						}

						fragmentTransaction.show(detailsFragment);
						googleMap.setPadding(0, 150, 0, 275);
						deviceShown = true;
						break;
					}
				}
			}

			if (!deviceShown) {
				fragmentTransaction.hide(detailsFragment);
			}
			// This transaction is committed before showGeofenceDetails, which opens a transaction
			// of its own.
			fragmentTransaction.commit();
			if (!deviceShown) {
				showGeofenceDetails(marker);
			}
		} catch (final Exception ex) {
			Log.e("MainActivity", "onMarkerClick(): ", ex);
		}

		// Continue to allow onInfoWindowClick() to be called
		return false;
	}

	private void showWarningDialog() {
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.dialog_warning_title))
		.setMessage(getResources().getString(R.string.dialog_warning_message))
		.setPositiveButton("Ok", new WarningOkListener(this))
		.show();
	}

	public void drivingDirections(final View view) {
		// Check network connectivity and warn if its down
		if (!isOnline()) {
			return;
		}
		Utils.showToast(
				getResources().getString(R.string.toast_calculating_directions),
				getApplicationContext());

		// First get the users location
		final Location location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			final DeviceDetailsFragment detailsFragment = (DeviceDetailsFragment) getFragmentManager()
					.findFragmentById(R.id.device_details);
			if (detailsFragment != null) {
				if (detailsFragment.getLocation() != null) {
					final Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?daddr="
									+ detailsFragment.getLocation().latitude
									+ ","
									+ detailsFragment.getLocation().longitude));
					try {
						startActivity(intent);
					} catch (final ActivityNotFoundException anfe) {
						Utils.showToast(
								getResources().getString(R.string.toast_navigation_app_not_found),
								getApplicationContext());
					}
				}
			}
		} else {
			Utils.showToast(
					getResources().getString(R.string.toast_gps_error),
					getApplicationContext());
		}
	}

	@Override
	public void onDirectionsReady(final List<Route> directions, final boolean addPolyline) {
		if (directions == null) {
			Log.d("MainActivity", "Directions null");
			return;
		}
		// Total distance in meters
		int totalDistance = 0;
		// Duration of the last leg
		int totalDuration = 0;

		// Draw the routes on the map only when requested
		if (addPolyline) {
			// Both branches sum the same totals; only this one draws the routes. Distance adds up
			// every leg of every route, while duration keeps the last leg's value.
			for (final Route direction : directions) {
				DirectionsHelper.drawRoute(direction, googleMap);
				for (final Leg leg : direction.getLegs()) {
					totalDuration = leg.getDuration();
					totalDistance += leg.getDistance();
				}
			}
		} else {
			for (final Route direction : directions) {
				for (final Leg leg : direction.getLegs()) {
					totalDuration = leg.getDuration();
					totalDistance += leg.getDistance();
				}
			}
		}

		double distanceToDisplay = totalDistance;
		final DecimalFormat decimalFormat = new DecimalFormat("0.0#");

		// Show the distance and duration in the device details
		final DeviceDetailsFragment detailsFragment = (DeviceDetailsFragment) getFragmentManager()
				.findFragmentById(R.id.device_details);

		if (detailsFragment != null) {
			// isMetricMiles true means miles. For example, 16093 m × 0.00062137119 ≈ 9.9997, which
			// "0.0#" shows as "10.0 miles". In meters, 1234 shows as "1234.0 meters".
			if (isMetricMiles) {
				// Convert meters to miles
				distanceToDisplay = distanceToDisplay * 0.00062137119;
				detailsFragment.setDistance("Dist: "
						+ decimalFormat.format(distanceToDisplay) + " miles");
			} else {
				// Display meters
				detailsFragment.setDistance("Dist: "
						+ decimalFormat.format(distanceToDisplay) + " meters");
			}

			detailsFragment.setDuration("Driving Dur: "
					+ Utils.formatDuration(totalDuration));
		}
	}

	/**
	 * If no app handles the street view link, the same intent is pointed at the store page
	 * instead.
	 */
	@Override
	public void onInfoWindowClick(final Marker marker) {
		// Go to Google Street View for the location of a maker
		final Intent intent = new Intent(
				android.content.Intent.ACTION_VIEW,
				Uri.parse("google.streetview:cbll="
						+ marker.getPosition().latitude + "," + marker.getPosition().longitude
						+ "+&cbp=1,90,,0,1.0&mz=8"));
		try {
			startActivity(intent);
		} catch (final ActivityNotFoundException anfe) {
			Log.e("MainAcvtivity", "onInfoWindowClick", anfe);
			Utils.showToast(
					getResources().getString(R.string.toast_street_view_error),
					getApplicationContext());
			intent.setData(Uri
					.parse("market://details?id=com.google.android.street"));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}

	}

	/**
	 * The flag ensures the receiver is registered once per instance. The filter and the
	 * PendingIntent use the same action string, so alarms fired through alarmPendingIntent reach
	 * alarmReceiver. alarmManager and alarmPendingIntent are assigned only here, so they stay null
	 * if the map never loads.
	 */
	private void registerAlarmReceiver() {
		if (!isAlarmReceiverRegistered) {
			isAlarmReceiverRegistered = true;
			alarmReceiver = new AlarmReceiver(this);// Register the Alarm Broadcast Receiver
			registerReceiver(alarmReceiver, new IntentFilter("com.galvolin.iphonelocator.wakeywakey"));
			alarmPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(
					"com.galvolin.iphonelocator.wakeywakey"), 0);
			alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		}
	}

	/**
	 * Starts a CountTask on every call, whether the timer panel is being shown or hidden.
	 */
	private void showTimerDetails() {
		// Start the timer requests before showing the menu
		startTimerTask();

		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
				android.R.animator.fade_out);
		final TimerFragment timerFragment = (TimerFragment) getFragmentManager().findFragmentById(
				R.id.timer_details);
		
		hideGeofenceDetails();

		try {
			if (!timerFragment.isHidden()) {
				fragmentTransaction.hide(timerFragment);
				googleMap.setPadding(0, 150, 0, 0);
			} else {
				fragmentTransaction.show(timerFragment);
				googleMap.setPadding(0, 150, 0, 275);
			}
			fragmentTransaction.commit();
		} catch (final Exception ex) {
			Log.e("MainActivity", "showTimerDetails(): ", ex);
		}
	}

	/**
	 * A null timeLabel leaves the shown time unchanged, and "0" is shown as "N/A". A deviceCount
	 * of -1 leaves the count unchanged. For example, onProgress passes (running, null, 7) to
	 * update only the count.
	 */
	final void updateTimerDetails(final boolean isRunning, final String timeLabel,
			final int deviceCount) {
		final TimerFragment timerFragment = (TimerFragment) getFragmentManager().findFragmentById(
				R.id.timer_details);
		if (timerFragment != null) {
			timerFragment.showStartStopState(isRunning);

			if (timeLabel != null) {
				if (!"0".equals(timeLabel)) {
					timerFragment.showRefreshTime(timeLabel);
				} else {
					timerFragment.showRefreshTime("N/A");
				}
			}

			if (deviceCount != -1) {
				timerFragment.showDeviceCount(Integer.toString(deviceCount));
			}
		}
	}

	@Override
	protected void onPause() {
		// From now on, LocateDeviceTask runs are created without toasts.
		isActive = false;
		isActivityResumed = false;
		if (interstitialAdManager != null) {
			interstitialAdManager.clearInterstitial();
		}
		super.onPause();
	}

	@Override
	public void onProgress(final int pDeviceCount) {
		// Update the GUI with the number of devices counted thus far
		updateTimerDetails(isTimerRunning, null, pDeviceCount);
	}

	public void startTimerTask() {
		final CountTask task = new CountTask(this, this);
		task.execute();
	}

	@Override
	public void onTaskCompleted(final int taskId) {
		// Task ids: 1 restarts CountTask, so counting repeats until another id arrives; 2 ends a
		// locate run; 3 and any other id do nothing beyond logging.
		switch (taskId) {
		case 1:
			// Start the task over again
			startTimerTask();
			break;
		case 2:
			if (isGeofenceEnabled) {
				final GeofenceStatusTask geofenceTask = new GeofenceStatusTask(
						deviceList, geofenceCache, this);
				geofenceTask.setListener(new WeakReference<ResultListener>(this).get());
				geofenceTask.execute();
			}
			// Undoes what locateDevices set at its start: the locate item is enabled again and
			// the spinner is turned off.
			isLocateEnabled = true;
			invalidateOptionsMenu();
			setProgressBarIndeterminateVisibility(false);
			// isActivityResumed is true only between onResume and onPause, so the interstitial
			// appears only while this activity is in the foreground.
			if ((isActivityResumed) && (interstitialAdManager != null)) {
				interstitialAdManager.showInterstitial();
			}
			break;
		case 3:
			break;
		default:
			Log.i("MainActivity", "onTaskCompleted() default called");
			break;
		}
	}

	public void exportData(final View view) {
		if (isPremium) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);

			// setItems reports index 0 for CSV and index 1 for KML to ExportFormatListener.
			alert.setTitle(
					getResources().getString(R.string.dialog_export_data_title)).setItems(
					exportFormatOptions, new ExportFormatListener(this));
			alert.show();
		} else {
			Utils.showToast(
					getResources().getString(R.string.toast_export_premium_problem),
					this);
		}
	}

	void exportToFile(final boolean isCsvFormat) {
		final ExportTask task = new ExportTask(this);
		task.setCsvFormat(isCsvFormat);
		task.execute();
	}

	/**
	 * Adding a geofence starts with the type dialog, then continues through showGeofenceNameDialog
	 * and addGeofence.
	 */
	@Override
	public void onMapLongClick(final LatLng point) {
		if (isGeofenceEnabled) {
			showGeofenceTypeDialog(point);
		} else {
			Utils.showToast(getResources().getString(R.string.toast_geofence_premium_problem), this);
		}
	}

	void showGeofenceNameDialog(final LatLng point, final boolean isInclusion) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// This dialog uses an EditText widget to get the name from the user
		final int nameNumber = random.nextInt(5000);
		final EditText nameTextEdit = new EditText(this);
		nameTextEdit.setHint(Integer.toString(nameNumber));
		alert.setView(nameTextEdit);

		alert.setTitle("Geofence Name:")
				.setPositiveButton(getResources().getString(R.string.ok),
						new GeofenceNameListener(this, nameTextEdit, nameNumber, point, isInclusion))
				.setNegativeButton(getResources().getString(R.string.cancel),
						new CancelNameListener(this)).show();
	}

	final void addGeofence(final LatLng point, final String name, final int nameNumber, final boolean isInclusion) {
		// Add a marker
		final MarkerOptions markerOptions = new MarkerOptions().position(point)
				.title("Fence: " + name)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.closedroad));
		final Marker newMarker = googleMap
				.addMarker(markerOptions);
		int fillColor;
		if (isInclusion) {
			// fillColor is ARGB. Alpha 0x40 is 64 of 255, about 25% opaque: green for inclusion,
			// yellow for exclusion.
			fillColor = 0x4000FF00;
			newMarker.setSnippet("Type: Inclusion");
		} else {
			fillColor = 0x40FFFF00;
			newMarker.setSnippet("Type: Exclusion");
		}
		newMarker.showInfoWindow();

		// Add a circle around the new geofence marker
		final CircleOptions circleOptions = new CircleOptions().center(point)
				.fillColor(fillColor).strokeColor(0).strokeWidth(5.0f);

		// Default radius is 1 mile
		circleOptions.radius(1609.34);

		final Circle newCircle = googleMap
				.addCircle(circleOptions);

		// Save this object incase user edits it
		final TrackingSession session = new TrackingSession(nameNumber, name, newCircle,
				circleOptions, newMarker, markerOptions, isInclusion);
		// The snapshot is taken after the marker and circle exist, and only this new geofence is
		// handed to the status task through setGeofence.
		final SessionSnapshot snapshot = new SessionSnapshot(session);

		// Save the session to the geofence cache
		String uniqueKey = "Fence: " + name;
		// This key must equal the marker's getTitle() value, or showGeofenceDetails and the map click
		// cannot find the geofence. A repeated name replaces the earlier entry, while the earlier
		// marker and circle are left on the map.
		geofenceCache.put(uniqueKey, session);

		final GeofenceStatusTask geofenceTask = new GeofenceStatusTask(
				deviceList, geofenceCache, this);
		geofenceTask.setListener(new WeakReference<ResultListener>(this).get());
		geofenceTask.setGeofence(snapshot);
		geofenceTask.execute();
	}

	/**
	 * Looks up geofenceCache by marker.getTitle(). If there is no entry, it only logs and no panel
	 * changes.
	 */
	private void showGeofenceDetails(final Marker marker) {
		// Search the geofence cache for a geofence with the same marker title
		final TrackingSession session = geofenceCache.get(marker.getTitle());
		if (session != null) {
			final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out);

			final GeofenceDetailsFragment geofenceDetails = (GeofenceDetailsFragment) getFragmentManager()
					.findFragmentById(R.id.geofence_details);

			// Update radius text view
			geofenceDetails.setGeofenceId(marker.getTitle());
			if (isMetricMiles) {
				// Display in miles
				geofenceDetails.showRadius(session.getCircle().getRadius() * 0.00062137119, true);
			} else {
				// Display meters
				geofenceDetails.showRadius(session.getCircle().getRadius(), false);
			}
			fragmentTransaction.show(geofenceDetails);
			googleMap.setPadding(0, 150, 0, 275);

			fragmentTransaction.commit();
		} else {
			Log.w("MainActivity", "Did not find geofence in cache");
		}
	}

	/**
	 * Acts on the geofence id held by the geofence panel. If that id has no cache entry, only the
	 * panel is hidden.
	 */
	public void deleteGeofence(final View view) {
		final GeofenceDetailsFragment geofenceDetailsFragment = (GeofenceDetailsFragment) getFragmentManager()
				.findFragmentById(R.id.geofence_details);
		// Delete the corresponding circle and marker from the Map
		final TrackingSession session = geofenceCache.get(geofenceDetailsFragment.getGeofenceId());
		if (session != null) {
			// Database Helper
			final GeofenceDatabaseHelper dbHelper = GeofenceDatabaseHelper.getInstance(this);
			// A failed database delete is only logged. The geofence is still removed from the map
			// and from geofenceCache.
			if (!dbHelper.deleteGeofence(session)) {
				Log.e("MainActivity", "Failed to delete geofence from database: " + session.getIndex());
			}

			// Objects
			session.getCircle().remove();
			session.getMarker().remove();
			geofenceCache.remove(geofenceDetailsFragment.getGeofenceId());
		} else {
			Log.w("MainActivity", "Did not find geofence in cache. Can't delete geofence!");
		}

		hideGeofenceDetails();
	}

	public void editGeofence(final View view) {
		final GeofenceDetailsFragment geofenceDetailsFragment = (GeofenceDetailsFragment) getFragmentManager()
				.findFragmentById(R.id.geofence_details);

		final TrackingSession session = geofenceCache.get(geofenceDetailsFragment.getGeofenceId());
		if (session != null) {
			final EditText radiusText = new EditText(MainActivity.this);
			radiusText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			radiusText.setRawInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);

			String unitText;
			// distanceFormat "0.000#" shows 3 to 4 decimals. The default 1609.34 m becomes 1609.34
			// × 0.00062137119 ≈ 0.9999975, shown as "1.000"; in meters it shows as "1609.340".
			if (isMetricMiles) {
				// Display current radius in miles
				radiusText.setText(distanceFormat.format(session.getCircle().getRadius()
						* 0.00062137119));
				unitText = "miles";
			} else {
				// Display current radius in meters
				radiusText.setText(distanceFormat.format(session.getCircle().getRadius()));
				unitText = "meters";
			}

			new AlertDialog.Builder(MainActivity.this)
					.setTitle(
							getResources().getString(R.string.dialog_edit_geofence_title))
					.setMessage(
							getResources().getString(R.string.dialog_edit_geofence_message)
									+ unitText + ")")
					.setView(radiusText)
					.setPositiveButton(getResources().getString(R.string.ok),
							new GeofenceRadiusListener(this, radiusText))
					.setNegativeButton(getResources().getString(R.string.cancel),
							new CancelRadiusListener(this)).show();
		}
	}

	void updateGeofenceRadius(final String radiusValue) {
		// Locale.US fixes "." as the decimal point whatever the device locale. "1.5" parses to
		// 1.5, but "1,5" reads the comma as grouping and gives 15. Parsing stops at the first
		// unusable character, so "2x" gives 2. Empty or non-numeric input throws ParseException
		// and nothing changes.
		final NumberFormat format = NumberFormat.getInstance(Locale.US);
		double radius = 0;
		try {
			radius = format.parse(radiusValue).doubleValue();
		} catch (final ParseException e) {
			Log.e("MainActivity", "Exception converting number", e);
			Utils.showToast(
					getResources().getString(
							R.string.toast_radius_value_problem), this);
			return;
		}

		final GeofenceDetailsFragment geofenceDetailsFragment = (GeofenceDetailsFragment) getFragmentManager()
				.findFragmentById(R.id.geofence_details);

		if (geofenceDetailsFragment != null) {
			final TrackingSession session = geofenceCache.get(geofenceDetailsFragment.getGeofenceId());
			if (session != null) {
				Log.i("MainActivity", "geofence is valid");
				
				if (isMetricMiles) {
					// Display in miles and update meters for circle
					session.getCircle().setRadius(radius * 1609.34);
					geofenceDetailsFragment.showRadius(radius, true);
				} else {
					// Display meters and update meters for circle
					session.getCircle().setRadius(radius);
					geofenceDetailsFragment.showRadius(radius, false);
				}

				// The radius is set before the snapshot below is taken, so the database receives
				// the new value.
				session.restart();

				// Save the updated radius to the db
				final GeofenceDatabaseHelper dbHelper = GeofenceDatabaseHelper
						.getInstance(this);
				// A failed database write is only logged, and the circle on the map keeps the new
				// radius.
				if (!dbHelper.updateGeofenceRadius(new SessionSnapshot(session))) {
					Log.w("MainActivity", "Failed to update geofence radius");
				}
				// Check if any of the current markers are within the geofence
				final GeofenceStatusTask geofenceCheckTask = new GeofenceStatusTask(
						deviceList, geofenceCache, this);
				geofenceCheckTask.setListener(new WeakReference<ResultListener>(this)
						.get());
				geofenceCheckTask.execute();
			}
		} else {
			Log.w("MainActivity", "Failed to update radius");
		}
	}

	private void showAlarmNotification(final String text, final String id) {
		// This is the intent pointed to the main activity
		final Intent notificationIntent = new Intent(getApplicationContext(),
				MainActivity.class);
		notificationIntent.setAction("foo");
		notificationIntent.putExtra("AlarmedGeofenceID", id);

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				MainActivity.this)
				.setSmallIcon(R.drawable.ic_action_error)
				.setContentTitle(getText(R.string.app_name))
				.setContentText(text);// Set content

		// Create a unique id for this notification
		final int notificationId = notificationIdCounter.getAndIncrement();

		// Unique request code so each notification keeps its own geofence id
		final PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), notificationId, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(contentIntent);

		final Notification notification = mBuilder.build();

		// Set vibrate, sound and lights
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		notificationManager.notify(notificationId, notification);
	}

	@Override
	public void onAlarmTriggered(final String text, final String id) {
		// Manage geofence alarms
		showAlarmNotification(text, id);
	}

	public void resetGeofence(final View view) {
		final GeofenceDetailsFragment geofenceDetailsFragment = (GeofenceDetailsFragment) getFragmentManager()
				.findFragmentById(R.id.geofence_details);

		if (geofenceDetailsFragment != null) {
			final TrackingSession session = geofenceCache.get(geofenceDetailsFragment.getGeofenceId());
			if (session != null) {
				session.restart();
				final GeofenceStatusTask geofenceCheckTask = new GeofenceStatusTask(
						deviceList, geofenceCache, this);
				geofenceCheckTask.setListener(new WeakReference<ResultListener>(this)
						.get());
				geofenceCheckTask.execute();
			}
		}
	}

	private void showPurchaseDialog() {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// Put the purchases into a list for the user to select from
		final List<String> purchases = new ArrayList<String>();
		// Only unowned products are listed. The same list goes to PurchaseItemListener, so the
		// chosen index maps to the right product.
		if (!isPremium) {
			purchases.add("Premium");
		}
		if (!isGeofenceEnabled) {
			purchases.add("Geofence");
		}

		// Depending on situation, the user may have already purchased all options
		if (purchases.isEmpty()) {
			Utils.showToast(
					getResources().getString(R.string.toast_thank_you), this);
		} else {
			alertDialogBuilder
					.setTitle(getResources().getString(R.string.dialog_purchase_title))
					.setItems((CharSequence[]) purchases
							.toArray(new CharSequence[purchases.size()]),
							new PurchaseItemListener(this, purchases));
			alertDialogBuilder.show();
		}
	}

	void startPurchase(final boolean isPremium2) {
		// A new random string is made for every attempt, kept in billingDetails and passed along
		// with the purchase.
		billingDetails = Utils.randomString();

		if (billingHelper == null) {
			return;
		}
		try {
			billingHelper.endAsyncOperation();
			// Each product has its own request code: 10001001 for premium and 10001002 for
			// geofence.
			if (isPremium2) {
				billingHelper.launchPurchaseFlow(this, "premium_version",
						10001001, new WeakReference<IabHelper.OnIabPurchaseFinishedListener>(
								billingPurchaseListener).get(), billingDetails);
			} else {
				billingHelper
						.launchPurchaseFlow(this, "geofence_version",
								10001002, new WeakReference<IabHelper.OnIabPurchaseFinishedListener>(
										billingPurchaseListener).get(), billingDetails);
			}
		} catch (final IllegalStateException ex) {
			Utils.showToast(
					getResources()
							.getString(R.string.toast_billing_problem_retry), this);
			billingHelper.endAsyncOperation();
			Log.e("MainActivity", "Uh oh...billing problem! " + ex);
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener billingPurchaseListener = new PurchaseFinishedListener(this);

	// Callback for when the owned purchases have been queried
	IabHelper.QueryInventoryFinishedListener billingCheckListener = new InventoryFinishedListener(this);
	
	private void showGeofenceTypeDialog(final LatLng point) {
		new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(
								R.string.dialog_geofence_inclusion_exclusion_title))
				.setItems(geofenceTypeOptions, new GeofenceTypeListener(this, point))
				.setNegativeButton(getResources().getString(R.string.cancel),
						new CancelTypeListener(this)).show();
		
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			// The extra is set by showAlarmNotification. The id must be a geofenceCache key for
			// the camera to move; otherwise nothing happens.
			final String id = extras.getString("AlarmedGeofenceID");
			// If user taps a fence notification go to its location
			if (id != null) {
				// Get the fence object from cache and display the location
				final TrackingSession session = geofenceCache.get(id);
				if (session != null) {
					final Marker markerToLocate = session.getMarker();
					// Move to the marker if its not null
					if (markerToLocate != null) {
						if (markerToLocate.getPosition() != null) {
							// Move the camera to the marker
							googleMap.moveCamera(CameraUpdateFactory
									.newLatLng(markerToLocate.getPosition()));
						}
					}
				}
			}
		}
	}

	// Listener for changes to preferences so changes can be immediately applied
	private final transient SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);

	/**
	 * Runs DrawerHintTask on a separate plain thread rather than the UI thread.
	 */
	private void startDrawerHintTask() {
		final DrawerHintTask drawerHintTask = new DrawerHintTask(this);
		final Thread thread = new Thread(drawerHintTask);
		thread.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isActivityResumed = true;
	}
	
	/**
	 * Move any old accounts stored as separate preferences into the account list
	 */
	final void restoreAccounts() {
		// Accounts 2 and 3 are moved only for premium users. For other users those keys stay in
		// preferences untouched.
		loadAccount(PREF_LOGIN1, PREF_ENCRYPT_PASSWORD1);
		if (isPremium) {
			loadAccount(PREF_LOGIN2, PREF_ENCRYPT_PASSWORD2);
			loadAccount(PREF_LOGIN3, PREF_ENCRYPT_PASSWORD3);
		}
	}
	
	private void loadAccount(final String loginKey, final String pwKey) {
		final String login = preferences.getString(loginKey, null);
		final String password = preferences.getString(pwKey, null);
		// Both login and password must be non-empty; otherwise nothing is moved or cleared.
		if ((login != null) && (!login.isEmpty()) && (password != null)
				&& (!password.isEmpty())) {
			// Put the account values into an account entry
			final AccountEntry account = new AccountEntry();
			account.username = login;
			account.password = password;

			// The stored password is already encrypted
			Utils.addAccount(preferences, account);
			// Clear the old values so they are only moved once
			preferences.edit().putString(loginKey, null).commit();
			// Each key is cleared in its own commit. putString with null removes the key, so a
			// later call finds nothing to move.
			preferences.edit().putString(pwKey, null).commit();
		}
	}
}
