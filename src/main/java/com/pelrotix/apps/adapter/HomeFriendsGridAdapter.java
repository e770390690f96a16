/*
 * Fills a grid with one square avatar and nickname per user. Recycled cells are reused through a
 * Holder stored as the view tag. All avatars go through one ImageDownloader, built with the
 * no_upload_head bitmap and the global image directory. Tapping an avatar opens that user's photo
 * list.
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

public class HomeFriendsGridAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<userVO> list;
	public ImageDownloader iconDown;
	private int iconWidth;
	private Bitmap iconBmp;

	public HomeFriendsGridAdapter(Context context, List<userVO> friendsList,
			int photoWidth) {
		mContext = context;
		list = friendsList;
		iconWidth = photoWidth;
		iconBmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.no_upload_head);

		iconDown = new ImageDownloader(mContext, iconBmp,
				Global.defaultImgDir);
		iconDown.setMode(ImageDownloader.Mode.CORRECT);
		// Gives the downloader the thread that constructs the adapter.
		iconDown.setThread(Thread.currentThread());
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.home_photos_item, null);
			holder.imageview = (BtnImageView) convertView
					.findViewById(R.id.friendImg);
			// Width and height both come from photoWidth, so each avatar is square. They are set
			// only when a cell is first inflated, and recycled cells keep that size.
			holder.imageview.getLayoutParams().width = iconWidth;
			holder.imageview.getLayoutParams().height = iconWidth;
			holder.imageview.invalidate();
			holder.nicknameTxt = (TextView)convertView.findViewById(R.id.nicknameTxt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Runs on every bind, including recycled cells, so each cell asks for its current row's
		// icon rather than keeping the previous user's.
		iconDown.download(list.get(position).getIcon("fh"), holder.imageview);
		holder.nicknameTxt.setText(list.get(position).nickname);
		// A fresh listener on each bind makes a recycled cell open the user at its current
		// position, not the one it was created for.
		holder.imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtils.jump2UserPhotoList(mContext,
						list.get(position).getId(), list.get(position)
								.getNickname(), list.get(position).status);
			}
		});
		return convertView;
	}

	private class Holder {
		private BtnImageView imageview;
		private int userid;
		private  TextView nicknameTxt;
	}
}
