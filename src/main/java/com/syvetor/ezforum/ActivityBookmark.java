/*
 * Shows the bookmarked threads of the current forum. onCreate reads the forum id saved in
 * preferences, loads that forum and its bookmarks from the database into static fields, and swaps
 * a BookmarkFragment into the content container. When the layout has a drawer, a navigation drawer
 * with a forum header and menu entries is built, and every use of the drawer toggle is guarded by
 * the same null check on drawerLayout. The drawer's Bookmark entry is marked again whenever the
 * window regains focus.
 */
package com.syvetor.ezforum;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.NavDrawerAdapter;
import com.syvetor.ezforum.adapter.NavDrawerItem;
import com.syvetor.ezforum.adapter.NavMenuItem;

import java.util.ArrayList;

public class ActivityBookmark extends BaseActivity{
    /**
     * Static, so the list and forum loaded here are reachable through the class without a
     * reference to this activity; each onCreate replaces them.
     */
    static ArrayList<ItemThread> threads = new ArrayList<ItemThread>();
    public static ItemForum forum;
	DrawerLayout drawerLayout;
	ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	ArrayList<NavDrawerItem> drawerItems;
	static int forumId;
	int selectedItem = 0;
	Boolean loggedIn=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		// Falls back to forum id 1 when none is stored; the parser is pointed at this forum before
		// its login state is read below.
		forumId = prefs.getInt("forumid", 1);
		forum = dbHelper.getForum(forumId);
		parser.setForum(forum);
		threads = dbHelper.getBookmarks(forumId);
		if(parser.isLoggedIn())
			loggedIn=true;
		drawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);
		// Layouts without a drawer leave drawerLayout null; then no toggle is created and the home
		// button stays off.
		if(drawerLayout!=null){	
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
			drawerToggle = new BookmarkDrawerToggle(this, this, drawerLayout,
	                R.drawable.ic_drawer, R.string.navigation_drawer_open,R.string.navigation_drawer_close);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		Fragment fragment = new BookmarkFragment();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
						.replace(R.id.fragmentContainer, fragment)
						.commit();
		LayoutInflater inflater = getLayoutInflater();
		
		drawerList=(ListView) findViewById(R.id.navigation_drawer);
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.navdrawer_header, drawerList, false);
		ImageView forumIcon = (ImageView)header.findViewById(R.id.forumLogo);
		// Picks the header logo by substring of the software name; anything containing neither
		// phpbb nor vbulletin gets the mybb logo.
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
		// Added as a non-selectable header, so it takes list position 0 and shifts every menu
		// entry down by one.
		drawerList.addHeaderView(header, null, false);
		actionBar.setTitle(forum.getName());
		actionBar.setSubtitle("Bookmark");
		setupNavigationDrawer();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bookmark, menu);
		return true;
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
	public void setup() {
		
	}

	
	public void setupNavigationDrawer() {		
		// The first argument is an id, not a position: Close Forum keeps id 3 though it is added
		// last, after ids 4 to 6, which only logged-in users get.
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
			drawerItems.add(NavMenuItem.create(6, "Message",
					"", false, this));
		}
		drawerItems.add(NavMenuItem.create(3, "Close Forum",
				"", false, this));
		NavDrawerAdapter adapter = new NavDrawerAdapter(this,
				R.layout.navdrawer_item, drawerItems);
		drawerList.setAdapter(adapter);
		drawerList.setOnItemClickListener(new BookmarkDrawerItemClickListener(this));	
		// With the header at 0 and Forum Home at 1, position 2 is the Bookmark entry, marking this
		// screen as the current one.
		drawerList.setItemChecked(2, true);
    }
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the toggle consume the home button to open or close the drawer before the default
		// handling runs.
		if (drawerLayout != null && drawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	        // Restores the mark on Bookmark each time the window comes back into focus.
	        if(hasFocus){
	        	drawerList.setItemChecked(2, true);
	        }
	}

}
