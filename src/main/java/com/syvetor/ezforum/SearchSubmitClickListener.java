/*
 * Forwards taps on the search button to SearchFragment.submitSearch, which validates the form and
 * starts the search.
 */
package com.syvetor.ezforum;

import android.view.View;

class SearchSubmitClickListener implements View.OnClickListener {
	final SearchFragment fragment;
	
	SearchSubmitClickListener(SearchFragment  fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.submitSearch();		
	}

	 

}
