/*
 * Manages the saved accounts, which are kept in shared preferences under the "accounts" key as
 * Gson JSON of AccountEntry objects with AesCipher-encrypted passwords. On creation it reads those
 * accounts and decrypts each password into an in-memory map. It fills an expandable list through
 * DeviceListAdapter and starts one AccountDeviceTask per account. Adding and removing accounts go
 * through dialogs that rewrite the JSON in preferences and update the adapter, and after an add
 * every account is logged in again. Users who are neither premium nor geofence-enabled get an
 * interstitial ad, loaded in onCreate and shown when the screen is left.
 */
package com.galvolin.iphonelocator.accountmanager.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galvolin.iphonelocator.ActivityCallbacks;
import com.galvolin.iphonelocator.R;
import com.galvolin.iphonelocator.accountmanager.adapter.DeviceListAdapter;
import com.galvolin.iphonelocator.crypto.AesCipher;
import com.galvolin.iphonelocator.devicetasks.AccountDeviceTask;
import com.galvolin.iphonelocator.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class AccountManagerActivity extends Activity implements ActivityCallbacks {

	static final String TAG = AccountManagerActivity.class.getName();
	SharedPreferences prefs = null;
	Gson gson = null;
	/**
	 * Iterator over the usernames in the decrypted map; it is reassigned on each loginAllAccounts
	 * run.
	 */
	Iterator<String> accountKeys;
	/**
	 * Parsed saved accounts, first read in onCreate. addAccount replaces it when preferences hold
	 * JSON and then appends to it before saving.
	 */
	List<AccountEntry> accounts;
	DeviceListAdapter accountAdapter;
	private boolean isPremium = false;
	private boolean isGeofenceEnabled = false;

	private transient ExpandableListView accountList;
	/**
	 * Maps each username to its plaintext password and is rebuilt from preferences by
	 * loadPasswordMap. The LinkedHashMap keeps the saved order, and a username saved twice keeps
	 * the password of its last entry.
	 */
	private transient volatile HashMap<String, String> decryptedPasswords;
	private transient volatile Map<String, List<String>> devicesByAccount;
	/**
	 * Username/"true" pairs shown as list groups. This same list is handed to the adapter, and its
	 * size is what the account limits in addAccount count.
	 */
	List<BasicNameValuePair> accountParams;

	/**
	 * Created only when the user is neither premium nor geofence-enabled, so it stays null
	 * otherwise.
	 */
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager_activity);

		// Show the Up button in the action bar.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		gson = new Gson();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		accounts = Utils.getAccounts(prefs);

		accountParams = new ArrayList<BasicNameValuePair>();
		devicesByAccount = new LinkedHashMap<String, List<String>>();
		decryptedPasswords = new LinkedHashMap<String, String>();
		accountList = (ExpandableListView) findViewById(R.id.account_list);
		// The adapter is given accountParams and devicesByAccount, so refreshAccountList and
		// addAccount work on the same accountParams list it receives here.
		accountAdapter = new DeviceListAdapter(this, accountParams,
													   devicesByAccount);
		accountList.setAdapter(accountAdapter);

		Intent intent = getIntent();
		// Both flags default to false when the launching intent lacks the extras, and in that case
		// the ad below is loaded.
		isPremium = intent.getBooleanExtra("mIsPremium", false);
		isGeofenceEnabled = intent.getBooleanExtra("isGeofenceEnabled", false);

		Utils.showToast(
				getResources().getString(R.string.toast_please_wait),
				getBaseContext());

		// Runs after the adapter is attached, since loginAllAccounts fills it and hands it to each
		// task.
		loginAllAccounts();

		accountList
			.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent,
											View v,
											int groupPosition,
											int childPosition,
											long id) {
					// Returning true consumes child taps, so a tap only shows a hint toast.
					Toast.makeText(
							getBaseContext(),
							getResources().getString(
									R.string.toast_enable_disable_account),
							Toast.LENGTH_LONG).show();
					return true;
				}
			});

		accountList
			.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
											   View view,
											   int position,
											   long id) {
					boolean handled = false;
					// The long-click id is a packed position, so its type tells whether a device
					// row or an account header was pressed.
					int itemType = ExpandableListView
							.getPackedPositionType(id);
					if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
						// LongClick for a Child
						int childPosition = ExpandableListView
								.getPackedPositionChild(id);
						int groupPosition = ExpandableListView
								.getPackedPositionGroup(id);
						String deviceName = (String) accountAdapter.getChild(
								groupPosition, childPosition);
						// Child long clicks are marked handled without further action.
						handled = true;
					} else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
						// LongClick for a Group
						int groupPosition = ExpandableListView
								.getPackedPositionGroup(id);
						String username = (String) accountAdapter
								.getGroup(groupPosition);

						if (username != null) {
							showRemoveAccountDialog(username, groupPosition);
						}
						handled = true;
					}

					return handled;
				}
			});

		if (!isPremium && !isGeofenceEnabled) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			interstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * Clears the shown pairs, then adds one pair per non-empty username in the decrypted map, in
	 * map order, each marked "true".
	 */
	private void refreshAccountList() {
		if (accountParams != null) {
			accountParams.clear();
		}

		Set<String> keySet = getPasswordMap().keySet();
		for (String username : keySet) {
			if (username != null && !username.isEmpty()) {
				accountAdapter
					.addAccount(new BasicNameValuePair(username, "true"));
			}
		}
	}

	/**
	 * Reloads passwords from preferences and redraws the groups. It then starts one
	 * AccountDeviceTask for each non-empty username with its decrypted password, giving each task
	 * this activity and the adapter. Calling it again, as addAccount does, restarts a task for
	 * every account, not only the new one.
	 */
	final void loginAllAccounts() {
		loadPasswordMap();
		refreshAccountList();

		accountKeys = getPasswordMap().keySet().iterator();

		while (accountKeys.hasNext()) {
			String username = accountKeys.next();
			if (username != null && !username.isEmpty()) {
				Log.d(TAG, "Get login and password");
				AccountDeviceTask task = new AccountDeviceTask(
						username,
						getPasswordMap().get(username),
						this, accountAdapter);
				task.setContext(this);
				task.execute();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	private HashMap<String, String> getPasswordMap() {
		return decryptedPasswords;
	}

	private void loadPasswordMap() {
		// Clearing first keeps removed accounts from lingering. With no saved accounts the map
		// stays empty and no task is started.
		decryptedPasswords.clear();

		List<AccountEntry> savedAccounts = Utils.getAccounts(prefs);
		if (savedAccounts != null && !savedAccounts.isEmpty()) {
			for (AccountEntry entry : savedAccounts) {
				decryptedPasswords.put(entry.username,
									   AesCipher
										   .decryptString(entry.password));
			}
		}
	}

	public void doneAccount(View view) {
		Log.d(TAG, "Done account");
		onBackPressed();
	}

	/**
	 * The position selects the adapter row, while the username finds the persisted entry, so both
	 * must name the same account.
	 */
	public void showRemoveAccountDialog(final String username,
										final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(
				R.string.dialog_remove_account_title));
		builder.setMessage(
				new StringBuilder(getResources().getString(
										  R.string.dialog_remove_account_message))
						.append(" ").append(username).toString())
				.setPositiveButton(
						getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								accountAdapter.removeAccount(position);

								List<AccountEntry> savedAccounts = Utils
										.getAccounts(prefs);

								// Only the first entry with a matching username is removed. The
								// list is then rewritten to preferences with commit, which writes
								// synchronously.
								int index = -1;
								int i = 0;
								for (AccountEntry entry : savedAccounts) {
									if (entry.username.equals(username)) {
										index = i;
										break;
									}
									i++;
								}

								if (index != -1) {
									savedAccounts.remove(index);
									prefs.edit()
										 .putString(
												 "accounts",
												 gson.toJson(savedAccounts))
										 .commit();
								}
								else {
									Log.w(TAG,
										  "removeAccount(): Didn't find account");
								}
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								// User cancelled the dialog
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A non-premium user may hold one account. For premium users the check is a size above five,
	 * so with five accounts the dialog still opens and a sixth can be added; only at six is the
	 * maximum toast shown.
	 */
	public void addAccount(View view) {
		if (accountParams.size() >= 1 && !isPremium) {
			Utils.showToast(
					getResources().getString(
							R.string.toast_account_manager_one_account), this);
			return;
		}
		if (accountParams.size() > 5 && isPremium) {
			Utils.showToast(
					getResources().getString(
							R.string.toast_account_manager_maximum_error),
					this);
			return;
		}

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(getResources().getString(
				R.string.dialog_add_account_title));

		LayoutInflater inflater = getLayoutInflater();
		alertBuilder
			.setView(
					inflater.inflate(R.layout.add_account_credentials,
									 null))
			// Add action buttons
			.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int id) {
							AlertDialog alertDialog = (AlertDialog) dialog;
							EditText usernameEditText = (EditText) alertDialog
									.findViewById(R.id.account_username);
							EditText passwordEditText = (EditText) alertDialog
									.findViewById(R.id.account_password);

							// Accepts the input only when the username matches Android's email
							// pattern and the password is non-empty; anything else shows the
							// invalid-email toast.
							if (isValidEmail(usernameEditText.getText()
															.toString()) &&
								passwordEditText.getText().length() > 0) {
								AccountEntry entry = new AccountEntry();
								entry.username = usernameEditText.getText()
																 .toString();
								// Only the encrypted form is persisted; loadPasswordMap decrypts
								// it again later.
								entry.password = AesCipher
										.encryptString(passwordEditText
												.getText().toString());

								// Check if there is already an account with
								// that
								// name
								boolean putAccount = true;
								String jsonAccounts = prefs.getString(
										"accounts", null);
								if (jsonAccounts != null) {
									Type t = new TypeToken<List<AccountEntry>>(
									) {
									}.getType();
									accounts = gson.fromJson(jsonAccounts, t);

									if (accounts != null &&
										!accounts.isEmpty()) {
										for (AccountEntry accountEntry : accounts) {
											if (accountEntry.username
													.equals(entry.username)) {
												Utils.showToast(
														getResources()
																.getString(
																		R.string.toast_account_manager_dupliate_error),
														getApplicationContext());
												Log.d(TAG,
													  "Duplicate account detected, not adding");
												putAccount = false;
											}
										}
									}
								}

								// When preferences held no JSON, accounts still holds the list
								// read in onCreate, so the new entry is appended to that list.
								if (putAccount) {
									accounts.add(entry);
									String json = gson.toJson(accounts);
									if (json != null) {
										Log.d(TAG,
											  "JSON is null");
										prefs.edit()
											 .putString(
													 "accounts",
													 json)
											 .commit();

									}

									// Adds the new group right away. loginAllAccounts below then
									// clears and rebuilds the list from preferences and starts a
									// task for every account.
									accountParams
										.add(new BasicNameValuePair(
												entry.username, "true"));

									accountAdapter.refresh();

									loginAllAccounts();
								}
							}
							else {
								Utils.showToast(
										getResources().getString(
												R.string.toast_account_manager_invalid_email),
										getApplicationContext());
							}
						}
					})
			.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int id) {
							// User cancelled the dialog
						}
					});

		alertBuilder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Leaving via home shows the ad if it is ready and then finishes the activity, so the activity
	 * is not resumed later.
	 */
	@Override
	protected void onUserLeaveHint() {
		// Called when the activity would normally go to the background.
		super.onUserLeaveHint();

		showInterstitial();

		this.finish();
	}

	final boolean isValidEmail(String target) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	@Override
	public void onBackPressed() {
		// The ad is shown after the default back handling has started finishing the activity.
		super.onBackPressed();

		showInterstitial();
	}

	/**
	 * The flag checks run first and short-circuit, so isLoaded is never called on the ad that
	 * premium or geofence users never had created.
	 */
	private void showInterstitial() {
		// Show interstitial ad
		if (!isPremium && !isGeofenceEnabled && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
