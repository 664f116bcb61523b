/*
 * Covers the category screen reached through ForumVisit as a guest: its tabs, its thread list,
 * opening a sub forum, reading a category back after the server stops, refresh and retry, and
 * paging with load more. tabs reads the labels from the shadow TabHost by the tags tab1 and tab2
 * and skips any tag without a spec, so a category with no sub forums yields one label.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenCategoryTest extends StandInForumTest {

	/** The tab labels (Robolectric keeps tabs as specs, without indicator views). */
	private static List<String> tabs(ActivityOpenCategory category) {
		List<String> labels = new ArrayList<String>();
		// tab1 is read first, so a full category yields Sub Forum and then Threads.
		for (String tag : new String[] { "tab1", "tab2" }) {
			TabHost.TabSpec spec = shadowOf(category.tabHost).getSpecByTag(tag);
			if (spec != null) {
				labels.add(shadowOf(spec).getIndicatorLabel());
			}
		}
		return labels;
	}

	private static List<String> texts(ActivityOpenCategory category) {
		return AppHost.visibleTexts(category.getWindow().getDecorView());
	}

	@Test
	public void showsSubForumAndThreadTabsAndOpensASubForum() throws Exception {
		ActivityOpenForum forum = ForumVisit.openForum(server);
		ActivityOpenCategory category = ForumVisit.openCategory(forum, "Chit Chat");
		assertEquals(List.of("Sub Forum", "Threads"), tabs(category));
		assertTrue(texts(category).toString(), texts(category).containsAll(List.of("Introductions", "Welcome to the stand-in forum")));
		// The first page of threads is expected to hold ten rows.
		assertEquals(10, category.threadFragment.listView.getAdapter().getCount());

		ListView subs = (ListView) category.subForumFragment.getView().findViewById(R.id.listview);
		subs.performItemClick(null, 0, 0);
		// Row 0 of the sub forum list opens another category screen, which is expected to have
		// only the Threads tab.
		ActivityOpenCategory sub = ForumVisit.waitForCategory(AppHost.follow(category));
		assertEquals(List.of("Threads"), tabs(sub));
		assertTrue(texts(sub).toString(), texts(sub).contains("Hello from the new member"));
	}

	@Test
	public void cachedPageIsReadBackRefreshRefetchesAndRetryShowsOnFailure() throws Exception {
		ActivityOpenForum forum = ForumVisit.openForum(server);
		// The first visit is closed so the second opens a new screen. With the server stopped, its
		// content can only come from what the first visit stored.
		ForumVisit.openCategory(forum, "Chit Chat").finish();
		int port = server.getPort();
		server.stop();
		ActivityOpenCategory category = ForumVisit.openCategory(forum, "Chit Chat");
		assertEquals(List.of("Sub Forum", "Threads"), tabs(category));
		assertTrue(texts(category).contains("Welcome to the stand-in forum"));

		// Refresh must reach the network, so with the server down the list is expected to give way
		// to Retry, with a toast containing "refused".
		shadowOf(category).clickMenuItem(R.id.action_refresh);
		ForumVisit.waitForCategory(category);
		assertTrue(texts(category).toString(), texts(category).contains("Retry"));
		assertFalse(texts(category).contains("Welcome to the stand-in forum"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));

		// The server is restarted on the same port so the saved forum address reaches it again.
		server = ForumServer.start(port);
		category.retryButton.performClick();
		ForumVisit.waitForCategory(category);
		assertTrue(texts(category).contains("Welcome to the stand-in forum"));
	}

	@Test
	public void loadMoreAppendsTheNextPageThenSaysNoNewThread() throws Exception {
		ActivityOpenCategory category = ForumVisit.openCategory(ForumVisit.openForum(server), "Chit Chat");
		FragmentThread threads = category.threadFragment;
		// Selecting row 9, the last of the first ten, brings the footer into view.
		threads.listView.setSelection(9);
		AppHost.waitFor(() -> threads.footer.isShown());
		assertTrue(AppHost.visibleTexts(threads.footer).containsAll(List.of("Go to top", "Load more")));

		threads.loadMoreButton.performClick();
		AppHost.waitFor(() -> threads.loadingRequest == null);
		// The second page adds three threads: 10 + 3 = 13.
		assertEquals(13, threads.listView.getAdapter().getCount());
		// Lets one second of main-looper time pass before the footer is checked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(AppHost.visibleTexts(threads.footer).containsAll(List.of("Go to top", "Load more")));
		assertTrue(texts(category).contains("Photography basics"));
		assertFalse(threads.loadMoreProgress.isShown());

		threads.loadMoreButton.performClick();
		AppHost.waitFor(() -> threads.loadingRequest == null);
		// A further load with nothing new keeps the count at 13 and shows this toast.
		assertEquals("No new thread", ShadowToast.getTextOfLatestToast());
		assertEquals(13, threads.listView.getAdapter().getCount());

		threads.footer.findViewById(R.id.gotop).performClick();
		// Runs queued main-looper work before the first visible position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, threads.listView.getFirstVisiblePosition());
	}
}
