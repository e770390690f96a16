/*
 * Describes one local gallery picture: its paths, size, dates, location, group and selection
 * flags. It can also hold an optional cached thumbnail that is not serialized.
 */
package com.pelrotix.apps.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.SoftReference;

/**
 * 用来形容图库相关VO<br/>
 * 此处此名为 Loc，隐藏 初次加载后存于内存中的该界面图信息
 */
public class PicLocalVO implements Comparable<PicLocalVO>, Serializable {

	private static final long serialVersionUID = -297005266055883023L;
	public long photoId;
	public String fileName;
	public String display_dir;// 显示图路径
	public String full_dir;// 原图路径
	public int width = 0, height = 0;

	public long year, month, day;
	public long createDate;// 拍摄时间
	public long modified;// 修改时间、入库时间
	public String DC;//= "yyyy-MM-dd HH:mm:ss"
	public String date;// "2012-02-12 12:18:00",

	/**
	 * Boxed Doubles sit beside the primitive latitude and longitude below. They are separate
	 * fields, so setting one pair leaves the other unchanged.
	 */
	public Double lat = 0.0, lng = 0.0;
	public int groupId;// 组id
	public boolean isSelect;// 选中
	public boolean isCover = false;// 选为组封面
	public int oriention = 0;// 旋转角度，0表示不需要旋转 // ExifInterface.ORIENTATION_ROTATE_90 = 6;

	public double latitude = 0, longitude = 0;
	public String elevation = "0";
	public String GPSLongitude = "";
	public String GPSLatitude = "";

	public String groupUUID;

	/**
	 * Transient, so the bitmap is dropped on serialization. It is also soft, so memory pressure
	 * may clear it, and getBitmap then returns null, just as it does before any set.
	 */
	public transient SoftReference<Bitmap> bitmap;

	public Bitmap getBitmap() {
		return bitmap == null ? null : bitmap.get();
	}

	public void setBitmap(Bitmap iconBitmap) {
		this.bitmap = new SoftReference<Bitmap>(iconBitmap);
	}

	// 按拍摄时间降序排列
	@Override
	public int compareTo(PicLocalVO arg0) {
		// The operands are swapped so newer shots come first. With this.createDate=100 and
		// arg0.createDate=200, the result is positive, so this sorts after arg0.
		return (Long.valueOf(arg0.createDate)
				.compareTo(Long.valueOf(this.createDate)));
	}

}
