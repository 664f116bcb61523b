/*
 * Handles the login response and decides whether to retry over https. A 200 with a successful
 * refresh takes the parser's forum, switches its URL to https when useHttps is set, saves it and
 * opens it. A failed plain login sets useHttps and calls login again. Every other path resets
 * useHttps, and the progress dialog closes unless a retry starts.
 */
package com.syvetor.ezforum;

import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class MainLoginCallback implements FutureCallback<Response<String>> {
		final ActivityMain main;

		MainLoginCallback(ActivityMain main) {
			this.main = main;
		}

		@Override
		public void onCompleted(Exception e, Response<String> result) {
			String errorMsg;
			main.parser.dumpCookies();
			// loginRequest is cleared before any outcome is handled, including the early return.
			main.loginRequest = null;

			if (e == null) {
				int responseCode = result.getHeaders().code();

				if (responseCode == 200) {

					boolean loginSuccess = main.parser.refreshLogin();
					if (loginSuccess) {
						main.forum = main.parser.getForum();
						errorMsg = "";

						if (main.useHttps) {
							String forumUrl = main.forum.getUrl();
							if (!forumUrl.contains("https://")) {
								main.forum.setUrl(forumUrl.replace("http://", "https://"));
								AppUtils.doNothing(main.forum.getUrl());
							}
						}
						main.dbHelper.updateForum(main.forum);

						// useHttps is reset before openForum, so the flag is clear for the next
						// login.
						main.useHttps = false;
						main.openForum();

					} else {
						// This marker in a failed-login body marks an ad page. A toast asks the
						// user to retry, and the method returns early after closing the dialog.
						if (result.getResult().contains(
								"ads.telkomsel.com")) {
							AppUtils
									.showToast(
											main.activity,
											"hit tekomsel ads.. please try again");
							main.useHttps = false;
							main.progressDialog.dismiss();
							return;

						} else {

							// This branch tests loginUrl, not useHttps. A failing https URL shows
							// the page's error message, or the credentials text when that message
							// is empty.
							if (main.loginUrl.contains("https")) {

								errorMsg = main.parser
										.createPageParser(result.getResult()).getErrorMessage();
								if (errorMsg.equals("")) {
									errorMsg = "Cannot Login, Please check username & password";
								}
								main.useHttps = false;

							} else {
								// plain login failed: retry once over https
								errorMsg = "";
								// errorMsg stays empty so no toast appears; the check below then
								// calls login() again.
								main.useHttps = true;

							}
						}
					}

				} else {

					// A non-200 reply during the https attempt is reported as a credentials
					// problem, not as the HTTP code.
					if (main.useHttps) {
						errorMsg = "Cannot Login, Please check username & password";
					} else {
						errorMsg = "Error Code=" + responseCode + "\n"
								+ result.getHeaders().message();
					}
					main.useHttps = false;
				}

			} else {
				if (main.useHttps) {
					errorMsg = "Cannot Login, Please check username & password";
				} else {
					if (e.getMessage() == null){
						errorMsg = "Connection Timeout";
					}else if (e.getMessage().equals("")){
						errorMsg = "Connection Timeout";
					}else{
						errorMsg = e.getMessage();
					}
				}
				main.useHttps = false;
			}
			// An empty message, from success or a pending retry, shows no toast.
			if (!errorMsg.equals("")) {
				AppUtils.showToast(main.activity, errorMsg);
			}
			// useHttps can only be set here after the plain-login failure path, so login runs
			// again and the dialog stays open.
			if (main.useHttps) {
				main.login();
			} else {
				main.progressDialog.dismiss();
			}

		}

	}
