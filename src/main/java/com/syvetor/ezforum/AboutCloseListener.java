/*
 * Finishes the held ActivityAbout when the view it is attached to is clicked, closing that screen.
 */
package com.syvetor.ezforum;

import android.view.View;

class AboutCloseListener implements View.OnClickListener {
    final ActivityAbout about;

    AboutCloseListener(ActivityAbout about) {
        this.about = about;
    }

    @Override
    public void onClick(View v) {
        about.finish();
    }
}
