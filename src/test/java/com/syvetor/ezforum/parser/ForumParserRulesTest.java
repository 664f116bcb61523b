/*
 * Checks ForumParser's per-engine rules without any network: the URLs it builds, the form fields
 * it sends for login, search and reply, how it reads ids and page numbers from URLs, and how it
 * decides login state from cookies. Parsers come from Forums.parser, set to a test forum at
 * Forums.URL. The cookie tests share Ion's default cookie store, so each state is set up through
 * cookies(), which clears the store first.
 */
package com.syvetor.ezforum.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.cookie.CookieMiddleware;
import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** ForumParser's URL, form and login-cookie rules, per engine type. */
@RunWith(RobolectricTestRunner.class)
public class ForumParserRulesTest {
	/**
	 * Short alias for the test forum's base URL, which absolute URLs start with.
	 */
	static final String U = Forums.URL;
	/** A parsed posts page: 3 pages, thread "Hello" 15 in forum 2, token tok, posthash hash, creation time 1700. */
	static final ItemPost POST = new ItemPost(3, "<div/>", 2, "Hello", true, "tok", "hash", "15", "2", "News", "1700");

	/**
	 * A stored account with user "joe" and password "pw" for the given engine type.
	 */
	static ItemForum account(String type) {
		return new ItemForum(1, "Test", U, false, "joe", "pw", type, "index.php", "", "");
	}

	/**
	 * pairs alternates name and value. Each named parameter must map to a one-element list holding
	 * exactly that value; parameters not named are not checked.
	 */
	static void has(Map<String, List<String>> params, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			assertEquals(pairs[i], Arrays.asList(pairs[i + 1]), params.get(pairs[i]));
		}
	}

	@Test
	public void phpbbUrlsAndForms() {
		ForumParser p = Forums.parser("phpbb");
		// phpbb pages by offset, (page - 1) * size: page 3 at 15 per page gives start=30, page 3
		// at 25 gives 50, and thread page 2 at 20 gives 20.
		assertEquals(U + "viewforum.php?f=4&start=30", p.buildForumPageUrl("4", 3));
		assertEquals(U + "viewforum.php?f=4&start=50", p.buildForumPageUrlBySize("4", 3, 25));
		assertEquals(U + "viewtopic.php?t=15&start=20", p.buildThreadPageUrl("15", 2, 20));
		// The first %s is the keyword, form-encoded so "a b" becomes "a+b"; the second is "all"
		// for title-only 0 and "titleonly" for 1. The offset follows start=, and fid[] is appended
		// only when a forum is given.
		String query = "search.php?submit=Search&keywords=%s&terms=all&sc=1&sf=%s&ch=100&sr=topics&sk=t&sd=d&st=0&start=";
		assertEquals(String.format(query, "a+b", "all") + "20&fid[]=4", p.buildSearchUrl("", 20, 2, 0, "a b", "4"));
		assertEquals(String.format(query, "x", "titleonly") + "0", p.buildSearchUrl("", 20, 1, 1, "x", ""));
		assertEquals("posting.php?mode=reply&t=15&f=2", p.buildReplyUrl(POST));
		assertEquals("posting.php?mode=quote&f=2&p=31", p.buildQuoteUrl("31", "15", "2"));
		assertEquals("ucp.php?i=pm&folder=inbox", p.buildPmUrl("inbox"));
		assertEquals("ucp.php?i=pm&folder=sentbox", p.buildPmUrl("sent"));
		assertEquals("ucp.php?i=pm&mode=compose", p.buildPmUrl("compose"));
		// An unknown folder name gives an empty URL.
		assertEquals("", p.buildPmUrl("trash"));
		assertEquals("15", p.getThreadId(U + "viewtopic.php?f=2&t=15"));
		has(p.buildLoginParams(account("phpbb"), ""), "username", "joe", "password", "pw", "autologin", "on");
		// phpbb puts the whole search in the URL, so there are no POST parameters.
		assertTrue(p.buildSearchParams("x", 1, "4", "").isEmpty());
		// The token and creation time come from POST; the subject is the thread title prefixed
		// with "Re : ".
		has(p.buildReplyParams("Hi", POST), "form_token", "tok", "lastclick", "1700", "creation_time", "1700",
				"topic_id", "15", "forum_id", "2", "subject", "Re : Hello", "post", "submit");
	}

	@Test
	public void vbulletinUrlsAndForms() {
		ForumParser p = Forums.parser("vbulletin");
		assertEquals(U + "forumdisplay.php?f=5&page=2", p.buildForumPageUrl("5", 2));
		assertEquals(U + "showthread.php?t=30&page=3", p.buildThreadPageUrl("30", 3, 10));
		// With a search id, the results URL pages by id; without one, the bare search.php is
		// returned for a POST of the search parameters.
		assertEquals("search.php?searchid=77&pp=25&page=2", p.buildSearchUrl("77", 25, 2, 1, "x", ""));
		assertEquals("search.php", p.buildSearchUrl("", 25, 1, 1, "x", ""));
		assertEquals("newreply.php?do=postreply&t=15", p.buildReplyUrl(POST));
		assertEquals("newreply.php?do=newreply&p=700", p.buildQuoteUrl("700", "15", "2"));
		assertEquals("private.php?folderid=0", p.buildPmUrl("inbox"));
		assertEquals("private.php?folderid=-1", p.buildPmUrl("sent"));
		assertEquals("private.php?do=newpm", p.buildPmUrl("compose"));
		assertEquals("30", p.getThreadId(U + "showthread.php?t=30&page=2"));
		assertEquals(2, p.parsePageNumber(U + "showthread.php?t=30&page=2"));
		assertEquals(1, p.parsePageNumber(U + "showthread.php?t=30"));
		// The plain password field is sent empty, while both hashed fields carry the same value;
		// the security token is the one passed in.
		has(p.buildLoginParams(account("vbulletin"), "st"), "do", "login", "securitytoken", "st", "vb_login_username",
				"joe", "vb_login_password", "", "vb_login_md5password", "8f455db12bc0344f63fdd22900915534",
				"vb_login_md5password_utf", "8f455db12bc0344f63fdd22900915534", "cookieuser", "1");
		has(p.buildSearchParams("q", 1, "2", "st"), "do", "process", "securitytoken", "st", "query", "q", "titleonly", "1",
				"forumchoice[]", "2");
		// The forum's user id becomes loggedinuser, and the message gets a signature naming the
		// device maker and model.
		p.getForum().setUserId(12);
		has(p.buildReplyParams("Hi", POST), "do", "postreply", "securitytoken", "tok", "t", "15", "loggedinuser", "12",
				"message", "Hi\r\n\r\nSent from my " + Build.MANUFACTURER + " " + Build.MODEL + " Using Ez Forum for Android");
	}

	@Test
	public void vbulletin2Urls() {
		ForumParser p = Forums.parser("vbulletin2");
		// vbulletin2 uses path-style URLs; page 1 has no page suffix.
		assertEquals(U + "forumdisplay.php/5/page2", p.buildForumPageUrl("5", 2));
		assertEquals(U + "showthread.php/40", p.buildThreadPageUrl("40", 1, 10));
		assertEquals(U + "showthread.php/40/page3", p.buildThreadPageUrl("40", 3, 10));
		// The id is the leading digits after "showthread.php/" or "showthread.php?"; a path with
		// no digits gives null.
		assertEquals("40", p.getThreadId(U + "showthread.php/40-hello/page3"));
		assertEquals("41", p.getThreadId(U + "showthread.php?41-quiet"));
		assertNull(p.getThreadId(U + "showthread.php/hello"));
		assertEquals(3, p.parsePageNumber(U + "showthread.php/40-hello/page3"));
		assertEquals(1, p.parsePageNumber(U + "showthread.php/40-hello"));
	}

	@Test
	public void mybbUrlsAndForms() {
		ForumParser p = Forums.parser("mybb");
		// mybb page 1 has no page part; the by-size variant still pages by page number.
		assertEquals(U + "forum-3.html", p.buildForumPageUrl("3", 1));
		assertEquals(U + "forum-3-page-2.html", p.buildForumPageUrlBySize("3", 2, 20));
		assertEquals(U + "thread-50.html", p.buildThreadPageUrl("50", 1, 0));
		assertEquals(U + "thread-50-page-4.html", p.buildThreadPageUrl("50", 4, 0));
		assertEquals("search.php?action=results&sid=s9&sortby=lastpost&order=desc&uid=&page=2",
				p.buildSearchUrl("s9", 20, 2, 0, "x", ""));
		assertEquals("search.php", p.buildSearchUrl("", 20, 1, 0, "x", ""));
		assertEquals("newreply.php?processed=1&tid=15", p.buildReplyUrl(POST));
		assertEquals("newreply.php?tid=50&replyto=900", p.buildQuoteUrl("900", "50", ""));
		assertEquals("private.php?fid=1", p.buildPmUrl("inbox"));
		assertEquals("private.php?fid=2", p.buildPmUrl("sent"));
		assertEquals("private.php?action=send", p.buildPmUrl("compose"));
		assertEquals("5", p.getThreadId(U + "thread-5.html"));
		assertEquals("50", p.getThreadId(U + "thread-50-page-3.html"));
		// A non-thread URL gives "" here, where vbulletin2 gives null.
		assertEquals("", p.getThreadId(U + "forum-3.html"));
		assertEquals(3, p.parsePageNumber(U + "thread-50-page-3.html"));
		assertEquals(1, p.parsePageNumber(U + "thread-50.html"));
		// Profile ids are read only from the "user-N.html" form; the query-string form gives -1.
		assertEquals(8, p.createPageParser("").parseIdFromUrl("user-8.html"));
		assertEquals(-1, p.createPageParser("").parseIdFromUrl("member.php?uid=8&tab=last-posts"));
		has(p.buildLoginParams(account("mybb"), ""), "action", "do_login", "quick_username", "joe", "quick_password", "pw",
				"quick_remember", "yes", "quick_login", "1");
		has(p.buildSearchParams("q", 1, "2", ""), "action", "do_search", "keywords", "q", "postthread", "1", "forums[]", "2");
		has(p.buildReplyParams("Hi", POST), "action", "do_newreply", "my_post_key", "tok", "posthash", "hash", "tid", "15");
	}

	@Test
	public void mybb2AndMybb3Urls() {
		ForumParser p = Forums.parser("mybb2");
		assertEquals(U + "forumdisplay.php?fid=3&page=2", p.buildForumPageUrl("3", 2));
		assertEquals(U + "showthread.php?tid=50&page=2", p.buildThreadPageUrl("50", 2, 0));
		assertEquals(4, p.parsePageNumber(U + "showthread.php?tid=50&page=4"));
		p = Forums.parser("mybb3");
		// mybb3 forum ids are taken from the parsed index (its second category) rather than
		// written by hand; pages are added as ?page=.
		String id = p.createPageParser(Mybb3ParserTest.INDEX).getCategories().get(1).getId();
		assertEquals(U + "forum-news?page=2", p.buildForumPageUrl(id, 2));
		assertEquals(U + "thread-hello?page=3", p.buildThreadPageUrl("thread-hello", 3, 0));
	}

	/**
	 * Clears the shared cookie store, then records the Set-Cookie lines as if url had sent them,
	 * so login checks see exactly these cookies.
	 */
	static CookieMiddleware cookies(String url, String... setCookies) {
		CookieMiddleware middleware = Ion.getDefault(RuntimeEnvironment.getApplication()).getCookieMiddleware();
		middleware.clear();
		Headers headers = new Headers();
		for (String line : setCookies) {
			headers.add("Set-Cookie", line);
		}
		middleware.put(URI.create(url), headers);
		return middleware;
	}

	@Test
	public void phpbbAndMybbLoginCookies() {
		ForumParser p = Forums.parser("phpbb");
		// A phpbb user cookie of 1 counts as not logged in, while 57 counts as logged in, and
		// refreshLogin copies that id onto the forum.
		cookies(U, "phpbb3_x_u=1", "phpbb3_x_sid=s1");
		assertFalse(p.isLoggedIn());
		assertFalse(p.refreshLogin());
		cookies(U, "phpbb3_x_u=57");
		assertTrue(p.isLoggedIn());
		assertTrue(p.refreshLogin());
		assertEquals(57L, (long) p.getForum().getUserId());
		p = Forums.parser("mybb");
		// With no cookies, mybb is logged out. From "42_abc", the part before the underscore
		// becomes the user id.
		cookies(U);
		assertFalse(p.isLoggedIn());
		cookies(U, "mybbuser=42_abc");
		assertTrue(p.isLoggedIn());
		assertTrue(p.refreshLogin());
		assertEquals(42L, (long) p.getForum().getUserId());
	}

	@Test
	public void vbulletinLoginCookiesAreSavedAndRestored() {
		Context context = RuntimeEnvironment.getApplication();
		ForumDatabaseHelper db = new ForumDatabaseHelper(context);
		// Forum 3 is read from the database. refreshLogin keeps the cookie that has a Max-Age and
		// drops the session-only one. After the store is cleared, loadCookies restores login from
		// the saved copy.
		ItemForum forum = db.getForum(3);
		ForumParser p = new ForumParser(context);
		p.setForum(forum);
		CookieMiddleware middleware = cookies(forum.getUrl(), "bbuserid=12; Max-Age=3600", "bbsessionhash=abc");
		assertTrue(p.refreshLogin());
		assertEquals(12L, (long) forum.getUserId());
		String saved = db.getForum(3).getSavedCookies();
		assertTrue(saved, saved.contains("bbuserid=12") && !saved.contains("bbsessionhash"));
		middleware.clear();
		assertFalse(p.isLoggedIn());
		p.setForum(db.getForum(3));
		assertTrue(p.loadCookies());
		assertTrue(p.isLoggedIn());
	}
}
