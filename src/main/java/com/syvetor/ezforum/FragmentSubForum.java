/*
 * Retained list fragment that shows the sub-forums of a category inside ActivityOpenCategory. Its
 * view is inflated from the shared thread layout. Item clicks go to SubForumItemClickListener, and
 * the list gets a context menu. The host pushes data in through showSubForums, which builds a
 * fresh CategoryAdapter on each call. The fragment opens its own database helper and closes it in
 * onDestroy.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.app.ListFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvetor.ezforum.adapter.CategoryAdapter;
import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemCategory;

import java.util.ArrayList;

public class FragmentSubForum extends ListFragment {
	private ListView listView;
	CategoryAdapter subForumAdapter;
	private ForumDatabaseHelper dbHelper;
	private ArrayList<ItemCategory> subForums;
	ActivityOpenCategory host;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new ForumDatabaseHelper(getActivity()
				.getApplicationContext());
		// Keeps this instance across configuration changes, so fields such as subForums survive
		// while onCreateView still rebuilds the list view.
		setRetainInstance(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_thread, container, false);
		listView = (ListView) v.findViewById(R.id.listview);
		listView.setOnItemClickListener(new SubForumItemClickListener(this));
		registerForContextMenu(listView);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the fragment can attach only to an ActivityOpenCategory; any other host
		// throws ClassCastException.
		host = (ActivityOpenCategory) activity;
	}

	/**
	 * Must run after onCreateView, because it sets the adapter on listView.
	 */
	public void showSubForums(ArrayList<ItemCategory> subForums) {
		this.subForums = subForums;
		subForumAdapter = new CategoryAdapter(getActivity(),
				R.layout.list_subcategory_item, this.subForums);
		listView.setAdapter(subForumAdapter);
	}

	@Override
	public void onDestroy() {
		dbHelper.closeDatabase();
		dbHelper.close();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
