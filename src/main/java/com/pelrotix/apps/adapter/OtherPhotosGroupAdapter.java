/*
 * Shows a list of photoVO as image cells, pads the count with blank cells, and loads each real
 * cell through the ImageDownloader passed in, reusing views through Holder. A photo that carries
 * itemVO also shows a date block with weekday, date, count and place. Depending on other_status
 * and the photo's scenery id, a cell either shows a lock that only toasts a message, or opens
 * PhotoInfoActivity with the photo id, mUserId and, when present, the photo owner's id.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.PhotoInfoActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.TimeUtil;

import java.util.List;

public class OtherPhotosGroupAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<photoVO> mList;
	private String mUserId;
	private ImageDownloader imageDownloader;
	private String other_status;

	public OtherPhotosGroupAdapter(Context context, List<photoVO> list,String userId,ImageDownloader imageDown, String other_status) {

		this.mContext = context;
		this.mUserId = userId;
		this.inflater = LayoutInflater.from(context);
		this.mList = list;
		this.imageDownloader = imageDown;
		this.other_status = other_status;
	}

	@Override
	public int getCount() {
		// With more than two photos the count is raised until count+1 is a multiple of 3: 3 or 4
		// photos give 5 cells, 5 stays 5, and 6 gives 8. Two or fewer photos always give 2.
		int length = mList.size();
		if (mList.size() > 2) {
			while ((length + 1) % 3 != 0) {
				length++;
				}
			return length;
		}
			return 2;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for positions below mList.size(), not for padding cells.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.photo_items, null);
			holder.dateLayout = convertView.findViewById(R.id.dateLayout);
			holder.photoView = (BtnImageView) convertView.findViewById(R.id.photoImgView1);
			holder.weekTxt = (TextView) convertView.findViewById(R.id.weekTxt);
			holder.dateTxt = (TextView) convertView.findViewById(R.id.dateTxt);
			holder.numTxt = (TextView) convertView.findViewById(R.id.photoNumTxt);
			holder.sceneryTxt = (TextView) convertView.findViewById(R.id.sceneryTxt);
			holder.photolock = (ImageView) convertView.findViewById(R.id.photoLock1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Padding cells get a blank background, no date block and no click, because a reused view
		// may still carry a photo's state.
		if (position >= mList.size()) {
			holder.photoView.setImageResource(R.drawable.white1_background);
			holder.dateLayout.setVisibility(View.GONE);
			holder.photoView.setOnClickListener(null);
		} else {
			// Only a photo with itemVO shows the date block; the else branch hides it again on
			// reused views.
			if (mList.get(position).itemVO != null) {			
				holder.weekTxt.setText(TimeUtil.getWeekTime(Long.valueOf(mList.get(position).itemVO.getTime())));
				holder.dateTxt.setText(TimeUtil.getDateTime(Long.valueOf(mList.get(position).itemVO.getTime())));
				holder.numTxt.setText(mList.get(position).itemVO.getNum() + "张");
				holder.sceneryTxt.setText(mList.get(position).itemVO.getPlace());
				holder.dateLayout.setVisibility(View.VISIBLE);
			} else {
				holder.dateLayout.setVisibility(View.GONE);
			}
			imageDownloader.download(mList.get(position).getName("hl"), holder.photoView);
			// 密码锁功能
			if (Integer.valueOf(other_status) < 3 && mList.get(position).getSceneryid() == null) {
				// Reached when other_status, parsed with Integer.valueOf and so required to be
				// integer text, is below 3 and the photo has no scenery id.
				holder.photolock.setVisibility(View.VISIBLE);
				// The photo's own listener is cleared so that only the lock reacts to taps.
				holder.photoView.setOnClickListener(null);
				holder.photolock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						GlobalUtil.shortToast(mContext, R.string.message_photo_lock);

					}
				});
			} else {
				holder.photolock.setVisibility(View.GONE);
				holder.photoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checked again at click time against the current list size.
						if (position < mList.size()) {
							// otherid is added only when the photo carries a non-empty user id.
							Intent intent = new Intent(mContext, PhotoInfoActivity.class);
							intent.putExtra("photoid", mList.get(position).getId());
							intent.putExtra("userid", mUserId);
							if (!TextUtils.isEmpty(mList.get(position).getUserId()))
								intent.putExtra("otherid", mList.get(position).getUserId());
							mContext.startActivity(intent);
						}
					}
				});
			}
		}
		return convertView;
	}

	private class Holder {
		private View dateLayout;
		private BtnImageView photoView;
		private ImageView photolock;
		private TextView weekTxt;
		private TextView dateTxt;
		private TextView sceneryTxt;
		private TextView numTxt;
	}
}
