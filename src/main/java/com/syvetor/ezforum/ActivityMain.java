/*
 * Home screen that lists saved forums and switches to a form for adding or editing one. Two
 * containers share the screen and only one is visible. homeVisible, editingForum and the list
 * container's visibility decide what the back key does and which action items show, and each
 * switch calls invalidateOptionsMenu. Picking a forum goes through selectForum, which either opens
 * it directly or first logs in with an asynchronous form request. openForum copies the session
 * cookies into the WebView cookie store, stores the forum id and starts the forum screen.
 */
package com.syvetor.ezforum;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class ActivityMain extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private ForumListFragment homeFragment = null;
	AddForumFragment addFragment = null;
	private FrameLayout homeContainer;
	private FrameLayout addContainer;
	/**
	 * True while the forum list is shown; only then does back finish the activity.
	 */
	private Boolean homeVisible = true;
	Future<Response<String>> loginRequest;
	ProgressDialog progressDialog;
	String loginParams="";
	ItemForum forum;
	public String loginUrl;
	/**
	 * Set when the login attempt should go over https; selectForum resets it for each newly chosen
	 * forum.
	 */
	Boolean useHttps = false;
	/**
	 * Set only by editForum, and cleared when the add action opens an empty form.
	 */
	Boolean editingForum = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_main);
		// Registered so that a change to the restore preference reloads the forum list.
		prefs.registerOnSharedPreferenceChangeListener(this);
		homeContainer = (FrameLayout) findViewById(R.id.homeFragment);
		addContainer = (FrameLayout) findViewById(R.id.addFragment);
		// Both fragments are looked up before being added, so a recreation reuses the ones the
		// manager kept instead of stacking new ones.
		homeFragment = (ForumListFragment) fragmentManager
				.findFragmentById(R.id.homeFragment);
		if (homeFragment == null) {
			homeFragment = new ForumListFragment();
			fragmentManager.beginTransaction()
					.add(R.id.homeFragment, homeFragment).commit();
		}
		addFragment = (AddForumFragment) fragmentManager
				.findFragmentById(R.id.addFragment);
		if (addFragment == null) {
			addFragment = new AddForumFragment();
			fragmentManager.beginTransaction()
					.add(R.id.addFragment, addFragment).commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.main, menu);
			// With the list hidden, the form is showing: save replaces add, and delete is offered
			// only when an existing forum is being edited.
			if(homeContainer.getVisibility() == View.GONE){
				menu.findItem(R.id.action_addforum).setVisible(false);
				menu.findItem(R.id.action_saveforum).setVisible(true);
				if(editingForum)
					menu.findItem(R.id.action_deleteforum).setVisible(true);
				else
					menu.findItem(R.id.action_deleteforum).setVisible(false);
			}
			else{
				menu.findItem(R.id.action_addforum).setVisible(true);
				menu.findItem(R.id.action_saveforum).setVisible(false);
				menu.findItem(R.id.action_deleteforum).setVisible(false);
			}
			return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_addforum:
			editingForum = false;
			homeVisible = false;
			homeContainer.setVisibility(View.GONE);
			addContainer.setVisibility(View.VISIBLE);
			addFragment.resetForm();
			invalidateOptionsMenu();
		break;
		case R.id.action_saveforum:
			addFragment.submitForm();
		break;
		case R.id.action_deleteforum:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Delete Forum");
			alert.setMessage("Are you sure want to delete this forum?");
			alert.setPositiveButton("Ok", new MainDialogOkListener(this));
			alert.setNegativeButton("Cancel", null); 			
			alert.show(); 
		break;
		case R.id.action_settings:
			startActivity(new Intent(this, ActivitySettings.class));
			break;
		case R.id.action_about:
			startActivity(new Intent(this, ActivityAbout.class));
			break;
		case R.id.action_rate:
			// Tries the store app's market scheme first and falls back to the web store page when
			// no activity can handle it.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://play.google.com/store/apps/details?id="
								+ getPackageName())));
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onRefresh() {
		// Returns from the form to the list and refreshes it; the back key also comes here while
		// the form is showing.
		homeVisible = true;
		homeFragment.refreshForums();
		homeContainer.setVisibility(View.VISIBLE);
		addContainer.setVisibility(View.GONE);
		invalidateOptionsMenu();
	}
	
	@Override
	public void setup() {
		homeFragment.refreshForums();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("restore")) {
			homeFragment.refreshForums();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (homeVisible)
			super.onBackPressed();
		else
			onRefresh();
	}
	
	public void editForum(ItemForum forum){
		homeVisible = false;
		homeContainer.setVisibility(View.GONE);
		addContainer.setVisibility(View.VISIBLE);
		addFragment.fillForm(forum);
		editingForum = true;
		invalidateOptionsMenu();
	}
	
	public void selectForum(ItemForum forum){
		useHttps=false;
		this.forum = forum;
		parser.setForum(this.forum);
		// Clears the Ion cookie store so cookies of a previously chosen forum are not sent to this
		// one.
		loader.getCookieMiddleware().clear();
		loginParams = this.forum.getSecurityToken();
		// Guest forums open at once; otherwise saved cookies are tried first, and a login request
		// is made only when loading them fails.
		if(!this.forum.getGuest()){
			if(parser.loadCookies())
				openForum();
			else
				login();	
		}
		else
			openForum();
	}
	
	public void openForum(){
		CookieSyncManager.createInstance(this);
       	CookieManager cookieManager = CookieManager.getInstance();
       	// Clears every WebView cookie, then copies in each cookie Ion holds for the forum URL,
       	// tagged with the forum's cookie domain, so web views share the login session.
       	cookieManager.removeAllCookie();
       	List<HttpCookie> cookies = loader.getCookieMiddleware().getCookieStore().get(URI.create(forum.getUrl()));
       	for (HttpCookie cookie : cookies) {
       		String cookieString = cookie.getName()+"="+cookie.getValue()+";    domain="+forum.getCookieDomain();
			AppUtils.doNothing(cookieString);
            cookieManager.setCookie(forum.getCookieDomain(), cookieString);
            CookieSyncManager.getInstance().sync();
       	}
       	// clear() wipes every stored preference, not only the forum id, before writing the id that
       	// the other screens read as forumid.
       	prefsEditor.clear();
		prefsEditor.putInt("forumid", forum.getForumId());
		prefsEditor.commit();
		startActivity(new Intent(this, ActivityOpenForum.class));
	}
	
	public void login(){
		parser.setForum(forum);
		Map params = parser.buildLoginParams(forum, loginParams);
		loginUrl = forum.getUrl()+parser.getLoginUrl();
		// On an https attempt the http scheme is swapped and the existing dialog only gets a new
		// message, so progressDialog must already exist from a plain attempt; otherwise a new
		// indeterminate, non-cancelable dialog is shown.
		if(useHttps){
			loginUrl = loginUrl.replaceFirst("^http://", "https://");
			progressDialog.setMessage("Trying to Login use https");
		}
		else
			progressDialog =  ProgressDialog.show(this, "Please wait", "Trying to Login", true, false);
		AppUtils.doNothing("doLogin loginurl ="+loginUrl);
		// Sends the built parameters as a form-encoded body with a desktop user agent;
		// MainLoginCallback receives this activity to handle the reply.
		loginRequest = Ion.with(getApplication())
				.load(loginUrl)
				.userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0")
				.setHeader("Content-Type", "application/x-www-form-urlencoded")
				.setBodyParameters(params)
				.asString().withResponse()
				.setCallback(new MainLoginCallback(this));
	}
}
