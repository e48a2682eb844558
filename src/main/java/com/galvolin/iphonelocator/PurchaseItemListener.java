/*
 * Turns the row picked in the purchase dialog into the boolean for MainActivity.startPurchase:
 * true when the row reads "Premium" and false for any other product.
 */
package com.galvolin.iphonelocator;

import android.content.DialogInterface;

import java.util.List;

/**
 * Starts the purchase of the product picked in the dialog.
 */
class PurchaseItemListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    /**
     * Each label is compared with "Premium" exactly, including case.
     */
    private final List<String> purchases;

    PurchaseItemListener(MainActivity activity, List<String> purchases) {
        this.activity = activity;
        this.purchases = purchases;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list holds only the unowned products, in the order the dialog shows them.
        activity.startPurchase("Premium".equals(purchases.get(which)));
    }
}
