/*
 * Checks the profile screen of a forum logged in through LoggedInForum: its list of the user's
 * latest posts, the user's name in its drawer, and retry after a refresh fails while the server is
 * stopped.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends StandInForumTest {

	/** Starts the profile screen by an intent, as the host would, in the logged-in forum. */
	private ActivityProfile openProfile() throws Exception {
		Activity forum = LoggedInForum.open(server);
		// The profile activity is built directly from an intent with the forum screen as its
		// context, and setup runs it through create, start and resume.
		return Robolectric.buildActivity(ActivityProfile.class, new Intent(forum, ActivityProfile.class)).setup().get();
	}

	private static boolean listed(ActivityProfile profile) {
		ListView list = (ListView) profile.findViewById(R.id.listview);
		// The screen is ready only when the list is shown and has an adapter with at least one
		// row.
		return list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0;
	}

	@Test
	public void listsTheLatestPosts() throws Exception {
		ActivityProfile profile = openProfile();
		assertTrue(AppHost.waitFor(() -> listed(profile)));
		assertTrue(AppHost.visibleTexts(profile.findViewById(R.id.listview)).contains("Welcome to the stand-in forum"));
		profile.drawerLayout.openDrawer(Gravity.START, false);
		assertTrue(AppHost.visibleTexts(profile.navigationList).contains(ForumServer.USER_NAME));
	}

	@Test
	public void aFailedLoadOffersRetry() throws Exception {
		ActivityProfile profile = openProfile();
		AppHost.waitFor(() -> listed(profile));
		int port = server.getPort();
		// The port is kept so the restarted server answers at the address the forum was saved
		// with.
		server.stop();
		shadowOf(profile).clickMenuItem(R.id.action_refresh);
		assertTrue(AppHost.waitFor(() -> profile.retryButton.isShown()));
		// After a failed load the progress bar is expected to be GONE while the retry button
		// shows.
		assertEquals(View.GONE, profile.progressBar.getVisibility());

		server = ForumServer.start(port);
		profile.retryButton.performClick();
		assertTrue(AppHost.waitFor(() -> listed(profile)));
	}
}
