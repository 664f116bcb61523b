/*
 * Shows the settings screen by placing SettingsFragment into the container, under an action bar
 * with an up arrow and no title. Before that, onCreate stores the package name, the installed
 * version name, the activity and a new ForumDatabaseHelper in static fields, which other code in
 * the package can read without a reference to this activity.
 */
package com.syvetor.ezforum;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;

public class ActivitySettings extends Activity {
	static Context context;
	/**
	 * Static and overwritten on every onCreate; versionName starts as "".
	 */
	static String packageName, versionName = "";
	static ForumDatabaseHelper adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		packageName = getPackageName();
		context = this;
		adapter = new ForumDatabaseHelper(context);
		
		try {
			// When the package lookup throws, the stack trace is printed and versionName keeps its
			// earlier value, "" on the first run.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// set actionbar
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		FragmentManager fm = getFragmentManager();
		fm.beginTransaction().replace(R.id.container, new SettingsFragment())
				.commit();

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
