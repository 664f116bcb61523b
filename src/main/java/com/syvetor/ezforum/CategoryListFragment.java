/*
 * Shows a forum's categories as an expandable list. They come from the local database when
 * present; otherwise the forum's index page is fetched and parsed. loadCategories needs parser,
 * which onActivityCreated copies from the host ActivityOpenForum. A fetch goes through an Ion
 * request whose CategoryListLoadCallback fills categories, caches them and calls showCategories.
 * Taps on child rows go to CategoryChildClickListener, and the instance is retained across
 * configuration changes.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.syvetor.ezforum.adapter.CategoryExpandableAdapter;
import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemCategory;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.parser.ForumParser;
import com.syvetor.ezforum.parser.PageParser;
import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

public class CategoryListFragment extends ListFragment {
	private ExpandableListView listView;
	/**
	 * Opened in onCreate and closed in onDestroy; CategoryListLoadCallback also uses it to save
	 * categories and update the forum.
	 */
	ForumDatabaseHelper cache;
	ArrayList<ItemCategory> categories;
	CategoryExpandableAdapter categoryAdapter;
	ProgressDialog progressDialog;
	ItemForum forum;
	/**
	 * Parse result of the last fetched index page, set by CategoryListLoadCallback.
	 */
	PageParser parsedPage;
	ActivityOpenForum activity;
	ForumParser parser;
	/**
	 * Pending index request; the callback sets it back to null when the request finishes.
	 */
	Future<Response<String>> categoryRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = new ForumDatabaseHelper(getActivity().getApplicationContext());
		setRetainInstance(true);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// parser is copied from the host before setup runs, so anything setup triggers can use it.
		parser = activity.parser;
		activity.setup();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, container,
				false);
		listView = (ExpandableListView) view.findViewById(R.id.listview);
		
		listView.setOnChildClickListener(new CategoryChildClickListener(this));
		return view;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be an ActivityOpenForum.
		this.activity = (ActivityOpenForum) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cache.closeDatabase();
		cache.close();
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	public void loadCategories(ItemForum forum) {
		this.forum = forum;
		parser.setForum(this.forum);
		// Only a null result triggers a network fetch; an empty list from the database is shown as
		// it is.
		categories = cache.getCategories(this.forum.getForumId());
		if (categories == null) {
			fetchCategories();	
		} else {
			showCategories();
		}	    
    }
	
	
	
	//---------user-defined-method----------
	public void fetchCategories() {

		// The dialog is indeterminate and cannot be cancelled. CategoryListLoadCallback dismisses it
		// on every outcome.
		progressDialog = ProgressDialog.show(
				getActivity(), "Please wait",
				"Get Categories", true, false);
		// The index file name is appended straight to the forum URL, with no separator added.
		String requestUrl = forum.getUrl() + forum.getIndexFile();
		AppUtils.doNothing("fethCategories :" + requestUrl);
		// This request sends a desktop browser user agent. The Future is kept in categoryRequest,
		// and CategoryListLoadCallback runs once a response or an error arrives.
		categoryRequest = Ion.with(getActivity()).load(requestUrl)
				.userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0").asString()
				.withResponse().setCallback(new CategoryListLoadCallback(this));
		
	}

	/**
	 * Puts a new adapter over the current categories on the list each time it is called, so the
	 * list shows the latest load; listView must already exist from onCreateView.
	 */
	public void showCategories() {

		categoryAdapter = new CategoryExpandableAdapter(getActivity(),
				categories);       
        listView.setAdapter(categoryAdapter);
        
	}

}
