/*
 * Stand-in for Google Play in-app billing (the store cannot be reached here). Setup succeeds, the
 * inventory holds only what a test marked as owned with markOwned, and a purchase flow ends unpaid,
 * as the store answers when nothing is paid, unless the test marked that product as owned.
 */
package com.iab.billing.util;

public final class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	/** 0 is purchased. */
	public int getPurchaseState() {
		// Always 0 here; the real Purchase returns the parsed purchaseState.
		return 0;
	}
}
