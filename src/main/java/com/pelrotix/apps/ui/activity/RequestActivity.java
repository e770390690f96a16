/*
 * List screen built on the shared list base, using request_layout.
 */
package com.pelrotix.apps.ui.activity;

public class RequestActivity extends CustomListBaseActivity{

	@Override
	protected void initContentView() {
		setContentView(R.layout.request_layout);
	}

	

}
