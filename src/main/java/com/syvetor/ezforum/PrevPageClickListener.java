/*
 * Steps back one page by setting the activity's page to currentPage - 1 and reloading. updatePage
 * disables this button on page 1.
 */
package com.syvetor.ezforum;

import android.view.View;

class PrevPageClickListener implements View.OnClickListener {
	final PostFragment fragment;
	
	PrevPageClickListener(PostFragment  fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.activity.page = fragment.currentPage - 1;
		fragment.activity.loadPost();
	}
}
