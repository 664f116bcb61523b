/*
 * Re-runs the reply screen's failed step on a retry tap, mapping the stored request type to
 * loading smilies, pre-submitting, submitting or fetching a quote.
 */
package com.syvetor.ezforum;

import android.view.View;

/**
 * Dispatches on reply.requestType. An unrecognised value does nothing.
 */
class ReplyRetryClickListener implements View.OnClickListener {
    final ActivityReply reply;

    ReplyRetryClickListener(ActivityReply reply) {
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        // The match is case-sensitive, and a null requestType throws here.
        if (reply.requestType.equals("smilies")) {
            reply.loadSmilies();
        } else if (reply.requestType.equals("presubmit")) {
            reply.sendPreSubmit();
        } else if (reply.requestType.equals("submit")) {
            reply.submitReply();
        } else if (reply.requestType.equals("getquote")) {
            reply.fetchQuote();
        }
    }
}
