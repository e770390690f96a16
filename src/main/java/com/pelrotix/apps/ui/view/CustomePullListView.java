/*
 * Adds clearAllWidget to the pull-to-refresh list; all other behaviour comes from its parents.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Paged list with pull-to-refresh, whose screen releases its header, footer and listener through
 * clearAllWidget when it is destroyed.
 */
public class CustomePullListView extends CustomeBasePullListView {

	public CustomePullListView(Context context) {
		super(context);
	}

	public CustomePullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomePullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void clearAllWidget() {
		// The order matters: noMorePages removes the attached footer, and clearing listFooter
		// after it keeps a later mayHaveMorePages from adding it back.
		noMorePages();
		listFooter = null;
		releaseHeader();
	}
}
