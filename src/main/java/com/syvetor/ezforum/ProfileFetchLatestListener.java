/*
 * Handles the first profile request, which either shows results or leads to a second fetch. On a
 * mybb forum, a 200 reply yields a search id that becomes a search-results URL for
 * fetchLatestPost; other forums' threads are shown at once. A 303 reply sends its Location header
 * to fetchLatestPost the same way. Any other code or an exception brings back the retry controls
 * with a toast. profileRequest is always cleared at the end.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class ProfileFetchLatestListener implements FutureCallback<Response<String>> {
    final ActivityProfile profile;

    ProfileFetchLatestListener(ActivityProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onCompleted(Exception e, Response<String> html) {
        int code = 0;
        String message = "";
        Boolean failed = true;
        profile.parser.dumpCookies();
        if (e == null) {
            AppUtils.doNothing("fetchlatest" + html.getHeaders().getHeaders().toString());
            code = html.getHeaders().code();
            if (code == 200) {
                profile.page = profile.parser.createPageParser(html.getResult());
                // Chosen by a substring test, so any software name containing mybb takes this
                // path.
                if (profile.forum.getSoftware().contains("mybb")) {
                    String searchId = profile.page.getSearchId();
                    // A search id of 42 gives the forum URL followed by
                    // search.php?action=results&sid=42.
                    profile.profileUrl = profile.forum.getUrl() + "search.php?action=results&sid=" + searchId;
                    failed = false;
                    profile.fetchLatestPost();
                } else {
                    failed = false;
                    profile.page = profile.parser.createPageParser(html.getResult());
                    profile.threads = profile.page.getThreads();
                    // An empty list still counts as success: the raw HTML is printed to standard
                    // output, and showThreads runs with no threads.
                    if (profile.threads.size() == 0) {
                        System.out.println(html.getResult());
                    }
                    profile.showThreads();
                }
            } else if (code == 303) {
                failed = false;
                AppUtils.doNothing(html.getHeaders().getHeaders().get("Location"));
                profile.profileUrl = html.getHeaders().getHeaders().get("Location");
                profile.fetchLatestPost();
            } else {
                message = "Error Code=" + code + "\n" + html.getHeaders().message();
            }
        } else {
            // A null exception message becomes "Error" and an empty one "Connection Timeout"; any
            // other message is shown as it is.
            message = (e.getMessage() == null) ? "Error"
                    : (e.getMessage().equals("")) ? "Connection Timeout" : e
                    .getMessage();
        }
        if (failed) {
            profile.progressContainer.setVisibility(View.VISIBLE);
            profile.progressText.setVisibility(View.GONE);
            profile.progressBar.setVisibility(View.GONE);
            profile.retryButton.setVisibility(View.VISIBLE);
            AppUtils.showToast(profile.activity, message);
        }
        // A follow-up request started above keeps loading set until ProfileFetchListener ends.
        profile.loading = profile.latestPostRequest != null;
        profile.invalidateOptionsMenu();
        profile.profileRequest = null;
    }
}
