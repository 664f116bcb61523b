/*
 * Completes a load-more request for the thread list. It parses the page, keeps only threads the
 * adapter does not already contain, appends them and scrolls to the first new row. Errors and
 * empty results show a toast. On every path the footer buttons reappear, the load-more spinner
 * hides and loadingRequest is cleared.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;
import java.util.List;

class ThreadPageLoadCallback implements FutureCallback<Response<String>> {

		final FragmentThread thread;
		ThreadPageLoadCallback(FragmentThread thread) {
			this.thread = thread;
		}

		@Override
		public void onCompleted(Exception e, Response<String> result) {
			String errorMsg = "";
			Boolean showMsg = true;
			if (e == null) {
				
				
				int responseCode = result.getHeaders().code();
				
				
				if (responseCode == 200 ) {
					
					List<ItemThread> newThreads = new ArrayList<ItemThread>();
					thread.page = thread.parser.createPageParser(result.getResult());
					// Deduplication uses containsThread, so a page that repeats earlier threads
					// adds only the unseen ones.
					for (ItemThread t : thread.page.getThreads()) {
						if (!thread.threadAdapter.containsThread(t)) {
							newThreads.add(t);
						}
					}
					// The count is read before appending, so it is the index of the first new row.
					// For example, 20 existing threads and 5 new ones scroll to row 20 over 500
					// ms.
					int firstNewRow = thread.threadAdapter.threadCount();

					if (newThreads.size() > 0) {
						thread.threads.addAll(newThreads);
						thread.threadAdapter.notifyDataSetChanged();
						// currentPage advances only when new threads arrived; "No new thread" leaves it
						// unchanged.
						thread.currentPage = thread.currentPage + 1;
						thread.listView.smoothScrollToPositionFromTop(firstNewRow,
								0, 500);
						showMsg = false;		
								
					} else {
						errorMsg = "No new thread";
					}
				} else {
					errorMsg = "Error Code=" + responseCode + "\n"
							+ result.getHeaders().message();
				}

			} else {
				// A null or empty exception message is shown as "Connection Timeout".
				if (e.getMessage()==null){				
					errorMsg = "Connection Timeout";
				}else if (e.getMessage().equals("")){				
					errorMsg = "Connection Timeout";
				}else{
					errorMsg = e.getMessage();
				}
				
			}
			if (showMsg){
				AppUtils.showToast(thread.host,errorMsg);	
				
			}
			
			thread.footerButtons.setVisibility(View.VISIBLE);
			thread.loadMoreProgress.setVisibility(View.GONE);

			thread.loadingRequest = null;

		}

	}
