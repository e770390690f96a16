// Part of the stub backend (stubs/server): a replacement for the app's own server, which can't be had here.
package com.pelrotix.server;

import com.pelrotix.server.Store.User;

import java.util.List;
import java.util.Map;

/**
 * Start and account actions: version, log in (account or Weibo), tokens, registration by email,
 * phone or nickname, passwords, phone check codes and appeals, bindings, profile fields and the
 * user's switches.
 */
public class AccountActions {

	static void register(Map<String, Action> a, final Store s) {
		registerLogin(a, s);
		registerPhone(a, s);
		registerProfile(a, s);
	}

	private static void registerLogin(Map<String, Action> a, final Store s) {
		// LogoActivity / AboutActivity: VersionPageVO {version: AppVersionVO}
		a.put("version", req -> {
			Store.Version v = s.version;
			return Json.obj("version", Json.obj(
					"versionCode", v.versionCode,
					"versionName", v.versionName,
					"content", v.content,
					"description", v.description,
					"size", v.size,
					"length", v.length,
					"update_date", v.update_date,
					"url", v.url != null ? v.url : s.fileUrl("pixshow.apk")));
		});

		// LoginActivity / LogoActivity: account + password (MD5 hex), or weibo_id + token_key.
		// LoginVO: result "0" and u_token and user on success; anything else is refused.
		a.put("checkLogin", req -> {
			User u;
			if (req.has("weibo_id") && !req.has("account")) {
				u = s.userByWeibo(req.str("weibo_id"));
				if (u == null)
					return Json.obj("result", "2");
				if (req.has("token_key"))
					u.weiboToken = req.str("token_key");
			} else {
				u = s.userByAccount(req.str("account"));
				if (u == null)
					return Json.obj("result", "2");
				String pwd = req.str("password", "");
				if (u.password == null || !(pwd.equals(u.password) || Store.md5Hex(pwd).equals(u.password)))
					return Json.obj("result", "1");
			}
			u.lastLogin = Store.now();
			// RequestLoginThread, after the push bind: the push id to reach this account.
			if (req.has("androidUserId"))
				u.pushUserId = req.str("androidUserId");
			Map<String, Object> user = Views.user(s, u, 0);
			user.put("password", u.password);
			return Json.obj("result", "0", "version", s.version.versionName, "u_token", u.token,
					"user", user);
		});

		// NewUserRegActivity (nickname only) and the Weibo sign-in (weibo_id, token_key,
		// expires_in, sex, iconUrl, intro, weiboname): NewUserRegVO {id, u_token}.
		a.put("simplelogin", req -> {
			User u = null;
			if (req.has("weibo_id"))
				u = s.userByWeibo(req.str("weibo_id"));
			if (u == null) {
				String nick = req.str("weiboname", req.str("nickname"));
				if ((nick == null || nick.trim().isEmpty()) && !req.has("weibo_id"))
					return Json.obj("id", 0);
				u = s.newUser(nick);
				if (req.has("weibo_id")) {
					u.weiboId = req.str("weibo_id");
					u.weiboName = req.str("weiboname");
					u.weiboToken = req.str("token_key");
					u.weiboExpires = req.integer("expires_in", 0);
					u.sex = sex(req.str("sex"));
					u.intro = req.str("intro");
					u.icon = req.str("iconUrl");
					bindWeibo(u, "sina", u.weiboToken, "", u.weiboExpires, u.weiboName);
				}
			}
			u.lastLogin = Store.now();
			return Json.obj("id", u.id, "u_token", u.token);
		});

		// LogoActivity, with a saved userid and no token: GetUTokenByUseridVO.
		a.put("utoken", req -> {
			User u = s.user(req.str("t_userid"));
			if (u == null)
				return Json.obj("error", "1");
			return Json.obj("u_token", u.token, "user", Views.user(s, u, 0));
		});

		// Weibo sign-in: ResultVO.state 0 when an account has this weibo_id, 1 when not.
		a.put("weiboCheck", req -> {
			if (!req.has("weibo_id"))
				return Json.obj("state", -1);
			return Json.obj("state", s.userByWeibo(req.str("weibo_id")) != null ? 0 : 1);
		});

		// RegByEmailActivity: RegByEmailVO; 2001 bad input, 2002 email taken.
		a.put("emailreg", req -> {
			String email = req.str("email", "").trim();
			String pwd = req.str("password", "");
			if (email.isEmpty() || !email.contains("@") || pwd.isEmpty())
				return Json.result(2001);
			if (s.userByAccount(email) != null)
				return Json.result(2002);
			User u = s.newUser(req.str("nickname", email.substring(0, email.indexOf('@'))));
			u.email = email;
			u.password = pwd;
			u.lastLogin = Store.now();
			return Json.obj("result", 0, "id", String.valueOf(u.id), "u_token", u.token);
		});

		// BussinessUtil.getUserConfigInfo: UserInfoPageVO {memberBean, userPermissionBean,
		// weiboStatusList}.
		a.put("getUserInfo", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.obj("result", "0");
			Map<String, Object> perm = Json.obj("id", u.id, "userid", u.id);
			perm.putAll(u.permissions);
			List<Object> weibos = Json.list();
			weibos.addAll(u.weibos.values());
			return Json.obj("result", "1", "memberBean", Views.user(s, u, 0), "userPermissionBean", perm,
					"weiboStatusList", weibos);
		});
	}

	/** Sex as the app's screens keep it (0 女, 1 男); Weibo may send "m"/"f". */
	static int sex(String v) {
		if (v == null)
			return 0;
		if ("m".equalsIgnoreCase(v))
			return 1;
		if ("f".equalsIgnoreCase(v))
			return 0;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean phoneOk(String phone) {
		return phone != null && phone.trim().matches("^(\\+?86)?1\\d{10}$");
	}

	/** Keeps a third-party binding as WeiboStatusVO reads it. */
	static void bindWeibo(User u, String id, String tokenKey, String tokenSecret, long expiresIn, String userinfo) {
		u.weibos.put(id, Json.obj("id", id, "token_key", tokenKey, "token_secret", tokenSecret,
				"create_date", Store.now(), "userid", u.id, "switchStatus", 1, "expires_in", expiresIn,
				"result", 1, "userinfo", userinfo));
	}

	private static void registerPhone(Map<String, Action> a, final Store s) {
		// RegByPhoneActivity ("reg"), BindingPhonePwdActivity / ModificationPhoneActivity
		// ("bind"), ForgetPasswordActivity ("pas"): sends a check code; result 0, 1001 bad number,
		// 1002 number taken, 1010 no such user.
		a.put("validatePhoneNum", req -> {
			String phone = req.str("phonenum", "").trim();
			String state = req.str("state", "reg");
			if (!phoneOk(phone))
				return Json.result(1001);
			User owner = s.userByAccount(phone);
			if ("pas".equals(state)) {
				if (owner == null)
					return Json.result(1010);
			} else if (owner != null) {
				return Json.result(1002);
			}
			s.sendPhoneCode(phone);
			return Json.result(0);
		});

		// PhoneCheckCodeActivity: checks the code, then registers ("reg", with nickname), binds the
		// number to userid ("bind") or signs in its owner ("pas"). {result, id, u_token}; 1006
		// wrong code, 1007 no code in force, 1008 no nickname, 1010 no such user.
		a.put("validatePhoneCode", req -> {
			String phone = req.str("phonenum", "").trim();
			String state = req.str("state", "reg");
			String code = s.phoneCodes.get(phone);
			if (code == null)
				return Json.result(1007);
			if (!code.equals(req.str("code", "").trim()))
				return Json.result(1006);
			User u;
			if ("reg".equals(state)) {
				if (!req.has("nickname"))
					return Json.result(1008);
				if (s.userByAccount(phone) != null)
					return Json.result(1009);
				// After the quick registration (NewUserRegActivity) the app sends that account's
				// userid: the number becomes its account instead of a second one.
				u = s.user(req.str("userid"));
				if (u == null || u.phone != null || u.email != null)
					u = s.newUser(req.str("nickname"));
				u.nickname = req.str("nickname");
				u.phone = phone;
			} else if ("bind".equals(state)) {
				u = s.user(req.str("userid"));
				if (u == null)
					return Json.result(1010);
				User other = s.userByAccount(phone);
				if (other != null && other != u)
					return Json.result(1011);
				u.phone = phone;
			} else if ("pas".equals(state)) {
				u = s.userByAccount(phone);
				if (u == null)
					return Json.result(1010);
			} else {
				return Json.result(1012);
			}
			s.phoneCodes.remove(phone);
			u.lastLogin = Store.now();
			return Json.obj("result", 0, "id", u.id, "u_token", u.token);
		});

		// ReprePhoneActivity: claims back a number another account holds; sends a code to it.
		// 0 sent, 400 the number is not taken, 402 bad number.
		a.put("appealPhone", req -> {
			String phone = req.str("phoneNum", "").trim();
			User u = s.user(req.str("userid"));
			if (!phoneOk(phone))
				return Json.result(402);
			if (u == null)
				return Json.result(1);
			User owner = s.userByAccount(phone);
			if (owner == null || owner == u)
				return Json.result(400);
			s.sendPhoneCode(phone);
			s.appeals.put(u.id, phone);
			return Json.result(0);
		});

		// ReprePhoneActivity step 2: the code moves the number to userid. 0, 70 wrong, 71 expired.
		a.put("appealCodeCheck", req -> {
			User u = s.user(req.str("userid"));
			String phone = u == null ? null : s.appeals.get(u.id);
			if (phone == null || s.phoneCodes.get(phone) == null)
				return Json.result(71);
			if (!s.phoneCodes.get(phone).equals(req.str("code", "").trim()))
				return Json.result(70);
			User owner = s.userByAccount(phone);
			if (owner != null && owner != u)
				owner.phone = null;
			u.phone = phone;
			s.phoneCodes.remove(phone);
			s.appeals.remove(u.id);
			return Json.result(0);
		});

		// ForgetPasswordActivity by email: mails a new password. state 0 sent, 1 no such email.
		a.put("getpass", req -> {
			User u = s.userByAccount(req.str("email"));
			if (u == null || u.email == null)
				return Json.obj("state", 1);
			String pwd = String.valueOf(100000 + new java.util.Random().nextInt(900000));
			u.password = Store.md5Hex(pwd);
			s.send(u.email, "拍秀: 你的新密码是 " + pwd);
			return Json.obj("state", 0);
		});

		// ForgetPasswordActivity by phone: texts a new password. state 0 sent, -1 no such number.
		a.put("resetPassword", req -> {
			User u = s.userByAccount(req.str("account"));
			if (u == null || u.phone == null)
				return Json.obj("state", -1);
			String pwd = String.valueOf(100000 + new java.util.Random().nextInt(900000));
			u.password = Store.md5Hex(pwd);
			s.send(u.phone, "拍秀: 你的新密码是 " + pwd);
			return Json.obj("state", 0);
		});
	}

	private static void registerProfile(Map<String, Action> a, final Store s) {
		// ModifyPwdActivity (with oldpas) / ConfigPwdActivity (setting one): {result, id,
		// u_token}; 3001 bad input, 3002 wrong old password, 3003 the two differ.
		a.put("alterpas", req -> {
			User u = s.user(req.str("userid"));
			String np = req.str("newpas", ""), rp = req.str("repas", "");
			if (u == null || np.isEmpty())
				return Json.result(3001);
			if (!np.equals(rp))
				return Json.result(3003);
			if (req.has("oldpas") && u.password != null && !req.str("oldpas").equals(u.password))
				return Json.result(3002);
			u.password = np;
			return Json.obj("result", 0, "id", u.id, "u_token", u.token);
		});

		// BindingEmailPwdActivity (email + password) / BindingPhonePwdActivity (phone): result
		// "0"; "401" number taken, "501" email taken.
		a.put("bindingAccount", req -> {
			User u = s.user(req.str("userid"));
			String account = req.str("account", "").trim();
			if (u == null || account.isEmpty())
				return Json.obj("result", "1");
			User other = s.userByAccount(account);
			boolean email = account.contains("@");
			if (other != null && other != u)
				return Json.obj("result", email ? "501" : "401");
			if (email) {
				u.email = account;
				if (req.has("password"))
					u.password = req.str("password");
			} else {
				u.phone = account;
			}
			return Json.obj("result", "0");
		});

		// ChangeEmailPwdActivity: result "0", "501" email taken, "1" failed.
		a.put("updateEmail", req -> {
			User u = s.user(req.str("userid"));
			String email = req.str("email", "").trim();
			if (u == null || !email.contains("@"))
				return Json.obj("result", "1");
			User other = s.userByAccount(email);
			if (other != null && other != u)
				return Json.obj("result", "501");
			u.email = email;
			return Json.obj("result", "0");
		});

		// ChangeUserActivity fields.
		a.put("updateNickName", req -> profile(s, req, "nickName"));
		a.put("updateSex", req -> profile(s, req, "sex"));
		a.put("updateBirthday", req -> profile(s, req, "birthday"));
		a.put("updateIntro", req -> profile(s, req, "intro"));

		// ChangeUserActivity & co: the head photo (multipart "headFile"). UploadPhotoVO.
		a.put("uploadhead", req -> {
			User u = s.user(req.str("userid"));
			Request.Upload f = req.files.get("headFile");
			if (u == null || f == null)
				return Json.obj("state", "1");
			u.icon = s.putFile(f.fileName, f.data);
			return Json.obj("state", "0", "name", s.fileUrl(u.icon));
		});

		// ChangeUserActivity: the page behind the profile (HomePageVO) and its friends.
		a.put("myPage", req -> {
			User u = s.user(req.str("userid"));
			if (u == null)
				return Json.result(1);
			List<Object> photos = Json.list();
			for (Store.Photo p : s.photosOf(u.id))
				photos.add(Views.photo(s, p, u.id));
			return Json.obj("result", 0, "userid", u.id, "nickname", u.nickname,
					"user", Views.user(s, u, 0), "photos", photos);
		});
		a.put("userfriends", req -> {
			User u = s.user(req.str("userid"));
			List<Object> users = Json.list();
			if (u != null)
				for (int id : s.friendsOf(u.id))
					users.add(Views.user(s, s.user(id), u.id));
			return Json.obj("users", users);
		});

		// Settings screens: switchInfo is a UserPermissionVO as JSON; every field it carries is
		// kept. ResultVO.result "0".
		a.put("updateSwitch", req -> {
			com.google.gson.JsonObject o;
			try {
				o = com.google.gson.JsonParser.parseString(req.str("switchInfo", "{}")).getAsJsonObject();
			} catch (Exception e) {
				return Json.obj("result", "1");
			}
			User u = o.has("userid") ? s.user(o.get("userid").getAsInt()) : s.user(req.str("userid"));
			if (u == null)
				return Json.obj("result", "1");
			for (String k : o.keySet())
				if (!"id".equals(k) && !"userid".equals(k) && o.get(k).isJsonPrimitive())
					u.permissions.put(k, o.get(k).getAsInt());
			return Json.obj("result", "0");
		});

		// ChangeUserActivity, binding Weibo: result "0" bound to userid, "1" the Weibo account is
		// another user's (ResultVO.user.id names them).
		a.put("findUid", req -> {
			User u = s.user(req.str("userid"));
			if (u == null || !req.has("weibo_id"))
				return Json.obj("result", "-1");
			User other = s.userByWeibo(req.str("weibo_id"));
			if (other != null && other != u)
				return Json.obj("result", "1", "user", Json.obj("id", other.id, "screen_name", other.weiboName));
			bindSina(u, req);
			return Json.obj("result", "0");
		});

		// ChangeUserActivity, after findUid's "1": moves the Weibo account from otherid to userid.
		a.put("changeUid", req -> {
			User u = s.user(req.str("userid"));
			if (u == null || !req.has("weibo_id"))
				return Json.obj("result", "1");
			User other = s.userByWeibo(req.str("weibo_id"));
			if (other != null && other != u) {
				other.weiboId = null;
				other.weiboName = null;
				other.weibos.remove("sina");
			}
			bindSina(u, req);
			return Json.obj("result", "0");
		});
	}

	private static void bindSina(User u, Request req) {
		u.weiboId = req.str("weibo_id");
		u.weiboToken = req.str("token_key");
		u.weiboExpires = req.integer("expires_in", 0);
		if (req.has("weiboname"))
			u.weiboName = req.str("weiboname");
		bindWeibo(u, "sina", u.weiboToken, "", u.weiboExpires, u.weiboName);
	}

	/** One profile field of ChangeUserActivity; the app only checks that an answer came. */
	private static Object profile(Store s, Request req, String field) {
		User u = s.user(req.str("userid"));
		if (u == null || !req.has(field))
			return Json.obj("result", "1");
		String v = req.str(field);
		switch (field) {
		case "nickName":
			u.nickname = v;
			break;
		case "sex":
			u.sex = sex(v);
			break;
		case "birthday":
			u.birthday = v;
			break;
		default:
			u.intro = v;
		}
		return Json.obj("result", "0");
	}
}
