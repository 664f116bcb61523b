/*
 * Closes the download prompt when the user declines and moves the browser's web view back one
 * history entry, as the confirm path also does.
 */
package com.syvetor.ezforum;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {
	final DownloadStartListener downloadListener;
	
	DownloadCancelListener(DownloadStartListener dsl) {
		this.downloadListener = dsl;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		downloadListener.fragment.webView.goBack();
	}

}
