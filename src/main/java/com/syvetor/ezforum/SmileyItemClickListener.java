/*
 * Inserts the tapped smiley's code and a space at the reply editor's cursor, then closes the
 * smiley dialog.
 */
package com.syvetor.ezforum;

import android.view.View;
import android.widget.AdapterView;

import com.syvetor.ezforum.adapter.Smiley;

class SmileyItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityReply reply;

    SmileyItemClickListener(ActivityReply reply) {
        this.reply = reply;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Smiley smiley = reply.smilies.get(position);
        if (smiley != null) {
            int pos = reply.contentEditText.getSelectionStart();
            reply.contentEditText.getText().insert(pos, smiley.getCode() + " ");
            // Leaves the caret after the added space: ":)" inserted at 4 puts it at 4 + 2 + 1 = 7.
            // A null entry does nothing and keeps the dialog open.
            reply.contentEditText.setSelection(pos + smiley.getCode().length() + 1);
            reply.smiliesDialog.dismiss();
        }
    }
}
