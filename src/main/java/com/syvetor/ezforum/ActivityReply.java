/*
 * Runs the screen for writing a reply to a thread, optionally pre-filled with a quoted post.
 * onCreate reads the thread, post and quote ids from the intent, loads the forum saved in
 * preferences, builds the drawer header and menu, then either downloads smilies or builds the
 * smiley dialog from the stored list. The four network steps (smilies, presubmit, getquote,
 * submit) each record their kind in requestType, set busy and store their Ion future in the one
 * request field, which onDestroy cancels. Sending goes through a confirmation dialog whose
 * positive button is handled by ReplyMessageDialogListener.
 */
package com.syvetor.ezforum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetor.ezforum.adapter.IconListAdapter;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.NavDrawerAdapter;
import com.syvetor.ezforum.adapter.NavDrawerItem;
import com.syvetor.ezforum.adapter.NavMenuItem;
import com.syvetor.ezforum.adapter.Smiley;
import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;
import java.util.Map;

public class ActivityReply extends BaseActivity{
	ItemThread thread;
	ItemForum forum;
	ArrayList<Smiley> smilies;
	/**
	 * Holds only the most recently started request; each request method overwrites it, so
	 * onDestroy can cancel only that one.
	 */
	Future<Response<String>> request;
	EditText contentEditText;
	ImageButton  imageTagButton, urlTagButton,smileyButton;
	Dialog smiliesDialog;
	ProgressDialog progressDialog;
  	/**
  	 * forumId comes from the "forumid" preference and keys both the forum record and the stored
  	 * smilies.
  	 */
  	int navItemId = 0, forumId;
	/**
	 * While busy is true, onCreateOptionsMenu returns false, so after invalidateOptionsMenu the
	 * send and cancel actions disappear.
	 */
	Boolean loggedIn = false,busy = false;
	/**
	 * Set at the start of each request method to "smilies", "presubmit", "getquote" or "submit",
	 * recording which step was started last.
	 */
	String requestType = "smilies";
	View progressContainer, formContainer;
	ProgressBar progressBar;
	TextView progressText,titleView;
	Button retryButton;	
	ItemPost post;
	Boolean isQuote = false;
	/**
	 * Read from the extras only when the "quote" flag is true, and later passed to
	 * parser.buildQuoteUrl.
	 */
	String quotePid,quoteTid,quoteFid;
	DrawerLayout drawerLayout;
	ListView navigationList;
	ArrayList<NavDrawerItem> navigationItems;  
	private ActionBarDrawerToggle drawerToggle;
	private int selectedNavItem = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		formContainer = findViewById(R.id.formcontainer);
		titleView = (TextView) findViewById(R.id.title);
		contentEditText = (EditText) findViewById(R.id.editcontent);		
		imageTagButton = (ImageButton) findViewById(R.id.imgtag);
		urlTagButton = (ImageButton) findViewById(R.id.urltag);
		smileyButton = (ImageButton) findViewById(R.id.smiley);
		
		progressContainer = findViewById(R.id.progresscontainer);
		progressText = (TextView) findViewById(R.id.progresstext);
		retryButton = (Button) findViewById(R.id.btnretry);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		retryButton.setOnClickListener(new ReplyRetryClickListener(this));
			
		// The intent must carry a "thread" parcelable: its title is read below without a null
		// check, so a missing extra throws.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			thread = extras.getParcelable("thread");
			post = extras.getParcelable("post");
			isQuote = extras.getBoolean("quote");
			if(isQuote){
				quotePid = extras.getString("pid");
				quoteTid = extras.getString("tid");
				quoteFid = extras.getString("fid");
			}
		} 
		// Falls back to forum id 1 when no forum was chosen, and the returned forum is used
		// unchecked, so that record must exist.
		forumId = prefs.getInt("forumid", 1);
		forum = dbHelper.getForum(forumId);
		// The parser needs the forum before isLoggedIn and any of the URL and parameter builders
		// below are called.
		parser.setForum(forum);
		
		if(parser.isLoggedIn()){
			loggedIn = true;
		}
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Layouts without a drawer leave drawerLayout null, and then drawerToggle is never
        // created, so every later use of drawerToggle is guarded by this same check.
        if(drawerLayout!= null){
        	drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
    		drawerToggle = new ReplyDrawerToggle(this, this, drawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, 
    				R.string.navigation_drawer_close);			
    		actionBar.setDisplayHomeAsUpEnabled(true);
    		actionBar.setHomeButtonEnabled(true);
        }
        LayoutInflater inflater=getLayoutInflater();
        navigationList = (ListView) findViewById(R.id.navigation_drawer);
        ViewGroup header=(ViewGroup)inflater.inflate( R.layout.navdrawer_header, navigationList, false);
        ImageView logoImage = (ImageView) header.findViewById(R.id.forumLogo);
        
        // Chosen by substring in this order: "phpbb" first, then "vbulletin", and any other value,
        // such as an empty string, gets the MyBB logo.
        if (forum.getSoftware().contains("phpbb")) {
			logoImage.setImageResource(R.drawable.phpbb);
		} else if (forum.getSoftware().contains("vbulletin")) {
			logoImage.setImageResource(R.drawable.vbulletin);
		} else {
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
        // The header is added before setupNavigation sets the adapter, because older ListView
        // versions reject headers added after setAdapter.
        navigationList.addHeaderView(header, null, false);
        titleView.setText("Reply to :" + thread.getTitle());
        
		imageTagButton.setOnClickListener(new ReplyImgListener(this));
		urlTagButton.setOnClickListener(new ReplyUrlListener(this));
		smileyButton.setOnClickListener(new ReplySmileyListener(this));
		
		setupNavigation();
		
		// download the smilies when none are stored for this forum yet
		smilies = dbHelper.getSmilies(forumId);
		// In the download branch neither the dialog nor the quote fetch is started here.
		if (smilies.size() == 0) {
			loadSmilies();
		} else {
			showSmiliesDialog();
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
	
	public void setupNavigation() {
		// Ids are not positions: the list is Forum Home (1), Bookmark (2), then Latest Post (4)
		// and Search (5) only when logged in, and Close Forum (3) last, giving 3 or 5 entries.
		navigationItems = new ArrayList<NavDrawerItem>();
		navigationItems.add(NavMenuItem.create(1, "Forum Home", "menu_forum_all",
				false, this));
		navigationItems.add(NavMenuItem.create(2, "Bookmark", "menu_ic_sub",
				false, this));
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
		navigationList.setOnItemClickListener(new ReplyDrawerItemClickListener(this));
		navigationList.setItemChecked(selectedNavItem,true);

	}

	 @Override
	public boolean onCreateOptionsMenu(Menu menu) {
			// Returning false keeps the menu hidden while a request runs.
			if(!busy){
				getMenuInflater().inflate(R.menu.reply, menu);
				return true;
			} else {
				return false;
			}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the home button first; only when it does not consume the tap are
		// the reply actions checked.
		if (drawerLayout != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
		case R.id.action_send:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Submit Reply Message");
			builder.setMessage("Are you sure want to submit reply?");
			// Confirming does not submit here; the listener receives the activity and decides what
			// runs next.
			builder.setPositiveButton("Ok", new ReplyMessageDialogListener(this));
			builder.setNegativeButton("Cancel", null);
			builder.show();
			
			return true;
		case R.id.action_cancel:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Loads the page at the same reply URL that submitReply posts to. Without a network it only
	 * shows a toast, leaving the form visible and busy unchanged.
	 */
	public void sendPreSubmit(){
		requestType = "presubmit";
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			AppUtils.showToast(activity, "Device not connected to internet");
		} else {
			// Swaps the form for a spinner and hides retry while the page loads.
			formContainer.setVisibility(View.GONE);
			progressContainer.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			progressText.setText("Please wait....");		
			busy = true;
			invalidateOptionsMenu();
			String url = forum.getUrl() + parser.buildReplyUrl(post);
			// Sends a plain GET with a desktop Firefox user-agent string and hands the body text
			// plus response metadata to ReplyLoadCallback.
			request = Ion.with(this).load(url).userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0").asString()
			.withResponse().setCallback(new ReplyLoadCallback(this));
			
		}
	}
	
	/**
	 * Same flow as sendPreSubmit, but requests the quote URL built from the three quote ids and
	 * reports to ReplyQuoteCallback.
	 */
	public void fetchQuote(){
		requestType = "getquote";
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			AppUtils.showToast(activity, "Device not connected to internet");
		} else {
			formContainer.setVisibility(View.GONE);
			progressContainer.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			progressText.setText("Please wait....");	
			busy = true;
			invalidateOptionsMenu();
			String url = forum.getUrl() + parser.buildQuoteUrl(quotePid, quoteTid, quoteFid);
			AppUtils.doNothing("getQuote url=" + url);
			request = Ion.with(this).load(url).userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0").asString()
			.withResponse().setCallback(new ReplyQuoteCallback(this));
		}
	}
	
	/**
	 * The text is read before the connectivity check, so what is sent is the editor content at the
	 * moment of the call.
	 */
	public void submitReply(){
		String content = contentEditText.getText().toString();
		requestType = "submit";
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		if (networkInfo == null) {
			AppUtils.showToast(activity, "Device not connected to internet");
		} else {
			// The dialog is indeterminate and not cancelable, so the user cannot dismiss it. The
			// form is not hidden and the menu is not invalidated here.
			progressDialog = ProgressDialog.show(this, "Please wait",  "Submitting...", true, false);
			busy = true;
			String url = forum.getUrl() + parser.buildReplyUrl(post);
			// The form fields come from the parser using the typed content and the post being
			// replied to.
			Map params = parser.buildReplyParams(content, post);
			AppUtils.doNothing("params=" + params.toString());
			AppUtils.doNothing("Submit " + url);
			// setBodyParameters sends params as a form-encoded body to the reply URL; the result
			// goes to ReplySubmitCallback.
			request = Ion.with(this).load(url).userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0").setBodyParameters(params).asString()
					.withResponse().setCallback(new ReplySubmitCallback(this));
		}
		
	}
	
	/**
	 * Unlike the other request methods, this shows the progress view before checking connectivity,
	 * so the offline branch can turn it into a retry screen.
	 */
	public void loadSmilies() {
		requestType = "smilies";
		formContainer.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		progressText.setText("Loading Smilies....");	
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Offline, the spinner and text are replaced by the retry button and busy stays false.
		if (networkInfo == null) {
			retryButton.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			AppUtils.showToast(activity, "Device not connected to internet");
		} else {
			busy = true;
			invalidateOptionsMenu();
			// The smilies page path is a fixed field of the parser, appended to the forum base
			// URL.
			String url = forum.getUrl() + parser.smiliesPath;
			request = Ion.with(this).load(url).userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0").asString()
					.withResponse().setCallback(new SmileyLoadListener(this));
		}
	}
	
	/**
	 * Starts the quote download first when quoting, then builds the smiley dialog without showing
	 * it. It must run before showSmiliesList, which otherwise finds smiliesDialog null.
	 */
	public void showSmiliesDialog() {
		if(isQuote){
			fetchQuote();
		}
		smiliesDialog = new Dialog(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_smilies,null);
		ListView lv = (ListView) view.findViewById(R.id.listview);
		IconListAdapter adapter = new IconListAdapter(this,R.layout.list_smilies_item,smilies);
		lv.setAdapter(adapter);
		// Taps on a smiley go to SmileyItemClickListener, which is given the activity.
		lv.setOnItemClickListener(new SmileyItemClickListener(this));
		smiliesDialog.setContentView(view);
		smiliesDialog.setTitle("Smilies");
	}
	
	public void showSmiliesList(){
		smiliesDialog.show();
	}
	
	@Override
	public void onDestroy() {
		// Cancels the last started request when the screen is destroyed, before the base class
		// tears down.
		if(request!=null){
			request.cancel(true);
		}
		super.onDestroy();
	}
}
