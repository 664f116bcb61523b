/*
 * Shows the category list of the current forum, with the same drawer header and drawer items as
 * the category screen. onCreate loads the forum from the stored id and builds the drawer. It then
 * reuses the CategoryListFragment in the fragmentCategory container or adds a new one. setup
 * passes the forum to that fragment's loadCategories, and refresh calls its fetchCategories. The
 * back button opens a confirmation dialog instead of closing the screen directly.
 */
package com.syvetor.ezforum;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.NavDrawerAdapter;
import com.syvetor.ezforum.adapter.NavDrawerItem;
import com.syvetor.ezforum.adapter.NavMenuItem;

import java.util.ArrayList;

public class ActivityOpenForum extends BaseActivity {
	private int forumId;
	CategoryListFragment categoryFragment;
	int checkedItem = 0;
	ArrayList<NavDrawerItem> navItems;
	ItemForum forum;
	ListView navigationDrawer;
	private ActionBarDrawerToggle drawerToggle;
	DrawerLayout drawerLayout;
	Boolean isLoggedIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_forum);
		// Falls back to forum id 1 when no id was stored.
		forumId = prefs.getInt("forumid", 1);
		forum = dbHelper.getForum(forumId);
		parser.setForum(forum);
		if (parser.isLoggedIn())
			isLoggedIn = true;
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Without a drawer in the layout, drawerToggle stays null, and each later use is guarded
		// by this check.
		if (drawerLayout != null) {
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					GravityCompat.START);
			drawerToggle = new ForumDrawerToggle(this, this, drawerLayout,
					R.drawable.ic_drawer, R.string.navigation_drawer_open,
					R.string.navigation_drawer_close);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		LayoutInflater inflater = getLayoutInflater();
		navigationDrawer = (ListView) findViewById(R.id.navigation_drawer);
		ViewGroup topHeader = (ViewGroup) inflater.inflate(
				R.layout.navdrawer_header, navigationDrawer, false);
		ImageView forumLogo = (ImageView) topHeader
				.findViewById(R.id.forumLogo);
		// phpbb is tested before vbulletin, and any other software string gets the mybb logo.
		if (forum.getSoftware().contains("phpbb")) {
			forumLogo.setImageResource(R.drawable.phpbb);
		} else if (forum.getSoftware().contains("vbulletin")) {
			forumLogo.setImageResource(R.drawable.vbulletin);
		} else {
			forumLogo.setImageResource(R.drawable.mybb);
		}

		TextView forumName = (TextView) topHeader
				.findViewById(R.id.forumName);
		TextView userName = (TextView) topHeader
				.findViewById(R.id.forumUser);
		forumName.setText(forum.getName());
		if (isLoggedIn)
			userName.setText(forum.getLoginName());
		else
			userName.setText("Guest");
		// The header is added as non-selectable but still occupies list position 0.
		navigationDrawer.addHeaderView(topHeader, null, false);
		actionBar.setTitle(forum.getName());
		setupNavDrawer();
		categoryFragment = (CategoryListFragment) fragmentManager
				.findFragmentById(R.id.fragmentCategory);
		// After recreation the fragment manager may already hold the fragment. Adding a new one
		// only when none is found avoids two copies in the container.
		if (categoryFragment == null) {
			categoryFragment = new CategoryListFragment();
			fragmentManager.beginTransaction()
					.add(R.id.fragmentCategory, categoryFragment).commit();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerLayout != null)
			drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerLayout != null)
			drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.forum, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the home button first, and other items fall through to the
		// switch.
		if (drawerLayout != null && drawerToggle.onOptionsItemSelected(item))
			return true;
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Relies on categoryFragment, which onCreate always assigns, either found or newly
			// created.
			categoryFragment.fetchCategories();
			return true;
		default:
			/*
			 * The action bar home/up action should open or close the drawer.
			 * ActionBarDrawerToggle will take care of this.
			 */
			return super.onOptionsItemSelected(item);
		}

	}

	public void setupNavDrawer() {
		navItems = new ArrayList<NavDrawerItem>();
		navItems.add(NavMenuItem.create(1, "Forum Home",
				"menu_forum_all", false, this));
		navItems.add(NavMenuItem.create(2, "Bookmark",
				"menu_ic_sub", false, this));
		// A guest sees three rows and a logged-in user sees five, with "Close Forum" always added
		// last.
		if (isLoggedIn) {
			navItems.add(NavMenuItem.create(4, "Latest Post",
					"menu_latest_post", false, this));
			navItems.add(NavMenuItem.create(5, "Search",
					"menu_advance_search", false, this));
		}
		navItems.add(NavMenuItem.create(3, "Close Forum", "",
				false, this));
		NavDrawerAdapter adapter = new NavDrawerAdapter(this,
				R.layout.navdrawer_item, navItems);
		navigationDrawer.setAdapter(adapter);
		navigationDrawer.setOnItemClickListener(new DrawerItemClickListener(
				this));
		// Position 1 is "Forum Home", because the header takes position 0.
		navigationDrawer.setItemChecked(1, true);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Re-checks "Forum Home" whenever the window regains focus, for example after a dialog
			// closes, so the highlight is not lost.
			navigationDrawer.setItemChecked(1, true);
		}
	}

	@Override
	public void setup() {
		// The forum passed here is the one loaded in onCreate from the stored forum id.
		categoryFragment.loadCategories(forum);
	}

	@Override
	public void onBackPressed() {
		// The no button has a null listener, so it only dismisses the dialog. Only the yes button
		// acts, through ForumExitDialogListener.
		new AlertDialog.Builder(this)
				.setTitle("Close Forum")
				.setMessage("Do you really want to close forum?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes,
						new ForumExitDialogListener(this))
				.setNegativeButton(android.R.string.no, null).show();
	}
}
