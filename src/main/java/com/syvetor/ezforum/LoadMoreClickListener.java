/*
 * Requests the next page of the current search from the search activity. It flags the fragment so
 * that the arriving results are appended instead of replacing the list.
 */
package com.syvetor.ezforum;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
	final SearchResultFragment fragment;
	
	LoadMoreClickListener(SearchResultFragment  fragment){
		this.fragment= fragment;
	}

	@Override
	public void onClick(View v) {
		// Asks for the next page of the same search; SearchResultFragment.showResults appends it.
		ActivitySearch search = fragment.activity;
		// This must be set before the fetch so that showResults takes its append path. For
		// example, currentPage 1 with pageSize 50 requests page 2 with 50 results per page.
		fragment.loadingMore = true;
		search.nextUrl = search.forum.getUrl() + search.parser.buildSearchUrl(search.searchId, fragment.pageSize,
				fragment.currentPage + 1, search.titleOnly, search.keyword, search.forumChoiceId);
		search.fetchSearchResults();
	}
}
