/*
 * Restarts loading of the profile screen by calling its loadProfile each time the retry view is
 * clicked.
 */
package com.syvetor.ezforum;

import android.view.View;

class ProfileRetryClickListener implements View.OnClickListener {
    final ActivityProfile profile;

    ProfileRetryClickListener(ActivityProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        profile.loadProfile();
    }
}
