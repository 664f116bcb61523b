/*
 * Click listener that calls fetchPost on the thread activity on every click, so the post load runs
 * again.
 */
package com.syvetor.ezforum;

import android.view.View;

class ThreadRetryClickListener implements View.OnClickListener {
	final ActivityOpenThread thread;
	
	ThreadRetryClickListener(final ActivityOpenThread thread) {
		this.thread = thread;
	}

	@Override
	public void onClick(View view) {
		thread.fetchPost();
	}
}
