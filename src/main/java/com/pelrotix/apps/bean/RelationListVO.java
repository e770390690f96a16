package com.pelrotix.apps.bean;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 好友，关注，粉丝通用好友实体
 * 可能含有 curPage、friends<br/>
 * 关注、粉丝、黑名单、重要关注都用这个
 */
public class RelationListVO extends ResultVO { // 默认实现序列化接口

	private static final long serialVersionUID = 1L;
	public String userid;// 否 String 请求的用户id 自己的
	public int curPage;// 否 int 页码
	public int lookNum;// 否 int 访问主人次数
	public int allFansTotalNum;// 否 int 总粉丝量
	public int fansTotalNum;// 否 int 最近30天，最新10个粉丝+新增粉丝数
	public List<userVO> friends;// 关注们
	public List<userVO> commonFriends;// 共同关注，入参userid分别为自己以及他人
	public List<userVO> users;// 粉丝们

	// 访问头像时专用
	private transient SoftReference<Bitmap> iconBitmap;

	/**
	 * Returns null when the icon was never set or was reclaimed, so callers must load it again.
	 */
	public Bitmap getIconBitmap() {
		return iconBitmap == null ? null : iconBitmap.get();
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		// The icon is kept only softly, so memory pressure can reclaim it.
		this.iconBitmap = new SoftReference<Bitmap>(iconBitmap);
	}

}
