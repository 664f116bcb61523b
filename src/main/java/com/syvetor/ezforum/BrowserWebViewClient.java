/*
 * Records each URL the web view navigates to in both the activity's browserUrl and the fragment's
 * url; returning false lets the web view load it itself.
 */
package com.syvetor.ezforum;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebViewClient extends WebViewClient {
	final BrowserFragment fragment;

	BrowserWebViewClient(BrowserFragment browserFragment) {
		this.fragment = browserFragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		fragment.activity.browserUrl = url;
		fragment.url = url;
		return false;
	}
}
