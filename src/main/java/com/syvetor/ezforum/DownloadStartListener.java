/*
 * Reacts when the web view starts a download. It picks a file name and stores it on the fragment
 * as downloadFileName. It then asks the user to confirm in a dialog that back presses and outside
 * taps cannot dismiss, and routes the answer to DownloadConfirmListener or DownloadCancelListener.
 */
package com.syvetor.ezforum;

import android.app.AlertDialog;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;

import org.apache.commons.io.FilenameUtils;

class DownloadStartListener implements DownloadListener {
	final BrowserFragment fragment;

	DownloadStartListener(BrowserFragment browserFragment) {
		this.fragment = browserFragment;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimeType, long contentLength) {
		// The name is the part of the URL after its last slash, so a URL ending in /files/ gives
		// an empty name and falls through to the MIME type below.
		fragment.downloadFileName = FilenameUtils.getName(url);
		if(fragment.downloadFileName.equals("")) {
			
			// Try to generate the filename by using the MIME type
		    MimeTypeMap mime = MimeTypeMap.getSingleton();
		    // An unknown MIME type gives a null extension, and the name is then Untitled alone.
		    String ext = mime.getExtensionFromMimeType(mimeType);
		    // For example, application/pdf maps to the extension pdf, which gives Untitled.pdf.
		    fragment.downloadFileName = (ext == null) ? "Untitled" : "Untitled" + "." + ext;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setTitle(fragment.getString(R.string.download));		
		builder.setMessage(fragment.getString(R.string.downloadquestion) + fragment.downloadFileName + "?");
		// Because the dialog cannot be cancelled, it closes only through one of the two buttons,
		// so one of the two listeners always runs.
		builder.setCancelable(false).setPositiveButton(R.string.ok, new DownloadConfirmListener(this, url))
				.setNegativeButton(R.string.cancel, new DownloadCancelListener(this));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}
}
