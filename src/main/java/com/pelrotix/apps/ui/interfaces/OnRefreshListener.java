/*
 * No-argument callback that implementers run when a refresh is requested.
 */
package com.pelrotix.apps.ui.interfaces;

public interface OnRefreshListener {
	public void onRefresh();
}
