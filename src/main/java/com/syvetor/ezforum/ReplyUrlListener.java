/*
 * Inserts an empty URL tag pair at the reply editor's cursor. From position 10, the caret moves to
 * 15, directly after "[URL]".
 */
package com.syvetor.ezforum;

import android.view.View;

class ReplyUrlListener implements View.OnClickListener {
    final ActivityReply reply;

    ReplyUrlListener(ActivityReply reply) {
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        int pos = reply.contentEditText.getSelectionStart();
        reply.contentEditText.getText().insert(pos, "[URL] [/URL]");
        reply.contentEditText.setSelection(pos + 5);
    }
}
