/*
 * Tests the "phpbb" engine, built on ul.topiclist lists with dl/dt/dd rows. It covers both
 * viewforum.php?f= query links and rewritten names such as chat-f7.html and hi-t22.html. Besides
 * the index, forum, topic and form pages, it checks two more error sources. One is a panel with id
 * message. The other is a page with only a link to a known ad host, which is mapped to an app
 * string resource read through Robolectric's application.
 */
package com.syvetor.ezforum.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvetor.ezforum.R;
import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.ezforum.adapter.ItemThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Engine "phpbb": ul.topiclist pages, read by PhpbbParser. */
@RunWith(RobolectricTestRunner.class)
public class PhpbbParserTest {
	/**
	 * Four topiclist lists: a linked header, rows mixing query and rewritten links, an unlinked
	 * header, then one more row.
	 */
	static final String INDEX = """
			<ul class="topiclist"><li class="header"><a href="./viewforum.php?f=01">Main</a></li></ul>
			<ul class="topiclist"><li class="row"><dl><dt><a href="./viewforum.php?f=2">News</a> Daily news
			Sub forums: Old</dt></dl></li><li class="row"><a href="./chat-f7.html">Chat</a></li></ul>
			<ul class="topiclist"><li class="header">Other</li></ul>
			<ul class="topiclist"><li class="row"><a href="./viewforum.php?f=9">Misc</a></li></ul>""";

	@Test
	public void indexIsDetectedAndGivesCategoriesAndSubForums() {
		assertEquals("phpbb", Forums.detect(INDEX));
		PageParser page = Forums.page("phpbb", INDEX);
		// f=01 gives id 1 without the leading zero, and chat-f7.html gives 7. The unlinked header
		// becomes parent1 named "Forum" rather than its text "Other". News keeps only "Sub forums:
		// Old" as its description.
		assertEquals(Arrays.asList("1|Main||", "2|News|1|Sub forums: Old", "7|Chat|1|", "parent1|Forum||",
				"9|Misc|parent1|"), Forums.categories(page.getCategories()));
		// Given parent 5, all three row forums come back under it and both headers are left out.
		assertEquals(Arrays.asList("2|News|5|Sub forums: Old", "7|Chat|5|", "9|Misc|5|"),
				Forums.categories(page.getSubCategories("5")));
	}

	@Test
	public void forumPageGivesThreads() {
		// The third row links only to faq.php, which is no topic, so only two threads are
		// expected.
		List<ItemThread> threads = Forums.page("phpbb", """
				<ul class="topiclist"><li class="row"><dl class="row-item topic_read_locked"><dt>
				<a class="topictitle" href="./viewtopic.php?f=2&t=15">Hello</a> <a href="./viewforum.php?f=2">News</a>
				<div class="responsive-hide">by <a href="./memberlist.php?mode=viewprofile&u=4">ann</a> Mon
				<span class="icon_topic_attach"></span></div>
				<div class="pagination"><a href="./viewtopic.php?t=15&start=0">1</a><a href="./viewtopic.php?t=15&start=20">3</a></div>
				</dt><dd class="posts">5 <dfn>Replies</dfn></dd><dd class="views">40 <dfn>Views</dfn></dd>
				<dd class="lastpost"><span><dfn>Last post </dfn>by <a href="./memberlist.php?u=9">bobby</a>
				<a href="./viewtopic.php?p=5#p5">go</a></span></dd></dl></li>
				<li class="row"><dl><dt><a href="./hi-t22.html">Second</a> <a href="./member8.html">cy</a>
				<div class="pagination"><a href="./hi-t22.html?start=0">1</a><a href="./hi-t22.html?start=20">3</a></div></dt></dl></li>
				<li class="row"><dl><dt><a href="./faq.php">No topic</a></dt></dl></li></ul>""").getThreads();
		assertEquals(2, threads.size());
		// Id 15 comes from t=15 and page count 3 from the highest pagination text. Replies 5 and
		// views 40 come from the posts and views dd cells, and News from the viewforum link.
		assertEquals("15|Hello|./viewtopic.php?f=2&t=15|ann|3|5|40|true|false|true|News", Forums.thread(threads.get(0)));
		// Author id 4 comes from u=4 in the viewprofile link.
		assertEquals("4", threads.get(0).getAuthorId());
		// The last post is the last poster's name, bobby, not the "Last post" label or the link
		// text.
		assertEquals("bobby", threads.get(0).getLastPost());
		// The rewritten hi-t22.html gives id 22. Without posts or views cells, both counts are
		// expected as -1.
		assertEquals("22|Second|./hi-t22.html|cy|3|-1|-1|false|false|false|", Forums.thread(threads.get(1)));
		// The rewritten profile link member8.html gives author id 8.
		assertEquals("8", threads.get(1).getAuthorId());
	}

	@Test
	public void topicPageGivesPostsAndReplyFields() {
		// The topic page has two posts; only the first has a profile and a quote link.
		ItemPost post = Forums.page("phpbb", """
				<title>Hello - Board</title>
				<div class="pagination"><a href="./viewtopic.php?t=15&start=0">1</a><a href="./viewtopic.php?t=15&start=30">4</a></div>
				<div class="breadcrumbs"><a href="./viewforum.php?f=1">Main</a> <a href="./viewforum.php?f=2">News</a></div>
				<div id="p31" class="post"><dl class="postprofile"><dt><a href="./memberlist.php?u=4">ann</a></dt>
				<dd>Admin</dd></dl><div class="content">Hi <b>all</b></div><a href="./posting.php?mode=quote&p=31">Quote</a></div>
				<div id="p32" class="post"><div class="content">Second</div></div>
				<form><textarea name="message"></textarea><input name="form_token" value="tok1">
				<input name="topic_id" value="15"><input name="creation_time" value="1700"></form>""").getPosts();
		// Page count 4 comes from the highest pagination link, and the whole title element is used
		// as the title. The token is tok1, with an empty post hash, topic 15, forum News and
		// creation time 1700.
		assertEquals("4|2|Hello - Board|true|tok1||15|News|1700", Forums.post(post));
		// Forum id 2 comes from the last breadcrumb link.
		assertEquals("2", post.getForumId());
		String html = post.getPostsHtml();
		assertTrue(html, html.contains("<span class='username'>ann</span><span class='userrank'>Admin</span>"));
		assertTrue(html, html.contains("Hi <b>all</b>"));
		// The post p32 must produce a link with pid 32, and in this engine's output the query
		// separators appear as &amp;.
		assertTrue(html, html.contains("href='mmx:\\example.com?pid=32&amp;tid=15&amp;fid=2'"));
	}

	@Test
	public void formPagesGiveSmiliesOptionsQuoteAndErrors() {
		PageParser page = Forums.page("phpbb", """
				<a onclick="initInsertions()"><img src="images/smilies/s.gif" title="Smile" alt=":)"></a>
				<a onclick="initInsertions()"><img src="http://cdn.test/w.gif" title="Wink" alt=";)"></a>
				<select name="fid[]"><option value="2">News</option><option value="-1">----------------------</option></select>
				<textarea name="message">[quote="ann"]Hi[/quote]</textarea>
				<p class="error">Wrong password <a href="./faq.php">Help</a></p>""");
		// The relative src is resolved against Forums.URL, and the absolute one is kept as
		// written.
		assertEquals(Arrays.asList(Forums.URL + "images/smilies/s.gif|Smile|:)", "http://cdn.test/w.gif|Wink|;)"),
				Forums.smilies(page.getEmoticons()));
		assertEquals(Arrays.asList("News=2"), Forums.options(page.getForumOptions()));
		// The quote keeps its double-quoted username exactly.
		assertEquals("[quote=\"ann\"]Hi[/quote]", page.getReplyQuote());
		assertEquals("Wrong password", page.getErrorMessage());
		// A panel div with id message and no other error markup is expected to give its text as
		// the error.
		assertEquals("Not allowed", Forums.page("phpbb", "<div class=\"panel\" id=\"message\">Not allowed</div>")
				.getErrorMessage());
		// A page with only a link to this ad host is reported with the provider_ad string, read
		// from resources through Robolectric rather than written out.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.provider_ad),
				Forums.page("phpbb", "<a href=\"http://ads.telkomsel.com/x\">x</a>").getErrorMessage());
	}
}
