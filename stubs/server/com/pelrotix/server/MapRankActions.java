// Part of the stub backend (stubs/server): a replacement for the app's own server, which can't be had here.
package com.pelrotix.server;

import com.pelrotix.server.Store.Photo;
import com.pelrotix.server.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps, footmarks and rankings actions: the places of a user's photos, the cities they travelled
 * through and sharing that, rankings of friends by cities, by photos this week and of photos by
 * reviews, and the Weibo switches of the settings.
 */
public class MapRankActions {

	static void register(Map<String, Action> a, final Store s) {
		// FootMarkActivity / GDFootMarkActivity: MyFootMarkPageVO {lastphoto, list (one entry a
		// region: the latest photo there, with lat/lng, the region as place and placeId, and
		// photoNum, the photos taken there)} of otherid (or userid), as userid may see them.
		a.put("myFootMarkMain", req -> {
			User v = s.user(req.str("userid"));
			User o = req.has("otherid") ? s.user(req.str("otherid")) : v;
			if (v == null || o == null)
				return Json.obj("list", Json.list());
			Map<String, Object> last = null;
			Map<String, Map<String, Object>> byPlace = new LinkedHashMap<String, Map<String, Object>>();
			for (Photo p : s.photosOf(o.id)) {
				if (!s.maySee(v.id, p))
					continue;
				Map<String, Object> m = Views.photo(s, p, v.id);
				if (last == null)
					last = m;
				boolean city = p.city != null && !p.city.isEmpty();
				String key = city ? p.city : p.lat != 0 || p.lng != 0 ? p.lat + "," + p.lng : null;
				if (key == null)
					continue;
				if (!byPlace.containsKey(key)) {
					if (city) {
						m.put("place", p.city);
						m.put("placeId", p.city);
					}
					m.put("photoNum", 0);
					byPlace.put(key, m);
				}
				Map<String, Object> e = byPlace.get(key);
				e.put("photoNum", (Integer) e.get("photoNum") + 1);
			}
			List<Object> list = Json.list();
			list.addAll(byPlace.values());
			return Json.obj("userid", String.valueOf(o.id), "lastphoto", last, "list", list);
		});

		// FootMarkTimeLineActivity: the cities otherid travelled through, newest first, items a
		// page with ids below dId (UserChangeCitys_v260.result).
		a.put("userChangeCitys_v260", req -> {
			User v = s.user(req.str("userid"));
			User o = req.has("otherid") ? s.user(req.str("otherid")) : v;
			List<Object> out = Json.list();
			if (v == null || o == null)
				return Json.obj("result", out);
			List<Map<String, Object>> visits = visits(s, o.id, v.id);
			int dId = req.integer("dId", 0);
			for (int i = visits.size() - 1; i >= 0; i--) {
				Map<String, Object> m = visits.get(i);
				if (dId > 0 && (Integer) m.get("id") >= dId)
					continue;
				if (out.size() < req.integer("items", 20))
					out.add(m);
			}
			return Json.obj("result", out);
		});

		// FootMarkTimeLineActivity / CommunityActivity: a page to share the trips
		// (ShareUserChangeCitysVO.result {state 0, url, title, content}).
		a.put("shareUserChangeCitys_v260", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.obj("result", Json.obj("state", 1));
			int trips = visits(s, u.id, u.id).size();
			Map<String, String> share = new LinkedHashMap<String, String>();
			share.put("action", req.action);
			share.put("userid", String.valueOf(u.id));
			share.put("weibotype", String.valueOf(req.integer("weiboState", 0)));
			s.shares.add(share);
			Photo last = s.photosOf(u.id).isEmpty() ? null : s.photosOf(u.id).get(0);
			return Json.obj("userid", u.id, "weiboState", req.integer("weiboState", 0), "result", Json.obj("state", 0,
					"url", last == null ? s.baseUrl : s.fileUrl(last.file), "title", u.nickname + "的足迹",
					"content", u.nickname + "在拍秀上走过了" + Views.cities(s, u.id).size() + "座城市, 出行" + trips + "次"));
		});

		// FootMarkRankActivity: userid and friends by the cities of their photos
		// (FootMarkRankPageVO.footSorts).
		a.put("userFootSort_new", req -> {
			User u = s.user(req.str("userid"));
			List<Object> l = Json.list();
			if (u == null)
				return Json.obj("footSorts", l);
			for (User x : ranked(s, u, x -> Views.cities(s, x.id).size()))
				l.add(Views.user(s, x, u.id));
			return Json.obj("footSorts", l);
		});

		// WeekRankingActivity: userid and friends by photos of the last seven days
		// (RankingVO.users with photo_num_7).
		a.put("usersort_new", req -> {
			User u = s.user(req.str("userid"));
			List<Object> l = Json.list();
			if (u == null)
				return Json.obj("users", l);
			for (User x : ranked(s, u, x -> week(s, x.id))) {
				Map<String, Object> m = Views.user(s, x, u.id);
				m.put("photo_num_7", String.valueOf(week(s, x.id)));
				l.add(m);
			}
			return Json.obj("users", l);
		});

		// WeiboRankActivity: userid and friends with that Weibo ("sina"/"qq") bound, by the
		// shares they sent to it (weibotype bit 1 Sina, 2 Tencent).
		a.put("weiboRepost", req -> {
			User u = s.user(req.str("userid"));
			String id = req.str("id", "sina");
			int bit = "sina".equals(id) ? 1 : 2;
			List<Object> l = Json.list();
			if (u == null)
				return Json.obj("users", l);
			for (User x : ranked(s, u, x -> shares(s, x.id, bit))) {
				if (!x.weibos.containsKey(id) && !("sina".equals(id) && x.weiboId != null))
					continue;
				Map<String, Object> m = Views.user(s, x, u.id);
				m.put("forWordNum", shares(s, x.id, bit));
				l.add(m);
			}
			return Json.obj("users", l);
		});

		// PhotoReviewRankActivity(__): the photos userid may see of userid and friends, most
		// reviewed in the last seven days first, reviewnum being those reviews
		// (PhotoReviewRankPageVO.photoReviewSorts).
		Action reviewSort = req -> {
			User u = s.user(req.str("userid"));
			List<Object> l = Json.list();
			if (u == null)
				return Json.obj("photoReviewSorts", l);
			List<Photo> ps = new ArrayList<Photo>();
			List<Integer> owners = s.friendsOf(u.id);
			owners.add(0, u.id);
			for (int o : owners)
				for (Photo p : s.photosOf(o))
					if (s.maySee(u.id, p) && weekReviews(s, p) > 0)
						ps.add(p);
			ps.sort((x, y) -> weekReviews(s, y) - weekReviews(s, x));
			for (Photo p : ps.subList(0, Math.min(20, ps.size()))) {
				Map<String, Object> m = Views.photo(s, p, u.id);
				m.put("reviewnum", String.valueOf(weekReviews(s, p)));
				l.add(m);
			}
			return Json.obj("photoReviewSorts", l);
		};
		a.put("newReviewSort", reviewSort);
		a.put("photoReviewSort", reviewSort);

		// WeiboPostUtils: turning a Weibo / QQ / Renren / Qzone binding on or off
		// (paraList {"paraList":[WeiboStatusVO]}). ResultVO.result "0".
		a.put("setWeiboStatus", req -> {
			try {
				com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(req.str("paraList", "{}"))
						.getAsJsonObject();
				for (com.google.gson.JsonElement e : o.getAsJsonArray("paraList")) {
					com.google.gson.JsonObject w = e.getAsJsonObject();
					User u = s.user(w.has("userid") ? w.get("userid").getAsString() : req.str("userid"));
					if (u == null || !w.has("id"))
						return Json.obj("result", "1");
					AccountActions.bindWeibo(u, w.get("id").getAsString(), str(w, "token_key"), str(w, "token_secret"),
							w.has("expires_in") ? w.get("expires_in").getAsLong() : 0, str(w, "userinfo"));
					u.weibos.get(w.get("id").getAsString()).put("switchStatus",
							w.has("switchStatus") ? w.get("switchStatus").getAsInt() : 1);
				}
				return Json.obj("result", "0");
			} catch (Exception e) {
				return Json.obj("result", "1");
			}
		});
	}

	private static String str(com.google.gson.JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}

	interface Score {
		int of(User u);
	}

	/** The user and their friends, highest score first. */
	private static List<User> ranked(Store s, User u, Score score) {
		List<User> l = new ArrayList<User>();
		l.add(u);
		for (int id : s.friendsOf(u.id))
			l.add(s.user(id));
		l.sort((x, y) -> score.of(y) - score.of(x));
		return l;
	}

	private static int week(Store s, int userId) {
		int n = 0;
		for (Photo p : s.photosOf(userId))
			if (p.createDate > Store.now() - 7 * 86400)
				n++;
		return n;
	}

	/** Shares the user sent to the Weibo of this weibotype bit. */
	private static int shares(Store s, int userId, int bit) {
		int n = 0;
		for (Map<String, String> m : s.shares) {
			int type;
			try {
				type = Integer.parseInt(m.get("weibotype"));
			} catch (Exception e) {
				continue;
			}
			if (String.valueOf(userId).equals(m.get("userid")) && (type & bit) != 0)
				n++;
		}
		return n;
	}

	/** Reviews of the photo written in the last seven days. */
	private static int weekReviews(Store s, Photo p) {
		int n = 0;
		for (Store.Review r : s.reviewsOf(p.id))
			if (r.createDate > Store.now() - 7 * 86400)
				n++;
		return n;
	}

	/**
	 * The user's stays in cities, oldest first: a new one starts when a photo's city differs from
	 * the one before (UserChangeCitys_v260_Item_VO fields).
	 */
	static List<Map<String, Object>> visits(Store s, int owner, int viewer) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<Photo> ps = s.photosOf(owner);
		Map<String, Object> cur = null;
		for (int i = ps.size() - 1; i >= 0; i--) {
			Photo p = ps.get(i);
			if (p.city == null || p.city.isEmpty() || !s.maySee(viewer, p))
				continue;
			if (cur == null || !p.city.equals(cur.get("cityName"))) {
				int same = 0;
				for (Map<String, Object> v : out)
					if (p.city.equals(v.get("cityName")))
						same++;
				cur = Json.obj("id", out.size() + 1, "userId", owner, "cityId", p.city, "cityName", p.city,
						"changeNum", out.size(), "photoNum", 0, "uploadNum", 0, "sameCityNum", same,
						"createDate", p.createDate, "updateDate", p.createDate);
				out.add(cur);
			}
			cur.put("photoNum", (Integer) cur.get("photoNum") + 1);
			cur.put("uploadNum", (Integer) cur.get("uploadNum") + 1);
			cur.put("updateDate", p.createDate);
		}
		return out;
	}
}
