// Part of the stub backend (stubs/server): a replacement for the app's own server, which can't be had here.
package com.pelrotix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrotix.server.Store.Album;
import com.pelrotix.server.Store.Like;
import com.pelrotix.server.Store.Photo;
import com.pelrotix.server.Store.Review;
import com.pelrotix.server.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Upload and photo-detail actions: single and album uploads, voice descriptions, a photo's or an
 * album's details and messages, reviews (text and voice) and replies, likes, who may see a photo,
 * deleting, reporting, sharing and inviting friends to a photo.
 */
public class PhotoActions {

	static void register(Map<String, Action> a, final Store s) {
		registerUpload(a, s);
		registerDetails(a, s);
		registerReviews(a, s);
		registerManage(a, s);
	}

	// ---- uploads

	private static void registerUpload(Map<String, Action> a, final Store s) {
		// UpLoadPhotoActivity / AutoUploadService: one photo ("photoFile"). UploadPhotoVO.
		a.put("uploadphoto_n", req -> upload(s, req, false));
		// MultiUploadPhotoActivity / MultiUploadPhotoTActivity: one photo of an album
		// (albumuuid, isCoverphoto, arrNum, title). UploadPhotoVO.
		a.put("uploadLocalPhoto", req -> upload(s, req, true));

		// BussinessUtil.uploadVoiceFile / CacheUtil: the voice description of a photo or album,
		// by photo_uuid / album_uuid (often before the photo itself arrives) or by photoid /
		// albumid; without a file, "content" replaces the description. UploadVoiceResultVO.
		a.put("photoaltersound", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.obj("state", 1);
			Request.Upload f = req.files.get("soundFile");
			String url = f == null ? null : s.fileUrl(s.putFile(f.fileName == null ? "voice.mp3" : f.fileName, f.data));
			int time = req.integer("sound_time", 0);
			Photo p = req.has("photoid") ? s.photo(req.str("photoid")) : null;
			Album al = req.has("albumid") ? s.album(req.str("albumid")) : null;
			if (p == null && req.has("photo_uuid"))
				p = photoByUuid(s, req.str("photo_uuid"));
			if (al == null && req.has("album_uuid"))
				al = s.album(req.str("album_uuid"));
			if (f == null) {
				String content = req.str("content", "");
				if (p != null && p.userId == u.id) {
					p.description = content;
					p.soundUrl = "";
					p.soundTime = 0;
				} else if (al != null && al.userId == u.id) {
					al.title = content;
					al.soundUrl = "";
					al.soundTime = 0;
				} else {
					return Json.obj("state", 1);
				}
				return Json.obj("state", 0, "soundurl", "");
			}
			if (p != null && p.userId == u.id) {
				p.soundUrl = url;
				p.soundTime = time;
			} else if (al != null && al.userId == u.id) {
				al.soundUrl = url;
				al.soundTime = time;
			} else if (req.has("photo_uuid") || req.has("album_uuid")) {
				s.pendingSounds.put(req.str("photo_uuid", req.str("album_uuid")), new Object[] { url, time });
			} else {
				return Json.obj("state", 1);
			}
			return Json.obj("state", 0, "soundurl", url);
		});
	}

	static Photo photoByUuid(Store s, String uuid) {
		for (Photo p : s.photos.values())
			if (!p.deleted && uuid.equals(p.uuid))
				return p;
		return null;
	}

	private static Object upload(Store s, Request req, boolean inAlbum) {
		User u = s.user(req.str("userid"));
		Request.Upload f = req.files.get("photoFile");
		if (u == null || f == null)
			return Json.obj("state", "1");
		String uuid = req.str("uuid");
		if (uuid != null) {
			Photo old = photoByUuid(s, uuid);
			if (old != null && old.userId == u.id)
				return uploaded(s, old, null);
		}
		List<Photo> before = s.photosOf(u.id);
		Photo p = s.addPhoto(u.id, f.data, req.str("description", ""));
		p.uuid = uuid;
		p.address = req.str("address");
		p.country = req.str("countryname");
		p.province = req.str("proname");
		p.city = req.str("cityname");
		p.county = req.str("countyname");
		p.place = p.city != null && !p.city.isEmpty() ? p.city : p.address;
		p.lat = req.dbl("lat", 0);
		p.lng = req.dbl("lng", 0);
		p.scenery = req.str("scenery");
		p.elevation = req.str("elevation", "0");
		p.dc = req.str("DC");
		p.filter = req.str("filter");
		long take = parseTime(req.str("take_date"));
		if (take > 0)
			p.takeDate = take;
		p.pType = req.integer("p_type", 0);
		p.pUserids.addAll(ids(req.str("p_userids"), "p_userids"));
		readSize(p, f.data);
		Object[] sound = uuid == null ? null : s.pendingSounds.remove(uuid);
		if (sound != null) {
			p.soundUrl = (String) sound[0];
			p.soundTime = (Integer) sound[1];
		}
		if (inAlbum && req.has("albumuuid")) {
			String au = req.str("albumuuid");
			Album al = s.album(au);
			if (al == null || al.userId != u.id) {
				al = s.newAlbum(u.id, au);
				al.title = req.str("title", p.description);
				al.pType = p.pType;
				al.takeDate = p.takeDate;
				Object[] as = s.pendingSounds.remove(au);
				if (as != null) {
					al.soundUrl = (String) as[0];
					al.soundTime = (Integer) as[1];
				}
			}
			p.albumId = al.id;
			if ("y".equalsIgnoreCase(req.str("isCoverphoto")) || al.coverPhotoId == 0)
				al.coverPhotoId = p.id;
		}
		boolean alert = "1".equals(req.str("photo_alert", "1"));
		atFriends(s, u, p.id, p.albumId, req.str("paraList"), alert);
		// Seen only by chosen friends, with "同时@提醒这些好友" on: those friends are @-ed too.
		if (p.pType == 1 && alert)
			for (int id : p.pUserids)
				if (!p.atUsers.contains(id) && s.user(id) != null) {
					p.atUsers.add(id);
					Store.Notice no = s.notify(id, u.id, "alert", p.albumId > 0 ? 0 : p.id, "提到了你");
					if (no != null)
						no.albumId = p.albumId;
				}
		for (User w : s.users.values())
			if (w.photoAlerts.contains(u.id) && s.maySee(w.id, p))
				s.notify(w.id, u.id, "newphoto", p.id, "发布了新照片");
		return uploaded(s, p, before);
	}

	private static Object uploaded(Store s, Photo p, List<Photo> before) {
		Map<String, Object> m = Json.obj("state", "0", "photoid", String.valueOf(p.id), "uuid", p.uuid,
				"name", s.fileUrl(p.file), "albumid", p.albumId);
		if (before != null && p.city != null && !p.city.isEmpty()) {
			String lastCity = null;
			int changes = 0;
			long firstHere = 0, lastHere = 0;
			for (int i = before.size() - 1; i >= 0; i--) {
				Photo q = before.get(i);
				if (q.city == null || q.city.isEmpty())
					continue;
				if (lastCity != null && !lastCity.equals(q.city))
					changes++;
				lastCity = q.city;
				if (q.city.equals(p.city)) {
					if (firstHere == 0)
						firstHere = q.createDate;
					lastHere = q.createDate;
				}
			}
			if (lastCity != null && !lastCity.equals(p.city)) {
				Map<String, Object> cityNum = Json.obj("changeCity", Json.obj("cityId", p.city, "cityName", p.city,
						"changeNum", changes + 1, "userId", p.userId, "photoNum", 1, "uploadNum", 1,
						"createDate", p.createDate, "updateDate", p.createDate));
				if (lastHere > 0)
					cityNum.put("lastSameCity", Json.obj("cityId", p.city, "cityName", p.city, "userId", p.userId,
							"createDate", firstHere, "updateDate", lastHere));
				m.put("cityNum", cityNum);
			}
		}
		return m;
	}

	/** Width and height from a JPEG's or PNG's header, when it has one. */
	private static void readSize(Photo p, byte[] d) {
		try {
			if (d.length > 24 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
				p.width = ((d[16] & 0xff) << 24) | ((d[17] & 0xff) << 16) | ((d[18] & 0xff) << 8) | (d[19] & 0xff);
				p.height = ((d[20] & 0xff) << 24) | ((d[21] & 0xff) << 16) | ((d[22] & 0xff) << 8) | (d[23] & 0xff);
				return;
			}
			int i = 2;
			while (i + 9 < d.length && (d[i] & 0xff) == 0xff) {
				int marker = d[i + 1] & 0xff;
				int len = ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
				if (marker >= 0xc0 && marker <= 0xc3) {
					p.height = ((d[i + 5] & 0xff) << 8) | (d[i + 6] & 0xff);
					p.width = ((d[i + 7] & 0xff) << 8) | (d[i + 8] & 0xff);
					return;
				}
				i += 2 + len;
			}
		} catch (RuntimeException e) {
			// no size then
		}
	}

	/** A time the app sent: seconds, milliseconds, or "yyyy-MM-dd HH:mm:ss"/"yyyy:MM:dd HH:mm:ss". */
	static long parseTime(String v) {
		if (v == null || v.trim().isEmpty())
			return 0;
		v = v.trim();
		try {
			long t = Long.parseLong(v);
			return t > 100000000000L ? t / 1000 : t;
		} catch (NumberFormatException e) {
			for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy:MM:dd HH:mm:ss", "yyyy-MM-dd" }) {
				try {
					return new java.text.SimpleDateFormat(f).parse(v).getTime() / 1000;
				} catch (Exception ignored) {
					// next format
				}
			}
			return 0;
		}
	}

	/** User ids in a JSON list the app sent ({"key":[1,2]} or [1,2]); empty when none. */
	static List<Integer> ids(String json, String key) {
		List<Integer> l = new ArrayList<Integer>();
		if (json == null || json.trim().isEmpty())
			return l;
		try {
			JsonElement e = JsonParser.parseString(json);
			JsonArray arr = e.isJsonArray() ? e.getAsJsonArray()
					: e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).isJsonArray()
							? e.getAsJsonObject().getAsJsonArray(key) : new JsonArray();
			for (JsonElement x : arr) {
				try {
					l.add(Integer.parseInt(x.getAsString().trim()));
				} catch (Exception ignored) {
					// not an id
				}
			}
		} catch (Exception e) {
			// not JSON
		}
		return l;
	}

	/**
	 * The friends of an AtFriendsVO list ({"inviteFriends":[{friid, flag "0"} or {fri_phone_num,
	 * username, flag "1"}]}): app users join the photo's @ list and, when notify, get a message;
	 * phone contacts get a text inviting them.
	 */
	static int atFriends(Store s, User from, int photoId, int albumId, String json, boolean notify) {
		if (json == null || json.trim().isEmpty())
			return 0;
		int n = 0;
		try {
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			if (!o.has("inviteFriends"))
				return 0;
			for (JsonElement e : o.getAsJsonArray("inviteFriends")) {
				JsonObject f = e.getAsJsonObject();
				String flag = f.has("flag") ? f.get("flag").getAsString() : "0";
				if ("1".equals(flag)) {
					if (f.has("fri_phone_num"))
						s.send(f.get("fri_phone_num").getAsString(),
								from.nickname + " 在拍秀上和你分享了照片: " + s.baseUrl);
					n++;
					continue;
				}
				User to = f.has("friid") ? s.user(f.get("friid").getAsString()) : null;
				// photoInvite names the photo in each entry only.
				Photo one = photoId == 0 && albumId == 0 && f.has("photoid") ? s.photo(f.get("photoid").getAsString())
						: s.photos.get(photoId);
				if (to == null || albumId == 0 && one == null)
					continue;
				n++;
				List<Photo> ps = albumId > 0 ? s.photosOfAlbum(albumId) : new ArrayList<Photo>();
				if (albumId == 0)
					ps.add(one);
				for (Photo p : ps)
					if (!p.atUsers.contains(to.id))
						p.atUsers.add(to.id);
				if (notify) {
					Store.Notice no = s.notify(to.id, from.id, "alert", albumId > 0 ? 0 : one.id, "提到了你");
					if (no != null)
						no.albumId = albumId;
				}
			}
		} catch (Exception e) {
			// not JSON
		}
		return n;
	}

	// ---- details

	private static void registerDetails(Map<String, Action> a, final Store s) {
		// PhotoInfoActivity & co: SinglePhotoInfoVO / NewPhotoInfoVO for photoid seen by userid.
		// photo.validatephoto: 0 shown, -1 deleted, 2 friends only, 3 not allowed.
		a.put("getPhotoInfo", req -> {
			int viewer = req.integer("userid", 0);
			Photo p = null;
			try {
				p = s.photos.get(Integer.parseInt(req.str("photoid", "0").trim()));
			} catch (NumberFormatException e) {
				// none
			}
			if (p == null)
				return Json.obj("photoid", req.str("photoid"), "photo", Json.obj("validatephoto", -1));
			Map<String, Object> photo = Views.photo(s, p, viewer);
			int valid = 0;
			if (p.deleted)
				valid = -1;
			else if (!s.maySee(viewer, p))
				valid = p.pType == 0 && !s.friends(viewer, p.userId) ? 2 : 3;
			photo.put("validatephoto", valid);
			// "userid"/"user" are the viewer: the app keys its cache by them and writes its new
			// comments and likes under "user" (the owner is photo.user).
			User me = s.user(viewer);
			List<Object> msgs = messages(s, p.id, 0, viewer, 0, 20);
			return Json.obj("photoid", String.valueOf(p.id), "userid", String.valueOf(viewer),
					"usesrid", String.valueOf(viewer), "likeState", s.like(p.id, viewer) != null ? 1 : 0,
					"photo", photo, "user", me == null ? null : Views.user(s, me, 0),
					"sound_url", p.soundUrl, "sound_time", p.soundTime,
					"total", messageCount(s, p.id, 0, viewer), "messageList", valid == 0 ? msgs : Json.list());
		});

		// PhotoInfoForAlbumFragment & co: an album's details, PhotoForSingleVO /
		// PhotoinfoForAlbumVO {album, photos}. Also a friend trend's photos by photoid.
		a.put("trendsPhotos", req -> {
			int viewer = req.integer("userid", 0);
			Album al = req.has("albumid") && !"0".equals(req.str("albumid")) ? s.album(req.str("albumid")) : null;
			List<Object> photos = Json.list();
			if (al == null) {
				Photo p = req.has("photoid") ? s.photo(req.str("photoid")) : null;
				if (p != null && s.maySee(viewer, p))
					photos.add(Views.photo(s, p, viewer));
				return Json.obj("photos", photos, "total", 0);
			}
			for (Photo p : s.photosOfAlbum(al.id))
				if (s.maySee(viewer, p))
					photos.add(Views.photo(s, p, viewer));
			Map<String, Object> album = Views.album(s, al, viewer);
			album.put("validatephoto", photos.isEmpty() ? 3 : 0);
			List<Photo> ps = s.photosOfAlbum(al.id);
			if (!ps.isEmpty())
				album.put("photoAlertStr", Views.photo(s, ps.get(0), viewer).get("photoAlertStr"));
			return Json.obj("album", album, "photos", photos, "total", messageCount(s, 0, al.id, viewer));
		});

		// Photo details, the messages after refreshTime (oldest first, 20 a page):
		// PhotoForSingleVO {messages, total}.
		a.put("photomessages", req -> {
			int[] t = target(s, req);
			int viewer = req.integer("userid", 0);
			if (t == null)
				return Json.obj("messages", Json.list(), "total", 0);
			return Json.obj("messages", messages(s, t[0], t[1], viewer, parseTime(req.str("refreshTime")), 20),
					"total", messageCount(s, t[0], t[1], viewer));
		});
		// The same for PhotoInfoActivity: PhotoInfoMsgVO {messageList, total}.
		a.put("photoMessagenew", req -> {
			int[] t = target(s, req);
			int viewer = req.integer("userid", 0);
			if (t == null)
				return Json.obj("messageList", Json.list(), "total", 0);
			return Json.obj("messageList", messages(s, t[0], t[1], viewer, parseTime(req.str("refreshTime")), 20),
					"total", messageCount(s, t[0], t[1], viewer));
		});

		// Who may see a photo or album: ResultVO {p_type, per_users}.
		a.put("photoinfopermission", req -> {
			int[] t = target(s, req);
			if (t == null)
				return Json.obj("result", "1");
			Photo p = t[0] > 0 ? s.photos.get(t[0]) : first(s, t[1]);
			int viewer = req.integer("userid", 0);
			List<Object> users = Json.list();
			if (p != null)
				for (int id : p.pUserids)
					if (s.user(id) != null)
						users.add(Views.user(s, s.user(id), viewer));
			int type = t[1] > 0 ? s.albums.get(t[1]).pType : p == null ? 0 : p.pType;
			return Json.obj("result", "0", "p_type", type, "per_users", users);
		});
	}

	/** The photo (photoid) or album (albumid) a request names: {photoId, 0} or {0, albumId}. */
	static int[] target(Store s, Request req) {
		String pid = req.str("photoid");
		if (pid != null && !pid.isEmpty() && !"0".equals(pid)) {
			Photo p = s.photo(pid);
			return p == null ? null : new int[] { p.id, 0 };
		}
		Album al = s.album(req.str("albumid"));
		return al == null ? null : new int[] { 0, al.id };
	}

	static Photo first(Store s, int albumId) {
		List<Photo> l = s.photosOfAlbum(albumId);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The owner of a target. */
	static int owner(Store s, int[] t) {
		return t[0] > 0 ? s.photos.get(t[0]).userId : s.albums.get(t[1]).userId;
	}

	/** Whether viewer may read a review (private ones: its writer, the receiver, the owner). */
	static boolean mayRead(Store s, Review r, int viewer) {
		if (r.pri != 1)
			return true;
		int owner = r.photoId > 0 ? s.photos.get(r.photoId).userId : s.albums.get(r.albumId).userId;
		return viewer == r.userId || viewer == r.replyTo || viewer == owner;
	}

	static int messageCount(Store s, int photoId, int albumId, int viewer) {
		int n = 0;
		for (Review r : s.reviewsOf(photoId, albumId))
			if (mayRead(s, r, viewer))
				n++;
		return n;
	}

	/** Reviews and likes of a target after `after` (seconds), oldest first, at most max. */
	static List<Object> messages(Store s, int photoId, int albumId, int viewer, long after, int max) {
		List<Object[]> all = new ArrayList<Object[]>();
		for (Review r : s.reviewsOf(photoId, albumId))
			if (mayRead(s, r, viewer) && r.createDate > after)
				all.add(new Object[] { r.createDate, r });
		for (Like l : s.likesOf(photoId, albumId))
			if (l.createDate > after)
				all.add(new Object[] { l.createDate, l });
		all.sort((x, y) -> Long.compare((Long) x[0], (Long) y[0]));
		List<Object> out = Json.list();
		for (Object[] o : all) {
			if (out.size() >= max)
				break;
			out.add(o[1] instanceof Review ? review(s, (Review) o[1], viewer) : like(s, (Like) o[1], viewer));
		}
		return out;
	}

	/**
	 * A review as MessageVO / NewPhotoMessageVO read it (state "review"; photoState "1" a message
	 * that stands, as PhotoInfoActivity marks its own, "0" one deleted).
	 */
	static Map<String, Object> review(Store s, Review r, int viewer) {
		User u = s.user(r.userId);
		Map<String, Object> m = Json.obj("id", r.id, "content", r.content, "create_date", r.createDate,
				"commentUserId", r.userId, "userId", String.valueOf(r.userId), "state", "review",
				"messageType", r.replyTo > 0 ? "3" : "2", "sound_url", r.soundUrl, "sound_time", r.soundTime,
				"pri_review", r.pri, "photoId", r.photoId, "albumid", r.albumId, "receiveUserId", r.replyTo,
				"upOrDown", 0, "relationState", viewer > 0 && viewer != r.userId ? s.relation(viewer, r.userId) : 0,
				"photoState", "1");
		if (u != null) {
			m.put("commentUser", Views.user(s, u, viewer));
			m.put("user", Views.user(s, u, viewer));
		}
		return m;
	}

	/** A like as a message row (state "like"). */
	static Map<String, Object> like(Store s, Like l, int viewer) {
		User u = s.user(l.userId);
		Map<String, Object> m = Json.obj("id", 0, "content", "", "create_date", l.createDate,
				"commentUserId", l.userId, "userId", String.valueOf(l.userId), "state", "like", "messageType", "1",
				"photoId", l.photoId, "albumid", l.albumId, "upOrDown", 0,
				"relationState", viewer > 0 && viewer != l.userId ? s.relation(viewer, l.userId) : 0, "photoState", "1");
		if (u != null) {
			m.put("commentUser", Views.user(s, u, viewer));
			m.put("user", Views.user(s, u, viewer));
		}
		return m;
	}

	// ---- reviews and likes

	private static void registerReviews(Map<String, Action> a, final Store s) {
		// A review of a photo or album (reviewuserid, content, pri_review, uuid).
		a.put("insertReview", req -> addReview(s, req, false));
		// A reply to receiveuserid.
		a.put("revert", req -> addReview(s, req, true));

		// A voice review or reply ("soundFile"; commentUUID, sound_time, receiveuserid).
		a.put("reviewsound", req -> {
			int[] t = target(s, req);
			User u = s.user(req.str("userid"));
			Request.Upload f = req.files.get("soundFile");
			if (t == null || u == null || f == null)
				return Json.obj("state", 1);
			Review r = s.newReview(t[0], t[1], u.id);
			r.uuid = req.str("commentUUID");
			r.soundUrl = s.fileUrl(s.putFile(f.fileName == null ? "voice.mp3" : f.fileName, f.data));
			r.soundTime = req.integer("sound_time", 0);
			r.pri = req.integer("pri_review", 0);
			r.replyTo = req.integer("receiveuserid", 0);
			noticeReview(s, t, r);
			return Json.obj("state", 0, "soundurl", r.soundUrl, "id", r.id);
		});

		// Deleting a review: by its writer or by the photo's owner.
		a.put("deleteReview", req -> {
			Review r = s.reviews.get(req.integer("reviewid", 0));
			int uid = req.integer("userid", 0);
			if (r == null || r.deleted)
				return Json.result(1);
			int owner = r.photoId > 0 ? s.photos.get(r.photoId).userId : s.albums.get(r.albumId).userId;
			if (uid != r.userId && uid != owner)
				return Json.result(1);
			r.deleted = true;
			return Json.result(0);
		});

		// Likes (userid / likeuserid, photoid or albumid); the answer is not read.
		a.put("insertLike", req -> {
			int[] t = target(s, req);
			User u = s.user(req.str("likeuserid", req.str("userid")));
			if (t == null || u == null)
				return Json.result(1);
			if (s.like(t[0], t[1], u.id) == null) {
				Like l = new Like();
				l.photoId = t[0];
				l.albumId = t[1];
				l.userId = u.id;
				l.createDate = Store.now();
				s.likes.add(l);
				Store.Notice n = s.notify(owner(s, t), u.id, "like", t[0], "");
				if (n != null)
					n.albumId = t[1];
			}
			return Json.result(0);
		});
		a.put("allofflike", req -> {
			int[] t = target(s, req);
			User u = s.user(req.str("likeuserid", req.str("userid")));
			if (t == null || u == null)
				return Json.result(1);
			Like l = s.like(t[0], t[1], u.id);
			if (l != null)
				s.likes.remove(l);
			return Json.result(0);
		});
	}

	private static Object addReview(Store s, Request req, boolean reply) {
		int[] t = target(s, req);
		User u = s.user(req.str("reviewuserid", req.str("userid")));
		if (t == null || u == null)
			return Json.result(1);
		String uuid = req.str("uuid");
		if (uuid != null)
			for (Review old : s.reviews.values())
				if (uuid.equals(old.uuid) && old.userId == u.id)
					return Json.obj("result", 0, "id", old.id);
		Review r = s.newReview(t[0], t[1], u.id);
		r.uuid = uuid;
		r.content = req.str("content", "");
		r.pri = req.integer("pri_review", 0);
		if (reply)
			r.replyTo = req.integer("receiveuserid", 0);
		noticeReview(s, t, r);
		return Json.obj("result", 0, "id", r.id);
	}

	/** Tells the owner (and the one answered) about a review. */
	private static void noticeReview(Store s, int[] t, Review r) {
		int owner = owner(s, t);
		Store.Notice n = s.notify(owner, r.userId, "review", t[0], r.content);
		if (n != null) {
			n.albumId = t[1];
			n.soundUrl = r.soundUrl;
			n.soundTime = r.soundTime;
			n.pri = r.pri;
		}
		if (r.replyTo > 0 && r.replyTo != owner) {
			n = s.notify(r.replyTo, r.userId, "revert", t[0], r.content);
			if (n != null) {
				n.albumId = t[1];
				n.soundUrl = r.soundUrl;
				n.soundTime = r.soundTime;
				n.pri = r.pri;
			}
		}
	}

	// ---- managing

	private static void registerManage(Map<String, Action> a, final Store s) {
		a.put("deletephoto", req -> {
			Photo p = s.photo(req.str("photoid", ""));
			if (p == null || p.userId != req.integer("userid", 0))
				return Json.result(1);
			p.deleted = true;
			return Json.result(0);
		});
		a.put("deleteAlbum", req -> {
			Album al = s.album(req.str("albumid"));
			if (al == null || al.userId != req.integer("userid", 0))
				return Json.result(1);
			for (Photo p : s.photosOfAlbum(al.id))
				p.deleted = true;
			al.deleted = true;
			return Json.result(0);
		});

		// SeeLimitsActivity: p_type and, for 1 and 3, p_userids ({"p_userids":[ids]}).
		a.put("setphotopermission", req -> {
			int[] t = target(s, req);
			if (t == null || owner(s, t) != req.integer("userid", 0))
				return Json.obj("result", "1");
			int type = req.integer("p_type", 0);
			List<Integer> ids = ids(req.str("p_userids"), "p_userids");
			List<Photo> ps = t[0] > 0 ? new ArrayList<Photo>() : s.photosOfAlbum(t[1]);
			if (t[0] > 0)
				ps.add(s.photos.get(t[0]));
			else
				s.albums.get(t[1]).pType = type;
			for (Photo p : ps) {
				p.pType = type;
				p.pUserids.clear();
				if (type == 1 || type == 3)
					p.pUserids.addAll(ids);
			}
			return Json.obj("result", "0");
		});

		// Reporting a photo / an album (content is the reason).
		Action inform = req -> {
			int[] t = target(s, req);
			if (t == null)
				return Json.result(1);
			s.reports.add(new int[] { t[0], t[1], req.integer("userid", 0) });
			System.out.println("[stub server] report of " + (t[0] > 0 ? "photo " + t[0] : "album " + t[1]) + ": "
					+ req.str("content", ""));
			return Json.result(0);
		};
		a.put("inform", inform);
		a.put("infromAlbum", inform);

		// The owner changes a description or an album title.
		Action describe = req -> {
			int[] t = target(s, req);
			int uid = req.integer("userid", req.integer("object_userid", 0));
			if (t == null || owner(s, t) != uid)
				return Json.result(1);
			if (t[0] > 0)
				s.photos.get(t[0]).description = req.str("description", req.str("title", ""));
			else
				s.albums.get(t[1]).title = req.str("title", req.str("description", ""));
			return Json.result(0);
		};
		a.put("photoByDescriptionUpdate", describe);
		a.put("alterAlbumTitle", describe);

		// @-ing friends on a photo (photoInvite) or album (albumShare): ResultVO.result "0".
		a.put("photoInvite", req -> invite(s, req));
		a.put("albumShare", req -> invite(s, req));

		// Sharing to WeChat: ResultVO.link, a page for the photo (its file).
		a.put("weixinLink", req -> {
			int[] t = target(s, req);
			if (t == null)
				return Json.obj("result", "1");
			Photo p = t[0] > 0 ? s.photos.get(t[0]) : first(s, t[1]);
			return Json.obj("result", "0", "link", p == null ? s.baseUrl : s.fileUrl(p.file));
		});

		// Counting shares (id "weixin"...) and shares to Weibo; kept in Store.shares.
		a.put("statistics", req -> share(s, req));
		a.put("sharePhoto", req -> share(s, req));
	}

	private static Object invite(Store s, Request req) {
		// photoInvite sends no photoid of its own: each paraList entry names the photo.
		int[] t = "photoInvite".equals(req.action) ? new int[2] : target(s, req);
		User u = s.user(req.str("userid"));
		if (t == null || u == null
				|| req.has("paraList") && atFriends(s, u, t[0], t[1], req.str("paraList"), true) == 0)
			return Json.obj("result", "1");
		if (req.has("weibotype"))
			share(s, req);
		return Json.obj("result", "0");
	}

	static Object share(Store s, Request req) {
		Map<String, String> m = new java.util.LinkedHashMap<String, String>();
		m.put("action", req.action);
		for (String k : new String[] { "id", "userid", "photoid", "albumid", "weibotype", "weibotext" })
			if (req.has(k))
				m.put(k, req.str(k));
		s.shares.add(m);
		return Json.obj("result", "0", "state", 0);
	}
}
