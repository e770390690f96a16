/*
 * No-argument callback that implementers run when more content is requested.
 */
package com.pelrotix.apps.ui.interfaces;

/**
 * 刷新更多图片
 */
public interface OnGetMoreListener {
	public void onGetMore();
}
