/*
 * Wraps a public list of per-city change items under the name result.
 */
package com.pelrotix.apps.bean;

import java.util.ArrayList;

public class UserChangeCitys_v260 {
	
	public ArrayList<UserChangeCitys_v260_Item_VO> result;

}
