// Part of the stub backend (stubs/server): a replacement for the app's own server, which can't be had here.
package com.pelrotix.server;

import com.pelrotix.server.Store.Album;
import com.pelrotix.server.Store.Photo;
import com.pelrotix.server.Store.User;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The JSON shapes several areas share: a user as the app's userVO reads it, a photo as photoVO
 * reads it, an album as AlbumVO reads it.
 */
public class Views {

	/** A user seen by viewer (0 for none): profile, counts, and the viewer's relation to them. */
	public static Map<String, Object> user(Store s, User u, int viewer) {
		Map<String, Object> m = Json.obj(
				"id", String.valueOf(u.id),
				"userid", String.valueOf(u.id),
				"nickname", u.nickname,
				"sex", u.sex,
				"birthday", u.birthday,
				"email", u.email,
				"phone_num", u.phone,
				"icon", s.fileUrl(u.icon),
				"intro", u.intro,
				"introduction", u.intro,
				"weibo_id", u.weiboId == null ? "" : u.weiboId,
				"weiboname", u.weiboName,
				"create_date", u.createDate,
				"lastLoginDate", u.lastLogin,
				"photonum", s.photosOf(u.id).size(),
				"friendsnum", s.friendsOf(u.id).size(),
				"contactsnum", u.oftenContacts.size(),
				"footnum", cities(s, u.id).size(),
				"add_friend", perm(u, "can_add_friend"),
				"friend_validate", perm(u, "add_friend_validate"));
		if (viewer > 0 && viewer != u.id) {
			User v = s.user(viewer);
			int rel = s.relation(viewer, u.id);
			m.put("status", rel);
			m.put("relation", String.valueOf(rel));
			m.put("isBlackMan", v != null && v.blacklist.contains(u.id) ? 1 : 0);
			if (v != null && v.remarks.get(u.id) != null)
				m.put("remarkName", v.remarks.get(u.id));
			if (v != null && v.shielded.contains(u.id))
				m.put("shieldDynamic", "1");
			m.put("commenFriendsNum", commonFriends(s, viewer, u.id).size());
			m.put("isLinkMan", v != null && v.oftenContacts.contains(u.id) ? 1 : 0);
		}
		return m;
	}

	static int perm(User u, String key) {
		Integer v = u.permissions.get(key);
		return v == null ? 0 : v;
	}

	/** Friends two users have in common. */
	public static List<Integer> commonFriends(Store s, int a, int b) {
		List<Integer> l = s.friendsOf(a);
		l.retainAll(s.friendsOf(b));
		return l;
	}

	/** The cities (by name) the user's photos were taken in, first visit first. */
	public static Set<String> cities(Store s, int userId) {
		Set<String> c = new LinkedHashSet<String>();
		List<Photo> l = s.photosOf(userId);
		for (int i = l.size() - 1; i >= 0; i--)
			if (l.get(i).city != null && !l.get(i).city.isEmpty())
				c.add(l.get(i).city);
		return c;
	}

	/** A photo seen by viewer: file URL, description, place, permission, counts, owner. */
	public static Map<String, Object> photo(Store s, Photo p, int viewer) {
		Album a = s.albums.get(p.albumId);
		User owner = s.user(p.userId);
		Map<String, Object> m = Json.obj(
				"id", String.valueOf(p.id),
				"userId", String.valueOf(p.userId),
				"name", s.fileUrl(p.file),
				"description", p.description,
				"address", text(p.address),
				"place", text(p.place != null ? p.place : p.city),
				"scenery", p.scenery,
				"lat", p.lat,
				"lng", p.lng,
				"elevation", p.elevation,
				"DC", p.dc,
				"filter", p.filter,
				"take_date", p.takeDate,
				"create_date", p.createDate,
				"p_type", p.pType,
				"uuid", p.uuid,
				"albumid", p.albumId,
				"albumuuid", a == null ? null : a.uuid,
				"sound_url", p.soundUrl,
				"sound_time", p.soundTime,
				"width", p.width,
				"height", p.height,
				"reviewnum", String.valueOf(s.reviewsOf(p.id).size()),
				"likeNum", String.valueOf(s.likesOf(p.id).size()),
				"likeState", viewer > 0 && s.like(p.id, viewer) != null ? 1 : 0,
				"oncelike", viewer > 0 && s.like(p.id, viewer) != null ? 1 : 0,
				"photostate", 0,
				"placeId", text(p.city),
				"weatherCurCode", -1,
				"arrNum", 1,
				"permissionNum", p.pUserids.size());
		if (owner != null)
			m.put("user", Json.obj("id", String.valueOf(owner.id), "nickname", owner.nickname,
					"icon", s.fileUrl(owner.icon), "sex", owner.sex));
		if (!p.atUsers.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (int id : p.atUsers) {
				User at = s.user(id);
				if (at != null)
					sb.append(sb.length() > 0 ? "," : "").append(at.nickname);
			}
			m.put("photoAlertStr", sb.toString());
		}
		return m;
	}

	/** A place as the app joins it into text: "" where there is none (not null, not left out). */
	static String text(String place) {
		return place == null ? "" : place;
	}

	/** An album seen by viewer (AlbumVO). */
	public static Map<String, Object> album(Store s, Album a, int viewer) {
		List<Photo> ps = s.photosOfAlbum(a.id);
		int likes = s.likesOf(0, a.id).size();
		boolean liked = viewer > 0 && s.like(0, a.id, viewer) != null;
		User owner = s.user(a.userId);
		return Json.obj(
				"id", a.id,
				"uuid", a.uuid,
				"hostuserid", a.userId,
				"title", a.title,
				"coverphotoid", a.coverPhotoId > 0 ? a.coverPhotoId : ps.isEmpty() ? 0 : ps.get(0).id,
				"create_date", a.createDate,
				"take_date", a.takeDate,
				"nums", ps.size(),
				"likeNum", likes,
				"likeState", liked ? 1 : 0,
				"oncelike", liked ? 1 : 0,
				"p_type", a.pType,
				"sound_url", a.soundUrl,
				"sound_time", a.soundTime,
				"type", ps.size() > 1 ? 1 : 0,
				"user", owner == null ? null : user(s, owner, viewer));
	}

	/**
	 * The owner's timeline seen by viewer, newest first: each shot photo by itself and each album
	 * once (its cover, with albumid, arrNum = its photos and the title as description). Only
	 * what viewer may see; before (seconds, 0 for none) and limit (0 for all) page it.
	 */
	public static List<Map<String, Object>> entries(Store s, int owner, int viewer, long before, int limit) {
		return entries(s, owner, viewer, before, limit, false);
	}

	/**
	 * As entries, and byCity gives an album once in each city of its photos (its photos there,
	 * the cover where it was taken there), as the places see it.
	 */
	public static List<Map<String, Object>> entries(Store s, int owner, int viewer, long before, int limit,
			boolean byCity) {
		List<Map<String, Object>> out = new java.util.ArrayList<Map<String, Object>>();
		Set<String> albumsDone = new java.util.HashSet<String>();
		for (Photo p : s.photosOf(owner)) {
			if (!s.maySee(viewer, p) || (before > 0 && p.createDate >= before))
				continue;
			if (p.albumId > 0) {
				if (!albumsDone.add(p.albumId + (byCity ? "@" + text(p.city) : "")))
					continue;
				Album a = s.albums.get(p.albumId);
				List<Photo> ps = new java.util.ArrayList<Photo>();
				for (Photo q : s.photosOfAlbum(p.albumId))
					if (s.maySee(viewer, q) && (!byCity || text(q.city).equals(text(p.city))))
						ps.add(q);
				Photo cover = ps.get(0);
				for (Photo q : ps)
					if (q.id == a.coverPhotoId)
						cover = q;
				Map<String, Object> m = photo(s, cover, viewer);
				m.put("arrNum", ps.size());
				m.put("photoNum", ps.size());
				m.put("description", a.title);
				m.put("create_date", p.createDate);
				m.put("isCoverphoto", "y");
				m.put("likeNum", String.valueOf(s.likesOf(0, a.id).size()));
				m.put("likeState", viewer > 0 && s.like(0, a.id, viewer) != null ? 1 : 0);
				m.put("reviewnum", String.valueOf(s.reviewsOf(0, a.id).size()));
				m.put("sound_url", a.soundUrl);
				m.put("sound_time", a.soundTime);
				out.add(m);
			} else {
				out.add(photo(s, p, viewer));
			}
			if (limit > 0 && out.size() >= limit)
				break;
		}
		return out;
	}

	/** Start of the local day of t (seconds). */
	public static long day(long t) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(t * 1000);
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}
}
