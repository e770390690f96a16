/*
 * Shows a grid of users, each cell with an avatar and a nickname, and reuses cells through a view
 * holder. Avatars load through one ImageDownloader built with the no_upload_head bitmap. Tapping
 * an avatar calls IntentUtils.jump2UserPhotoList with that user's id, nickname and status.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;

import java.util.List;

public class OftenFriendsGridAdapter extends BaseAdapter {

	private List<userVO> list = null;
	private LayoutInflater mInflater;
	private Bitmap iconBmp;
	private ImageDownloader iconDown;
	private Context mContext;

	public OftenFriendsGridAdapter(Context mContext, List<userVO> list) {

		this.mContext = mContext;
		this.list = list;
		iconBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_upload_head);
		iconDown = new ImageDownloader(this.mContext, iconBmp, Global.defaultImgDir);
		iconDown.setMode(ImageDownloader.Mode.CORRECT);
		iconDown.setThread(Thread.currentThread());
	}

	@Override
	public int getCount() {
		// list must be non-null; an empty list gives an empty grid.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();

			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.ofencontact_photos_item, null);

			holder.imageview = (BtnImageView) convertView.findViewById(R.id.friendImg);
			holder.nicknameTxt = (TextView) convertView.findViewById(R.id.nicknameTxt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Called on every bind, not only for new cells, because a reused cell still holds the
		// image view of whichever user it showed last.
		iconDown.download(list.get(position).getIcon("fh"), holder.imageview);
		holder.nicknameTxt.setText(list.get(position).nickname);
		// A new listener is set on each bind so the captured position matches the user now in this
		// cell; keeping the old one would open the previous user's list.
		holder.imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtils.jump2UserPhotoList(mContext, list.get(position).getId(),list.get(position).getNickname(),list.get(position).status);

			}
		});
		return convertView;
	}

	private class Holder{

		private BtnImageView imageview;
		private TextView nicknameTxt;
		private int userid;
	}

}
