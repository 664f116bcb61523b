package com.syvetor.ezforum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.syvetor.ezforum.adapter.ItemCategory;
import com.syvetor.ezforum.adapter.ItemThread;

import forumstub.ForumServer;

/** Walks from the launcher to the stand-in forum's screens as a guest, as a user taps through. */
final class ForumVisit {
	static final String NAME = "Stand-in";

	private ForumVisit() {
	}

	/** Adds the server as a guest forum, taps it on the home grid and waits for its categories. */
	static ActivityOpenForum openForum(ForumServer server) throws Exception {
		return openForum(server, true);
	}

	static ActivityOpenForum openForum(ForumServer server, boolean guest) throws Exception {
		AppHost.addForum(NAME, server.getBaseUrl(), guest);
		return openForum(AppHost.launch().get());
	}

	static ActivityOpenForum openForum(Activity main) throws Exception {
		AppHost.tapForum(main, NAME);
		ActivityOpenForum forum = AppHost.follow(main);
		ExpandableListView list = (ExpandableListView) forum.findViewById(R.id.listview);
		AppHost.waitFor(() -> list.getExpandableListAdapter() != null || !forum.categoryFragment.progressDialog.isShowing());
		return forum;
	}

	/** Taps the named forum row under its category and waits for the category screen's content. */
	static ActivityOpenCategory openCategory(ActivityOpenForum forum, String name) throws Exception {
		ExpandableListView list = (ExpandableListView) forum.findViewById(R.id.listview);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (((ItemCategory) adapter.getChild(g, c)).getName().equals(name)) {
					list.expandGroup(g);
					list.performItemClick(null,
							list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
				}
			}
		}
		return waitForCategory(AppHost.follow(forum));
	}

	static ActivityOpenCategory waitForCategory(ActivityOpenCategory category) {
		AppHost.waitFor(() -> !category.isLoading);
		return category;
	}

	/** Taps the named thread in the category's Threads tab and waits for its posts. */
	static ActivityOpenThread openThread(ActivityOpenCategory category, String title) throws Exception {
		ListView list = category.threadFragment.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ItemThread) list.getAdapter().getItem(i)).getTitle().equals(title)) {
				list.performItemClick(null, i, i);
			}
		}
		return waitForThread(AppHost.follow(category));
	}

	static ActivityOpenThread waitForThread(ActivityOpenThread thread) {
		AppHost.waitFor(() -> !thread.loading);
		return thread;
	}

	/** The HTML the thread screen handed to its WebView last. */
	static String html(ActivityOpenThread thread) {
		View web = thread.findViewById(R.id.webView);
		return shadowOf((android.webkit.WebView) web).getLastLoadDataWithBaseURL().data;
	}
}
