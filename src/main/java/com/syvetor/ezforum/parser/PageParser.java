/*
 * Base for forum page parsers. The constructor parses the html once into a jsoup Document and
 * keeps the raw html, context and forum for the subclasses' extraction methods, which are declared
 * abstract here. Three helpers pull numeric ids out of urls by position, by prefix regex, or after
 * a showthread.php or forumdisplay.php script name.
 */
package com.syvetor.ezforum.parser;

import android.content.Context;

import com.syvetor.ezforum.adapter.ItemCategory;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.Smiley;
import com.syvetor.utils.AppUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class PageParser {
	
	Document document;
	Context context;
	ItemForum forum;
	/**
	 * The raw html is kept alongside the parsed document for plain string checks.
	 */
	String html;
	
	public PageParser(Context context, String html, ItemForum forum) {
		this.document = Jsoup.parse(html);
		this.forum = forum;
		this.html = html;
		this.context = context;
	}
	
	public abstract ArrayList<ItemCategory> getCategories();
	public abstract ArrayList<ItemCategory> getSubCategories(String category);
	public abstract ArrayList<ItemThread> getThreads();
	public abstract ItemPost getPosts();
	public abstract String getSearchId();
	public abstract String getSecurityToken();
	public abstract ArrayList<Smiley> getEmoticons();
	public abstract String getErrorMessage();
	public abstract String getReplyQuote();
	public abstract ArrayList<NameValuePair> getForumOptions();
	
	/**
	 * Extract category, thread or userid from url
	 */
	public int parseIdFromUrl(String url) {
		// Returns the integer between the last '-' and the last '.', e.g. "forum-12.html" gives
		// 12. Returns -1 for an empty url, a url without that part, or a non-integer part.
		int id = -1;
		if (!url.equals("")) {
			try {
				String str = url.substring(url.lastIndexOf('-') + 1, url.lastIndexOf('.'));
				id = Integer.parseInt(str);
			} catch (Exception e) {
				
			}
		}
		
		return id;
	}
	
	/**
	 * Finds prefix, digits, any one character, then "html", and returns the digits. For example,
	 * "forum-12.html" with prefix "forum-" gives 12. The prefix enters the regex unescaped, and
	 * the matched text is printed. The result is -1 on an empty url, no match, or a parse failure.
	 */
	public int findIdByPrefix(String url, String prefix) {
		int id = -1;
		if (!url.equals("")) {
			Pattern pattern = Pattern.compile("(" + prefix + "[0-9]+.html)");
			Matcher matcher = pattern.matcher(url);
			
			if (matcher.find() ) {
				System.out.println(matcher.group(1));  
			    
				String found = matcher.group(1);
				try {
					int first = found.lastIndexOf(prefix);
					int last = found.lastIndexOf('.');
					String str = found.substring(first + prefix.length(), last);
					
					AppUtils.doNothing(str);
					id = Integer.parseInt(str);
				} catch (Exception e) {
				}
			}	
		}
		
		return id;
	}
	
	/**
	 * Returns the id after showthread.php or forumdisplay.php, or null.
	 * "showthread.php?12-some-title" gives "12", using the part before the first '-'.
	 * "forumdisplay.php/7.html" has no dash, so the part before the last '.' gives "7". Urls with
	 * neither script name, or with a non-integer id, give null.
	 */
	public String extractForumOrThreadId(String url) {
		String id = null;
		if (!url.equals("")) {
			String token = "";
			
			if (url.contains("showthread.php")) {
				token = "showthread.php";
			} else if (url.contains("forumdisplay.php")) {
				token = "forumdisplay.php";
			} else {
				return null;
			}

			int index = url.lastIndexOf(token);
			// The +1 skips the single separator character after the script name, when there is one.
			String idPart = url.substring(Math.min(index + token.length() + 1, url.length()), url.length());
			int firstIndex = idPart.indexOf("-");
			int lastIndex = idPart.lastIndexOf('.');
			
			// A dash at index 0 does not count, so the id falls back to the part before the dot.
			if (firstIndex > 0) {
				id = idPart.substring(0, firstIndex);
			} else {
				id = "";
			}
			
			if (id.equals("") && lastIndex > 0) {
				id = idPart.substring(0, lastIndex);
			}
			
			try {
				Integer.parseInt(id);
			} catch (Exception e) {
				return null;
			}
			
			if (id.equals("")) {
				id = null;
			}
		}
		
		return id;
	}

}
