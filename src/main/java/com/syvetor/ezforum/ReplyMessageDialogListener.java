/*
 * Dialog button handler for sending a reply. It first hides the soft keyboard, then submits only
 * when the message has at least 15 characters.
 */
package com.syvetor.ezforum;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.syvetor.utils.AppUtils;

class ReplyMessageDialogListener implements DialogInterface.OnClickListener {
    final ActivityReply reply;

    ReplyMessageDialogListener(ActivityReply reply) {
        this.reply = reply;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager inputMethodManager = (InputMethodManager) reply.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(reply.contentEditText.getWindowToken(),
                0);
        // Counts every character, whitespace included: 14 characters shows the toast, and 15 calls
        // submitReply.
        if (reply.contentEditText.getText().toString().length() < 15) {
            AppUtils.showToast(reply.activity, "Please enter at least 15 character to message");
        } else {
            reply.submitReply();
        }
    }
}
