/*
 * Binds every photoVO of the caller's list to a photo_items row, one cell per entry, and adds a
 * lock overlay for some photos. Unlike the padded grid, getCount is exactly the list size. A photo
 * is locked when other_status is below 3, an otherid was given and the photo's scenery id is null
 * or empty. Locked cells show the lock icon, ignore taps on the image and show a toast when the
 * lock is tapped. Other cells open PhotoInfoActivity with the photo id, the viewer's id and the
 * owner's id when present.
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

public class PlacePhotosGroupAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private List<photoVO> mList;
	private String mUserId;
	private ImageDownloader imageDownloader;
	/**
	 * Relation level used by the lock test; only values below 3 can lock a photo.
	 */
	private int other_status;
	/**
	 * When this is null the lock never applies, whatever other_status holds.
	 */
	private String otherid;
	
	public PlacePhotosGroupAdapter(Context mContext,List<photoVO> mlist,String userid,ImageDownloader imageDown,
			int other_status,String otherid){
		this.mContext = mContext;
		this.mUserId = userid;
		inflater = LayoutInflater.from(mContext);
		this.mList = mlist;
		this.imageDownloader = imageDown;
		this.otherid = otherid;
		this.other_status = other_status;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.photo_items, null);
			holder.dateLayout = convertView.findViewById(R.id.dateLayout);
			holder.photoView = (BtnImageView)convertView.findViewById(R.id.photoImgView1);
			holder.weekTxt = (TextView)convertView.findViewById(R.id.weekTxt);
			holder.dateTxt = (TextView)convertView.findViewById(R.id.dateTxt);
			holder.numTxt = (TextView)convertView.findViewById(R.id.photoNumTxt);
			holder.sceneryTxt = (TextView)convertView.findViewById(R.id.sceneryTxt);
			holder.photolock = (ImageView)convertView.findViewById(R.id.photoLock1);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// The date block appears only for entries with an itemVO; the else branch hides it again
		// on recycled rows.
		if(mList.get(position).itemVO!=null){
			holder.weekTxt.setText(TimeUtil.getWeekTime(Long.valueOf(mList.get(position).itemVO.getTime())));
			holder.dateTxt.setText(TimeUtil.getDateTime(Long.valueOf(mList.get(position).itemVO.getTime())));
			holder.numTxt.setText(mList.get(position).itemVO.getNum()+"张");
			holder.sceneryTxt.setText(mList.get(position).itemVO.getPlace());
			holder.dateLayout.setVisibility(View.VISIBLE);
		}else{
			holder.dateLayout.setVisibility(View.GONE);
		}
		imageDownloader.download(mList.get(position)
					.getName("hl"),holder.photoView);
		
		// photos without a scenery are locked for viewers who are not close enough to the owner
		if(other_status<3&&otherid!=null&&(mList.get(position).getSceneryid()==null||"".equals(mList.get(position).getSceneryid()))){
			holder.photolock.setVisibility(View.VISIBLE);
			// The image listener is cleared so that a tap action left on a recycled view from an
			// unlocked photo does not stay active on a locked one.
			holder.photoView.setOnClickListener(null);
			holder.photolock.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GlobalUtil.shortToast(mContext, R.string.message_photo_lock);
				}
			});
		}else{
			// Restores the unlocked state explicitly, because a row recycled from a locked photo
			// still has the lock icon visible and no image listener.
			holder.photolock.setVisibility(View.GONE);
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,PhotoInfoActivity.class);
					intent.putExtra("photoid", mList.get(position).getId());
					intent.putExtra("userid", mUserId);
					if(!TextUtils.isEmpty(mList.get(position).getUserId()))
						intent.putExtra("otherid", mList.get(position).getUserId());
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Holds the same cached views as a plain photo row plus the lock icon, stored in the row's
	 * tag.
	 */
	private class Holder{
		private View dateLayout;
		private BtnImageView photoView;
		private TextView weekTxt;
		private TextView dateTxt;
		private TextView numTxt;
		private TextView sceneryTxt;
		private ImageView photolock;
	}

}
