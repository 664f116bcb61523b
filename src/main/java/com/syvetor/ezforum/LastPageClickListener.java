/*
 * Jumps to the last known page by copying the fragment's totalPages into the activity's page and
 * reloading the post.
 */
package com.syvetor.ezforum;

import android.view.View;

class LastPageClickListener implements View.OnClickListener {
	final PostFragment fragment;
	
	LastPageClickListener(PostFragment  fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.activity.page = fragment.totalPages;
		fragment.activity.loadPost();
	}
}
