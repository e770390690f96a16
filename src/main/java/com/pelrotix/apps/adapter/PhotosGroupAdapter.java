/*
 * Backs a photo grid by binding each photoVO in the caller's list to a photo_items row. The date
 * block shows only when an entry carries an itemVO. getCount reports more cells than the list
 * holds, and getView fills the extra positions with a blank white image that has no click action.
 * Each real cell loads its image through the shared ImageDownloader and opens PhotoInfoActivity on
 * tap. The tap passes the photo id, the viewer's user id and, when present, the owner's id.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.PhotoInfoActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.TimeUtil;

import java.util.List;

public class PhotosGroupAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private List<photoVO> mList;
	private String mUserId;
	private Bitmap defaultImage;
	private ImageDownloader imageDownloader;
	private String imgDir;
	
	public PhotosGroupAdapter(Context mContext, List<photoVO> mlist,String userid,ImageDownloader imageDown){
		this.mContext = mContext;
		this.mUserId = userid;
		inflater = LayoutInflater.from(mContext);
		this.mList = mlist;
		this.imageDownloader = imageDown;
	}

	@Override
	public int getCount() {
		int size = mList.size(); 
		// Lists of two or fewer always report exactly 2 cells, even when empty, and the cells past
		// the list render as blanks. For larger lists the loop adds one cell at a time until the
		// rule holds: size 3 becomes 5, size 4 becomes 5, size 6 becomes 8.
		if(size>2){
			// pad the count so that (count + 1) is a multiple of 3
			int left = (size+1)%3; 
			while(left!=0){
				size++;
				left = (size+1)%3;
			}
		}else{
			return 2;
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the list directly, so only positions below mList.size() have an item; the padded
		// cells do not.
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
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Padded cell: the click listener is cleared because a recycled view may still carry the
		// listener of a real photo.
		if(position>=mList.size()){
			holder.photoView.setImageResource(R.drawable.white1_background);
			holder.dateLayout.setVisibility(View.GONE);
			holder.photoView.setOnClickListener(null);
		}else{
			if(mList.get(position).itemVO!=null){
				holder.weekTxt.setText(TimeUtil.getWeekTime(Long.valueOf(mList.get(position).itemVO.getTime())));
				holder.dateTxt.setText(TimeUtil.getDateTime(Long.valueOf(mList.get(position).itemVO.getTime())));
				holder.numTxt.setText(mList.get(position).itemVO.getNum()+"张");
				holder.sceneryTxt.setText(mList.get(position).itemVO.getPlace());
				holder.dateLayout.setVisibility(View.VISIBLE);
			}else{
				// Hidden explicitly so that a recycled row which showed a date does not keep it
				// for an entry without an itemVO.
				holder.dateLayout.setVisibility(View.GONE);
			}
			
			imageDownloader.download(mList.get(position)
					.getName("hl"),holder.photoView);
			
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// mList is the caller's list held by reference, so its size is checked
						// again when the tap happens rather than trusted from bind time.
						if(position<mList.size()){
							Intent intent = new Intent(mContext,PhotoInfoActivity.class);
							intent.putExtra("photoid", mList.get(position).getId());
							intent.putExtra("userid", mUserId);
							if(!TextUtils.isEmpty(mList.get(position).getUserId()))
								intent.putExtra("otherid", mList.get(position).getUserId());
							mContext.startActivity(intent);
						}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	private class Holder{
		private View dateLayout;
		private BtnImageView photoView;
		private TextView weekTxt;
		private TextView dateTxt;
		private TextView numTxt;
		private TextView sceneryTxt;
	}

}
