/*
 * Turns pages with MyBB markup (forum-N links, tid_ and post_ ids, my_post_key fields) into the
 * app's item types. It handles the category index, subforum lists, thread lists, the posts of a
 * thread, smilies, search id, error text, forum options and reply text. Every method reads the
 * jsoup document built by PageParser. Most ids come from the base class's parseIdFromUrl. Missing
 * elements leave defaults in place: empty strings, -1 counts, page count 1. getPosts rebuilds the
 * thread as one HTML string: plain values are HTML-encoded, while post bodies and signatures pass
 * through sanitizeHtml.
 */
package com.syvetor.ezforum.parser;

import android.content.Context;
import android.text.TextUtils;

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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class MybbParser extends PageParser {

	public MybbParser(Context context, String html, ItemForum forum) {
		super(context, html, forum);
	}

	/**
	 * Walks rows with a forum- link in document order. A row with a td.thead cell is a category
	 * header, and its id becomes parentId for the rows after it. Other rows hold one forum per
	 * trow cell. parentId carries across rows, so forums before any header get "", and a header
	 * with no parsable id leaves the previous parent in place.
	 */
	@Override
	/**
	 * Parsing main category view
	 */
	public ArrayList<ItemCategory> getCategories() {
		ArrayList<ItemCategory> categories = new ArrayList<ItemCategory>();
		// "*=" matches a class that contains "trow", such as trow1 or trow2.
		String markerClass = "td[class*=trow]";
		String forumUrl = "";
		String parentId = "";

		Elements items = document.select("tr:has(a[href*=forum-])");
		for (Element el : items) {
			String forumtitle = "";
			String description = "";
			Elements heads = el.select("td.thead");
			if (!heads.isEmpty()) {
				// category header
				Element head = heads.get(0);
				if (head != null) {
					Element urlElement = head.select("a[href*=forum-]").first();
					if (urlElement != null) {
						forumUrl = urlElement.attr("href");
						forumtitle = urlElement.text();

						int forumId = parseIdFromUrl(forumUrl);
						if (forumId != -1) {
							parentId = String.valueOf(forumId);
							categories.add(new ItemCategory(String.valueOf(forumId), forumtitle, "", forumUrl));
						}
					}
				}
			} else {
				// category content
				Elements markers = el.select(markerClass);
				// Without trow cells, any cell holding a forum- link counts as a forum entry.
				if (markers.isEmpty()) {
					markers = el.select("td:has(a[href*=forum-])");
				}

				for (Element td : markers) {
					description = "";
					Element urlElement = td.select("a[href*=forum-]").first();
					if (urlElement != null) {
						forumUrl = urlElement.attr("href");
						forumtitle = urlElement.text();

						int forumId = parseIdFromUrl(forumUrl);
						if (forumId != -1) {
							Element sub = td.select("div.smalltext").first();

							if (sub != null) {
								description = sub.text();
								
								// The description is cut at "moderated", or failing that at "sub
								// forums:", matching case-insensitively and only past index 0.
								// Example: "Chat and games Moderated by staff" becomes "Chat and
								// games ".
								int startIndex = description.toLowerCase() .indexOf("moderated");
								int subIndex = description.toLowerCase().indexOf("sub forums:");
								
								AppUtils.doNothing("findCategory " +description);
								
								if (startIndex > 0) {
									description = description.substring(0, startIndex);
								} else if (subIndex > 0) {
									description = description.substring(0, subIndex);
								}
							}

							categories.add(new ItemCategory(String .valueOf(forumId), forumtitle, parentId, description, forumUrl));
						}
					}
				}
			}
		}

		return categories;
	}

	/**
	 * Every trow cell that is a direct child of a row and holds a forum- link is read through its
	 * parent row. Each entry gets the passed category as its parent id, and the description is
	 * trimmed as in getCategories.
	 */
	@Override
	/**
	 * Parsing Sub Category in Main Category page, or sub-sub category
	 */
	public ArrayList<ItemCategory> getSubCategories(String category) {
		AppUtils.doNothing("findSubCategory");
		
		ArrayList<ItemCategory> categories = new ArrayList<ItemCategory>();
		String forumtitle = "";

		Elements items = document
				.select("tr > td[class*=trow]:has(a[href*=forum-])");

		for (Element el : items) {
			Element tr = el.parent();
			String forumUrl = "";
			String description = "";

			Elements tds = tr.select("td");
			AppUtils.doNothing("tds=" + tds.size());

			// Rows with fewer than two cells are skipped.
			if (tds.size() >= 2) {
				Element urlElement = tr.select("a[href*=forum-]").first();
				if (urlElement != null) {
					forumUrl = urlElement.attr("href");
					AppUtils.doNothing("url=" + forumUrl);
					forumtitle = urlElement.text();

					int forumId = parseIdFromUrl(forumUrl);
					
					if (forumId != -1) {
						Element sub = tr.select("div.smalltext").first();

						if (sub != null) {
							description = sub.text();
							
							int startIndex = description.toLowerCase()
									.indexOf("moderated");
							int subIndex = description.toLowerCase().indexOf(
									"sub forums:");

							if (startIndex > 0) {
								description = description.substring(0,
										startIndex);
							} else if (subIndex > 0) {
								description = description.substring(0,
										subIndex);
							}
						}

						categories.add(new ItemCategory(String
								.valueOf(forumId), forumtitle, category,
								description, forumUrl));
					}
				}
			}
		}

		return categories;
	}

	@Override
	public ArrayList<ItemThread> getThreads() {
		// Reads one ItemThread per row whose trow cell holds an element with an id containing
		// "tid_". visible stays true and authorAvatar stays "" for every thread.
		ArrayList<ItemThread> threads = new ArrayList<ItemThread>();

		Elements items = document
				.select("tr:has(td[class*=trow]:has(*[id*=tid_]))");

		for (Element el : items) {
			
			String threadUrl = "";
			String title = "";
			String authorName = "";
			String authorAvatar = "";
			String authorId = "";
			String lastPostInfo = "";
			String forumName = "";
			
			int pageCount = 1;
			int replyCount = -1;
			int viewCount = -1;
			int threadId = -1;

			Boolean visible = true;
			Boolean locked = false;
			Boolean sticky = false;
			Boolean bookmarked = false;

			Elements tds = el.select("td");

			// Rows with fewer than four cells are skipped.
			if (tds.size() >= 4) {
				//get threadid, title and url
				Element threadCell = el.select("td:has(*[id*=tid_])").first();
				Element element = threadCell.select("*[id*=tid_]").first();
				if (element == null) {
					continue;
				}
				// "tid_42" gives 42. A non-numeric remainder throws NumberFormatException, which
				// is not caught here.
				threadId = Integer.valueOf(element.attr("id").replace("tid_", ""));
				if (threadId <= 0) {
					continue;
				}
				Element urlElement = element.select("a[href*=thread]").first();
				if (urlElement != null) {
					threadUrl = urlElement.attr("href");
				}
				title = element.text();

				// get author name and id
				urlElement = el.select("div.author a").first();
				if (urlElement != null) {
					authorName = urlElement.text();
					// An unparsable profile link gives the id "-1".
					authorId = String .valueOf(parseIdFromUrl(urlElement.attr("href")));
				}

				Elements markers = el.select("td");
				Element firstCell = markers.get(0);
				if (firstCell != null) {

					// get lock status
					urlElement = firstCell.select("span[class*=lock]").first();
					if (urlElement != null) {
						locked = true;
					}

					// get sticky status
					if (firstCell.hasClass("forumdisplay_sticky")) {
						sticky = true;
					}
				}

				// get page count
				urlElement = threadCell.select("a[href*=-page-]").last();
				if (urlElement != null) {
					String pageStr = parsePageNumber(urlElement.attr("href"));

					try {
						pageCount = Integer.parseInt(pageStr);
					} catch (Exception e) {
					}
				}

				urlElement = threadCell.select("div.float_right").first();
				if (urlElement != null) {
					bookmarked = true;
				}

				// When cell 3 has a forum- link, the row has a forum column, which shifts replies
				// to cell 4 and views to cell 5. Otherwise cell 3 is read as replies and cell 4 as
				// views.
				boolean sub = false;

				// get forum name
				try {
					// Cells past the end throw IndexOutOfBoundsException, which is swallowed,
					// leaving the default.
					urlElement = el.select("td").get(3);
					if (urlElement != null) {
						Element sel = urlElement.select("a[href*=forum-]").first();
						if (sel != null) {
							forumName = sel.text();
							sub = true;
						} else {
							replyCount = AppUtils.parseCount(urlElement.text());
						}
					}
				} catch (Exception e) {}

				// get reply count
				if (sub) {
					try {
						urlElement = el.select("td").get(4);
						if (urlElement != null) {
							replyCount = AppUtils.parseCount(urlElement.text());
						}
					} catch (Exception e) { }
				}

				// get view count
				int row = 4;
				if (sub) {
					row = 5;
				}

				try {
					Element td = el.select("td").get(row);
					if (td != null) {
						viewCount = AppUtils.parseCount(td.text());
					}
				} catch (Exception e) {}

				// lastPostInfo
				try {
					Element td = el.select("td").get(6);
					if (td != null) {
						lastPostInfo = td.text().replace("Last Post", "");
					}
				} catch (Exception e) {}
				
				// In four-cell rows, get(4) throws, so views stay -1 and come from cell 2; replies
				// and last post fall back to cells 1 and 3.
				if (viewCount == -1 && tds.size() == 4) {
					viewCount = AppUtils.parseCount(tds.get(2).text());
				}
				
				if (replyCount == -1 && tds.size() == 4) {
					replyCount = AppUtils.parseCount(tds.get(1).text());
				}
				
				if (lastPostInfo.equals("") && tds.size() == 4) {
					lastPostInfo = tds.get(3).text().replace("Last Post", "");
				}

				threads.add(new ItemThread(String.valueOf(threadId), title, threadUrl,
						authorName, authorId, authorAvatar, lastPostInfo, pageCount,
						replyCount, viewCount, bookmarked, sticky, visible,
						locked, forumName));
			}
		}

		return threads;
	}

	/**
	 * Parses the posts of a thread page into html
	 */
	@Override
	public ItemPost getPosts() {
		StringBuilder builder = new StringBuilder();
		
		String threadTitle = "";
		Boolean canReply = false;
		String postKey = "";
		String postHash = "";
		String forumId = "";
		String forumName = "";
		String threadId = "";
		int pageCount = 1;

		// get page count
		try {
			// Page count comes from the pagination_last link text, else the last pagination_page
			// link, else 1. Non-numeric text leaves 1.
			Element el = document.select("a.pagination_last[href*=thread-]").first();
			if (el != null) {
				pageCount = Integer.valueOf(el.text());
			} else {
				el = document.select("a.pagination_page[href*=thread-]").last();
				pageCount = (el != null) ? Integer.valueOf(el.text()) : 1;
			}
		} catch (Exception e) {
			
		}
			
		// if it is a reply form
		Elements elements = document.select("textarea[name=message]");
		
		Element field = elements.first();
		if (field != null) {
			canReply = true;
			Element e = document.select("input[name*=my_post_key]").first();
			if (e != null) {
				postKey = e.attr("value");
			}
			
			Element hashField = document.select("input[name*=posthash]").first();
			if (hashField != null) {
				postHash = hashField.attr("value");
			}

			elements = document.select("input[name*=tid]");
			field = elements.first();
			if (field != null) {
				threadId = field.attr("value");
			}
		}

		Element el = document.select("*.navigation").first();
		if (el != null) {
			// The last forumdisplay.php link in the breadcrumb supplies the forum name, and its
			// "fid" query value supplies the forum id.
			Element ee = el.select("a[href*=forumdisplay.php]").last();

			if (ee != null) {
				forumName = ee.text();
				forumId = UrlUtils.getQueryParam(ee.attr("href"), "fid");
			}
		}

		// Read threads title
		el = document.select("td.thead").first();
		if (el != null) {
			el = el.select("div:not(.float_right)").first();

			if (el != null) {
				threadTitle = el.text();
			}
		}

		int postCount = 0;

		// read posts
		Elements markers = document.select("div.post[id*=post_],table[id*=post_]");
		
		for (Element postElement : markers) {
			String authorRankName = "";
			String content = "";
			String authorName = "";
			String authorAvatar = "";
			String postDate = "";
			String postNumber = "";
			String signature = "";
			
			String postId = postElement.attr("id").replace("post_", "");

			Element post = postElement.select("*.post_content,*.post_body").first();
			
			if (post != null) {
				// Signature and content are taken as raw inner HTML and sanitized only when
				// appended.
				Element ed = post.select("div.signature ").first();
				if (ed != null) {
					signature = ed.html();
				}
				
				ed = post.select("div[id*=pid_]").first();
				if (ed != null) {
					content = ed.html();
				}
				
				ed = postElement.select("a[href*=#pid]").first();
				if (ed != null) {
					postNumber = ed.text();
				}
				
				ed = post.select("span.post_date").first();
				
				if (ed != null) {
					// remove edited container
					Element editedSpan = ed.select("span.post_edit").first();
					if (editedSpan != null) {
						editedSpan.remove();
					}
					
					postDate = ed.text();
				}
			}
			
			Element avatarElement = postElement.select("*.post_avatar").first();
			if (avatarElement != null) {
				Element ee = avatarElement.select("img").first();
				if (ee != null) {
					authorAvatar = ee.attr("src");
				}
			}

			// When post_author exists, an author_avatar image overrides the post_avatar one. Name
			// and rank come from author_information if present, else from post_author itself.
			Element authorElement = postElement.select("*.post_author").first();
			if (authorElement != null) {
				Element ee = postElement.select("div.author_avatar img").first();
				if (ee != null) {
					authorAvatar = ee.attr("src");
				}

				ee = postElement.select("div.author_information").first();
				
				if (ee != null) {	
					Element ed = ee.select("a[href*=user-]").first();
					
					if (ed != null) {
						authorName = ed.text();
					}
					
					ed = ee.select("span.smalltext").first();					
					if (ed != null) {
						authorRankName = ed.text();
					}
				} else {
					Element ed = authorElement.select("a[href*=user-]").first();
					
					if (ed != null) {
						authorName = ed.text();
					}
					
					ed = authorElement.select("span.smalltext").first();					
					if (ed != null) {
						authorRankName = ed.text();
					}
				}
			}
			
			// Layouts without span.post_date fall back to the first div.float_left.
			if (postDate.equals("")) {
				Element dateDiv = postElement.select("div.float_left").first();
				if (dateDiv != null) {
					postDate = dateDiv.text();
				}
			}

			// A post with no avatar uses the bundled asset image.
			if (authorAvatar.equals("")) {
				authorAvatar = "file:///android_asset/avatar.png";
			}
			
			// Text values are HTML-encoded before concatenation so they cannot add markup.
			String header = "<div class='avatar'><img src='" + TextUtils.htmlEncode(authorAvatar) + "'/></div>";
			header += "<div class='headerleft'><div class='post_user'><span class='username'>" + TextUtils.htmlEncode(authorName) + "</span>";
			header += "<span class='userrank'>" + TextUtils.htmlEncode(authorRankName) + "</span></div>";
			header += "<div class='post_info'><span class='postdate'>" + TextUtils.htmlEncode(postDate) + "</span><span class='postcount'>" + TextUtils.htmlEncode(postNumber) + "</span></div>";
			header += "</div><br class='clearfloat'/>";
			builder.append("<div class='item' id='").append(TextUtils.htmlEncode(postId)).append("'><div class='header'>").append(header).append("</div>");
			builder.append("<div class='content'>").append(sanitizeHtml(content)).append("</div>");
			
			if (!signature.equals("")) {
				builder.append("<div class='signature'>").append(sanitizeHtml(signature)).append("</div>");
			}

			// The quote link carries pid, tid and fid as query values; tid and fid are "" when not
			// found.
			if (canReply) {
				builder.append("<div class='footer'>");
				String anchor = "<a class='btn btn-default' href='mmx:\\example.com?pid=" + TextUtils.htmlEncode(postId) + "&tid=" + TextUtils.htmlEncode(threadId) + "&fid=" + TextUtils.htmlEncode(forumId) + "'>QUOTE</a>";
				
				builder.append(anchor);
				builder.append("</div>");
			}

			builder.append("</div>");
			postCount++;
		}

		return new ItemPost(pageCount, builder.toString(), postCount, threadTitle, canReply, postKey, postHash, threadId, forumId, forumName, "");
	}

	/**
	 * Cleans markup with jsoup's relaxed whitelist, also allowing class and style on every tag.
	 * Relative links are kept as written. The base uri is the forum url, or "" when the forum or
	 * its url is null.
	 */
	private String sanitizeHtml(String html) {
		String baseUri = (forum != null && forum.getUrl() != null) ? forum.getUrl() : "";
		return Jsoup.clean(html, baseUri, Whitelist.relaxed().addAttributes(":all", "class", "style").preserveRelativeLinks(true));
	}

	/**
	 * Returns the text between the last '-' and the last '.', so "thread-5-page-12.html" gives
	 * "12". Empty or non-integer input gives "1". A string with no '.' after its last '-' throws
	 * from substring, which sits outside the try.
	 */
	public static String parsePageNumber(String str) {
		String string = "1";
		if (!str.equals("")) {
			string = str.substring(str.lastIndexOf('-') + 1, str.lastIndexOf('.'));

			try {
				Integer.parseInt(string);
			} catch (Exception e) {
				string = "1";
			}
		}

		return string;
	}

	@Override
	public String getSecurityToken() {
		return "";
	}

	@Override
	public String getSearchId() {
		String searchUrl = "";

		Elements elements = document.select("a[href*=search.php?action=results]");

		// Elements.attr returns the href of the first matched link that has one, and its "sid"
		// query value is returned. Example: "search.php?action=results&sid=ab12" gives "ab12".
		if (!elements.isEmpty()) {
			searchUrl = elements.attr("href");
			searchUrl = UrlUtils.getQueryParam(searchUrl, "sid");
		}

		return searchUrl;
	}

	@Override
	public ArrayList<Smiley> getEmoticons() {
		ArrayList<Smiley> smiles = new ArrayList<Smiley>();
		
		Elements items = document.select("tr:has(img)");
		
		// Each row with an image gives one smiley, with the code in cell 1 and the description in
		// cell 2. Rows with fewer cells throw, and the exception is printed and the row skipped.
		for (Element element : items) {
			try {
				Elements fields = element.select("td");
				
				Element e = element.select("img").first();
				Element codeField = fields.get(1);
				Element descriptionField = fields.get(2);
				
				String iconUrl = e.attr("src");
				// Any src not starting with "http" (which covers https) is prefixed with the forum
				// url.
				if (!iconUrl.startsWith("http")) {
					iconUrl = forum.getUrl() + iconUrl;
				}
				
				smiles.add(new Smiley(iconUrl, codeField.text(), descriptionField.text()));
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return smiles;
	}

	@Override
	public String getErrorMessage() {
		String message = "";
	
		// Raw html containing one specific ad host gets a fixed retry message instead of parsing.
		if (html.contains("ads.telkomsel.com")) {
			message = "hit telkomsel ads.. please try again";
		} else {
			String name = "*.error";
			Element element = document.select(name).first();
			
			if (element != null) {
				
				//remove links
				element.select("a").remove();
				
				message = element.text();
			}
		}

		return message;
	}
	
	@Override
	public ArrayList<NameValuePair> getForumOptions() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		Elements items = document.select("select[name=forums[]] option");
		
		for (Element element : items) {
			// Skips the dashed separator option; each other option becomes a (label, value) pair.
			if (!element.text().equals("----------------------")) {
				nameValuePairs.add(new BasicNameValuePair(element.text(), element.attr("value")));	
			}
		}

		return nameValuePairs;
	}
	
	@Override
	public String getReplyQuote() {
		String message = "";
		
		// Returns the message textarea's text, or "" when there is none.
		Element element = document.select("textarea#message").first();
		if (element != null) {
			AppUtils.doNothing("getReplyQuote " + element.text());
			message = element.text();
		}
		
		return message;
	}
}
