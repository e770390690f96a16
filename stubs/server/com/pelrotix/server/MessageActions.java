// Part of the stub backend (stubs/server): a replacement for the app's own server, which can't be had here.
package com.pelrotix.server;

import com.pelrotix.server.Store.Album;
import com.pelrotix.server.Store.Chat;
import com.pelrotix.server.Store.Notice;
import com.pelrotix.server.Store.Photo;
import com.pelrotix.server.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Messages and trends actions: the notification list (all or unread) and the polled counts, the
 * chat with the app's own account (id 1), and the friends' photo trends.
 */
public class MessageActions {
	/** Loose photos a friend shot within this many seconds show as one trend (photoids, arrNum). */
	static final long BURST_SECONDS = 30 * 60;

	/** MessageVO.messageType of each notification type ("1"/"13" are drawn grey, "11" opens the chat). */
	static String messageType(String type) {
		switch (type) {
		case "like":
			return "1";
		case "review":
			return "2";
		case "revert":
			return "3";
		case "fans":
			return "4";
		case "friend":
			return "5";
		case "alert":
			return "6";
		case "chat":
			return "11";
		default:
			return "13";
		}
	}

	static void register(Map<String, Action> a, final Store s) {
		// MessageListActivity: the notifications of userid, newest first, 20 before refreshTime
		// (MessageListVO.messagelist); unReadMessage_v250 only the unread ones. Both mark what
		// they answer as read.
		a.put("messagenew", req -> notices(s, req, false));
		a.put("unReadMessage_v250", req -> notices(s, req, true));

		// NewMessageService: the unread counts (newMessVO).
		a.put("newMess", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.obj("commentNum", 0);
			int likes = 0, reviews = 0, fans = 0;
			java.util.Set<Integer> likePhotos = new java.util.HashSet<Integer>(), reviewPhotos = new java.util.HashSet<Integer>();
			for (Notice n : s.unread(u.id, null)) {
				if ("like".equals(n.type)) {
					likes++;
					likePhotos.add(n.photoId > 0 ? n.photoId : -n.albumId);
				} else if ("review".equals(n.type) || "revert".equals(n.type)) {
					reviews++;
					reviewPhotos.add(n.photoId > 0 ? n.photoId : -n.albumId);
				} else if ("fans".equals(n.type)) {
					fans++;
				}
			}
			return Json.obj("userid", String.valueOf(u.id), "commentNum", reviews, "commentPhotoNum",
					reviewPhotos.size(), "fansNum", fans, "likeNum", likes, "likePhotoNum", likePhotos.size());
		});

		// ChatActivity: userid's chat with the app's account, screenItems messages before
		// create_date (or the newest), oldest first. ChatListVO.liaoTians (state 0 mine, 1 theirs).
		a.put("chatRecords", req -> {
			User u = s.user(req.str("userid"));
			List<Object> l = Json.list();
			if (u == null)
				return Json.obj("liaoTians", l);
			long before = PhotoActions.parseTime(req.str("create_date"));
			int max = req.integer("screenItems", 10);
			List<Chat> mine = new ArrayList<Chat>();
			for (Chat c : s.chats.values()) {
				boolean out = c.from == u.id && c.to == Store.SYSTEM_ID && !c.deletedByFrom;
				boolean in = c.to == u.id && c.from == Store.SYSTEM_ID && !c.deletedByTo;
				if ((out || in) && (before == 0 || c.createDate < before))
					mine.add(c);
			}
			User sys = s.user(Store.SYSTEM_ID);
			for (Chat c : mine.subList(Math.max(0, mine.size() - max), mine.size())) {
				boolean out = c.from == u.id;
				if (!out)
					c.read = true;
				l.add(Json.obj("id", String.valueOf(c.id), "message", c.content, "state", out ? 0 : 1,
						"iconPath", s.fileUrl(out ? u.icon : sys == null ? null : sys.icon), "create_date", c.createDate));
			}
			return Json.obj("liaoTians", l);
		});
		// ChatActivity: a message to the app's account; ResultVO {result "0", id}.
		a.put("sendChat", req -> {
			User u = s.user(req.str("userid"));
			if (u == null || !req.has("content"))
				return Json.obj("result", "1");
			Chat c = s.newChat(u.id, Store.SYSTEM_ID, req.str("content"));
			return Json.obj("result", "0", "id", c.id);
		});
		a.put("deleteChatRecord", req -> {
			Chat c = s.chats.get(req.integer("id", 0));
			if (c == null)
				return Json.obj("result", "1");
			if (c.from == Store.SYSTEM_ID)
				c.deletedByTo = true;
			else
				c.deletedByFrom = true;
			return Json.obj("result", "0");
		});

		// DynamicFragment / DynamicActivity / OfenContactActivity: the friends' photos userid may
		// see, newest first, screenItems before refreshTime (upordown 0) or after it (1);
		// iscommont 1: often contacts only; friendgroupid: one group. DynameListVO.photos;
		// friend_photo_trends_v_250 shows an album once and a 30-minute burst of loose photos once
		// (photoids lists their ids as 'id1','id2', arrNum their number).
		a.put("friendPhotoTrends", req -> trends(s, req, false));
		a.put("friend_photo_trends_v_250", req -> trends(s, req, true));

		// DynamicTrendsShowActivity & co: the photos of photoids ("'1','2','3'" as the trends
		// hand them out, "1,2,3" or a JSON list).
		a.put("trendsShow", req -> {
			int viewer = req.integer("userid", 0);
			List<Object> l = Json.list();
			for (String id : req.str("photoids", "").replaceAll("[\\[\\]\"'{}a-z_:]", "").split(",")) {
				Photo p = s.photo(id.trim());
				if (p != null && s.maySee(viewer, p))
					l.add(Views.photo(s, p, viewer));
			}
			return Json.obj("photos", l);
		});
	}

	private static Object notices(Store s, Request req, boolean unreadOnly) {
		User u = s.user(req.str("userid"));
		List<Object> l = Json.list();
		if (u == null)
			return Json.obj("result", 1, "messagelist", l);
		long before = PhotoActions.parseTime(req.str("refreshTime"));
		List<Notice> all = new ArrayList<Notice>(s.notices.values());
		for (int i = all.size() - 1; i >= 0 && l.size() < 20; i--) {
			Notice n = all.get(i);
			if (n.toUser != u.id || n.deleted || (unreadOnly && n.read) || (before > 0 && n.createDate >= before))
				continue;
			User from = s.user(n.fromUser);
			if (from == null || u.blacklist.contains(from.id))
				continue;
			n.read = true;
			Map<String, Object> m = Json.obj("id", n.id, "content", text(n), "create_date", n.createDate,
					"create_dates", String.valueOf(n.createDate), "commentUserId", String.valueOf(from.id),
					"commentUser", Views.user(s, from, u.id), "user", Views.user(s, from, u.id),
					"messageType", messageType(n.type), "state", "fans".equals(n.type) ? "sendfri" : n.type,
					"relationState", s.relation(u.id, from.id), "pri_review", n.pri, "sound_url", n.soundUrl,
					"sound_time", n.soundTime, "photoId", n.photoId);
			Photo p = n.photoId > 0 ? s.photos.get(n.photoId) : n.albumId > 0 ? PhotoActions.first(s, n.albumId) : null;
			if (p != null) {
				Map<String, Object> pv = Views.photo(s, p, u.id);
				if (n.albumId > 0) {
					pv.put("albumid", n.albumId);
					pv.put("arrNum", s.photosOfAlbum(n.albumId).size());
				}
				m.put("photo", pv);
				Album al = n.albumId > 0 ? s.albums.get(n.albumId) : null;
				m.put("photoState", p.deleted || (al != null && al.deleted) ? "1" : "0");
				if (n.photoId == 0)
					m.put("photoId", p.id);
			}
			l.add(m);
		}
		return Json.obj("result", 0, "userid", String.valueOf(u.id), "messagelist", l, "total", l.size());
	}

	/** What a notification says. */
	private static String text(Notice n) {
		switch (n.type) {
		case "like":
			return "赞了你的照片";
		case "review":
		case "revert":
			return n.content.isEmpty() && !n.soundUrl.isEmpty() ? "[语音]" : n.content;
		default:
			return n.content;
		}
	}

	private static Object trends(Store s, Request req, boolean merge) {
		User u = s.user(req.str("userid"));
		List<Object> l = Json.list();
		if (u == null)
			return Json.obj("result", 1, "photos", l);
		List<Integer> owners = s.friendsOf(u.id);
		if ("1".equals(req.str("iscommont")))
			owners.retainAll(u.oftenContacts);
		if (req.integer("friendgroupid", 0) > 0) {
			Store.Group g = s.groups.get(req.integer("friendgroupid", 0));
			owners.retainAll(g == null ? new ArrayList<Integer>() : g.members);
		}
		owners.removeAll(u.shielded);
		owners.removeAll(u.blacklist);
		long t = PhotoActions.parseTime(req.str("refreshTime"));
		boolean newer = "1".equals(req.str("upordown"));
		int max = req.integer("screenItems", 20);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (int owner : owners) {
			if (merge) {
				Map<String, Object> burst = null;
				for (Map<String, Object> m : Views.entries(s, owner, u.id, 0, 0)) {
					int albumId = ((Number) m.get("albumid")).intValue();
					long taken = ((Number) m.get("take_date")).longValue();
					if (albumId == 0 && burst != null
							&& Math.abs(((Number) burst.get("take_date")).longValue() - taken) <= BURST_SECONDS) {
						// Shot within 30 minutes of the burst's newest photo: one entry.
						burst.put("arrNum", ((Number) burst.get("arrNum")).intValue() + 1);
						burst.put("photoids", burst.get("photoids") + ",'" + m.get("id") + "'");
						continue;
					}
					StringBuilder ids = new StringBuilder();
					if (albumId > 0) {
						for (Photo p : s.photosOfAlbum(albumId))
							if (s.maySee(u.id, p))
								ids.append(ids.length() > 0 ? "," : "").append("'").append(p.id).append("'");
					} else {
						ids.append("'").append(m.get("id")).append("'");
					}
					m.put("photoids", ids.toString());
					burst = albumId == 0 ? m : null;
					all.add(m);
				}
			} else {
				for (Photo p : s.photosOf(owner))
					if (s.maySee(u.id, p)) {
						Map<String, Object> m = Views.photo(s, p, u.id);
						m.put("photoids", "'" + p.id + "'");
						all.add(m);
					}
			}
		}
		all.sort((x, y) -> Long.compare(((Number) y.get("create_date")).longValue(),
				((Number) x.get("create_date")).longValue()));
		for (Map<String, Object> m : all) {
			long c = ((Number) m.get("create_date")).longValue();
			if (t > 0 && (newer ? c <= t : c >= t))
				continue;
			if (l.size() < max)
				l.add(m);
		}
		return Json.obj("result", 0, "state", "0", "userid", String.valueOf(u.id), "photos", l,
				"relationNewPhoto", String.valueOf(l.size()));
	}
}
