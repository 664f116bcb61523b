/*
 * Drawer toggle for the forum screen. After the base class handles the drawer opening or closing,
 * it invalidates the options menu, so onPrepareOptionsMenu can adjust the menu to the drawer's
 * state.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class ForumDrawerToggle extends ActionBarDrawerToggle {
		final ActivityOpenForum forum;

		ForumDrawerToggle(ActivityOpenForum forum, Activity activity, DrawerLayout layout,
				int drawerImageRes, int open, int close){
			super(activity,layout,drawerImageRes,open,close);
			this.forum = forum;
		}
		
		@Override
		public void onDrawerClosed(View view) {
			super.onDrawerClosed(view);
			forum.invalidateOptionsMenu(); // creates call onPrepareOptionsMenu()
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			forum.invalidateOptionsMenu(); // creates call onPrepareOptionsMenu()
		}
	}
