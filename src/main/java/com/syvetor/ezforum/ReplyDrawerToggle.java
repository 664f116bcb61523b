package com.syvetor.ezforum;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle for ActivityReply. reply gets the menu refresh, and activity is passed to the base
 * toggle.
 */
class ReplyDrawerToggle extends ActionBarDrawerToggle {
    final ActivityReply reply;

    ReplyDrawerToggle(ActivityReply reply, Activity activity,
                      DrawerLayout drawerLayout, int drawerImageRes,
                      int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes,
                closeDrawerContentDescRes);
        this.reply = reply;
    }

    /**
     * Called when a drawer has settled in a completely closed state.
     */
    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        // Rebuilding the menu whenever the drawer settles lets the reply screen update its action
        // items.
        reply.invalidateOptionsMenu();
    }

    /**
     * Called when a drawer has settled in a completely open state.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        reply.invalidateOptionsMenu();
    }
}
