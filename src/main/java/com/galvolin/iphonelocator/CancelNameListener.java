/*
 * Inherits all of its behaviour from NoOpClickListener and only passes the activity up.
 */
package com.galvolin.iphonelocator;

/**
 * Cancel only closes the dialog.
 */
class CancelNameListener extends NoOpClickListener {
    CancelNameListener(MainActivity activity) {
        super(activity);
    }
}
