/*
 * Forwards a click on its view to the reply screen's showSmiliesList method, with nothing else
 * done here.
 */
package com.syvetor.ezforum;

import android.view.View;

class ReplySmileyListener implements View.OnClickListener {
    final ActivityReply reply;

    ReplySmileyListener(ActivityReply reply) {
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        reply.showSmiliesList();
    }
}
