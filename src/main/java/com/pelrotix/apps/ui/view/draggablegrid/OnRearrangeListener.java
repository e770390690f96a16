/*
 * Callback told when an item moves from oldIndex to newIndex.
 */
package com.pelrotix.apps.ui.view.draggablegrid;

public interface OnRearrangeListener {
	public void onRearrange(int oldIndex, int newIndex);
}
