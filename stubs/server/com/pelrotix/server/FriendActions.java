// Part of the stub backend (stubs/server): a replacement for the app's own server, which can't be had here.
package com.pelrotix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrotix.server.Store.Follow;
import com.pelrotix.server.Store.Group;
import com.pelrotix.server.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Friends actions: requests, accepting and removing friends, the friends and requests lists with
 * groups, often-contacted friends and their order, a friend's details and friends, common friends,
 * finding friends (search, recommended, maybe-known, nearby, Weibo, address book, invitation
 * links), blacklist, who may add me, and the per-friend switches (remark, shield, photo alerts).
 */
public class FriendActions {

	/** Key texts the app's DESPlus callers use for the address book (the first 8 bytes count). */
	static final String[] DES_KEYS = { "YOUR_ADDRESSBOOK_DES_KEY", "DES_KEY_PLACEHOLDER", "YOUR_DES_KEY_HERE",
			"YOUR_DES_KEY" };

	/** Places for often-contacted friends on the home page (SelfContactActivity's limit too). */
	static final int MAX_OFTEN = 30;

	static void register(Map<String, Action> a, final Store s) {
		registerRelations(a, s);
		registerLists(a, s);
		registerFinding(a, s);
		registerSwitches(a, s);
	}

	// ---- requests and friendships

	private static void registerRelations(Map<String, Action> a, final Store s) {
		// RequstUtils / HttpRequestUtils & co: userid asks object_userid to be friends, or accepts
		// their request (then both are friends). OtherPageVO {result, state (the new relation)}.
		Action ask = req -> {
			User u = s.user(req.str("userid"));
			User o = s.user(req.str("object_userid"));
			if (u == null || o == null || u == o)
				return Json.obj("result", 1, "state", 0);
			if (o.blacklist.contains(u.id) || (Views.perm(o, "can_add_friend") == 1 && s.follow(o.id, u.id) == null))
				return Json.obj("result", 1, "state", s.relation(u.id, o.id));
			u.blacklist.remove(o.id);
			boolean wasAsked = s.follow(o.id, u.id) != null;
			Follow f = s.addFollow(u.id, o.id, req.str("validate_info"));
			f.systemAdd = "1".equals(req.str("isSystemAdd"));
			if (wasAsked) {
				for (Store.Notice n : s.notices.values())
					if (n.toUser == u.id && n.fromUser == o.id && "fans".equals(n.type))
						n.read = true;
				s.notify(o.id, u.id, "friend", 0, "通过了你的好友请求");
			} else {
				s.notify(o.id, u.id, "fans", 0, req.str("validate_info", "请求添加你为好友").trim());
			}
			return Json.obj("result", 0, "state", s.relation(u.id, o.id), "relationstate",
					String.valueOf(s.relation(u.id, o.id)), "otherid", o.id, "userid", u.id);
		};
		a.put("upLookRelation", ask);
		a.put("upLookRelation_t", ask);

		// Withdrawing userid's request to otherid.
		a.put("allOffRelation", req -> {
			User u = s.user(req.str("userid"));
			User o = s.user(req.str("otherid"));
			if (u == null || o == null)
				return Json.result(1);
			if (!s.friends(u.id, o.id))
				s.removeFollow(u.id, o.id);
			return Json.obj("result", 0, "state", s.relation(u.id, o.id));
		});

		// Ending a friendship (both ways).
		a.put("deleteOtherFriendDetailInfo", req -> {
			User u = s.user(req.str("userid"));
			User o = s.user(req.str("otherid"));
			if (u == null || o == null)
				return Json.result(1);
			unfriend(s, u, o);
			return Json.obj("result", 0, "state", 0);
		});

		// FriendListActivity / HomePageFriendActivity: ending several ({"friends":[ids]}).
		a.put("deletefriends", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.result(1);
			for (int id : PhotoActions.ids(req.str("friends"), "friends"))
				if (s.user(id) != null)
					unfriend(s, u, s.user(id));
			return Json.result(0);
		});

		// FriendListActivity: ignoring requests to userid ({"otherids":[ids]}).
		a.put("deleteRequest", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.result(1);
			for (int id : PhotoActions.ids(req.str("otherids"), "otherids"))
				if (!s.friends(u.id, id))
					s.removeFollow(id, u.id);
			return Json.result(0);
		});
	}

	static void unfriend(Store s, User u, User o) {
		s.removeFollow(u.id, o.id);
		s.removeFollow(o.id, u.id);
		u.oftenContacts.remove((Integer) o.id);
		o.oftenContacts.remove((Integer) u.id);
		for (Group g : s.groups.values()) {
			if (g.userId == u.id)
				g.members.remove((Integer) o.id);
			if (g.userId == o.id)
				g.members.remove((Integer) u.id);
		}
	}

	// ---- lists

	private static void registerLists(Map<String, Action> a, final Store s) {
		// FriendListActivity / HomePageFriendActivity: status 4 the friends (with groups), 2 the
		// requests to userid. SimpUserListVO {friends (one-letter fields), allfriendgroup,
		// ICONPATH}.
		Action byGroup = req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.obj("friends", Json.list());
			int status = req.integer("status", 4);
			List<Integer> ids = new ArrayList<Integer>();
			if (status == 2) {
				for (Follow f : s.follows)
					if (f.to == u.id && s.follow(u.id, f.from) == null && s.user(f.from) != null)
						ids.add(f.from);
			} else {
				ids = s.friendsOf(u.id);
			}
			List<Object> friends = Json.list();
			for (int id : ids)
				friends.add(simpUser(s, u, s.user(id)));
			List<Object> groups = Json.list();
			for (Group g : s.groups.values())
				if (g.userId == u.id)
					groups.add(Json.obj("id", g.id, "groupname", g.name, "create_date", g.createDate, "userid", u.id));
			return Json.obj("friends", friends, "allfriendgroup", groups, "ICONPATH", s.baseUrl + "files/");
		};
		a.put("viewfriendgroup", byGroup);
		a.put("newViewByGroup", byGroup);

		// RelationActivity / TogetherFriendsActivity / AllFriendsFragment: the friends of userid
		// (lookrelationPage) or of otherid (newLookotherrelationPage), newest friendship first,
		// before refreshTime; RelationListVO {users, friends, commonFriends}.
		a.put("lookrelationPage", req -> relationPage(s, req, s.user(req.str("userid"))));
		a.put("newLookotherrelationPage", req -> relationPage(s, req, s.user(req.str("otherid"))));
		a.put("selectCommonFriends", req -> relationPage(s, req, s.user(req.str("otherid"))));

		// FriendsBaseInfoActivity: OtherInfoVO {result, otherUserDetailInfo}, with the viewer's
		// switches for them: on the home page (often contacted) and the places left there,
		// trends hidden.
		a.put("findOtherUserDetailInfo", req -> {
			User u = s.user(req.str("userid"));
			User o = s.user(req.str("otherid"));
			if (u == null || o == null)
				return Json.obj("result", "1");
			Map<String, Object> m = Views.user(s, o, u.id);
			m.put("setToMainPage", u.oftenContacts.contains(o.id) ? "1" : "0");
			m.put("mainPageSurplusNum", String.valueOf(Math.max(0, MAX_OFTEN - u.oftenContacts.size())));
			m.put("shieldDynamic", u.shielded.contains(o.id) ? "1" : "0");
			return Json.obj("result", "0", "otherUserDetailInfo", m);
		});

		// CreateFriendGroupActivity: a new group with members (j_friids); LvResultVo.groupid.
		a.put("savefriendgroupname", req -> {
			User u = s.user(req.str("userid"));
			if (u == null || !req.has("groupname"))
				return Json.result(1);
			Group g = s.newGroup(u.id, req.str("groupname"));
			for (int id : PhotoActions.ids(req.str("j_friids"), "j_friids"))
				if (!g.members.contains(id))
					g.members.add(id);
			return Json.obj("result", 0, "groupid", g.id);
		});
		// FriendListActivity: adding members, taking one out, renaming, deleting a group.
		a.put("savefriendgroup", req -> {
			Group g = s.groups.get(req.integer("groupid", 0));
			if (g == null)
				return Json.result(1);
			for (int id : PhotoActions.ids(req.str("j_friids"), "j_friids"))
				if (!g.members.contains(id))
					g.members.add(id);
			return Json.result(0);
		});
		a.put("delfriendgroupbyfriid", req -> {
			Group g = s.groups.get(req.integer("groupid", 0));
			if (g == null)
				return Json.result(1);
			g.members.remove((Integer) req.integer("friendid", 0));
			return Json.result(0);
		});
		a.put("updatefriendgroupname", req -> {
			Group g = s.groups.get(req.integer("groupid", 0));
			if (g == null || !req.has("groupname"))
				return Json.result(1);
			g.name = req.str("groupname");
			return Json.result(0);
		});
		a.put("delfriendgroupname", req -> {
			Group g = s.groups.remove(req.integer("groupid", 0));
			return Json.result(g == null ? 1 : 0);
		});

		// FriendListActivity / HomePageFriendActivity: often-contacted friends; type 0 adds, 2
		// removes ({"friends":[{"userid":..,"sort":..}]} or {"friends":[ids]}).
		a.put("contactsset", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.result(1);
			List<Integer> ids = contactIds(req.str("friends"));
			if (req.integer("type", 0) == 2) {
				u.oftenContacts.removeAll(ids);
			} else {
				for (int id : ids)
					if (s.user(id) != null && !u.oftenContacts.contains(id))
						u.oftenContacts.add(id);
			}
			return Json.result(0);
		});

		// OfenFriendsSortActivity: moves friid between before_friid and after_friid.
		a.put("contactsSort_v250", req -> {
			User u = s.user(req.str("userid"));
			int id = req.integer("friid", 0);
			if (u == null || !u.oftenContacts.contains(id))
				return Json.obj("result", "1", "errorInfo", "排序失败");
			u.oftenContacts.remove((Integer) id);
			int before = req.integer("before_friid", 0), after = req.integer("after_friid", 0);
			int at = u.oftenContacts.indexOf(before);
			if (at >= 0)
				u.oftenContacts.add(at + 1, id);
			else if (u.oftenContacts.indexOf(after) >= 0)
				u.oftenContacts.add(u.oftenContacts.indexOf(after), id);
			else
				u.oftenContacts.add(0, id);
			return Json.obj("result", "0");
		});

		// BlackListActivity: UserListVo.blackUsers.
		a.put("blackUserList", req -> {
			User u = s.user(req.str("userid"));
			List<Object> l = Json.list();
			if (u != null)
				for (int id : u.blacklist)
					if (s.user(id) != null)
						l.add(Views.user(s, s.user(id), u.id));
			return Json.obj("blackUsers", l, "users", l);
		});

		// HomePageFriendActivity: the friends' latest photo times, newest first
		// (DymicRequestIndexVo.friendRefreshDate {friid, refresh_date}); iscommont 1: often
		// contacts only.
		a.put("friendRefreshDate", req -> {
			User u = s.user(req.str("userid"));
			List<Object> l = Json.list();
			if (u == null)
				return Json.obj("friendRefreshDate", l);
			List<long[]> idx = new ArrayList<long[]>();
			for (int id : s.friendsOf(u.id)) {
				if ("1".equals(req.str("iscommont")) && !u.oftenContacts.contains(id))
					continue;
				List<Map<String, Object>> e = Views.entries(s, id, u.id, 0, 1);
				if (!e.isEmpty())
					idx.add(new long[] { id, ((Number) e.get(0).get("create_date")).longValue() + 1 });
			}
			idx.sort((x, y) -> Long.compare(y[1], x[1]));
			for (long[] x : idx)
				l.add(Json.obj("friid", String.valueOf(x[0]), "refresh_date", x[1]));
			return Json.obj("result", 0, "friendRefreshDate", l);
		});

		// HomePageFriendActivity: for each {friid: date} of friendRefreshDate, that friend's
		// photos before date; userVO.friendPhotos [{user, photos}].
		a.put("friendPhotos", req -> {
			User u = s.user(req.str("userid"));
			List<Object> l = Json.list();
			if (u == null)
				return Json.obj("friendPhotos", l);
			try {
				JsonObject o = JsonParser.parseString(req.str("friendRefreshDate", "{}")).getAsJsonObject();
				for (JsonElement e : o.getAsJsonArray("friendRefreshDate"))
					for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
						User f = s.user(kv.getKey());
						if (f == null)
							continue;
						List<Object> photos = Json.list();
						photos.addAll(Views.entries(s, f.id, u.id, kv.getValue().getAsLong(), 6));
						l.add(Json.obj("user", Views.user(s, f, u.id), "photos", photos));
					}
			} catch (Exception e) {
				// nothing asked
			}
			return Json.obj("id", String.valueOf(u.id), "friendPhotos", l);
		});
	}

	/** One SimpUserVO of the friends list, seen by u. */
	private static Map<String, Object> simpUser(Store s, User u, User o) {
		List<Object> groups = Json.list();
		for (Group g : s.groups.values())
			if (g.userId == u.id && g.members.contains(o.id))
				groups.add(Json.obj("id", g.id, "index", g.members.indexOf(o.id)));
		Follow f = s.follow(o.id, u.id);
		return Json.obj("i", String.valueOf(o.id), "s", s.relation(u.id, o.id), "f", letter(o.nickname),
				"c", o.icon == null ? "" : o.icon, "d", 0, "r", u.remarks.get(o.id), "b", o.nickname,
				"t", f == null ? 0 : f.createDate, "m", Views.commonFriends(s, u.id, o.id).size(),
				"p", o.phone != null && u.addressBook.containsKey(o.phone) ? o.phone : null, "z", groups,
				"g", u.photoAlerts.contains(o.id) ? "1" : "0", "y", u.shielded.contains(o.id) ? "1" : "0",
				"a", u.oftenContacts.contains(o.id) ? "1" : "0");
	}

	/** The index letter of a name: its first letter in capitals, "#" when not a Latin letter. */
	static String letter(String name) {
		if (name == null || name.isEmpty())
			return "#";
		char c = Character.toUpperCase(name.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	private static List<Integer> contactIds(String json) {
		List<Integer> ids = new ArrayList<Integer>();
		try {
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			for (JsonElement e : o.getAsJsonArray("friends")) {
				if (e.isJsonObject())
					ids.add(e.getAsJsonObject().get("userid").getAsInt());
				else
					ids.add(Integer.parseInt(e.getAsString()));
			}
		} catch (Exception e) {
			// none
		}
		return ids;
	}

	private static Object relationPage(Store s, Request req, User of) {
		User viewer = s.user(req.str("userid"));
		if (viewer == null || of == null)
			return Json.obj("users", Json.list(), "friends", Json.list(), "commonFriends", Json.list());
		long before = PhotoActions.parseTime(req.str("refreshTime"));
		List<Object[]> fs = new ArrayList<Object[]>();
		for (int id : s.friendsOf(of.id)) {
			long t = Math.max(s.follow(of.id, id).createDate, s.follow(id, of.id).createDate);
			fs.add(new Object[] { t, id });
		}
		fs.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
		List<Object> users = Json.list(), common = Json.list();
		for (Object[] x : fs) {
			long t = (Long) x[0];
			if (before > 0 && t >= before)
				continue;
			Map<String, Object> m = Views.user(s, s.user((Integer) x[1]), viewer.id);
			m.put("update_time", t);
			m.put("friend_date", t);
			if (users.size() < 20)
				users.add(m);
			if (s.friends(viewer.id, (Integer) x[1]) && common.size() < 20)
				common.add(m);
		}
		return Json.obj("userid", String.valueOf(viewer.id), "users", users, "friends", users,
				"commonFriends", common, "fansTotalNum", s.friendsOf(of.id).size(),
				"allFansTotalNum", s.friendsOf(of.id).size(), "lookNum", users.size());
	}

	// ---- finding friends

	private static void registerFinding(Map<String, Action> a, final Store s) {
		// SeachFriendActivity / NewUserAddFriendActivity: people userid is not friends with,
		// nearest first when a place is known (SeachFriendVO.users).
		a.put("recommend", req -> {
			User u = s.user(req.str("userid"));
			List<Object> users = Json.list();
			if (u == null)
				return Json.obj("users", users);
			locate(u, req);
			for (User o : byDistance(s, u))
				if (o != u && s.relation(u.id, o.id) != 3 && !u.blacklist.contains(o.id) && users.size() < 20)
					users.add(Views.user(s, o, u.id));
			return Json.obj("users", users);
		});

		// Searching users by nickname, email, phone or id (SeachFriendVO.users).
		a.put("searchByKeyWord_new", req -> {
			User u = s.user(req.str("userid"));
			String k = req.str("keyword", "").trim().toLowerCase();
			List<Object> users = Json.list();
			if (u == null || k.isEmpty())
				return Json.obj("users", users);
			for (User o : s.users.values()) {
				if (o == u)
					continue;
				if ((o.nickname != null && o.nickname.toLowerCase().contains(k)) || k.equalsIgnoreCase(o.email)
						|| k.equals(o.phone) || k.equals(String.valueOf(o.id)))
					users.add(Views.user(s, o, u.id));
			}
			return Json.obj("users", users);
		});

		// MaybeFriendActivity & co: friends of friends, most common friends first, from indexNum
		// (MaybeFriendVO.memberList with indexNum).
		a.put("findKnowFriends", req -> {
			User u = s.user(req.str("userid"));
			List<Object> l = Json.list();
			if (u == null)
				return Json.obj("result", "1", "memberList", l);
			Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
			for (int f : s.friendsOf(u.id))
				for (int ff : s.friendsOf(f))
					if (ff != u.id && s.relation(u.id, ff) != 3 && !u.blacklist.contains(ff))
						counts.put(ff, counts.getOrDefault(ff, 0) + 1);
			List<Integer> ids = new ArrayList<Integer>(counts.keySet());
			ids.sort((x, y) -> counts.get(y) - counts.get(x));
			int from = Math.max(0, req.integer("indexNum", 0));
			for (int i = from; i < ids.size() && l.size() < 20; i++) {
				Map<String, Object> m = Views.user(s, s.user(ids.get(i)), u.id);
				m.put("indexNum", i);
				l.add(m);
			}
			return Json.obj("result", "0", "friendNum", String.valueOf(ids.size()), "memberList", l, "users", l);
		});

		// NearFriendActivity / HomePageFriendActivity: users who shared a place, nearest first,
		// 20 a page (refreshPage from 0: NearFriendActivity's first load sends 0, its pager 1, 2...;
		// HomePageFriendActivity sends none). NearFriendListVO.nearUsers.
		Action near = req -> {
			User u = s.user(req.str("userid"));
			List<Object> l = Json.list();
			if (u == null)
				return Json.obj("nearUsers", l);
			locate(u, req);
			int page = Math.max(0, req.integer("refreshPage", 0));
			int i = 0;
			for (User o : byDistance(s, u)) {
				if (o == u || o.locationTime == 0)
					continue;
				if (i++ < page * 20 || l.size() >= 20)
					continue;
				Map<String, Object> m = Views.user(s, o, u.id);
				m.put("lat", o.lat);
				m.put("lng", o.lng);
				m.put("content", String.format("%.1fkm", distance(u, o)));
				// When they were there (NearFriendActivity: "... 在这").
				m.put("friend_date", o.locationTime);
				l.add(m);
			}
			return Json.obj("userid", String.valueOf(u.id), "curPage", page, "nearUsers", l);
		};
		a.put("near_users_v_220", near);
		a.put("nearUsers_new", near);

		// AddFriendForSinaActivity / FindFriendActivity: the app's users with a Weibo account
		// (SinaAddFriendVO {result "1", wlist}).
		a.put("newWeiboFriends", req -> {
			User u = s.user(req.str("userid"));
			List<Object> l = Json.list();
			if (u == null)
				return Json.obj("result", "0", "wlist", l);
			for (User o : s.users.values())
				if (o != u && o.weiboId != null && !o.weiboId.isEmpty()) {
					Map<String, Object> m = Views.user(s, o, u.id);
					m.put("weiboname", o.weiboName);
					l.add(m);
				}
			return Json.obj("result", l.isEmpty() ? "0" : "1", "wlist", l, "regNums", l);
		});

		// The address book (linkman_num: {"link_man_num":{name:[numbers]}}, DES-encrypted as hex
		// by the app): kept, and the app's users among the numbers are answered (TelListUserVO /
		// TelListVO regNums).
		a.put("uploadAddressBook", req -> {
			User u = s.user(req.str("userid"));
			List<Object> l = Json.list();
			if (u == null)
				return Json.obj("state", "1", "regNums", l);
			Map<String, List<String>> book = addressBook(req.str("linkman_num", ""));
			for (Map.Entry<String, List<String>> e : book.entrySet())
				for (String num : e.getValue()) {
					String n = num.replaceAll("[^0-9+]", "");
					u.addressBook.put(n, e.getKey());
					User o = s.userByAccount(n.startsWith("+86") ? n.substring(3) : n);
					if (o == null || o == u)
						continue;
					Map<String, Object> m = Views.user(s, o, u.id);
					m.put("linkman_name", e.getKey());
					m.put("linkManName", e.getKey());
					m.put("linkname", e.getKey());
					m.put("linkman_num", num);
					m.put("tel", n);
					m.put("contactPhone", n);
					m.put("isContact", true);
					m.put("isPixshow", true);
					l.add(m);
				}
			return Json.obj("state", "0", "invite_count", String.valueOf(u.inviteCount), "regNums", l);
		});

		// InviteFriendActivity: an invitation link for fri_phone_num (InviteFriendVO), then
		// saving it (saveInviteLink: one invite used, the number kept with otherids, friends who
		// know them; state, error and the invites left); the phone itself texts the link.
		a.put("createInviteLink", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.obj("invite_link", "");
			if (u.inviteLink == null)
				u.inviteLink = s.baseUrl + "invite?u=" + u.id + "&c=" + s.newToken().substring(0, 6);
			return Json.obj("invite_link", u.inviteLink, "invite_count", u.inviteCount);
		});
		a.put("saveInviteLink", req -> {
			User u = s.user(req.str("userid"));
			if (u == null || !req.has("fri_phone_num"))
				return Json.obj("state", 1, "error", "邀请失败", "invite_count", 0);
			if (u.inviteCount <= 0)
				return Json.obj("state", 1, "error", "邀请名额已用完", "invite_count", 0);
			u.inviteCount--;
			u.invited.put(req.str("fri_phone_num"), PhotoActions.ids(req.str("otherids"), "otherids"));
			return Json.obj("state", 0, "error", "", "invite_count", u.inviteCount);
		});
	}

	private static void locate(User u, Request req) {
		double lat = req.dbl("lat", 0), lng = req.dbl("lng", 0);
		if (lat != 0 || lng != 0) {
			u.lat = lat;
			u.lng = lng;
			u.locationTime = Store.now();
		}
	}

	/** Kilometres between two users' last places. */
	static double distance(User a, User b) {
		return Places.km(a.lat, a.lng, b.lat, b.lng);
	}

	private static List<User> byDistance(Store s, User u) {
		List<User> l = new ArrayList<User>(s.users.values());
		l.remove(s.user(Store.SYSTEM_ID));
		if (u.locationTime > 0)
			l.sort((x, y) -> Double.compare(x.locationTime > 0 ? distance(u, x) : 1e9,
					y.locationTime > 0 ? distance(u, y) : 1e9));
		return l;
	}

	/** The names and numbers of an uploaded address book (plain JSON or DESPlus hex). */
	static Map<String, List<String>> addressBook(String v) {
		String json = v.trim();
		if (!json.startsWith("{") && json.matches("[0-9a-fA-F]+") && json.length() % 2 == 0) {
			byte[] data = new byte[json.length() / 2];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) Integer.parseInt(json.substring(2 * i, 2 * i + 2), 16);
			for (String k : DES_KEYS) {
				try {
					Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
					c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(k.getBytes("UTF-8"), 8), "DES"));
					String t = new String(c.doFinal(data), "UTF-8");
					if (t.startsWith("{")) {
						json = t;
						break;
					}
				} catch (Exception e) {
					// another key
				}
			}
		}
		Map<String, List<String>> book = new LinkedHashMap<String, List<String>>();
		try {
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			JsonObject m = o.has("link_man_num") ? o.getAsJsonObject("link_man_num") : o;
			for (Map.Entry<String, JsonElement> e : m.entrySet()) {
				List<String> nums = new ArrayList<String>();
				if (e.getValue().isJsonArray())
					for (JsonElement n : e.getValue().getAsJsonArray())
						nums.add(n.getAsString());
				else
					nums.add(e.getValue().getAsString());
				book.put(e.getKey(), nums);
			}
		} catch (Exception e) {
			// not readable
		}
		return book;
	}

	// ---- per-friend switches and my settings

	private static void registerSwitches(Map<String, Action> a, final Store s) {
		// NewEveryOneFragment / BlackListActivity: state 0 blacklists otherid, 1 takes them off.
		a.put("saveBlackUser", req -> {
			User u = s.user(req.str("userid"));
			User o = s.user(req.str("otherid"));
			if (u == null || o == null)
				return Json.result(1);
			if (req.integer("state", 0) == 1)
				u.blacklist.remove(o.id);
			else
				u.blacklist.add(o.id);
			return Json.result(0);
		});

		// FriendsBaseInfoActivity / NewEveryOneFragment: the remark name (absent: cleared).
		a.put("updateRemarkName", req -> {
			User u = s.user(req.str("userid"));
			User o = s.user(req.str("otherid"));
			if (u == null || o == null)
				return Json.result(1);
			if (req.has("remarkName"))
				u.remarks.put(o.id, req.str("remarkName"));
			else
				u.remarks.remove(o.id);
			return Json.result(0);
		});

		// setToMainPage 1/0: often-contacted or not; shieldDynamic 1/0: hide their trends.
		a.put("updateOtherUserInfoSwitch", req -> {
			User u = s.user(req.str("userid"));
			User o = s.user(req.str("otherid"));
			if (u == null || o == null)
				return Json.result(1);
			if (req.has("setToMainPage")) {
				if (req.integer("setToMainPage", 0) == 1) {
					if (!u.oftenContacts.contains(o.id))
						u.oftenContacts.add(o.id);
				} else {
					u.oftenContacts.remove((Integer) o.id);
				}
			}
			if (req.has("shieldDynamic")) {
				if (req.integer("shieldDynamic", 0) == 1)
					u.shielded.add(o.id);
				else
					u.shielded.remove(o.id);
			}
			if (req.has("remarkName"))
				u.remarks.put(o.id, req.str("remarkName"));
			Map<String, String> sw = u.otherSwitches.computeIfAbsent(o.id, k -> new LinkedHashMap<String, String>());
			for (String k : new String[] { "setToMainPage", "shieldDynamic", "state" })
				if (req.has(k))
					sw.put(k, req.str(k));
			return Json.result(0);
		});

		// NewEveryOneFragment: state 0 hides otherid's trends, 1 shows them again.
		a.put("shieldtrends", req -> {
			User u = s.user(req.str("userid"));
			User o = s.user(req.str("otherid"));
			if (u == null || o == null)
				return Json.result(1);
			if (req.integer("state", 0) == 0)
				u.shielded.add(o.id);
			else
				u.shielded.remove(o.id);
			return Json.result(0);
		});

		// NewEveryOneFragment: photo alerts for j_friends; a_type 0 turns them on, 1 off.
		a.put("userphotoalertset", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.result(1);
			for (int id : PhotoActions.ids(req.str("j_friends"), "j_friends")) {
				if (req.integer("a_type", 0) == 0)
					u.photoAlerts.add(id);
				else
					u.photoAlerts.remove(id);
			}
			return Json.result(0);
		});

		// AddFriendAuthorityActivity: add_friend 1 refuses everyone, friend_validate 1 asks for a
		// message.
		a.put("userfriendset", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.result(1);
			if (req.str("add_friend") != null)
				u.permissions.put("can_add_friend", req.integer("add_friend", 0));
			if (req.str("friend_validate") != null)
				u.permissions.put("add_friend_validate", req.integer("friend_validate", 0));
			return Json.result(0);
		});
	}
}
