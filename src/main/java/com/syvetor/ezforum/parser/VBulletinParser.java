/*
 * Turns the HTML of vBulletin forum pages into the app's own items: categories and subforums,
 * thread rows, a page of posts rendered as HTML, smileys, error text, the forum choices of a
 * search form, and reply-form contents. Each public method reads the `document`, `html`, `context`
 * and `forum` fields that the constructor hands to `PageParser`, and uses only jsoup CSS selectors
 * and `UrlUtils.getQueryParam`. The methods don't depend on each other's state and can be called
 * in any order. A value that is missing from the page falls back to an empty string, -1, 1 or
 * false rather than failing.
 */
package com.syvetor.ezforum.parser;

import android.content.Context;

import com.syvetor.ezforum.R;
import com.syvetor.ezforum.adapter.ItemCategory;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.Smiley;
import com.syvetor.utils.AppUtils;
import com.syvetor.utils.UrlUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VBulletinParser extends PageParser {

	public VBulletinParser(Context context, String html, ItemForum forum) {
		super(context, html, forum);
	}

	@Override
	public ArrayList<ItemCategory> getCategories() {
		// One selector takes both header cells and forum cells, and jsoup returns them in document
		// order. So each `alt1Active` forum gets the id of the nearest `tcat` header above it as
		// its parent, or "" if no header came before it.
		Elements tcat = document.select("td.tcat, td.alt1Active");
		ArrayList<ItemCategory> items = new ArrayList<ItemCategory>();

		String parent = "";

		for (Element element : tcat) {
			if (element.hasClass("tcat")) {
				Element link = element.select("a[href*=forumdisplay.php]").first();

				if (link != null) {
					String title = link.text();
					String url = link.attr("href");
					String id = UrlUtils.getQueryParam(url, "f");
					if (id != null) {
						items.add(new ItemCategory(id, title, "", url));
						// Later forum cells inherit this id until the next header with a readable
						// `f` id replaces it.
						parent = id;
					}
				}

				// Header cells never fall through to the forum-cell handling below.
				continue;
			}

			Element link = element.select("a[href*=forumdisplay.php]").first();
			if (link != null) {
				String title = link.text();
				String descr = "";
				String url = link.attr("href");
				String id = UrlUtils.getQueryParam(url, "f");

				if (id != null) {
					Element smallfont = element.select("div.smallfont").first();

					if (smallfont != null) {
						descr = smallfont.text();
					}

					items.add(new ItemCategory(id, title, parent, descr, url));
				}
			}
		}

		return items;
	}

	@Override
	public ArrayList<ItemCategory> getSubCategories(String parent) {
		Elements tcat = document.select("td.alt1Active");
		ArrayList<ItemCategory> items = new ArrayList<ItemCategory>();

		for (Element element : tcat) {
			Element link = element.select("a[href*=forumdisplay.php]").first();
			if (link != null) {
				String title = link.text();
				String descr = "";
				String url = link.attr("href");
				String id = UrlUtils.getQueryParam(url, "f");

				if (id != null) {
					// Parsing and re-formatting the id normalises it, so "007" is stored as "7".
					int forumid = Integer.valueOf(id);
					Element smallfont = element.select("div.smallfont").first();

					if (smallfont != null) {
						descr = smallfont.text();
					}

					items.add(new ItemCategory(String.valueOf(forumid), title, parent, descr, url));
				}
			}
		}
		return items;
	}

	@Override
	public ArrayList<ItemThread> getThreads() {
		ArrayList<ItemThread> items = new ArrayList<ItemThread>();
		Element threadList = document.select("table#threadslist").first();

		if (threadList != null) {

			Elements topics = threadList.select("td[id*=td_threadtitle]");
			for (Element topic : topics) {
				int id = -1;
				Element link = topic.select("a[id*=thread_title_]").first();

				if (link != null) {
					String url = link.attr("href");

					String strid = null;
					// Query-style links carry the thread id in `t`. Other links go through
					// `extractForumOrThreadId` to read it from the path.
					if (url.contains("?")) {
						strid = UrlUtils.getQueryParam(url, "t");
					} else {
						strid = extractForumOrThreadId(url);
					}

					if (strid != null) {
						try {
							id = Integer.parseInt(strid);
						} catch (Exception e) {
							id = -1;
						}
					}

					// Rows whose id can't be read or parsed are skipped entirely.
					if (id != -1) {

						String title = "";
						int totalPage = 1;
						int replyCount = -1;
						int viewCount = -1;
						Boolean newPosts = false;
						Boolean announce = false;
						Boolean hasAttach = false;
						Boolean isClosed = false;
						String date = "";
						String authorName = "";
						String authorUrl = "";
						String lastPoster = "";

						title = link.text();
						url = link.attr("href");

						// A title link without a `style` attribute is treated as unread.
						if (!link.hasAttr("style")) { /* new messages exist */
							newPosts = true;
						}

						Element img = topic.select("img[src*=sticky]").first();
						if (img != null) { /* it is a sticky */
							announce = true;
						}

						Element attach = topic.select("a[onclick*=attachments]").first();
						if (attach != null) {
							hasAttach = true;
						}

						Element author = topic.select("a[href*=member.php]").first();
						if (author != null) {
							authorName = author.text();
							authorUrl = UrlUtils.getQueryParam(author.attr("href"), "u");
						} else {
							author = topic.select("span[onclick*=window]").first();
							if (author != null) {
								authorName = author.text();
								authorUrl = UrlUtils.getQueryParam(author.attr("onclick"), "u");
							}
						}

						Elements pages = topic.select("a[href*=showthread.php]");
						// Each page link with `&page=` overwrites `totalPage`, so the last one on
						// the page wins: links to pages 2, 3 and 7 give 7. A link whose value
						// doesn't parse leaves the previous value.
						for (Element element : pages) {
							if (element.attr("href").contains("&page=")) {
								String p = UrlUtils.getQueryParam(element.attr("href"), "page");
								try {
									totalPage = Integer.parseInt(p);
								} catch (Exception e) {
								}
							}
						}

						// The remaining fields come from fixed cell positions in the title cell's
						// row: cell 3 is the date, 4 the reply link, 5 the view count, 6 the last
						// poster.
						Element topicRow = topic.parent();

						Element a = topicRow.select("td").get(3);
						if (a != null) {
							date = a.text().trim();
						}

						try {
							a = topicRow.select("td").get(4);

							if (a != null) {
								a = a.select("a").first();

								if (a != null) {
									// Separators are stripped before parsing, so "1,234" becomes
									// 1234. Any failure leaves the count at -1.
									String temp = a.text().replaceAll("[-+.^:,]", "");
									replyCount = Integer.parseInt(temp);
								}
							}
						} catch (Exception e) {
						}

						try {
							a = topicRow.select("td").get(5);

							if (a != null) {
								String temp = a.text().replaceAll("[-+.^:,]", "");
								viewCount = Integer.parseInt(temp);
							}
						} catch (Exception e) {
						}

						try {
							a = topicRow.select("td").get(6);

							if (a != null) {
								lastPoster = a.text();
							}
						} catch (Exception e) {
						}

						items.add(new ItemThread(String.valueOf(id), title, url, authorName, authorUrl, "", date,
								totalPage, replyCount, viewCount, hasAttach, announce, newPosts, isClosed,
								lastPoster));
					}
				}
			}

			return items;
		}
		return items;
	}

	@Override
	public ItemPost getPosts() {
		String threadTitle = "";
		String postsHtml = "";
		int pageNumber = 1;
		Boolean canReply = false;
		String securityToken = "";
		String threadId = "", forumId = "", forumName = "";
		int postIndex = 0;

		// The page number is the `page` value of the last `showthread.php` link in the first
		// page-navigation block. It stays 1 when there is no such block or the value isn't
		// numeric.
		Element a = document.select("div.pagenav").first();

		if (a != null) {
			a = a.select("a[href*=showthread.php]").last();
			if (a != null) {
				String temp = UrlUtils.getQueryParam(a.attr("href"), "page");
				try {
					pageNumber = Integer.valueOf(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Element textarea = document.select("textarea[name=message]").first();

		// The reply form's presence decides whether quoting is allowed. The token and thread id
		// are only read when it is there, so otherwise they stay "".
		if (textarea != null) {
			canReply = true;
			Element tokenInput = document.select("input[name*=securitytoken]").first();

			if (tokenInput != null) {
				securityToken = tokenInput.attr("value");
			}

			Element threadInput = document.select("input#qr_threadid").first();

			if (threadInput != null) {
				threadId = threadInput.attr("value");
			}
		}

		Element title = document.getElementsByTag("title").first();
		if (title != null) {
			threadTitle = title.text();
		}

		// The forum is the last `forumdisplay.php` link in the breadcrumb: in the `navheader`
		// table when present, else in a `navbar` span.
		Element navHeader = document.select("table.navheader").first();

		if (navHeader != null) {
			Element forumLink = navHeader.select("a[href*=forumdisplay.php]").last();
			if (forumLink != null) {
				forumName = forumLink.text();
				forumId = UrlUtils.getQueryParam(forumLink.attr("href"), "f");
			}
		} else {
			Element forumLink = document.select(
					"span.navbar:has(a[href*=forumdisplay.php]) a[href*=forumdisplay.php]").last();

			if (forumLink != null) {
				forumName = forumLink.text();
				forumId = UrlUtils.getQueryParam(forumLink.attr("href"), "f");
			}
		}

		Elements posts = document.select("table[id*=post]");
		for (Element post : posts) {
			String content = "";
			String time = "";
			String picture = "";
			String postNumber = "";
			Element body;

			// A table with id "post123" yields the id "123". Every `post` substring is removed,
			// not only a prefix.
			String id = post.attr("id").replace("post", "");

			body = post.select("div[id*=post_message_]").first();

			if (body != null) {
				// Post content is copied as raw HTML. Only the header fields below go through
				// `escapeHtml`.
				content = body.html();

				/*
				 * inner div -> signiture div
				 */
				Element signature = body.nextElementSibling();
				// The element after the message is appended as a signature unless it is
				// right-aligned.
				if (signature != null && !signature.attr("align").equals("right")) {
					content += "<div>" + signature.html() + "</div>";
				}
			}

			body = post.select("td.thead").first();

			/*
			 * post number and date
			 */
			if (body != null) {
				a = body.select("a[id*=postcount]").first();
				if (a != null) {
					postNumber = a.text();
				}

				/*
				 * datetime
				 */
				body = body.select("div.normal").last();
				if (body != null) {
					// The first link is removed from the date block before its text is read, so
					// only the date and time remain.
					a = body.select("a").first();
					if (a != null) {
						a.remove();
					}
					time = body.text();
				}
			}

			/*
			 * 1 -> avatar div [username + userrank]
			 */
			Element row = post.select("tr").get(1);
			String name = "";
			String userTitle = "";

			if (row != null) {
				body = row.select("td.alt2:has(a[href*=member.php])").first();

				if (body != null) {
					Element avatar = body.select("a[href*=member.php]>img").first();
					if (avatar != null) {
						picture = avatar.attr("src");
						if (picture.startsWith("/")) {
							// A root-relative avatar path gets ".." in front, so "/img/a.png"
							// becomes "../img/a.png".
							picture = ".." + picture;
						}
					}
				}

				body = row.select("div[id*=postmenu]").first();
				if (body != null) {
					a = body.select("a[href*=member.php]").first();
					if (a != null) {
						name = a.text();
					}

					body = body.parent().select("div.smallfont").first();

					if (body != null) {
						userTitle = body.text();
					}
				}
			}

			// Posts without an avatar use the bundled default image.
			if (picture.equals("")) {
				picture = "file:///android_asset/avatar.png";
			}

			String header = "<div class='avatar'><img src='" + escapeHtml(picture) + "'/></div>";

			header += "<div class='headerleft'><div class='post_user'><span class='username'>" + escapeHtml(name) + "</span>";
			header += "<span class='userrank'>" + escapeHtml(userTitle) + "</span></div>";

			header += "<div class='post_info'><span class='postdate'>" + escapeHtml(time) + "</span>";
			header += "<span class='postcount'>" + escapeHtml(postNumber) + "</span></div>";

			header += "</div><br class='clearfloat'/>";

			postsHtml += "<div class='item' id='" + escapeHtml(id) + "'>";

			String signatureText = "";
			postsHtml += "<div class='header'>" + header + "</div>";

			postsHtml += "<div class='content'>" + content + "</div>";

			if (!signatureText.equals("")) {
				postsHtml += "<div class='signature'>" + signatureText + "</div>";
			}

			// A quote link is added only when the page has a reply form. It carries the post,
			// thread and forum ids as `pid`, `tid` and `fid` parameters.
			if (canReply) {
				postsHtml += "<div class='footer'>";
				postsHtml += "<a class='btn btn-default' href='mmx:\\example.com?pid=" + escapeHtml(id) + "&tid="
						+ escapeHtml(threadId) + "&fid=" + escapeHtml(forumId) + "'>QUOTE</a>";
				postsHtml += "</div>";
			}

			postsHtml += "</div>";

			// Counts the posts rendered. The count is passed to `ItemPost` with the HTML.
			postIndex++;
		}

		return new ItemPost(pageNumber, postsHtml, postIndex, threadTitle, canReply, securityToken, "",
				threadId, forumId, forumName, "");
	}

	/**
	 * Replaces the five HTML-special characters with entities so a value can go inside text or a
	 * single-quoted attribute. Null gives "", and "a<b" gives "a&lt;b".
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String getSearchId() {
		String id = "";

		// The token comes from a form input when the page has one. Otherwise it is cut out of a
		// `SECURITYTOKEN` assignment in the page head.
		Element inputId = document.select("input[name*=securitytoken]").first();
		if (inputId != null) {
			id = inputId.attr("value");
		} else {
			int index = 0;

			String head = document.select("head").html();
			index = head.indexOf("SECURITYTOKEN");

			// The head text is cut at the first ';' after the match. The value starts three
			// characters after '=' and drops the last character. For `SECURITYTOKEN = "abc"`,
			// skipping "= \"" and the closing quote leaves abc.
			if (index > 0) {
				head = head.substring(index);
				String token = head.substring(0, head.indexOf(";"));
				id = token.substring(token.indexOf("=") + 3, token.length() - 1);
			}
		}

		return id;
	}

	@Override
	public String getSecurityToken() {
		return getSearchId();
	}

	@Override
	public ArrayList<Smiley> getEmoticons() {
		Elements allsmilies = document.select("table#smilietable tr");
		ArrayList<Smiley> smilies = new ArrayList<Smiley>();

		// Each table row holds two smileys: image and code in cells 0 and 1, then in cells 2 and
		// 3.
		for (Element smileTr : allsmilies) {
			Elements tds = smileTr.select("td");
			try {

				Element img = tds.get(0).select("img").first();

				Element code = tds.get(1);

				String uri = img.attr("src");

				// Relative image paths are prefixed with the forum's URL.
				if (!uri.startsWith("http")) {
					uri = forum.getUrl() + uri;
				}

				smilies.add(new Smiley(uri, img.attr("title"), code.text()));

				img = tds.get(2).select("img").first();
				code = tds.get(3);

				uri = img.attr("src");

				if (!uri.startsWith("http")) {
					uri = forum.getUrl() + uri;
				}

				// The first smiley is added before the second pair is read. A row that fails on
				// its second pair still keeps the first, while the exception is printed and the
				// loop continues.
				smilies.add(new Smiley(uri, img.attr("title"), code.text()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return smilies;
	}

	@Override
	public String getErrorMessage() {
		// Ad-provider pages are reported before any error-table lookup.
		if (AppUtils.isAdUrl(html)) {
			return context.getString(R.string.provider_ad);
		}

		Elements error = document.select("table.tborder:contains(vBulletin Message)");
		if (error.isEmpty()) {
			error = document.select("table.tborder:contains(The following errors occurred)");
		}

		if (!error.isEmpty()) {
			Element table;
			// When several tables match, the second is used; otherwise the only one. The message
			// is row 1 with its links removed, and "" when there is no such row.
			if (error.size() > 1) {
				table = error.get(1);
			} else {
				table = error.get(0);
			}

			Elements rows = table.select("tr");
			if (rows.size() > 1) {
				Element message = rows.get(1);
				message.select("a").remove();

				return message.text();
			}
		}
		return "";
	}

	@Override
	public ArrayList<NameValuePair> getForumOptions() {
		Elements options = document.select("select[name=forumchoice[]] option");
		ArrayList<NameValuePair> forums = new ArrayList<NameValuePair>();

		for (Element element : options) {
			// Drops the dashed separator entries. Each remaining option becomes a pair of its
			// label and its value.
			if (!element.text().equals("----------------------")) {
				forums.add(new BasicNameValuePair(element.text(), element.attr("value")));
			}
		}

		return forums;
	}

	@Override
	public String getReplyQuote() {
		// Returns the reply box's current text, the quoted post on a quote page, or "" when the
		// page has no reply box.
		Element textarea = document.select("textarea[name=message]").first();

		String smilie = "";
		if (textarea != null) {
			AppUtils.doNothing("getReplyQuote " + textarea.text());
			smilie = textarea.text();
		}
		return smilie;
	}
}
