package com.galvolin.iphonelocator;

/**
 * Cancel only closes the dialog.
 */
class RemoteLockCancelListener extends NoOpClickListener {
    RemoteLockCancelListener(MainActivity activity) {
        super(activity);
    }
}
