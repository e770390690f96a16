/*
 * Builds its content in code, with no layout file: a vertical, centred LinearLayout holding a
 * default ProgressBar above a TextView that shows the global_loading string. Both constructors run
 * the same init, so the view looks the same from code and from XML.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;

/**
 * Spinner with a "loading" line, shown in a gallery page while its picture is fetched.
 */
public class MyGalleryLoadingView extends LinearLayout {

	public MyGalleryLoadingView(Context context) {
		super(context);
		init(context);
	}

	public MyGalleryLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		TextView text = new TextView(context);
		text.setText(R.string.global_loading);
		// Opaque white in ARGB.
		text.setTextColor(0xFFFFFFFF);
		addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
