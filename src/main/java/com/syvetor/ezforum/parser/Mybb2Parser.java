/*
 * Turns the HTML of forum pages, whose links use forumdisplay.php, showthread.php and member.php,
 * into the app's item objects: categories and subforums, thread rows, one thread's posts, smilies,
 * the search id, error text, forum options and quoted reply text. Each getter reads on its own
 * from the document, html, context and forum fields it inherits from PageParser, so the getters
 * can be called in any order. getPosts builds its output markup through escapeHtml and
 * stripActiveContent, and getThreads reads its page counts through parsePageNumber.
 */
package com.syvetor.ezforum.parser;

import android.content.Context;
import android.util.Log;

import com.syvetor.ezforum.R;
import com.syvetor.ezforum.adapter.ItemCategory;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.Smiley;
import com.syvetor.utils.AppUtils;
import com.syvetor.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Mybb2Parser extends PageParser {
	
	/**
	 * Stores nothing of its own; every getter below reads the state that PageParser keeps for
	 * these arguments.
	 */
	public Mybb2Parser(Context context, String html, ItemForum forum) {
		super(context, html, forum);
	}
	
	/**
	 * Escapes the five HTML-special characters, e.g. a<b becomes a&lt;b. The single quote must be
	 * escaped because the markup built in getPosts uses single-quoted attributes. A null input
	 * becomes the text "null".
	 */
	private static String escapeHtml(String s) {
		String in = String.valueOf(s);
		StringBuilder sb = new StringBuilder(in.length());
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			switch (c) {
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
	
	/**
	 * Edits the given subtree in place. It deletes elements that can run script or load other
	 * pages, then drops event-handler attributes and script-scheme values, so that the subtree's
	 * html can be put into the post markup without escaping.
	 */
	private static void stripActiveContent(Element root) {
		root.select("script, iframe, frame, frameset, object, embed, applet, form, base, meta, link").remove();
		for (Element el : root.getAllElements()) {
			// Keys are gathered first and removed after the inner loop, so the attribute
			// collection is not changed while it is being iterated.
			List<String> drop = new ArrayList<String>();
			for (Attribute attr : el.attributes()) {
				String key = attr.getKey().toLowerCase(Locale.US);
				// Whitespace and control characters are removed before the check, so a value such
				// as " Java\tScript:x" becomes "javascript:x" and is still matched.
				String val = attr.getValue().replaceAll("[\\s\\p{Cntrl}]", "").toLowerCase(Locale.US);
				if (key.startsWith("on") || val.startsWith("javascript:") || val.startsWith("vbscript:")) {
					// The key is removed as it appears on the element; the lowercased copy is used
					// only for matching.
					drop.add(attr.getKey());
				}
			}
			for (String k : drop) {
				el.removeAttr(k);
			}
		}
	}
	
	/**
	 * Visits every table row holding a forumdisplay.php?fid= link, in document order. A row with a
	 * td.thead cell becomes a top-level category. Every trow cell in any other row becomes a forum
	 * whose parent is the most recent top-level category seen above it.
	 */
	@Override
	public ArrayList<ItemCategory> getCategories() {
	    ArrayList<ItemCategory> catList = new ArrayList<ItemCategory>();
	    Elements allRows = document.select("tr:has(a[href*=forumdisplay.php?fid=])");
	    
	    // Stays "" until the first header row, so forums listed before any header get "" as their
	    // parent id.
	    String lastCatId = "";
	    
	    for (Element row : allRows) {
	        // Check if this row has a thead cell (this is a major forum)
	        Elements majorForumHeads = row.select("td.thead");
	        
	        if (!majorForumHeads.isEmpty()) {
	            // This is a major forum header
	            Element majorForumHead = majorForumHeads.get(0);
	            
	            Element majorForumLink = majorForumHead.select("a[href*=forumdisplay.php?fid=]").first();
	            
	            if (majorForumLink != null) {
	                String url = majorForumLink.attr("href");
	                String name = majorForumLink.text();
	                // The id is the fid query parameter of the link; when it is null the row or
	                // cell is skipped.
	                String catId = UrlUtils.getQueryParam(url, "fid");
	                
	                if (catId != null) {
	                    // Headers use the four-argument constructor with an empty description,
	                    // while forums below use the five-argument form with a parent id.
	                    ItemCategory category = new ItemCategory(catId, name, "", url);
	                    catList.add(category);
	                    
	                    // Save this as the last category ID
	                    lastCatId = catId;
	                }
	            }
	        } else {
	            // This might be a subforum row, find all cells with category
	            Elements forumCells = row.select("td[class*=trow]");
	            
	            for (Element forumCell : forumCells) {
	                Element forumLink = forumCell.select("a[href*=forumdisplay.php?fid=]").first();
	                
	                if (forumLink != null) {
	                    String url = forumLink.attr("href");
	                    String name = forumLink.text();
	                    String catId = UrlUtils.getQueryParam(url, "fid");
	                    
	                    if (catId != null) {
	                        String descr = "";
	                        
	                        Element infoDiv = forumCell.select("div.smalltext").first();
	                        if (infoDiv != null) {
	                            descr = infoDiv.text();
	                            // Both searches are case-insensitive. "moderated" wins over "sub
	                            // forums:" even when it comes later, so "Talk Sub Forums: A
	                            // Moderated By: B" is cut to "Talk Sub Forums: A ". An index of 0
	                            // counts as not found, so text that starts with either word is
	                            // kept whole.
	                            int mindex = descr.toLowerCase().indexOf("moderated");
	                            int sindex = descr.toLowerCase().indexOf("sub forums:");
	                            if (mindex > 0) {
	                                descr = descr.substring(0, mindex);
	                            } else if (sindex > 0) {
	                                descr = descr.substring(0, sindex);
	                            }
	                        }
	                        
	                        // Use the last category ID we found (the major forum)
	                        ItemCategory category = new ItemCategory(String.valueOf(catId), name, lastCatId, descr, url);
	                        catList.add(category);
	                    }
	                }
	            }
	        }
	    }
	    return catList;
	}

	
	@Override
	public ArrayList<ItemCategory> getSubCategories(String parentCategoryId) {
	    ArrayList<ItemCategory> catList = new ArrayList<ItemCategory>();
	    // Matches trow cells that are direct children of a row and contain a forum link.
	    Elements subCatRows = document.select("tr > td[class*=trow]:has(a[href*=forumdisplay.php?fid=])");
	    
	    for (Element subCatRow : subCatRows) {
	        // Get the parent row of this subcategory
	        Element row = subCatRow.parent();
	        
	        Elements rows = row.select("td");
	        
	        if (rows.size() >= 2) {
	            Element subForumLink = row.select("a[href*=forumdisplay.php?fid=]").first();
	            if (subForumLink != null) {
	                String url = subForumLink.attr("href");
	                // Logs each subforum URL at verbose level under the tag "syvetor".
	                Log.v("syvetor",url);
	                String name = subForumLink.text();
	                
	                String catId = UrlUtils.getQueryParam(url, "fid");
	                if (catId != null) {
	                    String descr = "";
	                    
	                    Element infoDiv = row.select("div.smalltext").first();
	                    if (infoDiv != null) {
	                        descr = infoDiv.text();
	                        
	                        int mindex = descr.toLowerCase().indexOf("moderated");
	                        int sindex = descr.toLowerCase().indexOf("sub forums:");
	                        if (mindex > 0) {
	                            descr = descr.substring(0, mindex);
	                        } else if (sindex > 0) {
	                            descr = descr.substring(0, sindex);
	                        }
	                    }
	                    
	                    ItemCategory category = new ItemCategory(String.valueOf(catId), name, parentCategoryId, descr, url);
	                    catList.add(category);
	                }
	            }
	        }
	    }
	    return catList;
	}
	@Override
	public ArrayList<ItemThread> getThreads() {
	    ArrayList<ItemThread> threadList = new ArrayList<ItemThread>();
	    // Thread rows are table rows with a trow cell that contains an element whose id includes
	    // "tid_".
	    Elements threadRows = document.select("tr:has(td[class*=trow]:has(*[id*=tid_]))");
	    
	    for (Element threadRow : threadRows) {
	        Elements cols = threadRow.select("td");
	        
	        // Rows with fewer than three cells are skipped, because the third cell (index 2) holds
	        // the title element.
	        if (cols.size() >= 3) {
	            Element threadCol = cols.get(2);
	            
	            Element threadLink = threadCol.select("*[id*=tid_]").first();
	            if (threadLink != null) {
	                String idStr = threadLink.attr("id");
	                // "tid_42" gives 42. Text that is not a number makes Integer.valueOf throw,
	                // and nothing in this method catches it; ids of 0 or less are skipped.
	                int id = Integer.valueOf(idStr.replace("tid_", ""));
	                
	                if (id > 0) {
	                    String url = "";
	                    
	                    Element tidLink = threadLink.select("a[href*=showthread.php?tid=]").first();
	                    if (tidLink != null) {
	                        url = tidLink.attr("href");
	                    }
	                    
	                    // hot is set true for every thread, and a count of -1 means it was not
	                    // found on the row.
	                    Boolean bookmark = false;
	                    Boolean hot = true;
	                    Boolean top = false;
	                    Boolean closed = false;
	                    int replyCount = -1;
	                    int viewCount = -1;
	                    String author = "";
	                    String authorId = "";
	                    String date = "";
	                    String title = threadLink.text();
	                    String forum = "";
	                    
	                    // Get author info
	                    Element authorLink = threadRow.select("div.author a").first();
	                    if (authorLink != null) {
	                        author = authorLink.text();
	                        authorId = String.valueOf(parseIdFromUrl(authorLink.attr("href")));
	                    }
	                    
	                    // Check for closed thread and sticky/top
	                    Element iconCol = threadRow.select("td").get(0);
	                    if (iconCol != null) {
	                        // The thread counts as closed when the title cell has a span whose
	                        // class contains "lock".
	                        Element isClosed = threadCol.select("span[class*=lock]").first();
	                        if (isClosed != null) {
	                            closed = true;
	                        }
	                        
	                        // The thread counts as sticky only when the first cell itself has the
	                        // forumdisplay_sticky class.
	                        Element isTop = iconCol.hasClass("forumdisplay_sticky") ? iconCol : null;
	                        if (isTop != null) {
	                            top = true;
	                        }
	                    }
	                    
	                    // Get page count and bookmark info
	                    int pageCount = 1;
	                    // This is the same cell as threadCol, the title cell.
	                    Element paginationCol = threadRow.select("td").get(2);
	                    if (paginationCol != null) {
	                        // The last "-page-" link gives the page count. For example,
	                        // "thread-7-page-3.html" gives "3", so pageCount is 3.
	                        Element lastPageLink = paginationCol.select("a[href*=-page-]").last();
	                        if (lastPageLink != null) {
	                            String pageStr = parsePageNumber(lastPageLink.attr("href"));
	                            try {
	                                pageCount = Integer.parseInt(pageStr);
	                            } catch (Exception e) {
	                                // Default to 1 if parsing fails
	                            }
	                        }
	                        // bookmark is true whenever the title cell contains a div.float_right.
	                        bookmark = paginationCol.select("div.float_right").first() != null;
	                    }
	                    
	                    Boolean pinned = false;
	                    // The column layout shifts on listings that show a forum name. If the
	                    // fourth cell (index 3) links to "forum-", it holds that name, so replies
	                    // are read from index 4 and views from index 5. Otherwise index 3 holds
	                    // the replies and index 4 the views.
	                    int forumCol = 4;
	                    try {
	                        Element publisherCol = threadRow.select("td").get(3);
	                        if (publisherCol != null) {
	                            Element forumLink = publisherCol.select("a[href*=forum-]").first();
	                            if (forumLink != null) {
	                                forum = forumLink.text();
	                                pinned = true;
	                                forumCol = 5;
	                            } else {
	                                String s = publisherCol.text();
	                                replyCount = AppUtils.parseCount(s);
	                            }
	                        }
	                    } catch (Exception e) {}
	                    
	                    // get total replies
	                    if (pinned) {
	                        try {
	                            Element replyCol = threadRow.select("td").get(4);
	                            if (replyCol != null) {
	                                String s = replyCol.text();
	                                replyCount = AppUtils.parseCount(s);
	                            }
	                        } catch (Exception e) {}
	                    }
	                    
	                    // Get view count
	                    try {
	                        Element viewCol = threadRow.select("td").get(forumCol);
	                        if (viewCol != null) {
	                            String s = viewCol.text();
	                            viewCount = AppUtils.parseCount(s);
	                        }
	                    } catch (Exception e) {
	                        // Default to -1 if parsing fails
	                    }
	                    
	                    // Get last post date
	                    try {
	                        // The date always comes from the seventh cell (index 6), whichever
	                        // layout the row has, with the "Last Post" label removed.
	                        Element dateCol = threadRow.select("td").get(6);
	                        date = dateCol != null ? dateCol.text().replace("Last Post", "") : "";
	                    } catch (Exception e) {
	                        // Default to empty string if getting date fails
	                    }
	                    
	                    ItemThread thread = new ItemThread(String.valueOf(id), title, url, author, authorId, "", date, pageCount, replyCount, viewCount, bookmark, top, hot, closed, forum);
	                    threadList.add(thread);
	                }
	            }
	        }
	    }
	    return threadList;
	}
	
	@Override
	public ItemPost getPosts() {
	    int totalPage = 1;
	    String postsHtml = "";
	    String title = "";
	    Boolean canReply = false;
	    String postKey = "";
	    String postHash = "";
	    String tid = "";
	    String fid = "";
	    String fname = "";
	    
	    // The page count is the text of the pagination_last link, or else of the last
	    // pagination_page link. Any exception from an absent link or from text that is not a
	    // number leaves totalPage at 1.
	    try {
	    	// find <a class="pagination_last" href="showthread.php?tid=xxx&page=1"></a>
	        Element pagesElement = document.select("a.pagination_last[href*=showthread.php]").first();
	        if (pagesElement != null) {
	            totalPage = Integer.valueOf(pagesElement.text());
	        }else {
	        	Elements pagesElements = document.select("a.pagination_page[href*=showthread.php]");
	        	if (pagesElements != null) {
	        		pagesElement = pagesElements.last();
	        		totalPage = Integer.valueOf(pagesElement.text());
	        	}
	        }
	    } catch (Exception e) {
	        // keep the default of one page
	    }
	    
	    // Get the reply token
	    if (document.select("textarea[name=message]").first() != null) {
	        // Replying is allowed only when a message textarea exists. Without one, canReply stays
	        // false and the token, hash and tid stay "".
	        canReply = true;
	        // The my_post_key value goes into postKey and the posthash value into postHash, and
	        // they are passed to ItemPost in that order.
	        Element pseudoInput = document.select("input[name*=my_post_key]").first();
	        postKey = (pseudoInput != null) ? pseudoInput.attr("value") : "";
	        
	        pseudoInput = document.select("input[name*=posthash]").first();
	        postHash = (pseudoInput != null) ? pseudoInput.attr("value") : "";
	        
	        // tid comes from the first input whose name contains "tid".
	        pseudoInput = document.select("input[name*=tid]").first();
	        tid = (pseudoInput != null) ? pseudoInput.attr("value") : "";
	    }
	    
	    // Get the forum id & name
	    Element catLinks = document.select("*.navigation").first();
	    if (catLinks != null) {
	        // The last forumdisplay link in the breadcrumb is the forum closest to the thread; its
	        // text becomes fname.
	        Element categoryLink = catLinks.select("a[href*=forumdisplay.php]").last();
	        if (categoryLink != null) {
	            fname = categoryLink.text();
	            // The forum id is read from the query parameter named "fid" of the last forumdisplay
	            // link in the breadcrumb.
	            fid = UrlUtils.getQueryParam(categoryLink.attr("href"), "fid");
	        }
	    }
	    
	    // Get the thread title from the first <td class="thead">
	    
	    Element td = document.select("td.thead").first(); 
	    if (td != null) {
	    	// This select also walks nested divs. The title is the second div without float_right;
	    	// with fewer than two such divs, title stays "".
	    	Elements divs = td.select("div:not(.float_right)");
	    	
	    	if (divs.size() >= 2) {
	        // The second div holds the thread title
	        	Element titleElement = divs.get(1);
	        	title = titleElement.text();
	    	}
	    }
	    
	    
	    
	    int totalPost = 0;
	    String postContent = "";

	    // A post is either a div.post or a table whose id contains "post_", so both layouts are
	    // read in document order; "post_123" gives the id "123".
	    Elements postRows = document.select("div.post[id*=post_],table[id*=post_]");
	    for (Element postRow : postRows) {
	        postContent = "";
	        String postDate = "";
	        String postNumber = "";
	        
	        String postId = postRow.attr("id");
	        postId = postId.replace("post_", "");
	        
	        Elements rows = postRow.select("tr:has(td[class*=trow])");
	        Element cRow = null;  // content row
	        Element uRow = null;  // user row
	        // In the table layout the first trow row holds the user and the second holds the
	        // content. With fewer than two rows both stay null, so the name, avatar and date stay
	        // empty.
	        if (rows.size() > 1) {
	        	cRow = rows.get(1);
	        	uRow = rows.get(0);
	        }
	        
	        
	        Element div = postRow.select("*.post_content, *.post_body").first();
	        if (div != null) {
	            // The body is stripped in place before html() is read, because postContent is
	            // appended to postsHtml without escaping.
	            stripActiveContent(div);
	            postContent = div.html();
	        }
	        
	        // The post number is the text of the first link whose href contains "#pid".
	        div = postRow.select("a[href*=#pid]").first();
	        if (div != null) {
	            postNumber = div.text();
	        }
	        
	        if (cRow != null) {
	        	String s = "";
	    	        // The date is the full text of the first cell of the content row.
	    	        Element a = cRow.select("td").first();
	    	        if (a != null) {
	    	            s = a.text();
	    	        }
	            
	        postDate = s;
	        }
	        
	        String userName = "";
	        String userRank = "";
	        String userAvatar = "";
	        
	        if (uRow != null) {
		        Element userCol = uRow.select("td[class*=trow]").first();
		        if (userCol != null) {
		            // The user name comes from the first member.php link, and the avatar from an
		            // image inside such a link.
		            Element el = userCol.select("a[href*=member.php]").first();
		            if (el != null) {
		                userName = el.text();
		                String id = UrlUtils.getQueryParam(el.attr("href"), "uid");
		                if (id != null) {
		                }
		            } else {
		                userName = "";
		            }
		            el = userCol.select("a[href*=member.php] img").first();
		            if (el != null) {
		            userAvatar = el.attr("src");
		            } else {
		            	userAvatar = "";
		            }
		            
		        }
	        }
	        
	        // Process user avatar
	        if (userAvatar.equals("")) {
	            // Posts with no avatar fall back to a bundled asset image.
	            userAvatar = "file:///android_asset/avatar.png";
	        }
	        
	        // Make the post html
	        String html = "";
	        // Every value taken from the page is escaped here, because these attributes are
	        // single-quoted; userRank is never filled and is always "".
	        html += "<div class='avatar'>";
	        html += "<img src='" + escapeHtml(userAvatar) + "'/>";
	        html += "</div>";
	        
	        html += "<div class='headerleft'>";
	        html += "<div class='post_user'><span class='username'>" + escapeHtml(userName) + "</span>";
	        html += "<span class='userrank'>" + escapeHtml(userRank) + "</span></div>";
	        html += "<div class='post_info'><span class='postdate'>" + escapeHtml(postDate) + "</span>";
	        html += "<span class='postcount'>" + escapeHtml(postNumber) + "</span></div>";
	        html += "</div>";
	        html += "<br class='clearfloat'/>";
	        
	        // Each post is wrapped in a div.item whose id is the numeric post id.
	        postsHtml += "<div class='item' id='" + escapeHtml(postId) + "'>";
	        postsHtml += "<div class='header'>" + html + "</div>";
	        
	        postsHtml += "<div class='content'>" + postContent + "</div>";
	        
	        // ignore signature
	        html = "";
	        if (!html.equals("")) {
	            postsHtml += "<div class='signature'>" + html + "</div>";
	        }
	        
	        // The quote button appears only when replying is allowed. Its href carries the escaped
	        // post id, tid and fid as query parameters.
	        if (canReply) {
	            postsHtml += "<div class='footer'>";
	            String hrefEnd = "'";
	            postsHtml += "<a class='btn btn-default' href='mmx:\\example.com?pid=" + escapeHtml(postId) + "&tid=" + escapeHtml(tid) + "&fid=" + escapeHtml(fid)  + hrefEnd + ">QUOTE</a>";
	            postsHtml += "</div>";
	        }
	        
	        postsHtml += "</div>";
	        // totalPost counts every matched post element, whether or not its content was found.
	        totalPost++;
	    }
	    // The argument order must match the ItemPost constructor. postKey holds the my_post_key
	    // value and postHash holds posthash.
	    return new ItemPost(totalPage, postsHtml, totalPost, title, canReply, postKey, postHash, tid, fid, fname, "");
	 }
	
	/**
	 * Returns the text between the last '-' and the last '.', for example "thread-12-page-4.html"
	 * gives "4". A url that is empty or gives a non-number yields "1". The url must have a '.'
	 * after its last '-', because only the parse is guarded and substring throws otherwise.
	 */
	public static String parsePageNumber(String url) {
		String page = "1";
	    if (!url.equals("")) {
	        page = url.substring(url.lastIndexOf('-') + 1, url.lastIndexOf('.'));
	        try {
	            Integer.parseInt(page);
	        } catch (Exception e) {
	            page = "1";
	        }
	    }
	    return page;
	}
	
	@Override
	public String getSecurityToken() {
		// No token is read from the page; the result is always empty.
		return "";
	}
	
	@Override
	public String getSearchId() {
	    // Elements.attr returns the href of the first results link that has one, and the sid
	    // parameter of that href is returned; when there is no such link the result is "".
	    Elements links = document.select("a[href*=search.php?action=results]");
	    if (!links.isEmpty()) {
	        String url = links.attr("href");
	        return UrlUtils.getQueryParam(url, "sid");
	    }
	    return "";
	}
	
	@Override
	public ArrayList<Smiley> getEmoticons() {
		// Each row that has an image gives one Smiley. The image src is the URL, the second cell
		// is the code and the third cell is the name. Rows with fewer than three cells throw
		// inside the try, and are logged and skipped.
		ArrayList<Smiley> list = new ArrayList<Smiley>();
	    Elements imageRows = document.select("tr:has(img)");
	    for (Element tr : imageRows) {
	    	 try {
		    	 Elements cols = tr.select("td");
		    	 Element img = tr.select("img").first();
		    	 Element codeCell = cols.get(1);
		    	 Element nameCell = cols.get(2);
		    	 String url = img.attr("src");
		    	 // Any src that does not start with "http" is treated as relative and is joined to
		    	 // the forum URL by plain concatenation; "https" sources also pass this check
		    	 // unchanged.
		    	 if (!url.startsWith("http")) {
		            url = forum.getUrl() + url;
		        }
	         list.add(new Smiley(url, codeCell.text(), nameCell.text()));
		    	 } catch (Exception e) {
		    	 e.printStackTrace();
		    	 }
	       }
	    return list;
	}
	
	@Override
	public String getErrorMessage() {
	    // An ad page is checked first and reported with a localized string. Otherwise the first
	    // .error element is used, and "" means no error was found.
	    if (AppUtils.isAdUrl(html)) {
	        return context.getString(R.string.provider_ad);
	    }
	    
	    Elements errorElements = document.select("*.error");
	    if (!errorElements.isEmpty()) {
	        Element error = errorElements.first();
	        // This removes the links from the shared document itself, not from a copy.
	        error.select("a").remove(); // Remove link
	        return error.text();
	    }
	    
	    return "";
	}
	
	@Override
	public ArrayList<NameValuePair> getForumOptions() {
	    ArrayList<NameValuePair> options = new ArrayList<NameValuePair>();
	    // Each option of the forums[] select becomes a pair of its visible text and its value, and
	    // the dashed separator entries are skipped.
	    Elements optionElements = document.select("select[name=forums[]] option");
	    for (Element element : optionElements) {
	        if (!element.text().equals("----------------------")) {
	            options.add(new BasicNameValuePair(element.text(), element.attr("value")));
	        }
	    }
	    return options;
	}
	
	@Override
	public String getReplyQuote() {
	    // The quoted text is the contents of the textarea with id message, or "" when the page has
	    // none.
	    Element textarea = document.select("textarea#message").first();
	    if (textarea != null) {
	        String content = textarea.text();
	        AppUtils.doNothing("getReplyQuote " + content);
	        return content;
	    }
	    return "";
	}
}
