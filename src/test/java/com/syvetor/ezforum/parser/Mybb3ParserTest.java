/*
 * Tests the "mybb3" engine: Forums.detect must name the engine from raw index HTML, and
 * Forums.page must build a PageParser whose getters are checked against small hand-written pages.
 * Each test feeds one kind of page (board index, forum listing, thread page, or a mix of form and
 * search fragments) and compares the results with expected values. The results are first flattened
 * by Forums helpers into pipe-joined strings. The tests share only the INDEX constant, which
 * serves both detection and category parsing.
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

/** Engine "mybb3" (thead/trow tables with named forum-/thread- links), read by Mybb3Parser. */
@RunWith(RobolectricTestRunner.class)
public class Mybb3ParserTest {
	/**
	 * Forum links here are named slugs rather than numbers, so the expected ids are the slugs
	 * themselves. The description div ends in "Moderated by x", which the expected description
	 * leaves out.
	 */
	static final String INDEX = """
			<table class="tborder"><tr><td class="thead"><a href="forum-main">Main</a></td></tr>
			<tr><td class="trow1"><a href="http://forum.test/forum-news">News</a><div class="smalltext">All news Moderated by x</div></td>
			<td class="trow1">5</td></tr></table>""";

	@Test
	public void indexIsDetectedAndGivesCategoriesAndSubForums() {
		assertEquals("mybb3", Forums.detect(INDEX));
		PageParser page = Forums.page("mybb3", INDEX);
		// Entries read id|name|parent|description. The thead link becomes a top-level category
		// with empty parent and description. The trow link has an absolute URL but keeps only
		// "forum-news" as its id, and takes the preceding thead as its parent.
		assertEquals(Arrays.asList("forum-main|Main||", "forum-news|News|forum-main|All news"),
				Forums.categories(page.getCategories()));
		// getSubCategories stamps the given id as parent on each sub-forum and leaves out the
		// thead row. Here the id matches the real parent, so the entry equals the one from
		// getCategories.
		assertEquals(Arrays.asList("forum-news|News|forum-main|All news"),
				Forums.categories(page.getSubCategories("forum-main")));
	}

	@Test
	public void forumPageGivesThreads() {
		// The first row carries a sticky cell, a lock span, links to pages 2 and 5, a clip and an
		// author link. The second row has none of these, so it exercises the defaults.
		List<ItemThread> threads = Forums.page("mybb3", """
				<table><tr><td class="trow1 forumdisplay_sticky"></td><td class="trow1"></td>
				<td class="trow1"><span id="tid_60"><a href="thread-hello">Hello</a></span><span class="thread_lock"></span>
				<a href="thread-hello?page=2">2</a><a href="thread-hello?page=5">5</a><div class="float_right">clip</div>
				<div class="author"><a href="user-ivy">ivy</a></div></td>
				<td class="trow1"><a href="forum-news">News</a></td><td>3</td><td>70</td><td>Last Post Today</td></tr>
				<tr><td class="trow2"></td><td></td><td class="trow2"><span id="tid_61"><a href="thread-plain">Plain</a></span></td>
				<td>8</td><td>90</td></tr></table>""").getThreads();
		assertEquals(2, threads.size());
		// Page count 5 comes from the highest page link, not from the number of links (there are
		// two). Replies 3 and views 70 come from the cells after the forum link, and News from
		// that link.
		assertEquals("thread-hello|Hello|thread-hello|ivy|5|3|70|true|true|true|News", Forums.thread(threads.get(0)));
		// Trimmed, so only the text left after the "Last Post" label is compared, not the
		// surrounding whitespace.
		assertEquals("Today", threads.get(0).getLastPost().trim());
		// With no page links the page count is expected to default to 1, and with no author or
		// forum link those fields stay empty. Replies 8 and views 90 come from the two trailing
		// cells.
		assertEquals("thread-plain|Plain|thread-plain||1|8|90|false|false|false|", Forums.thread(threads.get(1)));
	}

	@Test
	public void threadPageGivesPostsAndReplyFields() {
		// The pagination link inside the navigation div points at the forum, not the thread, so it
		// must not be mistaken for a thread page.
		ItemPost post = Forums.page("mybb3", """
				<a class="pagination_page" href="thread-hello?page=2">2</a><a class="pagination_page" href="thread-hello?page=4">4</a>
				<div class="navigation"><a href="forum-main">Main</a> <a href="forum-news">News</a>
				<a class="pagination_page" href="forum-news?page=2">2</a></div>
				<table><tr><td class="thead"><div class="float_right">x</div><div>Hello thread</div></td></tr></table>
				<div class="post" id="post_901"><div class="post_avatar"><img src="av/ivy.png"></div><div class="post_author">
				<a href="user-ivy">ivy</a> <span class="smalltext">Member</span></div><div class="post_content">
				<div id="pid_901">Body <b>x</b></div><div class="signature">Bye</div></div><div class="float_left">Today</div></div>
				<textarea id="message" name="message"></textarea><input name="my_post_key" value="mk3"><input name="posthash" value="ph3">
				<input name="tid" value="60">""").getPosts();
		// The expected page count 4 matches the highest thread link. The forum link "?page=2" in
		// the navigation is not counted. News is the last breadcrumb link, and mk3, ph3 and 60 are
		// read from the input values.
		assertEquals("4|1|Hello thread|true|mk3|ph3|60|News|", Forums.post(post));
		String html = post.getPostsHtml();
		// Post parts are re-rendered into new markup with single-quoted attributes, so the checks
		// look for substrings; passing html as the message prints it in full on failure.
		assertTrue(html, html.contains("<img src='av/ivy.png'/>"));
		assertTrue(html, html.contains("<span class='username'>ivy</span><span class='userrank'>Member</span>"));
		assertTrue(html, html.contains("<span class='postdate'>Today</span>"));
		assertTrue(html, html.contains("<div class='content'>Body <b>x</b></div><div class='signature'>Bye</div>"));
		// Post id 901 comes from pid_901 and 60 from the tid input. Only the text up to "fid=" is
		// checked, so the forum id value is not pinned here.
		assertTrue(html, html.contains("href='mmx:\\example.com?pid=901&tid=60&fid="));
	}

	@Test
	public void otherPagesGiveSmiliesSearchIdOptionsQuoteAndErrors() {
		// One document mixes a smilies table, a search-results link, a forum select, a filled
		// message textarea and an error div; each getter is expected to pick out its own part.
		PageParser page = Forums.page("mybb3", """
				<table><tr><td><img src="images/smilies/s.png"></td><td>Smile</td><td>:)</td></tr></table>
				<a href="search.php?action=results&sid=ghi5">results</a>
				<select name="forums[]"><option value="2">News</option><option>----------------------</option></select>
				<textarea id="message" name="message">[quote='ivy']Hi[/quote]</textarea>
				<div class="error">Please log in <a href="member.php">here</a></div>""");
		// The relative smiley src is expected to be resolved against Forums.URL.
		assertEquals(Forums.URL + "images/smilies/s.png", page.getEmoticons().get(0).getUrl());
		assertEquals("ghi5", page.getSearchId());
		// The dashed separator option has no value and is expected to be dropped, leaving only
		// News=2.
		assertEquals(Arrays.asList("News=2"), Forums.options(page.getForumOptions()));
		assertEquals("[quote='ivy']Hi[/quote]", page.getReplyQuote());
		// Only the text before the help link is expected, without the link text or trailing space.
		assertEquals("Please log in", page.getErrorMessage());
	}
}
