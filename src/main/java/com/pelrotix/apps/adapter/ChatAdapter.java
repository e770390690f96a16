/*
 * Binds a list of ChatVO messages to chat rows, choosing a left or right layout from each
 * message's state and filling its text, icon and timestamp. All icons load through one
 * ImageDownloader created with the adapter. A row's contents are bound only when the row is first
 * inflated, and a reused view just hands back its stored Holder. Rows report as disabled, and the
 * observer overrides keep no observers.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.ChatVO;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.StringUtil;
import com.pelrotix.apps.utils.TimeUtil;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter implements ListAdapter {


	private LayoutInflater mInflater;
	private Context ctx;

	/**
	 * Passed to the downloader while still null.
	 */
	private Bitmap iconBmp =null;
	private Drawable iconDra =null;
	private ImageDownloader iconDown;

	/**
	 * Holds the caller's list object itself, so the caller's later changes show up in getCount and
	 * getView.
	 */
	private ArrayList<ChatVO> list;

	public ChatAdapter(Context ctx, final ArrayList<ChatVO> list) {
		this.ctx = ctx;
		this.list = list;

		// Built once and shared by every row; the thread that constructs the adapter is handed to
		// it.
		iconDown = new ImageDownloader(ctx, iconBmp, Global.defaultImgDir);
		iconDown.setMode(ImageDownloader.Mode.CORRECT);
		iconDown.setThread(Thread.currentThread());
	}

	/**
	 * With isEnabled false for every position, the ListView treats no row as clickable or
	 * selectable.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position) {
		return false;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids shift when messages are inserted earlier in the
		// list.
		return position;
	}


	/**
	 * Rows are not recycled, so no convertView comes back for another position. That lets the
	 * contents bound at inflation stay correct.
	 */
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {

			holder = new Holder();

			ChatVO vo = list.get(position);
			int state = vo.getState();

			mInflater = LayoutInflater.from(ctx);
			// State 0 uses the left layout and overwrites the message's icon path with the current
			// user's icon URL, with "ih" inserted by StringUtil. State 1 uses the right layout and
			// keeps the icon path the message already had.
			if(state == 0){
				convertView = mInflater.inflate(R.layout.pixshow_chat_left, null,true);
				vo.setIconPath(StringUtil.insertTypeInToIconUrl(Global.userInfo.icon, "ih"));
			}else if(state == 1){
				convertView = mInflater.inflate(R.layout.pixshow_chat_right, null,true);
			}

			holder.messageTxt = (TextView) convertView.findViewById(R.id.messageTxt);
			holder.messageTxt.setText(vo.getMessage());

			holder.iconImg = (ImageView) convertView.findViewById(R.id.iconImg);
			// With an empty path no download starts, and the image view keeps whatever the layout
			// gives it.
			if(!TextUtils.isEmpty(vo.getIconPath())){
				iconDown.download(vo.getIconPath(), holder.iconImg);
			}
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);

			// Dividing by 1000 gives seconds, the same unit the 60-second check below uses for
			// vo.getTime().
			if(TimeUtil.checkSameDay(System.currentTimeMillis()/1000, vo.getTime())){
				holder.timeTxt.setText(TimeUtil.getHHmm(vo.getTime()));
			}else{
				holder.timeTxt.setText(TimeUtil.getYMDHM(vo.getTime()));
			}

			// hide the time when the previous message is within a minute
			if(position-1>=0 && vo.getTime()<=list.get(position-1).getTime()+60){
				// For example, a message at 1050 after one at 1000 satisfies 1050 <= 1060, so its
				// time is hidden; one at 1061 shows it. Position 0 always shows its time.
				holder.timeTxt.setVisibility(View.GONE);
			}else{
				holder.timeTxt.setVisibility(View.VISIBLE);
			}

			convertView.setTag(holder);
		} else {
			// A reused view keeps the contents it was inflated with; nothing is rebound here.
			holder = (Holder) convertView.getTag();
		}

		// Returning false leaves the long press unconsumed, so default handling still runs.
		holder.messageTxt.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return false;
			}
		});


		return convertView;
	}


	public int getViewTypeCount() {
		// One view type per message, but never fewer than 1, since a ListView needs at least one
		// view type.
		return (list.size()>0 ? list.size() : 1);
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isEmpty() {
		// Reports false even with no messages, so a ListView never shows its empty view for this
		// adapter.
		return false;
	}

	/**
	 * The observer is dropped, so notifyDataSetChanged on this adapter reaches no ListView.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {

	}


	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	private class Holder {
		private TextView messageTxt;
		private TextView timeTxt;
		private ImageView iconImg;
	}

}
