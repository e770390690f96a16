/*
 * Binds MessageVO items to message rows: the commenter's avatar, nickname, converted time and
 * text, plus a thumbnail and arrow when the item has a photo. Two ImageDownloader instances load
 * avatars and thumbnails, each built with its own placeholder bitmap decoded in the constructor.
 * Row views are recycled through a static Holder kept in the view tag. onDestory empties the list
 * and recycles both placeholders, so it belongs after the list view stops using this adapter.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.utils.AdaptiveUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.TimeUtil;

import java.util.List;

public class message_base_backup_adapter  extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<MessageVO> mList;
	/**
	 * Loads commenter avatars, with no_upload_head as its placeholder.
	 */
	private ImageDownloader piccommDown;
	/**
	 * Loads photo thumbnails, with white1_background as its placeholder.
	 */
	private ImageDownloader picImgDown;
	private Bitmap piccomBitmap;	
	private Bitmap piccombg;	
	private Context mContext;

	//构造函数
	public message_base_backup_adapter(Context context,List<MessageVO> entityList) {
		mInflater = LayoutInflater.from(context);
		mList = entityList;

		piccomBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.no_upload_head);
		piccombg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.white1_background);

		mContext = context;
		piccommDown = new ImageDownloader(context, piccomBitmap,
				Global.defaultImgDir);
		piccommDown.setMode(ImageDownloader.Mode.CORRECT);
		piccommDown.setThread(Thread.currentThread());
		
		picImgDown = new ImageDownloader(context, piccombg, Global.defaultImgDir);
		picImgDown.setMode(ImageDownloader.Mode.CORRECT);
		picImgDown.setThread(Thread.currentThread());
	}
	
	@Override
	public int getCount() {
		return mList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.message_layout_listview_item, null);
			
			holder.comuserIcon = (ImageView) convertView.findViewById(R.id.messageListItemImgHeadPhoto);
			// Avatar and thumbnail sizes come from AdaptiveUtil once at inflation, and recycled
			// rows keep them.
			holder.comuserIcon.getLayoutParams().width = AdaptiveUtil.ListRankActivityClass.getIconImageWidth(mContext);
			holder.comuserIcon.getLayoutParams().height = AdaptiveUtil.ListRankActivityClass.getIconImageHeight(mContext);
			holder.comuserIcon.invalidate();
			holder.comuserName = (TextView) convertView.findViewById(R.id.messagebyListItemTextName);
			holder.comuserDatee = (TextView) convertView.findViewById(R.id.messagebyListItemTextTime);
			holder.comuserMsg = (TextView) convertView.findViewById(R.id.messagebyListItemTextMessage);
			holder.picImg = (CustomImageView) convertView.findViewById(R.id.photo_btn);
			holder.picImg.getLayoutParams().width = AdaptiveUtil.ListRankActivityClass.getSmallPicWidth(mContext);
			holder.picImg.getLayoutParams().height = AdaptiveUtil.ListRankActivityClass.getSmallPicHeight(mContext);
			holder.picImg.invalidate();
			holder.jiantou = (Button) convertView.findViewById(R.id.arrow_btn);
			holder.msg_of_one = (ImageView)convertView.findViewById(R.id.msg_one_btn);//我的评论 灰色背景
			holder.lienar_top = (LinearLayout)convertView.findViewById(R.id.linear_top);
			holder.styleLayout = (FrameLayout) convertView.findViewById(R.id.styleLayout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		//位置索引
		if(position == 0){//只有第一条显示顶部布局
			// Only row 0 shows the top layout; other rows hide it so a recycled first row does not
			// show it further down.
			holder.lienar_top.setVisibility(View.VISIBLE);
		}else {
			holder.lienar_top.setVisibility(View.GONE);
		}
		//图片
		if(position< mList.size() && mList.get(position).photo!=null){
			// With a photo, the grey msg_of_one background is hidden and disabled, the thumbnail
			// is loaded by its "mp" name, and the arrow is shown.
			holder.msg_of_one.setEnabled(false);
			holder.msg_of_one.setVisibility(View.GONE);
			picImgDown.download(mList.get(position).photo.getName("mp"), holder.picImg.getImageView());
			holder.picImg.setVisibility(View.VISIBLE);
			holder.jiantou.setVisibility(View.VISIBLE);
		}else {
			// Without a photo, the grey background comes back and the arrow and thumbnail are
			// hidden.
			holder.msg_of_one.setVisibility(View.VISIBLE);
			holder.msg_of_one.setEnabled(true);
			holder.jiantou.setVisibility(View.GONE);
			holder.picImg.setVisibility(View.GONE);
		}
		
		// Name and time are cleared first, so a recycled row shows blanks when commentUser is null
		// or the nickname is empty.
		holder.comuserName.setText("");
		holder.comuserDatee.setText("");
		//头像、用户名
		if(mList.get(position).commentUser!=null){
			// Only a non-empty nickname replaces the blank; the time and the "ah" avatar are set
			// whenever commentUser exists.
			String user_name = mList.get(position).commentUser.getNickname();
			if(!TextUtils.isEmpty(user_name)){
				holder.comuserName.setText(user_name);
			}
			//时间
			holder.comuserDatee.setText(TimeUtil.converTime(mList.get(position).create_date));
			//头像
			piccommDown.download(mList.get(position).commentUser.getIcon("ah"), holder.comuserIcon);
			
		}else{
			// No URL: the default head, and a recycled row's pending avatar is dropped.
			piccommDown.download(null, holder.comuserIcon);
		}

		// The content text is set on every row, with or without a commenter.
		holder.comuserMsg.setText(mList.get(position).getContent());		
		
		//动态改变布局
		if(holder.picImg.getVisibility()==View.GONE){
			// styleLayout is the inverse of the thumbnail: it is shown when picImg is gone and
			// hidden when picImg is visible.
			if(holder.styleLayout.getVisibility()==View.GONE){
				holder.styleLayout.setVisibility(View.VISIBLE);
			}
		}else {
			if(holder.styleLayout.getVisibility()==View.VISIBLE){
				holder.styleLayout.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	static class Holder{
		private ImageView comuserIcon;//头像
		private TextView comuserName;//用户名
		private TextView comuserDatee;//时间
		private TextView comuserMsg;//信息
		private CustomImageView picImg;//图片
		private Button jiantou;
		private ImageView  msg_of_one;//我的评论 灰色背景
		private LinearLayout lienar_top ;
		private FrameLayout styleLayout = null;
	}
	
	/**
	 * Empties the caller's list object and recycles both placeholder bitmaps; getCount then has no
	 * list to read, so the adapter must not serve rows afterwards.
	 */
	public void onDestory(){
		if(mList!=null){
			mList.clear();
			mList = null;
		}
		mInflater = null;
		if(piccomBitmap!=null){
			piccomBitmap.recycle();
			piccomBitmap = null;
		}
		if(piccombg!=null){
			piccombg.recycle();
			piccombg = null;
		}
		
	}
	
}
