package com.pelrotix.apps;

import static com.pelrotix.apps.AppHost.shows;
import static com.pelrotix.apps.AppHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.pelrotix.apps.ui.activity.AddFriendActivity;
import com.pelrotix.apps.ui.activity.AddFriendAuthorityActivity;
import com.pelrotix.apps.ui.activity.AddFriendForTelListActivity;
import com.pelrotix.apps.ui.activity.BlackListActivity;
import com.pelrotix.apps.ui.activity.CreateFriendGroupActivity;
import com.pelrotix.apps.ui.activity.FootMarkActivity;
import com.pelrotix.apps.ui.activity.FriendListActivity;
import com.pelrotix.apps.ui.activity.HomePageFriendActivity;
import com.pelrotix.apps.ui.activity.InviteFriendActivity;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.MyScanningCodeActivity;
import com.pelrotix.apps.ui.activity.OfenFriendsConfigActivity;
import com.pelrotix.apps.ui.activity.OfenFriendsSortActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.ScanningCodeActivity;
import com.pelrotix.apps.ui.activity.SearchForFriend;
import com.pelrotix.apps.ui.activity.SelfContactActivity;
import com.pelrotix.apps.ui.activity.TogetherFriendsActivity;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Jobs of the friends screens (J27-J33), against the stub server, on the start command's phone
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	@Rule
	public final AppHost host = new AppHost();
	private final Store store = host.server.store();

	/** Logs in as the user and opens the friends list from the home screen's friends button. */
	private FriendListActivity friendsList(String email) {
		Activity home = host.login(email, "secret");
		assertTrue(home instanceof MyPhotoHomeActivity);
		host.tap(home, "friendBtn");
		return host.runUntilShown(FriendListActivity.class, 5000);
	}

	/** Logs in as the user and, from the friends list's 加好友, takes that way (id name) to find friends. */
	private void findFriendsBy(String email, String way) {
		FriendListActivity list = friendsList(email);
		assertTrue(waitShows(list, "加好友"));
		host.tap(list, "addFriend");
		Activity add = host.runUntilShown(AddFriendActivity.class, 5000);
		host.tap(add, way);
	}

	private boolean waitShows(Activity a, String text) {
		return host.runUntil(() -> shows(a, text), 10000);
	}

	/** Taps a text shown in any window (popup menus), as a finger would. */
	@SuppressWarnings("unchecked")
	private void tapText(String text) throws Exception {
		Object wmg = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		Field f = wmg.getClass().getDeclaredField("mViews");
		f.setAccessible(true);
		List<View> roots = new ArrayList<View>((List<View>) f.get(wmg));
		for (int i = roots.size() - 1; i >= 0; i--) {
			if (withText(roots.get(i), text) != null) {
				host.tapText(roots.get(i), text);
				return;
			}
		}
		throw new AssertionError("no " + text + " on screen");
	}

	/** In the SelfContactActivity the caller opened, ticks these friends once the last shows, and submits. */
	private void pickFriends(Activity caller, String... names) throws Exception {
		SelfContactActivity pick = host.runUntilShown(SelfContactActivity.class, 5000);
		assertTrue(waitShows(pick, names[names.length - 1]));
		for (String name : names)
			tapText(name);
		host.tap(pick, "submit");
		host.deliverResult(caller, pick);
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

	/**
	 * The phone's address book (ContactsContract): one contact, Cathy, with a spaced number; or,
	 * with more contacts, Cathy, Danny (139 0013 9000), then others (137 0000 0003, ...).
	 */
	public static class AddressBook extends ContentProvider {
		int contacts = 1;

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
			boolean all = uri.getPath().startsWith("/contacts");
			int one = selection != null && selection.matches(".*= *\\d+") ? Integer.parseInt(selection.replaceAll(".*= *", "")) : 1;
			for (int id = all ? 1 : one; id <= (all ? contacts : one); id++) {
				Object[] row = new Object[cols.length];
				for (int k = 0; k < cols.length; k++)
					row[k] = cols[k].equals("display_name") ? (id == 1 ? "Cathy" : id == 2 ? "Danny" : "Friend " + id)
							: cols[k].equals("data1") ? (id == 1 ? "138 0013 8000" : id == 2 ? "139 0013 9000"
									: String.format("137 0000 %04d", id))
							: cols[k].equals("_id") || cols[k].equals("contact_id") ? id : 1;
				c.addRow(row);
			}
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
		Store.User amy = host.register("amy@example.com", "secret", "Amy"),
				ben = host.register("ben@example.com", "secret", "Ben");
		host.register("cat@example.com", "secret", "Cat");
		store.makeFriends(amy.id, ben.id);
		store.newGroup(amy.id, "Family").members.add(ben.id);

		FriendListActivity list = friendsList("amy@example.com");
		assertTrue(waitShows(list, "Family"));
		// The group's row holds its member's head and the add cell.
		View family = withText(list.getWindow().getDecorView(), "Family");
		GridView grid = (GridView) ((View) family.getParent()).findViewById(
				list.getResources().getIdentifier("grid", "id", list.getPackageName()));
		assertEquals(2, grid.getAdapter().getCount());
		// Ben's row is below the groups: scrolled to, as a finger would.
		ListView rows = (ListView) AppHost.view(list, "listview");
		rows.setSelection(rows.getCount() - 1);
		assertTrue(waitShows(list, "Ben"));
		assertTrue(!AppHost.texts(list).contains("Cat"));
	}

	@Test
	public void j28_aFriendsPageLeadsToCommonFriends() throws Exception {
		Store.User amy = host.register("amy@example.com", "secret", "Amy"),
				ben = host.register("ben@example.com", "secret", "Ben"),
				cat = host.register("cat@example.com", "secret", "Cat"),
				dan = host.register("dan@example.com", "secret", "Dan");
		store.makeFriends(amy.id, ben.id);
		store.makeFriends(amy.id, cat.id);
		store.makeFriends(ben.id, cat.id);
		store.makeFriends(ben.id, dan.id);

		FriendListActivity list = friendsList("amy@example.com");
		assertTrue(waitShows(list, "Ben"));
		tapText("Ben");
		Activity page = host.runUntilShown(NewEveryOneFragmentActivity.class, 5000);
		assertNotNull(page);
		// The page's 共同好友 and 足迹, touched where their words show.
		assertTrue(waitShows(page, "共同好友") && waitShows(page, "足迹"));
		host.tapText(page.getWindow().getDecorView(), "共同好友");
		Activity common = host.runUntilShown(TogetherFriendsActivity.class, 5000);
		assertTrue(waitShows(common, "Cat"));
		assertTrue(!shows(common, "Dan"));
		common.finish();
		host.tapText(page.getWindow().getDecorView(), "足迹");
		Activity footmarks = host.runUntilShown(FootMarkActivity.class, 5000);
		assertEquals(String.valueOf(ben.id), footmarks.getIntent().getStringExtra("otherid"));

		// On the friends screen's 添加朋友 list, Amy asks Eve, seen nearby, to be friends.
		Store.User eve = host.register("eve@example.com", "secret", "Eve");
		synchronized (store) {
			eve.locationTime = System.currentTimeMillis() / 1000;
		}
		Activity friends = host.start(new Intent(AppHost.app(), HomePageFriendActivity.class));
		host.tap(friends, "dynamicBtn");
		host.tapMenuItem("添加朋友");
		assertTrue(waitShows(friends, "Eve"));
		View row = withText(friends.getWindow().getDecorView(), "Eve");
		while (row.findViewById(R.id.addBtn) == null)
			row = (View) row.getParent();
		host.tap(row.findViewById(R.id.addBtn));
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> {
			synchronized (store) {
				return store.relation(amy.id, eve.id) == 1;
			}
		}, 5000));

		// On its 朋友列表, above Amy's often-contacted Ben, she adds Cat there too.
		amy.oftenContacts.add(ben.id);
		host.tap(friends, "dynamicBtn");
		host.tapMenuItem("朋友列表");
		assertTrue(host.runUntil(() -> AppHost.view(friends, "grid") != null && AppHost.view(friends, "grid").isShown()
				&& ((GridView) AppHost.view(friends, "grid")).getChildCount() == 2, 10000));
		GridView often = (GridView) AppHost.view(friends, "grid");
		host.tap(((CustomImageView) often.getChildAt(1).findViewById(R.id.iconImgView)).getImageView());
		pickFriends(friends, "Cat");
		assertTrue(host.runUntil(() -> AppHost.texts(often).contains("Cat"), 10000));
		// The letter bar beside the list shows once her friends are listed.
		assertTrue(AppHost.view(friends, "MyLetterListView01").isShown());
		// A long press on an often-contacted friend offers 删除, and letting go opens nothing.
		drag(often, often.getChildAt(0), 0);
		host.runUntil(() -> false, 500);
		assertTrue(friends == host.current() && shadowOf(AppHost.app()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void j29_acceptAFriendRequestThenRemoveThem() throws Exception {
		Store.User amy = host.register("amy@example.com", "secret", "Amy"),
				ben = host.register("ben@example.com", "secret", "Ben");
		// Ben asks Amy, with the app's own request.
		AppHost.call("upLookRelation", "userid", String.valueOf(ben.id), "object_userid", String.valueOf(amy.id));
		assertEquals(2, store.relation(amy.id, ben.id));

		FriendListActivity list = friendsList("amy@example.com");
		host.tap(list, "rightBtn");
		tapText("添加请求");
		assertTrue(waitShows(list, "Ben"));
		host.tap(list, "addBtn");
		host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> store.friends(amy.id, ben.id), 10000));

		// Back on the friends page, remove him again.
		host.tap(list, "rightBtn");
		tapText("我的好友");
		assertTrue(waitShows(list, "加好友"));
		host.tap(list, "rightBtn");
		tapText("删除好友");
		pickFriends(list, "Ben");
		assertTrue(host.runUntil(() -> store.relation(amy.id, ben.id) == 0, 10000));
	}

	@Test
	public void j30_findAFriendBySearchAndAskThem() {
		Store.User amy = host.register("amy@example.com", "secret", "Amy"),
				cat = host.register("cat@example.com", "secret", "Cat");
		host.register("dan@example.com", "secret", "Dan");

		findFriendsBy("amy@example.com", "edittxt");
		Activity search = host.runUntilShown(SearchForFriend.class, 5000);
		AppHost.type(search, "search", "ca");
		assertTrue(waitShows(search, "搜索"));
		host.tap(search, "rightBtn");
		assertTrue(waitShows(search, "Cat"));
		assertTrue(!shows(search, "Dan"));
		host.tap(search, "add_friend_btn");
		host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> store.relation(amy.id, cat.id) == 1, 10000));
	}

	@Test
	public void j30_findAFriendInThePhonesAddressBook() {
		AddressBook book = Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
		Store.User amy = host.register("amy@example.com", "secret", "Amy"),
				cat = host.register("cat@example.com", "secret", "Cat"),
				dan = host.register("dan@example.com", "secret", "Dan");
		cat.phone = "13800138000";

		findFriendsBy("amy@example.com", "find_friend_contacts");
		Activity tel = host.runUntilShown(AddFriendForTelListActivity.class, 5000);
		assertTrue(waitShows(tel, "Cat"));
		assertTrue(shows(tel, "Cathy"));
		assertTrue(!shows(tel, "Dan"));
		assertEquals("Cathy", amy.addressBook.get("13800138000"));
		host.tap(tel, "add_friend_btn");
		host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> store.relation(amy.id, cat.id) == 1, 10000));

		// A fuller address book, 150 contacts (sent in hundreds): Dan, second in it, is found too.
		dan.phone = "13900139000";
		book.contacts = 150;
		host.tap(tel, "previousBtn");
		host.tap(host.runUntilShown(AddFriendActivity.class, 5000), "find_friend_contacts");
		Activity again = host.runUntilShown(AddFriendForTelListActivity.class, 5000);
		assertTrue(host.runUntil(() -> amy.addressBook.size() == 150, 10000));
		assertTrue(waitShows(again, "Danny"));
		assertTrue(shows(again, "Dan"));
	}

	/** Logs Amy in and opens the invite list, as the friends page's 邀请好友 does (DynamicFragment). */
	private Activity inviteList(Store.User amy) {
		assertTrue(host.login("amy@example.com", "secret") instanceof MyPhotoHomeActivity);
		return host.start(new Intent(AppHost.app(), InviteFriendActivity.class)
				.putExtra("userid", String.valueOf(amy.id)).putExtra("nickname", "Amy"));
	}

	@Test
	public void j30_inviteAContactBySms() throws Exception {
		Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
		Store.User amy = host.register("amy@example.com", "secret", "Amy"),
				ben = host.register("ben@example.com", "secret", "Ben");
		store.makeFriends(amy.id, ben.id);
		Activity invite = inviteList(amy);
		assertTrue(waitShows(invite, "邀请名额剩余 10 次"));
		host.tap(invite, "inviteBtn");
		// Does a friend know Cathy? Ben does.
		host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		pickFriends(invite, "Ben");
		Intent[] sms = new Intent[1];
		assertTrue(host.runUntil(() -> {
			ShadowActivity.IntentForResult next;
			while (sms[0] == null && (next = shadowOf(invite).getNextStartedActivityForResult()) != null)
				sms[0] = Intent.ACTION_SENDTO.equals(next.intent.getAction()) ? next.intent : null;
			return sms[0] != null;
		}, 10000));
		assertEquals("smsto:138 0013 8000", sms[0].getDataString());
		String body = sms[0].getStringExtra("sms_body");
		assertTrue(body, body.contains("Ben") && body.endsWith(amy.inviteLink));
		assertEquals(List.of(ben.id), amy.invited.get("138 0013 8000"));
		assertTrue(waitShows(invite, "邀请名额剩余 9 次"));
	}

	@Test
	public void j30_withdrawARequestFromTheInviteList() {
		Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
		Store.User amy = host.register("amy@example.com", "secret", "Amy"),
				cat = host.register("cat@example.com", "secret", "Cat");
		cat.phone = "13800138000";
		AppHost.call("upLookRelation", "userid", String.valueOf(amy.id), "object_userid", String.valueOf(cat.id));
		Activity invite = inviteList(amy);
		assertTrue(waitShows(invite, "Cat"));
		// Amy's request waits for Cat. She asks to withdraw it, then thinks again: nothing is sent.
		host.tap(invite, "rankBtn");
		host.tapDialog(AlertDialog.BUTTON_NEGATIVE);
		host.runUntil(() -> false, 1000);
		synchronized (store) {
			assertEquals(1, store.unread(cat.id, "fans").size());
		}
		host.tap(invite, "rankBtn");
		host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> store.relation(amy.id, cat.id) == 0, 10000));
	}

	@Test
	public void j30_findAFriendByTheirQrCode() throws Exception {
		Store.User amy = host.register("amy@example.com", "secret", "Amy"),
				ben = host.register("ben@example.com", "secret", "Ben");
		// Ben's code as his phone shows it, photographed into a picture.
		File picture = File.createTempFile("bencode", ".png");
		picture.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			MyScanningCodeActivity.encode(String.valueOf(ben.id)).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		findFriendsBy("amy@example.com", "find_friend_takeqr");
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
		host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> store.relation(amy.id, ben.id) == 1, 10000));
	}

	@Test
	public void j31_createAFriendGroup() throws Exception {
		Store.User amy = host.register("amy@example.com", "secret", "Amy"),
				ben = host.register("ben@example.com", "secret", "Ben");
		store.makeFriends(amy.id, ben.id);

		FriendListActivity list = friendsList("amy@example.com");
		assertTrue(waitShows(list, "Ben"));
		host.tap(list, "rightBtn");
		tapText("新建组");
		pickFriends(list, "Ben");
		CreateFriendGroupActivity create = host.runUntilShown(CreateFriendGroupActivity.class, 5000);
		AppHost.type(create, "groupName", "Climbers");
		host.tap(create, "rightBtn");
		host.deliverResult(list, create);
		assertTrue(waitShows(list, "Climbers"));
		Store.Group g = store.groups.values().iterator().next();
		assertEquals("Climbers", g.name);
		assertEquals(amy.id, g.userId);
		assertEquals(List.of(ben.id), g.members);
	}

	@Test
	public void j32_oftenContactedFriendsAndTheirOrder() throws Exception {
		Store.User amy = host.register("amy@example.com", "secret", "Amy"),
				ben = host.register("ben@example.com", "secret", "Ben"),
				cat = host.register("cat@example.com", "secret", "Cat");
		store.makeFriends(amy.id, ben.id);
		store.makeFriends(amy.id, cat.id);

		FriendListActivity list = friendsList("amy@example.com");
		assertTrue(waitShows(list, "我的密友"));
		// The close-friends row's add cell: pick Ben and Cat.
		View rec = withText(list.getWindow().getDecorView(), "我的密友");
		GridView grid = (GridView) ((View) rec.getParent()).findViewById(
				list.getResources().getIdentifier("grid", "id", list.getPackageName()));
		host.tap(grid.getChildAt(grid.getChildCount() - 1).findViewById(
				list.getResources().getIdentifier("myimageview", "id", list.getPackageName())));
		pickFriends(list, "Ben", "Cat");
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
		Store.User amy = host.register("amy@example.com", "secret", "Amy"),
				cat = host.register("cat@example.com", "secret", "Cat");
		// Amy blacklisted Cat earlier, with the app's own request.
		AppHost.call("saveBlackUser", "userid", String.valueOf(amy.id), "otherid", String.valueOf(cat.id),
				"state", "0");

		Activity home = host.login("amy@example.com", "secret");
		Activity config = host.menuSettings(home);
		host.tap(config, "to_authority_btn");
		Activity authority = host.runUntilShown(AddFriendAuthorityActivity.class, 5000);
		host.tap(authority, "notallow_addfriend_btn");
		assertTrue(host.runUntil(() -> amy.permissions.get("can_add_friend") == 1, 10000));
		authority.finish();

		host.tap(config, "blackname_config");
		Activity blacklist = host.runUntilShown(BlackListActivity.class, 5000);
		assertTrue(waitShows(blacklist, "Cat"));
		// Her head opens her photos (started from the application's context).
		host.tap(blacklist, "icon");
		Activity hers = host.runUntilShown(NewEveryOneFragmentActivity.class, 5000);
		assertEquals(String.valueOf(cat.id), hers.getIntent().getStringExtra("otherid"));
		hers.finish();
		host.tap(blacklist, "remove");
		host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> amy.blacklist.isEmpty(), 10000));
	}
}
