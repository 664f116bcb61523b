/*
 * Checks login for a forum added with a user name instead of as a guest. The first test expects
 * the home grid tap to store cookies holding a user id, the drawer to show the user's name and
 * member rows, and a second open to work from those cookies after the server stops. The second
 * test changes the server's password so that login fails, and expects a toast and no new activity.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.GridView;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInForumTest {

	@Test
	public void loginSavesCookiesAndTheNextOpenReusesThem() throws Exception {
		int id = AppHost.addForum(ForumVisit.NAME, server.getBaseUrl(), false);
		Activity main = AppHost.launch().get();
		AppHost.tapForum(main, ForumVisit.NAME);
		// The assertion comes before follow, so the cookies are expected to be saved by the time
		// the tap returns.
		assertTrue(new ForumDatabaseHelper(main).getForum(id).getSavedCookies().contains("bbuserid="));
		Activity forum = AppHost.follow(main);
		DrawerLayout drawer = (DrawerLayout) forum.findViewById(R.id.drawer_layout);
		drawer.openDrawer(Gravity.START, false);
		List<String> texts = AppHost.visibleTexts(forum.findViewById(R.id.navigation_drawer));
		assertTrue(texts.toString(), texts.containsAll(List.of(ForumServer.USER_NAME, "Latest Post", "Search")));

		// the forum opens again from the saved cookies, with no login (the server is gone)
		server.stop();
		// The same main activity's grid is tapped again, now with the server gone.
		AppHost.tapForum(main, ForumVisit.NAME);
		forum = AppHost.follow(main);
		((DrawerLayout) forum.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
		texts = AppHost.visibleTexts(forum.findViewById(R.id.navigation_drawer));
		assertTrue(texts.toString(), texts.contains(ForumServer.USER_NAME));
	}

	@Test
	public void wrongPasswordShowsTheMessageAndOpensNothing() throws Exception {
		// The server's password no longer matches the one the forum is added with below.
		server.setUser(ForumServer.USER_NAME, "other");
		AppHost.addForum(ForumVisit.NAME, server.getBaseUrl(), false);
		Activity main = AppHost.launch().get();
		// The forum added last sits at the end of the static forum list, so its grid position is
		// the size minus one.
		int last = ForumListFragment.forums.size() - 1;
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, last, last);
		// Waits for any toast, then checks that no activity was started and that the toast carries
		// the login failure text.
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("Cannot Login, Please check username & password", ShadowToast.getTextOfLatestToast());
	}
}
