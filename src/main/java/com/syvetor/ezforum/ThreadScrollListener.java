/*
 * Shows the list footer with its load-more button only while the list sits on its last screen, and
 * hides the footer otherwise.
 */
package com.syvetor.ezforum;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class ThreadScrollListener implements OnScrollListener {
		final FragmentThread thread;
		ThreadScrollListener(FragmentThread thread) {
			this.thread = thread;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, 30 rows with 8 visible give 22, so the footer shows when row 22 is
			// first. A list that fits one screen gives 0, and the > 0 test keeps the footer
			// hidden.
			int lastScreenFirstItem = totalItemCount - visibleItemCount;
			
			try {
				if (firstVisibleItem == lastScreenFirstItem && firstVisibleItem > 0) {
					thread.footer.setVisibility(View.VISIBLE);
					thread.loadMoreButton.setVisibility(View.VISIBLE);
				
				} else {
					thread.footer.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				
			}

		}
	}
