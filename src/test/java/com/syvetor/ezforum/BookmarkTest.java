package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.syvetor.ezforum.adapter.ItemThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest extends StandInForumTest {

	/**
	 * Builds a fresh menu through the activity's own `onCreateOptionsMenu` so visibility reflects
	 * the current bookmark state.
	 */
	private static boolean shows(Activity thread, int item) {
		RoboMenu menu = new RoboMenu(thread);
		thread.onCreateOptionsMenu(menu);
		return menu.findItem(item).isVisible();
	}

	/**
	 * Reading the next started activity consumes it, so each call checks the screen started by the
	 * action just before it.
	 */
	private static String openedThread(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ActivityOpenThread.class.getName(), intent.getComponent().getClassName());
		return ((ItemThread) intent.getParcelableExtra("thread")).getThreadId();
	}

	@Test
	public void bookmarkedThreadIsListedOpenedAndRemoved() throws Exception {
		ActivityOpenThread thread = ForumVisit.openThread(
				ForumVisit.openCategory(ForumVisit.openForum(server), "Chit Chat"), "Welcome to the stand-in forum");
		shadowOf(thread).clickMenuItem(R.id.action_bookmark_off);
		assertTrue(shows(thread, R.id.action_bookmark_on));
		shadowOf(thread).clickMenuItem(R.id.action_bookmark_on);
		assertTrue(shows(thread, R.id.action_bookmark_off));
		// After three clicks the thread is left bookmarked, which the list below relies on.
		shadowOf(thread).clickMenuItem(R.id.action_bookmark_off);

		// Drawer position 2 is the Bookmark entry, as the trailing comment says.
		thread.navigationList.performItemClick(null, 2, 2); // Bookmark
		ActivityBookmark bookmarks = AppHost.follow(thread);
		assertTrue(AppHost.visibleTexts(bookmarks.getWindow().getDecorView()).contains("Welcome to the stand-in forum"));
		ListView list = (ListView) bookmarks.findViewById(R.id.listview);
		list.performItemClick(null, 0, 0);
		assertEquals("1", openedThread(bookmarks));

		BookmarkFragment fragment = (BookmarkFragment) bookmarks.getFragmentManager().findFragmentById(R.id.fragmentContainer);
		// A context-menu info for row 0 lets both the open and the delete actions be driven
		// without a long press.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0);
		fragment.onCreateContextMenu(new ContextMenuBuilder(bookmarks), list, info);
		fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_open));
		assertEquals("1", openedThread(bookmarks));

		fragment.onCreateContextMenu(new ContextMenuBuilder(bookmarks), list, info);
		fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_delete));
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(List.of(), bookmarks.dbHelper.getBookmarks(thread.forumId));
	}
}
