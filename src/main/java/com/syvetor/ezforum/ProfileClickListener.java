package com.syvetor.ezforum;

import android.view.View;

/**
 * Tapping the view restarts the profile load from the first request.
 */
class ProfileClickListener implements View.OnClickListener {
    final ActivityProfile profile;

    ProfileClickListener(ActivityProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        profile.loadProfile();
    }
}
