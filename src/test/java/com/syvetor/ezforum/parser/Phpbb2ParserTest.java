/*
 * Tests the "phpbb2" engine, whose table pages use cat cells, forumlink anchors and tablebg thread
 * tables with viewforum.php?f= and viewtopic.php links. Detection is asserted on INDEX and on a
 * table with only a th/h3 heading. Index, forum, topic and form pages are then parsed through
 * Forums.page and compared with expected pipe-joined values. On the topic page, ids are gathered
 * from several places: the post link, a hidden topic_id input and the breadcrumb.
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

/** Engine "phpbb2": table pages (cat cells, forumlink, tablebg), read by Phpbb2Parser. */
@RunWith(RobolectricTestRunner.class)
public class Phpbb2ParserTest {
	/**
	 * The index has a linked cat cell and an unlinked th/h3 heading, so both kinds of category are
	 * covered.
	 */
	static final String INDEX = """
			<table><tr><td class="cat"><a href="./viewforum.php?f=1">Main</a></td></tr>
			<tr><td class="row1"><a class="forumlink" href="./viewforum.php?f=3">News</a>
			<p class="forumdesc">All news</p></td></tr>
			<tr><th><h3>Other</h3></th></tr>
			<tr><td class="row1"><a class="forumlink" href="./viewforum.php?f=4">Chat</a></td></tr></table>""";

	@Test
	public void indexIsDetectedAndGivesCategoriesAndSubForums() {
		assertEquals("phpbb2", Forums.detect(INDEX));
		// A table holding only a th/h3 heading is expected to be enough to detect this engine.
		assertEquals("phpbb2", Forums.detect("<table><tr><th><h3>Board</h3></th></tr></table>"));
		PageParser page = Forums.page("phpbb2", INDEX);
		// The unlinked heading "Other" has no link id, so it is expected to get the id parent1,
		// which Chat then uses as its parent. The linked entries take their ids from f=.
		assertEquals(Arrays.asList("1|Main||", "3|News|1|All news", "parent1|Other||", "4|Chat|parent1|"),
				Forums.categories(page.getCategories()));
		// Only the forumlink rows come back, each with the given parent 8. Both headings are left
		// out.
		assertEquals(Arrays.asList("3|News|8|All news", "4|Chat|8|"), Forums.categories(page.getSubCategories("8")));
	}

	@Test
	public void forumPageGivesThreads() {
		// The first row has a topic_locked cell, an attachment icon, a forum link and start= page
		// links. The second row has only a title link and plain cells.
		List<ItemThread> threads = Forums.page("phpbb2", """
				<table class="tablebg"><tr><td class="topic_locked"></td><td><img title="Attachments"></td>
				<td><a class="topictitle" href="./viewtopic.php?f=3&t=20">Hi</a> <a href="./viewforum.php?f=3">News</a>
				<a href="./viewtopic.php?t=20&start=15">2</a><a href="./viewtopic.php?t=20&start=30">3</a></td>
				<td class="topicauthor"><a href="./memberlist.php?u=5">dan</a></td><td>7</td><td>Views: 1,234</td>
				<td>Tue</td></tr>
				<tr><td></td><td><a class="topictitle" href="./viewtopic.php?t=21">Plain</a></td>
				<td>1</td><td>2</td><td>3</td><td>Wed</td></tr></table>""").getThreads();
		assertEquals(2, threads.size());
		// Id 20 comes from t=20, and page count 3 matches the highest page link. Replies 7 come
		// from the cell after topicauthor, and "Views: 1,234" becomes 1234.
		assertEquals("20|Hi|./viewtopic.php?f=3&t=20|dan|3|7|1234|true|false|true|News", Forums.thread(threads.get(0)));
		// Author id 5 comes from u=5 in the topicauthor link.
		assertEquals("5", threads.get(0).getAuthorId());
		// The last cell's text is taken as the last post.
		assertEquals("Tue", threads.get(0).getLastPost());
		// Replies and views are expected from the cells holding 2 and 3, not from the first number
		// 1. With no page links the count is 1.
		assertEquals("21|Plain|./viewtopic.php?t=21||1|2|3|false|false|false|", Forums.thread(threads.get(1)));
		assertEquals("Wed", threads.get(1).getLastPost());
	}

	@Test
	public void topicPageGivesPostsAndReplyFields() {
		// One page supplies the header title, page links (including a repeated "Next"), one post,
		// the breadcrumb and the form inputs.
		ItemPost post = Forums.page("phpbb2", """
				<div id="pageheader"><h2>Hi there</h2></div>
				<div id="pagecontent"><table><tr><td class="gensmall"><a href="./viewtopic.php?t=20&start=0">1</a>
				<a href="./viewtopic.php?t=20&start=15">2</a><a href="./viewtopic.php?t=20&start=15">Next</a></td></tr></table>
				<table class="tablebg"><tr><td class="postauthor">dan</td><td><div>Posted: Tue <a href="./viewtopic.php?p=51">#</a>
				</div></td></tr><tr><td class="profile"><img alt="dan avatar" src="./av/5.png"></td><td><div class="postbody">Text
				<b>one</b></div><a href="./posting.php?mode=quote&f=3&p=51">Quote</a></td></tr></table></div>
				<div class="breadcrumbs"><a href="./viewforum.php?f=1">Main</a> <a href="./viewforum.php?f=3">News</a></div>
				<textarea name="message"></textarea><input name="form_token" value="tk"><input name="topic_id" value="20">
				<input name="creation_time" value="99">""").getPosts();
		// Page count 2 is kept even though "Next" repeats start=15. The title comes from the
		// pageheader h2 and the token from form_token. The post-hash field stays empty because
		// there is no posthash input, and 99 is creation_time.
		assertEquals("2|1|Hi there|true|tk||20|News|99", Forums.post(post));
		// Forum id 3 comes from the last breadcrumb link.
		assertEquals("3", post.getForumId());
		String html = post.getPostsHtml();
		assertTrue(html, html.contains("<img src='./av/5.png'/>"));
		assertTrue(html, html.contains("<span class='username'>dan</span>"));
		// The date keeps its "Posted:" prefix and drops the "#" link inside the same div.
		assertTrue(html, html.contains("<span class='postdate'>Posted: Tue</span>"));
		assertTrue(html, html.contains("Text <b>one</b>"));
		// pid 51 matches the p=51 links in the post header and quote link.
		assertTrue(html, html.contains("href='mmx:\\example.com?pid=51&tid=20&fid=3'"));
	}

	@Test
	public void formPagesGiveSmiliesOptionsQuoteAndErrors() {
		// Smilies here are anchors calling initInsertions, with name and code held in the img
		// title and alt.
		PageParser page = Forums.page("phpbb2", """
				<a onclick="initInsertions()"><img src="images/smilies/s.gif" title="Smile" alt=":)"></a>
				<select name="fid[]"><option value="3">News</option><option value="-1">----------------------</option></select>
				<textarea name="message">[quote]Hi[/quote]</textarea>
				<div class="error">Flood limit <a href="./faq.php">Help</a></div>""");
		// Entries read url|name|code: the name comes from title, the code from alt, and the
		// relative src is resolved against Forums.URL.
		assertEquals(Arrays.asList(Forums.URL + "images/smilies/s.gif|Smile|:)"), Forums.smilies(page.getEmoticons()));
		// The separator option carries value -1 but is still expected to be dropped.
		assertEquals(Arrays.asList("News=3"), Forums.options(page.getForumOptions()));
		assertEquals("[quote]Hi[/quote]", page.getReplyQuote());
		// Only the text before the help link is expected.
		assertEquals("Flood limit", page.getErrorMessage());
	}
}
