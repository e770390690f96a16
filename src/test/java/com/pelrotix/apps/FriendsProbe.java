package com.pelrotix.apps;

import android.app.Activity;
import android.content.Intent;

import com.pelrotix.apps.base.Global;
import com.pelrotix.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Scratch probe (to be deleted). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FriendsProbe {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private void open(String cls, Object... extras) {
		System.out.println("=== OPEN " + cls);
		try {
			Intent i = new Intent();
			i.setClassName(AppHost.app(), "com.pelrotix.apps.ui.activity." + cls);
			for (int k = 0; k < extras.length; k += 2) {
				Object v = extras[k + 1];
				if (v instanceof String) i.putExtra((String) extras[k], (String) v);
				else if (v instanceof Integer) i.putExtra((String) extras[k], (Integer) v);
				else if (v instanceof Boolean) i.putExtra((String) extras[k], (Boolean) v);
				else if (v instanceof java.io.Serializable) i.putExtra((String) extras[k], (java.io.Serializable) v);
			}
			Activity a = host.start(i);
			host.runUntil(() -> false, 2500);
			Activity c = host.current();
			System.out.println("=== SHOWN " + cls + " current=" + c.getClass().getSimpleName() + " texts=" + AppHost.texts(c));
		} catch (Throwable t) {
			System.out.println("=== FAIL " + cls + " " + t);
			t.printStackTrace(System.out);
		}
	}

	/** The phone's address book: one contact per {name, number}. */
	public static class Contacts extends android.content.ContentProvider {
		static String[][] people = { { "Cathy", "138 0013 8000" }, { "Nobody", "13900000000" } };
		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(android.net.Uri uri, String[] p, String sel, String[] args, String order) {
			String path = uri.getPath();
			boolean contacts = path.startsWith("/contacts"), phones = path.contains("phones");
			String[] cols = p != null ? p : new String[] { "_id", "display_name", "has_phone_number", "data1", "data2", "contact_id", "sort_key" };
			android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
			if (!contacts && !phones)
				return c;
			String only = sel == null ? (args != null && args.length > 0 ? args[0] : null) : sel.replaceAll("[^0-9]", "");
			for (int i = 0; i < people.length; i++) {
				if (only != null && !only.isEmpty() && Integer.parseInt(only) != i + 1)
					continue;
				Object[] row = new Object[cols.length];
				for (int k = 0; k < cols.length; k++)
					switch (cols[k]) {
					case "_id": case "contact_id": row[k] = i + 1; break;
					case "display_name": case "sort_key": row[k] = people[i][0]; break;
					case "has_phone_number": row[k] = 1; break;
					case "data1": row[k] = people[i][1]; break;
					case "data2": row[k] = 2; break;
					}
				c.addRow(row);
			}
			return c;
		}
		@Override public String getType(android.net.Uri uri) { return null; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void probe() {
		org.robolectric.Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		AppHost.registerByEmail("amy@example.com", "secret1", "Amy");
		AppHost.registerByEmail("ben@example.com", "secret2", "Ben");
		AppHost.registerByEmail("cat@example.com", "secret3", "Cat");
		Store st = host.server.store();
		Store.User amy = st.userByAccount("amy@example.com"), ben = st.userByAccount("ben@example.com"),
				cat = st.userByAccount("cat@example.com");
		st.makeFriends(amy.id, ben.id);
		st.makeFriends(cat.id, ben.id);
		st.newGroup(amy.id, "Family").members.add(ben.id);
		cat.phone = "13800138000";
		AppHost.registerByEmail("dan@example.com", "secret4", "Dan");
		Store.User dan = st.userByAccount("dan@example.com");
		dan.weiboId = "55501"; dan.weiboName = "DanOnWeibo";
		dan.lat = 39.9; dan.lng = 116.4; dan.locationTime = Store.now();
		st.addPhoto(ben.id, new byte[] { 1, 2, 3 }, "Ben's cat");
		if (System.getProperty("icon") != null) amy.icon = st.putFile("h.jpg", new byte[] { 1 });
		host.login("amy@example.com", "secret1");
		String me = String.valueOf(amy.id), b = String.valueOf(ben.id), c = String.valueOf(cat.id);
		String[] what = System.getProperty("probe", "all").split(",");
		java.util.List<String> w = java.util.Arrays.asList(what);
		boolean all = w.contains("all");
		if (all || w.contains("list")) open("FriendListActivity");
		if (all || w.contains("demo")) open("demo.FriendListActivity");
		if (all || w.contains("allf")) open("AllFriendsListActivity", "otherid", b, "otherNickname", "Ben");
		if (all || w.contains("home")) open("HomePageFriendActivity");
		com.pelrotix.apps.bean.userVO u = new com.pelrotix.apps.bean.userVO();
		u.userid = b;
		if (all || w.contains("base")) open("FriendsBaseInfoActivity", "user", u);
		if (all || w.contains("together")) open("TogetherFriendsActivity", "userid", me, "otherid", c, "other_nickname", "Cat", "nickname", "Amy");
		if (all || w.contains("relation")) open("RelationActivity", "userid", me, "otherid", b, "other_nickname", "Ben", "nickname", "Amy");
		if (all || w.contains("request")) open("RequestActivity");
		if (all || w.contains("add")) open("AddFriendActivity");
		if (all || w.contains("find")) open("FindFriendActivity", "otherTo", 1);
		if (all || w.contains("seach")) open("SeachFriendActivity", "userid", me, "nickname", "Amy");
		if (all || w.contains("search")) open("SearchForFriend");
		if (all || w.contains("maybe")) open("MaybeFriendActivity", "userid", me, "nickname", "Amy");
		if (all || w.contains("maybe2")) open("AddFriendForMaybeFriendActivity");
		if (all || w.contains("sina")) open("AddFriendForSinaActivity");
		if (all || w.contains("tel")) open("AddFriendForTelListActivity");
		if (all || w.contains("phone")) open("PhoneContactActivity");
		if (all || w.contains("invite")) open("InviteFriendActivity");
		if (all || w.contains("near")) open("NearFriendActivity");
		if (all || w.contains("myqr")) open("MyScanningCodeActivity");
		if (w.contains("hometabs")) {
			open("HomePageFriendActivity");
			Activity h = host.current();
			for (String id : new String[] { "topMenu1", "topMenu2", "topMenu3" }) {
				try {
					host.tap(h, id);
					host.runUntil(() -> false, 2000);
					System.out.println("=== TAB " + id + " texts=" + AppHost.texts(h));
				} catch (Throwable t) { System.out.println("=== TAB FAIL " + id + " " + t); t.printStackTrace(System.out); }
			}
			for (String item : new String[] { "朋友列表", "常联系人", "朋友动态" }) {
				try {
					host.tap(h, "dynamicBtn");
					FriendsTestTap.tapText(host, item);
					host.runUntil(() -> false, 2000);
					System.out.println("=== MENU " + item + " texts=" + AppHost.texts(h));
					android.widget.ListView lv = (android.widget.ListView) AppHost.view(h, "friendlistview");
					System.out.println("=== LV adapter=" + lv.getAdapter() + " count=" + (lv.getAdapter() == null ? -1 : lv.getAdapter().getCount()) + " raw=" + lv.getCount() + " children=" + lv.getChildCount() + " h=" + lv.getHeight());
					for (int k = 0; k < lv.getChildCount(); k++) System.out.println("=== CHILD " + k + " " + AppHost.texts(lv.getChildAt(k)) + " h=" + lv.getChildAt(k).getHeight());
				} catch (Throwable t) { System.out.println("=== MENU FAIL " + item + " " + t); t.printStackTrace(System.out); }
			}
		}
		if (w.contains("baseops")) {
			open("FriendsBaseInfoActivity", "user", u);
			Activity b2 = host.current();
			try {
				host.tap(b2, "setToMainPage");
				host.runUntil(() -> false, 1500);
				System.out.println("=== after setToMainPage often=" + amy.oftenContacts + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
				host.tap(b2, "shieldDynamic");
				org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
				host.runUntil(() -> false, 1500);
				System.out.println("=== after shield shielded=" + amy.shielded);
				host.tap(b2, "addRemarkName");
				host.runUntil(() -> false, 1000);
				Activity rp = host.current();
				System.out.println("=== remark screen " + rp.getClass().getSimpleName() + " " + AppHost.texts(rp));
				host.tap(b2, "deleteFriend");
				org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
				host.runUntil(() -> false, 1500);
				System.out.println("=== after delete friends=" + st.friends(amy.id, ben.id) + " finishing=" + b2.isFinishing());
			} catch (Throwable t) { System.out.println("=== BASE FAIL " + t); t.printStackTrace(System.out); }
		}
		if (w.contains("qr")) {
			try {
				android.graphics.Bitmap bm = com.pelrotix.apps.ui.activity.MyScanningCodeActivity.encode("10002");
				System.out.println("=== QR roundtrip: " + com.pelrotix.apps.ui.activity.ScanningCodeActivity.decode(bm));
				java.io.File f = java.io.File.createTempFile("qrcode", ".png");
				java.io.FileOutputStream out = new java.io.FileOutputStream(f);
				System.out.println("=== compress " + bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out));
				out.close();
				System.out.println("=== file size " + f.length());
				android.graphics.Bitmap back = android.graphics.BitmapFactory.decodeFile(f.getPath());
				System.out.println("=== QR from file: " + back + " " + (back == null ? "" : back.getWidth() + "x" + back.getHeight() + " px0=" + Integer.toHexString(back.getPixel(0, 0)) + " " + com.pelrotix.apps.ui.activity.ScanningCodeActivity.decode(back)));
				java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < 400; y++) for (int x = 0; x < 400; x++) img.setRGB(x, y, bm.getPixel(x, y));
				java.io.File f2 = java.io.File.createTempFile("qr2", ".png");
				javax.imageio.ImageIO.write(img, "png", f2);
				android.graphics.Bitmap back2 = android.graphics.BitmapFactory.decodeFile(f2.getPath());
				System.out.println("=== QR from awt file: " + (back2 == null ? null : back2.getWidth() + "x" + back2.getHeight() + " " + com.pelrotix.apps.ui.activity.ScanningCodeActivity.decode(back2)));
			} catch (Throwable t) { System.out.println("=== QR FAIL " + t); }
		}
		if (all || w.contains("ofen")) open("OfenContactActivity");
		if (all || w.contains("black")) open("BlackListActivity");
		if (all || w.contains("auth")) open("AddFriendAuthorityActivity");
		if (all || w.contains("cfg")) open("ConfigAddFriendActivity", "userid", me, "nickname", "Amy");
	}

	static class FriendsTestTap {
		@SuppressWarnings("unchecked")
		static void tapText(AppHost host, String text) throws Exception {
			Object wmg = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			java.lang.reflect.Field f = wmg.getClass().getDeclaredField("mViews");
			f.setAccessible(true);
			java.util.List<android.view.View> roots = new java.util.ArrayList<android.view.View>((java.util.List<android.view.View>) f.get(wmg));
			for (int i = roots.size() - 1; i >= 0; i--) {
				android.view.View v = find(roots.get(i), text);
				if (v != null) {
					while (!v.hasOnClickListeners() && v.getParent() instanceof android.view.View)
						v = (android.view.View) v.getParent();
					v.performClick();
					host.runUntil(() -> false, 300);
					return;
				}
			}
			throw new AssertionError("no " + text);
		}
		static android.view.View find(android.view.View v, String text) {
			if (v.getVisibility() != android.view.View.VISIBLE) return null;
			if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString().trim())) return v;
			if (v instanceof android.view.ViewGroup)
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
					android.view.View r = find(((android.view.ViewGroup) v).getChildAt(i), text);
					if (r != null) return r;
				}
			return null;
		}
	}
}
