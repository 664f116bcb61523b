/*
 * Drives the reply flow end to end against the forum server that StandInForumTest starts before
 * each test. openThread logs in, picks a thread from the latest-posts list and waits for its
 * rendered page. reply opens the reply form from that thread's options menu, and send taps send
 * and confirms the dialog. Each helper blocks on AppHost.waitFor until the activity's loading or
 * busy flags settle, so every later step runs on a fully loaded screen.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest extends StandInForumTest {

	/** Logs in, opens the thread from the latest posts and waits for its page. */
	private ActivityOpenThread openThread(String title) throws Exception {
		// The thread list is loaded asynchronously, so the loop below may only run once waitFor
		// sees a non-empty list.
		ActivityLatest latest = LoggedInForum.drawer(LoggedInForum.open(server), LoggedInForum.LATEST_POST);
		AppHost.waitFor(() -> latest.threads != null && !latest.threads.isEmpty());
		ListView list = (ListView) latest.findViewById(R.id.listview);
		// Every row whose title matches is clicked, not only the first; if no title matches,
		// nothing is clicked.
		for (int i = 0; i < latest.threads.size(); i++) {
			if (latest.threads.get(i).getTitle().equals(title)) {
				list.performItemClick(null, i, i);
			}
		}
		// A non-null post with loading false means the first page of the thread was parsed and
		// drawn, which html() and the reply menu need.
		ActivityOpenThread thread = AppHost.follow(latest);
		AppHost.waitFor(() -> thread.post != null && !thread.loading);
		return thread;
	}

	private static String html(ActivityOpenThread thread) {
		WebView webView = (WebView) thread.findViewById(R.id.webView);
		// Reads the HTML the activity last loaded into the WebView, i.e. the page the app built,
		// not the raw server response.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	private static ActivityReply reply(ActivityOpenThread thread) throws Exception {
		RoboMenu menu = new RoboMenu(thread);
		// The menu has to be created before the reply item's visibility can be checked; the form
		// wait afterwards covers the smilies load.
		thread.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_reply).isVisible());
		shadowOf(thread).clickMenuItem(R.id.action_reply);
		ActivityReply reply = AppHost.follow(thread);
		AppHost.waitFor(() -> reply.formContainer.isShown());
		return reply;
	}

	private static void send(ActivityReply reply) {
		shadowOf(reply).clickMenuItem(R.id.action_send);
		// Sending asks for a confirmation first; pressing the positive button lets the post go
		// out.
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void replyWithSmileyAndTagsIsPostedAndShown() throws Exception {
		ActivityOpenThread thread = openThread("Favourite coffee");
		ActivityReply reply = reply(thread);
		// Six smilies are stored for this forum by the time the form shows.
		assertEquals(6, new ForumDatabaseHelper(reply).getSmilies(reply.forumId).size());

		reply.contentEditText.setText("Fresh beans help");
		// With the caret at index 5 (after "Fresh"), picking row 0 inserts ":) " there, giving
		// "Fresh:)  beans help". The caret then moves to the end, and the URL tag lands inside the
		// image tag because it is inserted at the caret.
		reply.contentEditText.setSelection(5);
		reply.smileyButton.performClick();
		((ListView) reply.smiliesDialog.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		reply.contentEditText.setSelection(reply.contentEditText.length());
		reply.imageTagButton.performClick();
		reply.urlTagButton.performClick();
		assertEquals("Fresh:)  beans help[IMG][URL] [/URL] [/IMG]", reply.contentEditText.getText().toString());

		// The replacement text is long enough to pass the 15-character rule and still carries a
		// smiley code.
		reply.contentEditText.setText("Fresh beans help :) a lot");
		send(reply);
		assertTrue(AppHost.waitFor(reply::isFinishing));
		// Fetches thread 2 straight from the server, so the check does not depend on how the app
		// renders it.
		try (InputStream in = new URL(server.getBaseUrl() + "showthread.php?t=2").openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Fresh beans help"));
		}
		// Regaining window focus is what makes the thread reload; the wait lasts until the new
		// HTML holds the reply.
		thread.onWindowFocusChanged(true);
		assertTrue(AppHost.waitFor(() -> !thread.loading && html(thread).contains("Fresh beans help")));
	}

	@Test
	public void aReplyUnder15CharactersIsRefused() throws Exception {
		ActivityOpenThread thread = openThread("Favourite coffee");
		// The first form is only finished, not sent.
		reply(thread).finish();
		// the smilies stored by the first open are read from the database: the form shows at once
		ActivityReply reply = reply(thread);
		// A hidden progress view right after opening means no network wait was needed.
		assertEquals(View.GONE, reply.progressContainer.getVisibility());
		reply.drawerLayout.openDrawer(Gravity.START, false);
		assertTrue(AppHost.visibleTexts(reply.navigationList).contains(ForumServer.USER_NAME));
		reply.contentEditText.setText("Too short");
		send(reply);
		// "Too short" has 9 characters, so it is refused locally with a toast and the form stays
		// open.
		assertEquals("Please enter at least 15 character to message", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
	}

	@Test
	public void aReplyTheForumRejectsKeepsTheFormAndItsText() throws Exception {
		ActivityOpenThread thread = openThread("Favourite coffee");
		ActivityReply reply = reply(thread);
		// the password changes on the forum meanwhile: the form's security token no longer holds
		server.setUser(ForumServer.USER_NAME, "changed-pass");
		reply.contentEditText.setText("Fresh beans help a lot");
		send(reply);
		// busy turns false once the server has answered. The server's error text becomes the
		// toast, and the typed text survives.
		assertTrue(AppHost.waitFor(() -> !reply.busy));
		assertEquals("Your submission could not be processed because a security token was invalid.",
				ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		assertEquals("Fresh beans help a lot", reply.contentEditText.getText().toString());
	}

	@Test
	public void quoteLinkFillsTheFormWithTheQuotedPost() throws Exception {
		ActivityOpenThread thread = openThread("Favourite coffee");
		// Takes the first link that uses the app's mmx: scheme from the rendered page.
		Matcher link = Pattern.compile("href='(mmx:[^']*)'").matcher(html(thread));
		assertTrue(link.find());
		WebView webView = (WebView) thread.findViewById(R.id.webView);
		// The attribute holds "&amp;", which is unescaped before the URL is handed to the
		// WebViewClient as a tapped link; handling that link opens the reply form.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1).replace("&amp;", "&"));
		ActivityReply reply = AppHost.follow(thread);
		assertTrue(AppHost.waitFor(() -> reply.formContainer.isShown() && reply.contentEditText.length() > 0));
		// The quote may be padded with whitespace or line breaks, hence the trim.
		assertEquals("[QUOTE=bob;13]Let us talk about favourite coffee.[/QUOTE]",
				reply.contentEditText.getText().toString().trim());
	}
}
