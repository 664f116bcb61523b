/*
 * Lists the threads found by a search and supports loading further pages. ActivitySearch delivers
 * each batch of results to showResults. For a fresh search, showResults starts a new list. When
 * LoadMoreClickListener has set loadingMore, it instead appends the batch, skipping threads
 * already listed. LoadMoreClickListener uses currentPage and pageSize to build the next request,
 * and the item click listener reads threads to open the tapped thread.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.app.ListFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.ThreadAdapter;
import com.syvetor.ezforum.parser.ForumParser;

import java.util.ArrayList;

public class SearchResultFragment extends ListFragment {
	ListView resultListView;
	/**
	 * The current result list; item clicks index into it by position.
	 */
	ArrayList<ItemThread> threads;
	View footer;
	ActivitySearch activity;
	TextView loadMoreView;
 
  
	private ForumParser parser;
	private ThreadAdapter threadAdapter;
	private TextView gotoTopView;
	private LinearLayout footerButtons;
	private ProgressBar progressMore;
	private ForumDatabaseHelper dbHelper;
	private TextView titleView;
	/**
	 * The last page loaded. It is 1 after a fresh search and goes up by one for each appended
	 * batch.
	 */
	int currentPage=1;
	private int titleOnly;
	/**
	 * Number of results requested per load-more page. Each fresh search resets it to the size of
	 * its first batch.
	 */
	int pageSize = 50;
	/**
	 * LoadMoreClickListener sets this before fetching; showResults clears it and appends instead
	 * of replacing.
	 */
	boolean loadingMore = false;
	private String keyword;
	private String forumChoiceId;
	private String searchId;

	public SearchResultFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new ForumDatabaseHelper(getActivity()
				.getApplicationContext());
		// Keeps this instance, and with it the list state, when the activity is recreated after a
		// configuration change.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parser = activity.parser;
		// The activity's parser is taken here, after attach, and then activity.setup is called.
		activity.setup();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_thread, container,
				false);
		resultListView = (ListView) rootView.findViewById(R.id.listview);
		footer = rootView.findViewById(R.id.footer);
		gotoTopView = (TextView) rootView.findViewById(R.id.gotop);
		loadMoreView = (TextView) (rootView.findViewById(R.id.loadmore));
		progressMore = (ProgressBar) rootView.findViewById(R.id.progressmore);
		footerButtons = (LinearLayout) rootView
				.findViewById(R.id.footer_buttons);
		titleView = (TextView) rootView.findViewById(R.id.title);
		resultListView
				.setOnItemClickListener(new SearchResultItemClickListener(this));
		resultListView.setOnScrollListener(new SearchResultScrollListener(this));
		loadMoreView.setOnClickListener(new LoadMoreClickListener(this));
		gotoTopView.setOnClickListener(new GoToTopClickListener(this));
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ActivitySearch) activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
	 * Takes one of two paths. If loadingMore is set, it appends the batch; otherwise it replaces
	 * the list and stores the query for later pages.
	 */
	public void showResults(ArrayList<ItemThread> results, int titleOnly, String keyword, String forumChoiceId, String searchId) {
		if (loadingMore) {
			// The next page (Load more) is appended, without the threads already listed.
			loadingMore = false;
			// The page count goes up even when every result was a duplicate and nothing is added.
			currentPage++;
			for (ItemThread t : results) {
				// The duplicate check asks the adapter, so a thread already shown from an earlier
				// page is skipped.
				if (!threadAdapter.containsThread(t)) {
					threads.add(t);
				}
			}
			threadAdapter.notifyDataSetChanged();
			// Returns before the fields below are set, so the query stored by the fresh search
			// stays in force.
			return;
		}
		this.threads = results;
		this.titleOnly = titleOnly;
		this.keyword=keyword;
		this.forumChoiceId =forumChoiceId;
		this.searchId=searchId;
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("search result for : "+this.keyword);
		currentPage = 1;
		 // pageSize follows the first batch. For example, 30 results make later load-more requests
		 // ask for 30 per page.
		 pageSize = this.threads.size();
		// A new adapter replaces any previous one, so the results of an earlier search are no
		// longer shown.
		threadAdapter = new ThreadAdapter(getActivity(),
				R.layout.list_thread_item, threads);
		resultListView.setAdapter(threadAdapter);  
	}

 
 
}
