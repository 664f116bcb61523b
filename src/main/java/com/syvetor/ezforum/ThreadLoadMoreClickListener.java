/*
 * Load-more button of the thread list; a click asks the fragment to load more by calling loadMore.
 */
package com.syvetor.ezforum;

import android.view.View;
import android.view.View.OnClickListener;

class ThreadLoadMoreClickListener implements OnClickListener {
		final FragmentThread thread;
		ThreadLoadMoreClickListener(FragmentThread thread) {
			this.thread = thread;
		}
		
		@Override
		public void onClick(View v) {
			thread.loadMore();
		}
	}
