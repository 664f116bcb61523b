/*
 * Drawer toggle for the browser screen. After the base class handles an open or a close, it
 * invalidates the activity's options menu, so the menu is prepared again to match the new drawer
 * state.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class BrowserDrawerToggle extends ActionBarDrawerToggle {
		final ActivityBrowser browser;

		BrowserDrawerToggle(ActivityBrowser browser, Activity activity, DrawerLayout layout,
				int drawerImageRes, int open, int close){
			super(activity,layout,drawerImageRes,open,close);
			this.browser = browser;
		}
		
		@Override
		public void onDrawerClosed(View view) {
			super.onDrawerClosed(view);
			browser.invalidateOptionsMenu(); // creates call onPrepareOptionsMenu()
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			browser.invalidateOptionsMenu(); // creates call onPrepareOptionsMenu()
		}
	}
