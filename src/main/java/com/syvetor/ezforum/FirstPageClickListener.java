/*
 * Jumps a thread view to page 1 by setting the host activity's page and reloading the post through
 * it.
 */
package com.syvetor.ezforum;

import android.view.View;

class FirstPageClickListener implements View.OnClickListener {
	final PostFragment fragment;
	
	FirstPageClickListener(PostFragment  fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.activity.page = 1;
		fragment.activity.loadPost();
	}
}
