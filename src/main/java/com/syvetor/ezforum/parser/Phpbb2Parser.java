/*
 * Turns one fetched phpBB-style forum page into the app's model objects: category and subforum
 * lists, topic rows, a rendered HTML block of posts, smileys, search forum options, a session id
 * and error text. Each method runs its own CSS selector queries against the parsed document
 * inherited from PageParser. Most lookups try one markup layout and fall back to a second selector
 * when the first finds nothing. Forum, topic, post and user ids come from the f, t, p and u query
 * parameters of links. getPosts and getErrorMessage detach nodes from the shared document, so
 * later queries on the same parser no longer see those nodes.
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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * Declares no fields of its own; every method reads the page state that the PageParser constructor
 * was given.
 */
public class Phpbb2Parser extends PageParser {
    public Phpbb2Parser(Context context, String html, ItemForum forum) {
	
	super(context, html, forum);

    }
    
	@Override
	public ArrayList<ItemCategory> getCategories() {
		// Jsoup returns the comma-joined matches in page order, so a header cell comes before the
		// forum rows under it, which lets parentText carry the current parent down the list.
		Elements elements = document.select("td:has(a[href*=viewforum.php]),th:has(a[href*=viewforum.php]),th:has(h3)");		
		ArrayList<ItemCategory> categories = new ArrayList<ItemCategory>();		
		String parentText = "";
		// Each h3 header without a forum link gets a synthetic id from this counter, e.g. the
		// second such header becomes "parent2".
		int counter=1; //use this to differentiate text in same forum category 
		for(Element td:elements) {
			//check cat
			if(td.hasClass("cat") || td.hasClass("forum-cat") || td.tagName().equals("th")){				
				Element link = td.select("a[href*=viewforum.php]").first();
				if(link!=null){
					String name = link.text();					
					String url = link.attr("href");
					String strfid = UrlUtils.getQueryParam(url, "f");
					
					if(strfid!=null){
					
						// A non-numeric f value throws NumberFormatException out of the whole
						// method.
						int fid = Integer.valueOf(strfid);
						// Remembered so the forum rows that follow are attached to this category
						// as their parent.
						parentText = String.valueOf(fid);
						categories.add(new ItemCategory(String.valueOf(fid), name, "", url));
					}
				} else {
					link = td.select("h3").first();
					if(link !=null){
						parentText = "parent"+counter;
						String text = link.text();
						AppUtils.doNothing(text);
						categories.add(new ItemCategory(parentText, text, "", ""));
						counter++;
					}
				}
			} else {
				Element link = td.select("a[href*=viewforum.php]").first();
				if(link!=null){					
					String url = link.attr("href");
					String strfid = UrlUtils.getQueryParam(url, "f");
					
					if(strfid!=null){
						int fid = Integer.valueOf(strfid);
						String name = link.text();
						String desc = "";						
						// A board-title element, when present, replaces the link text as the forum
						// name.
						Element titleElement = td.select("*.board-title").first();
						if(titleElement!=null){
							name = titleElement.text();
						}
						// The description comes from forumdesc, falling back to board-description,
						// and stays empty if neither exists.
						Element descElement = td.select("*.forumdesc").first();
						if(descElement==null){
							descElement = td.select("*.board-description").first();							
						}
						if(descElement!=null){
							desc = descElement.text();
						}
						
						// Forum rows that come before any header get an empty parent id.
						categories.add(new ItemCategory(String.valueOf(fid), name, parentText, desc, url));
						
					}
				}
			}
		}
		return categories;	
	}
	
	@Override
	public ArrayList<ItemCategory> getSubCategories(String catId) {
		// Only anchors with class forumlink are taken, and every subforum found is given the
		// caller's catId as its parent; header cells are not handled here.
		Elements elements = document.select("td:has(a.forumlink[href*=viewforum.php])");		
		ArrayList<ItemCategory> categories = new ArrayList<ItemCategory>();
		for(Element td:elements) {
			Element link = td.select("a.forumlink[href*=viewforum]").first();
			if(link!=null){
				String url = link.attr("href");
				String strfid = UrlUtils.getQueryParam(url, "f");
				String name = link.text();
				if(strfid!=null){
					int fid = Integer.valueOf(strfid);
					
					String desc = "";
					Element descElement = td.select("*.forumdesc").first();
					if(descElement!=null){
						desc = descElement.text();
					}
					
					categories.add(new ItemCategory(String.valueOf(fid), name, catId, desc, url));					
				}
			}
		}
		return categories;
	}

	@Override
	public ArrayList<ItemThread> getThreads() {		
		ArrayList<ItemThread> threads = new ArrayList<ItemThread>();
		Elements trs = document.select("table.tablebg tr:has(a.topictitle[href*=viewtopic.php])");		
		if(trs.isEmpty()){
			//prosilver
			trs = document.select("table.topic-list tr:has(a.topictitle[href*=viewtopic.php])");
		}
		for(Element tr : trs){
			Element link = tr.select("a.topictitle[href*=viewtopic.php]").first();
			if(link != null){
				String url = link.attr("href");
				String strtid = UrlUtils.getQueryParam(url, "t");
				if(strtid!=null){
					// parseInt throws on a non-numeric t value; the -1 check below skips only a
					// literal t=-1.
					int tid = Integer.parseInt(strtid);					
					if(tid!=-1){						
						Boolean locked = false;
						Boolean attach = false;
						Boolean bookmarked = false;
						// bookmarked and hasRead keep these defaults on every path; replies and
						// views stay -1 when no count is found.
						Boolean hasRead = true;
						int replies = -1, views=-1;
						int pages=1;
						String userId="", userName="", fName="";
						String title = link.text();						
						Element authorCell = tr.select("*.topicauthor").first();
						if(authorCell==null){
							authorCell = tr.select("td.topic-author").first();
						}
						if(authorCell!=null){
							String text = authorCell.html();
							AppUtils.doNothing(text);
							Element authorLink = authorCell.select("a[href*=memberlist.php]").first();
							if(authorLink!=null){
								userName = authorLink.text();
								userId = UrlUtils.getQueryParam(authorLink.attr("href"), "u");
							}
						}
						Element forumLink = tr.select("a[href*=viewforum.php]").first();
						if(forumLink!=null){
							fName = forumLink.text();
						}
						
						String lastDate = "";
						Elements tds = tr.select("td");
						// The cell count picks the layout: with 7 cells pagination is in cell 2,
						// replies in 4, views in 5 and the last post in 6; with 6 cells each of
						// these moves one cell left. Any other count leaves the defaults unless
						// the class-named cells below exist.
						if(tds.size()==7){
							// The last pagination link holds the highest page number, so links "1
							// 2 3" give pages=3; text that is not a number leaves pages at 1.
							Element lastPageLink = tds.get(2).select("a[href*=viewtopic.php]").last();
							if(lastPageLink!=null){
								try{
									pages = Integer.parseInt(lastPageLink.text());
								} catch(Exception ex){};
							}
							replies = AppUtils.parseCount(tds.get(4).text());
							views = AppUtils.parseCount(tds.get(5).text());
							lastDate = tds.get(6).text();						
						} else if(tds.size()==6){
							//prosilver
							Element lastPageLink = tds.get(1).select("a[href*=viewtopic.php]").last();
							if(lastPageLink!=null){
								try{
									pages = Integer.parseInt(lastPageLink.text());
								} catch(Exception ex){};
							}
							replies = AppUtils.parseCount(tds.get(3).text());
							views = AppUtils.parseCount(tds.get(4).text());
							lastDate = tds.get(5).text();							
						} 
						// Class-named cells, when present, override the values taken by column
						// position above.
						Element repliesCell = tr.select("td.topic-replies").first();
						if(repliesCell!=null){
							replies = AppUtils.parseCount(repliesCell.text());
						}
						Element viewsCell = tr.select("td.topic-views").first();
						if(viewsCell!=null){
							views = AppUtils.parseCount(viewsCell.text());
						}
						Element lastPostCell = tr.select("td.topic-last-post").first();
						if(lastPostCell!=null){
							lastDate = lastPostCell.text();
						}
						// Any descendant whose class contains "locked" marks the topic as locked.
						Element lockedElement = tr.select("*[class*=locked]").first();
						if(lockedElement!=null){
							locked = true;
						}
						// Attachments are detected only by an icon whose title contains the
						// case-sensitive text "Attachments".
						Element attachmentIcon = tr.select("img[title*=Attachments]").first();
						if(attachmentIcon!=null){
							attach = true;
						}
						
						threads.add(new ItemThread(String.valueOf(tid), title, url, userName, userId, "", lastDate, pages, replies, views, attach, bookmarked, hasRead, locked, fName));
					}
				}
			}
		}
		return threads;
	}
	
	@Override
	public ItemPost getPosts() {
		
		int page = 1;
		String postIds="",topicId="", forumId="", replyQuote="",forumTitle="", createTime="", pageTitle="";
		String postsTemplate = "";	
		Boolean reply = false;
		int count=0;
		Element td = document.select("*#pagecontent td.gensmall:has(a[href*=viewtopic.php])").first();
		if(td==null){
			//prosilver
			td = document.select("*.pager:has(a[href*=viewtopic.php])").first();			
		}
		if(td!=null){
			Elements pages = td.select("a[href*=viewtopic.php]");
			if(pages.size()>1){
				// The second-to-last pager link is read, so for links "1", "2", "3" and one
				// trailing link page becomes 3; non-numeric text leaves page at 1.
				Element last = pages.get(pages.size()-2);					
				try{
					page = Integer.parseInt(last.text());
				} catch(Exception e){};
			}
		}
		Element h2 = document.select("div#pageheader").first();
		if(h2==null){
			//prosilver
			h2 = document.select("div#page-body h2.title").first();			
		}
		if(h2!=null){
			pageTitle = h2.text();
		}
		
		// A message textarea means a reply form is on the page, so reply is set and its hidden
		// form values are collected.
		Element txt = document.select("textarea[name=message]").first();
		if(txt!=null){
			reply = true;
			Element input = document.select("input[name*=form_token]").first();			
			if(input!=null){
				// The form_token value is stored in postIds and handed to ItemPost in that slot.
				postIds = input.attr("value");
			}
			 input = document.select("input[name*=topic_id]").first();
			if(input!=null){
				topicId = input.attr("value");
			}
			 input = document.select("input[name*=creation_time]").first();
			if(input!=null){
				createTime = input.attr("value");				
			}
		}
		Element div = document.select("*.breadcrumbs").first();
		if(div!=null){
			// The last forum link in the breadcrumbs is taken as the forum the topic belongs to.
			Element link = div.select("a[href*=viewforum.php]").last();			
			if(link!=null){
				forumTitle = link.text();
				forumId = UrlUtils.getQueryParam(link.attr("href"), "f");
			}
		}
		
		Elements posts = document.select("div#pagecontent table.tablebg, div#pagecontent table.prosilver");
		if(posts.isEmpty()){
			// prosilver
			posts = document.select("div#content table.post");
		}
		for (Element post : posts) {
			Element postBodyDiv = post.select("div.postbody").first();
			if(postBodyDiv==null){
				postBodyDiv= post.select("div.post-content-inner").first();
			}
			if(postBodyDiv!=null){
				String postId ="", userId="", username="", userRank="", avatar="", date = "", postBody="";
				Element a = post.select("a[href*=posting.php?mode=quote]").first();
				if(a!=null){
					postId = UrlUtils.getQueryParam(a.attr("href"), "p");
					// forumId is overwritten by each post's quote link, so the last post with a
					// quote link decides the final value.
					forumId = UrlUtils.getQueryParam(a.attr("href"), "f");
				}
				// userId from the profile cell may be replaced below by the post-author-name link.
				Element profileRow = post.select("tr:has(td.profile)").first();
				if (profileRow!=null) {
					Element profileLink = profileRow.select("a[href*=memberlist.php]").first();
					if(profileLink!=null){
						userId = UrlUtils.getQueryParam(profileLink.attr("href"), "u");
					}
				}
				Element profileTr = post.select("tr:has(*.postauthor),tr:has(*.post-author-name)").first();
				if(profileTr!=null) {
					Element span = profileTr.select("*.postauthor").first();
					if (span!=null) {
						username = span.text();						
					} else {
						span = profileTr.select("*.post-author-name").first();
						if(span!=null){
							Element userLink = span.select("a[href*=memberlist.php]").first();
							if(userLink!=null){
								username = userLink.text();
								userId = UrlUtils.getQueryParam(userLink.attr("href"), "u");								
							}
						}
					}
					
					// Catches the IndexOutOfBoundsException from get(1) when the author row has
					// fewer than two cells, leaving date empty.
					try{
						//date															
						Element dateCell = profileTr.select("td").get(1);
						if(dateCell!=null){							
							Element ddate = dateCell.select("div:has(a[href*=viewtopic])").first();
							if(ddate!=null){
								// Selecting "*" also matches ddate itself, so it and all its
								// descendant elements are detached from the document; ddate.text()
								// then returns only the div's own text nodes, without link or span
								// text.
								Elements children = ddate.select("*");
								if(children!=null)
									children.remove();
								date = ddate.text();							
							}
						}
					} catch(Exception e){};
				}
				Element profileTd = post.select("td.profile").first();
				if(profileTd!=null){
					Element img = profileTd.select("img[alt*=avatar]").first();
					if(img!=null){
						avatar = img.attr("src");
					}
				}
				if(avatar.equals("")){
					Element img = post.select("td.post-author-details img[alt*=avatar]").first();
					if(img!=null){
						avatar = img.attr("src");						
					}
				}
				// Relative links in the body are resolved against the forum URL, and the relaxed
				// whitelist is widened to keep class attributes on every tag.
				postBody = Jsoup.clean(postBodyDiv.html(), forum.getUrl(), Whitelist.relaxed().addAttributes(":all", "class"));				
				
				if(avatar.equals("")){
					// Posts with no avatar image use a placeholder bundled in the app's assets.
					avatar = "file:///android_asset/avatar.png";
				}
				// User-supplied values are escaped before going into the markup; postBody is
				// inserted unescaped because it was already cleaned above.
				String header = "<div class='avatar'><img src='"+escapeHtml(avatar)+"'/></div>";
				header += "<div class='headerleft'><div class='post_user'><span class='username'>"+escapeHtml(username)+"</span>";
				header += "<span class='userrank'>"+escapeHtml(userRank)+"</span></div>";
				header += "<div class='post_info'><span class='postdate'>"+escapeHtml(date)+"</span></div>";
				header += "</div><br class='clearfloat'/>";
				
				// The post id becomes the element id of each rendered item.
				String item = "<div class='item' id='"+escapeHtml(postId)+"'><div class='header'>"+header+"</div>";
				item += "<div class='content'>"+postBody+"</div>";
				
				String signature = "";
				if(!signature.equals("")){
					item += "<div class='signature'>"+signature+"</div>";
				}
				if(reply){
					item += "<div class='footer'>";	        							
					// Each id is escaped so quote characters in a value cannot break out of the
					// single-quoted href attribute.
					item += "<a class='btn btn-default' href='mmx:\\example.com?pid="+escapeHtml(postId)+"&tid="+escapeHtml(topicId)+"&fid="+escapeHtml(forumId)+"'>QUOTE</a>";        							
					item += "</div>";
				}    					
				item += "</div>";
				
				postsTemplate += item;
				// count is the number of posts actually rendered; containers without a body div
				// are skipped and not counted.
				count++;
			}							
		}
		// replyQuote is never assigned here and stays empty; quoted text is read separately by
		// getReplyQuote.
		return new ItemPost(page, postsTemplate, count, pageTitle, reply, postIds, replyQuote, topicId, forumId, forumTitle, createTime);				
	}

	/**
	 * Escapes the five HTML-special characters, so "a<b's" becomes "a&lt;b&#39;s". Null in gives
	 * null out.
	 */
	private static String escapeHtml(String s) {
		if(s==null){
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0; i<s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String getSecurityToken() {
		// The session id is read from a hidden sid input, giving an empty string when none is
		// present.
		Element input = document.select("input[name=sid]").first();
		if(input!=null){
			return input.attr("value");
		}
		return "";
	}

	@Override
	public String getSearchId() {
		return "";
	}

	@Override
	public ArrayList<Smiley> getEmoticons() {
		ArrayList<Smiley> smilies = new ArrayList<Smiley>();
		// Smileys are the images inside anchors whose onclick calls initInsertions.
		Elements imgs = document.select("a[onclick*=initInsertions] img");
		for(Element img : imgs){
			String src = img.attr("src");
			// The forum URL and the path are joined by plain concatenation, with no separator
			// added between them.
			if(!src.startsWith("http")){
				// relative smiley paths are resolved against the forum address
				src = forum.getUrl() + src;				
			}
			smilies.add(new Smiley(src, img.attr("title"), img.attr("alt")));
		}
		return smilies;
	}

	@Override
	public String getErrorMessage() {
		String message = "";		
		// The raw HTML is checked for an ad page before any document lookup.
		if(AppUtils.isAdUrl(html)){
			message = context.getString(R.string.provider_ad);
		} else{
			Element error = document.select("*.error").first();
			if(error!=null){
				// Links inside the error element are removed from the document so they do not
				// appear in the message text.
				error.select("a").remove();
				message = error.text();
			} else{
				error = document.select("div.panel#message").first();
				if(error!=null){
					message = error.text();
				}
			}			
		}	
		
		return message;
	}

	@Override
	public ArrayList<NameValuePair> getForumOptions() {
		ArrayList<NameValuePair> options = new ArrayList<NameValuePair>();
		Elements selects = document.select("select[name=fid[]] option");
		for(Element select : selects){
			// Separator options with exactly this dash text are skipped; each option's visible
			// text becomes the name and its value attribute the value.
			if(!select.text().equals("----------------------")){
				options.add(new BasicNameValuePair(select.text(), select.attr("value")));
			}
		}
		return options;
	}

	@Override
	public String getReplyQuote() {
		String reply = "";
		// The reply textarea's contents are returned as the quote text, or an empty string when
		// the page has no such textarea.
		Element textarea = document.select("textarea[name=message]").first();
		if(textarea!=null){
			AppUtils.doNothing("getReplyQuote "+textarea.text());
			reply = textarea.text();
		}
		return reply;
	}

}
