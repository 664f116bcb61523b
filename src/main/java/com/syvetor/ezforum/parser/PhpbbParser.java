/*
 * Turns a forum's HTML pages into app items by running Jsoup selectors over the inherited
 * document: category trees, topic lists, a topic page rendered as one HTML string, smileys, forum
 * choices and error text. Most lookups first try a query-string link (viewforum.php?f=,
 * viewtopic.php?t=, memberlist.php?u=) and then fall back to rewritten paths such as "-f12.html",
 * whose number comes from findIdByPrefix. getPosts rebuilds each post in its own markup, escaping
 * header text with escapeHtml and passing post bodies and signatures through sanitizeHtml. Each
 * method reads the shared document on its own, but several remove nodes from it while reading, so
 * later reads of the same page no longer see those nodes.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class PhpbbParser extends PageParser {
	public PhpbbParser(Context context, String html, ItemForum forum) {
		super(context, html, forum);
	}

	/**
	 * Returns "" for null. "&" is replaced first so the entities added afterwards are not escaped
	 * twice. For example, "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	private String sanitizeHtml(String markup) {
		// A null forum URL gives an empty base URI, and relative links are kept as written in
		// either case because preserveRelativeLinks is on.
		String baseUri = forum.getUrl() != null ? String.valueOf(forum.getUrl()) : "";
		// The relaxed whitelist is widened to keep the class attribute on every tag, so the
		// classes of the forum's own post markup survive the cleaning.
		return Jsoup.clean(markup, baseUri,
				Whitelist.relaxed().addAttributes(":all", "class").preserveRelativeLinks(true));
	}

	@Override
	public ArrayList<ItemCategory> getCategories() {
		// Counter for the synthetic ids "parent1", "parent2", … given to header rows that have no
		// forum link.
		int parent_index = 1;
		Elements forumEls = document.select("ul.topiclist");
		ArrayList<ItemCategory> categories = new ArrayList<ItemCategory>();
		// Carries across loop iterations: rows in a list without a header are attached to the most
		// recent header seen, or to "" if no header has appeared yet.
		String parent_id = "";
		for (Element el : forumEls) {
			Elements parentElements = el.select("li.header");
			// A list that has an li.header contributes only its header as a parent category, and
			// its li.row entries are not read in this branch.
			if(!parentElements.isEmpty()){
				Element link = parentElements.select("a[href*=viewforum]").first();
				if(link != null){
					String parent_title = link.text();
					String url = link.attr("href");
					String param_id = UrlUtils.getQueryParam(url, "f");
					if(param_id != null){
						// Parsing and re-stringifying normalises the id, so "f=007" becomes "7"; a
						// non-numeric value throws NumberFormatException out of the method.
						int id = Integer.valueOf(param_id);
						parent_id = String.valueOf(id);
						categories.add(new ItemCategory(String.valueOf(id), parent_title, "", url));
					}
				}else{
					//no parent categories
					String parent_title = "parent" + parent_index;
					parent_id = parent_title;
					// A parent synthesised this way has the title "Forum" and an empty URL.
					categories.add(new ItemCategory(parent_id, "Forum", "", ""));
					parent_index++;
				}
			}else {
				Elements subforumElements = el.select("li.row");
				if(!subforumElements.isEmpty()){
					for(Element subforumElement :subforumElements){
						//get categories.
						Element subforumLink = subforumElement.select("a[href*=viewforum]").first();
						if(subforumLink != null){
							String url = subforumLink.attr("href");
							String title = subforumLink.text();
							String param_id = UrlUtils.getQueryParam(url, "f");
							if(param_id != null){
								int id = Integer.valueOf(param_id);
								String children = "";

								Element childrenElement = subforumElement.select("dt").first();
								if(childrenElement != null){
									children = childrenElement.text();
									// Keeps the subforum list from the dt text: for "General Sub
									// forums: News, Help" the match is at 8, so the result is "Sub
									// forums: News, Help" in its original case. At index 0 or when
									// the phrase is absent, the full text is kept.
									int index = children.toLowerCase().indexOf("sub forums:");
									if(index > 0){
										children = children.substring(index);
									}
								}
								categories.add(new ItemCategory(String.valueOf(id), title, parent_id, children, url));
							}
						}else{
							subforumLink = subforumElement.select("a[href~=-f([0-9]+.html)]").first();
							if(subforumLink != null){
								String url = subforumLink.attr("href");
								String title = subforumLink.text();
								// Only a positive result from findIdByPrefix produces a category.
								int param_id = findIdByPrefix(url, "-f");
								if(param_id> 0){
									String children = "";

									Element childrenElement = subforumElement.select("dt").first();
									if(childrenElement != null){
										children = childrenElement.text();
										int index = children.toLowerCase().indexOf("sub forums:");
										if(index > 0){
											children = children.substring(index);
										}
									}
									categories.add(new ItemCategory(String.valueOf(param_id), title, parent_id, children, url));
								}
							}
						}
					}
				}
			}
			
		}
		return categories;
	}

	@Override
	public ArrayList<ItemCategory> getSubCategories(String parentId) {
		// Reads every li.row under any ul.topiclist and tags each one with the caller's parentId,
		// whatever header it sits under, using the same two link forms and the same "sub forums:"
		// trimming as getCategories.
		Elements forumEls = document.select("ul.topiclist li.row");
		ArrayList<ItemCategory> subforumsList = null;
		subforumsList = new ArrayList<ItemCategory>();
		for (Element el : forumEls) {
			Element link = el.select("a[href*=viewforum]").first();
			if(link != null){
				String url = link.attr("href");
				String title = link.text();
				String param_id = UrlUtils.getQueryParam(url, "f");
				if(param_id != null){
					int id = Integer.valueOf(param_id);
					String children = "";

					Element childrenElement = el.select("dt").first();
					if(childrenElement != null){
						children = childrenElement.text();
						int index = children.toLowerCase().indexOf("sub forums:");
						if(index > 0){
							children = children.substring(index);
						}
					}
					subforumsList.add(new ItemCategory(String.valueOf(id), title, parentId, children, url));
				}
			}else{
				link = el.select("a[href~=-f([0-9]+.html)]").first();
				if(link != null){
					String url = link.attr("href");
					String title = link.text();
					int param_id = findIdByPrefix(url, "-f");
					if(param_id> 0){
						String children = "";

						Element childrenElement = el.select("dt").first();
						if(childrenElement != null){
							children = childrenElement.text();
							int index = children.toLowerCase().indexOf("sub forums:");
							if(index > 0){
								children = children.substring(index);
							}
						}
						subforumsList.add(new ItemCategory(String.valueOf(param_id), title, parentId, children, url));
					}
				}
			}
		}
		return subforumsList;
	}

	@Override
	public ArrayList<ItemThread> getThreads() {
		ArrayList<ItemThread> threadsList = new ArrayList<ItemThread>();
		ItemThread it;
		// Each li.row becomes at most one ItemThread, and a row is kept only when a topic link is
		// found and its id parses to something other than -1.
		Elements threadsElements = document.select("ul.topiclist li.row");
		for (Element el : threadsElements) {
			String title = "";
			String id = "";
			Boolean hasAttachment = false;
			// -1 marks a reply or view count that was missing or not a plain integer.
			int replies = -1;
			int views = -1;
			Boolean isNew = true;
			String opener = "";
			String openerId = "";
			String lastPoster = "";
			String lastPostDate = "";
			int nbPages = 1;
			Boolean sticky = false;
			Boolean locked = false;
			String forumName = "";
			// get link
			Element linkEl = el.select("a.topictitle[href*=viewtopic.php]").first();
			if(linkEl == null){
				linkEl = el.select("a[href~=-t([0-9]+.html)]").first();
			}
			if (linkEl != null) {
				// find topic title
				title = linkEl.text();
				// find topic id
				String url = linkEl.attr("href");
				String threadId = UrlUtils.getQueryParam(url, "t");
				if(threadId == null){
					// For rewritten URLs the number after "-t" is used instead of the "t" query
					// value.
					int t = findIdByPrefix(url, "-t");
					threadId = String.valueOf(t);
				}
				if (threadId != null) {
					id = threadId;
					// parseInt throws NumberFormatException when the "t" value is not numeric.
					int tid = Integer.parseInt(id);
					if (tid != -1) {
						Element openerElement = el.select("a[href*=memberlist.php]").first();
						if(openerElement != null){
							opener = openerElement.text();
							// The opener id is the "u" query value of the memberlist link; for
							// rewritten "member<digits>.html" links it comes from findIdByPrefix.
							openerId = UrlUtils.getQueryParam(openerElement.attr("href"), "u");
						}else{
							openerElement = el.select("a[href~=member([0-9]+.html)]").first();
							if(openerElement != null){
								opener = openerElement.text();
								openerId = String.valueOf(findIdByPrefix(openerElement.attr("href"), "member"));
							}
						}

						// get number of pages of the topic
						Element pagesElement = el.select("*.pagination").first();
						if (pagesElement != null) {
							// get pages
							Element pageElement = pagesElement.select("a[href*=viewtopic.php]").last();
							if (pageElement != null) {

								try {
									nbPages = Integer.parseInt(pageElement.text());
								} catch (Exception e) {
								}
							}else{
								pageElement = pagesElement.select("a[href~=-t([0-9]+.html)]").last();
								if (pageElement != null) {
									try {
										nbPages = Integer.parseInt(pageElement.text());
									} catch (Exception e) {
									}
								}
							}

							AppUtils.doNothing("numpage="+nbPages);
						}

						// The forum name is taken from the first forum link, preferring one inside
						// dt.
						Element forumElement = el.select("dt a[href*=viewforum.php]").first();
						if(forumElement == null){
							forumElement = el.select("a[href~=-f([0-9]+.html)]").first();
						}
						if(forumElement != null){
							forumName = forumElement.text();
						}

						// A topic counts as locked when any dl in the row has a class containing
						// "locked".
						Element lockedElement = el.select("dl[class*=locked]").first();
						if(lockedElement != null){
							locked = true;
						}

						Element lastposttimeEl = el.select("div.responsive-hide").first();
						if (lastposttimeEl != null) {
							// look for the attachment icon before the spans are removed
							Element attachElement = lastposttimeEl.select("span.icon_topic_attach").first();
							if(attachElement != null){
								hasAttachment = true;
							}
							//remove unwanted elements
							Elements spans = lastposttimeEl.select("span");
							if (spans != null) {
								spans.remove();
							}
							//remove unwanted elements
							Elements links = lastposttimeEl.select("a");
							if (links != null) {
								links.remove();
							}
							// Once spans and links are gone, the remaining text is roughly "by »
							// <time>". Every "by" and "»" is stripped, not just the leading ones.
							lastPostDate = lastposttimeEl.text().replace("by", "").replace("\u00bb", "").trim();
						}
						// get last poster.
						Element lastpostEl = el.select("*.lastpost").first();
						if (lastpostEl != null) {
							//remove unwanted elements
							Element dfnEl = lastpostEl.select("dfn").first();
							if (dfnEl != null) {
								dfnEl.remove();
							}
							Element postTimeEl = lastpostEl.select("a[href*=viewtopic.php]").first();
							if(postTimeEl != null){
								postTimeEl.remove();
							}
							postTimeEl = lastpostEl.select("a[href*=-t]").first();
							if(postTimeEl != null){
								postTimeEl.remove();
							}
							lastPoster = lastpostEl.text().replaceFirst("^by\\b", "").trim();
						}

						Element reviewsElement = el.select("*.posts").first();
						if (reviewsElement != null) {
							//remove unwanted elements
							Element dfnEl = reviewsElement.select("dfn").first();
							if (dfnEl != null) {
								dfnEl.remove();
							}
							try {
								replies = Integer.parseInt(reviewsElement.text());
							} catch (Exception e) {
							}
						}

						Element viewsElement = el.select("*.views").first();
						if (viewsElement != null) {
							//remove unwanted elements
							Element dfnEl = viewsElement.select("dfn").first();
							if (dfnEl != null) {
								dfnEl.remove();
							}
							try {
								views = Integer.parseInt(viewsElement.text());
							} catch (Exception e) {
							}
						}

						// Sticky is always false and isNew always true here, since the row markup
						// is not checked for them.
						it = new ItemThread(String.valueOf(tid), title, url, opener, openerId,
								lastPostDate, lastPoster, nbPages, replies,
								views, hasAttachment, sticky, isNew, locked,
								forumName);
						threadsList.add(it);
					}
				}
			}
		}
		return threadsList;
	}

	@Override
	public ItemPost getPosts() {
		String html = "";
		String currentPostId = "";
		int pages = 1;
		int postsPerPage = 0;
		Boolean canReply = false;
		String threadTitle = "";
		String creationTime = "";
		String topicId = "";
		String forumId = "";
		String forumName ="";
		String formToken = "";

		//find number of pages
		Element pagesElement = document.select("*.pagination").first();
		if (pagesElement != null) {
			Elements pageEls = pagesElement.select("a[href*=viewtopic.php]");
			if(pageEls.isEmpty()){
				pageEls = pagesElement.select("a[href~=-t([0-9]+.html)]");
			}
			//get number of pages from last element
			if (pageEls.size() > 1) {
				Element pageEl = pageEls.get(pageEls.size() - 1);
				try {
					pages = Integer.parseInt(pageEl.text());
				} catch (Exception e) {
				}
			} 

		}
		// A reply textarea on the page is what marks the topic as replyable, and the form token,
		// topic id and creation time are read only in that case.
		Element newPostText = document.select("textarea[name=message]").first(); 
		if(newPostText != null){
			canReply = true;
			//find form token			
			Element formEl = document.select("input[name*=form_token]").first();
			if(formEl != null){
				formToken = formEl.attr("value");
			}
			//find topic id
			formEl = document.select("input[name*=topic_id]").first();
			if(formEl != null){
				topicId = formEl.attr("value");
			}
			//find creation_time
			formEl = document.select("input[name*=creation_time]").first();
			if(formEl != null){
				creationTime = formEl.attr("value");
			}
		}

		// The thread title is the full text of the page's title tag.
		Element titleEl = document.getElementsByTag("title").first();
		if(titleEl != null){
			threadTitle = titleEl.text();
			AppUtils.doNothing("findPost title="+threadTitle);
		}

		// The breadcrumb container is tried in three layouts, in this order, and the first one
		// found is used.
		Element breadCrumb = document.select("*.breadcrumbs").first();
		if(breadCrumb == null){
			breadCrumb = document.select("*#navbubble-main").first();
		}
		if(breadCrumb == null){
			breadCrumb = document.select("ul.navlinks").first();
		}
		// the last forum link of the breadcrumbs gives the forum name and id
		if(breadCrumb != null){
			Element link = breadCrumb.select("a[href*=viewforum.php]").last();
			if(link != null){
				forumName = link.text();
				forumId = UrlUtils.getQueryParam(link.attr("href"), "f");
			}else{
				link = breadCrumb.select("a[href~=-f([0-9]+.html)]").last();
				if(link != null){
					forumName = link.text();
					forumId = String.valueOf(findIdByPrefix(link.attr("href"), "-f"));
				}
			}
		}
		//find posts at each page
		Elements posts = document.select("div[id~=p([0-9])]:has(div.content)");

		for (Element post : posts) {
			String posterId = "";
			String avatarUrl = "";
			String postDate = "";
			String poster = "";
			String rank = "";
			String signature = "";
			Element postProfileEl = null;
			Element footerEl = post.select("div.content").first();
			if(footerEl == null){
				continue;
			}
			//get quoteId

			Element quoteEl = post.select("a[href*=posting.php?mode=quote]").first();
			if(quoteEl != null){
				String val = UrlUtils.getQueryParam(quoteEl.attr("href"), "p");
				// A quote link's forum id replaces the breadcrumb forumId, so the last such post on
				// the page decides the value returned. A link without one keeps the current value.
				if (UrlUtils.getQueryParam(quoteEl.attr("href"), "f") != null)
					forumId = UrlUtils.getQueryParam(quoteEl.attr("href"), "f");
			}

			// The body is taken as inner HTML and is only cleaned later by sanitizeHtml.
			String content = footerEl.html();


			postProfileEl = post.select("div.signature").first();
			if(postProfileEl != null){
				signature = postProfileEl.html();
			}

			if(post.hasClass("online")){

			}
			// Every "p" is removed from the id, so "p1234" becomes "1234".
			currentPostId = post.attr("id").replace("p","");
			//get user_id, user name, user avatar, user rank.
			postProfileEl = post.select("dl.postprofile").first();
			if(postProfileEl != null){
				// With two profile links, the first one wraps the avatar image and the second
				// carries the name; otherwise the first link is taken as the name link and the
				// avatar stays empty.
				Elements userLinkElements = postProfileEl.select("a[href*=memberlist.php]");
				if(userLinkElements.isEmpty()){
					userLinkElements = postProfileEl.select("a[href~=member([0-9]+.html)]");

					if(!userLinkElements.isEmpty()){
						if (userLinkElements.size() == 2) {
							// with avatar
							Element avatarEl = userLinkElements.get(0).select("img").first();
							if (avatarEl != null) {
								avatarUrl = avatarEl.attr("src");
							}
							poster = userLinkElements.get(1).text();
							//find user id
							posterId = ""+findIdByPrefix(userLinkElements.get(1).attr("href"), "member");
						}else{
							avatarUrl = "";
							poster = userLinkElements.get(0).text();
							//find user id
							posterId = ""+findIdByPrefix(userLinkElements.get(0).attr("href"), "member");
						}
					}else{
						avatarUrl = "";
						poster = "";
					}

				}else{

					if (userLinkElements.size() == 2) {
						// with avatar
						Element avatarEl = userLinkElements.get(0).select("img").first();
						if (avatarEl != null) {
							avatarUrl = avatarEl.attr("src");
						}
						poster = userLinkElements.get(1).text();
						//find user id
						posterId = UrlUtils.getQueryParam(userLinkElements.get(1).attr("href"), "u");
					}else{
						avatarUrl = "";
						poster = userLinkElements.get(0).text();
						//find user id
						posterId = UrlUtils.getQueryParam(userLinkElements.get(0).attr("href"), "u");
					}
				}
				//get the rank
				Element rankEl = postProfileEl.select("dd").first();
				if(rankEl != null){
					rank = rankEl.text();
				}else{
					rank = "";
				}

			}else{
				// phpbb 3.1: avatar, name and meta data are in div.user-sidebar
				postProfileEl = post.select("div.user-sidebar").first();
				if(postProfileEl != null){
					Element avatarEl = postProfileEl.select("div[id*=avatar-]").first();
					if(avatarEl != null){
						String regexA = "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
								+ "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
								+ "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)";
						String regexB= "'\\);";
						String avatar = avatarEl.attr("style");
						Pattern p = Pattern.compile(regexA, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
						Matcher m = p.matcher(avatar);
						while (m.find()) {
							String urlStr = avatar.substring(m.start(1), m.end());
							urlStr = urlStr.replaceAll(regexB, "");
							AppUtils.doNothing(urlStr);
							avatarUrl = urlStr;
						}
					}
					avatarEl = postProfileEl.select("a[href*=profile]").first();
					if(avatarEl != null){
						poster = avatarEl.text();
						String profileHref = avatarEl.attr("href");
						// The poster id is the last run of digits in the profile href, so "…&u=52"
						// gives "52".
						Pattern p = Pattern.compile("-?\\d+");
						Matcher m = p.matcher(profileHref);
						while (m.find()) {
							posterId = m.group();
						}
						
					}
					avatarEl = post.select("div.user-meta").first();
					if(avatarEl != null){
						// getAllElements includes the element itself and all its descendants;
						// removing them all leaves only the text sitting directly in this element,
						// which becomes the rank.
						Elements pElements = avatarEl.getAllElements();
						pElements.remove();
						rank = avatarEl.text();
					}else{
						rank = "";
					}
				}else{
					rank = "";
				}
			}
			//get postdate
			postProfileEl = post.select("p[class*=author]").first();
			if(postProfileEl != null){
				// As with the rank above, only the text directly inside the author paragraph
				// survives, and "»" is then removed to leave the date.
				Elements pElements = postProfileEl.getAllElements();
				pElements.remove();
				postDate = postProfileEl.text().replace("\u00bb", "");
			}
			//get rank
			postProfileEl = post.select("dd.profile-rank").first();
			if(postProfileEl != null){
				rank = postProfileEl.text();
			}
			// Posters without an avatar URL get the bundled asset image.
			if (avatarUrl.equals("")) {
				avatarUrl = "file:///android_asset/avatar.png";
			}

			// Header values come from page text and attributes, so each one is escaped before it
			// is placed inside the single-quoted attributes and element bodies.
			String postHeader = "<div class='avatar'><img src='" + escapeHtml(avatarUrl) + "'/></div>";
			postHeader += "<div class='headerleft'><div class='post_user'>";
			postHeader += "<span class='username'>" + escapeHtml(poster) + "</span>";
			postHeader += "<span class='userrank'>" + escapeHtml(rank) + "</span></div>";
			postHeader += "<div class='post_info'>"
					+ "<span class='postdate'>" + escapeHtml(postDate) + "</span></div>";
			postHeader += "</div><br class='clearfloat'/>";

			String postNode = "<div class='item' id='"+escapeHtml(currentPostId)+"'><div class='header'>" + postHeader + "</div>";
			// The post body and signature keep their markup but go through the Jsoup whitelist
			// clean.
			postNode += "<div class='content'>" + sanitizeHtml(content) + "</div>";
			if(!signature.equals("")){
				postNode += "<div class='signature'>" + sanitizeHtml(signature) + "</div>";
			}
			// The quote button is only added when the reply form was found, since topicId is
			// filled only in that case.
			if(canReply){
				postNode += "<div class='footer'>";
				final String URL_SCHEME = "mmx";   
				final String URL_HOST = "example.com";   
				// The href carries the pid, tid and fid of this post. escapeHtml turns "&" into
				// "&amp;", which HTML parsing reads back as "&".
				String url = URL_SCHEME+":\\"+URL_HOST+"?pid="+currentPostId+"&tid="+topicId+"&fid="+forumId;

				postNode += "<a class='btn btn-default' href='"+escapeHtml(url)+"'>"+"QUOTE"+"</a>"; 

				postNode += "</div>";
			}
			postNode += "</div>";
			html += postNode;
			// Counts the posts actually emitted on this page; posts skipped by the div.content
			// check are not counted.
			++postsPerPage;
		}
		ItemPost post = new ItemPost(pages, html, postsPerPage, threadTitle,
				canReply, formToken, "", topicId, forumId, forumName, creationTime); 
		return post;
	}

	@Override
	public String getSecurityToken() {
		String sessionId = "";
		// The session value is read from a hidden input named sid, and "" is returned when there
		// is none.
		Element inputElement = document.select("input[name=sid]").first();
		if(inputElement != null){
			sessionId = inputElement.attr("value");
		}
		return sessionId;
	}

	@Override
	public String getSearchId() {
		return "";
	}

	@Override
	public ArrayList<Smiley> getEmoticons() {
		ArrayList<Smiley> emos = new ArrayList<Smiley>();
		// Smileys are the images inside anchors whose onclick calls initInsertions, as found on a
		// posting page.
		Elements emoElements = document.select("a[onclick*=initInsertions] img");
		for (Element el : emoElements) {
			String imagePath = el.attr("src");
			if(!imagePath.startsWith("http")){
				// A src not starting with "http" is joined to the forum URL by plain
				// concatenation, so no separator is inserted between the two.
				imagePath = forum.getUrl() + imagePath; 
			}
			Smiley emo = new Smiley(imagePath, el.attr("title"), el.attr("alt"));
			emos.add(emo);
		}
		return emos;
	}

	@Override
	public String getErrorMessage() {
		String errorMessage = "";

		// The ad check on the html field comes first; otherwise the first *.error element is used
		// with its links removed, and div.panel#message is the last fallback.
		if (AppUtils.isAdUrl(html)) {
			errorMessage = context.getString(R.string.provider_ad);
		} else {
			Element errorMessageElement = document.select("*.error").first();
			if (errorMessageElement != null) {
				Elements links = errorMessageElement.select("a");
				if (links != null) {
					links.remove();
				}
				errorMessage = errorMessageElement.text();
			} else {
				errorMessageElement = document.select("div.panel#message").first();
				if (errorMessageElement != null) {
					errorMessage = errorMessageElement.text();
				}
			}
		}
		return errorMessage;
	}

	@Override
	public ArrayList<NameValuePair> getForumOptions() {
		Elements optElements = document.select("select[name=fid[]] option");
		ArrayList<NameValuePair> forumOptions = new ArrayList<NameValuePair>();
		for(Element optElement : optElements){
			// The dashed separator option is skipped; each remaining option becomes a pair of its
			// visible text and its value attribute.
			if(optElement.text().equals("----------------------")){
				continue;
			}
			forumOptions.add(new BasicNameValuePair(optElement.text(), optElement.attr("value")));
		}
		return forumOptions;
	}
	@Override
	public String getReplyQuote(){
		String quote = "";
		// Returns the reply textarea's content as Jsoup text, with whitespace normalised, or ""
		// when the page has no such textarea.
		Element msgTextEl = document.select("textarea[name=message]").first(); 
		if(msgTextEl != null){
			AppUtils.doNothing("getReplyQuote "+msgTextEl.text());
			quote = msgTextEl.text();
		}
		return quote;
	}
}
