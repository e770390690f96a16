package com.pelrotix.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.base.Global;
import com.pelrotix.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for the launcher and the tests: starts the stub server, points the app at it,
 * starts the activities the app asks for (Robolectric leaves started activities unstarted), and
 * runs the main looper until a condition holds.
 */
public class AppHost {
	public final StubServer server;
	public final List<Activity> started = new ArrayList<Activity>();

	public AppHost() throws Exception {
		server = StubServer.start(Global.app_key);
		Constants.SERVER_URL = server.baseUrl();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts an activity as the system would for this intent and returns it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			started.add(c.get());
			return (T) c.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The newest activity that is still open. */
	public Activity current() {
		for (int i = started.size() - 1; i >= 0; i--) {
			if (!started.get(i).isFinishing() && !started.get(i).isDestroyed())
				return started.get(i);
		}
		return started.isEmpty() ? null : started.get(started.size() - 1);
	}

	/** Runs the main looper, starting what the app starts, until the condition holds or time is up. */
	public boolean runUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null
						&& next.getComponent().getPackageName().equals(app().getPackageName()))
					start(next);
			}
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs until an activity of the given class is open. */
	public <T extends Activity> T runUntilShown(Class<T> cls, long millis) {
		runUntil(() -> cls.isInstance(current()), millis);
		return cls.isInstance(current()) ? cls.cast(current()) : null;
	}

	/** The texts a screen shows, in view order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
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

	public void stop() {
		server.stop();
	}
}
