package com.syvetor.ezforum;

import android.content.DialogInterface;

/**
 * OK button handler that leaves the confirm step to addFragment.onConfirm.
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
