/*
 * Groups a list of PicLocalVO entries under a single date string.
 */
package com.pelrotix.apps.bean;

import java.util.List;

public class PhotoGroupVO {

	public String date;
	public List<PicLocalVO> list;
}
