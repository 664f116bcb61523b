/*
 * Checks the forum screen opened as a guest. Categories fetched from the server are shown and
 * stored, and a later open after the server stops reads them back from the database, while a
 * refresh then reports the failed connection.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.widget.ImageView;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenForumTest extends StandInForumTest {

	@Test
	public void categoriesAreFetchedStoredAndShown() throws Exception {
		ActivityOpenForum forum = ForumVisit.openForum(server);
		List<String> texts = AppHost.visibleTexts(forum.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of(ForumVisit.NAME, "General", "Technology")));
		// Five categories are expected in the database for this forum's id after the first open.
		assertEquals(5, new ForumDatabaseHelper(forum).getCategories(forum.forum.getForumId()).size());

		forum.drawerLayout.openDrawer(GravityCompat.START, false);
		texts = AppHost.visibleTexts(forum.navigationDrawer);
		// The drawer of a guest forum is expected to list exactly these texts in this order, with
		// no member rows.
		assertEquals(List.of(ForumVisit.NAME, "Guest", "Forum Home", "Bookmark", "Close Forum"), texts);
		ImageView logo = (ImageView) forum.navigationDrawer.findViewById(R.id.forumLogo);
		// The logo is checked by the drawable resource it was created from.
		assertEquals(R.drawable.vbulletin, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void reopeningReadsTheDatabaseAndRefreshOfAnUnreachableForumShowsTheError() throws Exception {
		AppHost.addForum(ForumVisit.NAME, server.getBaseUrl(), true);
		// The first open stores the categories, and finishing it makes the next open start a new
		// screen.
		ForumVisit.openForum(AppHost.launch().get()).finish();
		server.stop();
		ActivityOpenForum forum = ForumVisit.openForum(AppHost.launch().get());
		assertTrue(AppHost.visibleTexts(forum.getWindow().getDecorView()).contains("Technology"));

		// Refresh goes to the stopped server, so the test waits for the progress dialog to close
		// and expects a toast containing "refused".
		shadowOf(forum).clickMenuItem(R.id.action_refresh);
		AppHost.waitFor(() -> !forum.categoryFragment.progressDialog.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
	}
}
