package com.pelrotix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.SeeLimitsActivity;
import com.pelrotix.apps.ui.activity.SelfContactActivity;
import com.pelrotix.apps.ui.activity.UpLoadPhotoActivity;
import com.pelrotix.server.Store;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs of uploading photos and of a photo's details, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class PhotoTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * The phone's media store as the camera leaves it: each inserted row becomes the picture at
	 * the path the test names next (_data is column 1, as the app reads it).
	 */
	public static class CameraMediaStore extends ContentProvider {
		static String nextPath;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED });
			File f = new File(nextPath);
			c.addRow(new Object[] { ContentUris.parseId(uri), f.getPath(), f.getName(),
					System.currentTimeMillis() / 1000 });
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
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
		AppHost.registerByEmail(email, "secret1", nickname);
		assertTrue(host.login(email, "secret1") instanceof MyPhotoHomeActivity);
		return host.server.store().userByAccount(email);
	}

	private Store.User friendOf(Store.User me, String email, String nickname) {
		AppHost.registerByEmail(email, "secret1", nickname);
		Store.User f = host.server.store().userByAccount(email);
		host.server.store().makeFriends(me.id, f.id);
		return f;
	}

	/** host.runUntil, with Robolectric's clock kept abreast of real time so delayed messages run. */
	private boolean await(java.util.function.BooleanSupplier done, long millis) {
		long[] last = { System.currentTimeMillis() };
		return host.runUntil(() -> {
			long now = System.currentTimeMillis();
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last[0]));
			last[0] = now;
			return done.getAsBoolean();
		}, millis);
	}

	private static boolean shows(Activity a, String text) {
		return a != null && AppHost.texts(a).contains(text);
	}

	/** A photo of the user as an upload leaves it (a real JPEG, a description and a city). */
	private Store.Photo photoOf(Store.User u, String description, String city) throws Exception {
		File f = cameraJpeg("seed" + System.nanoTime() + ".jpg", 320, 240);
		Store.Photo p = host.server.store().addPhoto(u.id, java.nio.file.Files.readAllBytes(f.toPath()),
				description);
		p.city = city;
		p.place = city;
		p.width = 320;
		p.height = 240;
		return p;
	}

	/** Taps the view, then opens the screen it started and returns it. */
	private <T extends Activity> T tapOpens(View v, Class<T> screen) {
		v.performClick();
		T a = host.runUntilShown(screen, 5000);
		assertNotNull(screen.getSimpleName() + " opened", a);
		return a;
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	private void returnResult(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		host.runUntil(() -> false, 200);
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

	private static void dump(View v, String ind) {
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " h=" + v.getHeight()
				+ (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	/** The first view under root whose text is text. */
	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** In SelfContactActivity, ticks the friend of that name once the list has loaded. */
	private void pickFriend(SelfContactActivity pick, String nickname) {
		View root = pick.getWindow().getDecorView();
		host.runUntil(() -> withText(root, nickname) != null, 5000);
		View row = (View) withText(root, nickname).getParent();
		row.findViewById(pick.getResources().getIdentifier("info_layout", "id", pick.getPackageName()))
				.performClick();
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
		CameraMediaStore.nextPath = cameraJpeg("IMG_0001.jpg", 800, 600).getPath();
		Robolectric.setupContentProvider(CameraMediaStore.class, "media");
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
		android.widget.ListView list = (android.widget.ListView) AppHost.view(limits, "list");
		list.setSelection(3);
		host.runUntil(() -> list.findViewWithTag("r3") != null, 5000);
		SelfContactActivity pick = tapOpens(list.findViewWithTag("r3"), SelfContactActivity.class);
		pickFriend(pick, "Ann");
		returnResult(pick, limits);
		host.tap(limits, "makesure_btn");
		returnResult(limits, up);
		// Ann, who alone may see it, is @-ed too: the @ list opens with her ticked.
		assertTrue(AppHost.texts(up).contains("提醒 1 位好友"));
		pick = tapOpens(AppHost.view(up, "alertBtn"), SelfContactActivity.class);
		SelfContactActivity alertPick = pick;
		host.runUntil(() -> AppHost.texts(alertPick).contains("已选择 1 位好友"), 5000);
		host.tap(pick, "submit");
		returnResult(pick, up);

		host.tap(up, "uploadBtn");
		Store s = host.server.store();
		host.runUntil(() -> !s.photosOf(me.id).isEmpty(), 10000);
		Store.Photo p = s.photosOf(me.id).get(0);
		assertEquals("海边的日落", p.description);
		assertEquals(31.23, p.lat, 1e-6);
		assertEquals(121.47, p.lng, 1e-6);
		assertEquals(1, p.pType);
		assertEquals(java.util.Arrays.asList(ann.id), p.pUserids);
		assertEquals(java.util.Arrays.asList(ann.id), p.atUsers);
		assertEquals(640, p.width);
		assertEquals(1, s.unread(ann.id, "alert").size());
		assertTrue(home == host.current());
	}

	/** A friend's comment, sent as the app sends it (insertReview). */
	private static void comment(Store.User from, Store.Photo p, String text) {
		java.util.List<org.apache.http.NameValuePair> params = new java.util.ArrayList<org.apache.http.NameValuePair>();
		params.add(new org.apache.http.message.BasicNameValuePair("userid", String.valueOf(from.id)));
		params.add(new org.apache.http.message.BasicNameValuePair("photoid", String.valueOf(p.id)));
		params.add(new org.apache.http.message.BasicNameValuePair("reviewuserid", String.valueOf(from.id)));
		params.add(new org.apache.http.message.BasicNameValuePair("content", text));
		params.add(new org.apache.http.message.BasicNameValuePair("pri_review", "0"));
		com.pelrotix.apps.utils.HttpFormUtil.postUrl("insertReview", params, "get");
	}

	/** Opens a photo (albumid 0) or an album as the home screen does (IntentUtils.jump2PhotoInfo). */
	private Activity openDetails(Store.Photo p, int albumId) {
		Intent i = new Intent(AppHost.app(), com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity.class);
		if (albumId == 0) {
			i.putExtra("fragmentType", 1);
			i.putExtra("photoid", String.valueOf(p.id));
		} else {
			i.putExtra("fragmentType", 2);
			i.putExtra("albumid", albumId);
		}
		return host.start(i);
	}

	/** Scrolls the screen's list row by row until the text shows. */
	private boolean scrollTo(Activity a, String text) {
		android.widget.ListView list = (android.widget.ListView) shown(a, "listview");
		for (int row = 0; list != null && row < list.getCount(); row++) {
			list.setSelection(row);
			if (await(() -> shows(a, text), 300))
				return true;
		}
		return shows(a, text);
	}

	@Test
	public void j21_photoAndAlbumDetails() throws Exception {
		AppHost.registerByEmail("me@example.com", "secret1", "Me");
		Store s = host.server.store();
		Store.User me = s.userByAccount("me@example.com");
		Store.User ann = friendOf(me, "ann@example.com", "Ann");
		Store.Photo p = photoOf(me, "海边的日落", "上海");
		comment(ann, p, "真美");
		Store.Album album = s.newAlbum(me.id, "album-1");
		album.title = "周末爬山";
		for (int n = 0; n < 2; n++)
			photoOf(me, "", "杭州").albumId = album.id;
		assertTrue(host.login("me@example.com", "secret1") instanceof MyPhotoHomeActivity);

		Activity photo = openDetails(p, 0);
		assertTrue(await(() -> shows(photo, "海边的日落"), 10000));
		assertTrue(AppHost.texts(photo).toString(), AppHost.texts(photo).stream().anyMatch(t -> t.endsWith("上海")));
		assertTrue(scrollTo(photo, "真美"));
		photo.finish();

		Activity albumScreen = openDetails(null, album.id);
		assertTrue(await(() -> shown(albumScreen, "listview") != null, 10000));
		assertTrue(scrollTo(albumScreen, "周末爬山"));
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

	/** Taps the item of that title in the menu that popped up last. */
	private void tapMenuItem(String title) {
		android.widget.PopupWindow menu = shadowOf(AppHost.app()).getLatestPopupWindow();
		assertNotNull("a menu popped up", menu);
		View item = withText(menu.getContentView(), title);
		assertNotNull(title + " in the menu", item);
		((View) item.getParent()).performClick();
		host.runUntil(() -> false, 100);
	}

	/** Taps a button of the dialog that is showing. */
	private void tapDialog(int which) {
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(which).performClick();
		host.runUntil(() -> false, 100);
	}

	@Test
	public void j22_commentAndDeleteIt() throws Exception {
		Store.Photo p = annsPhoto("胡同里的猫");
		Store s = host.server.store();
		Activity photo = openDetails(p, 0);
		assertTrue(await(() -> shows(photo, "胡同里的猫"), 10000));
		shown(photo, "send_btn").performClick();
		AppHost.type(photo, "edittxt", "好可爱");
		host.tap(photo, "sendBtn");
		assertTrue(await(() -> s.reviewsOf(p.id).size() == 1, 10000));
		assertEquals("好可爱", s.reviewsOf(p.id).get(0).content);
		assertEquals(s.userByAccount("me@example.com").id, s.reviewsOf(p.id).get(0).userId);
		assertTrue(scrollTo(photo, "好可爱"));
		photo.finish();

		// Later, a long press on my comment offers to delete it.
		Activity again = openDetails(p, 0);
		assertTrue(await(() -> shows(again, "胡同里的猫"), 10000));
		assertTrue(scrollTo(again, "好可爱"));
		View row = (View) withText(again.getWindow().getDecorView(), "好可爱").getParent();
		shown(row, "normal_msg").performLongClick();
		tapMenuItem("删除");
		tapDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		assertTrue(await(() -> s.reviewsOf(p.id).isEmpty(), 10000));
		assertTrue(await(() -> !shows(again, "好可爱"), 5000));
	}

	@Test
	public void j23_likeAndUnlike() throws Exception {
		Store.Photo p = annsPhoto("胡同里的猫");
		Store s = host.server.store();
		int me = s.userByAccount("me@example.com").id;
		Activity photo = openDetails(p, 0);
		assertTrue(await(() -> shows(photo, "胡同里的猫"), 10000));
		shown(photo, "btn_for_zan").performClick();
		assertTrue(await(() -> s.like(p.id, me) != null, 10000));
		assertEquals("1", ((TextView) shown(photo, "set_zan_txt")).getText().toString());

		shown(photo, "btn_for_zan").performClick();
		tapDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		assertTrue(await(() -> s.like(p.id, me) == null, 10000));
		assertEquals("0", ((TextView) shown(photo, "set_zan_txt")).getText().toString());
	}
}
