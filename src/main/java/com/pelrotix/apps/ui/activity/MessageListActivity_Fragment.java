/*
 * Shows the current user's message list, with the list UI built by a nested fragment that this
 * activity adds to its content view under a fixed tag. The fragment's onCreate puts an adapter and
 * two image fetchers into the activity's fields. Its onCreateView sizes the header buttons, fills
 * the activity's list from the cached JSON and attaches the adapter. The activity's onResume,
 * onPause and onDestroy then use mIconFetcher and mAdapter, so they rely on the fragment's
 * onCreate having run first. Rows load user icons through mIconFetcher and photos through
 * mPicFetcher.
 */
package com.pelrotix.apps.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MessageListVO;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.utils.AdaptiveUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LruCacheUtils.ImageCache;
import com.pelrotix.apps.utils.LruCacheUtils.ImageFetcher;
import com.pelrotix.apps.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity_Fragment extends FragmentActivity {
	private List<MessageVO> mList;
	private Adapter mAdapter;
	private ImageFetcher mIconFetcher;
	private ImageFetcher mPicFetcher;
	private PopupWindow pop;
	private Button msg_btn;
	private Gson gson = new Gson();
	private static final String TAG = "ImageGridFragment";
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private int involved = 2;
	LinearLayout msgload = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a configuration change the fragment manager restores the fragment it already
		// holds, so looking it up by TAG keeps a second copy from being stacked on the content
		// view.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, new MessageListFragment(), TAG);
			ft.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes the exit-early flag set in onPause so icon loads run again, and redrawing the
		// rows re-requests icons for the visible items.
		mIconFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Makes the icon fetcher drop pending work while paused and writes its cache out. Only
		// mIconFetcher is handled here and in onDestroy; mPicFetcher is not flushed or closed.
		mIconFetcher.setExitTasksEarly(true);
		mIconFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mIconFetcher.closeCache();
	}

	public static class MessageListFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
			// The cast only holds when this fragment is hosted by MessageListActivity_Fragment.
			// Adapter is an inner class, so it is built with activity.new and reads that
			// activity's mList.
			final MessageListActivity_Fragment activity = (MessageListActivity_Fragment) getActivity();
			activity.mAdapter = activity.new Adapter(activity);

			// Both fetchers get the same cache parameters: the thumbs directory and a 0.15
			// memory-cache share.
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
			cacheParams.setMemCacheSizePercent(0.15f);

			// Both fetchers request 80 by 80 images. Icons show no_upload_head while loading, and
			// photos show no placeholder.
			activity.mIconFetcher = new ImageFetcher(getActivity(), 80, 80);
			activity.mIconFetcher.setLoadingImage(R.drawable.no_upload_head);
			activity.mIconFetcher.addImageCache(getFragmentManager(), cacheParams);
			activity.mPicFetcher = new ImageFetcher(getActivity(), 80, 80);
			activity.mPicFetcher.setLoadingImage(null);
			activity.mPicFetcher.addImageCache(getFragmentManager(), cacheParams);
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			final View v = inflater.inflate(R.layout.message_base_layout, container, false);
			final ListView mListView = (ListView) v.findViewById(R.id.listview);
			final MessageListActivity_Fragment activity = (MessageListActivity_Fragment) getActivity();
			activity.drawLayout(v);
			// mList must exist before the adapter is attached, because getCount dereferences it. A
			// fresh list is created on each view creation.
			activity.mList = new ArrayList<MessageVO>();
			CacheManageDB db = new CacheManageDB(activity);
			String cacheJson = db.getCache(2, Global.userInfo.userid);
			// With no cached entry, Gson returns null for null or empty input, so the list stays
			// empty. A cached object whose messagelist is null or empty adds nothing either.
			MessageListVO mMessageVO = activity.gson.fromJson(cacheJson, MessageListVO.class);
			if (mMessageVO != null) {
				if (mMessageVO.messagelist != null && mMessageVO.messagelist.size() > 0) {
					activity.mList.addAll(mMessageVO.messagelist);
				}
			}
			mListView.setAdapter(activity.mAdapter);
			// Only mIconFetcher is paused during a fling; photo loads through mPicFetcher carry
			// on.
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(final AbsListView view, final int scrollState) {
					// Pause icon loading while the list is flinging
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						activity.mIconFetcher.setPauseWork(true);
					} else {
						activity.mIconFetcher.setPauseWork(false);
					}
				}

				@Override
				public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				}
			});
			return v;
		}

	}

	/**
	 * Sizes the home, dynamic and message buttons from LayoutParamUtils. Of these, only the home
	 * button gets a click action, and it finishes the activity.
	 */
	private void drawLayout(final View v) {
		final Button home_btn = (Button) v.findViewById(R.id.homeBtn);
		home_btn.getLayoutParams().height = LayoutParamUtils.getHomeBtnHeight();
		home_btn.getLayoutParams().width = LayoutParamUtils.getHomeBtnWidth();
		home_btn.invalidate();
		home_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		final Button dynamic_btn = (Button) v.findViewById(R.id.dynamicBtn);
		dynamic_btn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
		dynamic_btn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
		dynamic_btn.invalidate();
		final Button msg_btn = (Button) v.findViewById(R.id.messageBtn);
		msg_btn.getLayoutParams().height = LayoutParamUtils.getDyMsgHeight();
		msg_btn.getLayoutParams().width = LayoutParamUtils.getDyMsgWidth();
		msg_btn.invalidate();
	}

	/**
	 * Renders rows straight from the outer mList by position, so changes to mList show up only
	 * after notifyDataSetChanged.
	 */
	class Adapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public Adapter(final Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(final int position) {
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			Holder holder;
			// The row layout is inflated and sized only once per new view, and its views are kept
			// in a Holder stored as the tag. Recycled views skip the lookups and sizing, so every
			// per-row setting below has to reset both states.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.message_layout_listview_item, null);
				holder.comuserIcon = (BtnImageView) convertView.findViewById(R.id.messageListItemImgHeadPhoto);
				holder.comuserIcon = (BtnImageView) convertView.findViewById(R.id.messageListItemImgHeadPhoto);
				holder.comuserIcon.getLayoutParams().width = AdaptiveUtil.ListRankActivityClass.getIconImageWidth(MessageListActivity_Fragment.this);
				holder.comuserIcon.getLayoutParams().height = AdaptiveUtil.ListRankActivityClass.getIconImageHeight(MessageListActivity_Fragment.this);
				holder.comuserIcon.invalidate();
				holder.comuserName = (TextView) convertView.findViewById(R.id.messagebyListItemTextName);
				holder.comuserDatee = (TextView) convertView.findViewById(R.id.messagebyListItemTextTime);
				holder.comuserMsg = (TextView) convertView.findViewById(R.id.messagebyListItemTextMessage);
				holder.picImg = (CustomImageView) convertView.findViewById(R.id.photo_btn);
				holder.picImg.getLayoutParams().width = AdaptiveUtil.ListRankActivityClass.getSmallPicWidth(MessageListActivity_Fragment.this);
				holder.picImg.getLayoutParams().height = AdaptiveUtil.ListRankActivityClass.getSmallPicHeight(MessageListActivity_Fragment.this);
				holder.picImg.invalidate();
				holder.jiantou = (Button) convertView.findViewById(R.id.arrow_btn);
				holder.msg_of_one = (ImageView) convertView.findViewById(R.id.msg_one_btn);
				holder.lienar_top = (LinearLayout) convertView.findViewById(R.id.linear_top);
				holder.styleLayout = (FrameLayout) convertView.findViewById(R.id.styleLayout);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Only the first row shows the lienar_top block, for example positions 0, 1, 2 give
			// VISIBLE, GONE, GONE. The else branch matters because a recycled row-0 view may
			// reappear lower down.
			if (position == 0) {
				holder.lienar_top.setVisibility(View.VISIBLE);
			} else {
				holder.lienar_top.setVisibility(View.GONE);
			}

			// A message with a photo hides and disables msg_of_one and shows the picture and the
			// arrow. A message without a photo gets the reverse.
			if ((position < mList.size()) && (mList.get(position).photo != null)) {
				holder.msg_of_one.setEnabled(false);
				holder.msg_of_one.setVisibility(View.GONE);
				final Bitmap picBit = mList.get(position).photo.getPhotoBmp();
				holder.picImg.setBackgroundDrawable(new BitmapDrawable(picBit));
				holder.picImg.setBackgroundResource(R.drawable.icon);
				// The photo's "mp" name is loaded into the CustomImageView's inner image view, not
				// into the outer view.
				mPicFetcher.loadImage(mList.get(position).photo.getName("mp"), holder.picImg.getImageView());
				holder.picImg.setVisibility(View.VISIBLE);
				holder.jiantou.setVisibility(View.VISIBLE);
			} else {
				holder.msg_of_one.setVisibility(View.VISIBLE);
				holder.msg_of_one.setEnabled(true);
				holder.jiantou.setVisibility(View.GONE);
				holder.picImg.setVisibility(View.GONE);
			}

			// Name and date are cleared first, and the icon falls back to no_upload_head, so a
			// recycled row never keeps its previous user's data.
			holder.comuserName.setText("");
			holder.comuserDatee.setText("");
			// With a comment user, the name is set only if non-empty, the date comes from
			// TimeUtil.converTime on create_date, and the icon is fetched by its "ah" name.
			// Without one, both the image and the background fall back to no_upload_head.
			if (mList.get(position).commentUser != null) {
				final String nickname = mList.get(position).commentUser.getNickname();
				if (!TextUtils.isEmpty(nickname)) {
					holder.comuserName.setText(nickname);
				}
				holder.comuserDatee.setText(TimeUtil.converTime(mList.get(position).create_date));
				mIconFetcher.loadImage(mList.get(position).commentUser.getIcon("ah"), holder.comuserIcon);
				holder.comuserIcon.setBackgroundResource(R.drawable.no_upload_head);
			} else {
				holder.comuserIcon.setImageResource(R.drawable.no_upload_head);
				holder.comuserIcon.setBackgroundResource(R.drawable.no_upload_head);
			}
			holder.comuserMsg.setText(mList.get(position).getContent());
			// styleLayout is shown exactly when the photo is hidden. For example, a row with a
			// photo has picImg VISIBLE, so styleLayout becomes GONE.
			if (holder.picImg.getVisibility() == View.GONE) {
				if (holder.styleLayout.getVisibility() == View.GONE) {
					holder.styleLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (holder.styleLayout.getVisibility() == View.VISIBLE) {
					holder.styleLayout.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView can skip findViewById on recycled rows.
	 */
	static class Holder {

		private BtnImageView comuserIcon;
		private TextView comuserName;
		private TextView comuserDatee;
		private TextView comuserMsg;
		private CustomImageView picImg;
		private Button jiantou;
		private ImageView msg_of_one;
		private LinearLayout lienar_top;
		private FrameLayout styleLayout = null;

	}
}
