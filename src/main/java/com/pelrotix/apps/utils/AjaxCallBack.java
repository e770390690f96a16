/*
 * Callback interface whose one method receives an AjaxStatus result.
 */
package com.pelrotix.apps.utils;

public interface AjaxCallBack {

	/**回覆*/
	public void callBack(AjaxStatus status);
}
