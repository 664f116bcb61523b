/*
 * Handles the follow-up profile request held in latestPostRequest. A 200 reply is parsed into the
 * profile's thread list and shown. Any other code or an exception brings back the retry controls
 * with a toast. Either way, loading ends.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class ProfileFetchListener implements FutureCallback<Response<String>> {
    final ActivityProfile profile;

    ProfileFetchListener(ActivityProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onCompleted(Exception e, Response<String> html) {
        int code = 0;
        String message = "";
        Boolean failed = true;
        if (e == null) {
            code = html.getHeaders().code();
            if (code == 200) {
                failed = false;
                profile.page = profile.parser.createPageParser(html.getResult());
                profile.threads = profile.page.getThreads();
                // An empty list still counts as success: the raw HTML goes to standard output, and
                // showThreads runs with no threads.
                if (profile.threads.size() == 0) {
                    System.out.println(html.getResult());
                }
                profile.showThreads();
            } else {
                message = "Error Code=" + code + "\n" + html.getHeaders().message();
            }
        } else {
            // A null message gives "Error" and an empty one "Connection Timeout"; anything else is
            // shown as it is.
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
        // This clears latestPostRequest, not profileRequest, and rebuilds the options menu.
        profile.loading = false;
        profile.latestPostRequest = null;
        profile.invalidateOptionsMenu();
    }
}
