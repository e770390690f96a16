/*
 * Carries user counts, a page number, a view count and a list of users, plus an icon bitmap held
 * only through a SoftReference, so getIconBitmap returns null before any set or after the
 * collector reclaims it.
 */
package com.pelrotix.apps.bean;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.List;

public class NearFriendListVO {

	
	public int fansTotalNum;

	public int allFansTotalNum;

	public String userid;

	public int curPage;

	public int lookNum;

	public List<userVO> nearUsers;
	//近来访客头像
	private SoftReference<Bitmap> iconBitmap;
	
	public Bitmap getIconBitmap() {
		return (iconBitmap == null ? null : iconBitmap.get());
	}
	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = new SoftReference<Bitmap>(iconBitmap);
	}
}
