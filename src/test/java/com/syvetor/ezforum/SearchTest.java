package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Spinner;

import com.syvetor.ezforum.adapter.ItemThread;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StandInForumTest {

	/** Opens Search from the drawer of the logged-in forum and waits for the form. */
	private ActivitySearch openSearch() throws Exception {
		// The form shows only once its forum list is ready.
		ActivitySearch search = LoggedInForum.drawer(LoggedInForum.open(server), LoggedInForum.SEARCH);
		assertTrue(AppHost.waitFor(() -> search.formContainer.isShown()));
		return search;
	}

	/**
	 * titleOnly is a spinner index, 0 or 1 here. If no spinner label equals forum, the selection
	 * is left as it was.
	 */
	private static void search(ActivitySearch search, String keyword, int titleOnly, String forum) {
		search.formFragment.keywordsEdit.setText(keyword);
		search.formFragment.titleOnlySpinner.setSelection(titleOnly);
		Spinner forums = search.formFragment.forumSpinner;
		for (int i = 0; i < forums.getCount(); i++) {
			if (forums.getItemAtPosition(i).equals(forum)) {
				forums.setSelection(i);
			}
		}
		search.formFragment.submitButton.performClick();
		AppHost.waitFor(() -> !search.searching);
	}

	private static ListView results(ActivitySearch search) {
		return search.resultFragment.resultListView;
	}

	@Test
	public void searchShowsResultsLoadsMoreAndOpensAThread() throws Exception {
		ActivitySearch search = openSearch();
		// The forum spinner holds seven entries, and the categories are cached under
		// "search"/"scategories" for this forum.
		assertEquals(7, search.formFragment.forumSpinner.getCount());
		assertNotNull(search.dbHelper.getCache(search.forumId, "search", "scategories", 1));

		// With an empty keyword, an error is set on the field and no request starts, so progress
		// never shows.
		search.formFragment.submitButton.performClick();
		assertNotNull(search.formFragment.keywordsEdit.getError());
		assertFalse(search.progressContainer.isShown());

		search(search, "talk", 0, "Search All Open Forums");
		assertTrue(AppHost.visibleTexts(search.resultContainer).contains("search result for : talk"));
		ListView list = results(search);
		// The first page holds 10 results. Selecting row 9 and idling the main looper lets the
		// load-more footer appear; clicking it adds two more, for 12 in all.
		assertEquals(10, list.getAdapter().getCount());
		list.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(search.resultFragment.loadMoreView.isShown());
		search.resultFragment.loadMoreView.performClick();
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 12));
		// The looper must idle again before the scroll back to row 0 can be seen.
		search.findViewById(R.id.gotop).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, list.getFirstVisiblePosition());

		// Row 11 is the last of the 12. The thread is passed to ActivityOpenThread as a parcelable
		// extra.
		list.performItemClick(null, 11, 11);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(ActivityOpenThread.class.getName(), intent.getComponent().getClassName());
		assertEquals("Photography basics", ((ItemThread) intent.getParcelableExtra("thread")).getTitle());

		// Back from the results returns to the form rather than closing the activity.
		search.onBackPressed();
		assertTrue(search.formContainer.isShown());
	}

	@Test
	public void theChosenForumIsSearchedAndNoResultIsSaid() throws Exception {
		ActivitySearch search = openSearch();
		search.drawerLayout.openDrawer(Gravity.START, false);
		assertTrue(AppHost.visibleTexts(search.navigationList).contains(ForumServer.USER_NAME));
		search.drawerLayout.closeDrawer(Gravity.START, false);

		// Title-only (index 1) plus the single forum "Phones" narrows the result to one thread.
		search(search, "tips", 1, "Phones");
		assertEquals(1, results(search).getAdapter().getCount());
		assertEquals("Battery saving tips", search.resultFragment.threads.get(0).getTitle());

		search.onBackPressed();
		// With no matches, the form stays and the server's message appears as a toast.
		search(search, "nothingmatches", 0, "Search All Open Forums");
		assertTrue(search.formContainer.isShown());
		assertEquals("Sorry - no matches. Please try some different terms.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void retryRepeatsTheFailedSearch() throws Exception {
		ActivitySearch search = openSearch();
		// The port is kept so the restarted server answers at the same URL the app uses; while it
		// is stopped, the search fails and the retry button shows.
		int port = server.getPort();
		server.stop();
		search(search, "coffee", 0, "Search All Open Forums");
		assertTrue(search.retryButton.isShown());

		server = ForumServer.start(port);
		// Retry repeats the failed "coffee" search without the form being filled again.
		search.retryButton.performClick();
		assertTrue(AppHost.waitFor(() -> search.resultContainer.isShown()));
		assertEquals("Favourite coffee", search.resultFragment.threads.get(0).getTitle());
	}
}
