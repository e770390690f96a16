// Part of the stub backend (stubs/server): a replacement for the app's own server, which can't be had here.
package com.pelrotix.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in server's data, all in memory: accounts and tokens, photos and albums (with their
 * uploaded files), descriptions, places, permissions, reviews and voice reviews, likes, relations
 * and friend requests, groups, blacklists, notifications and chat, switches, phone check codes.
 * Tests read and seed it directly; every public method is meant for them too. Callers hold the
 * Store's lock (the server does, around each action).
 */
public class Store {
	/** An account. */
	public static class User {
		public int id;
		public String email;
		public String phone;
		/** As the app sends it: the lowercase hex MD5 of the typed password. */
		public String password;
		public String nickname;
		public int sex;
		/** "0" when unset, else as the app sent it. */
		public String birthday = "0";
		public String intro;
		/** File name of the head photo under /server/files/, or null. */
		public String icon;
		public String weiboId;
		public String weiboName;
		public String weiboToken;
		public long weiboExpires;
		/** Current token, and every token the account ever had (a client may hold an old one). */
		public String token;
		public final List<String> tokens = new ArrayList<String>();
		/** Seconds. */
		public long createDate;
		public long lastLogin;
		public double lat, lng;
		public long locationTime;
		/** UserPermissionVO fields and other switches, by the names the app uses. */
		public final Map<String, Integer> permissions = new LinkedHashMap<String, Integer>();
		/** Third-party bindings by id ("sina", "qq", "renren", "zone"): WeiboStatusVO fields. */
		public final Map<String, Map<String, Object>> weibos = new LinkedHashMap<String, Map<String, Object>>();
		/** Remark names this user gave to others. */
		public final Map<Integer, String> remarks = new LinkedHashMap<Integer, String>();
		/** Users this user blacklisted. */
		public final Set<Integer> blacklist = new LinkedHashSet<Integer>();
		/** Users whose new photos this user wants an alert for (userphotoalertset). */
		public final Set<Integer> photoAlerts = new LinkedHashSet<Integer>();
		/** Users whose trends this user hides. */
		public final Set<Integer> shielded = new LinkedHashSet<Integer>();
		/** Per-other-user switches (updateOtherUserInfoSwitch): otherid -> name -> value. */
		public final Map<Integer, Map<String, String>> otherSwitches = new LinkedHashMap<Integer, Map<String, String>>();
		/** Often-contacted friends in this user's order. */
		public final List<Integer> oftenContacts = new ArrayList<Integer>();
		/** Phone numbers of this user's address book, as uploaded. */
		public final Map<String, String> addressBook = new LinkedHashMap<String, String>();
		public String inviteLink;
		/** Invites left (邀请名额剩余); each number invited by text takes one. */
		public int inviteCount = 10;
		/** Numbers invited by text (saveInviteLink), each with the friends named as knowing them. */
		public final Map<String, List<Integer>> invited = new LinkedHashMap<String, List<Integer>>();
		/** The Baidu push user id the app registered for this account (checkLogin androidUserId). */
		public String pushUserId;
	}

	/** A photo. */
	public static class Photo {
		public int id;
		public int userId;
		/** The client's uuid for the upload. */
		public String uuid;
		public int albumId;
		/** File name under /server/files/. */
		public String file;
		public String description = "";
		public String address;
		public String place;
		public String country, province, city, county;
		public double lat, lng;
		public String scenery;
		public String elevation = "0";
		public String dc;
		public String filter;
		/** Seconds. */
		public long takeDate, createDate;
		/** 0 all friends, 1 chosen friends, 2 only the owner, 3 all friends but those chosen. */
		public int pType;
		public final List<Integer> pUserids = new ArrayList<Integer>();
		/** Friends @-ed on the photo. */
		public final List<Integer> atUsers = new ArrayList<Integer>();
		public String soundUrl = "";
		public int soundTime;
		public int width, height;
		public boolean deleted;
		public int informs;
	}

	/** An album (photos uploaded together). */
	public static class Album {
		public int id;
		public String uuid;
		public int userId;
		public String title = "";
		public int coverPhotoId;
		public long createDate, takeDate;
		public int pType;
		public String soundUrl = "";
		public int soundTime;
		public boolean deleted;
	}

	/** A comment on a photo or an album (text or voice). */
	public static class Review {
		public int id;
		public int photoId;
		public int albumId;
		/** The client's uuid for it. */
		public String uuid;
		public int userId;
		/** The user answered, or 0. */
		public int replyTo;
		public String content = "";
		public String soundUrl = "";
		public int soundTime;
		/** 1 when only the photo's owner may read it. */
		public int pri;
		public long createDate;
		public boolean deleted;
	}

	/** A like of a photo or an album. */
	public static class Like {
		public int photoId;
		public int albumId;
		public int userId;
		public long createDate;
	}

	/** A friend request from one user to another (accepted when both ways exist). */
	public static class Follow {
		public int from, to;
		public String validateInfo;
		public long createDate;
		public boolean systemAdd;
	}

	/** A friend group. */
	public static class Group {
		public int id;
		public int userId;
		public String name;
		public long createDate;
		public final List<Integer> members = new ArrayList<Integer>();
	}

	/** A notification to a user (like, review, friend request, invitation...). */
	public static class Notice {
		public int id;
		public int toUser;
		public int fromUser;
		/** "like", "review", "fans", "invite", "friend" ... */
		public String type;
		public int photoId;
		public int albumId;
		public String content = "";
		public String soundUrl = "";
		public int soundTime;
		/** 1 for a private review. */
		public int pri;
		public long createDate;
		public boolean read;
		public boolean deleted;
	}

	/** A chat message. */
	public static class Chat {
		public int id;
		public int from, to;
		public String content;
		public long createDate;
		public boolean read;
		public boolean deletedByFrom, deletedByTo;
	}

	/** The app version the server publishes (VersionPageVO.version). */
	public static class Version {
		public String versionCode = "1";
		public String versionName = "1.0";
		public String content = "";
		public String description = "";
		public String size = "0";
		public String length = "0";
		public String update_date = "";
		public String url;
	}

	public final String appKey;
	public final String baseUrl;
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
	public final Map<Integer, Album> albums = new LinkedHashMap<Integer, Album>();
	public final Map<Integer, Review> reviews = new LinkedHashMap<Integer, Review>();
	public final List<Like> likes = new ArrayList<Like>();
	public final List<Follow> follows = new ArrayList<Follow>();
	public final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	public final Map<Integer, Notice> notices = new LinkedHashMap<Integer, Notice>();
	public final Map<Integer, Chat> chats = new LinkedHashMap<Integer, Chat>();
	/** Phone check codes "sent" (printed), by phone number. */
	public final Map<String, String> phoneCodes = new LinkedHashMap<String, String>();
	/** Uploaded files by name, served at baseUrl + "files/" + name. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Voice descriptions uploaded before their photo or album (photoaltersound), by uuid. */
	public final Map<String, Object[]> pendingSounds = new LinkedHashMap<String, Object[]>();
	/** "a>b": a reminded b to take photos (noTakePhotoPush). */
	public final Set<String> nudges = new LinkedHashSet<String>();
	/** Photo reports (inform): photo or album id and the reporting user. */
	public final List<int[]> reports = new ArrayList<int[]>();
	/** Shares to outside services the app reported (statistics, weiboRepost, sharePhoto...). */
	public final List<Map<String, String>> shares = new ArrayList<Map<String, String>>();
	public final Version version = new Version();
	/** Phone number a user is claiming back (appealPhone), by user id. */
	public final Map<Integer, String> appeals = new LinkedHashMap<Integer, String>();
	/** Mails and texts the server "sent" (printed): {to, text}. */
	public final List<String[]> outbox = new ArrayList<String[]>();

	private int nextUser = 10001, nextPhoto = 1, nextAlbum = 1, nextReview = 1, nextGroup = 1,
			nextNotice = 1, nextChat = 1, nextFile = 1;
	private final SecureRandom random = new SecureRandom();

	/** Id of the app's own account (NewEveryOneFragment.systemId), the other side of the chat. */
	public static final int SYSTEM_ID = 1;

	Store(String appKey, String baseUrl) {
		this.appKey = appKey;
		this.baseUrl = baseUrl;
		User sys = new User();
		sys.id = SYSTEM_ID;
		sys.nickname = "拍秀小秘书";
		sys.createDate = now();
		users.put(sys.id, sys);
	}

	/**
	 * A chat message from the app's account to the user (ChatActivity shows it), with its notice
	 * in the user's messages (type "chat", which MessageListActivity opens as the chat).
	 */
	public Chat systemSays(int userId, String content) {
		Chat c = newChat(SYSTEM_ID, userId, content);
		notify(userId, SYSTEM_ID, "chat", 0, content);
		return c;
	}

	// ---- time and helpers

	/** Now, in seconds. */
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static String md5Hex(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hmacSha1Hex(String text, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/**
	 * pix_sign check, as HttpFormUtil signs: HMAC-SHA1 of SERVER_URL + the relative URL before
	 * pix_sign, keyed with app_key, or app_key + "&" + u_token when the client holds a token.
	 * The client's token is any token this server ever issued (the one it holds may be older than
	 * the account's current one, or belong to the account it used before); uploadPhoto signs with
	 * "app_key&null" when the client holds none.
	 */
	boolean signatureOk(Request req) {
		if (req.signedPart == null || req.sign == null)
			return false;
		String text = baseUrl + req.signedPart;
		String sign = req.sign.toLowerCase();
		if (sign.equals(hmacSha1Hex(text, appKey)) || sign.equals(hmacSha1Hex(text, appKey + "&null")))
			return true;
		String uid = req.signedUserid();
		if (uid != null && !uid.isEmpty()) {
			User u = user(uid);
			if (u != null)
				for (String t : u.tokens)
					if (sign.equals(hmacSha1Hex(text, appKey + "&" + t)))
						return true;
		}
		for (User u : users.values())
			for (String t : u.tokens)
				if (sign.equals(hmacSha1Hex(text, appKey + "&" + t)))
					return true;
		return false;
	}

	// ---- accounts

	/** A new account (no login yet) with a token and the default switches. */
	public User newUser(String nickname) {
		User u = new User();
		u.id = nextUser++;
		u.nickname = nickname;
		u.createDate = now();
		u.token = newToken();
		u.tokens.add(u.token);
		u.permissions.put("can_add_friend", 0);
		u.permissions.put("add_friend_validate", 0);
		u.permissions.put("invite_reply_alert", 1);
		u.permissions.put("receive_participatein_message", 1);
		u.permissions.put("sound_vibrating", 1);
		u.permissions.put("accredit_address_book", 1);
		u.permissions.put("recieve_same_city", 1);
		u.permissions.put("merge_photos", 1);
		u.permissions.put("merge_common_photos", 1);
		u.permissions.put("upload_phone", 1);
		u.permissions.put("friend_apply", 1);
		u.permissions.put("record_foot", 1);
		u.permissions.put("photo_review", 1);
		users.put(u.id, u);
		return u;
	}

	/**
	 * Seeds an account that can log in with email or phone (either may be null) and the typed
	 * password (kept as the MD5 hex the app sends).
	 */
	public User addUser(String email, String phone, String plainPassword, String nickname) {
		User u = newUser(nickname);
		u.email = email;
		u.phone = phone;
		u.password = plainPassword == null ? null : md5Hex(plainPassword);
		return u;
	}

	String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return hex(b);
	}

	/** Gives the user a new token (the old ones stay accepted for signatures). */
	public String renewToken(User u) {
		u.token = newToken();
		u.tokens.add(u.token);
		return u.token;
	}

	public User user(int id) {
		return users.get(id);
	}

	/** The user with this id (as text), or null. */
	public User user(String id) {
		if (id == null)
			return null;
		try {
			return users.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The user whose email or phone is account, or null. */
	public User userByAccount(String account) {
		if (account == null || account.isEmpty())
			return null;
		for (User u : users.values())
			if (account.equalsIgnoreCase(u.email) || account.equals(u.phone))
				return u;
		return null;
	}

	public User userByWeibo(String weiboId) {
		if (weiboId == null || weiboId.isEmpty())
			return null;
		for (User u : users.values())
			if (weiboId.equals(u.weiboId))
				return u;
		return null;
	}

	/** The last check code "sent" to this phone, or null. */
	public String phoneCode(String phone) {
		return phoneCodes.get(phone);
	}

	/** Makes, keeps and "sends" (prints) a check code for the phone. */
	String sendPhoneCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		phoneCodes.put(phone, code);
		System.out.println("[stub server] SMS to " + phone + ": 拍秀验证码 " + code);
		return code;
	}

	/** "Sends" a mail or text: prints it and keeps it in the outbox. */
	void send(String to, String text) {
		outbox.add(new String[] { to, text });
		System.out.println("[stub server] to " + to + ": " + text);
	}

	/** Publishes a new app version; its package is served at version.url. */
	public void publishVersion(String versionCode, String versionName, String content, byte[] apk) {
		version.versionCode = versionCode;
		version.versionName = versionName;
		version.content = content;
		version.size = (apk.length / 1024) + "KB";
		version.length = String.valueOf(apk.length);
		files.put("pixshow.apk", apk);
		version.url = fileUrl("pixshow.apk");
	}

	boolean nudged(int from, int to) {
		return nudges.contains(from + ">" + to);
	}

	// ---- relations

	public Follow follow(int from, int to) {
		for (Follow f : follows)
			if (f.from == from && f.to == to)
				return f;
		return null;
	}

	public boolean friends(int a, int b) {
		return follow(a, b) != null && follow(b, a) != null;
	}

	/**
	 * The relation from viewer to other, as the app reads status/relationstate: 0 none, 1 the
	 * viewer asked (waiting), 2 the other asked (to verify), 3 friends.
	 */
	public int relation(int viewer, int other) {
		boolean out = follow(viewer, other) != null, in = follow(other, viewer) != null;
		if (out && in)
			return 3;
		if (out)
			return 1;
		if (in)
			return 2;
		return 0;
	}

	/** Ids of the user's friends (both ways), in the order the friendships were made. */
	public List<Integer> friendsOf(int userId) {
		List<Integer> l = new ArrayList<Integer>();
		for (Follow f : follows)
			if (f.from == userId && follow(f.to, userId) != null && users.containsKey(f.to))
				l.add(f.to);
		return l;
	}

	/** Makes a and b friends (both requests). */
	public void makeFriends(int a, int b) {
		if (follow(a, b) == null)
			addFollow(a, b, null);
		if (follow(b, a) == null)
			addFollow(b, a, null);
	}

	Follow addFollow(int from, int to, String validateInfo) {
		Follow f = follow(from, to);
		if (f == null) {
			f = new Follow();
			f.from = from;
			f.to = to;
			f.createDate = now();
			follows.add(f);
		}
		f.validateInfo = validateInfo;
		return f;
	}

	void removeFollow(int from, int to) {
		Follow f = follow(from, to);
		if (f != null)
			follows.remove(f);
	}

	// ---- photos

	/** Keeps an uploaded file and returns its name (served at fileUrl(name)). */
	public String putFile(String originalName, byte[] data) {
		String ext = ".jpg";
		if (originalName != null && originalName.lastIndexOf('.') > 0)
			ext = originalName.substring(originalName.lastIndexOf('.')).toLowerCase();
		String name = "f" + (nextFile++) + "x" + newToken().substring(0, 8) + ext;
		files.put(name, data);
		return name;
	}

	/** The URL of a stored file (a name that is already a URL, e.g. a Weibo head, is kept). */
	public String fileUrl(String name) {
		if (name == null || name.isEmpty())
			return "";
		return name.startsWith("http://") || name.startsWith("https://") ? name : baseUrl + "files/" + name;
	}

	/**
	 * The file for a request name; the app asks for size variants by putting a prefix before the
	 * file name ("hl", "ih", "s_" ...), which all get the one stored file.
	 */
	byte[] file(String requested) {
		byte[] d = files.get(requested);
		if (d != null)
			return d;
		String best = null;
		for (String n : files.keySet())
			if (requested.endsWith(n) && (best == null || n.length() > best.length()))
				best = n;
		return best == null ? null : files.get(best);
	}

	/** Adds a photo of the user (as an upload would), in an album of its own unless albumId > 0. */
	public Photo addPhoto(int userId, byte[] data, String description) {
		Photo p = new Photo();
		p.id = nextPhoto++;
		p.userId = userId;
		p.file = putFile("photo.jpg", data);
		p.description = description == null ? "" : description;
		p.createDate = now();
		p.takeDate = p.createDate;
		photos.put(p.id, p);
		return p;
	}

	public Photo photo(String id) {
		try {
			Photo p = photos.get(Integer.parseInt(id.trim()));
			return p == null || p.deleted ? null : p;
		} catch (Exception e) {
			return null;
		}
	}

	public Album newAlbum(int userId, String uuid) {
		Album a = new Album();
		a.id = nextAlbum++;
		a.userId = userId;
		a.uuid = uuid;
		a.createDate = now();
		a.takeDate = a.createDate;
		albums.put(a.id, a);
		return a;
	}

	public Album album(String idOrUuid) {
		if (idOrUuid == null)
			return null;
		for (Album a : albums.values())
			if (!a.deleted && (idOrUuid.equals(a.uuid) || idOrUuid.equals(String.valueOf(a.id))))
				return a;
		return null;
	}

	public List<Photo> photosOfAlbum(int albumId) {
		List<Photo> l = new ArrayList<Photo>();
		for (Photo p : photos.values())
			if (!p.deleted && p.albumId == albumId)
				l.add(p);
		return l;
	}

	/** The user's photos, newest first. */
	public List<Photo> photosOf(int userId) {
		List<Photo> l = new ArrayList<Photo>();
		for (Photo p : photos.values())
			if (!p.deleted && p.userId == userId)
				l.add(0, p);
		return l;
	}

	/** Whether viewer may see the photo under its permission type. */
	public boolean maySee(int viewer, Photo p) {
		if (p.deleted)
			return false;
		if (p.userId == viewer)
			return true;
		User owner = users.get(p.userId);
		if (owner != null && owner.blacklist.contains(viewer))
			return false;
		switch (p.pType) {
		case 1:
			return p.pUserids.contains(viewer);
		case 2:
			return false;
		case 3:
			return friends(viewer, p.userId) && !p.pUserids.contains(viewer);
		default:
			return friends(viewer, p.userId);
		}
	}

	Review newReview(int photoId, int albumId, int userId) {
		Review r = new Review();
		r.id = nextReview++;
		r.photoId = photoId;
		r.albumId = albumId;
		r.userId = userId;
		r.createDate = now();
		reviews.put(r.id, r);
		return r;
	}

	/** Reviews of a photo (albumId 0) or of an album (photoId 0), oldest first. */
	public List<Review> reviewsOf(int photoId, int albumId) {
		List<Review> l = new ArrayList<Review>();
		for (Review r : reviews.values())
			if (!r.deleted && r.photoId == photoId && r.albumId == albumId)
				l.add(r);
		return l;
	}

	public List<Review> reviewsOf(int photoId) {
		return reviewsOf(photoId, 0);
	}

	public Like like(int photoId, int albumId, int userId) {
		for (Like l : likes)
			if (l.photoId == photoId && l.albumId == albumId && l.userId == userId)
				return l;
		return null;
	}

	public Like like(int photoId, int userId) {
		return like(photoId, 0, userId);
	}

	/** Likes of a photo (albumId 0) or of an album (photoId 0). */
	public List<Like> likesOf(int photoId, int albumId) {
		List<Like> l = new ArrayList<Like>();
		for (Like x : likes)
			if (x.photoId == photoId && x.albumId == albumId)
				l.add(x);
		return l;
	}

	public List<Like> likesOf(int photoId) {
		return likesOf(photoId, 0);
	}

	// ---- groups, notices, chat

	public Group newGroup(int userId, String name) {
		Group g = new Group();
		g.id = nextGroup++;
		g.userId = userId;
		g.name = name;
		g.createDate = now();
		groups.put(g.id, g);
		return g;
	}

	/** Adds a notification for toUser (skipped when the sender is the receiver). */
	Notice notify(int toUser, int fromUser, String type, int photoId, String content) {
		if (toUser == fromUser)
			return null;
		Notice n = new Notice();
		n.id = nextNotice++;
		n.toUser = toUser;
		n.fromUser = fromUser;
		n.type = type;
		n.photoId = photoId;
		n.content = content == null ? "" : content;
		n.createDate = now();
		notices.put(n.id, n);
		return n;
	}

	/** The user's unread notifications of a type (null for all). */
	public List<Notice> unread(int userId, String type) {
		List<Notice> l = new ArrayList<Notice>();
		for (Notice n : notices.values())
			if (n.toUser == userId && !n.read && !n.deleted && (type == null || type.equals(n.type)))
				l.add(n);
		return l;
	}

	Chat newChat(int from, int to, String content) {
		Chat c = new Chat();
		c.id = nextChat++;
		c.from = from;
		c.to = to;
		c.content = content;
		c.createDate = now();
		chats.put(c.id, c);
		return c;
	}
}
