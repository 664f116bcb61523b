/*
 * Completes a category page download. On HTTP 200 it parses the page into the activity's threads
 * and subforums, caches both as one record and shows the content; otherwise it picks an error
 * message. On every path it then hides the progress container, or shows the retry button with a
 * toast. It also clears pendingRequest and isLoading and refreshes the options menu.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class CategoryPageLoadCallback implements FutureCallback<Response<String>> {
		final ActivityOpenCategory category;
		CategoryPageLoadCallback(ActivityOpenCategory category) {
			this.category = category;
		}

		@Override
		public void onCompleted(Exception e, Response<String> result) {

			String errorMsg = "";
			Boolean showMsg = true;
			if (e == null) {

				int responseCode = result.getHeaders().code();
				if (responseCode == 200) {

					// Each part defaults to "[]", so the cached record keeps both keys when one
					// list is empty. For example, 3 threads and no subforums store subforums:[]
					// beside the threads' JSON.
					String threadData = "[]";
					String subforumData = "[]";
					category.page = category.parser
							.createPageParser(result.getResult());
					category.threads = category.page.getThreads();
					category.subForums = category.page.getSubCategories(category.category.getId());

					Gson gsonOut = new Gson();

					if (category.threads.size() > 0) {
						threadData = gsonOut.toJson(category.threads);
					}
					if (category.subForums.size() > 0) {
						subforumData = gsonOut.toJson(category.subForums);
					}

					// A page is cached and shown if either list has entries; a page with subforums
					// only still counts as content.
					if (category.subForums.size() > 0
							|| category.threads.size() > 0) {

						String pageData = "{'values':{'subforums':"
								+ subforumData + ",'threads':" + threadData
								+ "}}";

						int cacheDuration;

						// thread lists are cached for an hour, subforum-only pages for a day
						if (category.threads.size() > 0) {
							cacheDuration = 60 * 60;

						} else {
							cacheDuration = 60 * 60 * 24;
						}
						// The record is keyed by forum id, category name and the type "category".
						// Its duration is 3600 when threads exist and 86400 otherwise.
						category.dbHelper
								.putCache(category.forumId,
										category.categoryName,
										"category", pageData,
										cacheDuration, 1);
						showMsg = false;

						category.showContent();

					} else {
						// Nothing was parsed, so the parser's error message is used, or "Content
						// not found" when it is empty. The raw page is printed as well.
						errorMsg = category.page.getErrorMessage();

						if (errorMsg.equals("")) {
							errorMsg = "Content not found";
						}

						System.out.println(result.getResult());
					}

				} else {
					errorMsg = "Error Code=" + responseCode + "\n"
							+ result.getHeaders().message();
				}

			} else {

				// A null or empty exception message is shown as "Connection Timeout".
				if (e.getMessage() == null)
					errorMsg = "Connection Timeout";
				else if (e.getMessage().equals(""))
					errorMsg = "Connection Timeout";
				else
					errorMsg = e.getMessage();
			}

			// showMsg is false only after content was shown. Every error path hides the spinner
			// and text and leaves the retry button visible.
			if (showMsg == false) {
				category.progressContainer.setVisibility(View.GONE);
			} else {
				category.retryButton.setVisibility(View.VISIBLE);
				category.progressText.setVisibility(View.GONE);
				category.progressBar.setVisibility(View.GONE);

				AppUtils.showToast(category.activity, errorMsg);
			}
			// These flags are cleared on every path, so a retry or reload can start again.
			category.pendingRequest = null;
			category.isLoading = false;
			category.invalidateOptionsMenu();

		}

	}
