/*
 * Receives the smiley page for the reply screen and parses its emoticons into reply.smilies. A
 * non-empty list opens the dialog, enables the smiley button and is saved for the forum; an empty
 * one disables the button with a toast. Either way, the form returns, progress hides, and the
 * request and busy flag clear.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class SmileyLoadListener implements FutureCallback<Response<String>> {
    final ActivityReply reply;

    SmileyLoadListener(ActivityReply reply) {
        this.reply = reply;
    }

    @Override
    public void onCompleted(Exception e, Response<String> html) {
        if (e == null) {
            if (html.getHeaders().code() == 200) {
                reply.page = reply.parser.createPageParser(html.getResult());
                reply.smilies = reply.page.getEmoticons();
            }
        }
        // A failed or non-200 reply leaves reply.smilies as it was. That earlier list must not be
        // null, and if it is non-empty it is shown and saved again.
        if (reply.smilies.size() > 0) {
            reply.showSmiliesDialog();
            reply.smileyButton.setEnabled(true);
            reply.dbHelper.saveSmilies(reply.forumId, reply.smilies);
        } else {
            reply.smileyButton.setEnabled(false);
            AppUtils.showToast(reply.activity, "Error getting Smilies");
        }
        reply.formContainer.setVisibility(View.VISIBLE);
        reply.progressContainer.setVisibility(View.GONE);
        reply.request = null;
        reply.busy = false;
        reply.invalidateOptionsMenu();
    }
}
