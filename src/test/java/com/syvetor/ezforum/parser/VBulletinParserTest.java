/*
 * Tests the "vbulletin" engine, whose table pages use tcat and alt1Active forum cells, a
 * threadslist table and post tables with ids such as post700. Index, forum, thread and form pages
 * are parsed through Forums.page and compared with expected pipe-joined values. The last test also
 * covers two error layouts and both sources of the security token: a form input and a script
 * variable.
 */
package com.syvetor.ezforum.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.ezforum.adapter.ItemThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Engine "vbulletin" (vBulletin 3 tables: tcat, alt1Active, threadslist), read by VBulletinParser. */
@RunWith(RobolectricTestRunner.class)
public class VBulletinParserTest {
	/**
	 * A tcat link forms the category and an alt1Active cell the forum, with its description in a
	 * smallfont div.
	 */
	static final String INDEX = """
			<table><tr><td class="tcat"><a href="forumdisplay.php?f=1">Main</a></td></tr>
			<tr><td class="alt1Active"><a href="forumdisplay.php?f=2">News</a><div class="smallfont">All news</div></td></tr>
			</table>""";

	@Test
	public void indexIsDetectedAndGivesCategoriesAndSubForums() {
		assertEquals("vbulletin", Forums.detect(INDEX));
		PageParser page = Forums.page("vbulletin", INDEX);
		// Ids come from f=, and News takes parent 1 from the tcat row.
		assertEquals(Arrays.asList("1|Main||", "2|News|1|All news"), Forums.categories(page.getCategories()));
		// With parent 6 given, only the alt1Active forum is returned.
		assertEquals(Arrays.asList("2|News|6|All news"), Forums.categories(page.getSubCategories("6")));
	}

	@Test
	public void forumPageGivesThreads() {
		// The first row has a sticky image, attachment link, page links, an author span opened
		// through window.open and count cells. The second row has a slash-form link and a plain
		// member link.
		List<ItemThread> threads = Forums.page("vbulletin", """
				<table id="threadslist"><tr><td></td><td></td><td id="td_threadtitle_30"><img src="sticky.gif">
				<a id="thread_title_30" href="showthread.php?t=30">Hi</a> <a onclick="attachments(30)">a</a>
				<a href="showthread.php?t=30&page=2">2</a><a href="showthread.php?t=30&page=4">4</a>
				<span onclick="window.open('member.php?u=6', '_self')">eve</span></td>
				<td>Today</td><td><a>1,024</a></td><td>5,000</td><td>Main</td></tr>
				<tr><td></td><td></td><td id="td_threadtitle_31"><a id="thread_title_31" href="showthread.php/31-second">Second</a>
				<a href="member.php?u=7">fay</a></td><td>Now</td></tr></table>""").getThreads();
		assertEquals(2, threads.size());
		// Id 30 comes from thread_title_30 and page 4 from the highest page link. Replies "1,024"
		// and views "5,000" lose their separators, and Main comes from the plain last cell.
		assertEquals("30|Hi|showthread.php?t=30|eve|4|1024|5000|true|true|false|Main", Forums.thread(threads.get(0)));
		// Author id 6 is read from member.php?u=6 inside the span's onclick.
		assertEquals("6", threads.get(0).getAuthorId());
		// Without count cells, replies and views are -1. The slash-form URL is kept as written.
		assertEquals("31|Second|showthread.php/31-second|fay|1|-1|-1|false|false|false|", Forums.thread(threads.get(1)));
		// Author id 7 comes from the ordinary member link.
		assertEquals("7", threads.get(1).getAuthorId());
	}

	@Test
	public void threadPageGivesPostsAndReplyFields() {
		// One page supplies the title element, pagenav, navheader breadcrumb, post table post700
		// and the reply inputs.
		ItemPost post = Forums.page("vbulletin", """
				<title>Hi - Board</title>
				<div class="pagenav"><a href="showthread.php?t=30&page=2">2</a><a href="showthread.php?t=30&page=5">Last</a></div>
				<table class="navheader"><tr><td><a href="forumdisplay.php?f=1">Main</a><a href="forumdisplay.php?f=2">News</a>
				</td></tr></table>
				<table id="post700"><tr><td class="thead"><a id="postcount700">#1</a><div class="normal">Today</div></td></tr>
				<tr><td class="alt2"><a href="member.php?u=6"><img src="/av/6.gif"></a></td><td><div id="postmenu_700">
				<a href="member.php?u=6">eve</a></div><div class="smallfont">Member</div></td>
				<td><div id="post_message_700">Hello <i>you</i></div></td></tr></table>
				<textarea name="message"></textarea><input name="securitytoken" value="st1"><input id="qr_threadid" value="30">""")
				.getPosts();
		// 5 pages come from the Last link's page=5, and the whole title element "Hi - Board" is
		// used as the title. The token comes from securitytoken and 30 from qr_threadid.
		assertEquals("5|1|Hi - Board|true|st1||30|News|", Forums.post(post));
		// Forum id 2 comes from the last navheader link.
		assertEquals("2", post.getForumId());
		String html = post.getPostsHtml();
		// A root-relative avatar "/av/6.gif" is expected rewritten to "../av/6.gif".
		assertTrue(html, html.contains("<img src='../av/6.gif'/>"));
		assertTrue(html, html.contains("<span class='username'>eve</span><span class='userrank'>Member</span>"));
		// The date comes from the thead's normal div and the count from postcount700.
		assertTrue(html, html.contains("<span class='postdate'>Today</span><span class='postcount'>#1</span>"));
		assertTrue(html, html.contains("Hello <i>you</i>"));
		// pid 700 matches post700 and post_message_700.
		assertTrue(html, html.contains("href='mmx:\\example.com?pid=700&tid=30&fid=2'"));
	}

	@Test
	public void formPagesGiveSmiliesOptionsQuoteTokenAndErrors() {
		// The smilie table keeps each code in the cell after its image, and the second image uses
		// an absolute src.
		PageParser page = Forums.page("vbulletin", """
				<table id="smilietable"><tr><td><img src="images/s1.gif" title="Smile"></td><td>:)</td>
				<td><img src="http://cdn.test/s2.gif" title="Sad"></td><td>:(</td></tr></table>
				<select name="forumchoice[]"><option value="2">News</option><option>----------------------</option></select>
				<textarea name="message">[QUOTE=eve]Hi[/QUOTE]</textarea><input name="securitytoken" value="st2">
				<table class="tborder"><tr><td>vBulletin Message</td></tr><tr><td>Not logged in <a href="x">here</a></td></tr>
				</table>""");
		// The relative src is resolved against Forums.URL, and the absolute one is kept as
		// written.
		assertEquals(Arrays.asList(Forums.URL + "images/s1.gif|Smile|:)", "http://cdn.test/s2.gif|Sad|:("),
				Forums.smilies(page.getEmoticons()));
		assertEquals(Arrays.asList("News=2"), Forums.options(page.getForumOptions()));
		assertEquals("[QUOTE=eve]Hi[/QUOTE]", page.getReplyQuote());
		assertEquals("st2", page.getSecurityToken());
		// The error is the second row's text, without the back link.
		assertEquals("Not logged in", page.getErrorMessage());
		// A second layout: the token appears only as a script variable, and the header row reads
		// "The following errors occurred".
		page = Forums.page("vbulletin", """
				<head><script>var SECURITYTOKEN = "123-abc";</script></head>
				<table class="tborder"><tr><td>The following errors occurred</td></tr><tr><td>Too short</td></tr></table>""");
		// With no securitytoken input, the SECURITYTOKEN script value is used.
		assertEquals("123-abc", page.getSecurityToken());
		// Only the row after the header is returned as the error.
		assertEquals("Too short", page.getErrorMessage());
	}
}
