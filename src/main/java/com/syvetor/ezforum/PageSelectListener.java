/*
 * Handles a pick in the page-picker dialog by turning the chosen label back into a page number and
 * reloading the thread at that page.
 */
package com.syvetor.ezforum;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

class PageSelectListener implements DialogInterface.OnClickListener {
	final PostFragment fragment;
	private final ArrayAdapter adapter;
	
	PageSelectListener(PostFragment  fragment,ArrayAdapter adapter){
		this.fragment = fragment;
		this.adapter = adapter;
	}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			String pageLabel = adapter.getItem(which).toString();
			// showPageDialog builds every label as "Page N", so removing that prefix leaves the
			// number. For example, "Page 4" gives 4.
			int selectedPage = Integer.valueOf(pageLabel.replace("Page ", ""));
			// Picking the page already shown does nothing, so no reload happens.
			if (selectedPage != fragment.currentPage) {
				 
				
				fragment.activity.page = selectedPage;
				fragment.activity.loadPost();
			}
		}
	
}
