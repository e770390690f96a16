/*
 * Single-method callback that takes any object and returns an object.
 */
package com.pelrotix.apps.ui.interfaces;

/**
 * UI 滑动到当前
 */
public interface OnCurrent {
	Object current(Object obj);
}
