/*
 * Inherits all of its behaviour from NoOpClickListener and only passes the activity up.
 */
package com.galvolin.iphonelocator;

/**
 * Cancel only closes the dialog.
 */
class CancelTypeListener extends NoOpClickListener {
    CancelTypeListener(MainActivity activity) {
        super(activity);
    }
}
