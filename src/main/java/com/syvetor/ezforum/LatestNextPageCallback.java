/*
 * Handles the follow-up latest-threads request. A 200 response is parsed into the activity's
 * threads and shown, and an ad page is reported when no threads were found. Other codes and
 * failures show a toast and the retry button. Afterwards loading and nextPageRequest are cleared;
 * the options menu is not invalidated here.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class LatestNextPageCallback implements FutureCallback<Response<String>> {
		final ActivityLatest latest;
		LatestNextPageCallback(ActivityLatest latest) {
			this.latest = latest;
		}

		@Override
		public void onCompleted(Exception e, Response<String> result) {
			Boolean showMsg = false;
			String errorMsg = "";
			if (e == null) {

				int responseCode = result.getHeaders().code();
				if (responseCode == 200) {
					showMsg = false;
					latest.page = latest.parser.createPageParser(result
							.getResult());

					latest.threads = latest.page.getThreads();
					// showThreads runs even for an empty list; only an ad page adds the
					// provider_ad toast.
					if (latest.threads.size() == 0) {
						// Probably Ads Checking....
						if (AppUtils.isAdUrl(result.getResult())) {
							showMsg = true;
							errorMsg = latest
									.getString(R.string.provider_ad);

						}
						System.out.println(result.getResult());

					}

					latest.showThreads();

				} else {
					errorMsg = "Error Code=" + responseCode + "\n"
							+ result.getHeaders().message();
					showMsg = true;
				}

			} else {
				// Here a null exception message reads "Error", while an empty one reads
				// "Connection Timeout".
				if (e.getMessage() == null) {
					errorMsg = "Error";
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

			latest.loading = false;

			latest.nextPageRequest = null;
		}

	}
