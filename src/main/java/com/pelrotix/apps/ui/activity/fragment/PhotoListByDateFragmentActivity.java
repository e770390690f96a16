/*
 * Hosts a PhotoListByDateFragment in the content view, adding it only when no fragment with TAG
 * exists, so a recreated activity reuses the restored one instead of stacking a second.
 */
package com.pelrotix.apps.ui.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class PhotoListByDateFragmentActivity extends FragmentActivity {
	private static final String TAG = "PhotoListByDateFragmentActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			FragmentTransaction ft = getSupportFragmentManager() .beginTransaction();
			PhotoListByDateFragment cf = new PhotoListByDateFragment();
			ft.add(android.R.id.content, cf, TAG);
			ft.commit();
		}
	}
}
