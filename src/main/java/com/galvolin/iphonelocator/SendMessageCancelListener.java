/*
 * Adds nothing to NoOpClickListener and keeps no state of its own.
 */
package com.galvolin.iphonelocator;

/**
 * Cancel only closes the dialog.
 */
class SendMessageCancelListener extends NoOpClickListener {
    SendMessageCancelListener(MainActivity activity) {
        super(activity);
    }
}
