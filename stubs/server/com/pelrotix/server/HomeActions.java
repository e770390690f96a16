// Part of the stub backend (stubs/server): a replacement for the app's own server, which can't be had here.
package com.pelrotix.server;

import com.pelrotix.server.Store.Photo;
import com.pelrotix.server.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Home and photo browsing actions: the user's main pages, photos by day, date and place, memory
 * photos, a user's page seen by another, the gallery's neighbours, searching photos by
 * description, often-contacted friends and the unread count.
 */
public class HomeActions {

	static void register(Map<String, Action> a, final Store s) {
		// LoginActivity / MyPhotoHomeActivity / HomeFragment / TimeLineHomeActivity: HomePageVO
		// {user (counts, icon, create_date), photos (newest first)}.
		Action home = req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.result(1);
			return Json.obj("result", 0, "userid", u.id, "nickname", u.nickname,
					"user", Views.user(s, u, 0), "photos", Views.entries(s, u.id, u.id, 0, 30));
		};
		a.put("newmymainpage", home);
		a.put("mymainpage", home);

		// NewEveryOneFragment & co: another user's page. OtherPageVO {relationstate "0".."3",
		// user (isLinkMan, isBlackMan, remarkName...), photoalert, shield, commenFriendsNum,
		// photos, weibos}.
		a.put("mainPage", req -> {
			User v = s.user(req.str("userid"));
			User o = s.user(req.str("otherid"));
			if (v == null || o == null)
				return Json.result(1);
			Map<String, Object> user = Views.user(s, o, v.id);
			long last = 0;
			for (Photo p : s.photosOf(o.id)) {
				last = p.createDate;
				break;
			}
			int idle = last == 0 ? (int) ((Store.now() - o.createDate) / 86400) : (int) ((Store.now() - last) / 86400);
			user.put("noTakePhotoDays", idle);
			user.put("noTakePhotoState", s.nudged(v.id, o.id) ? 1 : 0);
			List<Object> weibos = Json.list();
			if (o.weiboId != null)
				weibos.add(Json.obj("id", "sina", "url", "http://weibo.com/u/" + o.weiboId, "state", "1"));
			return Json.obj("result", 0, "userid", v.id, "otherid", o.id,
					"relationstate", v.id == o.id ? "3" : String.valueOf(s.relation(v.id, o.id)),
					"state", s.relation(v.id, o.id), "user", user,
					"photoalert", v.photoAlerts.contains(o.id) ? 1 : 0,
					"shield", v.shielded.contains(o.id) ? 1 : 0,
					"commenFriendsNum", Views.commonFriends(s, v.id, o.id).size(),
					"photos", Views.entries(s, o.id, v.id, 0, 30), "weibos", weibos);
		});

		// HomeFragment / NewEveryOneFragment / PhotoListByDateFragment: PhotosVO.memoryphotos,
		// the timeline of userid (or otherid) before end_time, newest first, 30 a page;
		// permission_type 1..3 keeps that kind only.
		a.put("memoryphotos_v250", req -> {
			User v = s.user(req.str("userid"));
			User o = req.has("otherid") ? s.user(req.str("otherid")) : v;
			if (v == null || o == null)
				return Json.obj("result", 1, "memoryphotos", Json.list());
			int type = req.integer("permission_type", 0);
			long min = PhotoActions.parseTime(req.str("min_time"));
			List<Object> out = Json.list();
			for (Map<String, Object> m : Views.entries(s, o.id, v.id, PhotoActions.parseTime(req.str("end_time")), 0)) {
				if (type > 0 && ((Number) m.get("p_type")).intValue() != type)
					continue;
				if (min > 0 && ((Number) m.get("create_date")).longValue() < min)
					continue;
				out.add(m);
				if (out.size() >= 30)
					break;
			}
			return Json.obj("result", 0, "memoryphotos", out);
		});

		// TimeLineHomeActivity / TimeLineLimitHomeActivity: PhotosVO.photos, the user's own,
		// before refreshTime, screenItems a page.
		a.put("userPhotos", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.obj("result", 32679);
			return Json.obj("result", 0, "photos", Views.entries(s, u.id, u.id,
					PhotoActions.parseTime(req.str("refreshTime")), req.integer("screenItems", 30)));
		});

		// PhotoListByDateActivity: DateMemoryVO.memoryphotos, screenItems days before
		// refresh_date, each {date, photos}.
		a.put("newmemoryphotos", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.obj("memoryphotos", Json.list());
			int type = req.integer("p_type", -1);
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : Views.entries(s, u.id, u.id, 0, 0))
				if (type < 0 || ((Number) m.get("p_type")).intValue() == type)
					l.add(m);
			return Json.obj("memoryphotos", days(l, PhotoActions.parseTime(req.str("refresh_date")),
					req.integer("screenItems", 10)));
		});

		// New_PhotoListbyPlaceActivity_photoGroup: the photos of one city (cityid), by day.
		a.put("footmarkphotos", req -> {
			User v = s.user(req.str("userid"));
			User o = req.has("otherid") ? s.user(req.str("otherid")) : v;
			if (v == null || o == null)
				return Json.obj("memoryphotos", Json.list());
			String city = req.str("cityid", "");
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : Views.entries(s, o.id, v.id, 0, 0, true))
				if (inCity(m, city))
					l.add(m);
			return Json.obj("memoryphotos", days(l, PhotoActions.parseTime(req.str("refresh_date")), 10));
		});

		// PhotoListByAllAdapter / PhotoListByEveryOneAdapter: PhotobyAllPageListVO.allphoto, day
		// groups {time, num, places, photoList} before starTime, screenItems a page.
		a.put("userAllPhotos", req -> {
			User v = s.user(req.str("userid"));
			User o = req.has("otherid") ? s.user(req.str("otherid")) : v;
			if (v == null || o == null)
				return Json.obj("allphoto", Json.list());
			long before = PhotoActions.parseTime(req.str("starTime"));
			List<Object> groups = Json.list();
			for (Map<String, Object> g : groups(s, o.id, v.id, false, null))
				if (before == 0 || Long.parseLong((String) g.get("time")) < before)
					if (groups.size() < req.integer("screenItems", 10))
						groups.add(g);
			return Json.obj("userid", String.valueOf(v.id), "otherid", String.valueOf(o.id), "allphoto", groups,
					"relationstate", s.relation(v.id, o.id),
					"commenFriendsNum", Views.commonFriends(s, v.id, o.id).size());
		});

		// PhotoListByPlaceActivity & adapters: PhotobyPlacePageListVO.photolistByPlace, groups by
		// place {place, num, time, photoList} (by day within placeId when given), before starTime.
		a.put("myFootMarkByPlace", req -> {
			User v = s.user(req.str("userid"));
			User o = req.has("otherid") ? s.user(req.str("otherid")) : v;
			if (v == null || o == null)
				return Json.obj("photolistByPlace", Json.list());
			String place = req.str("placeId");
			long before = PhotoActions.parseTime(req.str("starTime"));
			List<Object> out = Json.list();
			for (Map<String, Object> g : groups(s, o.id, v.id, place == null, place)) {
				if (before > 0 && Long.parseLong((String) g.get("time")) >= before)
					continue;
				if (out.size() < req.integer("screenItems", 10))
					out.add(g);
			}
			return Json.obj("userid", String.valueOf(v.id), "otherid", String.valueOf(o.id),
					"relationstate", s.relation(v.id, o.id), "photolistByPlace", out);
		});

		// SingleGalleryActiviy: GalleryPhotosVO.photos, the owner's three photos beside photoid
		// (leftOrRight 3: newer ones, -3: older ones).
		a.put("photosPefetch", req -> {
			int viewer = req.integer("userid", 0);
			Photo p = s.photo(req.str("photoid", ""));
			if (p == null)
				return Json.obj("photos", Json.list());
			List<Photo> all = new ArrayList<Photo>();
			for (Photo q : s.photosOf(p.userId))
				if (s.maySee(viewer, q))
					all.add(q);
			int i = all.indexOf(p);
			int n = req.integer("leftOrRight", 3);
			List<Object> out = Json.list();
			if (n > 0)
				for (int k = Math.max(0, i - n); k < i; k++)
					out.add(Views.photo(s, all.get(k), viewer));
			else
				for (int k = i + 1; k < Math.min(all.size(), i + 1 - n); k++)
					out.add(Views.photo(s, all.get(k), viewer));
			return Json.obj("photoid", String.valueOf(p.id), "userid", String.valueOf(p.userId), "photos", out);
		});

		// SearchPhotoByDescription: SearchphotosVo.searchphotos, the photos userid may see whose
		// description, place or album title holds keyword.
		a.put("searchphotobykeyword", req -> {
			int viewer = req.integer("userid", 0);
			String k = req.str("keyword", "").trim().toLowerCase();
			List<Object> out = Json.list();
			if (k.isEmpty())
				return Json.obj("searchphotos", out);
			List<Integer> owners = s.friendsOf(viewer);
			owners.add(0, viewer);
			for (int owner : owners)
				for (Map<String, Object> m : Views.entries(s, owner, viewer, 0, 0)) {
					String text = (m.get("description") + " " + m.get("place") + " " + m.get("address")).toLowerCase();
					if (text.contains(k))
						out.add(m);
				}
			return Json.obj("searchphotos", out);
		});

		// MyPhotoHomeActivity / HomeFragment / FriendListActivity / TimeLine*: the often-contacted
		// friends in their order, at most items (UserListVo / FriendsUsersVO); FriendListActivity
		// shows them as its close-friends group, which contactsset adds to and takes from.
		a.put("commonContacts_v250", req -> {
			User u = s.user(req.str("userid"));
			List<Object> users = Json.list();
			if (u == null)
				return Json.obj("users", users);
			List<Integer> ids = new ArrayList<Integer>();
			for (int id : u.oftenContacts)
				if (s.friends(u.id, id))
					ids.add(id);
			int max = req.integer("items", 0);
			for (int id : ids) {
				if (max > 0 && users.size() >= max)
					break;
				Map<String, Object> m = Views.user(s, s.user(id), u.id);
				m.put("friendPhotos", Json.list());
				users.add(m);
			}
			return Json.obj("users", users);
		});

		// MyPhotoHomeActivity / HomeFragment: MessageNumVO, the unread counts and the newest
		// sender's head.
		a.put("unReadMessageNum_v250", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.obj("total", 0);
			List<Store.Notice> l = s.unread(u.id, null);
			int likes = 0, reviews = 0, fans = 0;
			for (Store.Notice n : l) {
				if ("like".equals(n.type))
					likes++;
				else if ("review".equals(n.type) || "revert".equals(n.type))
					reviews++;
				else if ("fans".equals(n.type))
					fans++;
			}
			String icon = "";
			if (!l.isEmpty() && s.user(l.get(l.size() - 1).fromUser) != null)
				icon = s.fileUrl(s.user(l.get(l.size() - 1).fromUser).icon);
			return Json.obj("userid", u.id, "likenum", likes, "reviewnum", reviews, "fansnum", fans,
					"total", l.size(), "icon", icon, "update_date", Store.now());
		});

		// NewEveryOneFragment: reminds friendId, idle noTakePhotoDays days, to take photos.
		a.put("noTakePhotoPush", req -> {
			User u = s.user(req.str("userid"));
			User f = s.user(req.str("friendId"));
			if (u == null || f == null)
				return Json.result(1);
			s.notify(f.id, u.id, "takephoto", 0, u.nickname + "提醒你拍照了, 你已经" + req.str("noTakePhotoDays", "") + "天没有拍照了");
			s.nudges.add(u.id + ">" + f.id);
			return Json.result(0);
		});
	}

	/** Whether the entry was taken in the city (its placeId, or its place). */
	private static boolean inCity(Map<String, Object> entry, String city) {
		return city.equals(entry.get("placeId")) || city.equals(entry.get("place"));
	}

	/** Entries grouped by day, newest first: {date, photos} of days before `before`. */
	private static List<Object> days(List<Map<String, Object>> entries, long before, int max) {
		Map<Long, List<Object>> byDay = new LinkedHashMap<Long, List<Object>>();
		for (Map<String, Object> m : entries) {
			long d = Views.day(((Number) m.get("create_date")).longValue());
			if (before > 0 && d >= Views.day(before))
				continue;
			if (!byDay.containsKey(d)) {
				if (byDay.size() >= max)
					break;
				byDay.put(d, Json.list());
			}
			byDay.get(d).add(m);
		}
		List<Object> out = Json.list();
		for (Map.Entry<Long, List<Object>> e : byDay.entrySet())
			out.add(Json.obj("date", e.getKey(), "photos", e.getValue(), "num", e.getValue().size()));
		return out;
	}

	/**
	 * The owner's entries viewer may see as photoListVO groups, newest first: by day, or by
	 * place (city) when byPlace; with a city, that city's entries only.
	 */
	static List<Map<String, Object>> groups(Store s, int owner, int viewer, boolean byPlace, String city) {
		Map<String, Map<String, Object>> g = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> m : Views.entries(s, owner, viewer, 0, 0, byPlace || city != null)) {
			if (city != null && !inCity(m, city))
				continue;
			long t = ((Number) m.get("create_date")).longValue();
			Object pl = !"".equals(m.get("placeId")) ? m.get("placeId") : m.get("place");
			String key = byPlace ? String.valueOf(pl) : String.valueOf(Views.day(t));
			Map<String, Object> grp = g.get(key);
			if (grp == null) {
				grp = Json.obj("time", String.valueOf(byPlace ? t : Views.day(t)), "date", Views.day(t),
						"place", pl == null ? "" : pl, "places", pl == null ? "" : pl, "scenerys", "",
						"photoList", Json.list());
				g.put(key, grp);
			}
			// scenerys: the group's scenes, each once, space-separated.
			Object sc = m.get("scenery");
			if (sc != null && !sc.toString().isEmpty() && !(" " + grp.get("scenerys") + " ").contains(" " + sc + " "))
				grp.put("scenerys", (grp.get("scenerys") + " " + sc).trim());
			@SuppressWarnings("unchecked")
			List<Object> l = (List<Object>) grp.get("photoList");
			l.add(m);
			grp.put("num", l.size());
			grp.put("photonums", l.size());
		}
		return new ArrayList<Map<String, Object>>(g.values());
	}
}
