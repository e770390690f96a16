// Stand-in for the AMap SDK (com.amap.api.maps.SupportMapFragment): a map renderer.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment showing an {@link AMap}, for a FragmentActivity's layout. */
public class SupportMapFragment extends Fragment {
	private AMap map;

	/** The fragment's map; available as soon as the fragment exists. */
	public AMap getMap() {
		if (map == null) {
			map = new AMap();
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getMap().createView(inflater.getContext());
	}
}
