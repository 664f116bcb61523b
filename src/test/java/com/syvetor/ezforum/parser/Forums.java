/*
 * Test helper that builds a ForumParser for a test forum of a given engine type at URL, and the
 * page parser it creates from an HTML string. detect runs type detection on raw HTML. The
 * formatters flatten parsed categories, threads, posts, smilies and options into pipe- or
 * equals-joined strings, so a test can compare a whole item in a single assertEquals.
 */
package com.syvetor.ezforum.parser;

import com.syvetor.ezforum.adapter.ItemCategory;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.Smiley;

import org.apache.http.NameValuePair;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A ForumParser set to a test forum of one engine type, and the page parser it makes. */
final class Forums {
	static final String URL = "http://forum.test/";

	private Forums() {
	}

	static ForumParser parser(String type) {
		ForumParser parser = new ForumParser(RuntimeEnvironment.getApplication());
		parser.setForum(new ItemForum("Test", URL, type));
		return parser;
	}

	static PageParser page(String type, String html) {
		return parser(type).createPageParser(html);
	}

	static String detect(String html) {
		// The parser is built with an empty type, so the result comes from the HTML alone.
		ForumParser parser = parser("");
		parser.setHtml(html);
		return parser.detectForumType();
	}

	/** Each category as "id|title|parent id|description". */
	static List<String> categories(List<ItemCategory> list) {
		List<String> rows = new ArrayList<String>();
		for (ItemCategory c : list) {
			// A missing parent or description shows as an empty field, e.g. "1|Main||"; the
			// description is trimmed of the whitespace around it.
			rows.add(c.getId() + "|" + c.getTitle() + "|" + c.getParentId() + "|" + c.getDescription().trim());
		}
		return rows;
	}

	/** "id|title|url|starter|pages|replies|views|attachment|sticky|locked|forum". */
	static String thread(ItemThread t) {
		return t.getThreadId() + "|" + t.getTitle() + "|" + t.getUrl() + "|" + t.getAuthor() + "|"
				+ t.getPageCount() + "|" + t.getReplyCount() + "|" + t.getViewCount() + "|" + t.getHasAttachment() + "|"
				+ t.getSticky() + "|" + t.getClosed() + "|" + t.getForumName();
	}

	/** "pages|posts on page|thread title|can reply|token|posthash|thread id|forum name|creation time". */
	static String post(ItemPost p) {
		return p.getPageCount() + "|" + p.getPostCount() + "|" + p.getThreadTitle() + "|" + p.getCanReply() + "|"
				+ p.getFormToken() + "|" + p.getPostHash() + "|" + p.getThreadId() + "|" + p.getForumName() + "|"
				+ p.getCreationTime();
	}

	/** Each smiley as "image url|title|code". */
	static List<String> smilies(List<Smiley> list) {
		List<String> rows = new ArrayList<String>();
		for (Smiley s : list) {
			rows.add(s.getUrl() + "|" + s.getTitle() + "|" + s.getCode());
		}
		return rows;
	}

	/** Each option as "label=value". */
	static List<String> options(List<NameValuePair> list) {
		List<String> rows = new ArrayList<String>();
		for (NameValuePair pair : list) {
			rows.add(pair.getName() + "=" + pair.getValue());
		}
		return rows;
	}
}
