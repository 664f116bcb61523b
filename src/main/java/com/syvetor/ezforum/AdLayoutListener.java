/*
 * Gives the browser's web view a bottom margin that clears the ad banner, once, the first time the
 * banner is laid out with a real height.
 */
package com.syvetor.ezforum;

import android.view.View;
import android.widget.RelativeLayout;

class AdLayoutListener implements View.OnLayoutChangeListener {
	final BrowserFragment fragment;

	AdLayoutListener(BrowserFragment browserFragment) {
		this.fragment = browserFragment;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// A zero height means the banner has no size yet, so nothing happens until a later layout
		// pass; adLaidOut then stops the margin being applied again.
		if (fragment.adView.getHeight() > 0 && !fragment.adLaidOut) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.webView
					.getLayoutParams();
			params.setMargins(0, 0, 0, fragment.adView.getHeight() + 20);
			fragment.webView.setLayoutParams(params);
			fragment.adLaidOut = true;
		}

	}
}
