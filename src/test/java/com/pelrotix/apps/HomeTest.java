/*
 * Exercises the home, timeline, friend page, photos-by-date, photos-by-place, local album, search
 * and browsing-mode screens under Robolectric. Each test puts users and photos straight into the
 * stub server's Store, with dates in Store seconds, and logs in through the login screen. It then
 * either navigates by taps or starts a screen directly with the extras its caller would give.
 * Assertions read the texts the screens show and then the Store, polling with time limits because
 * lists and requests complete only while the app runs.
 */
package com.pelrotix.apps;

import static com.pelrotix.apps.AppHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.MediaStore;
import android.widget.ListView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.pelrotix.apps.ui.activity.BrowsingModeActivity;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.New_PhotoListbyPlaceActivity;
import com.pelrotix.apps.ui.activity.New_PhotoListbyPlaceActivity_photoGroup;
import com.pelrotix.apps.ui.activity.PhotoListByPlaceActivity;
import com.pelrotix.apps.bean.LocalPhotoVO;
import com.pelrotix.apps.ui.activity.MultiUploadPhotoActivity;
import com.pelrotix.apps.ui.activity.PhotoGalleryActivity;
import com.pelrotix.apps.ui.activity.PhotoListByDateActivity;
import com.pelrotix.apps.ui.activity.TimeLineLimitHomeActivity;
import com.pelrotix.apps.ui.activity.TimeLineLimitHomeActivity_Fragment;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.activity.SearchPhotoByDescription;
import com.pelrotix.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the home and photo browsing screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public final AppHost host = new AppHost();
	/**
	 * The same Store the app's requests reach, seeded before login and read back afterwards.
	 */
	private final Store store = host.server.store();

	/** A photo of the user taken in a city, as an upload with a place leaves it. */
	private Store.Photo photo(Store.User u, String description, String city) {
		// Three placeholder bytes stand for the image; the screens only show the description, city
		// and place.
		Store.Photo p = store.addPhoto(u.id, new byte[] { 1, 2, 3 }, description);
		p.city = city;
		p.place = city;
		return p;
	}

	/** Logs in through the login screen and waits until the home screen shows what holds. */
	private MyPhotoHomeActivity loginHome(String email, BooleanSupplier shown) {
		Activity home = host.login(email, "secret1");
		assertTrue(home instanceof MyPhotoHomeActivity);
		// The wait's result is not asserted here; callers assert what they need, and a supplier
		// that returns true ends the wait at once.
		host.runUntil(shown, 10000);
		return (MyPhotoHomeActivity) home;
	}

	@Test
	public void j10_homeShowsMyPhotosByDayAndUnreadCount() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		Store.User bob = host.register("bob@example.com", "secret1", "Bob");
		store.makeFriends(ann.id, bob.id);
		// 31 photos, oldest first: 南京 three days ago, 29 of yesterday, 北京 today. The server's
		// page holds 30, so the next page holds only 南京.
		Store.Photo oldest = photo(ann, "中山陵", "南京");
		// 3 * 86400 seconds puts this photo three days before now.
		oldest.createDate = oldest.takeDate = Store.now() - 3 * 86400;
		for (int i = 0; i < 29; i++) {
			Store.Photo y = photo(ann, "外滩" + i, "上海");
			// For i = 0 the time is now - 86429, and for i = 28 it is now - 86401. That gives 29
			// distinct times, each a day and up to 29 seconds before now, each newer than the
			// last.
			y.createDate = y.takeDate = Store.now() - 86400 - 29 + i;
		}
		Store.Photo p = photo(ann, "海边的日落", "北京");
		// Bob likes Ann's photo as the app does: one unread notice for Ann.
		AppHost.call("insertLike", "userid", String.valueOf(bob.id), "photoid", String.valueOf(p.id));

		MyPhotoHomeActivity home = loginHome("ann@example.com",
				() -> shows(host.current(), "北京1张") && shows(host.current(), "1 条新消息"));
		assertTrue(shows(home, "北京1张"));
		assertTrue(shows(home, "1 条新消息"));
		assertTrue(shows(home, "Ann"));
		assertEquals(1, store.unread(ann.id, "like").size());

		// Scrolls down and taps 查看全部: the next page brings 南京's photo. A scroll to the bottom
		// asks for more: none come, the loading text goes, and the photo shows once.
		ListView list = (ListView) AppHost.view(home, "listview");
		// Selecting the last row inside the poll keeps scrolling to the bottom as rows arrive,
		// until the 查看全部 link is shown.
		host.runUntil(() -> {
			list.setSelection(list.getCount() - 1);
			return AppHost.view(home, "lookmorePhotosTxt").isShown();
		}, 10000);
		host.tap(home, "lookmorePhotosTxt");
		host.runUntil(() -> shows(home, "中山陵"), 10000);
		assertTrue(shows(home, "南京1张") && shows(home, "中山陵"));
		View loading = AppHost.view(home, "loadingTxt");
		// The same scrolling is repeated until the loading text at the list's foot is on screen.
		host.runUntil(() -> {
			list.setSelection(list.getCount() - 1);
			return loading.isShown();
		}, 5000);
		assertTrue(loading.isShown());
		long t = SystemClock.uptimeMillis();
		// A finger drag upward: down at y = 300, then five moves 40 px higher every 100 ms, and up
		// at y = 100. The list is pulled past its end while the loading text shows.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 5; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 100, 300 - 40 * i, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 100, 0));
		// Stops once the loading text goes, or as soon as the photo shows twice, so a duplicate
		// fails quickly.
		host.runUntil(() -> !loading.isShown() || south(home) > 1, 10000);
		list.setSelection(list.getCount() - 1);
		host.runUntil(() -> false, 300);
		// On failure, the message lists every text on the home screen.
		assertEquals(AppHost.texts(home).toString(), 1, south(home));
		assertTrue(!loading.isShown());
	}

	/** How many times the home screen shows 南京's photo. */
	private static long south(Activity home) {
		// Counts exact matches among the shown texts, so 2 would mean the same photo was added
		// twice.
		return AppHost.texts(home).stream().filter("中山陵"::equals).count();
	}

	private static String day(long seconds) {
		// Store times are seconds while Date takes milliseconds, hence the factor of 1000; the day
		// is formatted in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	@Test
	public void j11_timelineShowsMyPhotosByDay() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		photo(ann, "外滩", "上海");
		photo(ann, "园林", "苏州");
		Store.Photo old = photo(ann, "中山陵", "南京");
		// Two days before now, so the timeline needs a second day heading.
		old.createDate = old.takeDate = Store.now() - 2 * 86400;
		loginHome("ann@example.com", () -> true);
		// Nothing in the app opens the timeline: it starts from its manifest entry.
		Activity line = host.start(new Intent(AppHost.app(), TimeLineLimitHomeActivity.class));
		ListView list = (ListView) AppHost.view(line, "listview");
		// Waits for more than two rows, then selects row 1 so that the day rows are built.
		host.runUntil(() -> list.getCount() > 2, 10000);
		list.setSelection(1);
		String today = day(Store.now()), before = day(old.createDate);
		host.runUntil(() -> shows(line, today) && shows(line, before), 5000);
		assertTrue(shows(line, today));
		assertTrue(shows(line, before));
		// Each day's row: its week day, its places once each, its number of photos.
		assertTrue(AppHost.texts(line).stream().anyMatch(t -> t.endsWith(" 苏州 上海 2张")));
		assertTrue(AppHost.texts(line).stream().anyMatch(t -> t.endsWith(" 南京 1张")));
		// Opening the timeline leaves the Store's three photos unchanged.
		assertEquals(3, store.photosOf(ann.id).size());
	}

	@Test
	public void j12_friendsPageShowsTheirPhotosAndInvitesThemToShoot() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		Store.User bob = host.register("bob@example.com", "secret1", "Bob");
		store.makeFriends(ann.id, bob.id);
		Store.Photo p = photo(bob, "西湖", "杭州");
		p.createDate = p.takeDate = Store.now() - 10 * 86400;
		loginHome("ann@example.com", () -> true);
		// As RelationActivity opens a friend's page.
		Intent intent = new Intent(AppHost.app(), NewEveryOneFragmentActivity.class);
		intent.putExtra("fragmentType", 0);
		intent.putExtra("userid", String.valueOf(ann.id));
		intent.putExtra("otherid", String.valueOf(bob.id));
		intent.putExtra("nickname", "Ann");
		Activity page = host.start(intent);
		host.runUntil(() -> shows(page, "杭州1张") && shows(page, "Bob"), 10000);
		assertTrue(shows(page, "杭州1张") && shows(page, "Bob"));
		// Bob has taken no photo for 10 days: the page's menu offers to invite him.
		host.tap(page, "moreLayout");
		GridView menu = (GridView) AppHost.view(page, "menugrid");
		// Selecting the last menu item builds its view, so the 邀请拍照 text can be found and tapped.
		menu.setSelection(menu.getCount() - 1);
		host.runUntil(() -> AppHost.withText(page.getWindow().getDecorView(), "邀请拍照") != null, 3000);
		host.tapText(page.getWindow().getDecorView(), "邀请拍照");
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The nudge is expected after the dialog's negative button, so that is the button tapped.
		host.tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
		host.runUntil(() -> store.unread(bob.id, "takephoto").size() == 1, 5000);
		// The Store keys each nudge as "<sender id>><receiver id>".
		assertTrue(store.nudges.contains(ann.id + ">" + bob.id));
		assertEquals(1, store.unread(bob.id, "takephoto").size());
	}

	@Test
	public void j13_photosOfOneDay() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		Store.Photo old = photo(ann, "三天前", "上海");
		old.createDate = old.takeDate = Store.now() - 3 * 86400;
		photo(ann, "今天", "南京");
		loginHome("ann@example.com", () -> true);
		// As a search result's date opens it (SearchPhotoAdapter).
		Intent intent = new Intent(AppHost.app(), PhotoListByDateActivity.class);
		// The day is passed as the photo's createDate, a long in seconds.
		intent.putExtra("date", old.createDate);
		Activity day = host.start(intent);
		host.runUntil(() -> shows(day, "1张"), 10000);
		assertTrue(shows(day, "三天前"));
		// Only photos of that day are listed; today's photo is left out.
		assertTrue(!shows(day, "今天"));
		// The heading shows the day as yyyy.MM.dd, computed here from the same seconds.
		assertTrue(shows(day, new SimpleDateFormat("yyyy.MM.dd").format(new Date(old.createDate * 1000))));
	}

	@Test
	public void j14_photosOfOnePlace() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		photo(ann, "外滩", "上海");
		photo(ann, "豫园", "上海");
		photo(ann, "中山陵", "南京");
		loginHome("ann@example.com", () -> true);
		// As the footmark map's bubble opens a city (FootMarkMapItemizedOverlay).
		Intent intent = new Intent(AppHost.app(), New_PhotoListbyPlaceActivity_photoGroup.class);
		// placeId and place are both the city name, as photo() stores it.
		intent.putExtra("placeId", "上海");
		intent.putExtra("userid", String.valueOf(ann.id));
		intent.putExtra("place", "上海");
		intent.putExtra("nickname", "Ann");
		Activity place = host.start(intent);
		host.runUntil(() -> shows(place, "2张"), 10000);
		assertTrue(shows(place, "Ann 在上海"));
		assertTrue(shows(place, "外滩") && shows(place, "豫园"));
		assertTrue(!shows(place, "中山陵"));
		// The other two place lists take the same extras; the day's newest photo is 南京's.
		for (Class<?> screen : new Class<?>[] { PhotoListByPlaceActivity.class, New_PhotoListbyPlaceActivity.class }) {
			// Copying the intent keeps all four extras and only changes the screen it starts.
			Activity other = host.start(new Intent(intent).setClass(AppHost.app(), screen));
			host.runUntil(() -> shows(other, "2张"), 10000);
			assertTrue(screen.getSimpleName(), shows(other, "2张"));
		}
	}

	@Test
	public void j15_localAlbumListsThePhonesPhotos() throws Exception {
		// The camera folder is created under external storage before the files are written into
		// it.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		MatrixCursor media = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE });
		// One photo of today, one of yesterday: a row and a day's heading each.
		List<String> days = new ArrayList<String>();
		for (int i = 1; i <= 2; i++) {
			File f = new File(dir, "IMG_" + i + ".jpg");
			Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			try (FileOutputStream out = new FileOutputStream(f)) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// i = 1 keeps today's time, and i = 2 moves the file back by 86400000 ms, one day.
			f.setLastModified(System.currentTimeMillis() - (i - 1) * 86400000L);
			// The expected headings are the file times in the album's M月d日,yyyy format.
			days.add(new SimpleDateFormat("M月d日,yyyy").format(new Date(f.lastModified())));
			// DATE_MODIFIED is in seconds and DATE_TAKEN in milliseconds, with zero latitude and
			// longitude.
			media.addRow(new Object[] { i, "Camera", f.getPath(), f.getName(), "image/jpeg",
					f.lastModified() / 1000, f.lastModified(), 0, 0 });
		}
		// The rows are handed to PhoneMediaStore, which answers the app's image queries during
		// this test.
		PhoneMediaStore.setImages(media);
		host.register("ann@example.com", "secret1", "Ann");
		MyPhotoHomeActivity home = loginHome("ann@example.com", () -> true);
		// A long press on the camera button leads to the local album.
		AppHost.view(home, "cameraBtn").performLongClick();
		host.runUntil(() -> false, 300);
		// The first time, a tip comes first; its button opens the album.
		Dialog tip = ShadowDialog.getLatestDialog();
		host.tap(tip.findViewById(home.getResources().getIdentifier("okBtn", "id", home.getPackageName())));
		Activity album = host.runUntilShown(PhotoGalleryActivity.class, 5000);
		host.runUntil(() -> AppHost.texts(album).containsAll(days), 10000);
		assertTrue(AppHost.texts(album) + " " + days, AppHost.texts(album).containsAll(days));
		// Each day holds one photo, so the first item grid found has a single child.
		assertEquals(1, ((GridView) AppHost.view(album, "itemGridview")).getChildCount());
		// Picks the first photo and confirms: the upload screen gets that file.
		host.tap(((CustomImageView) ((GridView) AppHost.view(album, "itemGridview")).getChildAt(0)).getImageView());
		// The counter names one chosen photo and the limit of 30.
		host.runUntil(() -> shows(album, "已选择 1 张(最多可选30张)"), 2000);
		assertTrue(shows(album, "已选择 1 张(最多可选30张)"));
		host.tap(AppHost.view(album, "ok"));
		Activity upload = host.shown(MultiUploadPhotoActivity.class, 5000);
		LocalPhotoVO chosen = (LocalPhotoVO) upload.getIntent().getSerializableExtra("result");
		assertEquals(1, chosen.picList.size());
		// The chosen path lies in the camera folder written above.
		assertTrue(chosen.picList.get(0).full_dir.startsWith(dir.getPath()));
		// Choosing only passes the file to the upload screen; nothing reaches the Store yet.
		assertTrue(store.photos.isEmpty());
	}

	@Test
	public void j16_searchPhotosByDescription() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		photo(ann, "海边的日落", "青岛");
		photo(ann, "山里的早晨", "黄山");
		MyPhotoHomeActivity home = loginHome("ann@example.com", () -> true);
		// The search box at the top of the home screen opens the search.
		host.tap(home, "search");
		Activity search = host.runUntilShown(SearchPhotoByDescription.class, 5000);
		// The finger on the box gives it the focus (Robolectric keeps the activity's focus itself).
		View box = AppHost.view(search, "search");
		box.requestFocus();
		shadowOf(search).setCurrentFocus(box);
		AppHost.type(search, "search", "日落");
		host.tap(search, "rightBtn");
		host.runUntil(() -> shows(search, "海边的日落"), 10000);
		assertTrue(shows(search, "海边的日落"));
		// The other photo's description does not contain 日落, so it must not appear.
		assertTrue(!shows(search, "山里的早晨"));
		// The empty-result text must not show when a match was found.
		assertTrue(!shows(search, "没有找到相关照片"));
	}

	@Test
	public void j17_browsingModeSwitchIsSaved() {
		Store.User ann = host.register("ann@example.com", "secret1", "Ann");
		// Settings offer the browsing mode from 50 friends on.
		for (int i = 0; i < 50; i++)
			host.server.store().makeFriends(ann.id, host.server.store().newUser("F" + i).id);
		MyPhotoHomeActivity home = loginHome("ann@example.com", () -> true);
		// The Store starts with merge_photos at 1, and saving the browsing mode must turn it to 0.
		assertEquals(1, (int) ann.permissions.get("merge_photos"));
		Activity config = host.menuSettings(home);
		assertTrue(AppHost.view(config, "to_browsing_mode_btn").isShown());
		host.tap(config, "to_browsing_mode_btn");
		Activity mode = host.runUntilShown(BrowsingModeActivity.class, 5000);
		host.tap(mode, "browsing_mode_btn");
		// Waits for the save toast before the Store is checked.
		host.runUntil(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, (int) ann.permissions.get("merge_photos"));
	}
}
