package com.pelrotix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.AddFriendActivity;
import com.pelrotix.apps.ui.activity.AddFriendAuthorityActivity;
import com.pelrotix.apps.ui.activity.AddFriendForTelListActivity;
import com.pelrotix.apps.ui.activity.BlackListActivity;
import com.pelrotix.apps.ui.activity.ConfigActivity;
import com.pelrotix.apps.ui.activity.CreateFriendGroupActivity;
import com.pelrotix.apps.ui.activity.FriendListActivity;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.MyScanningCodeActivity;
import com.pelrotix.apps.ui.activity.OfenFriendsConfigActivity;
import com.pelrotix.apps.ui.activity.OfenFriendsSortActivity;
import com.pelrotix.apps.ui.activity.ScanningCodeActivity;
import com.pelrotix.apps.ui.activity.SearchForFriend;
import com.pelrotix.apps.ui.activity.SelfContactActivity;
import com.pelrotix.apps.ui.activity.TogetherFriendsActivity;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs of the friends screens (J27-J33), against the stub server. The screen is a tall one, so
 * that the friends list's rows all fit on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FriendsTest {
	private AppHost host;
	private Store store;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		store = host.server.store();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Registers an account through the server as the app does and returns it. */
	private Store.User user(String email, String nickname) {
		AppHost.registerByEmail(email, "secret", nickname);
		return store.userByAccount(email);
	}

	/** Logs in as the user and opens the friends list from the home screen's friends button. */
	private FriendListActivity friendsList(String email) {
		Activity home = host.login(email, "secret");
		assertTrue(home instanceof MyPhotoHomeActivity);
		host.tap(home, "friendBtn");
		return host.runUntilShown(FriendListActivity.class, 5000);
	}

	private boolean shows(Activity a, String text) {
		return AppHost.texts(a).contains(text);
	}

	private boolean waitShows(Activity a, String text) {
		return host.runUntil(() -> shows(a, text), 10000);
	}

	/** Taps the positive button of the dialog now showing. */
	private void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil(() -> false, 300);
	}

	/** Taps a text shown in any window (popup menus), as a finger would. */
	@SuppressWarnings("unchecked")
	private void tapText(String text) throws Exception {
		Object wmg = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		Field f = wmg.getClass().getDeclaredField("mViews");
		f.setAccessible(true);
		List<View> roots = new ArrayList<View>((List<View>) f.get(wmg));
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), text);
			if (v != null) {
				while (!v.hasOnClickListeners() && v.getParent() instanceof View)
					v = (View) v.getParent();
				v.performClick();
				host.runUntil(() -> false, 300);
				return;
			}
		}
		throw new AssertionError("no " + text + " on screen");
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null)
					return r;
			}
		return null;
	}

	/** Hands the result of a finished screen back to the screen that started it for a result. */
	private void deliverResult(Activity caller, Activity finished) {
		assertTrue(host.runUntil(finished::isFinishing, 5000));
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		host.runUntil(() -> false, 300);
	}

	/** Long-presses a view's centre, drags it by dx and lets go, as a finger would. */
	private void drag(View grid, View item, float dx) {
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/** The phone's address book (ContactsContract): one contact, Cathy, with a spaced number. */
	public static class AddressBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] cols = projection != null ? projection
					: new String[] { "_id", "display_name", "has_phone_number", "data1", "data2", "contact_id" };
			MatrixCursor c = new MatrixCursor(cols);
			if (!uri.getPath().startsWith("/contacts") && !uri.getPath().contains("phones"))
				return c; // no e-mail addresses
			Object[] row = new Object[cols.length];
			for (int k = 0; k < cols.length; k++)
				row[k] = cols[k].equals("display_name") ? "Cathy" : cols[k].equals("data1") ? "138 0013 8000" : 1;
			c.addRow(row);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void j27_friendsListShowsFriendsAndGroups() {
		Store.User amy = user("amy@example.com", "Amy"), ben = user("ben@example.com", "Ben");
		user("cat@example.com", "Cat");
		store.makeFriends(amy.id, ben.id);
		store.newGroup(amy.id, "Family").members.add(ben.id);

		FriendListActivity list = friendsList("amy@example.com");
		assertTrue(waitShows(list, "Ben"));
		List<String> texts = AppHost.texts(list);
		assertTrue(texts.contains("Family"));
		assertTrue(!texts.contains("Cat"));
		// The group's row holds its member's head and the add cell.
		View family = find(list.getWindow().getDecorView(), "Family");
		GridView grid = (GridView) ((View) family.getParent()).findViewById(
				list.getResources().getIdentifier("grid", "id", list.getPackageName()));
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void j28_aFriendsPageLeadsToCommonFriends() throws Exception {
		Store.User amy = user("amy@example.com", "Amy"), ben = user("ben@example.com", "Ben"),
				cat = user("cat@example.com", "Cat"), dan = user("dan@example.com", "Dan");
		store.makeFriends(amy.id, ben.id);
		store.makeFriends(amy.id, cat.id);
		store.makeFriends(ben.id, cat.id);
		store.makeFriends(ben.id, dan.id);

		FriendListActivity list = friendsList("amy@example.com");
		assertTrue(waitShows(list, "Ben"));
		tapText("Ben");
		Activity page = host.runUntilShown(NewEveryOneFragmentActivity.class, 5000);
		assertNotNull(page);
		assertTrue(host.runUntil(() -> AppHost.view(page, "friendBtn") != null
				&& AppHost.view(page, "friendBtn").isShown(), 10000));
		host.tap(page, "friendBtn");
		Activity common = host.runUntilShown(TogetherFriendsActivity.class, 5000);
		assertTrue(waitShows(common, "Cat"));
		assertTrue(!shows(common, "Dan"));
	}

	@Test
	public void j29_acceptAFriendRequestThenRemoveThem() throws Exception {
		Store.User amy = user("amy@example.com", "Amy"), ben = user("ben@example.com", "Ben");
		// Ben asks Amy, with the app's own request.
		List<NameValuePair> ask = new ArrayList<NameValuePair>();
		ask.add(new BasicNameValuePair("userid", String.valueOf(ben.id)));
		ask.add(new BasicNameValuePair("object_userid", String.valueOf(amy.id)));
		HttpFormUtil.postUrl("upLookRelation", ask, "get");
		assertEquals(2, store.relation(amy.id, ben.id));

		FriendListActivity list = friendsList("amy@example.com");
		host.tap(list, "rightBtn");
		tapText("添加请求");
		assertTrue(waitShows(list, "Ben"));
		host.tap(list, "addBtn");
		confirm();
		assertTrue(host.runUntil(() -> store.friends(amy.id, ben.id), 10000));

		// Back on the friends page, remove him again.
		host.tap(list, "rightBtn");
		tapText("我的好友");
		assertTrue(waitShows(list, "加好友"));
		host.tap(list, "rightBtn");
		tapText("删除好友");
		SelfContactActivity pick = host.runUntilShown(SelfContactActivity.class, 5000);
		assertTrue(waitShows(pick, "Ben"));
		tapText("Ben");
		host.tap(pick, "submit");
		deliverResult(list, pick);
		assertTrue(host.runUntil(() -> store.relation(amy.id, ben.id) == 0, 10000));
	}

	@Test
	public void j30_findAFriendBySearchAndAskThem() {
		Store.User amy = user("amy@example.com", "Amy"), cat = user("cat@example.com", "Cat");
		user("dan@example.com", "Dan");

		FriendListActivity list = friendsList("amy@example.com");
		assertTrue(waitShows(list, "加好友"));
		host.tap(list, "addFriend");
		Activity add = host.runUntilShown(AddFriendActivity.class, 5000);
		host.tap(add, "edittxt");
		Activity search = host.runUntilShown(SearchForFriend.class, 5000);
		AppHost.type(search, "search", "ca");
		assertTrue(waitShows(search, "搜索"));
		host.tap(search, "rightBtn");
		assertTrue(waitShows(search, "Cat"));
		assertTrue(!shows(search, "Dan"));
		host.tap(search, "add_friend_btn");
		confirm();
		assertTrue(host.runUntil(() -> store.relation(amy.id, cat.id) == 1, 10000));
	}

	@Test
	public void j30_findAFriendInThePhonesAddressBook() {
		Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
		Store.User amy = user("amy@example.com", "Amy"), cat = user("cat@example.com", "Cat");
		user("dan@example.com", "Dan");
		cat.phone = "13800138000";

		FriendListActivity list = friendsList("amy@example.com");
		assertTrue(waitShows(list, "加好友"));
		host.tap(list, "addFriend");
		Activity add = host.runUntilShown(AddFriendActivity.class, 5000);
		host.tap(add, "find_friend_contacts");
		Activity tel = host.runUntilShown(AddFriendForTelListActivity.class, 5000);
		confirm(); // may the app read the address book: 好的
		assertTrue(waitShows(tel, "Cat"));
		assertTrue(shows(tel, "Cathy"));
		assertTrue(!shows(tel, "Dan"));
		assertEquals("Cathy", amy.addressBook.get("13800138000"));
		host.tap(tel, "add_friend_btn");
		confirm();
		assertTrue(host.runUntil(() -> store.relation(amy.id, cat.id) == 1, 10000));
	}

	@Test
	public void j30_findAFriendByTheirQrCode() throws Exception {
		Store.User amy = user("amy@example.com", "Amy"), ben = user("ben@example.com", "Ben");
		// Ben's code as his phone shows it, photographed into a picture.
		File picture = File.createTempFile("bencode", ".png");
		picture.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			MyScanningCodeActivity.encode(String.valueOf(ben.id)).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		FriendListActivity list = friendsList("amy@example.com");
		assertTrue(waitShows(list, "加好友"));
		host.tap(list, "addFriend");
		Activity add = host.runUntilShown(AddFriendActivity.class, 5000);
		host.tap(add, "find_friend_takeqr");
		Activity scan = host.runUntilShown(ScanningCodeActivity.class, 5000);
		host.tap(scan, "okBtn");
		// The gallery hands back the picture.
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT, null).addCategory(Intent.CATEGORY_OPENABLE)
				.setType("image/*");
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Activity page = host.runUntilShown(NewEveryOneFragmentActivity.class, 5000);
		assertNotNull(page);
		assertEquals(String.valueOf(ben.id), page.getIntent().getStringExtra("otherid"));
		assertTrue(waitShows(page, "Ben"));
		assertTrue(host.runUntil(() -> AppHost.view(page, "addBtn") != null
				&& AppHost.view(page, "addBtn").isShown(), 10000));
		host.tap(page, "addBtn");
		confirm();
		assertTrue(host.runUntil(() -> store.relation(amy.id, ben.id) == 1, 10000));
	}

	@Test
	public void j31_createAFriendGroup() throws Exception {
		Store.User amy = user("amy@example.com", "Amy"), ben = user("ben@example.com", "Ben");
		store.makeFriends(amy.id, ben.id);

		FriendListActivity list = friendsList("amy@example.com");
		assertTrue(waitShows(list, "Ben"));
		host.tap(list, "rightBtn");
		tapText("新建组");
		SelfContactActivity pick = host.runUntilShown(SelfContactActivity.class, 5000);
		assertTrue(waitShows(pick, "Ben"));
		tapText("Ben");
		host.tap(pick, "submit");
		deliverResult(list, pick);
		CreateFriendGroupActivity create = host.runUntilShown(CreateFriendGroupActivity.class, 5000);
		AppHost.type(create, "groupName", "Climbers");
		host.tap(create, "rightBtn");
		deliverResult(list, create);
		assertTrue(waitShows(list, "Climbers"));
		Store.Group g = store.groups.values().iterator().next();
		assertEquals("Climbers", g.name);
		assertEquals(amy.id, g.userId);
		assertEquals(List.of(ben.id), g.members);
	}

	@Test
	public void j32_oftenContactedFriendsAndTheirOrder() throws Exception {
		Store.User amy = user("amy@example.com", "Amy"), ben = user("ben@example.com", "Ben"),
				cat = user("cat@example.com", "Cat");
		store.makeFriends(amy.id, ben.id);
		store.makeFriends(amy.id, cat.id);

		FriendListActivity list = friendsList("amy@example.com");
		assertTrue(waitShows(list, "我的密友"));
		// The close-friends row's add cell: pick Ben and Cat.
		View rec = find(list.getWindow().getDecorView(), "我的密友");
		GridView grid = (GridView) ((View) rec.getParent()).findViewById(
				list.getResources().getIdentifier("grid", "id", list.getPackageName()));
		grid.getChildAt(grid.getChildCount() - 1).findViewById(
				list.getResources().getIdentifier("myimageview", "id", list.getPackageName())).performClick();
		SelfContactActivity pick = host.runUntilShown(SelfContactActivity.class, 5000);
		assertTrue(waitShows(pick, "Cat"));
		tapText("Ben");
		tapText("Cat");
		host.tap(pick, "submit");
		deliverResult(list, pick);
		assertTrue(host.runUntil(() -> amy.oftenContacts.size() == 2, 10000));
		assertEquals(List.of(ben.id, cat.id), amy.oftenContacts);

		// 设置, then the order: Cat dragged before Ben.
		host.runUntil(() -> false, 1000);
		tapText("设置");
		Activity config = host.runUntilShown(OfenFriendsConfigActivity.class, 5000);
		host.tap(config, "sortOfenFriends");
		Activity sort = host.runUntilShown(OfenFriendsSortActivity.class, 5000);
		ViewGroup heads = (ViewGroup) AppHost.view(sort, "gridview");
		assertEquals(2, heads.getChildCount());
		drag(heads, heads.getChildAt(1), -heads.getChildAt(1).getWidth());
		assertTrue(host.runUntil(() -> amy.oftenContacts.equals(List.of(cat.id, ben.id)), 10000));
	}

	@Test
	public void j33_blacklistAndWhoMayAddMe() throws Exception {
		Store.User amy = user("amy@example.com", "Amy"), cat = user("cat@example.com", "Cat");
		// Amy blacklisted Cat earlier, with the app's own request.
		List<NameValuePair> black = new ArrayList<NameValuePair>();
		black.add(new BasicNameValuePair("userid", String.valueOf(amy.id)));
		black.add(new BasicNameValuePair("otherid", String.valueOf(cat.id)));
		black.add(new BasicNameValuePair("state", "0"));
		HttpFormUtil.postUrl("saveBlackUser", black, "get");

		Activity home = host.login("amy@example.com", "secret");
		shadowOf(home).clickMenuItem(Menu.FIRST + 1);
		Activity config = host.runUntilShown(ConfigActivity.class, 5000);
		host.tap(config, "to_authority_btn");
		Activity authority = host.runUntilShown(AddFriendAuthorityActivity.class, 5000);
		host.tap(authority, "notallow_addfriend_btn");
		assertTrue(host.runUntil(() -> amy.permissions.get("can_add_friend") == 1, 10000));
		authority.finish();

		host.tap(config, "blackname_config");
		Activity blacklist = host.runUntilShown(BlackListActivity.class, 5000);
		assertTrue(waitShows(blacklist, "Cat"));
		host.tap(blacklist, "remove");
		confirm();
		assertTrue(host.runUntil(() -> amy.blacklist.isEmpty(), 10000));
	}
}
