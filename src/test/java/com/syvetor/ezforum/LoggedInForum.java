package com.syvetor.ezforum;

import android.app.Activity;
import android.widget.ListView;

import forumstub.ForumServer;

/** Opens the stand-in forum, added with the user name and password, from the launcher. */
final class LoggedInForum {
	// drawer rows of a logged-in forum (the header is 0)
	static final int BOOKMARK = 2, LATEST_POST = 3, SEARCH = 4, MESSAGE = 5;

	private LoggedInForum() {
	}

	/** Logs in from the home grid and returns the forum screen. */
	static Activity open(ForumServer server) throws Exception {
		AppHost.addForum(ForumVisit.NAME, server.getBaseUrl(), false);
		Activity main = AppHost.launch().get();
		AppHost.tapForum(main, ForumVisit.NAME);
		return AppHost.follow(main);
	}

	/** Taps a row of the forum's drawer and returns the screen it starts. */
	static <T extends Activity> T drawer(Activity forum, int row) throws Exception {
		((ListView) forum.findViewById(R.id.navigation_drawer)).performItemClick(null, row, row);
		return AppHost.follow(forum);
	}
}
