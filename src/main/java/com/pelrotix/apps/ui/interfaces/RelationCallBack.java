/*
 * Two-outcome callback: one method receives a result string, the other signals failure.
 */
package com.pelrotix.apps.ui.interfaces;

public interface RelationCallBack {
	void onCallBack(String content);
	void onError();
}
