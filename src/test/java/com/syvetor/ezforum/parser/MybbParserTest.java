/*
 * Tests the "mybb" engine, where forum and thread links carry numeric ids, as in forum-2.html and
 * thread-50.html. INDEX is checked for detection, then Forums.page parses an index, a forum
 * listing, a thread page and mixed form fragments, and each result is compared with expected
 * pipe-joined values. Unlike the mybb3 case, ids are numbers taken from the links. On the thread
 * page the forum id comes from the forumdisplay.php?fid= breadcrumb links.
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

/** Engine "mybb" (thead/trow tables with forum-N.html, thread-N.html links), read by MybbParser. */
@RunWith(RobolectricTestRunner.class)
public class MybbParserTest {
	/**
	 * Two forums sit under one thead, and both descriptions carry trailing text ("Moderated by x",
	 * "Sub Forums: Old") that the expected descriptions cut off.
	 */
	static final String INDEX = """
			<table><tr><td class="thead"><a href="forum-1.html">Main</a></td></tr>
			<tr><td class="trow1"><a href="forum-2.html">News</a><div class="smalltext">All news Moderated by x</div></td>
			<td class="trow1">5</td></tr>
			<tr><td class="trow2"><a href="forum-3.html">Chat</a><div class="smalltext">Talk Sub Forums: Old</div></td>
			<td class="trow2">0</td></tr></table>""";

	@Test
	public void indexIsDetectedAndGivesCategoriesAndSubForums() {
		assertEquals("mybb", Forums.detect(INDEX));
		PageParser page = Forums.page("mybb", INDEX);
		// Ids are the numbers in forum-N.html, so forum-2.html gives 2. Both trow forums take
		// parent 1 from the preceding thead.
		assertEquals(Arrays.asList("1|Main||", "2|News|1|All news", "3|Chat|1|Talk"),
				Forums.categories(page.getCategories()));
		// The argument "4" matches no forum on the page, yet it is expected as the parent of every
		// trow forum, while the thead is omitted.
		assertEquals(Arrays.asList("2|News|4|All news", "3|Chat|4|Talk"), Forums.categories(page.getSubCategories("4")));
	}

	@Test
	public void forumPageGivesThreads() {
		// Here the lock span sits in the first cell rather than beside the title, and the views
		// cell holds "1,000" with a thousands separator.
		List<ItemThread> threads = Forums.page("mybb", """
				<table><tr><td class="trow1 forumdisplay_sticky"><span class="thread_lock"></span></td><td class="trow1"></td>
				<td class="trow1"><span id="tid_50"><a href="thread-50.html">Hello</a></span> <a href="thread-50-page-2.html">2</a>
				<a href="thread-50-page-3.html">3</a><div class="float_right">clip</div><div class="author"><a href="user-8.html">hal</a>
				</div></td><td class="trow1">4</td><td class="trow1">1,000</td><td></td><td>Last Post Today</td></tr>
				<tr><td class="trow2"></td><td></td><td class="trow2"><span id="tid_51"><a href="thread-51.html">In sub</a></span></td>
				<td><a href="forum-3.html">Chat</a></td><td>6</td><td>60</td><td>Now</td></tr></table>""").getThreads();
		assertEquals(2, threads.size());
		// Id 50 matches tid_50 and thread-50.html. Page count 3 is the highest thread-50-page-N
		// link, and "1,000" must become 1000. The forum field stays empty because this row has no
		// forum link.
		assertEquals("50|Hello|thread-50.html|hal|3|4|1000|true|true|true|", Forums.thread(threads.get(0)));
		// Author id 8 comes from the user-8.html profile link.
		assertEquals("8", threads.get(0).getAuthorId());
		assertEquals("Today", threads.get(0).getLastPost().trim());
		// In this row the replies 6 and views 60 follow a forum-link cell. That cell supplies the
		// forum name Chat instead of being read as a count.
		assertEquals("51|In sub|thread-51.html||1|6|60|false|false|false|Chat", Forums.thread(threads.get(1)));
	}

	@Test
	public void threadPageGivesPostsAndReplyFields() {
		// The page count comes from the pagination_last link (9) rather than the highest
		// pagination_page link (2).
		ItemPost post = Forums.page("mybb", """
				<a class="pagination_page" href="thread-50-page-2.html">2</a><a class="pagination_last" href="thread-50-page-9.html">9</a>
				<div class="navigation"><a href="forumdisplay.php?fid=1">Main</a> <a href="forumdisplay.php?fid=2">News</a></div>
				<table><tr><td class="thead"><div class="float_right">x</div><div>Hello thread</div></td></tr></table>
				<div class="post" id="post_900"><div class="post_author"><div class="author_avatar"><img src="av/8.png"></div>
				<div class="author_information"><a href="user-8.html">hal</a><span class="smalltext">Member</span></div></div>
				<div class="post_content"><span class="post_date">Today <span class="post_edit">(edited)</span></span>
				<div id="pid_900">Body <b>x</b></div><div class="signature">Bye</div></div></div>
				<textarea name="message"></textarea><input name="my_post_key" value="mk"><input name="posthash" value="ph">
				<input name="tid" value="50">""").getPosts();
		// 9 pages from pagination_last and current page 1. The title comes from the thead cell,
		// skipping its float_right div. News is the last navigation link, and mk, ph and 50 come
		// from the inputs.
		assertEquals("9|1|Hello thread|true|mk|ph|50|News|", Forums.post(post));
		// Forum id 2 is read from the fid parameter of the last breadcrumb link.
		assertEquals("2", post.getForumId());
		String html = post.getPostsHtml();
		assertTrue(html, html.contains("<img src='av/8.png'/>"));
		assertTrue(html, html.contains("<span class='username'>hal</span><span class='userrank'>Member</span>"));
		// The nested post_edit span is expected to be stripped from the date, leaving just
		// "Today".
		assertTrue(html, html.contains("<span class='postdate'>Today</span>"));
		assertTrue(html, html.contains("<div class='content'>Body <b>x</b></div><div class='signature'>Bye</div>"));
		// Ids come from pid_900, the tid input 50 and breadcrumb forum 2.
		assertTrue(html, html.contains("href='mmx:\\example.com?pid=900&tid=50&fid=2'"));
	}

	@Test
	public void otherPagesGiveSmiliesSearchIdOptionsQuoteAndErrors() {
		// Mixed fragments, as in the mybb3 test: smilies, a search sid, forum options, a quoted
		// message and an error.
		PageParser page = Forums.page("mybb", """
				<table><tr><td><img src="images/smilies/s.png"></td><td>Smile</td><td>:)</td></tr></table>
				<a href="search.php?action=results&sid=abc9">results</a>
				<select name="forums[]"><option value="2">News</option><option>----------------------</option></select>
				<textarea id="message" name="message">[quote='hal']Hi[/quote]</textarea>
				<div class="error">Please log in <a href="member.php">here</a></div>""");
		assertEquals(Forums.URL + "images/smilies/s.png", page.getEmoticons().get(0).getUrl());
		assertEquals("abc9", page.getSearchId());
		// The valueless dashed option is expected to be dropped.
		assertEquals(Arrays.asList("News=2"), Forums.options(page.getForumOptions()));
		assertEquals("[quote='hal']Hi[/quote]", page.getReplyQuote());
		// Only the error text before the help link is expected.
		assertEquals("Please log in", page.getErrorMessage());
	}
}
