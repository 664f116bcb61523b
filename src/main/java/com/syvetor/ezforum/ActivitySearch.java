/*
 * Runs the forum search screen, switching between a form container, a result container and a
 * progress view. onCreate loads the forum, restores cached search parameters from JSON, builds the
 * drawer, and attaches a SearchFragment and a SearchResultFragment. For vBulletin forums, or when
 * no parameters are cached, it first requests a security token. searchForums sends the query with
 * that token, fetchSearchResults loads further pages from nextUrl, and showResults shows either
 * the results or the form again. The searching flag blocks the back key while any of these
 * requests runs.
 */
package com.syvetor.ezforum;

import android.content.res.Configuration;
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
import com.google.gson.Gson;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ActivitySearch extends BaseActivity {
	DrawerLayout drawerLayout;
	ListView navigationList;
	ArrayList<NavDrawerItem> navigationItems;  
	private ActionBarDrawerToggle drawerToggle;
	public ItemForum forum;
	public int forumId;
	/**
	 * searchRequest is shared by the token request and the search itself, while fetchRequest
	 * carries only follow-up page loads.
	 */
	Future<Response<String>> searchRequest,fetchRequest;
	SearchFragment formFragment;
	SearchResultFragment resultFragment;
	View progressContainer, formContainer, resultContainer;
	TextView progressText;
	ProgressBar progressBar;
	Button retryButton;
	/**
	 * token is sent with every search's parameters; an empty errorMessage makes showResults use
	 * its generic message.
	 */
	String token,requestType,errorMessage = "";
	public int titleOnly;
	int navItemId = 0,pageCount = 0;
	public String keyword, forumChoiceId,searchId;
	ArrayList<ItemThread> threads;
	/**
	 * Starts empty so the isEmpty check in onCreate works when nothing is cached.
	 */
	public ArrayList<NameValuePair>searchParams = new ArrayList<NameValuePair>();
	/**
	 * While searching is true, onBackPressed ignores the back key.
	 */
	Boolean searching = false,loggedIn = false;
	/**
	 * fetchSearchResults loads nextUrl exactly as stored, without prepending the forum base URL.
	 */
	String nextUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		formContainer = findViewById(R.id.fragmentForm);
		resultContainer = findViewById(R.id.fragmentResult);
		
		forumId = prefs.getInt("forumid", 1);
		forum = dbHelper.getForum(forumId);
		parser.setForum(forum);
		
		// A null result means no parameters are cached for this forum, and searchParams then stays
		// empty.
		String jsonParams = dbHelper.getCache(forumId, "search", "scategories", 1);
		if(jsonParams!=null){ //check if parameters exist
			// The TypeToken subclass gives Gson the full generic list type, which erasure would
			// otherwise lose, so the JSON is rebuilt as a list of NameValuePair.
			Type collectionType = new SearchParamsTypeToken(this).getType();
            Gson gson = new Gson();
            searchParams = gson.fromJson(jsonParams, collectionType);
		}
			
		if(parser.isLoggedIn()){
			loggedIn = true;
		}
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(drawerLayout!= null){
        	drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
    		drawerToggle = new SearchDrawerToggle(this, this, drawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, 
    				R.string.navigation_drawer_close);			
    		actionBar.setDisplayHomeAsUpEnabled(true);
    		actionBar.setHomeButtonEnabled(true);
        }
        
        LayoutInflater inflater=getLayoutInflater();
        navigationList = (ListView) findViewById(R.id.navigation_drawer);
        ViewGroup header=(ViewGroup)inflater.inflate( R.layout.navdrawer_header, navigationList, false);
        ImageView logoImage = (ImageView) header.findViewById(R.id.forumLogo);
        
        if (forum.getSoftware().contains("phpbb")) {
			logoImage.setImageResource(R.drawable.phpbb);
		} else if (forum.getSoftware().contains("vbulletin")) {
			logoImage.setImageResource(R.drawable.vbulletin);
		}else {
			logoImage.setImageResource(R.drawable.mybb);
		}
        TextView titleText = (TextView) header.findViewById(R.id.forumName);
        TextView subtitleText = (TextView) header.findViewById(R.id.forumUser);
        titleText.setText(forum.getName());
        
    	if(loggedIn){
    		subtitleText.setText(forum.getLoginName());
    	} else {
    		subtitleText.setText("Guest");
    	}
        navigationList.addHeaderView(header, null, false);
        
        actionBar.setTitle(forum.getName());
        actionBar.setSubtitle("Search");		
			
		progressContainer = findViewById(R.id.progresscontainer);
		progressText = (TextView) findViewById(R.id.progresstext);
		retryButton = (Button) findViewById(R.id.btnretry);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		retryButton.setOnClickListener(new SearchRetryClickListener(this));
		
		// After recreation the fragment manager already holds the restored fragments, so new ones
		// are added only when none is found, which avoids duplicates.
		formFragment = (SearchFragment) fragmentManager.findFragmentById(R.id.fragmentForm);
		if (formFragment == null) {
			formFragment = new SearchFragment();
			fragmentManager.beginTransaction().add(R.id.fragmentForm,formFragment).commit();
		} 
		
		resultFragment = (SearchResultFragment) fragmentManager.findFragmentById(R.id.fragmentResult);
		if (resultFragment == null) {
			resultFragment = new SearchResultFragment();
			fragmentManager.beginTransaction().add(R.id.fragmentResult,resultFragment).commit();
		} 
		setupNavigation();
		
		// For example, a phpBB forum with cached categories skips this step, while a vBulletin
		// forum always fetches a token first.
		if(forum.getSoftware().contains("vbulletin")||searchParams.isEmpty()){
			requestSecurityToken();
		}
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
        if(drawerLayout!=null){
        	drawerToggle.onConfigurationChanged(newConfig);
        }      
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the screen has no menu actions of its own.
		return true;
	}
	
	public void setupNavigation() {
		navigationItems = new ArrayList<NavDrawerItem>();
		navigationItems.add(NavMenuItem.create(1, "Forum Home", "menu_forum_all",
				false, this));
		navigationItems.add(NavMenuItem.create(2, "Bookmark", "menu_ic_sub",
				false, this));

		// Latest Post (4) and Search (5) are offered only to logged-in users; Close Forum (3)
		// always comes last.
		if (loggedIn) {
			navigationItems.add(NavMenuItem.create(4, "Latest Post", "menu_latest_post",
                    false, this));
			navigationItems.add(NavMenuItem.create(5, "Search", "menu_advance_search",
					false, this));
		}
		navigationItems.add(NavMenuItem.create(3, "Close Forum", "",
				false, this));
		NavDrawerAdapter adapter = new NavDrawerAdapter(this,
				R.layout.navdrawer_item, navigationItems);
		navigationList.setAdapter(adapter);
		navigationList.setOnItemClickListener(new SearchDrawerItemClickListener(this));
		// Positions count the header at 0, so position 4 is the Search entry when the user is
		// logged in.
		navigationList.setItemChecked(4,true);

	}
	
	@Override
	public void setup() {
		formFragment.loadForumChoices();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (drawerLayout != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		if (!searching) {
			if (resultContainer.getVisibility() == View.VISIBLE) {
				resultContainer.setVisibility(View.GONE);
				formContainer.setVisibility(View.VISIBLE);
			} else {
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Fetches search.php?search_type=1 under the forum base URL whatever the forum software,
	 * hiding both form and results until SearchTokenCallback runs.
	 */
	public void requestSecurityToken() {
		requestType = "gettoken";
		searching = true;
		formContainer.setVisibility(View.GONE);
		resultContainer.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		progressText.setText("Please wait.. Get security token");
		progressText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		String searchUrl = forum.getUrl() + "search.php?search_type=1";
		searchRequest = Ion.with(this).load(searchUrl).userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0").asString().withResponse()
		.setCallback(new SearchTokenCallback(this));
	}

	/**
	 * The arguments are kept in fields because showResults later passes them on to the result
	 * fragment.
	 */
	public void searchForums(int titleOnly, String keyword, String forumChoiceId) {
		requestType = "search";
		this.titleOnly = titleOnly;
		this.keyword = keyword;
		this.forumChoiceId = forumChoiceId;
		// Resets the result fragment's loadingMore flag so this search counts as a fresh start,
		// not as loading another page.
		resultFragment.loadingMore = false;
		formContainer.setVisibility(View.GONE);
		resultContainer.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		progressText.setText("Please wait..");
		progressText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		searching = true;
		String fetchUrl = forum.getUrl() + parser.buildSearchUrl("",0,1,titleOnly,keyword,forumChoiceId);
		// The token obtained earlier goes in with the keyword, title-only flag and forum choice.
		Map params = parser.buildSearchParams(keyword, titleOnly, forumChoiceId, token);
		searchRequest = Ion.with(this).load(fetchUrl).userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0")
		.setBodyParameters(params).asString().withResponse().setCallback(new SearchResultCallback(this));
	}
	
	/**
	 * Leaves the visible containers as they are and only shows the spinner, so any results already
	 * shown stay on screen while the next page loads.
	 */
	public void fetchSearchResults(){
		searching = true;
		requestType = "fetchSearch";
		progressText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		invalidateOptionsMenu();
		fetchRequest = Ion.with(this).load(nextUrl).userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0").asString()
				.withResponse().setCallback(new SearchResultsFetchCallback(this));
	}
	
	/**
	 * threads must be set by the time this runs. With no results the form comes back, and the
	 * toast shows errorMessage when it is non-empty, otherwise a generic not-found text.
	 */
	public void showResults() {
		if (threads.size() > 0) {
			resultContainer.setVisibility(View.VISIBLE);
			progressContainer.setVisibility(View.GONE);
			resultFragment.showResults(threads,titleOnly,keyword, forumChoiceId,searchId);
		} else {
			formContainer.setVisibility(View.VISIBLE);
			progressContainer.setVisibility(View.GONE);
			if(errorMessage.equals("")){
				AppUtils.showToast(this, "Search not found.. Some forum require you to wait for 90 seconds before another search");
			} else {
				AppUtils.showToast(this, errorMessage);
			}
			
		}
	}
	
}
