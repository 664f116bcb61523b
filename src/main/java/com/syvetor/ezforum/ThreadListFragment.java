/*
 * Displays a list of threads and opens one through ThreadClickListener when a row is tapped.
 * setThreads uses listView, so it must be called after onCreateView. onActivityCreated, which
 * comes after the view is created, triggers the host's setup. The database helper is opened in
 * onCreate and closed in onDestroy, and the instance is retained across configuration changes.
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

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.ThreadAdapter;

import java.util.ArrayList;

/**
 * Shows threads that the host (ActivityLatest or ActivityProfile) passes in through setThreads.
 * This fragment does not load threads itself.
 */
public class ThreadListFragment extends ListFragment {
	private ListView listView;
	private ThreadAdapter threadAdapter;
	private ForumDatabaseHelper cache;
	/**
	 * The list last passed to setThreads, held by reference.
	 */
	ArrayList<ItemThread> threads;
	/**
	 * Assigned in onAttach; the cast accepts any BaseActivity host.
	 */
	BaseActivity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = new ForumDatabaseHelper(getActivity().getApplicationContext());
		setRetainInstance(true);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// activity was assigned in onAttach, which runs before this.
		activity.setup();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_thread, container,
				false);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(new ThreadClickListener(this));
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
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

	// ------------------------------user-defined---------------------------
	public void setThreads(ArrayList<ItemThread> threads) {
		// Each call builds a new adapter over the given list, replacing the previous adapter.
		this.threads = threads;
		threadAdapter = new ThreadAdapter(getActivity(),
				R.layout.list_thread_item, this.threads);
		
		// listView must already exist from onCreateView.
		listView.setAdapter(threadAdapter);
	}
	
	// ------------------------------end-user-defined-----------------------
}
