/*
 * Lists the forum's newest posts in a ThreadListFragment. onCreate loads the forum, builds the
 * drawer and finds the progress, retry and content views; setup then calls loadThreads, which
 * shows the progress view, checks for a network and starts an asynchronous Ion request whose
 * LatestLoadCallback handles the reply. The loading flag is shared with onCreateOptionsMenu, and
 * each change to it is followed by invalidateOptionsMenu so the refresh action is hidden while a
 * load runs. showThreads swaps the progress view for the list, and loadNextPage fetches nextUrl
 * with a separate callback.
 */
package com.syvetor.ezforum;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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

public class ActivityLatest extends BaseActivity {
	ArrayList<ItemThread> threads;
	ItemForum forum;
	View progressContainer;
	View contentContainer;
	TextView progressText;
	ProgressBar progressBar;
	Button retryButton;
	TextView titleView;
	
	DrawerLayout drawerLayout;
	ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	
	ArrayList<NavDrawerItem> drawerItems;
	ThreadListFragment latestFragment;
	
	int selectedItem=0;
	int checkedItem=0;
	
	/**
	 * Hold the pending futures of the first-page and next-page requests.
	 */
	Future<Response<String>> latestRequest;
	Future<Response<String>> nextPageRequest;
	/**
	 * Starts true, so the refresh item stays hidden until something sets this back to false.
	 */
	Boolean loading = true;
	Boolean loggedIn=false;
	/**
	 * Empty as initialised; loadNextPage requests whatever this holds at the time of the call.
	 */
	String nextUrl="";
	String currentUrl="";
	int forumId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the open-thread layout; its title view is hidden below, and the action bar
		// carries the forum name and the Latest Post subtitle instead.
		setContentView(R.layout.activity_open_thread);
		forumId = prefs.getInt("forumid", 1);
		forum = dbHelper.getForum(forumId);
		parser.setForum(forum);
		if(parser.isLoggedIn())
			loggedIn=true;
		drawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);
		if(drawerLayout!=null){	
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
			drawerToggle = new LatestDrawerToggle(this, this, drawerLayout,
	                R.drawable.ic_drawer, R.string.navigation_drawer_open,R.string.navigation_drawer_close);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		LayoutInflater inflater = getLayoutInflater();
		
		drawerList=(ListView) findViewById(R.id.navigation_drawer);
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.navdrawer_header, drawerList, false);
		ImageView forumIcon = (ImageView)header.findViewById(R.id.forumLogo);
		if(forum.getSoftware().contains("phpbb"))
    		forumIcon.setImageResource(R.drawable.phpbb);
    	else if(forum.getSoftware().contains("vbulletin"))
    		forumIcon.setImageResource(R.drawable.vbulletin);
    	else
    		forumIcon.setImageResource(R.drawable.mybb);
		TextView title = (TextView)header.findViewById(R.id.forumName);
		TextView userName = (TextView)header.findViewById(R.id.forumUser);
		title.setText(forum.getName());
		if(loggedIn)
			userName.setText(forum.getLoginName());
		else
			userName.setText("Guest");
		drawerList.addHeaderView(header, null, false);
		actionBar.setTitle(forum.getName());
		actionBar.setSubtitle("Latest Post");		
		Typeface.createFromAsset(getAssets(),
		"fonts/RobotoSlab-Regular.ttf");
		titleView = (TextView) findViewById(R.id.title);
		titleView.setVisibility(View.GONE);
		progressContainer = findViewById(R.id.progresscontainer);
		progressText = (TextView) findViewById(R.id.progresstext);
		retryButton = (Button) findViewById(R.id.btnretry);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// The retry button, shown after a failed connectivity check, is wired to a listener that
		// receives this activity.
		retryButton.setOnClickListener(new LatestRefreshClickListener(this));
		contentContainer = findViewById(R.id.fragmentContainer);
		
		// Reuses a fragment the manager kept across recreation and adds a new one only when none
		// is found, so the container never holds two.
		latestFragment = (ThreadListFragment) fragmentManager
				.findFragmentById(R.id.fragmentContainer);
		if (latestFragment == null) {
			latestFragment = new ThreadListFragment();
			fragmentManager.beginTransaction()
					.add(R.id.fragmentContainer, latestFragment).commit();
		}
		setupNavigationDrawer();
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(drawerLayout!=null){
			drawerToggle.syncState();
		}
	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(drawerLayout!=null) 
			drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.topic, menu);
		// The topic menu is shared with thread screens; its bookmark, reply and share items are
		// hidden here.
		menu.findItem(R.id.action_bookmark_off).setVisible(false);
		menu.findItem(R.id.action_bookmark_on).setVisible(false);
		menu.findItem(R.id.action_reply).setVisible(false);
		menu.findItem(R.id.action_share).setVisible(false);
		// Refresh shows only when no load is marked as running.
		if(loading)
			menu.findItem(R.id.action_refresh).setVisible(false);
		else
			menu.findItem(R.id.action_refresh).setVisible(true);
		return true;
	}
	
	public void setupNavigationDrawer() {		
		drawerItems = new ArrayList<NavDrawerItem>();
		drawerItems.add(NavMenuItem.create(1, "Forum Home",
				"menu_forum_all", false, this));
		drawerItems.add(NavMenuItem.create(2, "Bookmark",
				"menu_ic_sub", false, this));
		if(loggedIn){
			drawerItems.add(NavMenuItem.create(4, "Latest Post",
					"menu_latest_post", false, this));
			drawerItems.add(NavMenuItem.create(5, "Search",
					"menu_advance_search", false, this));
		}
		drawerItems.add(NavMenuItem.create(3, "Close Forum",
				"", false, this));
		NavDrawerAdapter adapter = new NavDrawerAdapter(this,
				R.layout.navdrawer_item, drawerItems);
		drawerList.setAdapter(adapter);
		drawerList.setOnItemClickListener(new LatestDrawerItemClickListener(this));
		// With the header at 0, Forum Home at 1 and Bookmark at 2, position 3 is Latest Post when
		// the logged-in entries are present.
		drawerList.setItemChecked(3, true);
    }

	@Override
	public void setup() {
		loadThreads();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (drawerLayout != null && drawerToggle.onOptionsItemSelected(item))
			return true;
        // Refresh reruns loadThreads and is reported handled; all other items go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                loadThreads();
            break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
	
	public void loadThreads(){
		// Hides the content and shows the spinner with Loading.... before anything else, so a
		// retry starts from the same state as the first load.
		loading=true;
		invalidateOptionsMenu();
		contentContainer.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		progressText.setText("Loading....");
		// Appends the parser's newPostsPath to the forum's base URL.
		String fullUrl = forum.getUrl()+parser.newPostsPath;
		ConnectivityManager cm =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network, the spinner and text give way to the retry button and a toast.
		// The method returns with loading still true, so the refresh action stays hidden and retry
		// is the way back.
		if (ni == null) {
			retryButton.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			AppUtils.showToast(activity, "Device not connected to internet",true);
			return;
		}
		loading=true;
		invalidateOptionsMenu();
		// Fetched as a string with the response attached, under a desktop browser user agent; the
		// callback receives this activity.
		latestRequest = Ion.with(this)
				.load(fullUrl)
				.userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0")
				.asString().withResponse()
				.setCallback(new LatestLoadCallback(this));
	}
	
	/**
	 * Unlike loadThreads, this neither checks connectivity nor shows the progress view; it only
	 * marks loading and requests nextUrl.
	 */
	public void loadNextPage(){
		loading=true;
		invalidateOptionsMenu();
		nextPageRequest = Ion.with(this)
				.load(nextUrl)
				.userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0")
				.asString().withResponse()
				.setCallback(new LatestNextPageCallback(this));
	}
	
	public void showThreads(){
		contentContainer.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);	
		// threads must already be assigned. An empty list leaves the fragment's previous content
		// as it was, while the content view is still revealed.
		if(threads.size()>0){
			latestFragment.setThreads(threads);
		}
	}

}
