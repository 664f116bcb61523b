/*
 * Feeds small hand-written HTML pages to the mybb2 page parser, through the Forums helpers, and
 * compares the parsed items as joined strings. Four pages are covered: a forum index, a forum page
 * of threads, a thread page with its reply fields, and one page that mixes smilies, a search id,
 * forum options, a quote and an error. The thread-page test also checks that scripts and handlers
 * are stripped from post bodies.
 */
package com.syvetor.ezforum.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.ezforum.adapter.ItemThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Engine "mybb2" (thead/trow tables with forumdisplay.php?fid= links), read by Mybb2Parser. */
@RunWith(RobolectricTestRunner.class)
public class Mybb2ParserTest {
	/**
	 * The thead link becomes a top category with no parent; the trow link becomes forum 2 under
	 * it, and the "Moderated by" text is cut from its description.
	 */
	static final String INDEX = """
			<table><tr><td class="thead"><a href="forumdisplay.php?fid=1">Main</a></td></tr>
			<tr><td class="trow1"><a href="forumdisplay.php?fid=2">News</a><div class="smalltext">All news Moderated by x</div>
			</td><td class="trow1">5</td></tr></table>""";

	@Test
	public void indexIsDetectedAndGivesCategoriesAndSubForums() {
		assertEquals("mybb2", Forums.detect(INDEX));
		PageParser page = Forums.page("mybb2", INDEX);
		assertEquals(Arrays.asList("1|Main||", "2|News|1|All news"), Forums.categories(page.getCategories()));
		// getSubCategories sets the parent to the id passed in, here 3, instead of the one in the
		// page.
		assertEquals(Arrays.asList("2|News|3|All news"), Forums.categories(page.getSubCategories("3")));
	}

	@Test
	public void forumPageGivesThreads() {
		List<ItemThread> threads = Forums.page("mybb2", """
				<table><tr><td class="trow1 forumdisplay_sticky"></td><td class="trow1"></td>
				<td class="trow1"><span id="tid_60"><a href="showthread.php?tid=60">Hello</a></span><span class="thread_lock"></span>
				<div class="float_right">clip</div><div class="author"><a href="member.php?action=profile&uid=8">hal</a></div></td>
				<td class="trow1">4</td><td class="trow1">1,000</td><td></td><td>Last Post Today</td></tr>
				<tr><td class="trow2"></td><td></td><td class="trow2"><span id="tid_61"><a href="showthread.php?tid=61">In sub</a></span>
				</td><td><a href="forum-3.html">Chat</a></td><td>6</td><td>60</td><td>Now</td></tr></table>""").getThreads();
		assertEquals(2, threads.size());
		// Row 1 reads as sticky from its class, locked from thread_lock, and with an attachment
		// from the float_right div; "1,000" views parse to 1000. With no pagination, it counts as
		// 1 page, and with no forum link the forum name is empty.
		assertEquals("60|Hello|showthread.php?tid=60|hal|1|4|1000|true|true|true|", Forums.thread(threads.get(0)));
		// The "Last Post" label is stripped from the last-post text.
		assertEquals("Today", threads.get(0).getLastPost().trim());
		// Row 2 takes its forum name from the forum-3.html link and has no author link, so the
		// author field is empty.
		assertEquals("61|In sub|showthread.php?tid=61||1|6|60|false|false|false|Chat", Forums.thread(threads.get(1)));
	}

	@Test
	public void threadPageGivesPostsAndReplyFields() {
		ItemPost post = Forums.page("mybb2", """
				<a class="pagination_page" href="showthread.php?tid=60&page=2">2</a>
				<a class="pagination_page" href="showthread.php?tid=60&page=6">6</a>
				<div class="navigation"><a href="forumdisplay.php?fid=1">Main</a> <a href="forumdisplay.php?fid=2">News</a></div>
				<table><tr><td class="thead"><div>Thread</div><div class="float_right">x</div><div>Hello thread</div></td></tr></table>
				<table id="post_910"><tr><td class="trow1"><a href="member.php?uid=8">hal</a><a href="member.php?uid=8">
				<img src="av/8.png"></a></td></tr><tr><td class="trow2">Today</td><td class="trow2"><div class="post_body">Body
				<b>x</b><script>bad()</script><a href=" java&#9;script:x()" onclick="y()">l</a></div>
				<a href="showthread.php?pid=910#pid910">#1</a></td></tr></table>
				<textarea name="message"></textarea><input name="my_post_key" value="mk2"><input name="posthash" value="ph2">
				<input name="tid" value="60">""").getPosts();
		// The page count 6 comes from the highest pagination link, the forum name and id from the
		// last navigation link, and the title from the last div of the thead. Creation time stays
		// empty.
		assertEquals("6|1|Hello thread|true|mk2|ph2|60|News|", Forums.post(post));
		assertEquals("2", post.getForumId());
		String html = post.getPostsHtml();
		assertTrue(html, html.contains("<img src='av/8.png'/>"));
		assertTrue(html, html.contains("<span class='username'>hal</span>"));
		assertTrue(html, html.contains("<span class='postdate'>Today</span><span class='postcount'>#1</span>"));
		assertTrue(html, html.contains("<b>x</b>"));
		// The script element, the onclick handler and the script-scheme link must all be gone from
		// the body.
		assertFalse(html, html.contains("script") || html.contains("onclick"));
		// The quote link is built from post 910, thread 60 and forum 2.
		assertTrue(html, html.contains("href='mmx:\\example.com?pid=910&tid=60&fid=2'"));
	}

	@Test
	public void otherPagesGiveSmiliesSearchIdOptionsQuoteAndErrors() {
		PageParser page = Forums.page("mybb2", """
				<table><tr><td><img src="images/smilies/s.png"></td><td>Smile</td><td>:)</td></tr></table>
				<a href="search.php?action=results&sid=def7">results</a>
				<select name="forums[]"><option value="2">News</option><option>----------------------</option></select>
				<textarea id="message" name="message">[quote='hal']Hi[/quote]</textarea>
				<div class="error">Please log in <a href="member.php">here</a></div>""");
		// A relative smiley image path is resolved against the forum URL.
		assertEquals(Forums.URL + "images/smilies/s.png", page.getEmoticons().get(0).getUrl());
		assertEquals("def7", page.getSearchId());
		// The separator option has no value and is dropped.
		assertEquals(Arrays.asList("News=2"), Forums.options(page.getForumOptions()));
		assertEquals("[quote='hal']Hi[/quote]", page.getReplyQuote());
		// The error text stops before the link inside it.
		assertEquals("Please log in", page.getErrorMessage());
	}
}
