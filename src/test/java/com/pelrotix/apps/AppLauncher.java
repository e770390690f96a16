package com.pelrotix.apps;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see the README): starts the stub server and the app from its manifest's
 * launcher, as a phone would, and prints each screen it reaches with the texts it shows.
 * Not named like a test, so the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		AppHost host = new AppHost();
		System.out.println("server: " + host.server.baseUrl());
		Intent launch = AppHost.app().getPackageManager()
				.getLaunchIntentForPackage(AppHost.app().getPackageName());
		host.start(launch);
		int shown = 0;
		long seconds = Long.getLong("seconds", 10);
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			host.runUntil(() -> false, 500);
			while (shown < host.started.size()) {
				Activity a = host.started.get(shown++);
				host.runUntil(() -> false, 300);
				System.out.println("screen: " + a.getClass().getName());
				System.out.println("  shows: " + AppHost.texts(a));
			}
		}
		host.stop();
	}
}
