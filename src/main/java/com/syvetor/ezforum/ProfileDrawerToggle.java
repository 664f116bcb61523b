package com.syvetor.ezforum;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle for ActivityProfile. profile gets the menu refresh, and activity is passed to the
 * base toggle.
 */
class ProfileDrawerToggle extends ActionBarDrawerToggle {
    final ActivityProfile profile;

    ProfileDrawerToggle(ActivityProfile profile, Activity activity,
                        DrawerLayout drawerLayout, int drawerImageRes,
                        int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes,
                openDrawerContentDescRes, closeDrawerContentDescRes);
        this.profile = profile;
    }

    /**
     * Called when a drawer has settled in a completely closed state.
     */
    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        // Rebuilding the options menu each time the drawer settles lets the profile screen update
        // its action items for the open or closed state.
        profile.invalidateOptionsMenu();
    }

    /**
     * Called when a drawer has settled in a completely open state.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        profile.invalidateOptionsMenu();
    }
}
