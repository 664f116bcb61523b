/*
 * Adapts the app to several forum engines, each named by a software string such as "vbulletin",
 * "phpbb" or "mybb" or a numbered variant of one. detectForumType reads that string from a page
 * parsed by setHtml. setForum then fixes the relative script paths, and the build methods turn
 * ids, page numbers and form values into URLs and POST parameter maps for that type. Login state
 * lives in the cookie store of the Ion session: refreshLogin and isLoggedIn read it, saveCookies
 * copies it into the forum record through ForumDatabaseHelper, and loadCookies puts it back. Call
 * setForum before any method that reads forumType or forum, and setHtml before any that reads
 * document.
 */
package com.syvetor.ezforum.parser;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.cookie.CookieMiddleware;
import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.ItemPost;
import com.syvetor.utils.AppUtils;
import com.syvetor.utils.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ForumParser {
	/**
	 * Default Ion instance for the context; its cookie middleware holds the forum session cookies
	 * that every login and cookie method reads or writes.
	 */
	Ion httpSession;
	public String loginPage;
	public String loginUrl;
	/**
	 * Not set by the constructor, so it stays null until setForum meets a known software type.
	 */
	public String newPostsPath;
	public String searchPath;
	public String forumPath;
	public String threadPath;
	public String newThreadPath;
	public String replyPath;
	public String privateMessagesPath;
	public String memberPath;
	public String smiliesPath;
	/**
	 * Set only through setForum, and used by nearly every build method for getUrl and by the login
	 * and cookie methods.
	 */
	public ItemForum forum;
	public String html;
	/**
	 * Parsed copy of html, made by setHtml; the detection methods, getPageTitle and
	 * parseSecurityToken read it and fail if setHtml has not run.
	 */
	public Document document;
	Context context;
	/**
	 * Copied from forum.getSoftware in setForum; most methods compare it with equals, so
	 * "vbulletin" and "vbulletin2" take different branches, while contains checks treat them
	 * alike.
	 */
	String forumType;
	/**
	 * Seconds taken from the last login cookie that refreshLogin matched; saveCookies adds it to
	 * the current time, so while it is still 0 the saved expiry is simply now.
	 */
	long cookieMaxAge = 0;
	
	/**
	 * Every path except newPostsPath starts as an empty string, so the path-based methods can run
	 * before setForum without a null path.
	 */
	public ForumParser(Context ctx) {
		this.loginPage = "";
		this.loginUrl = "";
		this.searchPath = "";
		this.threadPath = "";
		this.forumPath = "";
		this.newThreadPath = "";
		this.replyPath = "";
		this.memberPath = "";
		this.privateMessagesPath = "";
		this.smiliesPath = "";
		this.context = ctx;
		this.httpSession = Ion.getDefault(this.context);
	}

	/**
	 * Keeps the raw text and parses it with Jsoup right away, so document always matches the
	 * latest html passed in.
	 */
	public void setHtml(String html) {
		this.html = html;
		this.document = Jsoup.parse(this.html);
	}
	
	public ItemForum getForum() {
		return forum;
	}

	/**
	 * Branches use contains, so "vbulletin2" gets the vbulletin paths and "phpbb2" the phpbb ones,
	 * and each mybb variant gets the mybb paths. The mybb branch leaves loginPage unchanged, which
	 * keeps the empty constructor value or whatever an earlier call set. Software that matches
	 * none of the three keeps every path as it was.
	 */
	public void setForum(ItemForum forum) {
		this.forum = forum;
		this.forumType = forum.getSoftware();
		if (this.forumType.contains("vbulletin")) {
			this.loginPage = "";
			this.loginUrl = "login.php?do=login";
			this.newPostsPath = "search.php?do=getnew";
			this.forumPath = "forumdisplay.php";
			this.threadPath = "showthread.php";
			this.newThreadPath = "newthread.php";
			this.replyPath = "newreply.php";
			this.searchPath = "search.php";
			this.privateMessagesPath = "private.php";
			this.smiliesPath = "misc.php?do=getsmilies";
		} else if (this.forumType.contains("phpbb")) {
			this.loginPage = "ucp.php?mode=login";
			this.loginUrl = "ucp.php?mode=login";
			this.newPostsPath = "search.php?search_id=newposts";
			this.forumPath = "viewforum.php";
			this.threadPath = "viewtopic.php";
			this.newThreadPath = "posting.php";
			this.searchPath = "search.php";
			this.replyPath = "posting.php";
			this.privateMessagesPath = "ucp.php?i=pm";
			this.smiliesPath = "posting.php?mode=smilies";
		}
		else if (this.forumType.contains("mybb")) {
			this.loginUrl = "member.php";
			this.newPostsPath = "search.php?action=getnew";
			this.forumPath = "forumdisplay.php";
			this.threadPath = "showthread.php";
			this.newThreadPath = "newthread.php";
			this.searchPath = "search.php";
			this.replyPath = "newreply.php";
			this.privateMessagesPath = "private.php";
			this.smiliesPath = "misc.php?action=smilies";
		}
		
	}
	
	/**
	 * Plain substring test against threadPath; before setForum threadPath is empty, and every url
	 * contains the empty string.
	 */
	public Boolean isThreadUrl(String url) {
		if (url.contains(threadPath)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns an empty string when the type has no rule or the id cannot be found; for mybb a
	 * result of -1 from parseMybbId counts as not found, so "thread-88.html" gives "88".
	 */
	public String getThreadId(String url) {
		String threadId = "";
		if (forumType.equals("vbulletin")) {
			threadId = UrlUtils.getQueryParam(url, "t");
		} else if (forumType.equals("vbulletin2")) {
			threadId = parseVBulletinId(url);
		} else if (forumType.contains("phpbb")) {
			threadId = UrlUtils.getQueryParam(url, "t");
		} else if (forumType.contains("mybb")) {
			int result = parseMybbId(url, "thread");
			if (result > 0) {
				threadId = String.valueOf(result);
			}
		}
		return threadId;
	}

	/**
	 * Checks run in a fixed order and the first match wins. Order matters because isMyBB3 is a
	 * looser form of isMyBB: it accepts any forum- link, while isMyBB also needs parseForumId to
	 * yield a number. An empty string means no check matched.
	 */
	public String detectForumType() {
		if (isVBulletin()) {
			return "vbulletin";
		} else if (isVBulletin2()) {
			return "vbulletin2";
		} else if (isPhpbb()) {
			return "phpbb";
		} else if (isPhpbb2()) {
			return "phpbb2";
		} else if (isMyBB()) {
			return "mybb";
		} else if (isMyBB2()) {
			return "mybb2";
		} else if (isMyBB3()) {
			return "mybb3";
		}
		return "";
	}
	
	public Boolean isVBulletin() {
		// A category row is a table row holding a td.tcat or td.alt1Active cell; only links inside
		// td.tcat cells are checked for an f query parameter.
		Elements entries = document.select("tr:has(td.tcat), tr:has(td.alt1Active)");
		for (Element item : entries) {
			Elements tcats = item.select("td.tcat");
			for(Element tcat : tcats) {
				Element link = tcat.select("a[href*=forumdisplay.php?]").first();
				if (link == null) {
					continue;
				}
				String forumId = UrlUtils.getQueryParam(link.attr("href"), "f");
				if (forumId != null) {
					return true;
				}
			}
		}
		return false;
	}

	public Boolean isVBulletin2() {
		// Friendly-URL layout: the forum id sits in the path after forumdisplay.php, so
		// parseVBulletinId is used instead of a query parameter.
		Elements entries = document.select("div.forumrow:has(a[href*=forumdisplay.php])");
		for (Element item : entries) {
			Element link = item.select("a[href*=forumdisplay.php]").first();
			if (link != null) {
				String forumId = parseVBulletinId(link.attr("href"));
				if (forumId != null) {
					return true;
				}
			}
		}
		return false;
	}
	
	public Boolean isPhpbb() {
		/*
		<ul class="topiclist">
					<li class="header">
		<a href="/viewforum.php?f=44"
		*/
		Elements allforums = document.select("ul.topiclist");
		// Returns true for the first topiclist that has a header item, whatever link that header
		// holds, so only the header element decides the match.
		for (Element forumEntry : allforums) {
			Elements tcats = forumEntry.select("li.header");
			if (tcats.isEmpty()) {
				continue;
			}
			Element link = tcats.select("a[href*=viewforum]").first();
			if (link == null) {
				return true;
			}
			String forumId = UrlUtils.getQueryParam(link.attr("href"), "f");
			if (forumId != null) {
				return true;
			} else {
				return true;
			}
		}
		return false;
	}
	
	public Boolean isPhpbb2() {
		// Tries four cell layouts in turn and keeps the first selector that finds anything; the
		// last one, a th holding an h3, counts as a match even with no viewforum link.
		Elements entries = document.select("td.cat:has(a[href*=viewforum.php])");
		if (entries.isEmpty()) {
			entries = document.select("td.forum-cat:has(a[href*=viewforum.php])");
		}
		if (entries.isEmpty()) {
			entries = document.select("th:has(a[href*=viewforum.php])");
		}
		if (entries.isEmpty()) {
			entries = document.select("th:has(h3)");
		}
		for (Element item : entries) {
			Element link = item.select("a[href*=viewforum]").first();
			if (link == null) {
				if (item.select("h3").first() != null) {
					return true;
				}
				continue;
			}
			String forumId = UrlUtils.getQueryParam(link.attr("href"), "f");
			if (forumId != null) {
				return true;
			}
		}
		return false;
	}
	
	public Boolean isMyBB() {
		// Looks for search-engine-friendly links such as forum-36.html inside the first td.thead
		// of a row, and parseForumId must return a number other than -1.
		Elements entries = document.select("tr:has(a[href*=forum-])");
		for (Element item : entries) {
			Elements tcats = item.select("td.thead");
			if (tcats.isEmpty()) {
				continue;
			}
			// tcats is known to be non-empty here, so get(0) returns an element and the null check
			// after it never passes.
			Element tcat = tcats.get(0);
			if (tcat == null) {
				continue;
			}
			Element link = tcat.select("a[href*=forum-]").first();
			if (link == null) {
				continue;
			}
			int forumId = parseForumId(link.attr("href"));
			if (forumId != -1) {
				return true;
			}
		}
		return false;
	}
	
	
	public Boolean isMyBB2() {
		// Query-string layout: the category header links to forumdisplay.php?fid= and the fid
		// parameter must be present.
		Elements entries = document.select("tr:has(a[href*=forumdisplay.php?fid=])");
		for (Element item : entries) {
			Element tcat = item.select("td.thead").first();
			if (tcat == null) {
				continue;
			}
			Element link = tcat.select("a[href*=forumdisplay.php?fid=]").first();
			if (link == null) {
				continue;
			}
			String forumId = UrlUtils.getQueryParam(link.attr("href"), "fid");
			if (forumId != null) {
				return true;
			}
		}
		return false;
	}
	
	public Boolean isMyBB3() {
		// Same row and header test as isMyBB but without parsing the id, so any forum- link in a
		// header counts.
		Elements entries = document.select("tr:has(a[href*=forum-])");
		for (Element item : entries) {
			Elements tcats = item.select("td.thead");
			if (tcats.isEmpty()) {
				continue;
			}
			Element tcat = tcats.get(0);
			if (tcat == null) {
				continue;
			}
			Element link = tcat.select("a[href*=forum-]").first();
			if (link == null) {
				continue;
			}
			return true;
		}
		return false;
	}
	
	/*
	<a href="forum-36.html">
	<a href="forum-36-page-2.html">
	*/
	public int parseForumId(String url) {
		int result = -1;
		if (url.equals("")) {
			return result;
		}
		try {
			String match = url.substring(url.lastIndexOf('-') + 1, url.lastIndexOf('.'));
			result = Integer.parseInt(match);

		} catch (Exception ex) {
			return result;
		}
		return result;
	}
	
	/**
	 * Finds the first "<start>-<digits>" anywhere in the url, case-insensitively. With start
	 * "thread", "thread-123-page-2.html" gives 123, and with start "page" the same url gives 2; -1
	 * means no match.
	 */
	public int parseMybbId(String url, String start) {
		Integer result = -1;
		Pattern pattern = Pattern.compile(start+"-([0-9]+)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(url);
		if (matcher.find()) {
			AppUtils.doNothing("getMyBBid start=" + start + " result : " + matcher.group(1));
			result = Integer.valueOf(matcher.group(1));
		}
		return result;
	}
	
	// Extracts the numeric id that follows showthread.php/ or forumdisplay.php/ in a friendly URL
	public String parseVBulletinId(String url) {
		String result = "";
		String start = "";
		if (url.equals("")) {
			return null;
		}
		if (url.contains("showthread.php")) {
			start = "showthread.php";
		} else if (url.contains("forumdisplay.php")) {
			start = "forumdisplay.php";
		} else {
			return null;
		}
		int startPosition = url.lastIndexOf(start);
		// The +1 skips the slash after the script name; a url that ends exactly at the script name
		// makes substring throw here.
		String goodpart = url.substring(startPosition + start.length() + 1, url.length());
		int minusPos = goodpart.indexOf('-');
		int dotPos = goodpart.lastIndexOf('.');
		if (minusPos > 0) {
			result = goodpart.substring(0, minusPos);
		}
		if (result.equals("") && dotPos > 0) {
			result = goodpart.substring(0, dotPos);
		}
		try {
			Integer.parseInt(result);
		} catch(Exception ex) {
			return null;
		}
		if (result.equals("")) {
			return null;
		}
		return result;
	}
	
	/**
	 * Finds the first "page<digits>" case-insensitively, so ".../page3" gives 3; with no match the
	 * page is 1.
	 */
	public int parseVBulletinPage(String url) {
		int result = 1;
		Pattern pattern = Pattern.compile("page([0-9]+)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(url);
		if (matcher.find()) {
			AppUtils.doNothing("getVBPage result: " + matcher.group(1));
			result = Integer.valueOf(matcher.group(1));
		}
		return result;
	}
	
	/**
	 * Strips two known suffixes from the title text; a page without a title tag gives an empty
	 * string.
	 */
	public String getPageTitle() {
		Element title = document.getElementsByTag("title").first();
		if (title != null) {
			String pageTitle = title.text();
			pageTitle = pageTitle.replace(" \u2022 Index page", "");
			pageTitle = pageTitle.replace("- Powered by vBulletin", "");
			return pageTitle;
		}
		return "";
	}

	/**
	 * The result is an absolute URL under forum.getUrl. For the default branch, which includes
	 * "phpbb" and "phpbb2", paging is an offset of 15 topics per page: page 3 gives
	 * start=(3-1)*15=30. For "mybb", page 1 drops the page suffix, so it gives forum-7.html and
	 * page 2 gives forum-7-page-2.html.
	 */
	public String buildForumPageUrl(String id, int page) {
		String result = "";
		if (forumType.equals("mybb")) {
			if (page > 1) {
				result = forum.getUrl() + "forum-" + id + "-page-" + page + ".html";	
			} else {
				result = forum.getUrl() + "forum-" + id + ".html";
			}
		} else if (forumType.equals("mybb2")) {
			result = forum.getUrl() + forumPath + "?fid=" + id + "&page=" + page;
		} else if (forumType.equals("mybb3")) {
			result = forum.getUrl() + id + "?page=" + page;
		} else if (forumType.equals("vbulletin2")) {
			result = forum.getUrl() + forumPath + "/" + id + "/page" + page;
		} else if (forumType.equals("vbulletin")) {
			result = forum.getUrl() + forumPath + "?f=" + id + "&page=" + page;
		} else {
			result = forum.getUrl() + forumPath + "?f=" + id + "&start=" + (page-1)*15;	
		}
		return result;
	}
	
	/**
	 * Same URLs as buildForumPageUrl except that the default offset uses pageSize, so page 3 with
	 * pageSize 25 gives start=50.
	 */
	public String buildForumPageUrlBySize(String id, int page, int pageSize) {
		String result = "";
		if (forumType.equals("mybb")) {
			if (page > 1) {
				result = forum.getUrl() + "forum-" + id + "-page-" + page + ".html";	
			} else {
				result = forum.getUrl() + "forum-" + id + ".html";
			}
		} else if (forumType.equals("mybb2")) {
			result = forum.getUrl() + forumPath + "?fid=" + id + "&page=" + page;
		} else if (forumType.equals("mybb3")) {
			result = forum.getUrl() + id + "?page=" + page;
		} else if (forumType.equals("vbulletin2")) {
			result = forum.getUrl() + forumPath + "/" + id + "/page" + page;
		} else if (forumType.equals("vbulletin")) {
			result = forum.getUrl() + forumPath + "?f=" + id + "&page=" + page;
		} else {
			result = forum.getUrl() + forumPath + "?f=" + id + "&start=" + (page-1)*pageSize;	
		}
		return result;
	}
	
	/**
	 * For the default branch page 2 with pageSize 20 gives start=20. The "mybb" and "vbulletin2"
	 * forms leave the page part out on page 1, and "mybb3" puts the raw id straight after the
	 * forum URL.
	 */
	public String buildThreadPageUrl(String id, int page, int pageSize) {
		String result = "";
		if (forumType.equals("mybb")) { 
			if (page > 1) {
				result = forum.getUrl() + "thread-" + id + "-page-" + page + ".html";	
			} else {
				result = forum.getUrl() + "thread-" + id + ".html";
			}
		} else if (forumType.equals("mybb2")) {
			result = forum.getUrl() + threadPath + "?tid=" + id + "&page=" + page;
		} else if (forumType.equals("mybb3")) {
			result = forum.getUrl() + id + "?page=" + page;
		} else if (forumType.equals("vbulletin")) { 
			result = forum.getUrl() + threadPath + "?t=" + id + "&page=" + page;
		}else if (forumType.equals("vbulletin2")) { 
			if (page > 1) {
				result = forum.getUrl() + threadPath + "/" + id + "/page" + page;	
			} else {
				result = forum.getUrl() + threadPath + "/" + id;
			}
		} else {
			result = forum.getUrl() + threadPath + "?t=" + id + "&start=" + (page-1)*pageSize;	
		}
		return result;
	}

	/**
	 * pagenumber and titleOnly are unboxed, so they must not be null. The result is relative to
	 * the forum URL. For phpbb the full search is a GET query. For vbulletin and mybb, page 1 is
	 * only searchPath, and later pages reuse the searchid.
	 */
	public String buildSearchUrl(String searchid, int pagesize, Integer pagenumber, Integer titleOnly, String txtSearch, String forumSearchId) {
		String result = "";
		if (forumType.contains("phpbb")) {
			String phpbbSearchType = "titleonly";
			if (titleOnly == 0) {
				phpbbSearchType = "all";
			}
			Integer start = 0;
			try {
				// On the unlikely UnsupportedEncodingException the text goes in unencoded and the
				// URL is still built.
				txtSearch = URLEncoder.encode(txtSearch, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Page 3 with pagesize 20 gives start=40; page 1 or lower keeps start at 0.
			if (pagenumber > 1) {
				start = (pagenumber - 1) * pagesize;
			}
			result = this.searchPath
					+ "?submit=Search&keywords=" + txtSearch + "&terms=all&sc=1&sf=" + phpbbSearchType + "&ch=100&sr=topics&sk=t&sd=d&st=0&start=" + start;
			if (!forumSearchId.equals("")) {
				result = result + "&fid[]=" + forumSearchId;
			}
			
		} else if (forumType.contains("vbulletin")) {
			if (pagenumber > 1) {
				result = this.searchPath + "?searchid=" + searchid
						+ "&pp=" + pagesize + "&page=" + pagenumber;
			} else {
				result = this.searchPath;
			}
		} else if (forumType.contains("mybb")) {
			
			if (pagenumber > 1) {
				result = this.searchPath + "?action=results&sid=" + searchid + "&sortby=lastpost&order=desc&uid=&page=" + pagenumber;
			} else {
				result = this.searchPath;
			}
		}
		return result;
	}
	
	public PageParser createPageParser(String html) {
		PageParser pageParser = null;
		if (this.forumType.equals("phpbb")) {
			pageParser = new PhpbbParser(context, html, forum);
		} else if (this.forumType.equals("phpbb2")) {
			pageParser = new Phpbb2Parser(context, html, forum);
		} else if (this.forumType.equals("vbulletin")) {
			pageParser = new VBulletinParser(context, html, forum);
		} else if (this.forumType.equals("vbulletin2")) {
			pageParser = new VBulletinForumParser(context, html, forum);
		} else if (this.forumType.equals("mybb")) {
			pageParser = new MybbParser(context, html, forum);
		} else if (this.forumType.equals("mybb2")) {
			pageParser = new Mybb2Parser(context, html, forum);
		} else if (this.forumType.equals("mybb3")) {
			pageParser = new Mybb3Parser(context, html, forum);
		}
		return pageParser;
	} 
	
	public String getLoginUrl() {
		return loginUrl;
	}

	/**
	 * Uses the software of the forum argument, not forumType, so it works for a forum other than
	 * the one set through setForum.
	 */
	public Map<String, List<String>> buildLoginParams(ItemForum forum, String securityToken) {
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		if (forum.getSoftware().contains("vbulletin")) {
			params.put("do", Arrays.asList("login"));
			params.put("s", Arrays.asList(""));
			params.put("securitytoken", Arrays.asList(securityToken));
			params.put("vb_login_username", Arrays.asList(forum.getLoginName()));
			params.put("vb_login_password", Arrays.asList(""));
			params.put("cookieuser", Arrays.asList("1"));
			// vBulletin gets only the MD5 of getPassword in both md5 fields, and the plain
			// password field stays empty.
			params.put("vb_login_md5password", Arrays.asList(AppUtils.md5(forum.getPassword())));
			params.put("vb_login_md5password_utf", Arrays.asList(AppUtils.md5(forum.getPassword())));
		} else if (forum.getSoftware().contains("phpbb")) {
			params.put("username", Arrays.asList(forum.getLoginName()));
			params.put("password", Arrays.asList(forum.getPassword()));
			params.put("autologin", Arrays.asList("on"));
			params.put("login", Arrays.asList("Login"));
		} else if (forum.getSoftware().contains("mybb")) {
			params.put("quick_username", Arrays.asList(forum.getLoginName()));
			params.put("quick_password", Arrays.asList(forum.getPassword()));
			params.put("quick_remember", Arrays.asList("yes"));
			params.put("action", Arrays.asList("do_login"));
			params.put("quick_login", Arrays.asList("1"));
		}
		return params;
	}
	
	/**
	 * The phpbb branch leaves the map empty because buildSearchUrl already puts that search into
	 * the GET query. forumSearchId and titleOnly go in as given, so titleOnly must not be null for
	 * vbulletin or mybb.
	 */
	public Map<String, List<String>> buildSearchParams(String txtSearch, Integer titleOnly, String forumSearchId, String securityToken) {
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		if (forum.getSoftware().contains("vbulletin")) {
			params.put("s", Arrays.asList(""));
			params.put("securitytoken", Arrays.asList(securityToken));
			params.put("do", Arrays.asList("process"));
			params.put("query", Arrays.asList(txtSearch));
			params.put("titleonly", Arrays.asList(titleOnly.toString()));
			params.put("childforums", Arrays.asList("1"));
			params.put("showposts", Arrays.asList("0"));
			params.put("forumchoice[]", Arrays.asList(forumSearchId));
			params.put("contenttypeid", Arrays.asList("1"));
		}  else if (forum.getSoftware().contains("phpbb")) {
			
		} else if (forum.getSoftware().contains("mybb")) {
			params.put("keywords", Arrays.asList(txtSearch));
			params.put("postthread", Arrays.asList(titleOnly.toString()));
			params.put("action", Arrays.asList("do_search"));
			params.put("showresults", Arrays.asList("threads"));
			params.put("forums[]", Arrays.asList(forumSearchId));
			params.put("threadprefix", Arrays.asList("any"));
			params.put("sortby", Arrays.asList("lastpost"));
			params.put("sortordr", Arrays.asList("desc"));
			params.put("author", Arrays.asList(""));
			params.put("matchusername", Arrays.asList("1"));
			params.put("findthreadst", Arrays.asList("1"));
			params.put("numreplies", Arrays.asList(""));
			params.put("postdate", Arrays.asList("0"));
			params.put("pddir", Arrays.asList("1"));
			params.put("submit", Arrays.asList("Search"));
		}
		return params;
	}
	
	/**
	 * Reads the cookies stored for the forum URL and keeps the user id from the login cookie
	 * through forum.setUserId. buildReplyParams sends it back as "loggedinuser". The max age of
	 * the last matching cookie is kept for saveCookies. Cookies are persisted only when a login
	 * cookie was found.
	 */
	public Boolean refreshLogin() {
		Boolean result = false;
		// Only cookies that the store returns for the forum URL are read, so cookies for other
		// hosts never affect the result.
		Iterator<HttpCookie> it = httpSession.getCookieMiddleware().getCookieStore().get(URI.create(forum.getUrl())).iterator();
		String userCookie = "";
		while(it.hasNext()) {
			HttpCookie cookie = it.next();
			String cookieName = cookie.getName();
			if (forumType.contains("phpbb")) {
				if (cookieName.endsWith("_u")) {
					// A phpbb user cookie counts as a login only when its value is above 1; a
					// value that is not a number makes Long.valueOf throw out of this method.
					if (Long.valueOf(cookie.getValue()) > 1) {
						forum.setUserId(Long.valueOf(cookie.getValue()));
						cookieMaxAge = cookie.getMaxAge();
						result = true;
					}
				}
				if (cookieName.endsWith("_sid")) {
					forum.setSessionId(cookie.getValue());
				}
			} else if (forumType.contains("vbulletin")) {
				if (cookieName.contains("userid")) {
					cookieMaxAge = cookie.getMaxAge();
					forum.setUserId(Long.valueOf(cookie.getValue()));
					result = true;
				}
			} else if (forumType.contains("mybb")) {
				if (cookieName.contains("mybbuser")) {
					cookieMaxAge = cookie.getMaxAge();
					userCookie = cookie.getValue();
					// Keeps the text before the first underscore as the user id, so a cookie value
					// of "12_abc" sets user id 12. A value with no underscore makes substring
					// throw.
					userCookie = userCookie.substring(0, userCookie.indexOf("_"));
					forum.setUserId(Long.valueOf(userCookie));
					result = true;
				}
			}
		}
		if (result) {
			saveCookies();
		}
		AppUtils.doNothing("checklogin=" + result);
		return result;
	}
	
	/**
	 * The returned path is relative to the forum URL; any type that is neither mybb nor vbulletin
	 * falls through to the phpbb posting form.
	 */
	public String buildReplyUrl(ItemPost post) {
		if (forumType.contains("mybb")) {
			return "newreply.php?processed=1&tid=" + post.getThreadId();
		} else if (forumType.contains("vbulletin")) {
			return "newreply.php?do=postreply&t=" + post.getThreadId();
		}
		return "posting.php?mode=reply&t=" + post.getThreadId() + "&f=" + post.getForumId();
	}
	
	/**
	 * As in buildReplyUrl, the phpbb form is the fallback. mybb needs the thread id, phpbb the
	 * forum id, and vbulletin only the post id.
	 */
	public String buildQuoteUrl(String id, String threadId, String forumId) {
		if (forumType.contains("mybb")) {
			return "newreply.php?tid=" + threadId + "&replyto=" + id;
		} else if (forumType.contains("vbulletin")) {
			return "newreply.php?do=newreply&p=" + id;
		}
		return "posting.php?mode=quote&f=" + forumId + "&p=" + id;
	}
	
	/**
	 * The signature is put together from the device maker and model and goes after two CRLF pairs,
	 * so every reply ends with it. The vbulletin branch sends forum.getUserId, which refreshLogin
	 * sets from the login cookie, so that must have run or getUserId may be null.
	 */
	public Map<String, List<String>> buildReplyParams(String replyText, ItemPost post) {
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		String remoteSignature = "Sent from my %s Using Ez Forum for Android";
		// replaceAll treats its first argument as a regex; "%s" has no special characters, so each
		// literal %s is replaced.
		remoteSignature = remoteSignature.replaceAll("%s", manufacturer + " " + model);
		String originalMessage = replyText + "\r\n\r\n" + remoteSignature;
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		if (forum.getSoftware().contains("vbulletin")) {
			params.put("s", Arrays.asList(""));
			params.put("securitytoken", Arrays.asList(post.getFormToken()));
			params.put("do", Arrays.asList("postreply"));
			params.put("t", Arrays.asList(post.getThreadId()));
			params.put("fromquickreply", Arrays.asList("1"));
			params.put("wysiwyg", Arrays.asList("0"));
			params.put("p", Arrays.asList("who cares"));
			params.put("parseurl", Arrays.asList("1"));
			params.put("loggedinuser", Arrays.asList(forum.getUserId().toString()));
			params.put("message", Arrays.asList(originalMessage));
			params.put("title", Arrays.asList(""));
		}  else if (forum.getSoftware().contains("phpbb")) {
			// phpbb gets the creation time read from the reply form both as lastclick and as
			// creation_time.
			params.put("lastclick", Arrays.asList(post.getCreationTime()));
			params.put("form_token", Arrays.asList(post.getFormToken()));
			params.put("creation_time", Arrays.asList(post.getCreationTime()));
			
			params.put("topic_id", Arrays.asList(post.getThreadId()));
			params.put("forum_id", Arrays.asList(post.getForumId()));
			params.put("post", Arrays.asList("submit"));
			
			params.put("message", Arrays.asList(originalMessage));
			params.put("subject", Arrays.asList("Re : " + post.getThreadTitle()));
			
			params.put("attach_sig", Arrays.asList("1"));
		} else if (forum.getSoftware().contains("mybb")) {
			params.put("action", Arrays.asList("do_newreply"));
			params.put("my_post_key", Arrays.asList(post.getFormToken()));
			params.put("posthash", Arrays.asList(post.getPostHash()));
			params.put("tid", Arrays.asList(post.getThreadId()));
			params.put("from_page", Arrays.asList("1"));
			params.put("method", Arrays.asList("quickreply"));
			params.put("message", Arrays.asList(originalMessage));
			params.put("subject", Arrays.asList(""));
		}
		return params;
	}
	
	/**
	 * Goes through every cookie in the store, not only those for the forum URL, and passes each to
	 * AppUtils.doNothing.
	 */
	public void dumpCookies() {
		AppUtils.doNothing("dumbCookies");
		Iterator<HttpCookie> it = this.httpSession.getCookieMiddleware().getCookieStore().getCookies().iterator();
		while (it.hasNext()) {
			HttpCookie cookie = it.next();
			AppUtils.doNothing(cookie.toString());
		}
	}
	
	/**
	 * Same cookie rules as refreshLogin, but it neither sets the user id nor saves cookies; for
	 * phpbb it still updates the forum session id from the _sid cookie.
	 */
	public Boolean isLoggedIn() {
		Iterator<HttpCookie> it = httpSession.getCookieMiddleware().getCookieStore().get(URI.create(forum.getUrl())).iterator();
		Boolean loggedIn = false;
		while (it.hasNext()) {
			HttpCookie cookie = it.next();
			String cookieName = cookie.getName();
			if (forumType.contains("phpbb")) {
				if (cookieName.endsWith("_u")) {
					if (Long.valueOf(cookie.getValue()) > 1) {
						loggedIn = true;
					}
				}
				if (cookieName.endsWith("_sid")) {
					forum.setSessionId(cookie.getValue());
				}
			} else if (forumType.contains("vbulletin")) {
				if (cookieName.contains("userid")) {
					loggedIn = true;
				}
			} else if (forumType.contains("mybb")) {
				if (cookieName.contains("mybbuser")) {
					loggedIn = true;
				}
			}
		}
		AppUtils.doNothing("isLogin " + loggedIn);
		return loggedIn;
	}
	
	/**
	 * Writes a Set-Cookie line of name=value for each cookie whose max age is above 0, so session
	 * cookies with no lifetime are dropped. The saved domain is that of the last cookie in the
	 * list. The expiry is the current time in seconds plus cookieMaxAge: with a clock of 1000 and
	 * a max age of 3600 it becomes 4600. The forum record is then written through
	 * ForumDatabaseHelper.updateForum.
	 */
	public void saveCookies() {
		CookieMiddleware cookieMiddleware = this.httpSession.getCookieMiddleware();
		CookieManager cookieManager = cookieMiddleware.getCookieManager();
		URI currentUri = URI.create(forum.getUrl());
		List<HttpCookie> cookies = cookieManager.getCookieStore().get(currentUri);
		Headers headers = new Headers();
		String domain = "";
		for (HttpCookie httpCookie : cookies) {
			domain = httpCookie.getDomain();
			if (httpCookie.getMaxAge() > 0) {
				headers.add("Set-Cookie", httpCookie.getName() + "=" + httpCookie.getValue());
			}
		}
		Long lastUpdate = System.currentTimeMillis() / 1000;
		lastUpdate += cookieMaxAge;
		forum.setCookieExpiry(lastUpdate);
		forum.setSavedCookies(headers.toString());
		forum.setCookieDomain(domain);
		ForumDatabaseHelper dbHelper = new ForumDatabaseHelper(context);
		dbHelper.updateForum(forum);
		dumpCookies();
	}
	
	/**
	 * Clears the cookie middleware first, so after an empty saved string the session has no
	 * cookies and the method returns false. Otherwise each non-blank line of the saved text
	 * becomes a header line stored for the forum URL. Any exception is only logged, and the method
	 * still returns true.
	 */
	public Boolean loadCookies() {
		CookieMiddleware cookieMiddleware = this.httpSession.getCookieMiddleware();
		cookieMiddleware.clear();
		Headers headers = new Headers();
		URI currentUri = URI.create(forum.getUrl());
		try {
			String saved = forum.getSavedCookies();
			if (saved.equals("")) return false;
			for (String cookie : saved.split("\n")) {
				cookie = cookie.trim();
				if (!TextUtils.isEmpty(cookie)) {
					AppUtils.doNothing("setCookies " + cookie);
					headers.addLine(cookie);
				}
			}
			AppUtils.doNothing("setCookies headers=" + headers.getMultiMap());
			cookieMiddleware.put(currentUri, headers);
			// reinit runs after put so the middleware picks up the cookies just stored.
			cookieMiddleware.reinit();
		} catch (Exception ex) {
			
			AppUtils.doNothing(ex.getMessage() + " unable to load cookies");
		}
		dumpCookies();
		return true;
	}
	
	/**
	 * Defaults to 1. For phpbb the value is the raw start offset from the query, so start=30 gives
	 * 30 rather than a page index. For "mybb", "thread-5-page-3.html" gives 3, and other types
	 * keep 1.
	 */
	public int parsePageNumber(String url) {
		int result = 1;
		if (this.forumType.contains("phpbb")) {
			String start = UrlUtils.getQueryParam(url, "start");
			if (start != null) {
				result = Integer.valueOf(start);
			}
		} else if (this.forumType.equals("vbulletin")) {
			String page = UrlUtils.getQueryParam(url, "page");
			if (page != null) {
				result = Integer.valueOf(page);
			}
		} else if (this.forumType.equals("vbulletin2")) {
			result = parseVBulletinPage(url);
		} else if (this.forumType.equals("mybb")) {
			int retpage = parseMybbId(url, "page");
			if (retpage > 0) {
				result = retpage;
			}
		} else if (this.forumType.equals("mybb2")) {
			String qpage = UrlUtils.getQueryParam(url, "page");
			if (qpage != null) {
				result = Integer.valueOf(qpage);
			}
		}
		return result;
	}
	
	/**
	 * The phpbb path already holds a query string ("ucp.php?i=pm"), so its suffixes start with &,
	 * while the other types start with ?. An unknown type string, or unknown software, gives an
	 * empty string.
	 */
	public String buildPmUrl(String type) {
		if (this.forumType.contains("phpbb")) {
			if (type.equals("inbox")) {
				return this.privateMessagesPath + "&folder=inbox";
			} else if (type.equals("sent")) {
				return this.privateMessagesPath + "&folder=sentbox";
			} else if (type.equals("compose")) {
				return this.privateMessagesPath + "&mode=compose";
			}
		} else if (this.forumType.contains("vbulletin")) {
			if (type.equals("inbox")) {
				return this.privateMessagesPath + "?folderid=0";
			} else if (type.equals("sent")) {
				return this.privateMessagesPath + "?folderid=-1";
			} else if (type.equals("compose")) {
				return this.privateMessagesPath + "?do=newpm";
			}
		} else if (this.forumType.contains("mybb")) {
			if (type.equals("inbox")) {
				return this.privateMessagesPath + "?fid=1";
			} else if (type.equals("sent")) {
				return this.privateMessagesPath + "?fid=2";
			} else if (type.equals("compose")) {
				return this.privateMessagesPath + "?action=send";
			}
		}
		return "";
	}
	
	/**
	 * The contents argument is only checked for the word "vbulletin"; the token itself is read
	 * from document, so setHtml must have parsed the same page first. With no matching input the
	 * result is an empty string.
	 */
	public String parseSecurityToken(String contents) {
		String result = "";
		if (contents.contains("vbulletin")) {
			Element sec = document.select("input[name*=securitytoken]").first();
			if (sec != null) {
				result = sec.attr("value");
			}
		}
		return result;
	}
}
