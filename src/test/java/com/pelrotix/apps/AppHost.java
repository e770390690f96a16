/*
 * Test harness rule: each instance resets app-wide static state, starts a fresh stub server and
 * points Constants at it, and after() stops that server. runUntil is the core loop: it moves the
 * paused main looper by the real time that has passed, starts the in-app intents the app queued
 * (others go to outside) and polls a condition. shown, tap, pickItem and login all build on it.
 * started keeps every launched activity in order, and current() picks the newest one that is
 * neither finishing nor destroyed.
 */
package com.pelrotix.apps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.ui.activity.ConfigActivity;
import com.pelrotix.apps.ui.activity.LoginActivity;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.MD5;
import com.pelrotix.server.Store;
import com.pelrotix.server.StubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The host's part for the launcher and the tests: starts the stub server, points the app at it,
 * starts the activities the app asks for (Robolectric leaves started activities unstarted), and
 * runs the main looper, its clock moving with real time, until a condition holds. A test holds it
 * as its rule ({@code @Rule public final AppHost host = new AppHost();}): each test gets its own
 * server, stopped when the test ends.
 */
public class AppHost extends ExternalResource {
	public final StubServer server;
	/**
	 * Every activity this host launched, oldest first. Tests use its size as a mark, and current
	 * scans it from the end.
	 */
	public final List<Activity> started = new ArrayList<Activity>();
	/** What the app asked other apps to do (the installer, SMS...), in order. */
	public final List<Intent> outside = new ArrayList<Intent>();

	// As on a phone, a URL's content is its stream (the JVM would hand images to java.awt); set
	// once for the JVM.
	static {
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error setBefore) {
			// by this class in another sandbox of the same JVM: it stays
		}
	}

	public AppHost() {
		// Each test is a fresh start of the app; these flags outlive a test in the shared sandbox.
		Global.isNewUser = false;
		Global.newUserHelpStep = 0;
		Global.isAccountNull = false;
		Global.isFromSinaWBReg = false;
		Global.isUploadLocalPhoto = 0;
		Global.isUploadPhotoInBackGround = false;
		try {
			// Nor a last tap: a tap in the test before would count as a double tap.
			Field lastClick = BussinessUtil.class.getDeclaredField("lastClickTime");
			lastClick.setAccessible(true);
			lastClick.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// As on a phone: a file that is not there decodes to no bitmap (Robolectric would make up a
		// 100x100 one, and resets this after each test).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		try {
			server = StubServer.start(Global.app_key);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Set in the constructor, so the URLs are in place before a test starts its first screen.
		Constants.SERVER_URL = server.baseUrl();
		Constants.GOOGLE_MAP_ADDRESS_BY_LATLNG = server.geoUrl();
	}

	/** The end of a test that holds the host as its rule. */
	@Override
	protected void after() {
		stop();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts an activity as the system would for this intent and returns it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) {
		try {
			// Needs an explicit component. runUntil sends here only intents whose component is in
			// this package.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume and makes it visible
			// before it is recorded.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			started.add(c.get());
			return (T) c.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The newest activity that is still open. */
	public Activity current() {
		// Scans from the newest. For example, with login, a finishing home, then profile it
		// returns profile, and with login and a finishing home it returns login.
		for (int i = started.size() - 1; i >= 0; i--) {
			if (!started.get(i).isFinishing() && !started.get(i).isDestroyed())
				return started.get(i);
		}
		// If every activity is finishing or destroyed, the newest is still returned; null comes
		// back only when nothing was started.
		return started.isEmpty() ? null : started.get(started.size() - 1);
	}

	/** Runs the main looper, starting what the app starts, until the condition holds or time is up. */
	public boolean runUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		long last = System.currentTimeMillis();
		while (true) {
			// The paused looper's clock moves only when told: move it with real time, so that
			// delayed messages run when they would on a phone.
			long now = System.currentTimeMillis();
			// Each pass sleeps about 20 ms, so the clock moves roughly that much per pass, and a
			// message posted with a 300 ms delay runs after about 15 passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			Intent next;
			// Drained on every pass, so a screen the app launches is set up within the same wait.
			// Its setup may queue more intents, which the loop picks up on the same drain.
			while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null
						&& next.getComponent().getPackageName().equals(app().getPackageName()))
					start(next);
				else
					outside.add(next);
			}
			// The condition is checked after the looper runs, so at least one pass happens even
			// with millis 0.
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption ends the wait as if time had run out.
				return false;
			}
		}
	}

	/** Runs until an activity of the given class is open. */
	public <T extends Activity> T runUntilShown(Class<T> cls, long millis) {
		// Unlike shown, this returns null instead of failing when no such screen opens.
		runUntil(() -> cls.isInstance(current()), millis);
		return cls.isInstance(current()) ? cls.cast(current()) : null;
	}

	/** Waits for an open screen of the class, and returns it; fails when none opens in time. */
	public <T extends Activity> T shown(Class<T> cls, long millis) {
		runUntil(() -> cls.isInstance(current()), millis);
		assertTrue(cls.getSimpleName() + " not shown, at " + current(), cls.isInstance(current()));
		return cls.cast(current());
	}

	/** The texts a screen shows, in view order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not visible hides its whole subtree, so its children's texts are skipped
		// too.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Blank texts are dropped and the rest trimmed, so "  OK " is listed as "OK".
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Whether the screen shows the text. */
	public static boolean shows(Activity a, String text) {
		return a != null && texts(a).contains(text);
	}

	/** The first view under root that shows the text (as texts lists it), or null. */
	public static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		// Trims the same way collect does, so any string that texts() lists finds its view here.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Finds a view of the activity by its id name. */
	public static View view(Activity a, String idName) {
		// getIdentifier returns 0 for an unknown id name.
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		return a.findViewById(id);
	}

	/** Taps a view, by its id name, as a finger would. */
	public void tap(Activity a, String idName) {
		View v = view(a, idName);
		assertTrue("no " + idName + " on screen", v != null);
		tap(v);
	}

	/** Taps the view as a finger can: only one that is shown (within a time bound), with a width and a height. */
	public void tap(View v) {
		// Waits up to 5 seconds for layout, since a view that has not been measured has a width
		// and height of 0.
		BooleanSupplier tappable = () -> v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
		runUntil(tappable, 5000);
		assertTrue(v + " shown, " + v.getWidth() + "x" + v.getHeight() + " px", tappable.getAsBoolean());
		v.performClick();
		// Then lets 300 ms of looper time pass, so work the click posted and screens it started
		// run before the test goes on.
		runUntil(() -> false, 300);
	}

	/** Taps the view under root that shows text (or the nearest clickable view holding it), as a finger would. */
	public void tapText(View root, String text) {
		View v = withText(root, text);
		assertTrue("no " + text + " on screen", v != null);
		// Climbs to the nearest ancestor with a click listener. If none has one, it stops at the
		// topmost view and taps that.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
			v = (View) v.getParent();
		tap(v);
	}

	/** Taps the item of that title in the menu that popped up last (QuickAction). */
	public void tapMenuItem(String title) {
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		assertNotNull("a menu popped up", menu);
		tapText(menu.getContentView(), title);
	}

	/** Opens the settings from the home screen's menu item 进入设置. */
	public ConfigActivity menuSettings(Activity home) {
		shadowOf(home).clickMenuItem(Menu.FIRST + 1);
		return runUntilShown(ConfigActivity.class, 5000);
	}

	/** Picks an item of the list dialog, once one shows (within a time bound). */
	public void pickItem(int which) {
		assertTrue("a list dialog shows", runUntil(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowAlertDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView() != null, 10000));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Position and id are both which, and the view is null, so the dialog's item listener
		// receives which.
		d.getListView().performItemClick(null, which, which);
		runUntil(() -> false, 300);
	}

	/** Taps a button of the dialog that is showing. */
	public void tapDialog(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		tap(d.getButton(which));
	}

	/** Hands the result of a finished screen back to the screen that started it for a result. */
	public void deliverResult(Activity caller, Activity finished) {
		// The screen must be finishing before its result code and result intent are read.
		assertTrue(runUntil(finished::isFinishing, 5000));
		// The finished screen's own intent is passed as the request, as the caller's pending
		// request expects.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		runUntil(() -> false, 300);
	}

	/** Types text into an edit box, by its id name. */
	public static void type(Activity a, String idName, String text) {
		((TextView) view(a, idName)).setText(text);
	}

	/** Makes an account the way RegByEmailActivity does: the app's own signed emailreg call. */
	public static String registerByEmail(String email, String password, String nickname) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		// The password is sent as its MD5 hex, the form the server stores.
		params.add(new BasicNameValuePair("password", MD5.md5Hex(password)));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("p_state", "android"));
		return HttpFormUtil.postUrl("emailreg", params, "get");
	}

	/** Registers an account by email as the app does and returns the server's record of it. */
	public Store.User register(String email, String password, String nickname) {
		registerByEmail(email, password, nickname);
		return server.store().userByAccount(email);
	}

	/** A call as the app makes it (name, value, ...), for what another user's phone does. */
	public static String call(String action, String... kv) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Pairs kv two at a time, and an odd trailing key is dropped. For example, "a","1","b"
		// gives only a=1.
		for (int i = 0; i + 1 < kv.length; i += 2)
			params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return HttpFormUtil.postUrl(action, params, "get");
	}

	/** Logs in through the login screen as a user would, and returns the screen reached. */
	public Activity login(String account, String password) {
		Activity login = start(new Intent(app(), LoginActivity.class));
		type(login, "emailTxt", account);
		type(login, "pwdTxt", password);
		tap(login, "loginBtn");
		// If the screen never changes, login stays current and is what the method returns.
		runUntil(() -> current() != login, 15000);
		// Home asks for the user's switches in the background (getUserInfo, which keeps them in
		// logininfo): a screen opened before the answer shows the defaults, so wait for it.
		if (current() instanceof MyPhotoHomeActivity)
			assertTrue("the user's switches came", runUntil(() -> app()
					.getSharedPreferences("logininfo", Context.MODE_PRIVATE).contains("friendVerificationSwitch"), 10000));
		return current();
	}

	public void stop() {
		// Called from after(), so each test's server stops when that test ends.
		server.stop();
	}
}
