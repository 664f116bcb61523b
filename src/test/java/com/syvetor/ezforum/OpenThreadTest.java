/*
 * Before each test, opens the welcome thread of the Chit Chat category as a guest, then checks the
 * thread screen: its pages and their cache, the share text, and how links in posts are handled.
 * Page content is read as the last HTML the screen gave its WebView, through ForumVisit.html.
 * press clicks one pagination control, waits for loading to end and checks that the pagination bar
 * is still shown, so each page step is a single call.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import forumstub.ForumServer;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OpenThreadTest extends StandInForumTest {
	private ActivityOpenThread thread;

	@Before
	public void start() throws Exception {
		thread = ForumVisit.openThread(ForumVisit.openCategory(ForumVisit.openForum(server), "Chit Chat"),
				"Welcome to the stand-in forum");
	}

	/** Presses a pagination control and waits for the page; returns its HTML. */
	private String press(android.view.View button) {
		button.performClick();
		ForumVisit.waitForThread(thread);
		assertTrue(thread.postFragment.pagination.isShown());
		return ForumVisit.html(thread);
	}

	@Test
	public void pagesAreFetchedCachedAndReadBack() throws Exception {
		PostFragment posts = thread.postFragment;
		assertEquals("Welcome to the stand-in forum", thread.titleView.getText().toString());
		assertTrue(ForumVisit.html(thread).contains("Welcome everyone"));
		Matcher asset = Pattern.compile("file:///android_asset/([^']+)").matcher(ForumVisit.html(thread));
		while (asset.find()) {
			thread.getAssets().open(asset.group(1)).close(); // throws where the app lacks the file
		}
		assertEquals("Page 1", posts.gotoPageButton.getText().toString());
		// Next moves from page 1 to 2, and last jumps to the final page; each step is checked by a
		// reply text expected on that page.
		assertTrue(press(posts.nextPageButton).contains("Reply number 5"));
		assertEquals("Page 2", posts.gotoPageButton.getText().toString());
		assertTrue(press(posts.lastPageButton).contains("Reply number 11"));

		int port = server.getPort();
		server.stop(); // the pages seen are read back from the cache
		// Previous and first are expected to be served from pages already visited, since the
		// server is down.
		assertTrue(press(posts.prevPageButton).contains("Reply number 9"));
		assertTrue(press(posts.firstPageButton).contains("Reply number 4"));
		posts.gotoPageButton.performClick();
		// Item index 2 of the go-to-page list is expected to open page 3, as the label check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(ForumVisit.html(thread).contains("Reply number 10"));
		assertEquals("Page 3", posts.gotoPageButton.getText().toString());

		// Refresh does not read the cache, so with the server stopped it is expected to end with
		// the retry button shown.
		shadowOf(thread).clickMenuItem(R.id.action_refresh);
		ForumVisit.waitForThread(thread);
		assertTrue(thread.retryButton.isShown());
		server = ForumServer.start(port);
		thread.retryButton.performClick();
		ForumVisit.waitForThread(thread);
		// After retry with the server back, the fragment container is expected to be shown again.
		assertTrue(thread.fragmentContainer.isShown());
	}

	@Test
	public void shareSendsThePageOneAddress() {
		shadowOf(thread).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(thread).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is expected to be the thread's page 1 address under the server's base
		// URL.
		assertEquals(server.getBaseUrl() + "showthread.php?t=1&page=1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void linksOpenTheThreadTheBrowserOrMail() throws Exception {
		WebView web = (WebView) thread.findViewById(R.id.webView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Parsing with the server's base URL lets absUrl turn relative hrefs into full addresses.
		org.jsoup.nodes.Document page = Jsoup.parse(ForumVisit.html(thread), server.getBaseUrl());

		// a thread link as copied from the address bar, with a page and a post anchor
		String rulesLink = page.select("a:contains(forum rules)").first().absUrl("href");
		// A page parameter and a post anchor are appended, and the link is still expected to open
		// as a new thread screen.
		client.shouldOverrideUrlLoading(web, rulesLink + "&page=1#post14");
		ActivityOpenThread rules = ForumVisit.waitForThread(AppHost.follow(thread));
		assertEquals("Forum rules", rules.titleView.getText().toString());
		assertTrue(ForumVisit.html(rules).contains("Be kind to each other"));
		// a post link names no thread: the web view follows it itself
		assertFalse(client.shouldOverrideUrlLoading(web, server.getBaseUrl() + "showthread.php?p=14#post14"));

		// The first https link is expected to open the app's own browser activity.
		client.shouldOverrideUrlLoading(web, page.select("a[href^=https]").first().absUrl("href"));
		Intent browser = shadowOf(thread).getNextStartedActivity();
		assertEquals(ActivityBrowser.class.getName(), browser.getComponent().getClassName());

		// The mailto link is passed as its raw href and is expected to become an ACTION_SEND
		// intent carrying the address in EXTRA_EMAIL.
		client.shouldOverrideUrlLoading(web, page.select("a[href^=mailto]").first().attr("href"));
		Intent mail = shadowOf(thread).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("admin@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
