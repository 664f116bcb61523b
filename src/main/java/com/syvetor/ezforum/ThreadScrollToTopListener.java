package com.syvetor.ezforum;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Scroll-to-top button; a click jumps the thread list straight to row 0 with setSelection, without
 * animation.
 */
class ThreadScrollToTopListener implements OnClickListener {
		final FragmentThread thread;
		ThreadScrollToTopListener(FragmentThread thread) {
			this.thread = thread;
		}
		
		@Override
		public void onClick(View v) {
			thread.listView.setSelection(0);
		}
	}
