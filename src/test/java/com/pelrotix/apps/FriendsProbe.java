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

	@Test
	public void probe() {
		AppHost.registerByEmail("amy@example.com", "secret1", "Amy");
		AppHost.registerByEmail("ben@example.com", "secret2", "Ben");
		AppHost.registerByEmail("cat@example.com", "secret3", "Cat");
		Store st = host.server.store();
		Store.User amy = st.userByAccount("amy@example.com"), ben = st.userByAccount("ben@example.com"),
				cat = st.userByAccount("cat@example.com");
		st.makeFriends(amy.id, ben.id);
		st.makeFriends(cat.id, ben.id);
		st.newGroup(amy.id, "Family").members.add(ben.id);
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
		if (all || w.contains("ofen")) open("OfenContactActivity");
		if (all || w.contains("black")) open("BlackListActivity");
		if (all || w.contains("auth")) open("AddFriendAuthorityActivity");
		if (all || w.contains("cfg")) open("ConfigAddFriendActivity", "userid", me, "nickname", "Amy");
	}
}
