/*
 * Drives the navigation drawer on each forum screen and checks which activity every entry starts.
 * Guest screens offer Forum Home, Bookmark and Close Forum. Pressing back on the forum home asks
 * for confirmation before finishing. The logged-in drawer shows the forum and user names first,
 * and its Latest Post and Search entries start their screens. Message opens the inbox in the
 * in-app browser from the Bookmark and Profile screens.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.syvetor.ezforum.adapter.NavMenuItem;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends StandInForumTest {

	/** Taps the drawer row with this label; returns the screen the app starts. */
	private static Class<?> tap(Activity screen, String label) throws Exception {
		ListView drawer = (ListView) screen.findViewById(R.id.navigation_drawer);
		// The loop starts at 1, so row 0 is never matched. It clicks every row whose label equals
		// the given one, then reads and consumes the activity that was started.
		for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
			if (((NavMenuItem) drawer.getAdapter().getItem(i)).getLabel().equals(label)) {
				drawer.performItemClick(null, i, i);
			}
		}
		return Class.forName(shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the items of a guest's drawer but the one of the screen itself. */
	private static void assertGuestItems(Activity screen, String self) throws Exception {
		// A screen's own entry is skipped. Close Forum is always checked and must lead back to the
		// main activity.
		if (!self.equals("Forum Home")) {
			assertEquals(ActivityOpenForum.class, tap(screen, "Forum Home"));
		}
		if (!self.equals("Bookmark")) {
			assertEquals(ActivityBookmark.class, tap(screen, "Bookmark"));
		}
		assertEquals(ActivityMain.class, tap(screen, "Close Forum"));
	}

	@Test
	public void guestItemsOpenTheirScreensAndBackAsksToCloseTheForum() throws Exception {
		ActivityOpenForum forum = ForumVisit.openForum(server);
		assertGuestItems(forum, "Forum Home");
		ActivityOpenCategory category = ForumVisit.openCategory(forum, "Chit Chat");
		assertGuestItems(category, "");
		ActivityOpenThread thread = ForumVisit.openThread(category, "Welcome to the stand-in forum");
		assertGuestItems(thread, "");
		thread.navigationList.performItemClick(null, 2, 2);
		assertGuestItems(AppHost.follow(thread), "Bookmark");

		// Back on the forum home shows a "Close Forum" dialog, and only confirming it finishes the
		// activity.
		forum.onBackPressed();
		assertEquals("Close Forum", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(forum.isFinishing());
	}

	@Test
	public void loggedInItemsOpenLatestPostAndSearch() throws Exception {
		// The forum opened with `false` as second argument shows the user's name in the drawer,
		// which the assertion below checks.
		ActivityOpenForum forum = ForumVisit.openForum(server, false);
		ActivityOpenCategory category = ForumVisit.openCategory(forum, "Chit Chat");
		ActivityOpenThread thread = ForumVisit.openThread(category, "Welcome to the stand-in forum");
		for (Activity screen : new Activity[] { forum, category, thread }) {
			((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
			List<String> texts = AppHost.visibleTexts(screen.findViewById(R.id.navigation_drawer));
			// The screen's description is the failure message, so a mismatch names which screen
			// failed.
			assertEquals(screen.toString(), List.of(ForumVisit.NAME, ForumServer.USER_NAME), texts.subList(0, 2));
			assertEquals(ActivityLatest.class, tap(screen, "Latest Post"));
			assertEquals(ActivitySearch.class, tap(screen, "Search"));
		}
	}

	@Test
	public void messageOnTheBookmarkAndProfileScreensOpensTheInbox() throws Exception {
		Activity forum = LoggedInForum.open(server);
		Activity bookmark = LoggedInForum.drawer(forum, LoggedInForum.BOOKMARK);
		Activity profile = Robolectric.buildActivity(ActivityProfile.class, new Intent(forum, ActivityProfile.class))
				.setup().get();
		for (Activity screen : new Activity[] { bookmark, profile }) {
			ActivityBrowser browser = LoggedInForum.drawer(screen, LoggedInForum.MESSAGE);
			// Message loads the private-message inbox page under the server's base URL in the
			// browser fragment.
			assertEquals(server.getBaseUrl() + "private.php?folderid=0",
					shadowOf(browser.browserFragment.webView).getLastLoadedUrl());
		}
	}
}
