package com.pelrotix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.NewMessageService;
import com.pelrotix.apps.bean.UserListVo;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.ChatActivity;
import com.pelrotix.apps.ui.activity.DynamicTrendsShowActivity;
import com.pelrotix.apps.ui.activity.InviteFriendActivity;
import com.pelrotix.apps.ui.activity.MessageConfigActivity;
import com.pelrotix.apps.ui.activity.MessageListActivity;
import com.pelrotix.apps.ui.activity.MessageListActivity_Fragment;
import com.pelrotix.apps.ui.activity.MessageListActivity_base_backup;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.fragment.DynamicFragmentActivity;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the messages, the chat, the friends' trends and the new-message alerts. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@Rule
	public final AppHost host = new AppHost();
	private final Store store = host.server.store();

	/** Ann, and her friend Bob with a comment on her photo, made through the server. */
	private Store.User annWithBobsComment() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		Store.User bob = host.register("bob@example.com", "secret2", "Bob");
		store.makeFriends(ann.id, bob.id);
		Store.Photo p = store.addPhoto(ann.id, new byte[] { 1, 2, 3 }, "海边");
		// Bob's phone comments on it.
		AppHost.call("insertReview", "userid", String.valueOf(bob.id), "reviewuserid", String.valueOf(bob.id),
				"photoid", String.valueOf(p.id), "content", "真好看");
		return ann;
	}

	/** Two quick taps of a finger on a view. */
	private static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		int[] action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN,
				MotionEvent.ACTION_UP };
		long[] when = { t, t + 60, t + 160, t + 220 };
		for (int i = 0; i < action.length; i++) {
			MotionEvent e = MotionEvent.obtain(i < 2 ? t : t + 160, when[i], action[i], 10, 10, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) AppHost.app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void j34_newCommentShowsInMessages() {
		Store.User ann = annWithBobsComment();
		Activity home = host.login("ann@example.com", "secret1");
		assertTrue(home instanceof MyPhotoHomeActivity);
		// The home screen's bar of new messages opens the unread ones.
		assertTrue(host.runUntil(() -> AppHost.view(home, "messageLayout").isShown(), 10000));
		host.tap(home, "messageLayout");
		MessageListActivity list = host.runUntilShown(MessageListActivity.class, 5000);
		assertNotNull(list);
		assertTrue(host.runUntil(() -> AppHost.texts(list).contains("真好看"), 10000));
		assertTrue(AppHost.texts(list).contains("Bob"));
		synchronized (store) {
			assertEquals(0, store.unread(ann.id, null).size());
		}
		// The fragment screen of the kept messages, turned on its side, builds its list again.
		ActivityController<MessageListActivity_Fragment> kept = Robolectric
				.buildActivity(MessageListActivity_Fragment.class).setup();
		kept.recreate();
		assertTrue(AppHost.view(kept.get(), "listview").isShown());
		// The older list screen asks the server for them too.
		Activity older = host.start(new Intent(AppHost.app(), MessageListActivity_base_backup.class));
		assertTrue(host.runUntil(() -> AppHost.texts(older).contains("真好看"), 10000));
	}

	@Test
	public void j35_chatWithTheAppsAccount() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		store.systemSays(ann.id, "欢迎使用拍秀");
		Activity home = host.login("ann@example.com", "secret1");
		assertTrue(host.runUntil(() -> AppHost.view(home, "messageLayout").isShown(), 10000));
		host.tap(home, "messageLayout");
		// The message of the app's account opens the chat.
		MessageListActivity list = host.runUntilShown(MessageListActivity.class, 5000);
		assertTrue(host.runUntil(() -> AppHost.texts(list).contains("欢迎使用拍秀"), 10000));
		ListView rows = (ListView) AppHost.view(list, "listview");
		for (int i = 0; i < rows.getChildCount(); i++)
			if (AppHost.texts(rows.getChildAt(i)).contains("欢迎使用拍秀"))
				host.tap(rows.getChildAt(i).findViewById(R.id.itemlayout));
		Activity chat = host.runUntilShown(ChatActivity.class, 5000);
		assertNotNull(chat);
		assertTrue(host.runUntil(() -> AppHost.texts(chat).contains("欢迎使用拍秀"), 5000));

		AppHost.type(chat, "messageEdit", "照片上传不了");
		host.tap(chat, "sendBtn");
		assertTrue(AppHost.texts(chat).contains("照片上传不了"));
		assertTrue(host.runUntil(() -> {
			synchronized (store) {
				return store.chats.values().stream().anyMatch(c -> c.from == ann.id
						&& c.to == Store.SYSTEM_ID && "照片上传不了".equals(c.content));
			}
		}, 5000));
	}

	@Test
	public void j36_friendsTrendsShowLikeAndComment() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		Store.User bob = host.register("bob@example.com", "secret2", "Bob");
		store.makeFriends(ann.id, bob.id);
		Store.Photo single = store.addPhoto(bob.id, new byte[] { 1, 2, 3 }, "海边");
		single.place = "青岛";
		single.takeDate -= 3 * 3600;
		// Two more shot ten minutes apart: one trend of two.
		for (int i = 0; i < 2; i++)
			store.addPhoto(bob.id, new byte[] { 4, 5, 6 }, "山顶").takeDate -= i * 600;

		Activity home = host.login("ann@example.com", "secret1");
		host.tap(home, "dynamicBtn");
		Activity trends = host.runUntilShown(DynamicFragmentActivity.class, 5000);
		assertTrue(host.runUntil(() -> AppHost.texts(trends).contains("Bob"), 8000));
		ListView list = (ListView) AppHost.view(trends, "listview");
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.texts(list.getChildAt(i)).contains("Bob"))
				row = list.getChildAt(i);
		// Its place and when it was taken (3小时前 or, after midnight, 昨天 ...).
		assertTrue(((TextView) row.findViewById(R.id.dyname_addr2)).getText().toString().startsWith("青岛 "));

		doubleTap(((CustomImageView) row.findViewById(R.id.big_pic_2)).getImageView());
		assertTrue(host.runUntil(() -> {
			synchronized (store) {
				return store.like(single.id, ann.id) != null;
			}
		}, 5000));

		// A long press opens the comment bar.
		((CustomImageView) row.findViewById(R.id.big_pic_2)).getImageView().performLongClick();
		assertTrue(AppHost.view(trends, "frame_sound").isShown());
		AppHost.type(trends, "edittxt", "拍得不错");
		host.tap(trends, "sendBtn");
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(host.runUntil(() -> {
			synchronized (store) {
				return store.reviewsOf(single.id).size() == 1
						&& "拍得不错".equals(store.reviewsOf(single.id).get(0).content);
			}
		}, 5000));

		host.tap(((CustomImageView) row.findViewById(R.id.big_pic_1)).getImageView());
		Activity burst = host.runUntilShown(DynamicTrendsShowActivity.class, 5000);
		assertTrue(host.runUntil(() -> AppHost.texts(burst).contains("30分钟连续拍摄2张"), 5000));
	}

	@Test
	public void j36_oftenContactedFriendsTrendsListThemFirst() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		Store.User bob = host.register("bob@example.com", "secret2", "Bob");
		store.makeFriends(ann.id, bob.id);
		ann.oftenContacts.add(bob.id);
		store.addPhoto(bob.id, new byte[] { 1, 2, 3 }, "海边");
		host.login("ann@example.com", "secret1");
		userVO friend = new userVO();
		friend.id = String.valueOf(bob.id);
		friend.nickname = "Bob";
		UserListVo often = new UserListVo();
		often.users = new ArrayList<userVO>(List.of(friend));
		Activity trends = host.start(new Intent(AppHost.app(), DynamicFragmentActivity.class).putExtra("info", often));
		assertTrue(host.runUntil(() -> AppHost.view(trends, "gridview") != null
				&& AppHost.view(trends, "gridview").isShown(), 8000));
		GridView grid = (GridView) AppHost.view(trends, "gridview");
		assertTrue(host.runUntil(() -> grid.getChildCount() == 1 && AppHost.texts(grid.getChildAt(0)).contains("Bob"), 5000));
	}

	@Test
	public void j36_trendsWithoutFriendsPhotosOfferToInvite() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		store.makeFriends(ann.id, host.register("bob@example.com", "secret2", "Bob").id);
		Activity home = host.login("ann@example.com", "secret1");
		host.tap(home, "dynamicBtn");
		Activity trends = host.runUntilShown(DynamicFragmentActivity.class, 5000);
		// Bob has no photos: the empty view offers to invite friends.
		assertTrue(host.runUntil(() -> AppHost.view(trends, "searchBtn") != null
				&& AppHost.view(trends, "searchBtn").isShown(), 8000));
		host.tap(trends, "searchBtn");
		assertNotNull(host.runUntilShown(InviteFriendActivity.class, 5000));
	}

	@Test
	public void j37_pushedReplyReachesOpenChat() throws Exception {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		Activity config = host.menuSettings(host.login("ann@example.com", "secret1"));
		// The push service's bind result made the app register its push id with the server.
		assertTrue(host.runUntil(() -> {
			synchronized (store) {
				return ann.pushUserId != null && ann.pushUserId.equals(Constants.baidupushUserId);
			}
		}, 5000));
		host.tap(config, "return_idea_btn");
		Activity chat = host.runUntilShown(ChatActivity.class, 5000);
		// Ann writes her feedback (the chat's first load goes before it).
		AppHost.type(chat, "messageEdit", "照片上传不了");
		host.tap(chat, "sendBtn");
		assertTrue(host.runUntil(() -> {
			synchronized (store) {
				return store.chats.values().stream().anyMatch(c -> c.from == ann.id && "照片上传不了".equals(c.content));
			}
		}, 5000));

		// The app's account answers, and the push service brings it to Ann's phone.
		Store.Chat reply;
		synchronized (store) {
			reply = store.systemSays(ann.id, "收到, 我们会尽快处理");
		}
		JSONObject uri = new JSONObject().put("action", "chat").put("content", reply.content)
				.put("icon", "").put("mesid", String.valueOf(reply.id));
		JSONObject custom = new JSONObject().put("remindType", "1").put("uri", uri.toString());
		JSONObject message = new JSONObject().put("title", "拍秀").put("description",
				"拍秀小秘书: " + reply.content).put("custom_content", custom.toString());
		Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		push.setPackage(AppHost.app().getPackageName());
		push.putExtra("message_string", message.toString());
		AppHost.app().sendBroadcast(push);

		assertTrue(host.runUntil(() -> AppHost.texts(chat).contains("收到, 我们会尽快处理"), 5000));
		assertEquals(1, notifications().size());
		assertEquals("拍秀小秘书: 收到, 我们会尽快处理",
				notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

		// A long press on the reply deletes it, on the server too.
		AppHost.withText(chat.getWindow().getDecorView(), "收到, 我们会尽快处理").performLongClick();
		host.tapMenuItem("删除");
		assertTrue(host.runUntil(() -> {
			synchronized (store) {
				return store.chats.values().stream().anyMatch(c -> c.deletedByTo && "收到, 我们会尽快处理".equals(c.content));
			}
		}, 5000));
		assertFalse(AppHost.texts(chat).contains("收到, 我们会尽快处理"));
	}

	@Test
	public void j37_messageSettingIsSaved() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		Activity config = host.menuSettings(host.login("ann@example.com", "secret1"));
		host.tap(config, "message_config");
		Activity screen = host.runUntilShown(MessageConfigActivity.class, 5000);
		CheckBox sound = (CheckBox) AppHost.view(screen, "mysoundbtn");
		assertTrue(sound.isChecked());
		host.tap(screen, "mysoundbtn");
		assertTrue(host.runUntil(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(sound.isChecked());
		synchronized (store) {
			assertEquals(0, (int) ann.permissions.get("sound_vibrating"));
		}
	}

	@Test
	public void j37_pollingServiceNotifiesUnread() throws Exception {
		Store.User ann = annWithBobsComment();
		host.login("ann@example.com", "secret1");
		// As TimeLineLimitHomeActivity.NewMessageListen starts it.
		Intent intent = new Intent(AppHost.app(), NewMessageService.class);
		intent.putExtra("userid", String.valueOf(ann.id));
		intent.putExtra("nickname", "Ann");
		intent.putExtra("service_state", 0);
		NewMessageService service = Robolectric.buildService(NewMessageService.class, intent).create()
				.startCommand(0, 1).get();
		// The service asks once its minute is up; waking its wait stands for the minute passing.
		IBinder binder = service.onBind(intent);
		assertTrue(host.runUntil(() -> {
			synchronized (binder) {
				binder.notifyAll();
			}
			return !notifications().isEmpty();
		}, 5000));
		assertEquals("你有 2 条未读新消息", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}
}
