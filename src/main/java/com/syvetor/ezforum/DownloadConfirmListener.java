/*
 * Starts the download the user confirmed. It asks the system DownloadManager to save the URL into
 * the public Downloads folder under the name DownloadStartListener chose, with a notification that
 * stays after completion. It then moves the web view back one history entry.
 */
package com.syvetor.ezforum;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final DownloadStartListener downloadListener;
	private final String url;
	
	DownloadConfirmListener(DownloadStartListener dsl, String url) {
		this.downloadListener = dsl;
		this.url = url;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));

		request.setDescription("Ez Forum");
		request.setTitle(downloadListener.fragment.downloadFileName);
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadListener.fragment.downloadFileName);
		// get download service and enqueue file
		DownloadManager dm = (DownloadManager) downloadListener.fragment.activity.getSystemService(Context.DOWNLOAD_SERVICE);
		dm.enqueue(request);
		
		downloadListener.fragment.webView.goBack();

	}

}
