/*
 * Picks one fragment from the fragmentType intent extra, each under its own tag: 0 (the default)
 * shows NewEveryOneFragment, 1 shows PhotoInfoForSingleFragment and 2 shows
 * PhotoInfoForAlbumFragment.
 */
package com.pelrotix.apps.ui.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class NewEveryOneFragmentActivity extends FragmentActivity{
	public final static String TAG = "NewEveryOneFragment";
	public final static String TAG1= "PhotoInfoSingleFragment";
	public final static String TAG2= "PhotoInfoAlbumFragment";
	
	private int fragmentType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

		if (getIntent() != null) {
			fragmentType = getIntent().getIntExtra("fragmentType",0);
		}

		// Each case adds its fragment only when its tag is absent, so recreation keeps the
		// restored fragment; any other type adds nothing and the transaction is never committed.
		switch (fragmentType) {
		case 0:
			if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
				ft.add(android.R.id.content, new NewEveryOneFragment(), TAG);
				ft.commit();
			}
			break;
		case 1:
			if (getSupportFragmentManager().findFragmentByTag(TAG1) == null) {
				ft.add(android.R.id.content, new PhotoInfoForSingleFragment(), TAG1);
				ft.commit();
			}
			break;
		case 2:
			if (getSupportFragmentManager().findFragmentByTag(TAG2) == null) {
				ft.add(android.R.id.content, new PhotoInfoForAlbumFragment(), TAG2);
				ft.commit();
			}
			break;
		}
		
	}



}
