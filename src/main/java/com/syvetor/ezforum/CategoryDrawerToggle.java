/*
 * Drawer toggle for the category screen. On each open or close it first lets the base class update
 * the toggle, then invalidates the options menu so the menu is rebuilt for the new drawer state.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class CategoryDrawerToggle extends ActionBarDrawerToggle {
		final ActivityOpenCategory category;

		CategoryDrawerToggle(ActivityOpenCategory category, Activity activity, DrawerLayout layout,
				int drawerImageRes, int open, int close){
			super(activity,layout,drawerImageRes,open,close);
			this.category = category;
		}
		
		@Override
		public void onDrawerClosed(View view) {
			super.onDrawerClosed(view);
			category.invalidateOptionsMenu(); // creates call onPrepareOptionsMenu()
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			category.invalidateOptionsMenu(); // creates call onPrepareOptionsMenu()
		}
	}
