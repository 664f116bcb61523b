package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;

/**
 * Handles the nextPageRequest reply: parses the threads and shows them, with no further redirect
 * step.
 */
class LatestFallbackLoadCallback implements com.a.a.b.g<com.a.b.be<String>> {
		final ActivityLatest latest;
		LatestFallbackLoadCallback(ActivityLatest latest) {
			this.latest = latest;
		}

		@Override
		public void a(Exception e, com.a.b.be<String> result) {
			Boolean showMsg = false;
			String errorMsg = "";
			if (e == null) {

				int responseCode = result.b().b();
				if (responseCode == 200) {
					showMsg = false;
					latest.page = latest.parser.createPageParser(result
							.a());

					latest.threads = latest.page.getThreads();
					// An empty list may come from a provider ad page instead of the forum; that
					// case shows provider_ad.
					if (latest.threads.size() == 0) {
						// Probably Ads Checking....
						if (AppUtils.isAdUrl(result.a())) {
							showMsg = true;
							errorMsg = latest
									.getString(R.string.provider_ad);

						}
						System.out.println(result.a());

					}

					latest.showThreads();

				} else {
					errorMsg = "Error Code=" + responseCode + "\n"
							+ result.b().c();
					showMsg = true;
				}

			} else {
				// Here a null message shows "Error", and only an empty one reads as a timeout.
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
				latest.progressBar.setVisibility(View.VISIBLE);
				latest.progressText.setVisibility(View.GONE);
				latest.retryButton.setVisibility(View.GONE);
				AppUtils.showToast(latest.activity, errorMsg);
			}

			latest.loading = false;

			latest.nextPageRequest = null;
		}

	}
