/*
 * Shows saved forums as an animated grid inside ActivityMain, with open, delete, clear cache &
 * cookie and edit offered on a long press. The forum list lives in the static forums field, which
 * refreshForums reloads from the database. ForumItemClickListener and ForumDeleteListener index
 * that same list by grid position. Opening and editing are passed to the host activity, and
 * deletion goes through a confirmation dialog.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ForumListAdapter;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.utils.AppUtils;

import java.util.ArrayList;

public class ForumListFragment extends ListFragment{
	
	/**
	 * Built once in onCreate and reapplied to the grid on every refresh.
	 */
	GridLayoutAnimationController layoutAnimation;
	private GridView gridView;
	
	/**
	 * Being static, it is shared by every instance and outlives the fragment; refreshForums
	 * replaces it and leaves it null when the database returns null.
	 */
	static ArrayList<ItemForum> forums = new ArrayList<ItemForum>();
	ForumListAdapter forumAdapter;
	ForumDatabaseHelper cache;
	
	ActivityMain activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = new ForumDatabaseHelper(getActivity().getApplicationContext());
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.card_anim);
        // Column delay 0 and row delay 0.5 mean cells in a row animate together, and each row
        // starts half the animation's duration after the row before it.
        layoutAnimation  = 
                new GridLayoutAnimationController(anim, 0, 0.5f);
        
        setRetainInstance(true);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity.setup();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The grid_rows integer is used as the column count and is re-read on each change, so the
		// value for the new configuration applies.
		int numberOfColumns = getResources().getInteger(R.integer.grid_rows);
		// gridView is null until onCreateView has run.
		if (gridView != null)
            {
                gridView.setNumColumns(numberOfColumns);
            }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container,
				false);
		gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new ForumItemClickListener(this));
		// A long press on a cell now reaches onCreateContextMenu below.
		registerForContextMenu(gridView);
		return view;
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ActivityMain) activity;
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

	// -----------------------------user-defined-method-------------------------------

	public void refreshForums() {
		// Replaces the static list with a fresh database read; a null result leaves the grid with
		// no adapter.
		forums = cache.getForums();
		if (forums != null) {
			forumAdapter = new ForumListAdapter(getActivity(),
					R.layout.list_forum_item, forums);
			gridView.setAdapter(forumAdapter);
			gridView.setLayoutAnimation(layoutAnimation);
		} else {
			gridView.setAdapter(null);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position indexes forums directly, which holds because the adapter was built over
		// this list.
		ItemForum itemForum = forums.get(info.position);
		menu.setHeaderTitle(itemForum.getName());
		// Item ids 100 to 103 are the ones onContextItemSelected switches on.
		menu.add(0, 100, 0, "Open");
		menu.add(0, 101, 0, "Delete");
		menu.add(0, 102, 0, "Clear Cache & Cookie");
		menu.add(0, 103, 0, "Edit");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		ItemForum itemForum = forums.get(info.position);

		switch (item.getItemId()) {
		case 100:// open
			activity.selectForum(itemForum);
			break;
		case 101:// delete
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Delete Forum");
			builder.setMessage("Are you sure want to delete this forum?");
			// The listener keeps the forum id and this menu info, so the row removed after
			// confirmation is the one that was pressed.
			builder.setPositiveButton("Ok", new ForumDeleteListener(this, itemForum.getForumId(), info));
			builder.setNegativeButton("Cancel", null);
			builder.show();
			break;
		case 102:// clear cache and cookie
			// Clearing sets savedCookies to empty on this in-memory item only, then removes the
			// forum's stored cookie and data.
			itemForum.setSavedCookies("");
			cache.clearForumCookie(itemForum.getForumId());
			cache.deleteForumData(itemForum.getForumId());
			AppUtils.showToast(getActivity(), "Cache & Cookie Cleared",
					true);
			break;
		case 103:// edit
			editForum(itemForum);
			break;
		}

		// Returns false even for the four handled ids, which lets the system keep passing the
		// selection to other handlers.
		return false;

	}

	private void editForum(ItemForum itemForum) {
		activity.editForum(itemForum);
	}

	// -----------------------------end-user-defined-method-------------------------------

}
