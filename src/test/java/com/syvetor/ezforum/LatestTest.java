/*
 * Opens the latest-posts screen from the drawer of a forum logged in through LoggedInForum,
 * against the server from StandInForumTest. One test checks the list and that a tap starts the
 * thread screen. The other stops the server, refreshes, and expects a retry button that reloads
 * the list once the server runs again on the same port.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syvetor.ezforum.adapter.ItemThread;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LatestTest extends StandInForumTest {

	private static boolean listed(ActivityLatest latest) {
		ListView list = (ListView) latest.findViewById(R.id.listview);
		// The screen counts as loaded only when the list is on screen, has an adapter and has at
		// least one row; this serves as the wait condition.
		return list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0;
	}

	@Test
	public void listsTheNewPostsAndOpensAThread() throws Exception {
		ActivityLatest latest = LoggedInForum.drawer(LoggedInForum.open(server), LoggedInForum.LATEST_POST);
		AppHost.waitFor(() -> listed(latest));
		ListView list = (ListView) latest.findViewById(R.id.listview);
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(AppHost.visibleTexts(list).contains("Welcome to the stand-in forum"));

		// The tap is expected to start the thread screen, with the chosen thread carried in the
		// intent as the parcelable extra "thread".
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(latest).getNextStartedActivity();
		assertEquals(ActivityOpenThread.class.getName(), intent.getComponent().getClassName());
		assertEquals("Phone recommendations", ((ItemThread) intent.getParcelableExtra("thread")).getTitle());
	}

	@Test
	public void aFailedRefreshOffersRetry() throws Exception {
		ActivityLatest latest = LoggedInForum.drawer(LoggedInForum.open(server), LoggedInForum.LATEST_POST);
		AppHost.waitFor(() -> listed(latest));
		// The port is kept so that the restarted server listens at the address the forum was saved
		// with.
		int port = server.getPort();
		server.stop();
		shadowOf(latest).clickMenuItem(R.id.action_refresh);
		assertTrue(AppHost.waitFor(() -> latest.retryButton.isShown()));
		// On failure the progress bar is expected to be GONE, not merely hidden.
		assertEquals(View.GONE, latest.progressBar.getVisibility());

		server = ForumServer.start(port);
		latest.retryButton.performClick();
		assertTrue(AppHost.waitFor(() -> listed(latest)));
	}
}
