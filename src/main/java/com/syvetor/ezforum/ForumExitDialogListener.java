/*
 * Dialog button handler that finishes ActivityOpenForum when clicked; the button id is not
 * checked.
 */
package com.syvetor.ezforum;

import android.content.DialogInterface;

class ForumExitDialogListener implements DialogInterface.OnClickListener {
		final ActivityOpenForum forum;
		ForumExitDialogListener(ActivityOpenForum forum) {
			this.forum = forum;
		}

		@Override
		public void onClick(DialogInterface dialog, int id) {
			forum.finish();
		}
	}
