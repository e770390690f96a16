package com.pelrotix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.DynamicTrendsShowActivity;
import com.pelrotix.apps.ui.activity.MessageListActivity;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.fragment.DynamicFragmentActivity;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.server.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs of the messages, the chat and the friends' trends, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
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

	/** Registers an account as RegByEmailActivity does and returns it. */
	private Store.User register(String email, String password, String nickname) {
		AppHost.registerByEmail(email, password, nickname);
		return store.userByAccount(email);
	}

	/** A signed request made for another user (the friend acting on the other phone). */
	private static String call(String action, String... keyValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < keyValues.length; i += 2)
			params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		return HttpFormUtil.postUrl(action, params, "get");
	}

	/**
	 * Runs the app until the condition holds, letting the phone's clock go on (the screens post
	 * their loads with a delay).
	 */
	private boolean waitFor(BooleanSupplier done, long millis) {
		return host.runUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		}, millis);
	}

	@Test
	public void j34_newCommentShowsInMessages() {
		Store.User ann = register("ann@example.com", "secret1", "Ann");
		Store.User bob = register("bob@example.com", "secret2", "Bob");
		store.makeFriends(ann.id, bob.id);
		Store.Photo p = store.addPhoto(ann.id, new byte[] { 1, 2, 3 }, "海边");
		call("insertReview", "userid", String.valueOf(bob.id), "reviewuserid", String.valueOf(bob.id),
				"photoid", String.valueOf(p.id), "content", "真好看");

		Activity home = host.login("ann@example.com", "secret1");
		assertTrue(home instanceof MyPhotoHomeActivity);
		assertTrue(host.runUntil(() -> AppHost.view(home, "messageLayout") != null
				&& AppHost.view(home, "messageLayout").isShown(), 10000));
		host.tap(home, "messageLayout");
		MessageListActivity list = host.runUntilShown(MessageListActivity.class, 5000);
		assertNotNull(list);
		assertTrue(waitFor(() -> AppHost.texts(list).contains("真好看"), 10000));
		assertTrue(AppHost.texts(list).contains("Bob"));
		assertEquals(0, store.unread(ann.id, null).size());
	}

	/** Two quick taps of a finger on a view. */
	private static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		int[] at = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		long[] when = { t, t + 60, t + 160, t + 220 };
		for (int i = 0; i < at.length; i++) {
			MotionEvent e = MotionEvent.obtain(i < 2 ? t : t + 160, when[i], at[i], 10, 10, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void j36_friendsTrendsShowAndLike() {
		Store.User ann = register("ann@example.com", "secret1", "Ann");
		Store.User bob = register("bob@example.com", "secret2", "Bob");
		store.makeFriends(ann.id, bob.id);
		Store.Photo single = store.addPhoto(bob.id, new byte[] { 1, 2, 3 }, "海边");
		single.place = "青岛";
		single.takeDate -= 3 * 3600;
		for (int i = 0; i < 2; i++)
			store.addPhoto(bob.id, new byte[] { 4, 5, 6 }, "山顶").takeDate -= i * 600;

		long t0 = System.currentTimeMillis();
		Activity home = host.login("ann@example.com", "secret1");
		System.out.println("TIME login " + (System.currentTimeMillis() - t0));
		host.tap(home, "dynamicBtn");
		Activity trends = host.runUntilShown(DynamicFragmentActivity.class, 5000);
		assertTrue(waitFor(() -> AppHost.texts(trends).contains("Bob"), 8000));
		System.out.println("TIME trends " + (System.currentTimeMillis() - t0));
		ListView list = (ListView) AppHost.view(trends, "listview");
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.texts(list.getChildAt(i)).contains("Bob"))
				row = list.getChildAt(i);
		// The row holds the burst of two (newest) and the single photo in Qingdao.
		CustomImageView burst = (CustomImageView) row.findViewById(R.id.big_pic_1);
		CustomImageView qingdao = (CustomImageView) row.findViewById(R.id.big_pic_2);
		assertEquals("青岛 3小时前", ((TextView) row.findViewById(R.id.dyname_addr2)).getText().toString());
		doubleTap(qingdao.getImageView());
		assertTrue(waitFor(() -> store.like(single.id, ann.id) != null, 5000));
		System.out.println("TIME like " + (System.currentTimeMillis() - t0));
		assertEquals(1, store.unread(bob.id, "like").size());

		burst.getImageView().performClick();
		Activity show = host.runUntilShown(DynamicTrendsShowActivity.class, 5000);
		assertTrue(waitFor(() -> AppHost.texts(show).contains("30分钟连续拍摄2张"), 5000));
		System.out.println("TIME show " + (System.currentTimeMillis() - t0));
	}

	@Test
	public void probe_login() {
		register("ann@example.com", "secret1", "Ann");
		long t0 = System.currentTimeMillis();
		Activity login = host.start(new android.content.Intent(AppHost.app(), com.pelrotix.apps.ui.activity.LoginActivity.class));
		System.out.println("TIME start " + (System.currentTimeMillis() - t0));
		AppHost.type(login, "emailTxt", "ann@example.com");
		AppHost.type(login, "pwdTxt", "secret1");
		host.tap(login, "loginBtn");
		System.out.println("TIME tapped " + (System.currentTimeMillis() - t0));
		for (int i = 0; i < 16; i++) {
			host.runUntil(() -> false, 1000);
			System.out.println("TIME " + (System.currentTimeMillis() - t0) + " " + host.current() + " " + host.started.size());
		}
	}

	private Activity settings(Activity home) {
		shadowOf(home).clickMenuItem(android.view.Menu.FIRST + 1);
		return host.runUntilShown(com.pelrotix.apps.ui.activity.ConfigActivity.class, 5000);
	}

	@Test
	public void probe_chat() {
		Store.User ann = register("ann@example.com", "secret1", "Ann");
		store.systemSays(ann.id, "欢迎使用拍秀");
		Activity home = host.login("ann@example.com", "secret1");
		Activity config = settings(home);
		System.out.println("PROBE config=" + config);
		host.tap(config, "return_idea_btn");
		Activity chat = host.runUntilShown(com.pelrotix.apps.ui.activity.ChatActivity.class, 5000);
		System.out.println("PROBE chat=" + chat);
		waitFor(() -> AppHost.texts(chat).contains("欢迎使用拍秀"), 5000);
		System.out.println("PROBE texts=" + AppHost.texts(chat));
		AppHost.type(chat, "messageEdit", "照片上传不了");
		host.tap(chat, "sendBtn");
		waitFor(() -> false, 1500);
		System.out.println("PROBE texts=" + AppHost.texts(chat) + " chats=" + store.chats.size());
		android.content.Intent push = new android.content.Intent("com.baidu.android.pushservice.action.MESSAGE");
		push.setPackage(AppHost.app().getPackageName());
		push.putExtra("message_string", "{\"title\":\"拍秀\",\"description\":\"拍秀小秘书: 收到\",\"custom_content\":\"{\\\"remindType\\\":\\\"1\\\",\\\"uri\\\":\\\"{\\\\\\\"action\\\\\\\":\\\\\\\"chat\\\\\\\",\\\\\\\"content\\\\\\\":\\\\\\\"收到\\\\\\\",\\\\\\\"mesid\\\\\\\":\\\\\\\"9\\\\\\\"}\\\"}\"}");
		System.out.println("PROBE push=" + push.getStringExtra("message_string"));
		AppHost.app().sendBroadcast(push);
		waitFor(() -> false, 1500);
		System.out.println("PROBE texts=" + AppHost.texts(chat));
		android.app.NotificationManager nm = (android.app.NotificationManager) AppHost.app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		System.out.println("PROBE notes=" + shadowOf(nm).getAllNotifications());
		for (android.app.Notification n : shadowOf(nm).getAllNotifications()) System.out.println("PROBE note " + n.extras);
	}

	@Test
	public void probe_msgconfig() {
		Store.User ann = register("ann@example.com", "secret1", "Ann");
		Activity home = host.login("ann@example.com", "secret1");
		Activity config = settings(home);
		host.tap(config, "message_config");
		Activity mc = host.runUntilShown(com.pelrotix.apps.ui.activity.MessageConfigActivity.class, 5000);
		System.out.println("PROBE mc=" + mc + " texts=" + AppHost.texts(mc) + " perms=" + ann.permissions);
		host.tap(mc, "mysoundbtn");
		waitFor(() -> false, 1500);
		System.out.println("PROBE toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " perms=" + ann.permissions + " push=" + com.pelrotix.apps.base.Constants.baidupushUserId);
	}

	@Test
	public void probe_backups() {
		Store.User ann = register("ann@example.com", "secret1", "Ann");
		Store.User bob = register("bob@example.com", "secret2", "Bob");
		store.makeFriends(ann.id, bob.id);
		Store.Photo p = store.addPhoto(ann.id, new byte[] { 1, 2, 3 }, "海边");
		call("insertReview", "userid", String.valueOf(bob.id), "reviewuserid", String.valueOf(bob.id),
				"photoid", String.valueOf(p.id), "content", "真好看");
		Activity home = host.login("ann@example.com", "secret1");
		Activity config = settings(home);
		host.tap(config, "message_list_btn");
		Activity ml = host.runUntilShown(MessageListActivity.class, 5000);
		waitFor(() -> AppHost.texts(ml).contains("真好看"), 5000);
		System.out.println("PROBE ml=" + AppHost.texts(ml));
		Activity f = host.start(new android.content.Intent(AppHost.app(), com.pelrotix.apps.ui.activity.MessageListActivity_Fragment.class));
		waitFor(() -> AppHost.texts(f).contains("真好看"), 3000);
		System.out.println("PROBE frag=" + AppHost.texts(f));
		Activity b = host.start(new android.content.Intent(AppHost.app(), com.pelrotix.apps.ui.activity.MessageListActivity_base_backup.class));
		waitFor(() -> AppHost.texts(b).contains("真好看"), 3000);
		System.out.println("PROBE backup=" + AppHost.texts(b));
	}

	@Test
	public void probe_olddyn() {
		Store.User ann = register("ann@example.com", "secret1", "Ann");
		Store.User bob = register("bob@example.com", "secret2", "Bob");
		store.makeFriends(ann.id, bob.id);
		store.addPhoto(bob.id, new byte[] { 1, 2, 3 }, "海边").place = "青岛";
		ann.oftenContacts.add(bob.id);
		host.login("ann@example.com", "secret1");
		com.pelrotix.apps.bean.userVO u = new com.pelrotix.apps.bean.userVO();
		u.id = String.valueOf(bob.id);
		u.nickname = "Bob";
		java.util.List<com.pelrotix.apps.bean.userVO> users = new java.util.ArrayList<>();
		users.add(u);
		com.pelrotix.apps.utils.IntentUtils.jump2OhterDycmic(host.current(), users);
		Activity d = host.runUntilShown(com.pelrotix.apps.ui.activity.DynamicActivity.class, 5000);
		waitFor(() -> AppHost.texts(d).contains("Bob"), 5000);
		System.out.println("PROBE olddyn=" + d + " " + AppHost.texts(d));
		Intent i = new Intent(AppHost.app(), com.pelrotix.apps.ui.activity.DynamicDialogActivity.class);
		i.putExtra("photoids", "'1'");
		i.putExtra("photoNum", 1);
		i.putExtra("userid", String.valueOf(ann.id));
		Activity dd = host.start(i);
		waitFor(() -> AppHost.texts(dd).contains("青岛"), 5000);
		System.out.println("PROBE dialog=" + dd + " " + AppHost.texts(dd));
	}

	@Test
	public void probe_demo() {
		Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
		host.start(launch);
		Activity demo = host.runUntilShown(com.pelrotix.apps.ui.activity.demo.MyPhotoHomeActivity.class, 15000);
		host.tap(demo, "dynamicBtn");
		Activity d = host.runUntilShown(com.pelrotix.apps.ui.activity.demo.DynamicActivity.class, 5000);
		waitFor(() -> false, 2000);
		System.out.println("PROBE demo=" + d + " " + (d == null ? null : AppHost.texts(d)));
	}

	@Test
	public void probe_service() throws Exception {
		Store.User ann = register("ann@example.com", "secret1", "Ann");
		Store.User bob = register("bob@example.com", "secret2", "Bob");
		store.makeFriends(ann.id, bob.id);
		Store.Photo p = store.addPhoto(ann.id, new byte[] { 1, 2, 3 }, "海边");
		call("insertReview", "userid", String.valueOf(bob.id), "reviewuserid", String.valueOf(bob.id),
				"photoid", String.valueOf(p.id), "content", "真好看");
		host.login("ann@example.com", "secret1");
		Intent i = new Intent(AppHost.app(), com.pelrotix.apps.base.NewMessageService.class);
		i.putExtra("userid", String.valueOf(ann.id));
		i.putExtra("nickname", "Ann");
		i.putExtra("service_state", 0);
		com.pelrotix.apps.base.NewMessageService svc = org.robolectric.Robolectric.buildService(com.pelrotix.apps.base.NewMessageService.class, i).create().startCommand(0, 1).get();
		android.os.IBinder b = svc.onBind(i);
		Thread.sleep(300);
		synchronized (b) { b.notifyAll(); }
		android.app.NotificationManager nm = (android.app.NotificationManager) AppHost.app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0, 3000);
		for (android.app.Notification n : shadowOf(nm).getAllNotifications()) System.out.println("PROBE note " + n.extras + " " + n.contentView);
	}

	static void dump(android.view.View v, String ind) {
		System.out.println("PROBE " + ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
		if (v instanceof android.view.ViewGroup && !(ind.length() > 30))
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
	}

	@Test
	public void probe_trends() {
		Store.User ann = register("ann@example.com", "secret1", "Ann");
		Store.User bob = register("bob@example.com", "secret2", "Bob");
		store.makeFriends(ann.id, bob.id);
		Store.Photo p = store.addPhoto(bob.id, new byte[] { 1, 2, 3 }, "海边");
		p.place = "青岛";
		long t0 = System.currentTimeMillis();
		Activity home = host.login("ann@example.com", "secret1");
		System.out.println("TIME login " + (System.currentTimeMillis() - t0));
		host.tap(home, "dynamicBtn");
		Activity dyn = host.runUntilShown(com.pelrotix.apps.ui.activity.fragment.DynamicFragmentActivity.class, 5000);
		System.out.println("PROBE dyn=" + dyn);
		waitFor(() -> AppHost.texts(dyn).contains("Bob"), 8000);
		System.out.println("PROBE texts=" + AppHost.texts(dyn));
		android.widget.ListView lv = (android.widget.ListView) AppHost.view(dyn, "listview");
		System.out.println("PROBE lv=" + lv + " count=" + lv.getCount() + " children=" + lv.getChildCount() + " vis=" + lv.getVisibility() + " h=" + lv.getHeight() + " shown=" + lv.isShown());
		for (int i = 0; i < lv.getChildCount(); i++) System.out.println("PROBE child " + lv.getChildAt(i) + " " + AppHost.texts(lv.getChildAt(i)));
		android.view.View root = dyn.getWindow().getDecorView();
		dump(root, "");
	}
}
