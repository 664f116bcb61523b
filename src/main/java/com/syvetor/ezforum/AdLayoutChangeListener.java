/*
 * Gives the search form's content a bottom margin equal to the ad's height plus 20 pixels, so the
 * content sits above the ad. It does this once, on the first layout pass in which the ad has a
 * height.
 */
package com.syvetor.ezforum;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class AdLayoutChangeListener implements View.OnLayoutChangeListener{
	final SearchFragment fragment;
	private final LinearLayout layout;

	AdLayoutChangeListener(SearchFragment  fragment, LinearLayout layout){
		this.fragment= fragment;
		this.layout=layout;
	}
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				
				// The ad's height is 0 until it has been laid out. The fragment's adMarginSet flag
				// stops later layout passes from doing this again.
				if (fragment.adView.getHeight() > 0 && !fragment.adMarginSet) {
				    // Configure the margins.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout
				            .getLayoutParams();
					// The cast above requires the layout's parent to be a RelativeLayout. For
					// example, a 100 px ad gives a bottom margin of 120.
					lp.setMargins(0, 0, 0, fragment.adView.getHeight() + 20); 
					layout.setLayoutParams(lp);
					 
					fragment.adMarginSet = true;
				}
				
				
			}
			 
		}
