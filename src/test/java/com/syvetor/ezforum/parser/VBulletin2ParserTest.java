/*
 * Tests the "vbulletin2" engine, whose pages use div and list markup: forumhead and forumrow
 * entries, threadbit items and postcontainer posts. Links come in both slash and query forms, such
 * as forumdisplay.php/2-news and forumdisplay.php?3-chat. Each test parses one page kind through
 * Forums.page and compares the results with expected pipe-joined values. The last test also reads
 * the security token from both a form input and a script variable.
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

/** Engine "vbulletin2" (vBulletin 4 lists: forumrow, threadbit, postcontainer), read by VBulletinForumParser. */
@RunWith(RobolectricTestRunner.class)
public class VBulletin2ParserTest {
	/**
	 * The third forum uses the query form "?3-chat" rather than "/3-chat", and the id 3 must still
	 * be found.
	 */
	static final String INDEX = """
			<div class="forumhead"><a href="forumdisplay.php/1-main">Main</a></div>
			<div class="forumrow"><a href="forumdisplay.php/2-news">News</a><p class="forumdescription">All news</p></div>
			<div class="forumrow"><a href="forumdisplay.php?3-chat">Chat</a></div>""";

	@Test
	public void indexIsDetectedAndGivesCategoriesAndSubForums() {
		assertEquals("vbulletin2", Forums.detect(INDEX));
		PageParser page = Forums.page("vbulletin2", INDEX);
		// Ids are the numbers before the dash, e.g. "2-news" gives 2, and both rows take parent 1
		// from the forumhead.
		assertEquals(Arrays.asList("1|Main||", "2|News|1|All news", "3|Chat|1|"), Forums.categories(page.getCategories()));
		// With parent 9 given, both rows are returned and the forumhead is left out.
		assertEquals(Arrays.asList("2|News|9|All news", "3|Chat|9|"), Forums.categories(page.getSubCategories("9")));
		// The URL is expected exactly as in the href, query form included.
		assertEquals("forumdisplay.php?3-chat", page.getSubCategories("9").get(1).getUrl());
		// A forumhead with no link is expected to get id 1 and the name "Forum Category " with a
		// trailing space; Misc is parented to it.
		assertEquals(Arrays.asList("1|Forum Category ||", "5|Misc|1|"), Forums.categories(Forums.page("vbulletin2",
				"<div class=\"forumhead\">Board</div><div class=\"forumrow\"><a href=\"forumdisplay.php/5-misc\">Misc</a></div>")
				.getCategories()));
	}

	@Test
	public void forumPageGivesThreads() {
		// The first item has sticky, attachment, author, pagination, stats, last-post and
		// posted-in parts; the second has only a title and a replies stat.
		List<ItemThread> threads = Forums.page("vbulletin2", """
				<ul><li class="threadbit" id="thread_40"><a class="title" href="showthread.php?40-hello">Hello</a>
				<img src="sticky.png"><a onclick="attachments(40)">a</a>
				<div class="threadmeta"><div class="author">Started by <a href="member.php?7-gus">gus</a>, 01-02-2015</div>
				<dl class="pagination"><dd><a href="showthread.php?40-hello/page2">2</a><a href="showthread.php?40-hello/page6">6</a>
				</dd></dl></div><ul class="threadstats"><li>Replies: 12</li><li>Views: 3,400</li></ul>
				<dl class="threadlastpost"><dd><a href="member.php?8-ida">ida</a></dd><dd>Today <a href="showthread.php?40">go</a></dd></dl>
				<div class="threadpostedin"><a href="forumdisplay.php/2-news">News</a></div></li>
				<li class="threadbit" id="thread_41"><a class="title" href="showthread.php/41-quiet">Quiet</a>
				<ul class="threadstats"><li>Replies: 3</li></ul></li></ul>""")
				.getThreads();
		assertEquals(2, threads.size());
		// Id 40 comes from thread_40 and page 6 from the highest page link. Replies 12 and views
		// 3400 come from the threadstats items, and News from threadpostedin.
		assertEquals("40|Hello|showthread.php?40-hello|gus|6|12|3400|true|true|false|News", Forums.thread(threads.get(0)));
		// The date is the text after the author link, with the "Started by" label and comma
		// removed.
		assertEquals("01-02-2015", threads.get(0).getDate());
		// The last post joins the last poster and the time as "ida on Today".
		assertEquals("ida on Today", threads.get(0).getLastPost());
		// Only a replies stat is present, so views stay -1 and the page count is 1. The slash-form
		// URL is kept as written.
		assertEquals("41|Quiet|showthread.php/41-quiet||1|3|-1|false|false|false|", Forums.thread(threads.get(1)));
	}

	@Test
	public void threadPageGivesPostsAndReplyFields() {
		// The pagination links use slash form, and the Last link carries a "?s=x" query that must
		// not break the page number.
		ItemPost post = Forums.page("vbulletin2", """
				<div class="pagination_top"><a href="showthread.php/40-hello/page2">2</a>
				<a href="showthread.php/40-hello/page7?s=x">Last</a></div>
				<h1 class="threadtitle"><a href="showthread.php/40-hello">Hello thread</a></h1>
				<div id="breadcrumb"><a href="forumdisplay.php/1-main">Main</a><a href="forumdisplay.php/2-news">News</a></div>
				<ol><li class="postcontainer" id="post_801"><a class="postuseravatar"><img src="av/7.png"></a>
				<a class="username online" href="member.php/7-gus">gus</a><span class="usertitle">Member</span>
				<span class="date">Today</span><a class="postcounter">#1</a><div id="post_message_801">Hi <b>there</b></div>
				<div class="signaturecontainer">Bye</div></li></ol>
				<textarea name="message"></textarea><input name="securitytoken" value="st2"><input id="qr_threadid" value="40">""")
				.getPosts();
		// 7 pages from the Last link's page7, current page 1, and the title from h1.threadtitle.
		// st2 comes from securitytoken, 40 from qr_threadid, and News from the last breadcrumb.
		assertEquals("7|1|Hello thread|true|st2||40|News|", Forums.post(post));
		// Forum id 2 comes from the last breadcrumb link.
		assertEquals("2", post.getForumId());
		String html = post.getPostsHtml();
		assertTrue(html, html.contains("<img src='av/7.png'/>"));
		assertTrue(html, html.contains("<span class='username'>gus</span><span class='userrank'>Member</span>"));
		// The post counter "#1" is expected right after the date, as a postcount span.
		assertTrue(html, html.contains("<span class='postdate'>Today</span><span class='postcount'>#1</span>"));
		assertTrue(html, html.contains("<div class='content'>Hi <b>there</b></div><div class='signature'>Bye</div>"));
		// pid 801 comes from post_801, tid 40 from qr_threadid, and fid 2 from the breadcrumb.
		assertTrue(html, html.contains("href='mmx:\\example.com?pid=801&tid=40&fid=2'"));
		// A second page whose links use the query form "?40-hello/page7" must also give 7 pages.
		assertEquals(7, Forums.page("vbulletin2", "<div class=\"pagination_top\"><a href=\"showthread.php?40-hello/page2\">2</a>"
				+ "<a href=\"showthread.php?40-hello/page7\">Last</a></div>").getPosts().getPageCount());
	}

	@Test
	public void formPagesGiveSmiliesOptionsQuoteTokenAndErrors() {
		// The smilielist item without an img ("none") is expected to be skipped.
		PageParser page = Forums.page("vbulletin2", """
				<ul class="smilielist"><li><img src="images/s1.png" title="Smile" alt=":)"></li><li>none</li></ul>
				<select name="forumchoice[]"><option value="2">News</option><option>----------------------</option></select>
				<textarea name="message">[QUOTE=gus]Hi[/QUOTE]</textarea><input name="securitytoken" value="st3">
				<table class="tborder"><tr><td>vBulletin Message</td></tr><tr><td>No thread <a href="x">back</a></td></tr></table>""");
		// Name from title, code from alt, and the relative src resolved against Forums.URL.
		assertEquals(Arrays.asList(Forums.URL + "images/s1.png|Smile|:)"), Forums.smilies(page.getEmoticons()));
		// The valueless dashed option is dropped.
		assertEquals(Arrays.asList("News=2"), Forums.options(page.getForumOptions()));
		assertEquals("[QUOTE=gus]Hi[/QUOTE]", page.getReplyQuote());
		// With a securitytoken input present, its value is used.
		assertEquals("st3", page.getSecurityToken());
		// The table's message row gives the error; the "vBulletin Message" header and the back
		// link are excluded.
		assertEquals("No thread", page.getErrorMessage());
		// With no input, the token is expected from the SECURITYTOKEN script variable instead.
		assertEquals("456-def", Forums.page("vbulletin2",
				"<head><script>var SECURITYTOKEN = \"456-def\";</script></head>").getSecurityToken());
	}
}
