package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory data of the backend replacement (see BackendServer): seeded from data/seed.txt, changed
 * by the calls, read back by tests through the public lookups.
 */
public final class Store {
	public static final class Member {
		public String uid, mobile, psw, name, gender, province, city, occupation, signature, avatar, openid = "";
	}

	public static final class Post {
		public String id, kind, term, title, thumb, desc, date, author;
		public int shares;
	}

	static final class Subject {
		String id, no, title, subTitle, desc, cover, bg, date, keyword;
	}

	public static final class Entry {
		public String id, postId, uid, toUid = "", content, date;
		public boolean read;
	}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final Path dataDir;
	final String base;
	final Map<String, String> categories;
	final Map<String, String[]> terms = new LinkedHashMap<>(); // id -> {parent, name}
	final Map<String, Member> members = new LinkedHashMap<>();
	final Map<String, Post> posts = new LinkedHashMap<>();
	final List<Subject> subjects = new ArrayList<>();
	final List<Entry> entries = new ArrayList<>();
	final Map<String, List<String>> favours = new HashMap<>(); // uid -> post ids, newest last
	final List<String[]> feedback = new ArrayList<>();
	final Map<String, byte[]> uploads = new HashMap<>(); // img file name -> bytes
	String version = "", apk = "";

	Store(Path dataDir, String base, Map<String, String> categories) throws IOException {
		this.dataDir = dataDir;
		this.base = base;
		this.categories = categories;
		List<String[]> postSpecs = new ArrayList<>();
		Map<String, String> labels = new HashMap<>();
		List<String> lines = Files.readAllLines(dataDir.resolve("seed.txt"), StandardCharsets.UTF_8);
		for (int pass = 0; pass < 2; pass++) { // comments, replies and favours name posts: second pass
			for (String line : lines) {
				String[] f = line.split("\\|", -1);
				if (line.isBlank() || line.startsWith("#") || f[0].matches("comments?|reply|favour") != (pass == 1)) {
					continue;
				}
				seed(f, postSpecs, labels);
			}
			if (pass == 0) {
				makePosts(postSpecs);
			}
		}
	}

	private void seed(String[] f, List<String[]> postSpecs, Map<String, String> labels) throws IOException {
		switch (f[0]) {
		case "edition":
			version = f[1];
			apk = f[2];
			break;
		case "member":
			Member m = new Member();
			m.uid = f[1]; m.mobile = f[2]; m.psw = f[3]; m.name = f[4]; m.gender = f[5]; m.province = f[6];
			m.city = f[7]; m.occupation = f[8]; m.signature = f[9]; m.avatar = img(f[10]);
			members.put(m.uid, m);
			break;
		case "term":
			terms.put(f[1], new String[] {f[2], f[3]});
			break;
		case "posts":
			postSpecs.add(f);
			break;
		case "subject":
			Subject s = new Subject();
			s.id = f[1]; s.no = f[2]; s.title = f[3]; s.subTitle = f[4]; s.desc = f[5]; s.cover = img(f[6]);
			s.bg = img(f[7]); s.date = f[8]; s.keyword = f[9];
			subjects.add(s);
			break;
		case "comments":
			List<String> uids = new ArrayList<>(members.keySet());
			for (int i = 0; i < Integer.parseInt(f[2]); i++) {
				addEntry(byTitle(f[1]).id, uids.get(i % uids.size()), "", f[3] + "（" + (i + 1) + "）",
						"2024-03-21 " + String.format("%02d:%02d:00", 8 + i / 60, i % 60), true);
			}
			break;
		case "comment":
			labels.put(f[1], addEntry(byTitle(f[2]).id, f[3], "", f[4], f[5], true).id);
			break;
		case "reply":
			Entry to = entry(labels.get(f[2]));
			labels.put(f[1], addEntry(to.postId, f[3], to.uid, f[4], f[5], "1".equals(f[6])).id);
			break;
		case "favour":
			for (Post p : posts.values()) {
				if (p.title.contains(f[2])) {
					favours.computeIfAbsent(f[1], k -> new ArrayList<>()).add(p.id);
				}
			}
			break;
		default:
			throw new IOException("seed.txt: unknown line " + String.join("|", f));
		}
	}

	/** Makes the "posts" lines round by round from the last number down, so each line's "1" is newest. */
	private void makePosts(List<String[]> specs) {
		int max = 0, seq = 0;
		for (String[] f : specs) {
			max = Math.max(max, Integer.parseInt(f[3]));
		}
		List<String> uids = new ArrayList<>(members.keySet());
		for (int n = max; n >= 1; n--) {
			for (String[] f : specs) {
				if (Integer.parseInt(f[3]) < n) {
					continue;
				}
				Post p = new Post();
				p.id = String.valueOf(1001 + seq);
				p.kind = f[1];
				p.term = f[2];
				p.title = f[4] + " " + n;
				p.thumb = img("thumb" + (seq % 4 + 1) + ".png");
				p.desc = p.title + "：要点、步骤与实例。";
				p.date = LocalDate.of(2024, 3, 1).plusDays(seq / 5).toString();
				p.author = uids.get(seq % uids.size());
				posts.put(p.id, p);
				seq++;
			}
		}
	}

	Member addMember(String mobile, String psw, String name, String gender, String avatar, String openid) {
		Member m = new Member();
		int uid = 0;
		for (String id : members.keySet()) {
			uid = Math.max(uid, Integer.parseInt(id));
		}
		m.uid = String.valueOf(uid + 1);
		m.mobile = mobile; m.psw = psw; m.name = name; m.gender = gender; m.avatar = avatar; m.openid = openid;
		m.province = m.city = m.occupation = m.signature = "";
		members.put(m.uid, m);
		return m;
	}

	Entry addEntry(String postId, String uid, String toUid, String content, String date, boolean read) {
		Entry e = new Entry();
		e.id = String.valueOf(entries.size() + 1);
		e.postId = postId; e.uid = uid; e.toUid = toUid; e.content = content; e.date = date; e.read = read;
		entries.add(e);
		return e;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** Full URL of an image file of data/img (or an upload); URLs and "" stay as they are. */
	String img(String file) {
		return file.isEmpty() || file.contains("://") ? file : base + "img/" + file;
	}

	/** Bytes of img/<file>: an uploaded avatar or a file of data/img; null if none. */
	byte[] image(String file) throws IOException {
		Path p = dataDir.resolve("img").resolve(file).normalize();
		return uploads.containsKey(file) ? uploads.get(file)
				: p.startsWith(dataDir.resolve("img")) && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
	}

	/** {width, height} of a PNG served under img/ (from its IHDR), {0, 0} when unknown. */
	int[] size(String url) {
		try {
			byte[] b = url.startsWith(base + "img/") ? image(url.substring(base.length() + 4)) : null;
			if (b != null && b.length > 24 && b[1] == 'P') {
				return new int[] {readInt(b, 16), readInt(b, 20)};
			}
		} catch (IOException e) {
			// unknown size
		}
		return new int[] {0, 0};
	}

	private static int readInt(byte[] b, int at) {
		return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | b[at + 3] & 0xff;
	}

	/** Posts of a kind (all kinds for null) under a term or its children ("0"/null = any), newest first. */
	List<Post> posts(String kind, String term) {
		List<Post> list = new ArrayList<>();
		for (Post p : posts.values()) {
			if ((kind == null || kind.equals(p.kind)) && (term == null || "0".equals(term) || term.equals(p.term)
					|| terms.containsKey(p.term) && term.equals(terms.get(p.term)[0]))) {
				list.add(p);
			}
		}
		list.sort(Comparator.comparing((Post p) -> p.date).thenComparing(p -> Integer.valueOf(p.id)).reversed());
		return list;
	}

	/** Top term of a post's term: its parent, or itself when it has none. */
	String topTerm(String term) {
		String[] t = terms.get(term);
		return t == null || "0".equals(t[0]) ? term : t[0];
	}

	Member memberByOpenid(String openid) {
		for (Member m : members.values()) {
			if (m.openid.equals(openid)) {
				return m;
			}
		}
		return null;
	}

	Entry entry(String id) {
		for (Entry e : entries) {
			if (e.id.equals(id)) {
				return e;
			}
		}
		return null;
	}

	/** Entries matching: of a post (postId), or answering a member (toUid, not their own); newest first. */
	List<Entry> entries(String postId, String toUid) {
		List<Entry> list = new ArrayList<>();
		for (Entry e : entries) {
			if (postId != null ? e.postId.equals(postId) : e.toUid.equals(toUid) && !e.uid.equals(toUid)) {
				list.add(e);
			}
		}
		list.sort(Comparator.comparing((Entry e) -> e.date).thenComparing(e -> Integer.valueOf(e.id)).reversed());
		return list;
	}

	// ---- lookups for tests ----

	public Member member(String mobile) {
		for (Member m : members.values()) {
			if (!mobile.isEmpty() && mobile.equals(m.mobile)) {
				return m;
			}
		}
		return null;
	}

	public Member memberById(String uid) {
		return members.get(uid);
	}

	public Post post(String id) {
		return posts.get(id);
	}

	public Post byTitle(String title) {
		for (Post p : posts.values()) {
			if (p.title.equals(title)) {
				return p;
			}
		}
		return null;
	}

	public int shareCount(String postId) {
		return posts.get(postId).shares;
	}

	/** Ids of the posts a member favoured, newest first. */
	public List<String> favourites(String uid) {
		List<String> list = new ArrayList<>(favours.getOrDefault(uid, new ArrayList<>()));
		Collections.reverse(list);
		return list;
	}

	/** Comments and replies of a post, newest first. */
	public List<Entry> entries(String postId) {
		return entries(postId, null);
	}

	/** Replies to the member not yet marked read (savered). */
	public int unread(String uid) {
		int n = 0;
		for (Entry e : entries(null, uid)) {
			n += e.read ? 0 : 1;
		}
		return n;
	}

	/** Feedback received: {phone_model, feedback, email}. */
	public List<String[]> feedback() {
		return feedback;
	}
}
