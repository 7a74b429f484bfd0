package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Replacement for the app's backend, which can't be had. A small HTTP server (JDK com.sun.net.httpserver
 * only) on 127.0.0.1 at the port of the "server" setting in src/main/assets/configs. It answers the app's
 * interface.php calls (JSON envelopes {code, message, data}) from an in-memory Store seeded from stubs/server/data,
 * and serves the mobile.php pages, the article pages, images and the APK.
 * Run from the project root: start() / stop() / reset() from tests in the same JVM, or main for a manual run.
 */
public final class BackendServer {
	static final int PAGE_SIZE = 10;
	static final String APP_ID = "com.tormemex.caikuai";
	static final Path DATA = Paths.get("stubs/server/data");
	private static BackendServer instance;

	private final HttpServer http;
	private final ExecutorService executor;
	private final String base, appName;
	private final Map<String, String> categories = new LinkedHashMap<>();
	private Store store;

	/** An already-written piece of JSON (object or array). */
	record Json(String text) {
	}

	private BackendServer() throws IOException {
		String entry = null;
		for (String object : topLevelObjects(Files.readString(Paths.get("src/main/assets/configs")))) {
			if (APP_ID.equals(field(object, "appId"))) {
				entry = object;
			}
		}
		if (entry == null) {
			throw new IOException("no " + APP_ID + " entry in src/main/assets/configs");
		}
		base = field(entry, "server");
		appName = field(entry, "appName");
		Matcher classify = Pattern.compile("\\{[^{}]*\\}").matcher(entry.substring(entry.indexOf("\"classify\"")));
		while (classify.find()) {
			categories.put(field(classify.group(), "id"), field(classify.group(), "name"));
		}
		store = new Store(DATA, base, categories);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server, or returns the one this JVM already runs. */
	public static synchronized BackendServer start() {
		if (instance == null) {
			try {
				instance = new BackendServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	public synchronized void stop() {
		http.stop(0);
		executor.shutdownNow();
		synchronized (BackendServer.class) {
			instance = null;
		}
	}

	/** Drops every change: the store is seeded again from the data file. */
	public synchronized void reset() {
		try {
			store = new Store(DATA, base, categories);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized Store store() {
		return store;
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println("backend replacement listening at " + start().base);
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex.getRequestURI().getRawQuery(), false);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] file = null;
			if ("POST".equals(ex.getRequestMethod())) {
				if (type.startsWith("multipart/form-data")) {
					file = multipart(type.substring(type.indexOf("boundary=") + 9), body, p);
				} else {
					p.putAll(params(new String(body, UTF_8), true));
				}
			}
			byte[] out;
			synchronized (this) {
				if (path.equals("/interface.php")) {
					out = api(p.get("m") + "/" + p.get("a"), p, file).getBytes(UTF_8);
					type = "application/json; charset=utf-8";
				} else if (path.equals("/mobile.php")) {
					String page = page(p.get("m") + "/" + p.get("a"), p.get("v"));
					out = page == null ? null : page.getBytes(UTF_8);
					type = "text/html; charset=utf-8";
				} else if (path.matches("/article/\\d+\\.html") && store.post(path.replaceAll("\\D", "")) != null) {
					out = article(store.post(path.replaceAll("\\D", ""))).getBytes(UTF_8);
					type = "text/html; charset=utf-8";
				} else if (path.startsWith("/img/")) {
					out = store.image(path.substring(5));
					type = path.endsWith(".gif") ? "image/gif" : path.endsWith(".png") ? "image/png" : "image/jpeg";
				} else if (path.equals("/" + store.apk) && Files.isRegularFile(DATA.resolve(store.apk))) {
					out = Files.readAllBytes(DATA.resolve(store.apk));
					type = "application/vnd.android.package-archive";
				} else {
					out = null;
				}
			}
			if (out == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
			} else {
				send(ex, 200, type, out);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** GET query (values as the app sends them: "+" is itself) or form body; a missing key reads "". */
	static Map<String, String> params(String s, boolean form) {
		Map<String, String> p = new HashMap<>() {
			@Override
			public String get(Object key) {
				return getOrDefault(key, "");
			}
		};
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(decode(kv.substring(0, i), form), decode(kv.substring(i + 1), form));
			}
		}
		return p;
	}

	private static String decode(String s, boolean form) {
		try {
			return URLDecoder.decode(form ? s : s.replace("+", "%2B"), UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Puts the text parts into p; returns the bytes of the member_avatar file part (or null). */
	static byte[] multipart(String boundary, byte[] body, Map<String, String> p) {
		byte[] file = null;
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (!name.find()) {
				continue;
			}
			byte[] value = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1);
			if (part.substring(0, head).contains("filename=")) {
				file = "member_avatar".equals(name.group(1)) ? value : file;
			} else {
				p.put(name.group(1), new String(value, UTF_8));
			}
		}
		return file;
	}

	// ---- configs (a JSON array read without a JSON library) ----

	private static List<String> topLevelObjects(String text) {
		List<String> list = new ArrayList<>();
		int depth = 0, start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '{' && depth++ == 0) {
				start = i;
			} else if (c == '}' && --depth == 0) {
				list.add(text.substring(start, i + 1));
			}
		}
		return list;
	}

	private static String field(String object, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(object);
		return m.find() ? m.group(1) : null;
	}

	// ---- JSON writing: raw UTF-8, no backslash escapes (the app unescapes the body before parsing) ----

	static Json obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":").append(value(kv[i + 1]));
		}
		return new Json(b.append('}').toString());
	}

	static <T> Json arr(List<T> items, Function<T, Json> view) {
		StringBuilder b = new StringBuilder("[");
		for (T item : items) {
			b.append(b.length() == 1 ? "" : ",").append(view.apply(item).text());
		}
		return new Json(b.append(']').toString());
	}

	private static String value(Object v) {
		if (v instanceof Json) {
			return ((Json) v).text();
		}
		return v instanceof String ? '"' + ((String) v).replace('"', '”').replace('\\', '/')
				.replaceAll("\\p{Cntrl}", " ") + '"' : String.valueOf(v);
	}

	static String env(String code, String message, Object data) {
		return obj("code", code, "message", message, "data", data == null ? "" : data).text();
	}

	static String ok(Object data) {
		return env("000", "", data);
	}

	/** One page of a list: 000 with the items, or the end code with an empty message. */
	static <T> String list(List<T> all, String page, String endCode, Function<T, Json> view) {
		List<T> items = pageOf(all, page);
		return items.isEmpty() ? env(endCode, "", null) : ok(arr(items, view));
	}

	static <T> List<T> pageOf(List<T> all, String page) {
		int from = (pageNo(page) - 1) * PAGE_SIZE;
		return all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()));
	}

	static int pageNo(String page) {
		return Math.max(1, page.matches("\\d{1,6}") ? Integer.parseInt(page) : 1);
	}

	// ---- views: the JSON objects the app reads ----

	private Json user(Store.Member m, boolean own) {
		String city = m.province.isEmpty() || m.province.equals(m.city) ? m.city
				: m.city.isEmpty() ? m.province : m.province + " " + m.city;
		return obj("uid", m.uid, "mobile", own ? m.mobile : "", "name", m.name, "gender", m.gender, "city", city,
				"provinceCode", m.province, "cityCode", m.city, "signature", m.signature, "occupation", m.occupation,
				"college", "", "email", "", "avatar", m.avatar, "goldSum", "0");
	}

	private String typeName(Store.Post p) {
		return "work".equals(p.kind) ? categories.getOrDefault(store.topTerm(p.term), "作品")
				: Map.of("data", "资料", "info", "资讯", "exper", "经验").get(p.kind);
	}

	/**
	 * A post as a content item. On the home feed a work's classify is its child term, the label that HomeAdapter
	 * shows; elsewhere a work's classify stays empty, which is how the search list and subject content tell works apart.
	 */
	private Json content(Store.Post p, boolean feed) {
		boolean work = "work".equals(p.kind);
		String[] term = store.terms.getOrDefault(p.term, new String[] {"0", ""});
		String label = work && !"0".equals(term[0]) ? term[1] : ""; // a work's child term
		int[] size = store.size(p.thumb);
		Store.Member a = store.memberById(p.author);
		return obj("id", p.id, "typeName", typeName(p), "classify", work ? (feed ? label : "") : typeName(p), "label", label,
				"title", p.title, "thumb", p.thumb, "thumbWidth", size[0], "thumbHeight", size[1],
				"authorPic", a.avatar, "author", a.name, "desc", p.desc, "date", p.date);
	}

	private Json content(Store.Subject s) {
		int[] size = store.size(s.cover);
		return obj("id", s.id, "typeName", "专题", "classify", "专题", "label", "", "title", s.title, "thumb", s.cover,
				"thumbWidth", size[0], "thumbHeight", size[1], "authorPic", "", "author", "", "desc", s.desc, "date", s.date);
	}

	/** work {id, thumb, thumbWidth, thumbHeight, title, authorPic, authorName}; data/exper item without the sizes. */
	private Json item(Store.Post p, boolean sizes) {
		int[] size = store.size(p.thumb);
		Store.Member a = store.memberById(p.author);
		return sizes ? obj("id", p.id, "thumb", p.thumb, "thumbWidth", size[0], "thumbHeight", size[1], "title", p.title,
				"authorPic", a.avatar, "authorName", a.name)
				: obj("id", p.id, "thumb", p.thumb, "title", p.title, "authorPic", a.avatar, "authorName", a.name);
	}

	private Json entry(Store.Entry e) {
		Store.Member m = store.memberById(e.uid), to = store.memberById(e.toUid);
		return obj("id", e.id, "uid", e.uid, "userName", m.name, "userPic", m.avatar, "date", e.date,
				"replyToName", to == null ? "" : to.name, "content", e.content, "commentId", e.id, "postId", e.postId,
				"articleTitle", store.post(e.postId).title);
	}

	private List<Store.Subject> subjects() {
		List<Store.Subject> list = new ArrayList<>(store.subjects);
		list.sort(Comparator.comparing((Store.Subject s) -> s.date).reversed());
		return list;
	}

	// ---- interface.php ----

	private String api(String call, Map<String, String> p, byte[] avatar) {
		Store s = store;
		Store.Member m;
		Store.Post post;
		switch (call) {
		case "member/login":
			m = s.member(p.get("mobile"));
			return m == null ? env("002", "该号码尚未注册", null)
					: !m.psw.equals(p.get("pwd")) ? env("001", "密码错误", null) : ok(user(m, true));
		case "member/verifymobile":
			return s.member(p.get("mobile")) == null ? env("000", "该号码尚未注册", null) : env("003", "此号码已经注册了！", null);
		case "member/register":
			if (s.member(p.get("mobile")) != null) {
				return env("003", "此号码已经注册了！", null);
			}
			if (p.get("mobile").isEmpty() || p.get("pwd").isEmpty()) {
				return env("001", "注册信息不完整", null);
			}
			s.addMember(p.get("mobile"), p.get("pwd"), p.get("memberName"), "2", "", "");
			return env("000", "注册成功", null);
		case "member/sinaLogin":
		case "member/tencentLogin": // QQ and WeChat
			if (p.get("openid").isEmpty()) {
				return env("001", "授权失败", null);
			}
			String openid = call.substring(7, 11) + ":" + p.get("openid");
			m = s.memberByOpenid(openid);
			return ok(user(m != null ? m : s.addMember("", "", p.get("nickname"), p.get("gender"), p.get("avatar"), openid), true));
		case "member/resetPassword":
			m = s.member(p.get("mobile"));
			if (m == null || p.get("password").isEmpty()) {
				return env("002", m == null ? "该号码尚未注册" : "密码不能为空", null);
			}
			m.psw = p.get("password");
			return env("000", "密码修改成功", null);
		case "memberUpdate/setMemberInfo": // with or without the avatar file
			m = s.memberById(p.get("member_id"));
			if (m == null) {
				return env("009", "用户不存在", null);
			}
			m.name = p.get("nickname").isEmpty() ? m.name : p.get("nickname");
			m.gender = p.get("member_sex");
			m.province = p.get("member_province");
			String[] city = p.get("member_city").trim().split(" +");
			m.city = city[city.length - 1];
			m.occupation = p.get("member_job");
			m.signature = p.get("member_desc");
			if (avatar != null) {
				String file = "avatar_" + m.uid + "_" + (s.uploads.size() + 1) + ".jpg";
				s.uploads.put(file, avatar);
				m.avatar = s.img(file);
			} else if (!p.get("member_avatar").isEmpty()) {
				m.avatar = p.get("member_avatar");
			}
			return ok(user(m, true));
		case "getmemberinfo/memberinfo":
			m = s.memberById(p.get("uid"));
			return m == null ? env("002", "该用户不存在", null) : ok(user(m, false));
		case "replyred/getred":
			return ok(obj("unread", s.unread(p.get("uid"))));
		case "replyred/savered":
			s.entries(null, p.get("uid")).forEach(e -> e.read = true);
			return ok(null);
		case "memberlist/getFavorList":
			return list(s.favourites(p.get("uid")), p.get("page"), "055", id -> content(s.post(id), false));
		case "getPostsList/getPostsList":
			post = s.post(p.get("ID"));
			if (post == null) {
				return env("014", "", null);
			}
			int collectors = 0;
			for (List<String> f : s.favours.values()) {
				collectors += f.contains(post.id) ? 1 : 0;
			}
			return ok(obj("id", post.id, "url", base + "article/" + post.id + ".html?app=1", "title", post.title,
					"imageUrl", post.thumb, "description", post.desc, "replyCount", s.entries(post.id).size(),
					"shareCount", post.shares, "collectCount", collectors,
					"collected", s.favourites(p.get("member_id")).contains(post.id)));
		case "index/setInfoAction":
			post = s.post(p.get("id"));
			m = s.memberById(p.get("uid"));
			if (post == null || m == null || !"favor".equals(p.get("action"))) {
				return env("009", "收藏失败", null);
			}
			List<String> favours = s.favours.computeIfAbsent(m.uid, k -> new ArrayList<>());
			boolean on = !favours.remove(post.id);
			if (on) {
				favours.add(post.id);
			}
			return ok(on ? "收藏成功" : "取消收藏");
		case "postshow/postshows":
			post = s.post(p.get("ID"));
			if (post == null) {
				return env("014", "", null);
			}
			post.shares++;
			return ok(null);
		case "index/getComment":
			List<Store.Entry> comments = s.entries(p.get("objectId"));
			return comments.isEmpty() ? env("057", "", null) : list(comments, p.get("page"), "055", this::entry);
		case "member/setPosts":
			m = s.memberById(p.get("uid"));
			post = s.post(p.get("objectId"));
			if (m == null || post == null || p.get("content").isBlank()) {
				return m == null ? env("009", "", "用户不存在")
						: post == null ? env("014", "", "文章不存在") : env("041", "", "评论内容不能为空");
			}
			s.addEntry(post.id, m.uid, "", p.get("content"), Store.now(), true);
			return ok(null);
		case "setmember/getSubject": // a reply to the author of commentId
			Store.Entry to = s.entry(p.get("commentId"));
			m = s.memberById(p.get("uid"));
			if (to == null || m == null || p.get("content").isBlank()) {
				return env("009", "", null);
			}
			s.addEntry(to.postId, m.uid, to.uid, p.get("content"), Store.now(), false);
			return ok(null);
		case "replyList/getReplyList":
			List<Store.Entry> replies = s.entries(null, p.get("uid"));
			return replies.isEmpty() ? env("002", "", null) : list(replies, p.get("page"), "055", this::entry);
		case "seek/getseekresult": // titles holding the keyword ("" = all), newest first
			String word = p.get("content").trim().toLowerCase();
			TreeMap<String, Json> found = new TreeMap<>(Comparator.reverseOrder());
			for (Store.Post x : s.posts.values()) {
				if (x.title.toLowerCase().contains(word)) {
					found.put(x.date + String.format("%9s", x.id), content(x, word.isEmpty()));
				}
			}
			for (Store.Subject x : s.subjects) {
				if (x.title.toLowerCase().contains(word)) {
					found.put(x.date + String.format("%9s", x.id), content(x));
				}
			}
			return list(new ArrayList<>(found.values()), p.get("page"), "055", j -> j);
		case "getIndex/termclassify":
			List<String> children = new ArrayList<>();
			s.terms.forEach((id, t) -> {
				if (t[0].equals(p.get("term_id"))) {
					children.add(id);
				}
			});
			return children.isEmpty() ? env("001", "", null)
					: ok(arr(children, id -> obj("id", id, "name", s.terms.get(id)[1])));
		case "work/getdatalist":
			return list(s.posts("work", p.get("term_id")), p.get("page"), "001", x -> item(x, true));
		case "datalist/getdatalist":
			return list(s.posts("data", p.get("term_id")), p.get("page"), "001", x -> item(x, false));
		case "information/getIndex":
			return list(s.posts("info", null), p.get("page"), "055", x -> obj("id", x.id, "pic", x.thumb,
					"title", x.title, "authorPic", s.memberById(x.author).avatar, "author", s.memberById(x.author).name));
		case "experience/getdatalist":
			return list(s.posts("exper", null), p.get("page"), "055", x -> item(x, false));
		case "subject/getSubject":
			return list(subjects(), p.get("page"), "055",
					x -> obj("id", x.id, "name", "第" + x.no + "期", "cover", x.cover, "title", x.title));
		case "subject/getSubjectList":
			for (Store.Subject x : s.subjects) {
				if (x.id.equals(p.get("subject_id"))) {
					List<Store.Post> articles = new ArrayList<>();
					for (Store.Post a : s.posts(null, null)) {
						if (a.title.contains(x.keyword)) {
							articles.add(a);
						}
					}
					List<Store.Post> items = pageOf(articles, p.get("page"));
					if (items.isEmpty() && pageNo(p.get("page")) > 1) {
						return env("055", "", null);
					}
					return ok(obj("bgUrl", x.bg, "title", x.title, "subTitle", x.subTitle, "desc", x.desc,
							"articles", arr(items, a -> content(a, false))));
				}
			}
			return env("014", "", null);
		case "edition/getedition":
			return ok(new Json("[" + obj("version_number", s.version, "download_address", base + s.apk).text() + "]"));
		case "feedback/addfeedback":
			s.feedback.add(new String[] {p.get("phone_model"), p.get("feedback"), p.get("email")});
			return ok(null);
		default:
			return env("404", "未知接口 " + call, null);
		}
	}

	// ---- pages ----

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private static String h(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String page(String which, String version) {
		switch (which) {
		case "App/aboutApp":
			return html("关于我们", "<h2>" + appName + "</h2><p>版本 " + h(version) + "</p>"
					+ "<p>" + appName + "汇集会计实务、税务筹划与财务管理的作品、资料、资讯与经验。</p>");
		case "Index/agreement":
			return html("用户协议", "<h2>" + appName + "用户协议</h2><p>一、用户应提供真实的手机号码并妥善保管密码。</p>"
					+ "<p>二、用户发表的评论应遵守法律法规，不得侵害他人权益。</p><p>三、本应用可根据需要修改本协议并在应用内公布。</p>");
		case "Down/index":
			return html("下载" + appName, "<h2>下载" + appName + "</h2><p><a href=\"" + base + store.apk + "\">下载安卓客户端</a></p>");
		default:
			return null;
		}
	}

	/** The article page; in-page links use the app:// scheme the article screen takes over. */
	private String article(Store.Post post) {
		List<Store.Post> same = store.posts(post.kind, null);
		Store.Post next = same.get((same.indexOf(post) + 1) % same.size());
		List<String> images = List.of(post.thumb, store.img("anim.gif"), next.thumb);
		StringBuilder b = new StringBuilder("<h2>" + h(post.title) + "</h2><p>"
				+ h(store.memberById(post.author).name) + " · " + post.date + "</p>");
		for (int i = 0; i < images.size(); i++) {
			b.append("<p><a href=\"app://image##").append(i + 1).append("##").append(String.join("&amp;", images))
					.append("\"><img src=\"").append(images.get(i)).append("\" style=\"width:100%\"></a></p>")
					.append(i == 0 ? "<p>" + h(post.desc) + "</p>" : "");
		}
		b.append("<p>相关阅读：<a href=\"app://article##").append(next.id).append("\">").append(h(next.title))
				.append("</a></p><p><a href=\"app://other##").append(base).append("mobile.php?m=Down&amp;a=index\">下载")
				.append(appName).append("客户端</a></p>");
		return html(h(post.title), b.toString());
	}
}
