/*
 * ForumServer: a stand-in for a vBulletin 3 forum web site, used to run and test the app.
 *
 * The forums the app reads are web sites that cannot be reached here, so this small server
 * (JDK com.sun.net.httpserver only) keeps one forum in memory - categories, forums, threads,
 * posts, users, smilies - and renders every page from that data in the vBulletin 3 HTML shape
 * that ForumParser ("vbulletin") and VBulletinParser read. It listens on the loopback address
 * under /forum/: index.php, forumdisplay.php, showthread.php, login.php, misc.php (smilies),
 * newreply.php, search.php, private.php and placeholder images/*.png.
 *
 * Run: java stubs/server/forumstub/ForumServer.java [port]
 * The port comes from the argument, else the system property forumstub.port, else 8088;
 * 0 picks a free port. Tests: ForumServer.start(0), getBaseUrl(), setUser(..), stop().
 */
package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Keeps the whole forum in Java collections in memory, where a vBulletin site reads and writes a
 * database. Every post, session and stored search made here is lost on stop() or a restart, and
 * each start seeds the same fixed users, forums and threads again.
 */
public class ForumServer {
	public static final int DEFAULT_PORT = 8088;
	public static final String USER_NAME = "tester";
	public static final String PASSWORD = "secret123";
	public static final int THREADS_PER_PAGE = 10;
	public static final int POSTS_PER_PAGE = 5;
	static final String TITLE = "Stand-in Forum";
	static final int COOKIE_AGE = 30 * 24 * 3600;
	static final String[][] SMILIES = { { ":)", "Smile", "smile" }, { ":(", "Frown", "frown" },
			{ ":D", "Big Grin", "biggrin" }, { ";)", "Wink", "wink" }, { ":p", "Stick Out Tongue", "tongue" },
			{ ":o", "Embarrassment", "redface" } };
	static final Pattern SMILEY = Pattern.compile("(?<!\\S)(:\\)|:\\(|:D|;\\)|:p|:o)(?!\\S)");

	static class Forum { int id, parent; String title, description; }
	static class User { int id; String name, password, rank; }
	static class Post { int id; Topic topic; User author; String message; long time; }
	static class Topic {
		int id, views; Forum forum; String title; boolean sticky; List<Post> posts = new ArrayList<>();
		Post last() { return posts.get(posts.size() - 1); }
	}

	private final HttpServer server;
	private final byte[] png = placeholderPng();
	private final List<Forum> forums = new ArrayList<>();
	private final List<User> users = new ArrayList<>();
	private final Map<Integer, Topic> topics = new LinkedHashMap<>();
	private final Map<Integer, Post> posts = new HashMap<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final List<List<Topic>> searches = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("forumstub.port", DEFAULT_PORT);
		ForumServer forum = start(port);
		System.out.println("Forum stand-in serving " + forum.getBaseUrl() + " (user " + USER_NAME + ")");
	}

	public static ForumServer start(int port) throws IOException {
		return new ForumServer(port);
	}

	private ForumServer(int port) throws IOException {
		seed();
		// A TLS hello (the app retries a failed login over https) never ends a request line; drop
		// it within a second, as a real web server refuses it at once, instead of never.
		System.setProperty("sun.net.httpserver.maxReqTime", "1");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() { return server.getAddress().getPort(); }

	public String getBaseUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/forum/";
	}

	public void stop() { server.stop(0); }

	/** Renames the login user and sets its password (the app sends its md5). */
	public synchronized void setUser(String name, String password) {
		users.get(0).name = name;
		users.get(0).password = password;
	}

	// ---- data ----

	private void seed() {
		user(USER_NAME, PASSWORD, "Member");
		user("alice", "alice-pass", "Administrator");
		user("bob", "bob-pass", "Member");
		forum(1, 0, "General", "");
		forum(2, 1, "Announcements", "News about this forum");
		forum(3, 1, "Chit Chat", "Talk about anything");
		forum(4, 3, "Introductions", "Say hello to everyone");
		forum(5, 0, "Technology", "");
		forum(6, 5, "Phones", "Devices, apps and batteries");
		long now = System.currentTimeMillis(), hour = 3600_000L;
		String[] replies = new String[12];
		replies[0] = "Welcome everyone :) This is the [B]first post[/B]. Please read the"
				+ " [URL=showthread.php?t=14]forum rules[/URL], visit [URL]https://example.com/[/URL]"
				+ " or write to [URL=mailto:admin@example.com]the admin[/URL].";
		for (int i = 1; i < replies.length; i++) {
			replies[i] = "Reply number " + i + " in the welcome thread.";
		}
		topic(3, "Welcome to the stand-in forum", false, now - 12 * hour, replies);
		String[] titles = { "Favourite coffee", "Weekend plans", "Books worth reading", "Music for coding",
				"Rainy day ideas", "Best hiking trails", "Cooking on a budget", "Learning to draw",
				"Board game night", "Garden tips", "Old computers", "Photography basics" };
		for (int i = 0; i < titles.length; i++) {
			topic(3, titles[i], false, now - (i + 2) * 24 * hour, "Let us talk about "
					+ titles[i].toLowerCase(Locale.ROOT) + ".", "Good idea, I will start ;)");
		}
		topic(2, "Forum rules", true, now - 40 * 24 * hour, "Be kind to each other and stay on topic.");
		topic(4, "Hello from the new member", false, now - 30 * hour, "Hi all, glad to be here :D");
		topic(6, "Phone recommendations", false, now - 20 * hour, "Which phone should I buy?",
				"One with a big battery.");
		topic(6, "Battery saving tips", false, now - 50 * hour, "Turn down the screen brightness.");
	}

	private void user(String name, String password, String rank) {
		User u = new User();
		u.id = users.size() + 1; u.name = name; u.password = password; u.rank = rank;
		users.add(u);
	}

	private void forum(int id, int parent, String title, String description) {
		Forum f = new Forum();
		f.id = id; f.parent = parent; f.title = title; f.description = description;
		forums.add(f);
	}

	private void topic(int forumId, String title, boolean sticky, long time, String... messages) {
		Topic t = new Topic();
		t.id = topics.size() + 1; t.forum = forum(forumId); t.title = title; t.sticky = sticky;
		t.views = 10 * messages.length;
		topics.put(t.id, t);
		for (int i = 0; i < messages.length; i++) {
			addPost(t, users.get((t.id + i) % users.size()), messages[i], time + i * 45 * 60_000L);
		}
	}

	private Post addPost(Topic t, User author, String message, long time) {
		Post p = new Post();
		p.id = posts.size() + 1; p.topic = t; p.author = author; p.message = message; p.time = time;
		posts.put(p.id, p);
		t.posts.add(p);
		return p;
	}

	private Forum forum(int id) {
		for (Forum f : forums) {
			if (f.id == id) return f;
		}
		return null;
	}

	private List<Forum> children(int parent) {
		List<Forum> list = new ArrayList<>();
		for (Forum f : forums) {
			if (f.parent == parent) list.add(f);
		}
		return list;
	}

	/** Threads of the given forums (all when null), the most recently posted first. */
	private List<Topic> topicsIn(List<Forum> in) {
		List<Topic> list = new ArrayList<>();
		for (Topic t : topics.values()) {
			if (in == null || in.contains(t.forum)) list.add(t);
		}
		list.sort(Comparator.comparing((Topic t) -> -t.last().time));
		return list;
	}

	// ---- requests ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!path.startsWith("/forum/")) {
				send(ex, 404, "text/html", page("Not Found", null, null, message("Page not found.")));
				return;
			}
			String script = path.substring("/forum/".length());
			boolean post = "POST".equals(ex.getRequestMethod());
			Map<String, List<String>> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			if (post) {
				form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = host == null ? getBaseUrl() : "http://" + host + "/forum/";
			User user = visitor(ex);
			String html;
			switch (script) {
			case "":
			case "index.php": html = index(user); break;
			case "forumdisplay.php": html = forumDisplay(user, num(p, "f"), num(p, "page")); break;
			case "showthread.php": html = showThread(user, num(p, "t"), num(p, "page")); break;
			case "login.php": html = login(ex, user, p); break;
			case "misc.php": html = "getsmilies".equals(get(p, "do")) ? smilies(user) : null; break;
			case "newreply.php": html = reply(user, post, p); break;
			case "search.php": html = search(ex, user, p, base); break;
			case "private.php": html = inbox(user, num(p, "folderid")); break;
			default:
				if (script.startsWith("images/") && script.endsWith(".png")) {
					send(ex, 200, "image/png", png);
					return;
				}
				html = null;
			}
			if (html == null) {
				send(ex, 404, "text/html", page("Not Found", user, null, message("Page not found.")));
			} else if (!html.isEmpty()) {
				send(ex, 200, "text/html; charset=utf-8", html);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "Server error: " + e);
		}
	}

	private String index(User user) {
		StringBuilder sb = new StringBuilder("<table class=\"tborder\" width=\"100%\">\n");
		for (Forum category : children(0)) {
			sb.append("<tr><td class=\"tcat\" colspan=\"2\"><a href=\"forumdisplay.php?f=").append(category.id)
					.append("\">").append(esc(category.title)).append("</a></td></tr>\n");
			for (Forum f : children(category.id)) {
				sb.append(forumRow(f));
			}
		}
		return page(TITLE, user, null, sb.append("</table>").toString());
	}

	private String forumRow(Forum f) {
		List<Topic> list = topicsIn(List.of(f));
		int count = 0;
		for (Topic t : list) count += t.posts.size();
		StringBuilder sb = new StringBuilder("<tr><td class=\"alt1Active\" id=\"f").append(f.id)
				.append("\"><div><a href=\"forumdisplay.php?f=").append(f.id).append("\"><strong>")
				.append(esc(f.title)).append("</strong></a></div><div class=\"smallfont\">")
				.append(esc(f.description)).append("</div>");
		List<Forum> subs = children(f.id);
		if (!subs.isEmpty()) {
			sb.append("<div class=\"smallfont\"><strong>Sub-Forums:</strong>");
			for (Forum s : subs) {
				sb.append(" <a href=\"forumdisplay.php?f=").append(s.id).append("\">").append(esc(s.title)).append("</a>");
			}
			sb.append("</div>");
		}
		return sb.append("</td><td class=\"alt2\">Threads: ").append(list.size()).append(", Posts: ")
				.append(count).append("</td></tr>\n").toString();
	}

	private String forumDisplay(User user, int id, int page) {
		Forum f = forum(id);
		if (f == null) return page("Error", user, null, message("Invalid Forum specified."));
		StringBuilder sb = new StringBuilder();
		List<Forum> subs = children(f.id);
		if (!subs.isEmpty()) {
			sb.append("<table class=\"tborder\" width=\"100%\"><tr><td class=\"thead\" colspan=\"2\">Sub-Forums</td></tr>\n");
			for (Forum s : subs) sb.append(forumRow(s));
			sb.append("</table>\n");
		}
		List<Topic> list = topicsIn(List.of(f));
		list.sort(Comparator.comparing((Topic t) -> !t.sticky));
		if (f.parent != 0 || !list.isEmpty()) {
			int pages = Math.max(1, (list.size() + THREADS_PER_PAGE - 1) / THREADS_PER_PAGE);
			page = Math.max(1, Math.min(page, pages));
			sb.append(pageNav("forumdisplay.php?f=" + f.id + "&page=", page, pages));
			int from = (page - 1) * THREADS_PER_PAGE;
			sb.append(threadTable(list.subList(Math.min(from, list.size()), Math.min(from + THREADS_PER_PAGE, list.size())), false));
		}
		return page(f.title, user, f, sb.toString());
	}

	private String threadTable(List<Topic> list, boolean withForum) {
		StringBuilder sb = new StringBuilder("<table class=\"tborder\" id=\"threadslist\" width=\"100%\">\n<tr>"
				+ "<td class=\"thead\" colspan=\"2\">&nbsp;</td><td class=\"thead\">Thread / Thread Starter</td>"
				+ "<td class=\"thead\">Last Post</td><td class=\"thead\">Replies</td><td class=\"thead\">Views</td>"
				+ (withForum ? "<td class=\"thead\">Forum</td>" : "") + "</tr>\n");
		for (Topic t : list) {
			int pages = (t.posts.size() + POSTS_PER_PAGE - 1) / POSTS_PER_PAGE;
			Post first = t.posts.get(0), last = t.last();
			sb.append("<tr><td class=\"alt1\" id=\"td_threadstatusicon_").append(t.id)
					.append("\"><img src=\"images/statusicon/thread.png\" alt=\"\"></td><td class=\"alt2\">&nbsp;</td>")
					.append("<td class=\"alt1\" id=\"td_threadtitle_").append(t.id).append("\"><div>")
					.append(t.sticky ? "<img src=\"images/misc/sticky.png\" alt=\"Sticky\"> " : "")
					.append("<a href=\"showthread.php?t=").append(t.id).append("\" id=\"thread_title_").append(t.id)
					.append("\">").append(esc(t.title)).append("</a>");
			if (pages > 1) {
				sb.append(" <span class=\"smallfont\">(Pages:");
				for (int i = 1; i <= pages; i++) {
					sb.append(" <a href=\"showthread.php?t=").append(t.id).append("&amp;page=").append(i).append("\">")
							.append(i).append("</a>");
				}
				sb.append(")</span>");
			}
			sb.append("</div><div class=\"smallfont\">").append(member(first.author)).append("</div></td>")
					.append("<td class=\"alt2\"><div class=\"smallfont\">").append(date(last.time)).append("<br>by ")
					.append(member(last.author)).append("</div></td><td class=\"alt1\"><a href=\"showthread.php?t=")
					.append(t.id).append("\">").append(t.posts.size() - 1).append("</a></td><td class=\"alt2\">")
					.append(t.views).append("</td>");
			if (withForum) {
				sb.append("<td class=\"alt1\"><a href=\"forumdisplay.php?f=").append(t.forum.id).append("\">")
						.append(esc(t.forum.title)).append("</a></td>");
			}
			sb.append("</tr>\n");
		}
		return sb.append("</table>\n").toString();
	}

	private String showThread(User user, int id, int page) {
		Topic t = topics.get(id);
		if (t == null) return page("Error", user, null, message("Invalid Thread specified."));
		t.views++;
		int pages = (t.posts.size() + POSTS_PER_PAGE - 1) / POSTS_PER_PAGE;
		page = Math.max(1, Math.min(page, pages));
		StringBuilder sb = new StringBuilder(pageNav("showthread.php?t=" + t.id + "&page=", page, pages));
		int from = (page - 1) * POSTS_PER_PAGE;
		for (int i = from; i < Math.min(from + POSTS_PER_PAGE, t.posts.size()); i++) {
			Post p = t.posts.get(i);
			sb.append("<table class=\"tborder\" id=\"post").append(p.id).append("\" width=\"100%\">\n")
					.append("<tr><td class=\"thead\" colspan=\"2\"><div class=\"normal\" style=\"float:right\">#<a id=\"postcount")
					.append(p.id).append("\" name=\"").append(i + 1).append("\">").append(i + 1)
					.append("</a></div><div class=\"normal\">").append(date(p.time)).append("</div></td></tr>\n")
					.append("<tr><td class=\"alt2\" width=\"175\"><div id=\"postmenu_").append(p.id).append("\">")
					.append(member(p.author)).append("</div><div class=\"smallfont\">").append(esc(p.author.rank))
					.append("</div></td><td class=\"alt1\"><div id=\"post_message_").append(p.id).append("\">")
					.append(render(p.message)).append("</div></td></tr>\n</table>\n");
		}
		if (user != null) {
			sb.append("<form action=\"newreply.php?do=postreply&amp;t=").append(t.id).append("\" method=\"post\">\n")
					.append("<div class=\"thead\">Quick Reply</div><textarea name=\"message\" rows=\"8\" cols=\"60\"></textarea>\n")
					.append(hidden("securitytoken", token(user))).append(hidden("do", "postreply"))
					.append("<input type=\"hidden\" name=\"t\" id=\"qr_threadid\" value=\"").append(t.id).append("\">\n")
					.append(hidden("p", String.valueOf(t.last().id)))
					.append("<input type=\"submit\" value=\"Post Quick Reply\"></form>\n");
		}
		return page(t.title, user, t.forum, sb.toString());
	}

	private String login(HttpExchange ex, User visitor, Map<String, List<String>> p) {
		if (!"login".equals(get(p, "do"))) return null;
		String hash = get(p, "vb_login_md5password");
		if (hash.isEmpty() && !get(p, "vb_login_password").isEmpty()) hash = md5(get(p, "vb_login_password"));
		for (User u : users) {
			if (u.name.equalsIgnoreCase(get(p, "vb_login_username")) && md5(u.password).equals(hash)) {
				String session = md5(u.name + new SecureRandom().nextLong());
				sessions.put(session, u);
				cookie(ex, "bbuserid", String.valueOf(u.id), true);
				cookie(ex, "bbpassword", passHash(u), true);
				cookie(ex, "bbsessionhash", session, false);
				return page("Login", u, null, "<div class=\"panel\">Thank you for logging in, " + esc(u.name)
						+ ". <a href=\"index.php\">Go to the forum index</a></div>");
			}
		}
		return page("Login", visitor, null, message("You have entered an invalid username or password."
				+ " Please enter the correct details and try again."));
	}

	private String smilies(User user) {
		StringBuilder sb = new StringBuilder("<table class=\"tborder\" id=\"smilietable\">\n");
		for (int i = 0; i < SMILIES.length; i += 2) {
			sb.append("<tr>");
			for (int j = i; j < Math.min(i + 2, SMILIES.length); j++) {
				sb.append("<td class=\"alt2\">").append(smileyImg(SMILIES[j])).append("</td><td class=\"alt1\">")
						.append(esc(SMILIES[j][0])).append("</td>");
			}
			sb.append("</tr>\n");
		}
		return page("Smilies", user, null, sb.append("</table>").toString());
	}

	private String reply(User user, boolean post, Map<String, List<String>> p) {
		if (user == null) return page("Error", null, null, message("You are not logged in or you do not have permission to access this page."));
		Post quoted = posts.get(num(p, "p"));
		Topic t = topics.containsKey(num(p, "t")) ? topics.get(num(p, "t")) : quoted == null ? null : quoted.topic;
		if (t == null) return page("Error", user, null, message("Invalid Thread specified."));
		if (post && "postreply".equals(get(p, "do"))) {
			String text = get(p, "message").trim();
			if (!token(user).equals(get(p, "securitytoken"))) {
				return page("Error", user, t.forum, message("Your submission could not be processed because a security token was invalid."));
			}
			if (text.length() < 10) {
				return page("Error", user, t.forum, message("The message you have entered is too short. Please lengthen your message to at least 10 characters."));
			}
			addPost(t, user, text, System.currentTimeMillis());
			return showThread(user, t.id, Integer.MAX_VALUE);
		}
		String quote = quoted == null || !"newreply".equals(get(p, "do")) ? ""
				: "[QUOTE=" + quoted.author.name + ";" + quoted.id + "]" + quoted.message + "[/QUOTE]\n";
		return page("Reply to Thread", user, t.forum, "<form action=\"newreply.php?do=postreply&amp;t=" + t.id
				+ "\" method=\"post\">\n<div class=\"thead\">Reply to Thread: " + esc(t.title) + "</div>\n"
				+ "<textarea name=\"message\" rows=\"15\" cols=\"60\">" + esc(quote) + "</textarea>\n"
				+ hidden("securitytoken", token(user)) + hidden("do", "postreply") + hidden("t", String.valueOf(t.id))
				+ "<input type=\"submit\" value=\"Submit Reply\"></form>");
	}

	private String search(HttpExchange ex, User user, Map<String, List<String>> p, String base) throws IOException {
		String action = get(p, "do");
		if ("getnew".equals(action)) return redirect(ex, base + "search.php?searchid=" + store(topicsIn(null)));
		if ("process".equals(action)) {
			if (!token(user).equals(get(p, "securitytoken"))) {
				return page("Error", user, null, message("Your submission could not be processed because a security token was invalid."));
			}
			String[] words = get(p, "query").trim().toLowerCase(Locale.ROOT).split("\\s+");
			if (words[0].isEmpty()) return page("Error", user, null, message("Please enter one or more search terms."));
			List<Forum> in = new ArrayList<>();
			for (String choice : p.getOrDefault("forumchoice[]", List.of())) {
				Forum f = forum(num(choice));
				if (f != null) addTree(in, f, "1".equals(get(p, "childforums")));
			}
			List<Topic> found = new ArrayList<>();
			for (Topic t : topicsIn(in.isEmpty() ? null : in)) {
				StringBuilder text = new StringBuilder(t.title);
				if (!"1".equals(get(p, "titleonly"))) {
					for (Post post : t.posts) text.append('\n').append(post.message);
				}
				boolean all = true;
				for (String w : words) all &= text.toString().toLowerCase(Locale.ROOT).contains(w);
				if (all) found.add(t);
			}
			if (found.isEmpty()) return page("Error", user, null, message("Sorry - no matches. Please try some different terms."));
			return redirect(ex, base + "search.php?searchid=" + store(found));
		}
		if (!get(p, "searchid").isEmpty()) {
			int id = num(p, "searchid");
			if (id < 1 || id > searches.size()) return page("Error", user, null, message("Invalid search specified."));
			List<Topic> list = searches.get(id - 1);
			int pp = get(p, "pp").isEmpty() ? THREADS_PER_PAGE : Math.max(1, Math.min(100, num(p, "pp")));
			int pages = Math.max(1, (list.size() + pp - 1) / pp);
			int page = Math.max(1, Math.min(num(p, "page"), pages));
			int from = (page - 1) * pp;
			return page("Search Results", user, null, pageNav("search.php?searchid=" + id + "&pp=" + pp + "&page=", page, pages)
					+ threadTable(list.subList(from, Math.min(from + pp, list.size())), true));
		}
		StringBuilder sb = new StringBuilder("<form action=\"search.php?do=process\" method=\"post\">\n")
				.append(hidden("s", "")).append(hidden("securitytoken", token(user))).append(hidden("do", "process"))
				.append(hidden("childforums", "1")).append("Keywords: <input name=\"query\">\n<select name=\"titleonly\">")
				.append("<option value=\"0\">Search Entire Posts</option><option value=\"1\">Search Titles Only</option></select>\n")
				.append("<select name=\"forumchoice[]\" multiple><option value=\"0\" selected>Search All Open Forums</option>");
		for (Forum f : forums) {
			sb.append("<option value=\"").append(f.id).append("\">").append(esc(f.title)).append("</option>");
		}
		return page("Search Forums", user, null, sb.append("</select>\n<input type=\"submit\" value=\"Search Now\"></form>").toString());
	}

	private void addTree(List<Forum> in, Forum f, boolean children) {
		if (!in.contains(f)) in.add(f);
		if (children) {
			for (Forum c : children(f.id)) addTree(in, c, true);
		}
	}

	private int store(List<Topic> found) {
		searches.add(found);
		return searches.size();
	}

	private String inbox(User user, int folder) {
		if (user == null) return page("Error", null, null, message("You are not logged in or you do not have permission to access this page."));
		// Always lists no messages, where vBulletin shows the user's stored private messages. Only
		// folderid -1 changes the heading to Sent Items; every other id, including one that names
		// no folder, is headed Inbox.
		return page("Private Messages", user, null, "<table class=\"tborder\" width=\"100%\"><tr><td class=\"thead\">"
				+ (folder == -1 ? "Sent Items" : "Inbox") + " of " + esc(user.name) + "</td></tr>"
				+ "<tr><td class=\"alt1\">There are no messages in this folder.</td></tr></table>");
	}

	// ---- rendering ----

	private String page(String title, User user, Forum forum, String body) {
		StringBuilder nav = new StringBuilder();
		for (Forum f = forum; f != null; f = forum(f.parent)) {
			nav.insert(0, " <span class=\"navbar\">&gt; <a href=\"forumdisplay.php?f=" + f.id + "\">" + esc(f.title) + "</a></span>");
		}
		String box = user == null
				? "<form action=\"login.php?do=login\" method=\"post\">User Name <input name=\"vb_login_username\">"
						+ " Password <input type=\"password\" name=\"vb_login_password\">" + hidden("do", "login")
						+ hidden("securitytoken", token(null)) + "<input type=\"submit\" value=\"Log in\"></form>"
				: "<div class=\"smallfont\">Welcome, " + member(user) + ". <a href=\"private.php?folderid=0\">Private Messages</a>"
						+ " <a href=\"search.php?do=getnew\">New Posts</a></div><form action=\"search.php?do=process\" method=\"post\">"
						+ hidden("do", "process") + hidden("securitytoken", token(user))
						+ "<input name=\"query\"> <input type=\"submit\" value=\"Search\"></form>";
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>\n"
				+ "<script type=\"text/javascript\">var SECURITYTOKEN = \"" + token(user) + "\";</script></head>\n<body>\n"
				+ "<div class=\"navbar\"><span class=\"navbar\"><a href=\"index.php\">" + TITLE + "</a></span>" + nav + "</div>\n"
				+ box + "\n" + body + "\n</body></html>\n";
	}

	/** The vBulletin message box that VBulletinParser.getErrorMessage reads (text in the second row). */
	private static String message(String text) {
		return "<table class=\"tborder\" width=\"100%\"><tr><td class=\"tcat\">vBulletin Message</td></tr>"
				+ "<tr><td class=\"panelsurround\">" + esc(text) + "</td></tr></table>";
	}

	/** Page links; every page is a link, so the last link is always the last page. */
	private static String pageNav(String url, int page, int pages) {
		if (pages < 2) return "";
		StringBuilder sb = new StringBuilder("<div class=\"pagenav\">Page " + page + " of " + pages + ":");
		for (int i = 1; i <= pages; i++) {
			sb.append(" <a href=\"").append(esc(url)).append(i).append(i == page ? "\" class=\"current\">" : "\">")
					.append(i).append("</a>");
		}
		return sb.append("</div>\n").toString();
	}

	private static String member(User u) {
		return "<a href=\"member.php?u=" + u.id + "\">" + esc(u.name) + "</a>";
	}

	private static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\">";
	}

	private static String smileyImg(String[] s) {
		return "<img src=\"images/smilies/" + s[2] + ".png\" title=\"" + esc(s[1]) + "\" alt=\"" + esc(s[0]) + "\">";
	}

	/** Turns stored BB code into HTML: smilies, B/I/U, URL, IMG, QUOTE, line breaks. */
	static String render(String raw) {
		StringBuilder sb = new StringBuilder();
		Matcher m = SMILEY.matcher(raw);
		int at = 0;
		while (m.find()) {
			sb.append(esc(raw.substring(at, m.start())));
			for (String[] s : SMILIES) {
				if (s[0].equals(m.group())) sb.append(smileyImg(s));
			}
			at = m.end();
		}
		String h = sb.append(esc(raw.substring(at))).toString();
		String link = "((?:https?://|mailto:)[^\\[\\]\"]*|[^\\[\\]\":]+)";
		h = h.replaceAll("(?is)\\[(b|i|u)\\](.*?)\\[/\\1\\]", "<$1>$2</$1>");
		h = h.replaceAll("(?is)\\[img\\](https?://[^\\[\\]\"]*)\\[/img\\]", "<img src=\"$1\" alt=\"\">");
		h = h.replaceAll("(?is)\\[url\\]" + link + "\\[/url\\]", "<a href=\"$1\">$1</a>");
		h = h.replaceAll("(?is)\\[url=" + link + "\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>");
		Pattern quote = Pattern.compile("(?is)\\[quote(?:=([^;\\]]*)(?:;\\d+)?)?\\]((?:(?!\\[quote).)*?)\\[/quote\\]");
		for (String before = ""; !before.equals(h); ) {
			before = h;
			h = quote.matcher(h).replaceAll("<div class=\"quote\">Quote: <b>$1</b><br>$2</div>");
		}
		return h.replace("\r\n", "\n").replace("\n", "<br>\n");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String date(long time) {
		return new SimpleDateFormat("dd-MM-yyyy, hh:mm a", Locale.US).format(new Date(time));
	}

	// ---- users, cookies, tokens ----

	private User visitor(HttpExchange ex) {
		Map<String, String> c = new HashMap<>();
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String part : header.split("[;,]")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && !kv[0].startsWith("$")) c.put(kv[0], kv[1].replace("\"", ""));
			}
		}
		if (sessions.containsKey(c.get("bbsessionhash"))) return sessions.get(c.get("bbsessionhash"));
		for (User u : users) {
			if (String.valueOf(u.id).equals(c.get("bbuserid")) && passHash(u).equals(c.get("bbpassword"))) return u;
		}
		return null;
	}

	private void cookie(HttpExchange ex, String name, String value, boolean keep) {
		String c = name + "=" + value + "; path=/; HttpOnly";
		if (keep) {
			SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
			gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			c += "; Max-Age=" + COOKIE_AGE + "; expires=" + gmt.format(new Date(System.currentTimeMillis() + COOKIE_AGE * 1000L));
		}
		ex.getResponseHeaders().add("Set-Cookie", c);
	}

	private static String passHash(User u) {
		// The salt is the fixed text "salt" plus the user id, so this value follows from the id
		// and password alone. vBulletin instead stores a random salt with each account.
		return md5(md5(u.password) + "salt" + u.id);
	}

	/** "guest" for visitors, a per-user value for members, as vBulletin's securitytoken. */
	private static String token(User u) {
		return u == null ? "guest" : md5(passHash(u) + "token");
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- plumbing ----

	private static void form(String raw, Map<String, List<String>> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
			into.computeIfAbsent(key, k -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private static String get(Map<String, List<String>> p, String key) {
		List<String> v = p.get(key);
		return v == null || v.isEmpty() ? "" : v.get(0);
	}

	private static int num(Map<String, List<String>> p, String key) {
		return num(get(p, key));
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String redirect(HttpExchange ex, String url) throws IOException {
		ex.getResponseHeaders().set("Location", url);
		send(ex, 302, "text/html", "<a href=\"" + esc(url) + "\">Continue</a>");
		return "";
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// No keep-alive: a client never reuses a socket that a stopped server has closed.
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 16x16 solid yellow PNG, used for every smiley and icon. */
	private static byte[] placeholderPng() {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF2C01A));
		g.fillRect(0, 0, 16, 16);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
