/*
 * Stand-in for the blog service the app talks to (api.blog.sample.example and blog.sample.example,
 * reached through stubs/hosts at 127.0.0.1:80). It answers every call of the app's API from state
 * it keeps in memory, loaded from stubs/server/data.json; paths and seqlet_key2 come from
 * res/values/strings.xml. Not the real service: no web pages, no mail, no sessions.
 *
 * Login answers: result_status 1 with torrevia_user_id, login_id and conf_code / res_code (login id
 * and password in Base64). Failures: result_status 0, error_code OTZ030001 (blank id, password,
 * token or parameter) or OTZ030002 (wrong id or password, unknown blog or article).
 * An SNS login whose account no site user is linked to gets result_status 0, error_code OTZ030002,
 * no torrevia_user_id, and its keys: `key` plus fbid / twitterIdKey / lineIdKey / yahooIdKey;
 * url_member_regist with those keys and _encr_torrevia_user_id (the site user id) links them.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import net.arnx.jsonic.JSON;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BlogServer {

	/** One article of a blog. */
	public static class Article {
		public int article_no;
		public String title, body, createDate;
		public int category_id, is_friend_only, key_no, fromSmartPhone;
	}

	/** One photo post (url_post_photo) with its images decoded from hex. */
	public static class PhotoPost {
		public String login_id, postaddr, subject, body;
		public List<byte[]> images = new ArrayList<byte[]>();
	}

	private static class User {
		String id, loginId, password;
		List<Blog> blogs = new ArrayList<Blog>();
	}

	private static class Blog {
		int id;
		Map<String, Object> row;
		List<Article> articles = new ArrayList<Article>();
	}

	private static class Image {
		int id, blogId;
		String type, ext;
		byte[] bytes;
		String tag() {
			return "[" + ("album".equals(type) ? "ALB" : "decome".equals(type) ? "DECO" : "minideco".equals(type) ? "MINI" : "EMOJI") + id + "]";
		}
		String url() {
			return "http://" + WEB_HOST + "/img/" + id + "." + ext;
		}
	}

	/** A failed call: answered with result_status 0 and this error_code. */
	private static class Fail extends Exception {
		Fail(String code) {
			super(code);
		}
	}

	static final String WEB_HOST = "blog.sample.example";
	/** decome type numbers the app sends, by image type. */
	private static final String[][] DECO_TYPES = { { "3", "decome", "gif" }, { "1", "minideco", "png" }, { "2", "decoemoji", "gif" } };
	private static final String[] SNS = { "facebook", "twitter", "line", "yahoo" };
	/** The calls it answers: names of their paths in strings.xml. */
	private static final String[] CALLS = { "url_do_login", "url_do_logout", "url_get_ver", "url_blog_list", "url_blog_Article_list",
			"url_member_blog_article_get", "url_member_blog_article_del", "url_member_blog_article_add", "url_member_blog_article_upd",
			"url_member_blog_article_preview", "url_member_blog_album_add", "url_member_blog_category", "url_member_blog_pass_key_list",
			"url_member_blog_decome", "url_post_photo", "url_facebook_login", "url_twitter_login", "url_line_login", "url_yahoo_login",
			"url_member_regist", "url_member_openpartsflg" };
	private static final Pattern TAG = Pattern.compile("\\[(ALB|DECO|MINI|EMOJI)(\\d+)\\]");

	private static HttpServer server;
	private static Map<String, String> strings;
	private static Map<String, String> routes;

	private static Map<String, Object> data;
	private static List<User> users;
	private static Map<Integer, Image> images;
	private static Map<String, String> snsLinks;
	private static Map<String, String> pendingSns;
	private static List<PhotoPost> photoPosts;
	private static String latestVersion;
	private static int nextArticleNo, nextImageId, nextKey;
	/** jsonTypeSet: JSON answers say what they are (else as a script that sets no type); down: all calls answer 503. */
	private static volatile boolean jsonTypeSet, down;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in blog service on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	/** Binds port 80 of the service's address in this JVM (once) and loads the data. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		File dir = projectDir();
		strings = readStrings(new File(dir, "res/values/strings.xml"));
		routes = new HashMap<String, String>();
		for (String name : CALLS) {
			routes.put(strings.get(name), name);
		}
		reset();
		// the address that the hosts file (-Djdk.net.hosts.file) gives the service's names
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.blog.sample.example"), 80), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-blog-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", BlogServer::handle);
		server.start();
	}

	/** Reloads data.json: fresh state. */
	@SuppressWarnings("unchecked")
	public static synchronized void reset() throws Exception {
		data = (Map<String, Object>) JSON.decode(new String(Files.readAllBytes(new File(projectDir(), "stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
		latestVersion = str(data.get("latest_version"));
		jsonTypeSet = true;
		down = false;
		users = new ArrayList<User>();
		images = new LinkedHashMap<Integer, Image>();
		photoPosts = new ArrayList<PhotoPost>();
		pendingSns = new HashMap<String, String>();
		nextArticleNo = 1;
		nextImageId = 101;
		nextKey = 1;
		int decoPerType = num(data.get("deco_per_type"));
		for (Map<String, Object> u : (List<Map<String, Object>>) data.get("users")) {
			User user = new User();
			user.id = str(u.get("user_id"));
			user.loginId = str(u.get("login_id"));
			user.password = str(u.get("password"));
			for (Map<String, Object> b : (List<Map<String, Object>>) u.get("blogs")) {
				Blog blog = new Blog();
				blog.id = num(b.get("blog_id"));
				blog.row = b;
				for (Map<String, Object> a : (List<Map<String, Object>>) b.get("articles")) {
					Article art = new Article();
					art.article_no = num(a.get("article_no"));
					art.title = str(a.get("title"));
					art.body = str(a.get("body"));
					art.createDate = str(a.get("createDate"));
					art.category_id = num(a.get("category_id"));
					art.is_friend_only = num(a.get("is_friend_only"));
					art.key_no = num(a.get("key_no"));
					art.fromSmartPhone = num(a.get("fromSmartPhone"));
					blog.articles.add(art);
					nextArticleNo = Math.max(nextArticleNo, art.article_no + 1);
				}
				for (String[] t : DECO_TYPES) {
					for (int i = 0; i < decoPerType; i++) {
						Image img = new Image();
						img.id = nextImageId++;
						img.blogId = blog.id;
						img.type = t[1];
						img.ext = t[2];
						img.bytes = shape(img.id, t[1], t[2]);
						images.put(img.id, img);
					}
				}
				user.blogs.add(blog);
			}
			users.add(user);
		}
		snsLinks = new HashMap<String, String>();
		Map<String, Map<String, Object>> sns = (Map<String, Map<String, Object>>) data.get("sns");
		for (String type : sns.keySet()) {
			for (Map.Entry<String, Object> e : sns.get(type).entrySet()) {
				snsLinks.put(type + ":" + e.getKey(), str(e.getValue()));
			}
		}
	}

	public static synchronized void setLatestVersion(String version) {
		latestVersion = version;
	}

	/**
	 * Whether JSON answers go out as "application/json; charset=UTF-8" or, as from a server script that sets no
	 * content type, with the web server's default "text/html" and no charset.
	 */
	public static void setJsonTypeSet(boolean set) {
		jsonTypeSet = set;
	}

	/** While the service is down, as for maintenance, every call is answered 503. */
	public static void setDown(boolean isDown) {
		down = isDown;
	}

	/** The articles of a blog as kept now (newest last), or null for an unknown blog. */
	public static synchronized List<Article> articles(int blogId) {
		for (User u : users) {
			for (Blog b : u.blogs) {
				if (b.id == blogId) {
					return new ArrayList<Article>(b.articles);
				}
			}
		}
		return null;
	}

	/** The photo posts received since the last reset. */
	public static synchronized List<PhotoPost> photoPosts() {
		return new ArrayList<PhotoPost>(photoPosts);
	}

	private static void handle(HttpExchange ex) {
		try {
			byte[] in = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			Object answer;
			String call = routes.get(path);
			synchronized (BlogServer.class) {
				if (down) {
					send(ex, 503, "text/plain", "maintenance".getBytes());
					return;
				}
				if (path.startsWith("/img/")) {
					Image img = images.get(intOr(path.replaceAll("^/img/(\\d+)\\.\\w+$", "$1"), -1));
					if (img == null || !path.equals("/img/" + img.id + "." + img.ext)) {
						send(ex, 404, "text/plain", "not found".getBytes());
					} else {
						send(ex, 200, "png".equals(img.ext) ? "image/png" : "gif".equals(img.ext) ? "image/gif" : "image/jpeg", img.bytes);
					}
					return;
				}
				if (call == null) {
					send(ex, 404, "text/plain", "not found".getBytes());
					return;
				}
				try {
					answer = answer(call, params(ex, in));
				} catch (Fail f) {
					answer = "url_post_photo".equals(call) ? "" : error(f.getMessage());
				}
			}
			if (answer instanceof Map) {
				send(ex, 200, jsonTypeSet ? "application/json; charset=UTF-8" : "text/html", JSON.encode(answer).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, ("url_member_blog_article_preview".equals(call) ? "text/html" : "text/plain") + "; charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static Object answer(String call, Map<String, String> p) throws Exception {
		if ("url_get_ver".equals(call)) {
			return latestVersion + "\n";
		}
		if ("url_member_openpartsflg".equals(call)) {
			Map<String, Object> r = ok();
			r.putAll(map(data.get("open_parts")));
			return r;
		}
		for (String type : SNS) {
			if (("url_" + type + "_login").equals(call)) {
				return snsLogin(type, p);
			}
		}
		if ("url_member_regist".equals(call)) {
			return regist(p);
		}
		User user = login(p);
		Map<String, Object> r = ok();
		if ("url_do_login".equals(call)) {
			return userAnswer(user);
		} else if ("url_do_logout".equals(call)) {
			return r;
		} else if ("url_blog_list".equals(call)) {
			List<Object> list = new ArrayList<Object>();
			for (Blog b : user.blogs) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("blog_id", String.valueOf(b.id));
				row.put("blog_name", str(b.row.get("blog_name")));
				row.put("blog_title", str(b.row.get("blog_title")));
				row.put("blog_sort_no", String.valueOf(list.size() + 1));
				list.add(row);
			}
			r.put("blog_list", list);
			return r;
		} else if ("url_post_photo".equals(call)) {
			return photo(user, p);
		}
		Blog blog = blog(user, p.get("blog_id"));
		if ("url_blog_Article_list".equals(call)) {
			int size = num(data.get("page_size"));
			int page = Math.max(1, intOr(p.get("page_no"), 1));
			List<Object> list = new ArrayList<Object>();
			int from = blog.articles.size() - 1 - (page - 1) * size;
			for (int i = from; i >= 0 && i > from - size; i--) {
				Article a = blog.articles.get(i);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("title", a.title);
				row.put("createDate", a.createDate);
				row.put("article_no", a.article_no);
				list.add(row);
			}
			r.put("draft", intOr(p.get("draft"), 0));
			r.put("more", from - size >= 0 ? 1 : 0);
			r.put("page_no", page);
			r.put("article_list", list);
		} else if ("url_member_blog_article_get".equals(call)) {
			Article a = article(blog, p.get("article_no"));
			r.put("title", a.title);
			r.put("body", a.body);
			r.put("category_id", a.category_id);
			r.put("is_friend_only", a.is_friend_only);
			r.put("key_no", a.key_no);
			r.put("app_ok", a.fromSmartPhone == 1);
			r.put("createDate", a.createDate);
			Map<String, Object> imgList = new LinkedHashMap<String, Object>();
			Matcher m = TAG.matcher(a.body);
			while (m.find()) {
				Image img = images.get(Integer.parseInt(m.group(2)));
				if (img != null && img.blogId == blog.id && img.tag().equals(m.group())) {
					Map<String, Object> e = new LinkedHashMap<String, Object>();
					e.put("type", img.type);
					e.put("url", img.url());
					imgList.put(img.tag(), e);
				}
			}
			r.put("img_list", imgList);
		} else if ("url_member_blog_article_del".equals(call)) {
			Map<String, Object> results = new LinkedHashMap<String, Object>();
			boolean all = true;
			for (int i = 0; p.containsKey("article_no[" + i + "]"); i++) {
				String no = p.get("article_no[" + i + "]");
				boolean done = false;
				for (Article a : blog.articles) {
					if (String.valueOf(a.article_no).equals(no)) {
						done = blog.articles.remove(a);
						break;
					}
				}
				all &= done;
				results.put(no, map("result", done ? "1" : "0"));
			}
			if (results.isEmpty() || !all) {
				r = error(results.isEmpty() ? "OTZ030001" : "OTZ030002");
			}
			r.put("article_list", results);
		} else if ("url_member_blog_pass_key_list".equals(call)) {
			r.put("passKey_list", blog.row.get("pass_keys"));
		} else if ("url_member_blog_category".equals(call)) {
			r.put("category_list", blog.row.get("categories"));
		} else if ("url_member_blog_article_add".equals(call) || "url_member_blog_article_upd".equals(call)) {
			if (blank(p.get("title")) || blank(p.get("body"))) {
				throw new Fail("OTZ030001");
			}
			Article a;
			if ("url_member_blog_article_add".equals(call)) {
				a = new Article();
				a.article_no = nextArticleNo++;
				a.createDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
			} else {
				a = article(blog, p.get("article_no"));
			}
			a.title = p.get("title");
			a.body = p.get("body");
			a.category_id = intOr(p.get("category_id"), 0);
			a.is_friend_only = intOr(p.get("is_friend_only"), 0);
			a.key_no = intOr(p.get("key_no"), 0);
			// 1 for rich text written in the app: the add call sends "true", the update call "1"
			a.fromSmartPhone = "1".equals(p.get("fromSmartPhone")) || "true".equals(p.get("fromSmartPhone")) ? 1 : 0;
			if (!blog.articles.contains(a)) {
				blog.articles.add(a);
			}
		} else if ("url_member_blog_album_add".equals(call)) {
			if (p.get("upfile") == null) {
				throw new Fail("OTZ030001");
			}
			Image img = new Image();
			img.id = nextImageId++;
			img.blogId = blog.id;
			img.type = "album";
			String ext = p.get("upfile.filename").replaceAll("^.*\\.", "").toLowerCase();
			img.ext = ext.matches("gif|png|jpe?g") ? ext : "jpg";
			img.bytes = p.get("upfile").getBytes(StandardCharsets.ISO_8859_1);
			images.put(img.id, img);
			r.put("img_id", img.id);
			r.put("img_url", img.url());
			r.put("img_original_tag", img.tag());
		} else if ("url_member_blog_article_preview".equals(call)) {
			return preview(blog, p);
		} else if ("url_member_blog_decome".equals(call)) {
			String type = null;
			for (String[] t : DECO_TYPES) {
				type = t[0].equals(p.get("type")) ? t[1] : type;
			}
			if (type == null) {
				throw new Fail("OTZ030002");
			}
			List<Object> list = new ArrayList<Object>();
			for (Image img : images.values()) {
				if (img.blogId == blog.id && img.type.equals(type)) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("img_id", img.id);
					row.put("img_url", img.url());
					row.put("img_original_tag", img.tag());
					list.add(row);
				}
			}
			r.put("img_list", list);
		}
		return r;
	}

	private static String preview(Blog blog, Map<String, String> p) {
		String category = "";
		for (Map<String, Object> c : list(blog.row.get("categories"))) {
			category = String.valueOf(num(c.get("category_id"))).equals(p.get("category_id")) ? str(c.get("category_name")) : category;
		}
		StringBuffer body = new StringBuffer();
		Matcher m = TAG.matcher(p.get("body") == null ? "" : p.get("body"));
		while (m.find()) {
			Image img = images.get(Integer.parseInt(m.group(2)));
			m.appendReplacement(body, Matcher.quoteReplacement(img != null && img.tag().equals(m.group()) ? "<img src=\"" + img.url() + "\">" : m.group()));
		}
		m.appendTail(body);
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(p.get("title")) + "</title></head>\n<body>\n"
				+ "<div class=\"blog\">" + escape(str(blog.row.get("blog_title"))) + "</div>\n"
				+ "<h1 class=\"title\">" + escape(p.get("title")) + "</h1>\n"
				+ "<div class=\"category\">" + escape(category) + "</div>\n"
				+ "<div class=\"body\">" + body + "</div>\n</body></html>\n";
	}

	private static Object photo(User user, Map<String, String> p) throws Fail {
		String addr = p.get("postaddr");
		// a posting address of the user, or image registration's blog_album_upload<blog sort no, 2 digits>@mail.example
		boolean album = addr != null && addr.matches("blog_album_upload(0[1-9]|[1-9]\\d)@mail\\.example")
				&& Integer.parseInt(addr.substring(17, 19)) <= user.blogs.size();
		if (addr == null || !addr.endsWith(user.loginId + "@" + WEB_HOST) && !album) {
			throw new Fail("OTZ030002");
		}
		PhotoPost post = new PhotoPost();
		post.login_id = user.loginId;
		post.postaddr = addr;
		post.subject = p.get("subject");
		post.body = p.get("body");
		int n = intOr(p.get("imgnum"), 0);
		for (int i = 1; i <= n; i++) {
			String hex = p.get("img_" + i);
			if (hex == null || !hex.matches("([0-9a-fA-F]{2})+")) {
				throw new Fail("OTZ030001");
			}
			byte[] b = new byte[hex.length() / 2];
			for (int j = 0; j < b.length; j++) {
				b[j] = (byte) Integer.parseInt(hex.substring(j * 2, j * 2 + 2), 16);
			}
			post.images.add(b);
		}
		photoPosts.add(post);
		return ok();
	}

	private static Map<String, Object> snsLogin(String type, Map<String, String> p) throws Fail {
		String ident = decrypt(p.get("twitter".equals(type) ? "_encr_user_id" : "line".equals(type) ? "_encr_mid" : "_encr_access_token"));
		if (blank(ident)) {
			throw new Fail("OTZ030001");
		}
		User user = userById(snsLinks.get(type + ":" + ident));
		if (user != null) {
			return userAnswer(user);
		}
		String key = "K" + (nextKey++);
		pendingSns.put(key, type + ":" + ident);
		Map<String, Object> r = error("OTZ030002");
		r.put("error_msg", "このアカウントはまだ会員IDと連携していません。");
		r.put("key", key);
		r.put(idField(type), ident);
		return r;
	}

	private static Map<String, Object> regist(Map<String, String> p) throws Fail {
		String userId = decrypt(p.get("_encr_torrevia_user_id"));
		String link = pendingSns.get(decrypt(p.get("_encr_key")));
		String[] params = { "_encr_fb_id", "_encr_twitter_id_key", "_encr_line_id_key", "_encr_yahoo_id_key" };
		for (int i = 0; i < SNS.length; i++) {
			String ident = decrypt(p.get(params[i]));
			link = blank(ident) ? link : SNS[i] + ":" + ident;
		}
		if (blank(userId) || link == null) {
			throw new Fail("OTZ030001");
		}
		User user = userById(userId);
		if (user == null) {
			throw new Fail("OTZ030002");
		}
		snsLinks.put(link, user.id);
		pendingSns.values().remove(link);
		return userAnswer(user);
	}

	private static String idField(String type) {
		return "facebook".equals(type) ? "fbid" : type + "IdKey";
	}

	private static User login(Map<String, String> p) throws Fail {
		String id = decrypt(p.get("_encr_login_id"));
		String pw = decrypt(p.get("_encr_login_pw"));
		if (blank(id) || blank(pw)) {
			throw new Fail("OTZ030001");
		}
		for (User u : users) {
			if (u.loginId.equals(id) && u.password.equals(pw)) {
				return u;
			}
		}
		throw new Fail("OTZ030002");
	}

	private static User userById(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	private static Blog blog(User user, String blogId) throws Fail {
		if (blank(blogId)) {
			throw new Fail("OTZ030001");
		}
		for (Blog b : user.blogs) {
			if (String.valueOf(b.id).equals(blogId)) {
				return b;
			}
		}
		throw new Fail("OTZ030002");
	}

	private static Article article(Blog blog, String no) throws Fail {
		for (Article a : blog.articles) {
			if (String.valueOf(a.article_no).equals(no)) {
				return a;
			}
		}
		throw new Fail(blank(no) ? "OTZ030001" : "OTZ030002");
	}

	private static Map<String, Object> userAnswer(User user) {
		Map<String, Object> r = ok();
		r.put("torrevia_user_id", user.id);
		r.put("login_id", user.loginId);
		r.put("conf_code", Base64.getEncoder().encodeToString(user.loginId.getBytes(StandardCharsets.UTF_8)));
		r.put("res_code", Base64.getEncoder().encodeToString(user.password.getBytes(StandardCharsets.UTF_8)));
		return r;
	}

	private static Map<String, Object> ok() {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("result_status", 1);
		r.put("error_code", "");
		return r;
	}

	private static Map<String, Object> error(String code) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("result_status", 0);
		r.put("error_code", code);
		r.put("error_msg", "OTZ030001".equals(code) ? "必須項目が入力されていません。" : "指定のデータが見つかりません。");
		return r;
	}

	/** Reverses CryptUtils.encrypt: hex -> AES/ECB/PKCS5Padding, key = first 16 bytes of SHA-256(seqlet_key2). null if not readable. */
	private static String decrypt(String hex) {
		if (hex == null || !hex.matches("([0-9a-f]{32})+")) {
			return null;
		}
		try {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(strings.get("seqlet_key2").getBytes(StandardCharsets.UTF_8)), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			byte[] b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(cipher.doFinal(b), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Request parameters: a UTF-8 (or declared charset) form, a multipart form (file parts as
	 * ISO-8859-1 text plus "name.filename"), or TorreviaApi.postPhoto's raw a=b&c=d body, which it
	 * marks with "Content-Encoding: text/plain" and does not URL-encode.
	 */
	private static Map<String, String> params(HttpExchange ex, byte[] in) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String enc = String.valueOf(ex.getRequestHeaders().getFirst("Content-Encoding"));
		if (type.startsWith("multipart/form-data")) {
			String all = new String(in, StandardCharsets.ISO_8859_1);
			String boundary = "--" + type.replaceAll("^.*boundary=\"?([^\";]+)\"?.*$", "$1");
			for (String part : all.split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (head < 0 || !name.find() || name.start() > head) {
					continue;
				}
				String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
				if (file.find()) {
					p.put(name.group(1) + ".filename", file.group(1));
				} else {
					value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				}
				p.put(name.group(1), value);
			}
			return p;
		}
		boolean raw = enc.startsWith("text/plain");
		Charset cs = type.contains("charset=") ? Charset.forName(type.replaceAll("^.*charset=([^;\\s]+).*$", "$1")) : StandardCharsets.UTF_8;
		String body = new String(in, raw ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			String v = kv.length > 1 ? kv[1] : "";
			p.put(raw ? kv[0] : URLDecoder.decode(kv[0], cs.name()), raw ? v : new String(URLDecoder.decode(v, "ISO-8859-1").getBytes(StandardCharsets.ISO_8859_1), cs));
		}
		return p;
	}

	/** A small solid shape, one colour per id: a circle (decome), a square (mini deco) or a diamond (deco emoji). */
	private static byte[] shape(int id, String type, String format) throws Exception {
		int size = "decome".equals(type) ? 48 : 20;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size, size);
		g.setColor(Color.getHSBColor((id * 0.13f) % 1f, 0.8f, 0.9f));
		if ("decome".equals(type)) {
			g.fillOval(2, 2, size - 4, size - 4);
		} else if ("minideco".equals(type)) {
			g.fillRect(3, 3, size - 6, size - 6);
		} else {
			g.fillPolygon(new int[] { size / 2, size - 1, size / 2, 0 }, new int[] { 0, size / 2, size - 1, size / 2 }, 4);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/** The project dir: -Dstubserver.dir, else the working dir or a parent holding stubs/server/data.json. */
	private static File projectDir() {
		if (System.getProperty("stubserver.dir") != null) {
			return new File(System.getProperty("stubserver.dir"));
		}
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
			if (new File(d, "stubs/server/data.json").isFile()) {
				return d;
			}
		}
		throw new IllegalStateException("stubs/server/data.json not found from " + new File("").getAbsolutePath());
	}

	private static Map<String, String> readStrings(File file) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("string");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			String v = e.getTextContent().trim();
			if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
				v = v.substring(1, v.length() - 1);
			}
			m.put(e.getAttribute("name"), v.replaceAll("\\\\(.)", "$1"));
		}
		return m;
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty();
	}

	private static int intOr(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static int num(Object o) {
		return o == null ? 0 : ((Number) o).intValue();
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	private static Map<String, Object> map(String k, Object v) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(k, v);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object o) {
		return (List<Map<String, Object>>) o;
	}
}
