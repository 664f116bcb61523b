/*
 * Advances a thread view by one page by setting the activity's page to currentPage + 1 and
 * reloading. updatePage disables this button on the last page.
 */
package com.syvetor.ezforum;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
	final PostFragment fragment;
	
	NextPageClickListener(PostFragment  fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.activity.page = fragment.currentPage + 1;
		fragment.activity.loadPost();
	}
}
