/*
 * Adds nothing to NoOpClickListener and keeps no state of its own.
 */
package com.galvolin.iphonelocator;

/**
 * Cancel only closes the dialog.
 */
class CancelRadiusListener extends NoOpClickListener {
    CancelRadiusListener(MainActivity activity) {
        super(activity);
    }
}
