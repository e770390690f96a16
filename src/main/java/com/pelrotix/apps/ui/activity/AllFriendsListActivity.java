/*
 * Hosts a single AllFriendsFragment that fills the whole content area of a title-less window,
 * while the fragment does all loading and display itself.
 */
package com.pelrotix.apps.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.pelrotix.apps.ui.activity.fragment.AllFriendsFragment;

/**
 * 某用户的全部好友: 承载 AllFriendsFragment, 它从本页的 intent 读 "otherid" 和 "otherNickname".
 */
public class AllFriendsListActivity extends FragmentActivity {
	private static final String TAG = "AllFriendsFragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is added, so it comes before the
		// fragment transaction.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// After recreation the fragment manager restores the tagged fragment, so it is added once.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, new AllFriendsFragment(), TAG);
			ft.commit();
		}
	}
}
