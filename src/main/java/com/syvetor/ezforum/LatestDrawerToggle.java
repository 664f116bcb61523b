/*
 * Drawer toggle for the latest-threads screen. Opening or closing the drawer runs the base handler
 * and then invalidates the options menu, so the menu is prepared again for the new state.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class LatestDrawerToggle extends ActionBarDrawerToggle {
		final ActivityLatest latest;

		LatestDrawerToggle(ActivityLatest latest, Activity activity, DrawerLayout layout,
				int drawerImageRes, int open, int close){
			super(activity,layout,drawerImageRes,open,close);
			this.latest = latest;
		}
		
		@Override
		public void onDrawerClosed(View view) {
			super.onDrawerClosed(view);
			latest.invalidateOptionsMenu(); // creates call onPrepareOptionsMenu()
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			latest.invalidateOptionsMenu(); // creates call onPrepareOptionsMenu()
		}
	}
