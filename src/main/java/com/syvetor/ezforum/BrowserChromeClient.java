/*
 * Mirrors the page's load progress, 0 to 100, on the fragment's progress bar, hiding the bar when
 * progress reaches 100 and showing it for any lower value.
 */
package com.syvetor.ezforum;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends WebChromeClient {
	final BrowserFragment fragment;

	BrowserChromeClient(BrowserFragment browserFragment) {
		this.fragment = browserFragment;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {

		fragment.progressBar.setProgress(progress);

		if (progress == 100)
			fragment.progressBar.setVisibility(View.GONE);
		else
			fragment.progressBar.setVisibility(View.VISIBLE);
		super.onProgressChanged(view, progress);
	}
}
