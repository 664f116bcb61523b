package com.syvetor.ezforum;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Shows the search results' load-more footer once the list is scrolled to its very bottom, as
 * ThreadScrollListener does for a category's threads.
 */
class SearchResultScrollListener implements OnScrollListener {
	final SearchResultFragment fragment;

	SearchResultScrollListener(SearchResultFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == totalItemCount - visibleItemCount && firstVisibleItem > 0) {
			fragment.footer.setVisibility(View.VISIBLE);
			fragment.loadMoreView.setVisibility(View.VISIBLE);
		} else {
			fragment.footer.setVisibility(View.GONE);
		}
	}
}
