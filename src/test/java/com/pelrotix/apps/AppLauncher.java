/*
 * Launches the whole app under Robolectric the way a phone's launcher would. It then alternates
 * between letting the app run and printing every newly started activity with its texts. Each
 * requested tap is made on the screen that is current at that moment, and another round of
 * printing follows it.
 */
package com.pelrotix.apps;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (see the README): starts the stub server and the app from its manifest's
 * launcher, as a phone would, and prints each screen it reaches with the texts it shows;
 * -Dtap=id,... taps views by their id names, one after another.
 * Not named like a test, so the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a common phone's screen
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		AppHost host = new AppHost();
		System.out.println("server: " + host.server.baseUrl());
		Intent launch = AppHost.app().getPackageManager()
				.getLaunchIntentForPackage(AppHost.app().getPackageName());
		host.start(launch);
		// Each printing round lasts the full number of seconds, 10 unless -Dseconds is given, even
		// when screens appear early.
		long seconds = Long.getLong("seconds", 10);
		// Starting at the first started activity means the launcher's own screen is printed too.
		shown = 0;
		printScreens(host, seconds);
		// -Dtap=loginBtn,... taps those views, by id name, on the screen then open.
		for (String id : System.getProperty("tap", "").split(",")) {
			// With no -Dtap, the empty default splits into one empty id, which is skipped here;
			// "a,,b" likewise taps only a and b.
			if (id.isEmpty())
				continue;
			System.out.println("tap: " + id);
			host.tap(host.current(), id);
			// A tap that opens no new activity may still change the current one, so the current
			// screen's texts are printed again.
			if (!printScreens(host, seconds))
				print(host.current());
		}
		host.stop();
	}

	/**
	 * Index into host.started of the next activity to print; it only grows, so each started
	 * activity is printed once.
	 */
	private int shown;

	/** Prints the screens opened since the last call; false when there is none. */
	private boolean printScreens(AppHost host, long seconds) {
		int before = shown;
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			host.runUntil(() -> false, 500);
			while (shown < host.started.size()) {
				Activity a = host.started.get(shown++);
				host.runUntil(() -> false, 300);
				print(a);
			}
		}
		return shown > before;
	}

	private static void print(Activity a) {
		System.out.println("screen: " + a.getClass().getName());
		System.out.println("  shows: " + AppHost.texts(a));
	}
}
