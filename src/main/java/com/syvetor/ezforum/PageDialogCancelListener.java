/*
 * Handles the Cancel button of the page-picker dialog by just dismissing it. The page number and
 * the loaded post stay unchanged.
 */
package com.syvetor.ezforum;

import android.content.DialogInterface;

class PageDialogCancelListener implements  DialogInterface.OnClickListener {
	final PostFragment fragment;
	
	PageDialogCancelListener(PostFragment  fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
