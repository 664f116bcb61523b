/*
 * Shows one forum category as two tabs, one for sub-forums and one for threads, using cached JSON
 * when it exists and a network fetch when it does not. onCreate reads the forum id and the current
 * category from shared preferences and builds the drawer and its header. It then calls
 * loadCategory, which fills subForums and threads from the cache and calls showContent. Without a
 * cache entry, loadCategory calls fetchCategory instead. That method shows the progress panel and
 * starts an Ion request whose response goes to CategoryPageLoadCallback with this activity. While
 * isLoading is true the refresh action is hidden.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvetor.ezforum.adapter.ItemCategory;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.NavDrawerAdapter;
import com.syvetor.ezforum.adapter.NavDrawerItem;
import com.syvetor.ezforum.adapter.NavMenuItem;
import com.syvetor.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ActivityOpenCategory extends BaseActivity {
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * These instances are replaced by the fragments declared in the layout each time showContent
	 * runs.
	 */
	FragmentSubForum subForumFragment = new FragmentSubForum();
	FragmentThread threadFragment = new FragmentThread();
	int forumId;
	int navItemId = 0;
	Button retryButton;
	TabHost tabHost;
	TextView progressText;
	DrawerLayout drawerLayout;
	View fragmentContainer;
	View tabContent;
	ProgressBar progressBar;
	FrameLayout tabContentFrame;
	View progressContainer;
	ItemCategory category;
	String categoryName;
	private int selectedNavItem = 0;
	ArrayList<NavDrawerItem> navItems;
	ListView navigationDrawer;
	/**
	 * Both lists start empty, so showContent can test their sizes even when the cache fills only
	 * one of them.
	 */
	ArrayList<ItemThread> threads = new ArrayList<ItemThread>();
	ArrayList<ItemCategory> subForums = new ArrayList<ItemCategory>();
	ItemForum forum;
	/**
	 * Read by onCreateOptionsMenu, and set to true by fetchCategory just before it rebuilds the
	 * menu.
	 */
	Boolean isLoading = false;
	Boolean isLoggedIn = false;
	/**
	 * Holds the Ion future for the page request that is in flight.
	 */
	Future<Response<String>> pendingRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_category);
		// Falls back to forum id 1 when no id was stored.
		forumId = prefs.getInt("forumid", 1);
		forum = dbHelper.getForum(forumId);
		parser.setForum(forum);
		// The category is rebuilt from a string stored in preferences under "currentCategory",
		// with an empty string as the default.
		category = new ItemCategory(prefs.getString(
				"currentCategory", ""));
		categoryName = category.getName();
		// Login state is fixed at creation, and both the header user name and the drawer items
		// depend on it.
		if (parser.isLoggedIn())
			isLoggedIn = true;

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Layouts without a drawer give null here, so drawerToggle stays null. Every later use of
		// it is guarded by this same null check.
		if (drawerLayout != null) {
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					GravityCompat.START);
			drawerToggle = new CategoryDrawerToggle(this, this, drawerLayout,
					R.drawable.ic_drawer, R.string.navigation_drawer_open,
					R.string.navigation_drawer_close);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		fragmentContainer = findViewById(R.id.fragmentContainer);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabContentFrame = (FrameLayout) findViewById(android.R.id.tabcontent);
		// A TabHost found by id, outside a TabActivity, must have setup() called before
		// showContent adds tabs.
		tabHost.setup();

		progressContainer = findViewById(R.id.progresscontainer);
		progressText = (TextView) findViewById(R.id.progresstext);
		retryButton = (Button) findViewById(R.id.btnretry);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		retryButton.setOnClickListener(new CategoryRetryClickListener(this));
		LayoutInflater inflater = getLayoutInflater();
		navigationDrawer = (ListView) findViewById(R.id.navigation_drawer);
		ViewGroup topHeader = (ViewGroup) inflater.inflate(
				R.layout.navdrawer_header, navigationDrawer, false);
		ImageView forumLogo = (ImageView) topHeader
				.findViewById(R.id.forumLogo);
		// The logo is chosen by substring, and phpbb is tested first. For example, software
		// "vbulletin4" gets the vbulletin logo, and any value matching neither gets the mybb logo.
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

		// Inflated once with no parent, so showContent can detach it and add it back to the tab
		// frame on every refresh.
		tabContent = inflater.inflate(R.layout.tab_content, null, false);
		// The header is not selectable, but it still takes list position 0, which shifts every
		// menu row down by one.
		navigationDrawer.addHeaderView(topHeader, null, false);
		actionBar.setTitle(forum.getName());
		actionBar.setSubtitle(category.getDescription());
		setupNavDrawer();
		// Runs last, because loading may call showContent or fetchCategory, and both use the views
		// set up above.
		loadCategory();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after any restored state so it matches whether the drawer is
		// open.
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
		// Hidden while a fetch runs. fetchCategory calls invalidateOptionsMenu so this runs again.
		if (isLoading)
			menu.findItem(R.id.action_refresh).setVisible(false);
		else
			menu.findItem(R.id.action_refresh).setVisible(true);
		return true;
	}

	/**
	 * The numbers passed to create are item ids, not positions. A guest gets three rows and a
	 * logged-in user gets five, with "Close Forum" always last.
	 */
	public void setupNavDrawer() {
		navItems = new ArrayList<NavDrawerItem>();
		navItems.add(NavMenuItem.create(1, "Forum Home",
				"menu_forum_all", false, this));
		navItems.add(NavMenuItem.create(2, "Bookmark",
				"menu_ic_sub", false, this));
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
		navigationDrawer.setOnItemClickListener(new CategoryDrawerItemClickListener(
				this));
		navigationDrawer.setItemChecked(selectedNavItem, true);

	}

	@Override
	public void setup() {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the home button first. Only taps it does not consume reach the
		// switch.
		if (drawerLayout != null && drawerToggle.onOptionsItemSelected(item))
			return true;
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Refresh always goes to the network and ignores the cache.
			fetchCategory();
			return true;
		default:
			/*
			 * The action bar home/up action should open or close the drawer.
			 * ActionBarDrawerToggle will take care of this.
			 */
			return super.onOptionsItemSelected(item);
		}

	}

	public void loadCategory() {
		parser.setForum(forum);
		// The lookup is keyed by forum id and category name. A null result means nothing is cached
		// and sends control to fetchCategory.
		String jsonString = dbHelper.getCache(forumId, categoryName,
				"category", 1);

		if (jsonString != null) {
			// if category cached
			Gson gson = new Gson();
			JsonParser jsonParser = new JsonParser();
			JsonObject jo = (JsonObject) jsonParser.parse(jsonString);
			// The cached JSON must hold a "values" object with both "subforums" and "threads"
			// arrays, because each is read without a presence check.
			jo = jo.getAsJsonObject("values");
			JsonArray jsonArray = jo.getAsJsonArray("subforums");
			// An empty array leaves the current list as it is, not replaced.
			if (jsonArray.size() > 0) {
				// The type token supplies the generic list type that Gson needs, because element
				// types are erased at runtime.
				Type listType = new CategoryListTypeToken(this).getType();
				subForums = gson.fromJson(
						jsonArray.toString(), listType);
			}
			jsonArray = jo.getAsJsonArray("threads");
			if (jsonArray.size() > 0) {
				Type listType = new ThreadListTypeToken(this).getType();
				threads = gson.fromJson(
						jsonArray.toString(), listType);
			}

			showContent();
		} else {
			fetchCategory();
		}
	}

	public void fetchCategory() {
		// This puts the screen into the loading state: the content is hidden, and the text and
		// spinner are shown without the retry button.
		fragmentContainer.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		progressText.setText("Loading....");
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// With no active network, only the retry button remains and no request starts, so
		// isLoading and the menu stay as they were.
		if (networkInfo == null) {
			retryButton.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			AppUtils.showToast(activity, "Device not connected to internet");
		} else {
			isLoading = true;
			invalidateOptionsMenu();

			String url = category.getUrl();
			AppUtils.doNothing("fetchCategory " + url);
			// An empty category URL is built by the parser for page 1 of the category id. A URL
			// without "http" is treated as relative and prefixed with the forum URL. For example,
			// "forumdisplay.php/5" becomes forum.getUrl() followed by that path.
			if (url.equals(""))
				url = parser.buildForumPageUrl(category.getId(), 1);
			else if (!url.contains("http"))
				url = forum.getUrl() + url;
			// this section is redirected to another section
			if (url.contains("203.0.113.10/forumdisplay.php/202"))
				url = "http://203.0.113.10/forumdisplay.php/34-Underground-Services";
			// this section opens a fixed thread instead of a listing
			if (url.contains("203.0.113.20/forumdisplay.php/270"))
			{
				// For this section a fixed thread is built. It is passed to ActivityOpenThread
				// both as a parcelable extra and as JSON in preferences under "current_thread".
				ItemThread thread = new ItemThread("982679","Akses UG & FR ","http://203.0.113.20/showthread.php/982679-Akses-UG-amp-FR","admin","1",
						"16 February 2013, 03:13 AM","",1,2,-1,false,false,true,true,"Informasi dan Tutorial");
				Intent openThreadActivity = new Intent(this,
						ActivityOpenThread.class);
				Bundle b = new Bundle();
				b.putParcelable("thread", thread);
				Gson gson = new Gson();
				String json = gson.toJson(thread);
				prefsEditor.putString("current_thread", json);
				// commit writes the preference synchronously, so the value is stored before the
				// next activity starts.
				prefsEditor.commit();
				openThreadActivity.putExtras(b);
				startActivity(openThreadActivity);
				// Finishing removes this activity, so pressing back from the thread does not
				// return to a loading screen.
				finish();
			}
			else
			{
				AppUtils.doNothing("fetchCategory " + url);
				pendingRequest = Ion
					.with(this)
					.load(url)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0")
					.asString()
					.withResponse()
					.setCallback(new CategoryPageLoadCallback(this));
			}
		}
	}

	public void showContent() {
		fragmentContainer.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);

		// Tabs and the frame are cleared first, so repeated calls do not stack duplicate tabs or
		// attach tabContent twice.
		tabHost.clearAllTabs();
		tabContentFrame.removeAllViews();
		tabContentFrame.addView(tabContent);
		// Both fragments must be present in the layout, because their methods are called without a
		// null check.
		subForumFragment = (FragmentSubForum) fragmentManager
				.findFragmentById(R.id.fragmentSubForum);
		threadFragment = (FragmentThread) fragmentManager
				.findFragmentById(R.id.fragmentThread);
		// A tab is added only for a list that has entries. If both lists are empty, no tab is
		// shown.
		if (subForums.size() > 0) {
			subForumFragment.showSubForums(subForums);
			tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("Sub Forum")
					.setContent(R.id.fragmentSubForum));
		}
		if (threads.size() > 0) {
			threadFragment.setThreads(threads);
			tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("Threads")
					.setContent(R.id.fragmentThread));
		}

		// Runs after the tabs are added, so it styles however many indicators exist, from zero to
		// two.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.tab_indicator);
		}
	}

}
