/*
 * Stand-in for Google Play in-app billing (the store cannot be reached here). Setup succeeds, the
 * inventory holds only what a test marked as owned with markOwned, and a purchase flow ends unpaid,
 * as the store answers when nothing is paid, unless the test marked that product as owned.
 */
package com.iab.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/** What the store reports as owned: only a test's own markOwned call adds to it. */
	private static final Set<String> owned = new LinkedHashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setupDone;
	private boolean disposed;
	private String asyncOperation;
	private int purchaseRequestCode = -1;

	/**
	 * Both arguments are ignored; the real IabHelper keeps the context and verifies purchase
	 * signatures with the key.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the store reports sku as owned from now on. */
	public static void markOwned(String sku) {
		owned.add(sku);
	}

	/** For tests only: the store forgets every owned sku. */
	public static void clearOwned() {
		owned.clear();
	}

	private void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("IabHelper was disposed of");
		}
	}

	/** Answers on the main thread, as the store's service connection does. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		handler.post(new Runnable() {
			@Override
			public void run() {
				setupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		checkNotDisposed();
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up.");
		}
		startAsyncOperation("refresh inventory");
		final Inventory inventory = new Inventory(owned);
		handler.post(new Runnable() {
			@Override
			public void run() {
				endAsyncOperation();
				if (!disposed) {
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
				}
			}
		});
	}

	/** The flow ends as it does when the user leaves the store without paying. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkNotDisposed();
		startAsyncOperation("launchPurchaseFlow");
		purchaseRequestCode = requestCode;
		// Unlike the real IabHelper, there is no setup check and the flow ends here: the listener
		// runs before this returns, not from handleActivityResult.
		endAsyncOperation();
		if (owned.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
	}

	/** True when the result belongs to this helper's purchase flow. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored and no listener is called; the real IabHelper reads the
		// result and calls the purchase listener.
		return requestCode == purchaseRequestCode;
	}

	/** Finishes the pending purchases; the store here keeps none pending. */
	public void bulkFinishPurchases() {
		checkNotDisposed();
	}

	private void startAsyncOperation(String operation) {
		if (asyncOperation != null) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
	}

	public void endAsyncOperation() {
		asyncOperation = null;
	}

	public void dispose() {
		setupDone = false;
		disposed = true;
	}
}
