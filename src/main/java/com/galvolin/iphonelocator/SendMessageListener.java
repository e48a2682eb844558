/*
 * When OK is pressed, reads the subject field and the body field from the message layout and
 * passes both strings to MainActivity.completeSendMessage.
 */
package com.galvolin.iphonelocator;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Sends the subject and text typed in the message dialog.
 */
class SendMessageListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final View promptsView;

    SendMessageListener(MainActivity activity, View promptsView) {
        this.activity = activity;
        this.promptsView = promptsView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fields are looked up at click time, so promptsView must be the view the dialog shows
        // and must hold both ids.
        final EditText subject = (EditText) promptsView.findViewById(R.id.message_subject);
        final EditText text = (EditText) promptsView.findViewById(R.id.message_text);
        activity.completeSendMessage(subject.getText().toString(), text.getText().toString());
    }
}
