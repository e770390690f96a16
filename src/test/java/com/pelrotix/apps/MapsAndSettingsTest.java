package com.pelrotix.apps;

import static com.pelrotix.apps.AppHost.call;
import static com.pelrotix.apps.AppHost.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.pelrotix.apps.base.DownLoadService;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.ui.activity.AboutActivity;
import com.pelrotix.apps.ui.activity.BeginnersGuideActivityDialog;
import com.pelrotix.apps.ui.activity.BeginnersGuideAddFriendActivityDialog;
import com.pelrotix.apps.ui.activity.ClearCacheActivity;
import com.pelrotix.apps.ui.activity.CommunityActivity;
import com.pelrotix.apps.ui.activity.ConfigActivity;
import com.pelrotix.apps.ui.activity.ConfigConfigActivity;
import com.pelrotix.apps.ui.activity.ConfigRankActivity;
import com.pelrotix.apps.ui.activity.FootMarkActivity;
import com.pelrotix.apps.ui.activity.FootMarkRankActivity;
import com.pelrotix.apps.ui.activity.FootMarkTimeLineActivity;
import com.pelrotix.apps.ui.activity.HelpForPixshowActivity;
import com.pelrotix.apps.ui.activity.ModificationPhoneActivity;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.PhotoReviewRankActivity;
import com.pelrotix.apps.ui.activity.PhotoReviewRankActivity__;
import com.pelrotix.apps.ui.activity.PhotoToMap;
import com.pelrotix.apps.ui.activity.WeekRankingActivity;
import com.pelrotix.apps.ui.activity.WeiboRankActivity;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.server.Store;
import com.pelrotix.server.Store.Photo;
import com.pelrotix.server.Store.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the maps, footmarks and rankings, and of the settings and the rest, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MapsAndSettingsTest {
	@Rule
	public final AppHost host = new AppHost();
	private final Store store = host.server.store();

	private static byte[] jpeg() {
		try {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A photo of the user taken at a place, as an upload with a position leaves it. */
	private Photo photoAt(User u, String city, String place, double lat, double lng) {
		synchronized (store) {
			Photo p = store.addPhoto(u.id, jpeg(), place);
			p.city = city;
			p.place = place;
			p.lat = lat;
			p.lng = lng;
			return p;
		}
	}

	/** A finger tap on the map, just above a place (where its pin stands). */
	private void tapMap(MapView map, double lat, double lng) {
		android.graphics.Point px = map.getProjection().toPixels(new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6)), null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y - 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px.x, px.y - 2, 0));
		host.runUntil(() -> false, 300);
	}

	/** Runs the app until it asks another app to act (this action); the app's own screens are started. */
	private Intent awaitOutside(String action, long millis) {
		host.runUntil(() -> host.outside.stream().anyMatch(i -> action.equals(i.getAction())), millis);
		return host.outside.stream().filter(i -> action.equals(i.getAction())).findFirst().orElse(null);
	}

	/** From the home screen, once it shows Ann's page, to the settings: the head icon, then 个人设置. */
	private ConfigActivity openSettings(Activity home) {
		// Before the server's answer the head has no user, and a tap opens the settings at once.
		assertTrue(host.runUntil(() -> AppHost.view(home, "iconImgView") != null
				&& "Ann".equals(((TextView) AppHost.view(home, "nicknameView")).getText().toString()), 10000));
		host.tap(home, "iconImgView");
		host.pickItem(2);
		return host.shown(ConfigActivity.class, 10000);
	}

	/** On a phone set to French, whose numbers have a decimal comma. */
	@Test
	@Config(qualifiers = "+fr")
	public void j38_aDaysRouteOnTheMap() {
		User ann = host.register("ann@example.com", "secret1", "Ann");
		Photo lake = photoAt(ann, "杭州", "西湖", 30.2500, 120.1500);
		photoAt(ann, "杭州", "灵隐寺", 30.2400, 120.1000);
		photoAt(ann, "杭州", "六和塔", 30.2000, 120.1300);
		// The day's first photo has no position: it gets no pin.
		Photo tea = photoAt(ann, "杭州", "龙井", 0, 0);
		tea.createDate = tea.takeDate = lake.createDate - 1;
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.27);
		here.setLongitude(120.16);
		shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		Activity home = host.login("ann@example.com", "secret1");
		// Scrolls the home list down to the day, whose header holds the route button.
		host.runUntil(() -> ((ListView) AppHost.view(home, "listview")).getCount() > 2, 15000);
		ListView list = (ListView) AppHost.view(home, "listview");
		list.setSelection(list.getHeaderViewsCount());
		host.runUntil(() -> AppHost.view(home, "pathBtn") != null && AppHost.view(home, "pathBtn").isShown(), 5000);
		host.tap(home, "pathBtn");
		PhotoToMap map = host.shown(PhotoToMap.class, 10000);
		String day = new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date(lake.createDate * 1000));
		assertTrue(shows(map, day + " 足迹"));
		assertTrue(!AppHost.view(map, "searchPath").isShown());

		// A pin shows its photo's time, offers the route there, and opens the photo.
		tapMap((MapView) AppHost.view(map, "photo_map_view"), lake.lat, lake.lng);
		assertTrue(AppHost.view(map, "searchPath").isShown());
		assertTrue(AppHost.view(map, "map_bubbleTitle").isShown());
		host.tap(AppHost.view(map, "pop_map_layout"));
		Activity photo = host.shown(NewEveryOneFragmentActivity.class, 10000);
		assertEquals(String.valueOf(lake.id), photo.getIntent().getStringExtra("photoid"));
	}

	@Test
	public void j39_footmarksMapTripsAndSharingThem() {
		User ann = host.register("ann@example.com", "secret1", "Ann");
		photoAt(ann, "北京", "故宫", 39.9163, 116.3972);
		photoAt(ann, "杭州", "西湖", 30.2500, 120.1500);
		photoAt(ann, "杭州", "灵隐寺", 30.2400, 120.1000);
		Activity home = host.login("ann@example.com", "secret1");
		host.runUntil(() -> AppHost.view(home, "footMarkBtn") != null, 10000);
		host.tap(home, "footMarkBtn");
		FootMarkActivity fm = host.shown(FootMarkActivity.class, 10000);
		host.runUntil(() -> shows(fm, "到过2个地区"), 10000);
		assertTrue(shows(fm, "到过2个地区"));

		// The pin of 杭州 tells the photos taken there.
		tapMap((MapView) AppHost.view(fm, "footmark_map_view"), 30.2500, 120.1500);
		assertTrue(shows(fm, "杭州 -"));
		assertTrue(shows(fm, "2 张照片"));

		// The trips, newest first.
		host.tap(fm, "footlineLayout");
		FootMarkTimeLineActivity tl = host.shown(FootMarkTimeLineActivity.class, 10000);
		host.runUntil(() -> shows(tl, "出行2次"), 10000);
		assertTrue(shows(tl, "第2次出行   杭州"));
		assertTrue(shows(tl, "第1次出行   北京"));

		// Shared to Sina Weibo through the share screen.
		host.tap(tl, "shareBtn");
		host.tapMenuItem("新浪微博");
		CommunityActivity share = host.shown(CommunityActivity.class, 10000);
		assertEquals("我用拍秀来记录足迹,目前已去过2个地区,共出行2次",
				((TextView) AppHost.view(share, "picText")).getText().toString());
		host.tap(share, "submitBtn");
		host.runUntil(() -> "转发成功!".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("转发成功!", ShadowToast.getTextOfLatestToast());
		synchronized (store) {
			Map<String, String> last = store.shares.get(store.shares.size() - 1);
			assertEquals("shareUserChangeCitys_v260", last.get("action"));
			assertEquals(String.valueOf(ann.id), last.get("userid"));
		}
	}

	@Test
	public void j40_rankingsOfFriends() {
		User ann = host.register("ann@example.com", "secret1", "Ann");
		User bob = host.register("bob@example.com", "secret2", "Bob");
		synchronized (store) {
			store.makeFriends(ann.id, bob.id);
			bob.weiboId = "5001";
		}
		photoAt(ann, "杭州", "灵隐寺", 30.2400, 120.1000);
		photoAt(bob, "北京", "故宫", 39.9163, 116.3972);
		Photo lake = photoAt(bob, "杭州", "西湖", 30.2500, 120.1500);
		call("insertReview", "userid", String.valueOf(ann.id), "photoid", String.valueOf(lake.id), "content", "真美");
		call("insertReview", "userid", String.valueOf(ann.id), "photoid", String.valueOf(lake.id), "content", "想去");
		call("sharePhoto", "userid", String.valueOf(bob.id), "photoid", String.valueOf(lake.id), "weibotext", "西湖",
				"weibotype", "1");

		ConfigActivity config = openSettings(host.login("ann@example.com", "secret1"));
		host.tap(config, "foot_rank_btn");
		Activity foot = host.shown(FootMarkRankActivity.class, 10000);
		host.runUntil(() -> shows(foot, "足迹：2"), 10000);
		List<String> t = AppHost.texts(foot);
		assertTrue(t.indexOf("Bob") < t.indexOf("足迹：2") && t.indexOf("足迹：2") < t.indexOf("Ann"));
		assertTrue(shows(foot, "足迹：1"));
		foot.finish();

		host.tap(config, "week_rank_btn");
		Activity week = host.shown(WeekRankingActivity.class, 10000);
		host.runUntil(() -> shows(week, "本周拍摄：2张"), 10000);
		assertTrue(shows(week, "本周拍摄：1张"));
		week.finish();

		host.tap(config, "return_rank_btn");
		Activity reviews = host.shown(PhotoReviewRankActivity.class, 10000);
		host.runUntil(() -> shows(reviews, "本周新增:2楼"), 10000);
		assertTrue(shows(reviews, "Bob"));
		reviews.finish();

		// The screens nothing in the app opens, from the manifest, with the rank screens' extras.
		Intent i = new Intent(AppHost.app(), WeiboRankActivity.class);
		i.putExtra("userid", String.valueOf(ann.id));
		i.putExtra("nickname", "Ann");
		Activity weibo = host.start(i);
		host.runUntil(() -> shows(weibo, "本周转发：1张"), 10000);
		assertTrue(shows(weibo, "Bob") && !shows(weibo, "Ann"));
		Activity older = host.start(new Intent(i).setClass(AppHost.app(), PhotoReviewRankActivity__.class));
		host.runUntil(() -> shows(older, "Bob"), 10000);
		assertTrue(shows(older, "Bob"));
		Activity configRank = host.start(new Intent(i).setClass(AppHost.app(), ConfigRankActivity.class));
		host.tap(configRank, "previousBtn");
		assertTrue(shows(host.shown(ConfigActivity.class, 10000), "Ann"));
	}

	@Test
	public void j41_settingsSwitchAndLogOut() {
		User ann = host.register("ann@example.com", "secret1", "Ann");
		synchronized (store) {
			ann.permissions.put("accredit_address_book", 0);
		}
		ConfigActivity config = openSettings(host.login("ann@example.com", "secret1"));
		assertTrue(shows(config, "设置") && shows(config, "Ann"));

		// The first visit offers to bind a phone: yes turns the address-book switch on.
		AlertDialog bind = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("绑定", shadowOf(bind).getTitle());
		host.tapDialog(DialogInterface.BUTTON_NEGATIVE);
		host.runUntil(() -> ann.permissions.get("accredit_address_book") == 1, 10000);
		assertEquals(Integer.valueOf(1), ann.permissions.get("accredit_address_book"));
		// The app turns it on once the server has answered.
		assertTrue(host.runUntil(() -> Global.switchvo.contactSwitch == 1, 10000));
		host.shown(ModificationPhoneActivity.class, 10000).finish();

		// The other settings page, from the manifest with the extras settings hands on, goes back.
		Intent i = new Intent(AppHost.app(), ConfigConfigActivity.class);
		i.putExtra("userid", String.valueOf(ann.id));
		i.putExtra("nickname", "Ann");
		i.putExtra("user_email", "ann@example.com");
		host.tap(host.start(i), "previousBtn");
		config = host.shown(ConfigActivity.class, 10000);

		host.tap(config, "return_login_btn");
		assertEquals("你确定要离开吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		host.shown(com.pelrotix.apps.ui.activity.demo.MyPhotoHomeActivity.class, 10000);
		assertEquals(null, AppHost.app().getSharedPreferences("logininfo", Context.MODE_PRIVATE).getString("userid", null));
		assertTrue(Global.userInfo.userid == null || Global.userInfo.userid.isEmpty());
	}

	@Test
	public void j42_clearTheImageCache() throws Exception {
		User ann = host.register("ann@example.com", "secret1", "Ann");
		synchronized (store) {
			ann.icon = store.putFile("head.jpg", jpeg());
		}
		Activity home = host.login("ann@example.com", "secret1");
		// The home screen's head picture waits in the cache; the head opens the settings.
		File cache = new File(Global.defaultImgDir);
		host.runUntil(() -> cache.list() != null && cache.list().length > 0, 10000);
		host.tap(home, "iconImgView");
		ConfigActivity config = host.shown(ConfigActivity.class, 10000);
		long size = 0;
		for (File f : cache.listFiles())
			size += f.length();
		assertTrue(size > 0);
		host.tap(config, "huancun_config");
		ClearCacheActivity clear = host.shown(ClearCacheActivity.class, 10000);
		String shownSize = com.pelrotix.apps.utils.FileUtil.FormetFileSize(size);
		host.runUntil(() -> shows(clear, shownSize), 10000);
		assertTrue(shows(clear, shownSize));

		host.tap(clear, "clearBtn");
		host.tapMenuItem("清空缓存");
		host.runUntil(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(shows(clear, "0 K"));
		assertEquals(0, cache.list().length);
	}

	@Test
	public void j43_aboutHelpAndTheBeginnersGuides() {
		User ann = host.register("ann@example.com", "secret1", "Ann");
		synchronized (store) {
			store.version.versionName = "1.2";
			store.version.content = "足迹分享-更快的地图";
		}
		// About shows this version and the server's; help loads the tips page.
		ConfigActivity config = openSettings(host.login("ann@example.com", "secret1"));
		host.tap(config, "about_pixshow_btn");
		Activity about = host.shown(AboutActivity.class, 10000);
		host.runUntil(() -> shows(about, "最新版本:1.2"), 10000);
		assertTrue(shows(about, "当前版本:1.0"));
		assertTrue(AppHost.texts(about).toString().contains("更快的地图"));
		about.finish();
		host.tap(config, "help_pixshow_btn");
		Activity help = host.shown(HelpForPixshowActivity.class, 10000);
		assertEquals("http://help.example/upload/helps.html",
				shadowOf((WebView) AppHost.view(help, "webview")).getLastLoadedUrl());

		// The new user's add-friend guide, as the home screen opens it after a skipped first
		// photo, answers OK on its button; the guide's last page closes on its button.
		Intent i = new Intent(AppHost.app(), BeginnersGuideAddFriendActivityDialog.class);
		i.putExtra("isSkipCamera", true);
		Activity guide = host.start(i);
		host.tap(guide, "addfriendbtn");
		assertTrue(guide.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
		Activity last = host.start(new Intent(AppHost.app(), BeginnersGuideActivityDialog.class));
		assertTrue(shows(last, "开始"));
		host.tap(last, "beginbtn");
		assertTrue(last.isFinishing());
	}

	@Test
	public void j44_aNewVersionIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "PK-new-version-of-the-app".getBytes(StandardCharsets.UTF_8);
		synchronized (store) {
			store.publishVersion("2", "2.0", "足迹分享-更快的地图", apk);
		}
		AppHost.registerByEmail("ann@example.com", "secret1", "Ann");
		host.login("ann@example.com", "secret1");
		host.started.clear();
		host.start(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
		host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 15000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) shadowOf(offer).getView()).getText().toString().contains("版本信息:2.0"));
		// Back leaves the offer open: only its buttons lead on from the start screen.
		offer.onBackPressed();
		assertTrue(offer.isShowing());
		host.tap(offer.getButton(DialogInterface.BUTTON_POSITIVE));

		// Downloaded, then handed to the installer.
		Intent install = awaitOutside(Intent.ACTION_VIEW, 15000);
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue(file.getPath().startsWith(((LvPhotoApplication) AppHost.app()).getApk_download_base_path()));

		// DownLoadService, which nothing starts, fetches the same package and tells the receiver.
		File again = new File(file.getParentFile(), "service.apk");
		Intent service = new Intent(AppHost.app(), DownLoadService.class);
		service.putExtra("apkurl", store.version.url);
		service.putExtra("apkpath", again.getPath());
		Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
		host.runUntil(() -> !shadowOf(AppHost.app()).getBroadcastIntents().isEmpty()
				&& "1".equals(shadowOf(AppHost.app()).getBroadcastIntents().get(shadowOf(AppHost.app()).getBroadcastIntents().size() - 1).getAction()), 10000);
		assertArrayEquals(apk, Files.readAllBytes(again.toPath()));
	}

	@Test
	public void j45_anUncaughtExceptionLeavesACrashLog() throws Exception {
		File dir = new File(((LvPhotoApplication) AppHost.app()).getCrash_log_base_path());
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("照片处理失败");
		}, "photo-worker");
		worker.start();
		worker.join();
		File[] logs = dir.listFiles();
		assertNotNull(logs);
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("thread=photo-worker"));
		assertTrue(log.contains("java.lang.IllegalStateException: 照片处理失败"));
		assertTrue(log.contains("versionName=1.0"));
	}
}
