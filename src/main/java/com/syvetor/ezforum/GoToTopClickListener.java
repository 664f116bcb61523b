/*
 * Scrolls the search result list back to its first row when the go-to-top footer control is
 * tapped.
 */
package com.syvetor.ezforum;

import android.view.View;

class GoToTopClickListener implements View.OnClickListener {
	final SearchResultFragment fragment;
	
	GoToTopClickListener(SearchResultFragment  fragment){
		this.fragment= fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.resultListView.setSelection(0);
	}
}
