/*
 * Serializable album uuid and PicLocalVO list; serializing succeeds only if the list and its
 * elements are serializable.
 */
package com.pelrotix.apps.bean;

import java.io.Serializable;
import java.util.List;

public class LocalPhotoVO implements Serializable {
	
	private static final long serialVersionUID = -4802661411415783911L;
	
	public String albumUUID;
	
	public List<PicLocalVO> picList;

}
