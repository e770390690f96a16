/*
 * Shows keyword search results, one searchphoto_item row per Searchphotos entry. Each row has a
 * date column, a thumbnail, an optional place and a description with the keyword highlighted. The
 * adapter builds its own ImageDownloader with a white placeholder bitmap, so thumbnails show that
 * image until loaded. Tapping the date opens PhotoListByDateActivity for that date, and tapping
 * the thumbnail opens the photo's detail view with its id and album id. The section and paging
 * hooks of CustomListViewBaseAdapter return fixed values or do nothing, so rows are bound only
 * through getAmazingView.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.Searchphotos;
import com.pelrotix.apps.ui.activity.PhotoListByDateActivity;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.TimeUtil;

import java.util.List;

public class SearchPhotoAdapter extends CustomListViewBaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<Searchphotos> mList;
	private ImageDownloader imageDownloader;
	private String mKeyword;

	public SearchPhotoAdapter(Context context, List<Searchphotos> list, String keyword) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		mKeyword = keyword;
		// Decoded once per adapter and shared by every download as the placeholder image.
		Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.white1_background);
		imageDownloader = new ImageDownloader(context, defaultImage, Global.defaultImgDir);
		imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		// Ties the downloader to whichever thread constructs the adapter.
		imageDownloader.setThread(Thread.currentThread());// 设置下载线程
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
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getAmazingView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.searchphoto_item, null);
			holder.icon = (CustomImageView) convertView.findViewById(R.id.icon);
			holder.dateItem = convertView.findViewById(R.id.dateitem);
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.week = (TextView) convertView.findViewById(R.id.week);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.description = (CustomTextView) convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Searchphotos searchphotosvo = mList.get(position);

		// An arrNum above 0 labels the thumbnail with the count as text, so 4 gives "4". Zero or
		// less removes the label, which also clears it on recycled rows.
		if (searchphotosvo.arrNum > 0) {
			holder.icon.setUploadTitle(new StringBuilder(String.valueOf(searchphotosvo.arrNum)).toString());
		} else {
			holder.icon.setNoTitle();
		}
		// Listeners are created again on each bind so they capture this row's position, not the
		// one a recycled view was first built for.
		holder.dateItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PhotoListByDateActivity.class);
				intent.putExtra("date", mList.get(position).create_date);
				mContext.startActivity(intent);
			}
		});
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtils.jump2PhotoInfo(mContext, new StringBuilder(String.valueOf(mList.get(position).id))
						.toString(), mList.get(position).albumid);
			}
		});
		imageDownloader.download(searchphotosvo.getName("hl"), holder.icon.getImageView());
		// Month number followed by the character 月, so a month value of 3 becomes "3月".
		holder.month.setText(new StringBuilder(String.valueOf(TimeUtil.getMonthTime(searchphotosvo.create_date)))
				.append("月").toString());
		holder.day.setText(TimeUtil.getDayTime(searchphotosvo.create_date));
		holder.week.setText(TimeUtil.getWeekTime(searchphotosvo.create_date));
		// An empty or null place still yields a single space; otherwise the place is prefixed by
		// one space.
		String infoStr = TextUtils.isEmpty(searchphotosvo.place) ? " " : " " + searchphotosvo.place;
		holder.info.setText(infoStr);
		// highlight the search keyword in the description
		holder.description.setText(Html.fromHtml(searchphotosvo.description.replace(mKeyword, "<font color = 'red'>"
				+ mKeyword + "</font>")));
		// Every literal, case-sensitive occurrence of the keyword in the description set above is
		// wrapped in a red font tag before Html.fromHtml parses it. For example, "sea" in "sea and
		// sea" gives two red spans, while "Sea" stays plain.
		holder.description.reSet();
		return convertView;
	}

	@Override
	public void onNextPageRequested(int page) {

	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the lookups.
	 */
	private class Holder {
		private CustomImageView icon;
		private View dateItem;
		private TextView month;
		private TextView day;
		private TextView week;
		private TextView info;
		private CustomTextView description;

	}
}
