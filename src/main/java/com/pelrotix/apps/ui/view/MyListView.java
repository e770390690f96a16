/*
 * Adds nothing to CustomeBasePullListView beyond its three constructors, each passing its
 * arguments straight to the matching super constructor.
 */
package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Chat list: pulling it down from its top asks the OnRefreshListener for older messages.
 */
public class MyListView extends CustomeBasePullListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
