/*
 * Shows the backup and restore screen by placing BackupRestoreFragment into the container of the
 * settings layout, under an action bar with an up arrow. onCreate also stores the activity and a
 * new ForumDatabaseHelper in static fields, which other code in the package can reach without a
 * reference to this activity.
 */
package com.syvetor.ezforum;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;

public class ActivityRestore extends Activity {
	/**
	 * Static, so each onCreate overwrites the values left by any earlier instance.
	 */
	static Context context;
	static ForumDatabaseHelper adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		context = this;
		adapter = new ForumDatabaseHelper(context);
		// set actionbar
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle("Restore");
		
		FragmentManager fm = getFragmentManager();		   
	    // replace swaps out whatever fragment the container already holds, so a recreated activity
	    // still ends up with one restore fragment.
	    fm.beginTransaction().replace(R.id.container, new BackupRestoreFragment()).commit();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow behaves exactly like the back key.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
