/*
 * Exercises the in-app browser that a link tapped in a post opens. The setup routes a link through
 * the posts WebView's client and follows the started activity. The first test checks loading,
 * reload, share, back navigation and quitting. The second checks that a download is queued only
 * after the confirmation dialog is accepted.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends StandInForumTest {
	private static final String LINK = "https://example.com/";
	private ActivityBrowser browser;
	private WebView web;

	/** Opens the browser as a link in a post does. */
	@Before
	public void start() throws Exception {
		ActivityOpenThread thread = ForumVisit.openThread(
				ForumVisit.openCategory(ForumVisit.openForum(server), "Chit Chat"), "Welcome to the stand-in forum");
		WebView posts = (WebView) thread.findViewById(R.id.webView);
		// Calling the client's URL override directly stands in for a tap on a link in a post. It
		// makes the thread screen start the browser.
		shadowOf(posts).getWebViewClient().shouldOverrideUrlLoading(posts, LINK);
		browser = AppHost.follow(thread);
		web = browser.browserFragment.webView;
	}

	@Test
	public void loadsReloadsSharesGoesBackAndQuits() throws Exception {
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
		shadowOf(browser).clickMenuItem(R.id.action_reload);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		shadowOf(browser).clickMenuItem(R.id.action_share);
		// Share starts a chooser whose wrapped `EXTRA_INTENT` carries the page address as its
		// text.
		Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));

		// With history available, back navigates inside the WebView and leaves the activity open.
		// Without it, back finishes the activity.
		shadowOf(web).setCanGoBack(true);
		browser.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(browser.isFinishing());
		shadowOf(web).setCanGoBack(false);
		browser.onBackPressed();
		assertTrue(browser.isFinishing());

		// A browser built without an intent still handles the quit menu item.
		ActivityBrowser again = Robolectric.buildActivity(ActivityBrowser.class).setup().get();
		shadowOf(again).clickMenuItem(R.id.action_quit);
		assertTrue(again.isFinishing());
	}

	@Test
	public void downloadIsQueuedOnlyOnOk() {
		// The storage state is set to mounted before triggering the download, so the dialog path
		// under test is reached.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadManager manager = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
		shadowOf(web).getDownloadListener().onDownloadStart(LINK + "guide.pdf", "", "", "application/pdf", 100);
		assertEquals("Do you want to download guide.pdf?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Cancelling must leave the download manager's request count at zero. A second attempt
		// confirmed with OK queues exactly one request for the same URL.
		AppHost.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, shadowOf(manager).getRequestCount());

		shadowOf(web).getDownloadListener().onDownloadStart(LINK + "guide.pdf", "", "", "application/pdf", 100);
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, shadowOf(manager).getRequestCount());
		assertEquals(LINK + "guide.pdf", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
	}
}
