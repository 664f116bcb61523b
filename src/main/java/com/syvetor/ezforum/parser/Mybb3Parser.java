/*
 * Turns one fetched forum page, held in the inherited jsoup document and raw html, into the app's
 * item objects: category lists, thread rows, a rendered post stream, a search id, smileys, error
 * text, forum select options and reply text. Each override finds its data with CSS selectors on
 * markup classes such as trow, thead, post_author and pagination links, and skips elements that
 * lack the expected links rather than failing. Ids come from link hrefs, cut to the last path
 * segment when the href is absolute. getPosts joins all posts into one HTML string: plain text
 * fields pass through escapeHtml, while bodies and signatures pass through sanitizeHtml.
 */
package com.syvetor.ezforum.parser;

import android.content.Context;

import com.syvetor.ezforum.adapter.ItemCategory;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.Smiley;
import com.syvetor.utils.AppUtils;
import com.syvetor.utils.UrlUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.commons.io.FilenameUtils;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * The getters read the shared document, but getPosts removes edit notes from post dates and
 * getErrorMessage removes links inside the error box, so later selectors on the same page no
 * longer see those nodes.
 */
public class Mybb3Parser extends PageParser {

	/**
	 * Context, html and forum go to PageParser; this class then reads the inherited document, html
	 * and forum fields.
	 */
	public Mybb3Parser(Context context, String html, ItemForum forum) {
		super(context, html, forum);
	}
	
	/**
	 * These pages supply no security token, so callers always get an empty string.
	 */
	@Override
	public String getSecurityToken() {
		return "";
	}

	/**
	 * Used for text placed both inside elements and inside single-quoted attributes in getPosts,
	 * which is why both kinds of quote are escaped too.
	 */
	private String escapeHtml(String value) {
		if (value == null)
			return "";
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped twice: "<" becomes "&lt;" and not "&amp;lt;". A null value yields "".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Uses jsoup's relaxed whitelist plus the class attribute on every tag, so the post markup
	 * keeps its CSS hooks; relative links are kept as written, checked against the document's base
	 * URI.
	 */
	private String sanitizeHtml(String value) {
		Whitelist whitelist = Whitelist.relaxed().addAttributes(":all", "class").preserveRelativeLinks(true);
		return Jsoup.clean(value, document.baseUri(), whitelist);
	}

	@Override
	public ArrayList<ItemCategory> getCategories() {
    	ArrayList<ItemCategory> result = new ArrayList<ItemCategory>();
    	String parent_id = "";
    	
		// Rows are handled in page order. A td.thead row sets parent_id, which becomes the parent
		// of the trow forums that follow it. Forum rows that come before any header get "" as
		// their parent.
		Elements elements = document.select("tr:has(a[href*=forum-])");
		for (Element row : elements)
		{
			// A row with a td.thead cell is treated as a category header, and every other matched
			// row is scanned cell by cell for forum links.
			Elements element = row.select("td.thead");
			if (!element.isEmpty())
			{
				Element td = element.get(0);
				if (td != null)
				{
					Element link = td.select("a[href*=forum-]").first();
					if (link != null)
					{
						String link_url = link.attr("href");
						String link_name = link.text();
						
						String id = link_url;
						// An absolute link is cut to its last path segment, the form a relative
						// href already has; a relative href is used as the id as it stands.
						if (link_url.contains("http"))
							id = FilenameUtils.getName(link_url);
						
						// A link whose id comes out empty, such as an absolute URL ending in "/",
						// is skipped, and parent_id keeps the previous header.
						if (!id.equals("")) {
							result.add(new ItemCategory(id, link_name, "", link_url));
							parent_id = id;
						}				
					}						
				}
			}
			else
			{
				// Each trow cell that holds a forum link becomes its own entry, so one row can add
				// several forums.
				Elements tds = row.select("td[class*=trow]");
				for (Element td : tds)
				{
					Element link = td.select("a[href*=forum-]").first();
					if (link != null)
					{
						String link_url = link.attr("href");
						String link_name = link.text();
						
						String id = link_url;
						if (link_url.contains("http"))
							id = FilenameUtils.getName(link_url);
						
						
						if (!id.equals("")) {
							String desc = "";							
							Element div = td.select("div.smalltext").first();
							if (div != null)
							{
								desc = (div.text());
								
								// The description is cut before the moderator list, or else before
								// the sub-forum list. For "Chat Sub Forums: A Moderated By: B" the
								// moderated check wins, giving "Chat Sub Forums: A ". Because the
								// index must be above 0, text that begins with either phrase is
								// kept whole.
								int moderator = desc.toLowerCase().indexOf("moderated");
								int subforum = desc.toLowerCase().indexOf("sub forums:");
								if (moderator > 0)
									desc = desc.substring(0, moderator);
								else if (subforum > 0)
									desc = desc.substring(0, subforum);
							}
							
							result.add(new ItemCategory(id, link_name, parent_id, desc, link_url));
						}				
					}
				}
			}
		}

		return result;
	}

	@Override
	public ArrayList<ItemCategory> getSubCategories(String url) {
    	ArrayList<ItemCategory> result = new ArrayList<ItemCategory>();
    	String parent_id = url;
    	
		Element table = document.select("table.tborder").first();
		if (table != null)
		{
			Elements elements = table.select("tr > td[class*=trow]:has(a[href*=forum-])");
			for (Element td : elements)
			{
				Element row = td.parent();
				Elements cols = row.select("td");
				// Rows with fewer than two cells are skipped. The link and description are then
				// taken from anywhere in the row, not only from the matched cell.
				if (cols.size() >= 2) {
					Element link = row.select("a[href*=forum-]").first();
					if (link != null) {
						String link_url = link.attr("href");
						String link_name = link.text();
		
						String id = link_url;
						if (link_url.contains("http"))
							id = FilenameUtils.getName(link_url);
		
						if (!id.equals("")) {
							String desc = "";
							Element div = row.select("div.smalltext").first();
							if (div != null) {
								desc = (div.text());
		
								int moderator = desc.toLowerCase().indexOf(
										"moderated");
								int subforum = desc.toLowerCase().indexOf(
										"sub forums:");
								if (moderator > 0)
									desc = desc.substring(0, moderator);
								else if (subforum > 0)
									desc = desc.substring(0, subforum);
							}
		
							result.add(new ItemCategory(id, link_name,
									parent_id, desc, link_url));
						}
					}
				}
			}
		}
		
		return result;
	}

	@Override
	public ArrayList<ItemThread> getThreads() {
		ArrayList<ItemThread> result = new ArrayList<ItemThread>();

		Elements elements = document.select("tr:has(td[class*=trow]:has(*[id*=tid_]))");
		for (Element row : elements)
		{
			Elements tds = row.select("td");
			// Rows with fewer than three cells are skipped before the fixed get(2) calls below.
			if (tds.size() >= 3) {
				Element td = row.select("td").get(2);
				Element span = td.select("*[id*=tid_]").first();
				if (span != null) {
					Element link = span.select("a[href*=thread-]").first();
					if (link != null) {
						String link_url = link.attr("href");
						String id = link_url;
						
						if (link_url.contains("http"))
							id = FilenameUtils.getName(link_url);

						Boolean hot = false;
						Boolean sticky = false;
						Boolean closed = false;

						String title = span.text();
						
						String author_id = "";
						String author_name = "";
						
						Element div = row.select("div.author a").first();
						if (div != null)
						{
							author_name = div.text();
							// The displayed name doubles as the author id, since no user id is
							// read from the row.
							author_id = author_name;
						}

						int total_pages = 1;
						Element tdS = row.select("td").get(0);
						if (tdS != null)
						{
							Element icon = td.select("span[class*=lock]").first();
							if (icon != null)
								closed = true;
							if (tdS.hasClass("forumdisplay_sticky"))
								sticky = true;
						}
						Element block = row.select("td").get(2);
						if (block != null)
						{
							// The page value of the last "?page=" link in the title cell gives the
							// page count. A missing or non-numeric value leaves total_pages at 1.
							Element a = block.select("a[href*=?page=]").last();
							if (a != null)
							{
								total_pages = 1;
								String page = UrlUtils.getQueryParam(a.attr("href"), "page");
								try{total_pages = Integer.parseInt(page);}catch(Exception e){}
							}
							
							// Any div.float_right in the title cell marks the thread as hot.
							Element img = block.select("div.float_right").first();
							if (img != null)
								hot = true;
						}
						
						int reply = -1;
						int view = -1;
						
						Boolean isSubForum = false;
						String subforum ="";
						// When cell 3 holds a forum link, replies move to cell 4 and views to cell
						// 5; otherwise replies come from cell 3 and views from cell 4. Each try
						// block swallows out-of-range and parse errors, so on a short row reply
						// and view stay at -1.
						int last_reply_col = 4;
						
						try
						{
							Element col = row.select("td").get(3);
							if (col != null)
							{
								Element sub = col.select("a[href*=forum-]").first();
								if (sub != null)
								{
									subforum = sub.text();
									isSubForum = true;
									last_reply_col = 5;
								}
								else
								{
									reply = AppUtils.parseCount(col.text());
								}
							}
						}catch(Exception e){}
						
						if (isSubForum) {
							try {
								Element col = row.select("td").get(4);
								if (col != null) {
									reply = AppUtils.parseCount(col.text());
								}
							} catch (Exception e) {
							}
						}
						
						try
						{
							Element col = row.select("td").get(last_reply_col);
							if (col != null)
							{
								view = AppUtils.parseCount(col.text());
							}
						}catch(Exception e){}

						
						String last_reply_info = "";
						try
						{
							// Last-post text always comes from cell 6, whether or not the columns
							// shifted, and has its "Last Post" label stripped.
							Element col = row.select("td").get(6);
							if (col != null)
							{
								last_reply_info = col.text();
								last_reply_info = last_reply_info.replace("Last Post", "");
							}
						}catch(Exception e){}
						
						Boolean anim = true;
						
						//add to items
						result.add(new ItemThread(String.valueOf(id), title, link_url, author_id, author_name, "", last_reply_info, total_pages, reply, view, hot, sticky, anim, closed, subforum));

					} 					
				}
			}			
		}

		return result;
	}

	@Override
	public ItemPost getPosts() {
		int total_pages = 1;
		
        // Get Last Page
		try
		{
	        Element pagination = document.select("a.pagination_last[href*=thread-]").first();
	        if (pagination != null) {
	        	total_pages = Integer.valueOf(pagination.text());
	        }	
	        else
	        {
				pagination = document.select("a.pagination_page[href*=thread-]").last();
				if (pagination != null)
				{
					total_pages = Integer.valueOf(pagination.text());
				}
	        }
		}catch(Exception e)
		{}
        
		String reply_key = "";
		String reply_hash = "";
		String reply_tid = "";

        Boolean can_reply = false;
        // The form fields are read only when a message textarea exists. That same check sets
        // can_reply, which decides whether each post gets a quote footer.
        if (document.select("textarea[name=message]").first() != null) {      	
        	can_reply = true;
        	
    		// Get Reply Key
    		Element input = document.select("input[name*=my_post_key]").first();
    		if (input != null)
    			reply_key = input.attr("value");
    		
    		// Get Posthash
    		input = document.select("input[name*=posthash]").first();
    		if (input != null)
    			reply_hash = input.attr("value");

    		// Get TID
    		input = document.select("input[name*=tid]").first();
    		if (input != null)
    			reply_tid = input.attr("value");
        }
        
        // Get current forum name
        String fid = "";
        String name = "";
        
        // The last forum link in the navigation bar, ignoring pagination links, is taken as the
        // current forum, and its text is used as both fid and name.
        Element div = document.select("*.navigation").first();
        if (div != null) {
        	Element link = div.select("a[href*=forum-]:not([class*=pagination_])").last();
        	if (link != null)
        	{
        		fid = link.text();
        		name = fid;
        	}
        }
        
        String thread_title = "";
        // The title is the first div in the first thead cell that is not floated right.
        Element header = document.select("td.thead").first();
        if (header != null)
        {
        	div = header.select("div:not(.float_right)").first();	
        	if (div != null)
        	{
        		thread_title = div.text();
        	}
        }
        
		int count = 0;
		String content = "";

        //get each post in detail
		Elements elements = document.select("div.userpost[id*=post_],table[id*=post_],div.post[id*=post_]");
		for (Element element : elements) {
			
			String body = "";
			String header_left = "";
			String avatar = "";
			String username = "";
			String rank = "";
			String number = "";
			String signature = "";
			
			// Get Post ID
			String post_id = element.attr("id").replace("post_", "");

			// get avatar, username, date, and post number
			String date = "";
			// Signature, body and date are read only when the post has a post_content or post_body
			// block.
			Element post = element.select("*.post_content,*.post_body").first();
			if (post != null)
			{
				// get signature
				Element sign = post.select("div.signature ").first();
	            if (sign != null)
		            signature = sanitizeHtml(sign.html());
	            
				// get body
				div = post.select("div[id*=pid_]").first();
				if (div != null)
					body = sanitizeHtml(div.html());
	
				// get order number
				div = element.select("a[href*=#pid]").first();
				if (div != null)
					number = div.text();
	
				// get date
				div = post.select("span.post_date").first();
				if (div != null)
				{
					// Removing the edit note leaves only the posting time in date.
					Element span = div.select("span.post_edit").first();
					if (span != null)
						span.remove();
					date = div.text();
				}
				
			}
					
			div = element.select("*.post_avatar").first();
			if (div != null)
			{
				// get avatar
				Element img = div.select("img").first();
				if (img != null) {
					avatar = img.attr("src");
				}
			}
			
			// In the post_author layout, an author_avatar image replaces any avatar found through
			// post_avatar.
			div = element.select("*.post_author").first();
			if (div != null)
			{
				Element img = element.select("div.author_avatar img").first();
				if (img != null)
					avatar = img.attr("src");

				// The name and rank are read from the author_information block when it exists, and
				// from the post_author element itself otherwise.
				Element div_info = element.select("div.author_information").first();
				if (div_info != null)
				{
					// get author name
					Element a = div_info.select("a[href*=user-]").first();
					if (a != null)
						username = a.text();
					
					// get rank
					div = div_info.select("span.smalltext").first();
						if (div != null)
							rank = div.text();
				}
				else
				{
					// get author name
					Element a = div.select("a[href*=user-]").first();
					if (a != null)
						username = a.text();
					
					// get rank
					div = div.select("span.smalltext").first();
					if (div != null)
						rank = div.text();
				}
			}
			
			// Layouts without span.post_date fall back to the first div.float_left for the date.
			if (date.equals(""))
			{
				div = element.select("div.float_left").first();
				if (div != null)
				{
					date = div.text();
				}
			}
			
			// Posts without an avatar get the default avatar bundled with the app.
			if (avatar.equals(""))
				avatar = "file:///android_asset/avatar.png";

			// Header fields are plain text and so are escaped, while body and signature are
			// already sanitized HTML and are inserted unchanged.
			header_left += "<div class='avatar'>";
			header_left += "<img src='" + escapeHtml(avatar) + "'/>";
			header_left += "</div>";

			header_left += "<div class='headerleft'>";
			header_left += "<div class='post_user'>";
				header_left += "<span class='username'>" + escapeHtml(username) + "</span>";
				header_left += "<span class='userrank'>" + escapeHtml(rank) + "</span>";
			header_left += "</div>";
			header_left += "<div class='post_info'>";
				header_left += "<span class='postdate'>" + escapeHtml(date) + "</span>";
				header_left += "<span class='postcount'>" + escapeHtml(number) + "</span>";
			header_left += "</div>";
			header_left += "</div><br class='clearfloat'/>";
			
			content += "<div class='item' id='" + escapeHtml(post_id) + "'>";
			content += "<div class='header'>" + header_left + "</div>";
			content += "<div class='content'>" + body + "</div>";
			if (!signature.equals(""))
				content += "<div class='signature'>" + signature + "</div>";
			// The quote link passes the post id, thread id and forum name as query values.
			if (can_reply) {
				content += "<div class='footer'>";
				content += "<a class='btn btn-default' href='mmx:\\example.com?pid=" + escapeHtml(post_id) + "&tid=" + escapeHtml(reply_tid) + "&fid=" + escapeHtml(name) + "'>QUOTE</a>";
				content += "</div>";
			}			
			content += "</div>";
			
			count++;
		}
		
		// The returned count is the number of post elements matched.
		return new ItemPost(total_pages, content, count, thread_title, can_reply, reply_key, reply_hash, reply_tid, name, fid, "");
	}

	@Override
	public String getSearchId() {
		String result = "";
		Elements elements = document.select("a[href*=search.php?action=results]");
		if (!elements.isEmpty()){
			result = elements.attr("href");
			result = UrlUtils.getQueryParam(result, "sid");
		}
		return result;
	}
	
	@Override
	public ArrayList<Smiley> getEmoticons() {
		ArrayList<Smiley> result = new ArrayList<Smiley>();
		Elements elements = document.select("tr:has(img)");
		for (Element element : elements) {
			try {
				Elements tds = element.select("td");
				  
				Element img = element.select("img").first();
				Element code = tds.get(1);
				Element text = tds.get(2);
				String file = img.attr("src");
				
				// Relative image paths are prefixed with the forum URL.
				if (!file.startsWith("http"))
					file = forum.getUrl() + file;
				
				result.add(new Smiley(file, code.text(), text.text()));
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		
		return result;
	}

	@Override
	public String getErrorMessage() {
        String error = "";

        //check if response mention telkomsel ads
        if (html.contains("ads.telkomsel.com")) {
        	return "hit telkomsel ads.. please try again";
        }

        Element div = document.select("*.error").first();
        if (div != null)
        {
        	div.select("a").remove();
        	error = div.text();
    	}
		return error;
	}
	
	 @Override
	 public ArrayList<NameValuePair> getForumOptions() {
	    	ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
			Elements elements = document.select("select[name=forums[]] option");
			for (Element element : elements) {		
				if (!element.text().equals("----------------------")) {
					NameValuePair valuePair = new BasicNameValuePair(element.text(), element.attr("value"));
					result.add(valuePair);
				}
			}
			return result;
	 }

	@Override
	public String getReplyQuote() {
		Element message = document.select("textarea#message").first();
		if (message != null)
		{
			AppUtils.doNothing("getReplyQuote " + message.text());
			return message.text();
		}
		
		return "";
	}
}
