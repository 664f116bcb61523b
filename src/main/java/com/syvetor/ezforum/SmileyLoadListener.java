package com.syvetor.ezforum;

import android.view.View;

import com.a.b.be;
import com.syvetor.utils.AppUtils;

class SmileyLoadListener implements com.a.a.b.g<be<String>> {
    final ActivityReply reply;

    SmileyLoadListener(ActivityReply reply) {
        this.reply = reply;
    }

    @Override
    public void a(Exception e, be<String> html) {
        if (e == null) {
            if (html.b().b() == 200) {
                reply.page = reply.parser.createPageParser(html.a());
                reply.smilies = reply.page.getEmoticons();
            }
        }
        // The list is checked even after a failed request, so previously loaded smilies are shown
        // and saved again. reply.smilies must not be null.
        if (reply.smilies.size() > 0) {
            reply.showSmiliesDialog();
            reply.smileyButton.setEnabled(true);
            reply.dbHelper.saveSmilies(reply.forumId, reply.smilies);
        } else {
            reply.smileyButton.setEnabled(false);
            AppUtils.showToast(reply.activity, "Error getting Smilies");
        }
        // The form is restored and the request cleared whatever the outcome.
        reply.formContainer.setVisibility(View.VISIBLE);
        reply.progressContainer.setVisibility(View.GONE);
        reply.request = null;
        reply.loading = false;
        reply.invalidateOptionsMenu();
    }
}
