/*
 * Drawer toggle for the bookmark screen. On top of the standard open and close handling of the
 * support-library ActionBarDrawerToggle, it asks ActivityBookmark to rebuild its options menu each
 * time the drawer finishes opening or closing. The host Activity and the ActivityBookmark are
 * passed separately, and only the latter gets invalidateOptionsMenu.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class BookmarkDrawerToggle extends ActionBarDrawerToggle
{

	final ActivityBookmark activity;

    BookmarkDrawerToggle(ActivityBookmark activity, Activity hostActivity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes,  int closeDrawerContentDescRes){
        
    	super(hostActivity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
    	
    	this.activity = activity;
    }

    public void onDrawerClosed(View view) {
                
		super.onDrawerClosed(view);
		this.activity.invalidateOptionsMenu();
        
    }

    public void onDrawerOpened(View drawerView) {
		   
		super.onDrawerOpened(drawerView);
		this.activity.invalidateOptionsMenu();
        
    }

}
