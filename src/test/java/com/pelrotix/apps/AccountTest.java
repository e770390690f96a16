/*
 * Drives the account screens end to end under Robolectric. Each test taps and types through the
 * AppHost rule, then checks the stub server's Store records and Global.userInfo. The helpers chain
 * the user's routes: regByPhone registers quickly and opens phone registration, openSettings and
 * openProfile walk from home into settings, and enterCheckCode reads the code the server recorded
 * for a phone. Screens of one class can open more than once, so shownAfter takes the count of
 * started activities before a tap as a mark and accepts only a screen started at or after it.
 */
package com.pelrotix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.ui.activity.BindingPhonePwdActivity;
import com.pelrotix.apps.ui.activity.ChangeEmailPwdActivity;
import com.pelrotix.apps.ui.activity.ChangeUserActivity;
import com.pelrotix.apps.ui.activity.ConfigActivity;
import com.pelrotix.apps.ui.activity.ConfigPwdActivity;
import com.pelrotix.apps.ui.activity.ForgetPasswordActivity;
import com.pelrotix.apps.ui.activity.LoginActivity;
import com.pelrotix.apps.ui.activity.ModificationPhoneActivity;
import com.pelrotix.apps.ui.activity.ModifyPwdActivity;
import com.pelrotix.apps.ui.activity.MyPhotoHomeActivity;
import com.pelrotix.apps.ui.activity.NewUserAddFriendActivity;
import com.pelrotix.apps.ui.activity.NewUserRegActivity;
import com.pelrotix.apps.ui.activity.PhoneCheckCodeActivity;
import com.pelrotix.apps.ui.activity.RegByEmailActivity;
import com.pelrotix.apps.ui.activity.RegByPhoneActivity;
import com.pelrotix.apps.ui.activity.ReprePhoneActivity;
import com.pelrotix.apps.utils.MD5;
import com.pelrotix.server.Store;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J3-J9: registering, binding and changing an account, the profile and Weibo sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public final AppHost host = new AppHost();
	/**
	 * Taken from this test's own server. Store.User objects fetched once are checked again later,
	 * so the assertions rely on the server updating those same records in place.
	 */
	private final Store store = host.server.store();

	/**
	 * Registers quickly by nickname (NewUserRegActivity), then opens RegByPhoneActivity with the
	 * extras NewUserRegActivity gives it once the head photo is chosen.
	 */
	private RegByPhoneActivity regByPhone(String nickname) {
		Activity reg = host.start(new Intent(AppHost.app(), NewUserRegActivity.class));
		AppHost.type(reg, "nicknameTxt", nickname);
		host.tap(reg, "newUserRegBtn");
		// Waiting for home first means Global.userInfo already holds the new account's id before
		// it goes into the extras.
		host.shown(MyPhotoHomeActivity.class, 10000);
		Intent i = new Intent(AppHost.app(), RegByPhoneActivity.class);
		i.putExtra("userid", Global.userInfo.userid);
		i.putExtra("nickname", nickname);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return host.start(i);
	}

	/** Opens the settings from home as a user does: the head icon, then 个人设置. */
	private Activity openSettings(Activity home, String nickname) {
		// Waits until home shows the nickname, so the head icon is tapped only once the user's
		// data is on screen.
		assertTrue(host.runUntil(() -> AppHost.texts(home).contains(nickname), 10000));
		host.tap(home, "iconImgView");
		// Index 2 of the list dialog the icon opens is the entry that leads to ConfigActivity.
		host.pickItem(2);
		return host.shown(ConfigActivity.class, 5000);
	}

	/** Opens 个人设置 from home as a user does: the settings, then the profile row. */
	private ChangeUserActivity openProfile(Activity home, String nickname) {
		host.tap(openSettings(home, nickname), "to_change_user_icon_btn");
		return host.shown(ChangeUserActivity.class, 5000);
	}

	/** Logs in, then opens 个人设置. */
	private ChangeUserActivity openProfile(String account, String password, String nickname) {
		Activity home = host.login(account, password);
		assertTrue(home instanceof MyPhotoHomeActivity);
		return openProfile(home, nickname);
	}

	/** Waits for a screen of the class opened after the first mark screens, and returns it. */
	private <T extends Activity> T shownAfter(int mark, Class<T> cls, long millis) {
		// Both tests are needed. current() falls back to the newest started activity, and an older
		// screen of the same class would otherwise pass at once. For example, with mark 5 a home
		// at index 3 does not count, but one at index 5 or later does.
		BooleanSupplier opened = () -> cls.isInstance(host.current())
				&& host.started.indexOf(host.current()) >= mark;
		// The result is ignored because the assert below checks again and, on failure, lists every
		// started screen.
		host.runUntil(opened, millis);
		assertTrue(cls.getSimpleName() + " not shown anew: " + host.started, opened.getAsBoolean());
		return cls.cast(host.current());
	}

	/** On the check code screen that opens, types the code the server sent to the phone and goes on. */
	private void enterCheckCode(String phone) {
		Activity code = host.shown(PhoneCheckCodeActivity.class, 5000);
		AppHost.type(code, "codeEdit", store.phoneCode(phone));
		host.tap(code, "nextBtn");
	}

	/** Types into the edit box of the dialog open now and confirms it. */
	private void answerDialog(String text) {
		// Takes the newest dialog Robolectric has seen, so it must be called right after the tap
		// that opens the dialog.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		View v = shadowOf(d).getView();
		// The dialog's custom view is either the EditText itself or a layout that holds one with
		// the id edit.
		EditText edit = v instanceof EditText ? (EditText) v
				: (EditText) v.findViewById(AppHost.app().getResources().getIdentifier("edit", "id",
						AppHost.app().getPackageName()));
		edit.setText(text);
		host.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void j3_registerByEmail() {
		Activity phone = regByPhone("Dora");
		host.tap(phone, "regByEmail");
		Activity reg = host.shown(RegByEmailActivity.class, 5000);
		AppHost.type(reg, "emailEdit", "dora@example.com");
		AppHost.type(reg, "pwdEdit", "secret4");
		// Marked before the tap because regByPhone already left a home screen in started, and a
		// plain shown could match that one.
		int mark = host.started.size();
		host.tap(reg, "regBtn");
		shownAfter(mark, MyPhotoHomeActivity.class, 10000);
		Store.User u = store.userByAccount("dora@example.com");
		assertEquals("Dora", u.nickname);
		// The stored password is the MD5 hex of the typed text, the form the app sends it in, so
		// it is compared with md5Hex and not the plain text.
		assertEquals(MD5.md5Hex("secret4"), u.password);
		assertEquals(String.valueOf(u.id), Global.userInfo.userid);
	}

	@Test
	public void j4_registerByPhoneWithCheckCode() {
		Activity phone = regByPhone("Eve");
		// Fetched before the phone step, so the test can show the phone attaches to this same
		// quick account rather than to a new one.
		Store.User eve = store.user(Global.userInfo.userid);
		AppHost.type(phone, "numEdit", "13800138000");
		host.tap(phone, "regBtn");
		Activity code = host.shown(PhoneCheckCodeActivity.class, 5000);
		assertTrue(AppHost.texts(code).contains("你的手机号:13800138000"));
		// The code comes from the store, which records what the server sent to that number.
		AppHost.type(code, "codeEdit", store.phoneCode("13800138000"));
		int mark = host.started.size();
		host.tap(code, "nextBtn");
		shownAfter(mark, MyPhotoHomeActivity.class, 10000);
		// Equality with the earlier record proves no second account was made for the phone.
		assertEquals(eve, store.userByAccount("13800138000"));
		assertEquals(String.valueOf(eve.id), Global.userInfo.userid);
	}

	@Test
	public void j5_quickRegistrationAndFirstFriends() {
		// An existing user is added first so the recommendation list has a row to show.
		Store.User ann = store.addUser("ann@example.com", null, "secret1", "Ann");
		Activity demo = host.start(AppHost.app().getPackageManager()
				.getLaunchIntentForPackage(AppHost.app().getPackageName()));
		// The launcher intent may pass through other screens before the demo home, hence the long
		// wait.
		demo = host.shown(com.pelrotix.apps.ui.activity.demo.MyPhotoHomeActivity.class, 15000);
		host.tap(demo, "newUserBtn");
		Activity reg = host.shown(NewUserRegActivity.class, 5000);
		AppHost.type(reg, "nicknameTxt", "Finn");
		host.tap(reg, "newUserRegBtn");
		host.shown(MyPhotoHomeActivity.class, 10000);
		Store.User finn = store.user(Global.userInfo.userid);
		assertEquals("Finn", finn.nickname);

		// The first friends: NewUserAddFriendActivity recommends users; adding one asks them.
		Intent i = new Intent(AppHost.app(), NewUserAddFriendActivity.class);
		i.putExtra("userid", Global.userInfo.userid);
		i.putExtra("nickname", "Finn");
		Activity add = host.start(i);
		assertTrue(host.runUntil(() -> AppHost.texts(add).contains("Ann"), 10000));
		View row = null;
		ListView list = (ListView) AppHost.view(add, "listview");
		// Scans only the list's attached child views, so the matching row must be laid out on
		// screen.
		for (int p = 0; p < list.getChildCount(); p++)
			if (AppHost.texts(list.getChildAt(p)).contains("Ann"))
				row = list.getChildAt(p);
		// The row's rankBtn sends the request that the follow check below waits for.
		host.tap(row.findViewById(AppHost.app().getResources().getIdentifier("rankBtn", "id",
				AppHost.app().getPackageName())));
		// Polls for up to 5 seconds for a follow record from the new account to the recommended
		// one.
		assertTrue(host.runUntil(() -> store.follow(finn.id, ann.id) != null, 5000));
	}

	@Test
	public void j6_forgottenPasswordByPhoneThenPhoneAppeal() {
		// One account has only a phone and the other has both email and phone, so the appeal can
		// take a number another account holds.
		Store.User gus = store.addUser(null, "13900139000", "secret6", "Gus");
		Store.User hal = store.addUser("hal@example.com", "13700137000", "secret7", "Hal");
		Activity login = host.start(new Intent(AppHost.app(), LoginActivity.class));
		host.tap(login, "forget_pass");
		// Item 0 is the route that takes a phone number, which is what is typed next.
		host.pickItem(0);
		Activity forget = host.shown(ForgetPasswordActivity.class, 5000);
		AppHost.type(forget, "forget_pass_youxiang", "13900139000");
		host.tap(forget, "enterBtn");
		enterCheckCode("13900139000");
		host.shown(MyPhotoHomeActivity.class, 10000);
		assertEquals(String.valueOf(gus.id), Global.userInfo.userid);

		// Gus claims back Hal's number: a code goes to it, and the number moves to Gus.
		Activity appeal = host.start(new Intent(AppHost.app(), ReprePhoneActivity.class));
		AppHost.type(appeal, "phoneNumber", "13700137000");
		host.tap(appeal, "newUserRegBtn");
		// Both steps are ReprePhoneActivity, so the second is found as the first one started after
		// the first step.
		Activity step2 = shownAfter(host.started.indexOf(appeal) + 1, ReprePhoneActivity.class, 5000);
		// In step two the same phoneNumber box takes the check code.
		AppHost.type(step2, "phoneNumber", store.phoneCode("13700137000"));
		int mark = host.started.size();
		host.tap(step2, "newUserRegBtn");
		shownAfter(mark, MyPhotoHomeActivity.class, 10000);
		assertEquals("13700137000", gus.phone);
		assertEquals(null, hal.phone);
		// The app also keeps the claimed number in the logininfo preferences under phone_num.
		assertEquals("13700137000", AppHost.app().getSharedPreferences("logininfo", Context.MODE_PRIVATE)
				.getString("phone_num", null));
	}

	@Test
	public void j7_bindAndChangePhoneEmailAndPassword() {
		// Kim registers quickly, so her account has no phone, email or password yet.
		Activity reg = host.start(new Intent(AppHost.app(), NewUserRegActivity.class));
		AppHost.type(reg, "nicknameTxt", "Kim");
		host.tap(reg, "newUserRegBtn");
		Activity home = host.shown(MyPhotoHomeActivity.class, 10000);
		// The account comes from a quick registration, so it starts with no phone, email or
		// password to bind against.
		Store.User kim = store.user(Global.userInfo.userid);

		// Settings: 绑定 a phone by its check code, then set a password.
		host.tap(openSettings(home, "Kim"), "bangdingBtn");
		Activity bind = host.shown(BindingPhonePwdActivity.class, 5000);
		AppHost.type(bind, "phoneTxt", "13600136000");
		host.tap(bind, "bindingBtn");
		enterCheckCode("13600136000");
		// After the code check the app goes straight to setting a password, and by then the server
		// already holds the phone.
		Activity pwd = host.shown(ConfigPwdActivity.class, 5000);
		assertEquals("13600136000", kim.phone);
		AppHost.type(pwd, "newpwd", "secret10");
		AppHost.type(pwd, "renewpwd", "secret10");
		// Marked because a home screen from earlier in the test is already in started.
		int mark = host.started.size();
		host.tap(pwd, "saveBtn");
		Activity home2 = shownAfter(mark, MyPhotoHomeActivity.class, 10000);
		assertEquals(MD5.md5Hex("secret10"), kim.password);

		// 个人设置: bind an email, change the phone, change the password.
		ChangeUserActivity profile = openProfile(home2, "Kim");
		host.tap(profile, "email_btn");
		Activity email = host.shown(ChangeEmailPwdActivity.class, 5000);
		AppHost.type(email, "emailNumber", "kim@example.com");
		mark = host.started.size();
		host.tap(email, "finishBtn");
		// Finishing the email screen brings up a newly started ChangeUserActivity, so profile is
		// replaced by that one.
		profile = shownAfter(mark, ChangeUserActivity.class, 5000);
		assertEquals("kim@example.com", kim.email);

		host.tap(profile, "phone_btn");
		Activity phone = host.shown(ModificationPhoneActivity.class, 5000);
		AppHost.type(phone, "phoneNumber", "13500135000");
		host.tap(phone, "newUserRegBtn");
		enterCheckCode("13500135000");
		// The phone change is confirmed by a toast rather than by a change of screen, so the test
		// waits on the toast text.
		assertTrue(host.runUntil(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("13500135000", kim.phone);

		// The open profile screen is looked up again instead of reusing the one held earlier.
		ChangeUserActivity profileNow = host.shown(ChangeUserActivity.class, 5000);
		host.tap(profileNow, "change_modifypass_btn");
		Activity modify = host.shown(ModifyPwdActivity.class, 5000);
		AppHost.type(modify, "oldpwd", "secret10");
		AppHost.type(modify, "newpwd", "secret11");
		AppHost.type(modify, "renewpwd", "secret11");
		host.tap(modify, "saveBtn");
		assertTrue(host.runUntil(() -> MD5.md5Hex("secret11").equals(kim.password), 5000));
		// Logging in with the new phone and the new password shows that both changes reached the
		// server.
		assertTrue(host.login("13500135000", "secret11") instanceof MyPhotoHomeActivity);
	}

	@Test
	public void j8_editProfile() {
		Store.User ivy = store.addUser("ivy@example.com", null, "secret8", "Ivy");
		ChangeUserActivity profile = openProfile("ivy@example.com", "secret8", "Ivy");

		host.tap(profile, "change_nickename_btn");
		answerDialog("Ivy Lee");
		assertTrue(host.runUntil(() -> "Ivy Lee".equals(ivy.nickname), 5000));

		host.tap(profile, "change_sex_btn");
		// Item 1 of the sex list is stored as sex 1 and shown as 男 in the final check.
		host.pickItem(1);
		assertTrue(host.runUntil(() -> ivy.sex == 1, 5000));

		host.tap(profile, "change_birthday_btn");
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 is May. The expected value is built the app's
		// way, through getDate on "1990-5-3 00:00:00", and shown as 1990年5月3日.
		date.updateDate(1990, 4, 3);
		host.tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
		String birthday = String.valueOf(ChangeUserActivity.getDate("1990-5-3 00:00:00", null));
		assertTrue(host.runUntil(() -> birthday.equals(ivy.birthday), 5000));

		host.tap(profile, "change_content_btn");
		answerDialog("拍照的人");
		assertTrue(host.runUntil(() -> "拍照的人".equals(ivy.intro), 5000));

		// The head photo, picked from the gallery (which hands back a cropped bitmap).
		host.tap(profile, "icon_change_btn");
		// Item 1 picks the gallery. receiveResult needs an intent equal to the one the screen
		// started for a result, so pick rebuilds its action, category and type.
		host.pickItem(1);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT, null);
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		pick.setType("image/*");
		Intent picked = new Intent();
		// The result carries a 200x200 bitmap under the extra data.
		picked.putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, picked);
		assertTrue(host.runUntil(() -> ivy.icon != null, 10000));
		// The uploaded image must be stored under the icon key the user now holds.
		assertNotNull(store.files.get(ivy.icon));

		List<String> shows = AppHost.texts(profile);
		// The texts shown are put in the failure message, so a mismatch shows what the screen
		// held.
		assertTrue(shows.toString(),
				shows.containsAll(Arrays.asList("Ivy Lee", "男", "1990年5月3日", "拍照的人")));
	}

	@Test
	public void j9_signInWithWeiboThenBindItElsewhere() {
		// A Weibo account new to the app signs in from the demo home and gets an account.
		host.start(AppHost.app().getPackageManager()
				.getLaunchIntentForPackage(AppHost.app().getPackageName()));
		Activity demo = host.shown(com.pelrotix.apps.ui.activity.demo.MyPhotoHomeActivity.class, 15000);
		// The account this creates takes the Weibo screen name as its nickname, which is checked
		// below.
		host.tap(demo, "sinaLoginLayout");
		host.shown(MyPhotoHomeActivity.class, 10000);
		Store.User first = store.user(Global.userInfo.userid);
		String weiboId = first.weiboId, weiboName = first.weiboName;
		assertNotNull(weiboId);
		assertEquals(weiboName, first.nickname);

		// Jay binds the same Weibo account in his profile, taking it over after a warning.
		Store.User jay = store.addUser("jay@example.com", null, "secret9", "Jay");
		ChangeUserActivity profile = openProfile("jay@example.com", "secret9", "Jay");
		host.tap(profile, "sina_num_btn");
		// Waits for a showing dialog whose message names the Weibo account, which warns that the
		// account is bound elsewhere.
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestDialog() != null
				&& ShadowAlertDialog.getLatestDialog().isShowing()
				&& shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()
						.contains(weiboName), 5000));
		host.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		TextView bound = (TextView) AppHost.view(profile, "sina_num_txt");
		assertTrue(host.runUntil(() -> weiboName.equals(bound.getText().toString()), 5000));
		assertEquals(jay, store.userByWeibo(weiboId));
		// Taking the account over also unbinds it from the account that signed in first.
		assertEquals(null, first.weiboId);
	}
}
