/*
 * Lists bookmarked threads from the static ActivityBookmark.threads and lets the user open or
 * remove one from a long-press context menu. onCreateContextMenu records the pressed thread in
 * selectedThread, and onContextItemSelected then acts on it. Removal asks for confirmation and
 * hands the choice to BookmarkRemoveDialogListener. Opening stores the thread as JSON under
 * current_thread through the activity's prefsEditor and also puts it in the intent for
 * ActivityOpenThread. The instance is retained across configuration changes.
 */
package com.syvetor.ezforum;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.ThreadAdapter;
import com.google.gson.Gson;

public class BookmarkFragment extends ListFragment {
	private ListView listView;
	/**
	 * Assigned in onActivityCreated, so it is null before then; onContextItemSelected uses it for
	 * the preference editor.
	 */
	BaseActivity activity;
	ThreadAdapter threadAdapter;
	/**
	 * Thread under the last long-pressed row, so the context menu must have been built before a
	 * menu item is handled.
	 */
	ItemThread selectedThread;

	public BookmarkFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRetainInstance(true);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity  = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bookmark, container,
				false);
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnItemClickListener(new BookmarkFragmentItemClickListener(this));
		// A long press on a row now reaches onCreateContextMenu below.
		registerForContextMenu(listView);
		return rootView;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                          ContextMenu.ContextMenuInfo menuInfo) {
	      super.onCreateContextMenu(menu, v, menuInfo);
	      getActivity().getMenuInflater().inflate(R.menu.context_menu_bookmark, menu);	      
	      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	      // threadAdapter is created in onViewCreated, which runs right after onCreateView, so it
	      // exists before any long press; info.position is the pressed row's index.
	      selectedThread = threadAdapter.getThread(info.position);
	      menu.setHeaderTitle("Action");
	  }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean actionReturn = false;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	
	      switch (item.getItemId()) {
	      case R.id.menu_delete:
	    	  builder.setTitle("Remove Bookmark");
	  		builder.setMessage("Are you sure want to remove from bookmark?");
	  		builder.setPositiveButton("Ok", new BookmarkRemoveDialogListener(this));
	  		builder.setNegativeButton("Cancel", null);
	  		builder.show();
	          break;
	      case R.id.menu_open:
	    	  Intent myIntent = new Intent(getActivity(), ActivityOpenThread.class);
	  		Bundle myBundle = new Bundle();
	  		// The thread travels two ways: as a Parcelable extra in the intent and as JSON in
	  		// preferences. commit writes synchronously, so the JSON is stored before the activity
	  		// starts.
	  		myBundle.putParcelable("thread", selectedThread);
	  		
	  		Gson gson = new Gson();
	  		String json = gson.toJson(selectedThread);
	  		activity.prefsEditor.putString("current_thread", json);
	  		activity.prefsEditor.commit();
	  		
	  		myIntent.putExtras(myBundle);
	  		
	  		startActivity(myIntent);
	          break;
	      default:
	          actionReturn = super.onContextItemSelected(item);
	          break;
	      }
	      
	      return actionReturn;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The adapter is built even when ActivityBookmark.threads is null, but it is only attached
		// when the list exists, so a null list leaves the view with no adapter.
		threadAdapter = new ThreadAdapter(getActivity(),
				R.layout.list_thread_item, ActivityBookmark.threads);
		if (ActivityBookmark.threads != null) {
			listView.setAdapter(threadAdapter);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
}
