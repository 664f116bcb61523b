/*
 * Shows a list of threads holding the forum's latest posts, reusing the thread screen's layout
 * with its title hidden and a ThreadListFragment in the content area. The overridden setup calls
 * loadProfile, which shows the progress panel and downloads the forum URL joined with the parser's
 * newPostsPath, handing the result to ProfileFetchLatestListener. fetchLatestPost downloads
 * profileUrl into ProfileFetchListener, and showThreads hands the threads list to the fragment.
 * The loading flag drives the refresh menu item and is set before each download, followed by
 * invalidateOptionsMenu so the menu is rebuilt.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.NavDrawerAdapter;
import com.syvetor.ezforum.adapter.NavDrawerItem;
import com.syvetor.ezforum.adapter.NavMenuItem;
import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

public class ActivityProfile extends BaseActivity {
	ItemForum forum;
	int forumId;
	TextView titleView;
	View progressContainer, fragmentContainer;
	Button retryButton;
	TextView progressText;
	ProgressBar progressBar;
	ArrayList<NavDrawerItem> menuItems;
	DrawerLayout drawerLayout;
	ListView navigationList;
	private ActionBarDrawerToggle drawerToggle;
	int pageCount = 0, navItemId = 0;
	/**
	 * Threads shown by showThreads; this must be assigned before that call.
	 */
	ArrayList<ItemThread> threads;
	/**
	 * Handles of the two pending Ion downloads, one for each load method.
	 */
	Future<Response<String>>  profileRequest,latestPostRequest;
	/**
	 * loading starts true, so the first menu built has refresh hidden.
	 */
	Boolean loading = true ,loggedIn=false;
	ThreadListFragment threadFragment;
	/**
	 * Address that fetchLatestPost downloads; it starts empty and nothing in this file sets it.
	 */
	String profileUrl="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the thread screen's layout, which supplies the title view, progress panel and
		// fragment container looked up below.
		setContentView(R.layout.activity_open_thread);
		forumId = prefs.getInt("forumid", 1);
		forum = dbHelper.getForum(forumId);
		parser.setForum(forum);
		if(parser.isLoggedIn())
			loggedIn = true;
		// setup navigation drawer
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawerLayout != null) {
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					GravityCompat.START);
			drawerToggle = new ProfileDrawerToggle(this, this, drawerLayout,
					R.drawable.ic_drawer, // nav menu toggle icon
					R.string.navigation_drawer_open, // nav drawer open -
														// description for
														// accessibility
					R.string.navigation_drawer_close // nav drawer close -
														// description for
														// accessibility

			);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

		}
		LayoutInflater inflater = getLayoutInflater();
		navigationList = (ListView) findViewById(R.id.navigation_drawer);
		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.navdrawer_header, navigationList, false);
		ImageView logoImg = (ImageView) header.findViewById(R.id.forumLogo);
		if (forum.getSoftware().contains("phpbb")) {
			logoImg.setImageResource(R.drawable.phpbb);
		} else if (forum.getSoftware().contains("vbulletin")) {
			logoImg.setImageResource(R.drawable.vbulletin);

		} else {
			logoImg.setImageResource(R.drawable.mybb);

		}
		TextView nameText = (TextView) header.findViewById(R.id.forumName);
		TextView usernameText = (TextView) header.findViewById(R.id.forumUser);
		nameText.setText(forum.getName());
		if (loggedIn)
			usernameText.setText(forum.getLoginName());
		else
			usernameText.setText("Guest");
		navigationList.addHeaderView(header, null, false);

		actionBar.setTitle(forum.getName());
		actionBar.setSubtitle("Latest Post");
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoSlab-Regular.ttf");
		titleView = (TextView) findViewById(R.id.title);
		// The shared layout's title view is hidden; the action bar subtitle names the screen
		// instead.
		titleView.setVisibility(View.GONE);

		progressContainer = findViewById(R.id.progresscontainer);
		progressText = (TextView) findViewById(R.id.progresstext);
		retryButton = (Button) findViewById(R.id.btnretry);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		retryButton.setOnClickListener(new ProfileRetryClickListener(this));
		fragmentContainer = findViewById(R.id.fragmentContainer);
		threadFragment = (ThreadListFragment) fragmentManager
				.findFragmentById(R.id.fragmentContainer);
		// After a recreation the existing fragment is reused instead of adding a second one.
		if (threadFragment == null) {
			threadFragment = new ThreadListFragment();
			fragmentManager.beginTransaction()
					.add(R.id.fragmentContainer, threadFragment).commit();
		}

		setupNavigationDrawer();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerLayout != null) {
			drawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerLayout != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.topic, menu);
		// The shared topic menu is cut down to refresh alone; bookmark, reply and share are hidden
		// on every build.
		MenuItem menuItem = menu.findItem(R.id.action_bookmark_off);
		menuItem.setVisible(false);
		menuItem = menu.findItem(R.id.action_bookmark_on);
		menuItem.setVisible(false);
		menuItem = menu.findItem(R.id.action_reply);
		menuItem.setVisible(false);
		menuItem = menu.findItem(R.id.action_share);
		menuItem.setVisible(false);
		
		if(loading){
			menuItem = menu.findItem(R.id.action_refresh);
			menuItem.setVisible(false);
		}
		else{
			menuItem = menu.findItem(R.id.action_refresh);
			menuItem.setVisible(true);
		}
		
		return true;
	}

	public void setupNavigationDrawer() {
		menuItems = new ArrayList<NavDrawerItem>();
		menuItems.add(NavMenuItem.create(1, "Forum Home", "menu_forum_all",
				false, this));
		menuItems.add(NavMenuItem.create(2, "Bookmark", "menu_ic_sub", false,
				this));
		if(loggedIn){
			menuItems.add(NavMenuItem.create(4, "Latest Post", "menu_latest_post",
					false, this));
			menuItems.add(NavMenuItem.create(5, "Search", "menu_advance_search",
					false, this));
			// Unlike the thread screen's drawer, this one adds Message (id 6) for logged-in users.
			menuItems.add(NavMenuItem.create(6, "Message", "",
					false, this));
		}
		menuItems.add(NavMenuItem.create(3, "Close Forum", "",
				false, this));

		navigationList.setAdapter(new NavDrawerAdapter(this,
				R.layout.navdrawer_item, menuItems));
		navigationList.setOnItemClickListener(new ProfileDrawerItemListener(this));
		// Position 0 is the header, so position 3 is Latest Post for a logged-in user and Close
		// Forum for a guest.
		navigationList.setItemChecked(3, true);
	}

	@Override
	public void setup() {
		loadProfile();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (drawerLayout == null || !drawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.action_refresh:
				// Refresh reruns the whole load from the latest-posts URL.
				loadProfile();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	public void loadProfile() {
		// Set and the menu rebuilt at once, so refresh hides even when the network check fails; in
		// that case loading stays true and only the retry button is offered.
		loading = true;
		invalidateOptionsMenu();
		fragmentContainer.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		progressText.setText("Loading....");
		// The forum URL and the parser's newPostsPath are joined as plain strings, with no
		// separator added.
		String url= forum.getUrl()+parser.newPostsPath;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			retryButton.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			AppUtils.showToast(activity,
					"Device not connected to internet",true);
		} else {
			// Repeats the flag and menu rebuild already done at the top of the method.
			loading = true;
			invalidateOptionsMenu();
			profileRequest=  Ion
					.with(this)
					.load(url)
					.userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0")
					.asString().withResponse().setCallback(new ProfileFetchLatestListener(this));
		}
	}

	public void fetchLatestPost() {
		loading = true;
		invalidateOptionsMenu();
		
		// Unlike loadProfile, there is no network check and no progress panel change here; the
		// request goes straight out with the current profileUrl.
		latestPostRequest= Ion
				.with(this)
				.load(profileUrl)
				.userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0")
				.asString().withResponse().setCallback(new ProfileFetchListener(this));
		
	}

	public void showThreads() {
		fragmentContainer.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);
		// An empty list reveals the fragment but leaves its previous threads in place; a null
		// threads field would throw here.
		if(threads.size()>0)
		threadFragment.setThreads(threads);
	}

}
