/*
 * Base activity whose onCreate fills the public fields its subclasses read: the application
 * object, preferences and their editor, a database helper, the forum parser, the fragment manager
 * and the Ion loader. It also sets a bundled condensed font on the action bar title and subtitle.
 * Through reflection it makes the action-bar overflow menu show item icons. Subclasses must call
 * super.onCreate before using any of these fields, since until then they are null or their
 * defaults.
 */
package com.syvetor.ezforum;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.parser.ForumParser;
import com.syvetor.ezforum.parser.PageParser;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Method;

public class BaseActivity extends Activity {
	public Activity activity;
	public PageParser page;
	public ForumParser parser;
	public ForumApp forumApp;
	public Boolean busy = false;
	public Boolean failed = false;

	/**
	 * Static, so every instance shares one reference; each onCreate reassigns it to the
	 * application's default preferences.
	 */
	protected static SharedPreferences prefs;
	protected SharedPreferences.Editor prefsEditor;
	protected FragmentManager fragmentManager;

	public ForumDatabaseHelper dbHelper;


	protected ActionBar actionBar;
	public Ion loader;
	public Boolean loggedIn = false;
	public String username = "";
	public String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forumApp = (ForumApp) getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = prefs.edit();
		dbHelper = new ForumDatabaseHelper(this.getApplicationContext());
		actionBar = getActionBar();
		// The platform action bar may lack title and subtitle views under these framework id
		// names; a missing one keeps its default typeface.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		int subtitleId = getResources().getIdentifier("action_bar_subtitle", "id", "android");
		TextView title = (TextView) findViewById(titleId);
		TextView subtitle = (TextView) findViewById(subtitleId);
		Typeface robotoCondensedLight = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
		if (title != null)
			title.setTypeface(robotoCondensedLight);
		if (subtitle != null)
			subtitle.setTypeface(robotoCondensedLight);
		parser = new ForumParser(forumApp);
		fragmentManager = getFragmentManager();
		activity = this;
		loader = Ion.getDefault(getApplication());
	}

	/**
	 * Empty hook; does nothing unless a subclass overrides it, and onRefresh below is the same.
	 */
	public void setup() {

	}

	// Makes the overflow menu show its item icons
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Only the action-bar overflow menu is changed, and only when its class is the framework's
		// MenuBuilder, whose hidden setOptionalIconsVisible(true) turns icons on.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (NoSuchMethodException e) {

				} catch (Exception e) {
					// A missing method is skipped silently above; any other reflection failure,
					// such as an access or invocation error, is rethrown unchecked here.
					throw new RuntimeException(e);
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	public void onRefresh() {

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onPause() {
		super.onPause();


	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
