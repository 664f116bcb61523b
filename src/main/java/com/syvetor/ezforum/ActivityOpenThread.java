/*
 * Shows one page of a forum thread's posts inside a PostFragment, with a navigation drawer and a
 * top menu for refresh, reply, share and bookmarks. onCreate works out the thread, the page number
 * and the forum, builds the drawer header and list, and attaches the fragment. The overridden
 * setup calls loadPost, which shows a cached copy of the page or falls back to fetchPost.
 * fetchPost swaps the fragment for a progress panel and starts an Ion download whose result goes
 * to ThreadLoadListener. onCreateOptionsMenu reads the loading, loggedIn and canReply flags, so
 * fetchPost calls invalidateOptionsMenu after setting loading to rebuild the menu.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.content.Intent;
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

import com.syvetor.ezforum.adapter.ItemCategory;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.NavDrawerAdapter;
import com.syvetor.ezforum.adapter.NavDrawerItem;
import com.syvetor.ezforum.adapter.NavMenuItem;
import com.syvetor.utils.AppUtils;
import com.google.gson.Gson;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

public class ActivityOpenThread extends BaseActivity {
	/**
	 * Thread being shown; it comes from the launching intent or, with no extras, from JSON saved
	 * under current_thread.
	 */
	ItemThread thread;
	ItemForum forum;
	ItemCategory category;
	int forumId;
	TextView titleView;
	View progressContainer, fragmentContainer;
	TextView progressText;
	ProgressBar progressBar;
	Button retryButton;
	DrawerLayout drawerLayout;
	ListView navigationList;
	ArrayList<NavDrawerItem> menuItems;
	/**
	 * page is the 1-based page being shown; pageCount is copied from the thread in onCreate and
	 * passed to the fragment along with page.
	 */
	int navItemId = 0, pageCount, page;
	private ActionBarDrawerToggle drawerToggle;
	private int selectedNavItem = 0;
	PostFragment postFragment;
	/**
	 * Post count read from the last cached page, passed as the third argument when building the
	 * page URL; it stays 0 until a cached page is parsed.
	 */
	int postPageCount = 0;
	/**
	 * Last parsed page content, sent to the reply screen; it is still null there if no page has
	 * loaded yet.
	 */
	ItemPost post = null;
	/**
	 * Handle of the pending Ion download started by fetchPost.
	 */
	Future<Response<String>> postRequest;
	String categoryId;
	/**
	 * loading hides refresh and reply while a download runs; reply is shown only when canReply and
	 * loggedIn are both true.
	 */
	Boolean loading = false,loggedIn = false,canReply=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_thread);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			thread = bundle.getParcelable("thread");
		} else {
			String json = prefs.getString("current_thread", "");
			Gson gson = new Gson();
			thread = gson.fromJson(json, ItemThread.class);
		}
		// check if we want specific page of the thread
		try {
			// When bundle is null this call throws and the catch sets page 1; a missing page extra
			// reads as 0, which the check below also turns into 1.
			page = bundle.getInt("page");
			AppUtils.doNothing("page=" + page);
			if (page <= 0) {
				page = 1;
			}
		} catch (Exception e) {
			page = 1;
		}

		this.pageCount = thread.getPageCount();
		// Forum id defaults to 1 when none is stored; the parser is pointed at that forum before
		// the login check and before any URL is built.
		forumId = prefs.getInt("forumid", 1);
		forum = dbHelper.getForum(forumId);
		parser.setForum(forum);
		if(parser.isLoggedIn())
			loggedIn = true;
		// phpbb forums always start at the first page
		if (forum.getSoftware().contains("phpbb"))
			page = 1;

		actionBar.setTitle(forum.getName());
		// A stored category name takes priority over the thread's forum name as the subtitle. With
		// neither, the subtitle is left unset.
		String cateString = prefs.getString("currentCategory", "");
		if (!cateString.equals("")) {
			category = new ItemCategory(cateString);
			categoryId = category.getId();
			actionBar.setSubtitle(category.getName());
		} else if (!thread.getForumName().equals("")) {
			actionBar.setSubtitle(thread.getForumName());
		}
		// setup navigation drawer
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer is optional in the layout, and drawerToggle exists only when it is found,
		// which is why each later use of the toggle checks drawerLayout first.
		if (drawerLayout != null) {
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					GravityCompat.START);
			drawerToggle = new ThreadDrawerToggle(this, this, drawerLayout,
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
		// Passing the list as parent with attach false gives the header the right layout params
		// without adding it yet.
		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.navdrawer_header, navigationList, false);
		ImageView logoImg = (ImageView) header.findViewById(R.id.forumLogo);
		// Logo follows the forum software string: phpbb is checked first, then vbulletin, and
		// anything else gets the mybb logo.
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
		// The header goes in as a non-selectable row at position 0, so drawer positions are one
		// higher than indexes in menuItems.
		navigationList.addHeaderView(header, null, false);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoSlab-Regular.ttf");
		titleView = (TextView) findViewById(R.id.title);
		titleView.setTypeface(tf);
		titleView.setText(thread.getTitle());
		progressContainer = findViewById(R.id.progresscontainer);
		progressText = (TextView) findViewById(R.id.progresstext);
		retryButton = (Button) findViewById(R.id.btnretry);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		retryButton.setOnClickListener(new ThreadRetryClickListener(this));
		fragmentContainer = findViewById(R.id.fragmentContainer);
		// After a recreation the fragment manager already holds the fragment, so it is reused
		// rather than a second one being added.
		postFragment = (PostFragment) fragmentManager
				.findFragmentById(R.id.fragmentContainer);
		if (postFragment == null) {
			postFragment = new PostFragment();
			fragmentManager.beginTransaction()
					.add(R.id.fragmentContainer, postFragment).commit();
		}
		// Runs after loggedIn is decided above, since the drawer's items depend on it.
		setupNavigationDrawer();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerLayout != null) {
			// Brings the toggle icon in line with the drawer's restored open or closed state.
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
		if(loading){
			MenuItem	menuItem = menu.findItem(R.id.action_refresh);
			menuItem.setVisible(false);
			menuItem = menu.findItem(R.id.action_reply);
			menuItem.setVisible(false);
		}
		else{
			MenuItem	menuItem = menu.findItem(R.id.action_refresh);
			menuItem.setVisible(true);
			if(canReply && loggedIn){
				menuItem = menu.findItem(R.id.action_reply);
				menuItem.setVisible(true);
			}
			else{
				menuItem = menu.findItem(R.id.action_reply);
				menuItem.setVisible(false);
			}
			
		}
		// At most one bookmark action is visible: remove when the thread is bookmarked, add
		// otherwise, and add is also hidden when the thread title is empty.
		if (dbHelper.isBookmarked(forumId,thread.getThreadId()) ) {
			MenuItem bookmarkItem = menu.findItem(R.id.action_bookmark_on);
			bookmarkItem.setVisible(true);
			bookmarkItem = menu.findItem(R.id.action_bookmark_off);
			bookmarkItem.setVisible(false);
		
		} else {
			MenuItem bookmarkItem = menu.findItem(R.id.action_bookmark_off);
			if (thread.getTitle().equals(""))
				bookmarkItem.setVisible(false);
			else
				bookmarkItem.setVisible(true);
			bookmarkItem = menu.findItem(R.id.action_bookmark_on);
			bookmarkItem.setVisible(false);
		}
		return true;
	}

	public void setupNavigationDrawer() {
		menuItems = new ArrayList<NavDrawerItem>();
		// Item ids run 1, 2, then 4 and 5 only for a logged-in user, then 3; a guest gets Forum
		// Home, Bookmark, Close Forum in that order.
		menuItems.add(NavMenuItem.create(1, "Forum Home", "menu_forum_all",
				false, this));
		menuItems.add(NavMenuItem.create(2, "Bookmark", "menu_ic_sub", false,
				this));
		if(loggedIn){
			menuItems.add(NavMenuItem.create(4, "Latest Post", "menu_latest_post",
					false, this));
			menuItems.add(NavMenuItem.create(5, "Search", "menu_advance_search",
					false, this));
		}
		menuItems.add(NavMenuItem.create(3, "Close Forum", "",
				false, this));

		navigationList.setAdapter(new NavDrawerAdapter(this,
				R.layout.navdrawer_item, menuItems));
		navigationList.setOnItemClickListener(new ThreadDrawerItemListener(this));
		navigationList.setItemChecked(selectedNavItem, true);
	}

	@Override
	public void setup() {
		loadPost();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// The toggle consumes the home button to open or close the drawer; only other items reach
		// the switch.
		if (drawerLayout == null || !drawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.action_share:
				final Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,
						thread.getDate());
				// Link to the thread's first page, built by the forum parser.
				String shareurl = parser.buildThreadPageUrl(thread.getThreadId(), 1, 0);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,
						thread.getTitle());
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareurl);
				startActivity(Intent.createChooser(sendIntent, "Share via"));
				break;
			case R.id.action_refresh:
				fetchPost();
				break;
			case R.id.action_bookmark_on:
				AppUtils.showToast(this, "Bookmark removeed", true);
				dbHelper.removeBookmark(this.forumId, thread.getThreadId());
				// Rebuilds the menu so the bookmark icons swap.
				invalidateOptionsMenu();
				break;
			case R.id.action_bookmark_off:
				dbHelper.addBookmark(this.forumId, thread);
				invalidateOptionsMenu();
				AppUtils.showToast(this, "Bookmark added", true);
				break;
			case R.id.action_reply:
				Intent intent = new Intent(activity, ActivityReply.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("thread", thread);
				bundle.putParcelable("post", post);
				bundle.putBoolean("quote",false);
				intent.putExtras(bundle);
				// If ActivityReply is already in the back stack, the activities above it are
				// cleared and it is brought to the front.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(intent);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
    	// The refreshthread preference forces a new download each time the window regains focus;
    	// it is not cleared here, so this repeats while it stays set.
    	if (hasFocus && prefs.getBoolean("refreshthread", false)) {
			fetchPost();
		}
	}

	public void loadPost() {

		// load the cached page first; fetch from the server if it is
		// missing or unreadable
		
		String contents = dbHelper.getCache(forum.getForumId(), thread.getThreadId(), "thread",page);
		AppUtils.doNothing("getPost() page="+page);
		if (contents != null) {
			try {
				
				Gson gson = new Gson();
				// Views are switched before parsing; if parsing fails, fetchPost hides the
				// fragment again and shows the progress panel.
				fragmentContainer.setVisibility(View.VISIBLE);
				progressContainer.setVisibility(View.GONE);
				post = gson.fromJson(contents, ItemPost.class);
				// Kept for the next URL build in fetchPost.
				postPageCount = post.getPostCount();
				postFragment.updatePage(page, pageCount, post);
			} catch (Exception e) {
				// Any failure while parsing or showing the cached page falls back to a download.
				fetchPost();
			}
		} else {
			// can not find any suitable cache to load so download from server
			fetchPost();
		}

	}

	public void fetchPost() {
		fragmentContainer.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		progressText.setText("Loading....");
		String postUrl = parser.buildThreadPageUrl(thread.getThreadId(), page, postPageCount);
		AppUtils.doNothing("fetchPost" + postUrl);
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// With no active network the request is skipped and only the retry button stays in the
		// progress panel; loading is not set, so the menu is left as it was.
		if (networkInfo == null) {
			retryButton.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			AppUtils.showToast(activity,
					"Device not connected to internet");
		} else {
			// Set before the request starts so the rebuilt menu hides refresh and reply while it
			// runs.
			loading = true;
			invalidateOptionsMenu();
			postRequest = Ion
					.with(this)
					.load(postUrl)
					.userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0")
					.asString().withResponse().setCallback(new ThreadLoadListener(this));
		}
	}


}
