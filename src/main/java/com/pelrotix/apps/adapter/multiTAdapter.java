/*
 * Shows the photos in a LocalPhotoVO's picList as a grid of square thumbnails with cover selection
 * and deletion. It works like multiAdapter but uses the multiupload_item_2 layout, has no
 * long-click edit toggle and makes no padding adjustment. Edit mode changes only through setEdit,
 * and each bind reflects it by showing the delete controls and hiding the cover badge. getView
 * decodes, zooms and scales the thumbnail again on every bind instead of storing it on the item.
 * Cover state is kept in each item's isCover flag and in curCoverIndex, and setCoverIndex and the
 * delete handler update both.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelrotix.apps.bean.LocalPhotoVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.WebImageBuilder;

public class multiTAdapter extends BaseAdapter {

	private LocalPhotoVO vo;
	private LayoutInflater mInflater;
	private Context context;
	private boolean isCover = false;
	private boolean isEdit = false;
	/**
	 * Index of the cover photo in picList; becomes -1 after the last photo is deleted.
	 */
	private int curCoverIndex = 0;
	public static int lineCount = 3;

	public int maxWidth = LayoutParamUtils.getViewWidth(606);

	public multiTAdapter(Context context, LocalPhotoVO vo) {
		this.context = context;
		this.vo = vo;
	}

	public int getCount() {
		return vo.picList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder holder;
		// The cell side is maxWidth split evenly across lineCount columns, with the fraction
		// dropped.
		int itemWidth = (int) ((double) maxWidth / (double) lineCount);

		if (convertView == null) {
			holder = new Holder();
			mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.multiupload_item_2, null);
			holder.imageview = (CustomImageView) convertView
					.findViewById(R.id.image);
			holder.imageview.getImageView().getLayoutParams().width = itemWidth;
			holder.imageview.getImageView().getLayoutParams().height = itemWidth;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Holder h = holder;

		if (isEdit) {
			h.imageview.setDelete(true);
		} else {
			h.imageview.setDelete(false);
		}

		// The badge shows only for the cover item and only outside edit mode.
		if (vo.picList.get(position).isCover && !isEdit) {
			h.imageview.setDisplayTag(true);
		} else {
			h.imageview.setDisplayTag(false);
		}

		final Holder holderTemp = h;
		h.imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Outside edit mode a tap marks this photo as cover; setCoverIndex does nothing if
				// it already is the cover.
				if (!isEdit) {
					holderTemp.imageview.setDisplayTag(true);
					setCoverIndex(position, "select");
				} else {
					holderTemp.imageview.setDisplayTag(false);
				}
			}
		});

		h.imageview
				.setOnDeleteListener(new CustomImageView.onDeleteClickListener() {

					@Override
					public void onDeleteClickListener(View v) {
						// Removal shifts later photos down. If the cover came after the removed
						// photo, its index drops by one; if the cover was the removed photo,
						// setCoverIndex passes the flag on. Both paths refresh the grid, which
						// rebinds the listeners with new positions.
						vo.picList.remove(position);

						if (curCoverIndex == position) {
							setCoverIndex(position, "del");
						} else {
							if (position < curCoverIndex)
								curCoverIndex--;
							notifyDataSetChanged();
						}
					}

				});

		String path = vo.picList.get(position).full_dir;

		photoVO photovoinfo = new photoVO();
		ImageUtil.getPhotoFileInfo(path, photovoinfo);

		// Each bind looks the image up by photoId, falls back to the file at full_dir, then zooms
		// it to the cell using the file's orientation.
		BitmapDrawable bn = (BitmapDrawable) ImageDownloader.loadImageFromId(
				context, vo.picList.get(position).photoId);
		Bitmap bitmap = bn.getBitmap();
		if (bitmap == null) {
			bitmap = ImageDownloader.readTempJPEGFile(path);
		}
		if (bitmap != null)
			bitmap = ImageUtil.zoomImage(bitmap, itemWidth, itemWidth,
					photovoinfo.Orientation);
		if (bitmap != null) {
			bitmap = WebImageBuilder.scaleSmallPhoto(bitmap);
		}

		h.imageview.setImageBitmap(bitmap);

		return convertView;
	}

	/**
	 * Same rules as in multiAdapter. "del" must be called after removal, so position then refers
	 * to the photo that slid into the deleted slot; if position is past the end, photo 0 becomes
	 * cover.
	 */
	public void setCoverIndex(int position, String type) {
		if ("select".equals(type)) {
			if (curCoverIndex != position) {
				vo.picList.get(position).isCover = true;
				vo.picList.get(curCoverIndex).isCover = false;
				curCoverIndex = position;
				notifyDataSetChanged();
			}
		} else if ("del".equals(type)) {
			int size = vo.picList.size();

			if (position == 0 && size >= 1) {
				vo.picList.get(0).isCover = true;
				curCoverIndex = 0;
				notifyDataSetChanged();
			} else {
				if (position + 1 > size) {
					if (vo.picList.size() > 0) {
						vo.picList.get(0).isCover = true;
						curCoverIndex = 0;
					} else {
						// 删除了最后一张
						curCoverIndex = -1;
					}
				} else if (position + 1 <= size) {
					vo.picList.get(position).isCover = true;
				}
				notifyDataSetChanged();
			}
		}
	}

	public boolean isCover() {
		return isCover;
	}

	public void setCover(boolean isCover) {
		this.isCover = isCover;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	private class Holder {
		private CustomImageView img_1;
		private CustomImageView img_2;
		private CustomImageView img_3;
		private CustomImageView imageview;
	}
}
