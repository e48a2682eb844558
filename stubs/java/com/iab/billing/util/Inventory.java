/*
 * Stand-in for Google Play in-app billing (the store cannot be reached here). Setup succeeds, the
 * inventory holds only what a test marked as owned with markOwned, and a purchase flow ends unpaid,
 * as the store answers when nothing is paid, unless the test marked that product as owned.
 */
package com.iab.billing.util;

import java.util.HashMap;
import java.util.Map;

public final class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Iterable<String> ownedSkus) {
		for (final String sku : ownedSkus) {
			purchases.put(sku, new Purchase(sku));
		}
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
