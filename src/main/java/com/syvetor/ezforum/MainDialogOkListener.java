package com.syvetor.ezforum;

import android.content.DialogInterface;

/**
 * OK button of the delete-forum confirmation: removes the forum being edited through
 * addFragment.removeForum.
 */
class MainDialogOkListener implements DialogInterface.OnClickListener {
		final ActivityMain main;
		MainDialogOkListener(ActivityMain main) {
			this.main = main;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			main.addFragment.removeForum();
		}
	}
