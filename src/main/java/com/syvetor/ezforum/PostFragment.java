/*
 * Shows one page of a forum thread in a WebView and drives its pagination. The host
 * ActivityOpenThread fetches posts and passes each result to updatePage. updatePage settles the
 * page count, sets up the first, previous, next, last and go-to buttons, rebuilds the page-picker
 * dialog, and loads the posts wrapped in a styled HTML page. The button and dialog listeners set
 * activity.page and call activity.loadPost, which leads back to updatePage. PostWebViewClient
 * handles links tapped inside the page.
 */
package com.syvetor.ezforum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.ezforum.parser.ForumParser;

public class PostFragment extends ListFragment {
	/**
	 * Highest page count seen so far. updatePage only ever raises it and keeps it at least as
	 * large as currentPage.
	 */
	int totalPages = 1;
	/**
	 * The page currently shown, counted from 1. updatePage sets it; the next, previous and
	 * page-picker listeners read it.
	 */
	int currentPage = 1;
	 
	/**
	 * The host activity, set in onAttach. The listeners share it: they change its page and call
	 * its loadPost.
	 */
	ActivityOpenThread activity;
	ImageButton firstPageButton;
	ImageButton lastPageButton;
	ImageButton prevPageButton;
	ImageButton nextPageButton;
	Button gotoPageButton;

	View pagination;

	ForumParser parser;
	/**
	 * Null until showPageDialog first runs. It is rebuilt on every updatePage call that shows the
	 * pagination bar.
	 */
	AlertDialog.Builder pageDialogBuilder;
	ItemForum forum;

	private ForumDatabaseHelper dbHelper;

	private WebView webView;

	public PostFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new ForumDatabaseHelper(getActivity()
				.getApplicationContext());
		// Keeps this instance, along with totalPages and currentPage, when the activity is
		// recreated after a configuration change.
		setRetainInstance(true);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onAttach has already stored the activity, so its parser can be taken here. Control then
		// passes to activity.setup.
		parser =activity.parser;
		activity.setup();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_post, container,
				false);

		pagination = rootView.findViewById(R.id.pagination);
		firstPageButton = (ImageButton) rootView.findViewById(R.id.firstpage);
		lastPageButton = (ImageButton) rootView.findViewById(R.id.lastpage);
		prevPageButton = (ImageButton) rootView.findViewById(R.id.prev);
		nextPageButton = (ImageButton) rootView.findViewById(R.id.next);
		gotoPageButton = (Button) rootView.findViewById(R.id.gotopage);
		webView = (WebView) rootView.findViewById(R.id.webView);
        // JavaScript is turned on because the wrapped page loads jQuery from the app's assets.
        webView.getSettings().setJavaScriptEnabled(true); 
        // Sends link taps in the posts to PostWebViewClient, which opens most of them in other
        // screens.
        webView.setWebViewClient(new PostWebViewClient(this));
		firstPageButton.setOnClickListener(new FirstPageClickListener(this));
		lastPageButton.setOnClickListener(new LastPageClickListener(this));
		prevPageButton.setOnClickListener(new PrevPageClickListener(this));
		nextPageButton.setOnClickListener(new NextPageClickListener(this));
		gotoPageButton.setOnClickListener(new GotoPageClickListener(this)); 
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This cast fails with a ClassCastException if the host is any activity other than
		// ActivityOpenThread.
		this.activity = (ActivityOpenThread) activity;
	  }

	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database first and then the helper, once the retained fragment is finally
		// destroyed.
		dbHelper.closeDatabase();
		dbHelper.close();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Called with a freshly loaded page, where page is the requested page number and post carries
	 * the HTML, forum name, page count and reply permission. totalPages must be settled before the
	 * pagination bar and the page dialog are built from it.
	 */
	public void updatePage(int page,  int threadPageCount,
			ItemPost post) {
		 
		// Clears the refreshthread preference; commit writes it synchronously.
		activity.prefsEditor.putBoolean("refreshthread", false);
	    activity.prefsEditor.commit();
	    this.currentPage  = page;
		forum = activity.forum;
		// forum and parser are refreshed from the activity, so PostWebViewClient checks links
		// against the current forum.
		parser.setForum(forum);
		 // An empty forum name leaves the existing subtitle unchanged.
		 if (!post.getForumName().equals("")) {
			 activity.actionBar.setSubtitle(post.getForumName());
		 }
		 activity.canReply = post.getCanReply();
		 // Rebuilds the options menu so that it reflects the new canReply value.
		 activity. invalidateOptionsMenu() ;
		// totalPages only grows. For example, with a previous value of 3, a reported count of 2
		// and page 5, it stays 3 and then becomes 5.
		if (post.getPageCount() > totalPages)
			totalPages = post.getPageCount();
		if (totalPages < currentPage)
			totalPages = currentPage;
		// A single page hides the whole bar. In that case the page dialog is not rebuilt, and
		// pageDialogBuilder keeps whatever value it already had.
		if (totalPages == 1
				) {
			// not enough to show several page
			pagination.setVisibility(View.GONE);

		} else {
			showPageDialog();
			pagination.setVisibility(View.VISIBLE);
			gotoPageButton.setText("Page "+currentPage);
			// All four buttons are re-enabled first, and the checks below then turn off the ones
			// at an edge. For example, page 1 of 4 disables first and previous, page 4 of 4
			// disables last and next, and page 2 of 4 leaves all four enabled.
			firstPageButton.setEnabled(true);
			lastPageButton.setEnabled(true);
			prevPageButton.setEnabled(true);
			nextPageButton.setEnabled(true);
			firstPageButton.setClickable(true);
			lastPageButton.setClickable(true);
			prevPageButton.setClickable(true);
			nextPageButton.setClickable(true);
			if (currentPage == 1) {
				// disable first_page and prev_page if first page;
				firstPageButton.setClickable(false);
				firstPageButton.setEnabled(false);
				prevPageButton.setEnabled(false);
				prevPageButton.setClickable(false);

			}

			if (currentPage == totalPages) {
				// disable last_page and next_page if last page;
				lastPageButton.setClickable(false);
				lastPageButton.setEnabled(false);
				nextPageButton.setClickable(false);
				nextPageButton.setEnabled(false);
			}
		}
		
		String styledContent = "";
		 String content = post.getPostsHtml();
		 styledContent = styledContent + "<html><head>";
		 styledContent = styledContent + "<meta charset='utf-8'>";
		 styledContent = styledContent + "<meta name='viewport' content='width=device-width, initial-scale=1'>";
		 styledContent = styledContent + "<meta name='HandheldFriendly' content='true'>";
		 styledContent = styledContent + "<meta name='MobileOptimized' content='320'>";
		 styledContent = styledContent + "<meta http-equiv='cleartype' content='on'>";
		 styledContent = styledContent + "<link rel=stylesheet href='file:///android_asset/css/bootstrap.min.css'/>";
		 styledContent = styledContent + "<link rel=stylesheet href='file:///android_asset/css/style.css'/>";
		 styledContent = styledContent + "<link rel=stylesheet href='file:///android_asset/css/hidesignature.css'/>";
		 // This extra stylesheet is linked only when the user is not logged in.
		 if (!activity.loggedIn){
			 styledContent = styledContent + "<link rel=stylesheet href='file:///android_asset/css/hidefooter.css'/>"; 	 
		 }
		 styledContent = styledContent + "<script src='file:///android_asset/js/jquery-2.1.1.min.js'></script>";
		 styledContent = styledContent + "</head>";
		 styledContent = styledContent + "<body>";
		 styledContent = styledContent + content;
		 styledContent = styledContent + "</body></html>";
		 // The forum URL is used as the base URL, so relative links and images in the posts
		 // resolve against the forum's site.
		 webView.loadDataWithBaseURL(forum.getUrl(), styledContent, "text/html", "utf-8", null);
		
	}

	/**
	 * Rebuilds the page picker with one entry per page, labelled "Page 1" through "Page N" where N
	 * is totalPages. PageSelectListener parses these labels back into numbers, so the two formats
	 * must match.
	 */
	private void showPageDialog() {
		pageDialogBuilder = new AlertDialog.Builder(activity);
		pageDialogBuilder.setTitle("Goto Page : ");

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.select_dialog_item);

		for (int i = 1; i <= totalPages; i++)
			arrayAdapter.add("Page " + i);

		pageDialogBuilder.setNegativeButton("Cancel",
				new PageDialogCancelListener(this));
		pageDialogBuilder.setAdapter(arrayAdapter, new PageSelectListener(this,
				arrayAdapter));
	}

}
