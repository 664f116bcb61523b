/*
 * Drawer toggle for the thread screen. After the base class handles each drawer close or open, it
 * calls invalidateOptionsMenu on the thread activity so the options menu is rebuilt for the new
 * drawer state.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class ThreadDrawerToggle extends ActionBarDrawerToggle {
	final ActivityOpenThread thread;
	
	/**
	 * The resource ids go straight to ActionBarDrawerToggle; the thread activity is kept
	 * separately for the menu calls.
	 */
	ThreadDrawerToggle(final ActivityOpenThread thread, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.thread = thread;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		thread.invalidateOptionsMenu();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		thread.invalidateOptionsMenu();
	}
}
