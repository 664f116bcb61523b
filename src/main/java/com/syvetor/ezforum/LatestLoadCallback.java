/*
 * Handles the first response when loading the latest threads. A 200 page is parsed. For software
 * containing "mybb" the page gives a search id and a second request follows through loadNextPage;
 * otherwise the threads are shown at once. A 303 follows the Location header through loadNextPage.
 * Other codes and failures show a toast and the retry button. On every path loading is cleared,
 * the menu is invalidated and latestRequest is released.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class LatestLoadCallback implements FutureCallback<Response<String>> {
		final ActivityLatest latest;
		LatestLoadCallback(ActivityLatest latest) {
			this.latest = latest;
		}

		@Override
		public void onCompleted(Exception e, Response<String> result) {

			Boolean showMsg = false;
			String errorMsg = "";
			if (e == null) {
				AppUtils.doNothing("fetchlatest" + result.getHeaders().getHeaders().toString());
				int responseCode = result.getHeaders().code();
				if (responseCode == 200) {
					latest.page = latest.parser
							.createPageParser(result.getResult());
					if (latest.forum.getSoftware().contains("mybb")) {
						// MyBB answers with a search id; the threads are on its results page
						String searchId = latest.page.getSearchId();

						// The search id is appended to the base URL plus
						// search.php?action=results&sid=. That URL becomes nextUrl, which
						// loadNextPage requests.
						latest.nextUrl = latest.forum.getUrl()
								+ "search.php?action=results&sid=" + searchId;
						latest.loadNextPage();
					} else {
						latest.page = latest.parser.createPageParser(result
								.getResult());

						latest.threads = latest.page.getThreads();

						// An empty list from an ad page sets the provider_ad message; showThreads
						// still runs in either case.
						if (latest.threads.size() == 0) {
							// Possible Ads..
							if (AppUtils.isAdUrl(result.getResult())) {
								showMsg = true;
								errorMsg = latest
										.getString(R.string.provider_ad);

							}
							System.out.println(result.getResult());

						}
						latest.showThreads();
					}

				} else if (responseCode == 303) {
					AppUtils.doNothing(result
							.getHeaders().getHeaders().get("Location"));
					// The redirect target comes from the Location header and is loaded as the next
					// page.
					latest.nextUrl = result.getHeaders().getHeaders()
							.get("Location");

					latest.loadNextPage();

				} else {
					errorMsg = "Error Code=" + responseCode + "\n"
							+ result.getHeaders().message();
					showMsg = true;
				}

			} else {
				// A null or empty exception message is shown as "Connection Timeout".
				if (e.getMessage() == null) {
					errorMsg = "Connection Timeout";
				} else if (e.getMessage().equals("")) {
					errorMsg = "Connection Timeout";
				} else {
					errorMsg = e.getMessage();
				}
				showMsg = true;

			}
			if (showMsg) {
				latest.progressBar.setVisibility(View.GONE);
				latest.progressText.setVisibility(View.GONE);
				latest.retryButton.setVisibility(View.VISIBLE);
				AppUtils.showToast(latest.activity, errorMsg);

			}
			// loading is cleared here even when loadNextPage has just started a follow-up request.
			latest.loading = false;

			latest.invalidateOptionsMenu();

			latest.latestRequest = null;

		}

	}
