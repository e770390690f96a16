package com.pelrotix.apps;

import static com.pelrotix.apps.AppHost.shows;
import static com.pelrotix.apps.AppHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.LocalPhotoVO;
import com.pelrotix.apps.bean.PicLocalVO;
import com.pelrotix.apps.provider.NoUploadPhotoDB;
import com.pelrotix.apps.ui.activity.AlbumSelectActivity;
import com.pelrotix.apps.ui.activity.BlossomImageActivity;
import com.pelrotix.apps.ui.activity.CommunityActivity;
import com.pelrotix.apps.ui.activity.FootMarkActivity;
import com.pelrotix.apps.ui.activity.MultiUploadPhotoActivity;
import com.pelrotix.apps.ui.activity.MultiUploadPhotoTActivity;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.New_PhotoListbyPlaceActivity_photoGroup;
import com.pelrotix.apps.ui.activity.PhotoGalleryActivity;
import com.pelrotix.apps.ui.activity.PhotoInfoActivity;
import com.pelrotix.apps.ui.activity.PlayerSettingActivity;
import com.pelrotix.apps.ui.activity.SeeLimitsActivity;
import com.pelrotix.apps.ui.activity.SelfContactActivity;
import com.pelrotix.apps.ui.activity.LastGalleryActiviy;
import com.pelrotix.apps.ui.activity.SingleGalleryActiviy;
import com.pelrotix.apps.ui.activity.UpLoadPhotoActivity;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.server.Store;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs of uploading photos and of a photo's details, against the stub server, on the start
 * command's phone screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	@Rule
	public final AppHost host = new AppHost();

	/** A camera picture: a real JPEG of w by h pixels in the app's camera folder. */
	private static File cameraJpeg(String name, int w, int h) throws Exception {
		LvPhotoApplication app = (LvPhotoApplication) AppHost.app();
		File dir = new File(app.getCamera_photo_path());
		dir.mkdirs();
		File f = new File(dir, name);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** A GPS fix where the phone is now. */
	private static void gpsAt(double lat, double lng) {
		LocationManager lm = AppHost.app().getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	private Store.User loggedIn(String email, String nickname) {
		Store.User u = host.register(email, "secret1", nickname);
		assertTrue(host.login(email, "secret1") instanceof MyPhotoHomeActivity);
		return u;
	}

	private Store.User friendOf(Store.User me, String email, String nickname) {
		Store.User f = host.register(email, "secret1", nickname);
		host.server.store().makeFriends(me.id, f.id);
		return f;
	}

	/** Runs the app until done holds, at most millis. */
	private boolean await(BooleanSupplier done, long millis) {
		return host.runUntil(done, millis);
	}

	/** A photo of the user as an upload leaves it (a real JPEG, a description and a city). */
	private Store.Photo photoOf(Store.User u, String description, String city) throws Exception {
		File f = cameraJpeg("seed" + System.nanoTime() + ".jpg", 320, 240);
		Store.Photo p = host.server.store().addPhoto(u.id, Files.readAllBytes(f.toPath()),
				description);
		p.city = city;
		p.place = city;
		p.width = 320;
		p.height = 240;
		p.uuid = UUID.randomUUID().toString();
		return p;
	}

	/** Taps the view, then opens the screen it started and returns it. */
	private <T extends Activity> T tapOpens(View v, Class<T> screen) {
		host.tap(v);
		T a = host.runUntilShown(screen, 5000);
		assertNotNull(screen.getSimpleName() + " opened", a);
		return a;
	}

	/** The first view of that id name under root that is shown, or null. */
	private static View shown(View root, String idName) {
		int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
		if (root.getId() == id && root.isShown())
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = shown(((ViewGroup) root).getChildAt(i), idName);
				if (v != null)
					return v;
			}
		return null;
	}

	private static View shown(Activity a, String idName) {
		return shown(a.getWindow().getDecorView(), idName);
	}

	/** In SelfContactActivity, ticks the friends of those names once the list has loaded, and submits. */
	private void pickFriend(SelfContactActivity pick, String... nicknames) {
		View root = pick.getWindow().getDecorView();
		for (String nickname : nicknames) {
			host.runUntil(() -> withText(root, nickname) != null, 5000);
			View row = (View) withText(root, nickname).getParent();
			host.tap(row.findViewById(pick.getResources().getIdentifier("info_layout", "id", pick.getPackageName())));
		}
		host.tap(pick, "submit");
	}

	@Test
	public void j18_uploadPhotoWithPlaceLimitAndFriends() throws Exception {
		gpsAt(31.23, 121.47);
		Store.User me = loggedIn("up@example.com", "Upper");
		Store.User ann = friendOf(me, "ann@example.com", "Ann");
		friendOf(me, "bob@example.com", "Bob");
		Activity home = host.runUntilShown(MyPhotoHomeActivity.class, 5000);

		// The camera takes a picture into the media store row the home screen made.
		PhoneMediaStore.setCameraPicture(cameraJpeg("IMG_0001.jpg", 800, 600).getPath());
		host.tap(home, "cameraBtn");
		Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
		UpLoadPhotoActivity up = host.runUntilShown(UpLoadPhotoActivity.class, 5000);
		assertNotNull(up);

		AppHost.type(up, "descriptionBtn", "海边的日落");
		// Only Ann may see it.
		SeeLimitsActivity limits = tapOpens(AppHost.view(up, "permissionBtn"), SeeLimitsActivity.class);
		// Scrolls down to the last choice, 只给谁看.
		ListView list = (ListView) AppHost.view(limits, "list");
		list.setSelection(3);
		host.runUntil(() -> list.findViewWithTag("r3") != null, 5000);
		SelfContactActivity pick = tapOpens(list.findViewWithTag("r3"), SelfContactActivity.class);
		pickFriend(pick, "Ann");
		host.deliverResult(limits, pick);
		host.tap(limits, "makesure_btn");
		host.deliverResult(up, limits);
		// Ann, who alone may see it, is @-ed too: the @ list opens with her ticked.
		assertTrue(AppHost.texts(up).contains("提醒 1 位好友"));
		pick = tapOpens(AppHost.view(up, "alertBtn"), SelfContactActivity.class);
		SelfContactActivity alertPick = pick;
		host.runUntil(() -> AppHost.texts(alertPick).contains("已选择 1 位好友"), 5000);
		host.tap(pick, "submit");
		host.deliverResult(up, pick);

		host.tap(up, "uploadBtn");
		Store s = host.server.store();
		host.runUntil(() -> !s.photosOf(me.id).isEmpty(), 10000);
		Store.Photo p = s.photosOf(me.id).get(0);
		assertEquals("海边的日落", p.description);
		assertEquals(31.23, p.lat, 1e-6);
		assertEquals(121.47, p.lng, 1e-6);
		assertEquals(1, p.pType);
		assertEquals(Arrays.asList(ann.id), p.pUserids);
		assertEquals(Arrays.asList(ann.id), p.atUsers);
		assertEquals(640, p.width);
		assertEquals(1, s.unread(ann.id, "alert").size());
		assertTrue(home == host.current());
	}

	/** A friend's comment, sent as the app sends it (insertReview). */
	private static void comment(Store.User from, Store.Photo p, String text) {
		AppHost.call("insertReview", "userid", String.valueOf(from.id), "photoid", String.valueOf(p.id),
				"reviewuserid", String.valueOf(from.id), "content", text, "pri_review", "0");
	}

	/** Opens a photo (albumid 0) or an album as the home screen does (IntentUtils.jump2PhotoInfo). */
	private Activity openDetails(Store.Photo p, int albumId) {
		Intent i = new Intent(AppHost.app(), NewEveryOneFragmentActivity.class);
		if (albumId == 0) {
			i.putExtra("fragmentType", 1);
			i.putExtra("photoid", String.valueOf(p.id));
		} else {
			i.putExtra("fragmentType", 2);
			i.putExtra("albumid", albumId);
		}
		return host.start(i);
	}

	/** Scrolls the list row by row, again and again within a time bound, until found holds. */
	private boolean scrollUntil(ListView list, BooleanSupplier found) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// An empty list (its rows not come yet) is waited on as one row.
			for (int row = 0; row < Math.max(1, list.getCount()); row++) {
				list.setSelection(row);
				if (await(found, 300))
					return true;
			}
		}
		return found.getAsBoolean();
	}

	/** Scrolls the screen's list, once the server's answer has shown it, until the text shows. */
	private boolean scrollTo(Activity a, String text) {
		if (!await(() -> shown(a, "listview") != null, 10000))
			return false;
		return scrollUntil((ListView) shown(a, "listview"), () -> shows(a, text));
	}

	/** The photo on the home screen whose title is the description, or null. */
	private static CustomImageView photoOnHome(Activity home, String description) {
		for (String id : new String[] { "photoImgView1", "photoImgView2", "photoImgView3" }) {
			View v = shown(home, id);
			if (v != null && withText(v, description) != null)
				return (CustomImageView) v;
		}
		return null;
	}

	@Test
	public void j21_photoAndAlbumDetails() throws Exception {
		AppHost.registerByEmail("me@example.com", "secret1", "Me");
		Store s = host.server.store();
		Store.User me = s.userByAccount("me@example.com");
		Store.User ann = friendOf(me, "ann@example.com", "Ann");
		Store.Photo p = photoOf(me, "海边的日落", "上海");
		comment(ann, p, "真美");
		Store.Photo night = photoOf(me, "外滩的夜", "上海");
		comment(ann, night, "好看");
		Store.Album album = s.newAlbum(me.id, "album-1");
		album.title = "周末爬山";
		for (int n = 0; n < 2; n++)
			photoOf(me, "", "杭州").albumId = album.id;
		Activity home = host.login("me@example.com", "secret1");
		assertTrue(home instanceof MyPhotoHomeActivity);

		// The photo, tapped on the home screen's list of my days.
		assertTrue(scrollUntil((ListView) AppHost.view(home, "listview"),
				() -> photoOnHome(home, "海边的日落") != null));
		host.tap(photoOnHome(home, "海边的日落").getImageView());
		Activity photo = host.runUntilShown(NewEveryOneFragmentActivity.class, 5000);
		assertNotNull(photo);
		assertTrue(await(() -> shows(photo, "海边的日落"), 10000));
		// The big photo at the screen's width.
		assertEquals(photo.getWindow().getDecorView().getWidth(),
				((CustomImageView) shown(photo, "imageview")).getImageView().getWidth());
		assertTrue(AppHost.texts(photo).toString(), AppHost.texts(photo).stream().anyMatch(t -> t.endsWith("上海")));
		assertTrue(scrollTo(photo, "真美"));
		// The big photo opens whole.
		((ListView) shown(photo, "listview")).setSelection(0);
		await(() -> false, 300);
		host.tap(((CustomImageView) shown(photo, "imageview")).getImageView());
		assertNotNull(host.runUntilShown(BlossomImageActivity.class, 5000));
		host.current().finish();
		photo.finish();

		Activity albumScreen = openDetails(null, album.id);
		assertTrue(scrollTo(albumScreen, "周末爬山"));
		albumScreen.finish();

		// Another photo as the place list opens it (PhotoInfoActivity): its comment, and the photo
		// opens the gallery.
		Activity info = host.start(new Intent(AppHost.app(), PhotoInfoActivity.class)
				.putExtra("photoid", String.valueOf(night.id)).putExtra("userid", String.valueOf(me.id))
				.putExtra("otherid", String.valueOf(me.id)));
		assertTrue(await(() -> shows(info, "好看"), 10000));
		// Its owner changes the text under it: 换语音描述 opens the panel for a recording, its mode
		// button turns it to the edit box, and Enter saves the text typed there.
		assertTrue(await(() -> {
			host.tap(shown(info, "the_photomsg_linear"));
			PopupWindow menu = shadowOf(AppHost.app()).getLatestPopupWindow();
			return menu != null && menu.isShowing();
		}, 10000));
		host.tapMenuItem("换语音描述");
		host.tap(info, "descriptionModeLayout");
		EditText edit = (EditText) shown(info, "edittxt");
		assertNotNull(edit);
		edit.setText("外滩的灯");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(await(() -> "外滩的灯".equals(night.description), 10000));
		host.tap(((CustomImageView) shown(info, "photoimage")).getImageView());
		galleryShowsWholePhoto(host.runUntilShown(SingleGalleryActiviy.class, 5000));

		// The album, as a list opens it: its photo opens the album's gallery.
		Activity albumInfo = host.start(new Intent(AppHost.app(), PhotoInfoActivity.class)
				.putExtra("photoid", String.valueOf(s.photosOfAlbum(album.id).get(0).id))
				.putExtra("albumid", album.id).putExtra("userid", String.valueOf(me.id))
				.putExtra("otherid", String.valueOf(me.id)));
		// Its owner deletes one photo of it (a long press, 删除): its gallery then holds the other alone.
		assertTrue(await(() -> {
			((CustomImageView) AppHost.view(albumInfo, "photoimage")).getImageView().performLongClick();
			PopupWindow menu = shadowOf(AppHost.app()).getLatestPopupWindow();
			return menu != null && menu.isShowing();
		}, 10000));
		await(() -> false, 300);
		host.tapMenuItem("删除");
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(await(() -> s.photosOfAlbum(album.id).size() == 1, 10000));
		// The photo shows from the cache at once, and opens the gallery once the server has answered:
		// tapped again until it does.
		assertTrue(await(() -> {
			host.tap(((CustomImageView) AppHost.view(albumInfo, "photoimage")).getImageView());
			return host.current() instanceof LastGalleryActiviy;
		}, 10000));
		assertEquals(1, host.current().getIntent().getStringArrayListExtra("stringlist").size());
		galleryShowsWholePhoto(host.current());
	}

	/** The gallery fills its screen, and its page, no taller, shows the photo (320x240) at the screen's width. */
	private void galleryShowsWholePhoto(Activity gallery) {
		View frame = gallery.findViewById(android.R.id.content);
		View pages = AppHost.view(gallery, "gallery_test");
		assertTrue(await(() -> shownPhoto(pages) != null, 10000));
		ImageView page = shownPhoto(pages);
		assertEquals(frame.getHeight(), pages.getHeight());
		assertTrue(page.getHeight() <= pages.getHeight());
		Bitmap b = ((BitmapDrawable) page.getDrawable()).getBitmap();
		assertEquals(720 + "x" + 540, b.getWidth() + "x" + b.getHeight());
	}

	/** The first picture shown under root, or null. */
	private static ImageView shownPhoto(View root) {
		if (root instanceof ImageView && root.isShown() && ((ImageView) root).getDrawable() instanceof BitmapDrawable)
			return (ImageView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ImageView found = shownPhoto(((ViewGroup) root).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}


	/** Me, logged in, with my friend Ann, who has a photo. */
	private Store.Photo annsPhoto(String description) throws Exception {
		AppHost.registerByEmail("me@example.com", "secret1", "Me");
		Store.User me = host.server.store().userByAccount("me@example.com");
		Store.User ann = friendOf(me, "ann@example.com", "Ann");
		Store.Photo p = photoOf(ann, description, "北京");
		assertTrue(host.login("me@example.com", "secret1") instanceof MyPhotoHomeActivity);
		return p;
	}

	@Test
	public void j22_commentAndDeleteIt() throws Exception {
		Store.Photo p = annsPhoto("胡同里的猫");
		Store s = host.server.store();
		comment(s.userByAccount("ann@example.com"), p, "喵");
		Activity photo = openDetails(p, 0);
		// The details load the photo, then its comments, which replace the list: comment after both.
		assertTrue(scrollTo(photo, "喵"));
		assertTrue(scrollTo(photo, "胡同里的猫"));
		host.tap(shown(photo, "send_btn"));
		AppHost.type(photo, "edittxt", "好可爱");
		host.tap(photo, "sendBtn");
		assertTrue(await(() -> s.reviewsOf(p.id).size() == 2, 10000));
		assertEquals("好可爱", s.reviewsOf(p.id).get(1).content);
		assertEquals(s.userByAccount("me@example.com").id, s.reviewsOf(p.id).get(1).userId);
		assertTrue(scrollTo(photo, "好可爱"));
		photo.finish();

		// Later, a long press on my comment offers to delete it.
		Activity again = openDetails(p, 0);
		assertTrue(await(() -> shows(again, "胡同里的猫"), 10000));
		assertTrue(scrollTo(again, "好可爱"));
		View row = (View) withText(again.getWindow().getDecorView(), "好可爱").getParent();
		shown(row, "normal_msg").performLongClick();
		host.tapMenuItem("删除");
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(await(() -> s.reviewsOf(p.id).size() == 1, 10000));
		assertEquals("喵", s.reviewsOf(p.id).get(0).content);
		assertTrue(await(() -> !shows(again, "好可爱"), 5000));
		again.finish();

		// A tap on Bob's comment answers him; an answer the server never gets says so.
		Store.User bob = friendOf(s.userByAccount("me@example.com"), "bob@example.com", "Bob");
		comment(bob, p, "汪");
		Activity reply = openDetails(p, 0);
		assertTrue(await(() -> shows(reply, "胡同里的猫"), 10000));
		assertTrue(scrollTo(reply, "汪"));
		host.tap(shown((View) withText(reply.getWindow().getDecorView(), "汪").getParent(), "normal_msg"));
		AppHost.type(reply, "edittxt", "你好");
		ShadowToast.reset();
		host.tap(reply, "sendBtn");
		assertTrue(await(() -> s.reviewsOf(p.id).stream().anyMatch(r -> "你好".equals(r.content) && r.replyTo == bob.id), 10000));
		assertTrue(await(() -> ShadowToast.showedToast("发送成功!"), 10000));
		assertTrue(scrollTo(reply, "汪"));
		host.tap(shown((View) withText(reply.getWindow().getDecorView(), "汪").getParent(), "normal_msg"));
		AppHost.type(reply, "edittxt", "在吗");
		Constants.SERVER_URL = host.server.baseUrl() + "offline/";
		ShadowToast.reset();
		host.tap(reply, "sendBtn");
		assertTrue(await(() -> ShadowToast.showedToast("发送失败!"), 10000));
		Constants.SERVER_URL = host.server.baseUrl();
	}

	@Test
	public void j23_likeAndUnlike() throws Exception {
		Store.Photo p = annsPhoto("胡同里的猫");
		Store s = host.server.store();
		int me = s.userByAccount("me@example.com").id;
		Activity photo = openDetails(p, 0);
		assertTrue(await(() -> shows(photo, "胡同里的猫"), 10000));
		host.tap(shown(photo, "btn_for_zan"));
		assertTrue(await(() -> s.like(p.id, me) != null, 10000));
		assertEquals("1", ((TextView) shown(photo, "set_zan_txt")).getText().toString());

		host.tap(shown(photo, "btn_for_zan"));
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(await(() -> s.like(p.id, me) == null, 10000));
		assertEquals("0", ((TextView) shown(photo, "set_zan_txt")).getText().toString());

		// In its gallery, Ann's newer photo beside it, which she likes, shows one like, and this
		// photo none again once the user swipes back to it.
		Store.Photo newer = photoOf(s.users.get(p.userId), "胡同里的狗", "北京");
		AppHost.call("insertLike", "photoid", String.valueOf(newer.id), "likeuserid", String.valueOf(p.userId));
		Activity info = host.start(new Intent(AppHost.app(), PhotoInfoActivity.class)
				.putExtra("photoid", String.valueOf(p.id)).putExtra("userid", String.valueOf(me))
				.putExtra("otherid", String.valueOf(p.userId)));
		// The photo opens its gallery once the server has answered: tapped again until it does.
		assertTrue(await(() -> {
			host.tap(((CustomImageView) AppHost.view(info, "photoimage")).getImageView());
			return host.current() instanceof SingleGalleryActiviy;
		}, 10000));
		Activity gallery = host.current();
		android.widget.Gallery pages = (android.widget.Gallery) AppHost.view(gallery, "gallery_test");
		TextView count = (TextView) AppHost.view(gallery, "gallery_like_num");
		pages.setSelection(0);
		assertTrue(await(() -> pages.getSelectedItemPosition() == 0 && "1".equals(count.getText().toString()), 10000));
		// The fetch for that end may be asked twice, and each reselects 200 ms after its reply:
		// both are let finish first.
		assertTrue(await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(th -> th.getClass().getSimpleName().equals("PostPicLeftThread")), 10000));
		await(() -> false, 300);
		// A finger drags this photo partly in from the right, it loads there, and the finger
		// brings it to the middle.
		View next = pages.getChildAt(1);
		float to = (next.getLeft() + next.getRight()) / 2f - pages.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0);
		pages.onScroll(down, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 300, 0), to / 2, 0);
		await(() -> false, 1000);
		pages.onScroll(down, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 0, 300, 0), to - to / 2, 0);
		assertTrue(await(() -> pages.getSelectedItemPosition() == 1 && "0".equals(count.getText().toString()), 5000));
	}

	/** On the photo's 权限更改 page, opened from its menu, picks mode 2, only me (r2). */
	private SeeLimitsActivity onlyMe(Activity photo) {
		host.tap(photo, "moreBtn");
		host.tapMenuItem("权限更改");
		SeeLimitsActivity limits = host.runUntilShown(SeeLimitsActivity.class, 5000);
		View list = limits.getWindow().getDecorView();
		host.runUntil(() -> list.findViewWithTag("r2") != null, 5000);
		host.tap(list.findViewWithTag("r2"));
		return limits;
	}

	@Test
	public void j26_limitDeleteAndReport() throws Exception {
		Store.Photo hers = annsPhoto("胡同里的猫");
		Store s = host.server.store();
		Store.User me = s.userByAccount("me@example.com");
		Store.Photo mine = photoOf(me, "我的早餐", "北京");

		// Only I may see my photo.
		Activity photo = openDetails(mine, 0);
		assertTrue(await(() -> shows(photo, "我的早餐"), 10000));
		SeeLimitsActivity limits = onlyMe(photo);
		host.tap(limits, "makesure_btn");
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(await(() -> mine.pType == 2, 10000));
		host.deliverResult(photo, limits);

		// Only Ann and Bob may see my lunch; I take Bob off the list.
		Store.User ann = s.userByAccount("ann@example.com"), bob = friendOf(me, "bob@example.com", "Bob");
		Store.Photo lunch = photoOf(me, "我的午餐", "北京");
		lunch.pType = 1;
		lunch.pUserids.addAll(Arrays.asList(ann.id, bob.id));
		Activity lunchPhoto = openDetails(lunch, 0);
		assertTrue(await(() -> shows(lunchPhoto, "我的午餐"), 10000));
		host.tap(lunchPhoto, "moreBtn");
		host.tapMenuItem("权限更改");
		SeeLimitsActivity only = host.runUntilShown(SeeLimitsActivity.class, 5000);
		ListView grid = (ListView) AppHost.view(only, "list");
		assertTrue(host.runUntil(() -> grid.findViewWithTag(bob.id + "only") != null, 5000));
		View row = grid.findViewWithTag(bob.id + "only");
		while (row.getParent() != grid)
			row = (View) row.getParent();
		// Ann, Bob, the add button, then the delete button, which marks each friend for removal.
		host.tap(((CustomImageView) row.findViewById(only.getResources().getIdentifier("img4", "id", only.getPackageName()))).getImageView());
		host.tap(grid.findViewWithTag(bob.id + "only"));
		host.tap(only, "makesure_btn");
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(await(() -> lunch.pUserids.equals(Arrays.asList(ann.id)), 10000));
		assertEquals(1, lunch.pType);
		host.deliverResult(lunchPhoto, only);
		// Lunch is deleted from my other phone before I make it mine alone: the server can't
		// save that, and the page says so and stays.
		SeeLimitsActivity again = onlyMe(lunchPhoto);
		lunch.deleted = true;
		host.tap(again, "makesure_btn");
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(!again.isFinishing());
		again.finish();
		lunchPhoto.finish();

		// Then I delete it.
		host.tap(photo, "moreBtn");
		host.tapMenuItem("删除此照片");
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(await(() -> mine.deleted, 10000));
		assertTrue(photo.isFinishing());

		// And I report Ann's photo.
		Activity other = openDetails(hers, 0);
		assertTrue(await(() -> shows(other, "胡同里的猫"), 10000));
		host.tap(other, "moreBtn");
		host.tapMenuItem("举报");
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(other.getResources().getIdentifier("edit", "id", other.getPackageName())))
				.setText("广告");
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(await(() -> s.reports.size() == 1, 10000));
		assertEquals(hers.id, s.reports.get(0)[0]);
		assertEquals(me.id, s.reports.get(0)[2]);
	}

	@Test
	public void j25_remindTwoFriendsOfAPhoto() throws Exception {
		AppHost.registerByEmail("me@example.com", "secret1", "Me");
		Store s = host.server.store();
		Store.User me = s.userByAccount("me@example.com");
		Store.User ann = friendOf(me, "ann@example.com", "Ann"), bob = friendOf(me, "bob@example.com", "Bob");
		Store.Photo mine = photoOf(me, "我的早餐", "北京");
		assertTrue(host.login("me@example.com", "secret1") instanceof MyPhotoHomeActivity);

		Activity photo = openDetails(mine, 0);
		assertTrue(await(() -> shows(photo, "我的早餐"), 10000));
		host.tap(photo, "moreBtn");
		host.tapMenuItem("提醒好友");
		SelfContactActivity pick = host.runUntilShown(SelfContactActivity.class, 5000);
		pickFriend(pick, "Ann", "Bob");
		host.deliverResult(photo, pick);
		assertTrue(await(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(1, s.unread(ann.id, "alert").size());
		assertEquals(1, s.unread(bob.id, "alert").size());
		assertEquals(mine.id, s.unread(bob.id, "alert").get(0).photoId);
		assertEquals(Arrays.asList(ann.id, bob.id), mine.atUsers);
	}

	@Test
	public void j25_shareAlbumToWeChatAndWeibo() throws Exception {
		AppHost.registerByEmail("me@example.com", "secret1", "Me");
		Store s = host.server.store();
		Store.User me = s.userByAccount("me@example.com");
		Store.Album album = s.newAlbum(me.id, "album-2");
		album.title = "周末爬山";
		for (int n = 0; n < 2; n++)
			photoOf(me, "", "杭州").albumId = album.id;
		assertTrue(host.login("me@example.com", "secret1") instanceof MyPhotoHomeActivity);
		WXAPIFactory.sentRequests.clear();

		Activity details = openDetails(null, album.id);
		assertTrue(await(() -> shown(details, "listview") != null, 10000));
		// To a WeChat friend: the server's page for the album, as a link.
		host.tap(details, "shareBtn");
		host.tapMenuItem("发给微信好友");
		assertTrue(await(() -> !WXAPIFactory.sentRequests.isEmpty(), 10000));
		SendMessageToWX.Req req = WXAPIFactory.sentRequests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(s.fileUrl(s.photosOfAlbum(album.id).get(0).file),
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(await(() -> s.shares.stream().anyMatch(m -> "weixin".equals(m.get("id"))), 5000));

		// A single photo's screen offers the binding from its share menu too.
		Activity single = host.start(new Intent(AppHost.app(), com.pelrotix.apps.ui.activity.demo.PhotoInfoActivityForSingle.class)
				.putExtra("photoid", String.valueOf(s.photosOfAlbum(album.id).get(0).id)));
		host.tap(single, "shareBtn");
		host.tapMenuItem("分享到新浪微博");
		assertEquals("还未绑定新浪微博", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		host.tapDialog(DialogInterface.BUTTON_NEGATIVE);
		single.finish();

		// To Weibo: bind it first, then write and send.
		host.tap(details, "shareBtn");
		host.tapMenuItem("分享到新浪微博");
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		Activity share = host.runUntilShown(CommunityActivity.class, 10000);
		assertNotNull(share);
		AppHost.type(share, "picText", "山顶的风景");
		host.tap(share, "submitBtn");
		assertTrue(await(() -> s.shares.stream().anyMatch(m -> "albumShare".equals(m.get("action"))), 10000));
		Map<String, String> sent = s.shares.stream().filter(m -> "albumShare".equals(m.get("action")))
				.findFirst().get();
		assertEquals(String.valueOf(album.id), sent.get("albumid"));
		assertEquals("山顶的风景", sent.get("weibotext"));
		assertNotNull(me.weibos.get("sina"));
	}

	/** The path a media player was given (Robolectric's DataSource keeps it as its string). */
	private static String path(DataSource ds) {
		try {
			Field f = ds.getClass().getDeclaredField("dataSource");
			f.setAccessible(true);
			return (String) f.get(ds);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The phone's microphone (a 440 Hz tone, delivered at its real pace) and its media player
	 * (an MP3 file's length gives its duration at the 32 kbit/s RecMicToMp3 writes).
	 */
	private static List<ShadowMediaPlayer> phoneAudio() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long samples;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				for (int i = 0; i + 1 < sizeInBytes; i += 2, samples++) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 8000.0));
					audioData[offsetInBytes + i] = (byte) v;
					audioData[offsetInBytes + i + 1] = (byte) (v >> 8);
				}
				try {
					Thread.sleep(Math.max(1, sizeInBytes / 16));
				} catch (InterruptedException e) {
					return 0;
				}
				return sizeInBytes;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			String p = path(ds);
			long bytes = p.startsWith("http") ? 8000 : new File(p).length();
			return new ShadowMediaPlayer.MediaInfo((int) (bytes * 8 / 32), 0);
		});
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	/** A finger on the view: down, held for millis, up. */
	private void hold(View v, int[] at, long millis) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		long until = System.currentTimeMillis() + millis;
		await(() -> System.currentTimeMillis() >= until, millis + 1000);
		long u = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, at[0], at[1], 0));
	}

	@Test
	public void j24_voiceCommentRecordedAndPlayedBack() throws Exception {
		List<ShadowMediaPlayer> players = phoneAudio();
		Store.Photo p = annsPhoto("");
		Store s = host.server.store();
		// Ann described her photo by voice, so comments on it are spoken too.
		p.soundUrl = s.fileUrl(s.putFile("desc.mp3", new byte[4000]));
		p.soundTime = 1;

		// Playback through the loudspeaker (设置 → 播放模式).
		Activity mode = host.start(new Intent(AppHost.app(), PlayerSettingActivity.class));
		host.tap(mode, "speakerbtn");
		assertEquals(1, Global.switchvo.receiverORspeakerSwitch);
		mode.finish();

		Activity photo = openDetails(p, 0);
		assertTrue(await(() -> shown(photo, "send_btn") != null, 10000));
		host.tap(shown(photo, "send_btn"));
		host.runUntil(() -> false, 200);
		View button = shown(photo, "recordorDescTxtLayout");
		assertNotNull(button);
		int[] at = new int[2];
		button.getLocationOnScreen(at);
		at[0] += 5;
		at[1] += 5;
		hold(shown(photo, "frame_sound"), at, 2500);
		assertTrue(await(() -> s.reviewsOf(p.id).size() == 1, 10000));
		Store.Review r = s.reviewsOf(p.id).get(0);
		assertTrue(r.soundUrl.endsWith(".mp3"));
		assertTrue(r.soundTime >= 1);
		byte[] mp3 = s.files.get(r.soundUrl.substring(r.soundUrl.lastIndexOf('/') + 1));
		assertTrue(mp3.length > 1000);
		assertEquals(0xff, mp3[0] & 0xff);
		photo.finish();

		// Played back from the server later.
		Activity again = openDetails(p, 0);
		assertTrue(scrollTo(again, r.soundTime + "〃"));
		View row = (View) withText(again.getWindow().getDecorView(), r.soundTime + "〃").getParent();
		host.tap(shown(row, "sound_play_btn2"));
		String name = r.soundUrl.substring(r.soundUrl.lastIndexOf('/') + 1);
		assertTrue(await(() -> players.stream().anyMatch(m -> m.isReallyPlaying()
				&& path(m.getDataSource()).endsWith(name)), 10000));
		assertEquals(AudioManager.MODE_NORMAL,
				AppHost.app().getSystemService(AudioManager.class).getMode());
	}

	/** A picture of the phone's gallery, as PhotoGalleryActivity lists it. */
	private static PicLocalVO galleryPicture(String name) throws Exception {
		File f = cameraJpeg(name, 640, 480);
		PicLocalVO pic = new PicLocalVO();
		pic.fileName = f.getName();
		pic.full_dir = f.getPath();
		pic.display_dir = f.getPath();
		pic.width = 640;
		pic.height = 480;
		pic.date = "2024-05-01 10:00:00";
		pic.DC = "2024:05:01 10:00:00";
		pic.isSelect = true;
		return pic;
	}

	@Test
	public void j19_uploadSeveralPhotosAsAnAlbum() throws Exception {
		Store.User me = loggedIn("up@example.com", "Upper");
		// Room on the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// As PhotoGalleryActivity hands its selection on (type 1).
		LocalPhotoVO picked = new LocalPhotoVO();
		picked.picList = new ArrayList<PicLocalVO>();
		picked.picList.add(galleryPicture("DSC_0001.jpg"));
		picked.picList.add(galleryPicture("DSC_0002.jpg"));
		Intent i = new Intent(AppHost.app(), MultiUploadPhotoActivity.class);
		i.putExtra("result", picked);
		i.putExtra("type", 1);
		Activity up = host.start(i);
		// The form shows once the thumbnails are made.
		assertTrue(await(() -> shown(up, "otherLayout") != null, 10000));
		AppHost.type(up, "descriptionBtn", "五一出游");
		host.tap(up, "uploadBtn");
		Store s = host.server.store();
		assertTrue(await(() -> s.photosOf(me.id).size() == 2, 15000));
		Store.Album album = s.albums.get(s.photosOf(me.id).get(0).albumId);
		assertNotNull(album);
		assertEquals("五一出游", album.title);
		assertEquals(2, s.photosOfAlbum(album.id).size());

		// Upload tapped twice at once on the other upload screen: that group and the next both
		// upload at once.
		for (int n = 3; n <= 4; n++) {
			LocalPhotoVO one = new LocalPhotoVO();
			one.picList = new ArrayList<PicLocalVO>();
			one.picList.add(galleryPicture("DSC_000" + n + ".jpg"));
			Activity upT = host.start(new Intent(AppHost.app(), MultiUploadPhotoTActivity.class)
					.putExtra("result", one));
			// A tap within 1.5 s of the last one counts as the same tap.
			await(() -> false, 1600);
			AppHost.view(upT, "uploadBtn").performClick();
			AppHost.view(upT, "uploadBtn").performClick();
			int uploaded = n;
			assertTrue(await(() -> s.photosOf(me.id).size() == uploaded, 15000));
		}
	}

	@Test
	public void j19_phoneAlbumsToPickFrom() throws Exception {
		loggedIn("up@example.com", "Upper");
		MatrixCursor media = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE });
		String[] folders = { "Screenshots", "Camera", "Camera" };
		for (int i = 0; i < folders.length; i++) {
			File f = cameraJpeg("IMG_" + i + ".jpg", 64, 48);
			media.addRow(new Object[] { i + 1, folders[i], f.getPath(), f.getName(), "image/jpeg",
					f.lastModified() / 1000, f.lastModified(), 0, 0 });
		}
		PhoneMediaStore.setImages(media);
		// As the home screen opens the phone's photos for an album upload (type 1).
		Activity all = host.start(new Intent(AppHost.app(), PhotoGalleryActivity.class).putExtra("type", 1));
		assertTrue(await(() -> shown(all, "itemGridview") != null
				&& ((GridView) shown(all, "itemGridview")).getChildCount() == 3, 10000));
		host.tap(all, "album");
		Activity albums = host.runUntilShown(AlbumSelectActivity.class, 5000);
		// The album list shows each folder and its count, Camera first.
		ListView list = (ListView) AppHost.view(albums, "listview");
		List<String> rows = Arrays.asList("Camera", "(2)", "Screenshots", "(1)");
		assertTrue(await(() -> AppHost.texts(list).equals(rows), 10000));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(await(() -> host.current() instanceof PhotoGalleryActivity && host.current() != all, 5000));
		Activity camera = host.current();
		assertTrue(await(() -> shown(camera, "itemGridview") != null
				&& ((GridView) shown(camera, "itemGridview")).getChildCount() == 2, 10000));
	}

	/** Runs the services the app asked the system to start (Robolectric only records them). */
	private void runStartedServices() {
		Intent next;
		while ((next = shadowOf(AppHost.app()).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class
						.forName(next.getComponent().getClassName());
				Robolectric.buildService(cls, next).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void j20_photoTakenOfflineUploadsItselfAtNextStart() throws Exception {
		Store.User me = loggedIn("up@example.com", "Upper");
		runStartedServices();
		Store s = host.server.store();

		// No network while the photo is sent.
		String server = Constants.SERVER_URL;
		ServerSocket closed = new ServerSocket(0);
		Constants.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/server/";
		closed.close();
		File jpeg = cameraJpeg("IMG_0002.jpg", 800, 600);
		Intent i = new Intent(AppHost.app(), UpLoadPhotoActivity.class);
		i.putExtra("filename", jpeg.getName());
		i.putExtra("filePath", jpeg.getPath());
		i.putExtra("userid", Global.userInfo.userid);
		Activity up = host.start(i);
		File compressed = new File(((LvPhotoApplication) AppHost.app()).getCamera_photo_compress_path(), "s_" + jpeg.getName());
		assertTrue(await(compressed::exists, 5000));
		AppHost.type(up, "descriptionBtn", "地铁上");
		host.tap(up, "uploadBtn");
		NoUploadPhotoDB db = new NoUploadPhotoDB(AppHost.app());
		assertTrue(await(() -> {
			android.database.Cursor c = db.query(compressed.getName());
			try {
				return c != null && c.getCount() == 1;
			} finally {
				if (c != null)
					c.close();
			}
		}, 5000));
		await(() -> false, 2000);
		assertTrue(s.photosOf(me.id).isEmpty());

		// The network is back; at the next start the photo goes up by itself.
		Constants.SERVER_URL = server;
		host.started.clear();
		host.start(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
		assertNotNull(host.runUntilShown(MyPhotoHomeActivity.class, 15000));
		runStartedServices();
		assertTrue(await(() -> s.photosOf(me.id).size() == 1, 15000));
		assertEquals("地铁上", s.photosOf(me.id).get(0).description);
		assertTrue(await(() -> !compressed.exists(), 5000));
	}

	/** Types the description, as slowly as a user: the app takes taps closer than 1.5 s as one. */
	private void describe(Activity upload, String text) {
		AppHost.type(upload, "descriptionBtn", text);
		await(() -> false, 1500);
	}

	@Test
	public void j18_j19_uploadsShowUnderTheCitiesTheyWereTakenIn() throws Exception {
		gpsAt(31.2400, 121.4900); // 上海, by the river
		Store.User me = loggedIn("up@example.com", "Upper");
		Activity home = host.runUntilShown(MyPhotoHomeActivity.class, 5000);
		// The phone looks up where it is, then the camera's picture goes up from there.
		assertTrue(await(() -> Global.curAddress != null, 10000));
		PhoneMediaStore.setCameraPicture(cameraJpeg("IMG_0003.jpg", 800, 600).getPath());
		host.tap(home, "cameraBtn");
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		UpLoadPhotoActivity up = host.runUntilShown(UpLoadPhotoActivity.class, 5000);
		File compressed = new File(((LvPhotoApplication) AppHost.app()).getCamera_photo_compress_path(), "s_IMG_0003.jpg");
		assertTrue(await(compressed::exists, 5000));
		describe(up, "外滩");
		host.tap(up, "uploadBtn");
		Store s = host.server.store();
		assertTrue(await(() -> s.photosOf(me.id).size() == 1, 10000));
		assertEquals("上海", s.photosOf(me.id).get(0).city);

		// An album of two pictures of the gallery, taken in 广州 and 东京 (the camera wrote where into their EXIF).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		LocalPhotoVO picked = new LocalPhotoVO();
		picked.picList = new ArrayList<PicLocalVO>();
		double[][] at = { { 23.1291, 113.2644 }, { 35.6895, 139.6917 } };
		for (double[] ll : at) {
			PicLocalVO pic = galleryPicture("DSC_" + ll[0] + ".jpg");
			ExifInterface exif = new ExifInterface(pic.full_dir);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, Math.round(ll[0] * 1e6) + "/1000000,0/1,0/1");
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, Math.round(ll[1] * 1e6) + "/1000000,0/1,0/1");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
			exif.saveAttributes();
			picked.picList.add(pic);
		}
		Intent i = new Intent(AppHost.app(), MultiUploadPhotoActivity.class);
		i.putExtra("result", picked);
		i.putExtra("type", 1);
		Activity multi = host.start(i);
		assertTrue(await(() -> shown(multi, "otherLayout") != null, 10000));
		describe(multi, "故宫");
		host.tap(multi, "uploadBtn");
		assertTrue(await(() -> s.photosOf(me.id).size() == 3, 15000));
		assertEquals(new HashSet<String>(Arrays.asList("广州", "东京")),
				new HashSet<String>(Arrays.asList(s.photosOf(me.id).get(0).city, s.photosOf(me.id).get(1).city)));
		for (Store.Photo p : s.photosOf(me.id).subList(0, 2))
			assertTrue(p.address, p.address.startsWith(("广州".equals(p.city) ? "中国,广东省" : "日本,东京都") + "," + p.city));
		multi.finish();

		// Home, the footmarks and the place list: each under its city.
		assertTrue(await(() -> shows(home, "上海3张"), 5000));
		host.tap(home, "footMarkBtn");
		FootMarkActivity fm = host.shown(FootMarkActivity.class, 10000);
		assertTrue(await(() -> shows(fm, "到过3个地区"), 10000));
		MapView map = (MapView) AppHost.view(fm, "footmark_map_view");
		// A tap just above the pin of 东京 (where it stands), the city of the album's second photo.
		android.graphics.Point px = map.getProjection().toPixels(new GeoPoint(35689500, 139691700), null);
		map.getOverlays().get(0).onTap(map.getProjection().fromPixels(px.x, px.y - 2), map);
		assertTrue(shows(fm, "东京 -") && shows(fm, "1 张照片"));
		host.tap(fm, "pop_map_layout");
		Activity place = host.shown(New_PhotoListbyPlaceActivity_photoGroup.class, 10000);
		assertTrue(await(() -> shows(place, "Upper 在东京") && shows(place, "故宫"), 10000));
	}
}
