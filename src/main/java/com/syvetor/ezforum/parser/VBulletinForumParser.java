/*
 * Turns a forum page's HTML, which the base class has already parsed into a jsoup document, into
 * the app's category, thread, post, smiley and option objects. Each public method runs its own CSS
 * selectors over that shared document. When an element is missing, it falls back to empty strings,
 * -1 counts or a single page. Post bodies and signatures pass through a whitelist cleaner, while
 * other post fields are HTML-encoded before being joined into one display string. getThreads
 * removes nodes while it reads thread metadata, so later selector calls on the same parser see the
 * reduced tree.
 */
package com.syvetor.ezforum.parser;

import android.content.Context;
import android.text.TextUtils;

import com.syvetor.ezforum.R;
import com.syvetor.ezforum.adapter.ItemCategory;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.Smiley;
import com.syvetor.utils.AppUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class VBulletinForumParser extends PageParser {

	public VBulletinForumParser(Context context, String html,
			ItemForum forum) {
		super(context, html, forum);
	}

	/**
	 * Keeps relaxed-whitelist tags plus a class attribute on every tag, so the display stylesheet
	 * can still target forum markup. Relative links are preserved rather than resolved or dropped,
	 * and an empty base URI is used when the forum has no URL.
	 */
	private String cleanMarkup(String markup) {
		String baseUri = forum.getUrl() != null ? forum.getUrl() : "";
		return Jsoup.clean(markup, baseUri, Whitelist.relaxed()
				.addAttributes(":all", "class").preserveRelativeLinks(true));
	}

	@Override
	public ArrayList<ItemCategory> getCategories() {
		ArrayList<ItemCategory> catlist = new ArrayList<ItemCategory>();

		// Both selectors run in one query, so heads and rows come back in document order. Each row
		// is attached to the most recent head seen before it.
		Elements categories = document
				.select("div.forumhead, div.forumrow:has([href*=forumdisplay.php])");
		String parentForumId = "";
		// Limits the placeholder category to the first head that has no forum link; any later
		// link-less heads are skipped.
		Boolean parentFound = false;

		for (Element content : categories) {
			if (content.hasClass("forumhead")) {
				Element forumEl = content.select(
						"a[href*=forumdisplay.php]").first();
				if (forumEl != null) {
					String forumName = forumEl.text();
					String forumURL = forumEl.attr("href");

					// A head link whose id extracts as null or -1 adds nothing and leaves
					// parentForumId unchanged, so the rows that follow go under the previous head.
					String catid = extractForumOrThreadId(forumURL);
					if (catid != null) {
						int id = Integer.parseInt(catid);
						if (id != -1) {
							parentForumId = String.valueOf(id);
							ItemCategory cat = new ItemCategory(parentForumId,
									forumName, "", forumURL);
							catlist.add(cat);
							continue;
						}
					}
				} else if (parentFound == false) { // Some forums does not reach
													// to the parent forum
					parentFound = true;
					// Placeholder id for a head without a forum link; rows that follow are
					// parented to it until a linked head appears.
					parentForumId = "1";
					ItemCategory cat = new ItemCategory(parentForumId,
							"Forum Category ", "", "");
					catlist.add(cat);
				}
			} else {
				Element forumEl = content.select(
						"a[href*=forumdisplay.php]").first();
				if (forumEl != null) {
					String catName = forumEl.text();
					// Stays empty when the row has no p.forumdescription.
					String catDetails = "";
					String catLink = forumEl.attr("href");
					String catid = extractForumOrThreadId(catLink);
					if (catid != null) {
						int id = Integer.parseInt(catid);
						if (id != -1) {
							Element detailsEl = content
									.select("p.forumdescription").first();
							if (detailsEl != null) {
								catDetails = detailsEl.text();
							}
							// A row seen before any head gets an empty parent id, the initial
							// value of parentForumId.
							ItemCategory cat = new ItemCategory(String
									.valueOf(id), catName, parentForumId,
									catDetails, catLink);
							catlist.add(cat);
						}
					}
				}
			}
		}
		return catlist;
	}

	/**
	 * Reads the page count, title, reply form data and breadcrumb first, because the per-post loop
	 * needs isReplyAllowed, threadId and forumId to build each QUOTE link.
	 */
	@Override
	public ItemPost getPosts() {
		String html = "";
		int pages = 1;
		Boolean isReplyAllowed = false;
		String threadTitle = "";
		String securityToken = "";
		String threadId = "";
		String forumId = "";

		/** Get number of pages ***/

		// Normal Forums && New sites
		Element pageNav = document.select("*.pagination_top").first();
		if (pageNav != null) {
			// Pagination (Previous .. 1 2 3 ... 999 Next) --> 1 2 3 4
			// Try to get the link of the last page if exist
			Element pageE = pageNav
					.select("a[href*=showthread.php]").last();
			// The last thread link in the top pagination is taken as the link to the final page.
			if (pageE != null) {
				String pageLink = pageE.attr("href");
				try {
					if (pageLink.lastIndexOf("?") > pageLink.lastIndexOf("page")) { // Support
													// different link formats
						pageLink = pageLink
								.substring(0, pageLink.lastIndexOf("?"));
					}
					// For example, ".../page12?s=x" is cut to ".../page12" and then parsed as 12. A
					// "?" before "page", as in "showthread.php?40-hello/page12", stays.
					// Without "page", lastIndexOf gives -1 and the substring starts at index 3,
					// which normally fails to parse and falls back to 1 page.
					String numOfPages = pageLink.substring(pageLink
							.lastIndexOf("page") + 4);
					pages = Integer.valueOf(numOfPages);
				} catch (Exception e) {
					e.printStackTrace();
					pages = 1;
				}
			}
		}

		// Get thread title ***/
		Element pageE = document.select("*.threadtitle a").first();
		if (pageE != null) {
			threadTitle = pageE.text();
		}

		/*** Get reply information ***/
		Element replyElement = document.select(
				"textarea[name=message]").first();
		// A message textarea on the page is the only sign that replying is allowed. The token and
		// thread id are read only in that case, so both stay empty otherwise.
		if (replyElement != null) {
			isReplyAllowed = true;

			// Security token
			Element tokenEl = document.select(
					"input[name*=securitytoken]").first();
			if (tokenEl != null) {
				securityToken = tokenEl.attr("value");
			}

			// Thread id of the quick reply form
			Element threadInput = document.select(
					"input#qr_threadid").first();
			if (threadInput != null) {
				threadId = threadInput.attr("value");
			}

		}

		// Get parent forum link
		Element parentForumDiv = document.select(
				"div#breadcrumb, div.breadcrumb").first();
		String parentForumName = "";
		if (parentForumDiv != null) {
			// The last forum link in the breadcrumb is the thread's immediate parent forum.
			// forumId may come back null, which the QUOTE link handles later.
			Element forumLink = parentForumDiv.select(
					"a[href*=forumdisplay.php]").last();
			if (forumLink != null) {
				parentForumName = forumLink.text();
				forumId = extractForumOrThreadId(forumLink.attr("href"));
			}
		}

		// Posts
		int numberOfPosts = 0;
		String headerLeftSide = "";
		String headerRightSide = "";
		String postContent = "";
		String signature = "";
		String username = "";
		String userRank = "";
		String postDate = "";
		String postNumber = "";
		Boolean offline = true;

		// Each post item
		for (Element postElement : document.select("li.postcontainer[id*=post_]")) {
			// These are reset for each post so that a field missing from one post does not carry
			// over the value from the previous post.
			offline = true;
			postNumber = "";
			signature = "";
			postContent = "";
			username = "";
			userRank = "";
			postDate = "";

			// post ID
			String currentId = postElement.attr("id").replace("post_", "");

			// Post Content
			Element postContentE = postElement.select(
					"div[id*=post_message_]").first();
			if (postContentE != null) {
				// Content and signature keep their markup, but cleaned. The user name, rank, date,
				// counter and avatar URL are HTML-encoded as plain text instead.
				postContent = cleanMarkup(postContentE.html());
			}

			// Avatar
			Element avatarE = postElement.select(
					"a[class*=postuseravatar] img").first();
			String avatarUrl = "";
			if (avatarE != null) {
				avatarUrl = avatarE.attr("src");
			}

			// Signature
			Element signatureE = postElement.select(
					"div.signaturecontainer").first();
			if (signatureE != null) {
				signature = cleanMarkup(signatureE.html());
			}

			// Username
			Element usernameE = postElement.select("a.username")
					.first();
			if (usernameE != null) {
				username = usernameE.text();
				// A user counts as online only when the username link has the "online" class;
				// otherwise offline stays true.
				if (usernameE.hasClass("online")) {
					offline = false;
				}
			}

			// User Rank
			Element rankE = postElement.select("span.usertitle").first();
			if (rankE != null) {
				userRank = rankE.text();
			}

			// Post Date
			Element dateE = postElement.select("span.date").first();
			if (dateE != null) {
				postDate = dateE.text();
			}

			// Post Number
			Element postE = postElement.select("a.postcounter")
					.first();
			if (postE != null) {
				postNumber = postE.text();
			}

			if (avatarUrl.equals("")) {
				// A post with no avatar image shows the avatar bundled in the app's assets.
				avatarUrl = "file:///android_asset/avatar.png";
			}
			headerLeftSide = "<div class='avatar'><img src='" + TextUtils.htmlEncode(avatarUrl)
					+ "'/></div>";
			headerLeftSide += "<div class='headerleft'><div class='post_user'>";
			headerLeftSide += "<span class='username'>" + TextUtils.htmlEncode(username) + "</span>";
			headerLeftSide += "<span class='userrank'>" + TextUtils.htmlEncode(userRank) + "</span></div>";
			headerLeftSide += "<div class='post_info'>";
			headerLeftSide += "<span class='postdate'>" + TextUtils.htmlEncode(postDate) + "</span>";
			headerLeftSide += "<span class='postcount'>" + TextUtils.htmlEncode(postNumber) + "</span>";
			headerLeftSide += "</div></div>";
			headerRightSide = "<br class='clearfloat'/>"; // Clear floating to
															// put the header
															// next to the avatar

			html += "<div class='item' id='" + TextUtils.htmlEncode(currentId) + "'>";
			html += "<div class='header'>" + headerLeftSide + headerRightSide
					+ "</div>";
			html += "<div class='content'>" + postContent + "</div>";
			// The signature block is omitted entirely when the post has none, rather than rendered
			// empty.
			if (!signature.equals("")) {
				html += "<div class='signature'>" + signature + "</div>";
			}
			if (isReplyAllowed) {
				html += "<div class='footer'>";
				// A null forumId is written as the literal text "null" in the fid parameter.
				html += "<a class='btn btn-default' href='mmx:\\example.com?pid=" + TextUtils.htmlEncode(currentId)
						+ "&tid=" + TextUtils.htmlEncode(threadId)
						+ "&fid=" + TextUtils.htmlEncode(forumId != null ? forumId : "null") + "'>QUOTE</a>";
				html += "</div>";
			}
			html += "</div>";
			// Counts every post container matched, whether or not any of its fields were found.
			numberOfPosts++;
		}
		// --> END posts loop

		return new ItemPost(pages, html, numberOfPosts, threadTitle,
				isReplyAllowed, securityToken, "", threadId, forumId,
				parentForumName, "");
	}

	/**
	 * Unlike getCategories, this ignores heads and gives every forum row the caller's fId as its
	 * parent.
	 */
	@Override
	public ArrayList<ItemCategory> getSubCategories(String fId) {
		ArrayList<ItemCategory> catlist = new ArrayList<ItemCategory>();

		Elements categories = document
				.select("div.forumrow:has([href*=forumdisplay.php])");
		for (Element content : categories) {
			Element forumEl = content.select(
					"a[href*=forumdisplay.php]").first();
			if (forumEl != null) {
				String catName = forumEl.text();
				String catDetails = "";
				String catLink = forumEl.attr("href");
				// Only the id lookup uses query-style links turned into path form. The stored link
				// keeps the original href.
				String catid = extractForumOrThreadId(catLink.replace("?", "/"));
				if (catid != null) {
					int id = Integer.parseInt(catid);
					if (id != -1) {
						Element detailsEl = content
								.select("p.forumdescription")
								.first();
						if (detailsEl != null) {
							catDetails = detailsEl.text();
						}

						ItemCategory cat = new ItemCategory(
								String.valueOf(id), catName, fId, catDetails,
								catLink);
						catlist.add(cat);
					}
				}

			}
		}
		return catlist;
	}

	@Override
	public ArrayList<ItemThread> getThreads() {
		ArrayList<ItemThread> threads = new ArrayList<ItemThread>();

		Elements threadRows = document
				.select("li.threadbit[id*=thread_]");
		for (Element content : threadRows) {
			Element threadE = content.select(
					"a.title[href*=showthread.php]").first();
			if (threadE != null) {
				String threadLink = threadE.attr("href").replace("?", "/");
				String threadId = extractForumOrThreadId(threadLink);
				if (threadId != null) {
					int id = Integer.parseInt(threadId);
					if (id != -1) {
						// postUrl keeps the original href; only the id lookup above uses the
						// '?'-to-'/' form.
						String postUrl = threadE.attr("href");
						Boolean unread = false;
						Boolean sticky = false;
						Boolean favorite = false;
						Boolean attachment = false;
						// -1 marks a count that the row did not provide, as opposed to zero.
						int replyCount = -1;
						int viewCount = -1;
						String lastPost = "";
						String threadTime = "";
						int pages = 1;
						String postAuthor = "";
						String threadTitle = "";
						String postAuthorId = "";
						String parentForumName = "";
						threadTitle = threadE.text();
						if (threadE.hasClass("threadtitle_unread")) {
							unread = true;
						}

						// A thread counts as sticky when any image in its row has "sticky" in its
						// source URL.
						if (content.select("img[src*=sticky]").first() != null) {
							sticky = true;
						}

						if (content
								.select(
										"a[onclick*=attachments]")
								.first() != null) {
							attachment = true;
						}

						Element threadMetaE = content.select(
								"div.threadmeta").first();
						if (threadMetaE != null) {
							Element authorE = threadMetaE.select(
									"a[href*=member.php]").first();
							if (authorE != null) {
								postAuthor = authorE.text();
								String authorId = authorE.attr("href")
										.replace("?", "/");
								// Extracted from the member link the same way as the thread id,
								// with '?' turned into '/'.
								postAuthorId = extractForumOrThreadId(authorId);
								// These removals change the shared document and must come before
								// threadMetaE.text(). That way the remaining meta text holds only
								// the start time.
								authorE.remove();
							}

							Element pagesE = threadMetaE.select(
									"dl.pagination").first();
							if (pagesE != null) {
								Element lastPageE = pagesE.select(
										"a[href*=showthread.php]").last();
								if (lastPageE != null) {
									try {
										// The text of the last pagination link is the page count.
										// Non-numeric text is silently ignored, leaving pages at
										// 1.
										pages = Integer.parseInt(lastPageE
												.text());
									} catch (Exception e) {
									}
								}

								pagesE.remove();
							}
							Element threaddetails = threadMetaE.select(
									"div.threaddetails ").first();
							if (threaddetails != null) {
								threaddetails.remove();
							}
							// For example, remaining text "Started by , T" becomes "T" once the
							// prefix and commas are removed and the result is trimmed.
							threadTime = threadMetaE.text().replace(
									"Started by", "");
							threadTime = threadTime.replace(",", "");
							threadTime = threadTime.trim();
						}

						Element statsE = content.select(
								"ul.threadstats").first();
						if (statsE != null) {
							// Takes the first stats item as replies and the second as views; a row
							// with only one item keeps viewCount at -1.
							Element repliesE = statsE.select("li")
									.first();
							if (repliesE != null) {
								String repliesTxt = repliesE.text();
								replyCount = AppUtils.parseCount(repliesTxt);
							}

							Element viewsE = statsE.select("li").size() > 1 ? statsE.select("li").get(
									1) : null;
							if (viewsE != null) {
								String viewsTxt = viewsE.text();
								viewCount = AppUtils.parseCount(viewsTxt);
							}
						}

						Element lastPostE = content.select(
								"dl.threadlastpost ").first();
						if (lastPostE != null) {
							String lastPostAuthor = "";
							Element lastPostAuthorE = lastPostE
									.select("a[href*=member.php]")
									.first();
							if (lastPostAuthorE != null) {
								lastPostAuthor = lastPostAuthorE.text();
							}

							Element lastPostDateE = lastPostE
									.select("dd").last();
							if (lastPostDateE != null) {
								// The showthread link is removed from the last dd before its text
								// is read, so its text does not end up in lastPost.
								Element removeE = lastPostDateE.select(
										"a[href*=showthread.php]")
										.first();
								if (removeE != null) {
									removeE.remove();
								}

								// Gives "author on text" when an author link exists, and the dd
								// text alone otherwise.
								if (lastPostAuthor.equals("")) {
									lastPost = lastPostDateE.text().trim();
								} else {
									lastPost = lastPostAuthor + " on "
											+ lastPostDateE.text().trim();
								}
							}
						}

						// Parent forum
						Element parentForumE = content.select(
								"div.threadpostedin a[href*=forumdisplay.php]")
								.first();
						if (parentForumE != null) {
							parentForumName = parentForumE.text();
						}

						ItemThread thread = new ItemThread(
								String.valueOf(id), threadTitle, postUrl,
								postAuthor, postAuthorId, threadTime,
								lastPost, pages, replyCount, viewCount,
								attachment, sticky, unread, favorite,
								parentForumName);
						threads.add(thread);
					}
				}
			}

		}

		return threads;
	}

	/**
	 * Prefers the hidden securitytoken input. If there is none, it parses the token out of a
	 * script assignment in the page head.
	 */
	@Override
	public String getSecurityToken() {
		String securityToken = "";

		Element tokenInput = document.select("input[name=securitytoken]")
				.first();
		if (tokenInput != null) {
			securityToken = tokenInput.attr("value");
		} else {
			// Fall back to the SECURITYTOKEN script variable in the head
			String html = document.select("head").html();
			int i = html.indexOf("SECURITYTOKEN");
			// A match at index 0 is not used. Otherwise, for example, a head holding SECURITYTOKEN
			// = "abc"; is cut at ';' to SECURITYTOKEN = "abc". The value after "=" then skips
			// three characters (equals sign, space and opening quote) and drops the last
			// character, leaving abc.
			if (i > 0) {
				html = html.substring(i);
				i = html.indexOf(";");
				html = html.substring(0, i);
				i = html.indexOf("=");
				html = html.substring(i + 3, html.length() - 1);
				securityToken = html;
			}

		}
		return securityToken;
	}

	@Override
	public String getSearchId() {
		// Always returns an empty string for these pages.
		return "";
	}

	@Override
	public ArrayList<Smiley> getEmoticons() {
		ArrayList<Smiley> emoticons = new ArrayList<Smiley>();
		Elements smileElements = document.select("ul.smilielist li");

		for (Element element : smileElements) {
			Element img = element.select("img").first();
			if (img != null) {
				String src = img.attr("src");
				// Any source starting with "http" (https included) is kept; other sources are
				// prefixed with the forum URL by plain concatenation.
				if (!src.startsWith("http")) {
					src = forum.getUrl() + src;
				}

				emoticons.add(new Smiley(src, img.attr("title"), img
						.attr("alt")));
			}
		}
		return emoticons;
	}

	@Override
	public String getErrorMessage() {
		String errMsg = "";
		// A response detected as an ad page returns the localized ad message without looking for
		// any error table.
		if (AppUtils.isAdUrl(html)) {
			errMsg = context.getString(R.string.provider_ad);
			return errMsg;
		}

		Elements messageTable = document
				.select("table.tborder:contains(vBulletin Message)");

		// Falls back to a table containing "errors" when no table contains "vBulletin Message".
		if (messageTable.isEmpty()) { // vB3
			messageTable = document
					.select("table.tborder:contains(errors)");
		}

		if (!messageTable.isEmpty()) {
			Element table;
			// :contains also matches outer tables that enclose the message table, so with several
			// matches the second one is taken as the inner table.
			if (messageTable.size() > 1) {
				table = messageTable.get(1); // Get child table
			} else {
				table = messageTable.get(0); // Get errors table
			}

			Elements tableChildren = table.select("tr");
			// The first row is treated as a header and the second as the message, so a table with
			// a single row yields an empty message.
			if (tableChildren.size() > 1) {
				Element messageRow = tableChildren.get(1);
				// Remove links from the message row
				Elements as = messageRow.select("a");
				as.remove();

				errMsg = messageRow.text();
			}
		}

		return errMsg;
	}

	@Override
	public ArrayList<NameValuePair> getForumOptions() {

		ArrayList<NameValuePair> options = new ArrayList<NameValuePair>();

		NameValuePair option = null;
		// Get Forum IDs & Options
		Elements selectOption = document
				.select("select[name=forumchoice[]] option");
		// Each option becomes a pair with its visible text as the name and its value attribute as
		// the value. Options whose text is exactly the dashed separator line are skipped.
		for (Element value : selectOption) {
			if (!value.text().equals("----------------------")) {
				option = new BasicNameValuePair(value.text(),
						value.attr("value"));
				options.add(option);
			}
		}

		return options;
	}

	@Override
	public String getReplyQuote() {
		String quote = "";
		Element textArea = document.select("textarea[name=message]").first();
		if (textArea != null) {
			AppUtils.doNothing("getReplyQuote " + textArea.text());
			quote = textArea.text();
		}
		return quote;
	}

}
