/*
 * Drives the app's start and login screens end to end under Robolectric, with an AppHost rule that
 * starts activities, taps views and runs the app until a given screen is shown or a time limit
 * passes. Each test registers its own email address through the static AppHost.registerByEmail
 * before logging in, so no two tests use the same account. Results are judged by which activity
 * class ends up shown, or by the latest toast text.
 */
package com.pelrotix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.pelrotix.apps.base.Constants;
import com.pelrotix.apps.ui.activity.LoginActivity;
import com.pelrotix.apps.ui.activity.LogoActivity;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the start and the account screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {
	/**
	 * A fresh rule for each test; start, login, tap and the run-until helpers act through this
	 * instance, while registerByEmail and app are static.
	 */
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Resolves the launcher activity through the package manager instead of naming it, so the test
	 * follows whatever start screen the manifest declares.
	 */
	private Activity launch() {
		Intent launch = AppHost.app().getPackageManager()
				.getLaunchIntentForPackage(AppHost.app().getPackageName());
		return host.start(launch);
	}

	@Test
	public void j1_startWithoutAccountLeadsToLogin() {
		// With no saved account the launcher is LogoActivity, which within 15 s leads to the demo
		// package's MyPhotoHomeActivity, a different class from the real home screen imported
		// above.
		assertTrue(launch() instanceof LogoActivity);
		Activity demo = host.runUntilShown(
				com.pelrotix.apps.ui.activity.demo.MyPhotoHomeActivity.class, 15000);
		host.tap(demo, "loginBtn");
		assertTrue(host.runUntilShown(LoginActivity.class, 5000) != null);
	}

	@Test
	public void j1_startWithSavedAccountLeadsHome() {
		AppHost.registerByEmail("ann@example.com", "secret1", "Ann");
		assertTrue(host.login("ann@example.com", "secret1") instanceof MyPhotoHomeActivity);
		// The login above already reached MyPhotoHomeActivity, so the activities recorded so far
		// are cleared before the second launch.
		host.started.clear();
		launch();
		assertTrue(host.runUntilShown(MyPhotoHomeActivity.class, 15000) != null);
	}

	@Test
	public void j2_loginByEmail() {
		AppHost.registerByEmail("bob@example.com", "secret2", "Bob");
		assertTrue(host.login("bob@example.com", "secret2") instanceof MyPhotoHomeActivity);
	}

	@Test
	public void j2_wrongPasswordIsRefused() {
		AppHost.registerByEmail("cat@example.com", "secret3", "Cat");
		Activity screen = host.login("cat@example.com", "wrong");
		// The refusal shows only as a toast, so the test waits up to 10 s for that exact text and
		// then checks that the login screen is still current.
		host.runUntil(() -> "用户名或密码错误!".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("用户名或密码错误!", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof LoginActivity);
	}

	@Test
	public void j2_serverAddressDialogPointsTheAppAtTheServer() {
		AppHost.registerByEmail("dan@example.com", "secret4", "Dan");
		String server = Constants.SERVER_URL;
		// Port 1 on the loopback address, where nothing is expected to answer, so the final login
		// passes only if the dialog writes the real address back into the static
		// Constants.SERVER_URL; that also leaves the original value in place for later tests.
		Constants.SERVER_URL = "http://127.0.0.1:1/server/";
		LoginActivity login = host.start(new Intent(AppHost.app(), LoginActivity.class));
		login.dialog_change_name(); // nothing in the app opens it: its text view is hidden
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) AppHost.withText(dialog.getWindow().getDecorView(), "http://")).setText(server);
		// The positive button is what stores the typed text, and the value must match the saved
		// address exactly.
		host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(server, Constants.SERVER_URL);
		assertTrue(host.login("dan@example.com", "secret4") instanceof MyPhotoHomeActivity);
	}
}

