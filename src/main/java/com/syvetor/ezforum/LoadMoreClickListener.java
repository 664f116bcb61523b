package com.syvetor.ezforum;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
	final SearchResultFragment fragment;
	
	LoadMoreClickListener(SearchResultFragment  fragment){
		this.fragment= fragment;
	}

	@Override
	public void onClick(View v) {
		 
		}
}
