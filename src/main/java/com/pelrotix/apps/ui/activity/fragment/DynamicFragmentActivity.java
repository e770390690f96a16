/*
 * Hosts a single DynamicFragment in the content view and looks it up by TAG on recreation, so the
 * restored fragment is reused rather than a second one added. On a first back press the key
 * handler hides the fragment's frame_sound view if it is showing. Otherwise it goes to the home
 * page when Global.isHomeActivityRun is false. Other keys and repeats get the default handling.
 */
package com.pelrotix.apps.ui.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.utils.IntentUtils;

public class DynamicFragmentActivity extends FragmentActivity {

	private final static String TAG = "DynamicFragmentActivity";

	private DynamicFragment df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// df is set in both branches because onKeyDown reads frame_sound from it.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			df = new DynamicFragment();
			ft.add(android.R.id.content, df, TAG);
			ft.commit();
		} else {
			df = (DynamicFragment) getSupportFragmentManager().findFragmentByTag(TAG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& df != null && df.frame_sound != null && df.frame_sound.isShown()) {
			df.frame_sound.setVisibility(View.GONE);
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& !Global.isHomeActivityRun) {
			IntentUtils.jump2Home(this, IntentUtils.Type.HOMEPAGE);
		} else {
			consumed  = super.onKeyDown(keyCode, event);
		}
		
		return consumed;
	}

}
