/*
 * Inserts an empty IMG tag pair at the reply editor's cursor. From position 10, the caret lands at
 * 15, just after "[IMG]".
 */
package com.syvetor.ezforum;

import android.view.View;

class ReplyImgListener implements View.OnClickListener {
    final ActivityReply reply;

    ReplyImgListener(ActivityReply reply) {
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        int pos = reply.contentEditText.getSelectionStart();
        reply.contentEditText.getText().insert(pos, "[IMG] [/IMG]");
        reply.contentEditText.setSelection(pos + 5);
    }
}
