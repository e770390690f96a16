/*
 * Shows a list of people the signed-in user may know, fetched from the findKnowFriends endpoint.
 * Each row has a follow button and an avatar that opens that person's profile screen. onCreate
 * builds the title bar, seeds mList with one placeholder user and posts run() to the handler.
 * run() hands initList a callback that supplies the list, the adapter and a first-page loader
 * sending the user id and current coordinates. The inner adapter reads the same mList, asks for
 * later pages by the last row's indexNum, and shows or hides the shared middleload frame depending
 * on whether the bound row is the placeholder. friendsNum, read once in onCreate, decides both how
 * rows are drawn and whether relation requests carry a backup tag.
 */
package com.pelrotix.apps.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.MaybeFriendVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.httputils.RequstUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements Runnable so the activity itself can be posted to handler, which runs list setup only
 * after onCreate has returned.
 */
public class AddFriendForMaybeFriendActivity extends CustomListBaseActivity
		implements Runnable {
	private AddFriForMaybeFriendAdapter mAdapter = null;
	private List<userVO> mList = null;
	/**
	 * The signed-in user's friend count, copied from Global once in onCreate, so later changes to
	 * Global are not seen here. A value of 5 or fewer hides the common-friend count and tags each
	 * relation request.
	 */
	private int friendsNum = 0;
	private static final int REF = 4;
	private Button pre = null;
	/**
	 * Loading frame owned by the activity but toggled by every row bind, so whichever row is bound
	 * last decides whether it is visible.
	 */
	private FrameLayout middleload = null;
	private TextView bottom_txt;
	/**
	 * Created during activity construction, so posted tasks run on the main thread's looper.
	 */
	private Handler handler = new Handler();

	@Override
	protected void initContentView() {
		setContentView(R.layout.add_friend_for_maybefriend_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNeedLoadingView(false);
		getListView().setDividerHeight(0);
		friendsNum = Global.userInfo.friendsnum;
		drawLayout();
		init();
	}

	private void drawLayout() {
		setTopNavigation();
		pre = (Button) findViewById(R.id.previousBtn);
		middleload = (FrameLayout) findViewById(R.id.middleload);
		bottom_txt = (TextView) findViewById(R.id.title);
		bottom_txt.setText("可能认识的人");
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void setTopNavigation() {
		RelativeLayout mTopNavigationLayout = (RelativeLayout) findViewById(R.id.topNavigationLayout);
		mTopNavigationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the top bar scrolls the list back to its first row.
				if (getListView() != null)
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							getListView().setSelection(0);

						}
					});
			}
		});
	}

	private void init() {
		mList = new ArrayList<userVO>();
		// A placeholder user flagged as null is put at index 0, so the list has one row before any
		// data arrives; that row shows the loading frame instead of a person.
		userVO mUserVO = new userVO();
		mUserVO.setNullUser(true);
		mList.add(0, mUserVO);
		initCacheList(mList, false, true);
		// Posting rather than calling run() directly delays initList until the current message,
		// onCreate, has finished and the views found in drawLayout are in place.
		handler.post(this);
	}

	@Override
	public void run() {
		initList(this, new DashiListCallBack() {

			@Override
			public void setOnItemClickListener(ListView listView) {

			}

			@Override
			public List<?> setList() {
				setJsonCode(200);
				return mList;
			}

			@Override
			public CustomListViewBaseAdapter setAdaper() {
				mAdapter = new AddFriForMaybeFriendAdapter(
						AddFriendForMaybeFriendActivity.this);
				return mAdapter;
			}

			@Override
			public void onLoadingEnd() {

				// Only the placeholder left (nobody came back) shows the error view; one
				// person found replaces it and is shown.
				if (mList != null && mList.size() == 1 && mList.get(0).isNullUser) {
					middleload.setVisibility(View.GONE);
					showErrorView(true);
				} else {
					middleload.setVisibility(View.GONE);
					showErrorView(false);
				}
			}

			@Override
			public Object onLoading() {

				List<NameValuePair> par = new ArrayList<NameValuePair>();
				Gson gson = new Gson();

				par.add(new BasicNameValuePair("userid", Global.userInfo.userid));
				// Coordinates are sent as integer micro-degrees: a latitude of 31.2304 becomes
				// 31230400. The int cast truncates toward zero, so anything below one micro-degree
				// is dropped.
				par.add(new BasicNameValuePair("lat", (int) (Global.curLat * 1E6)
						+ ""));
				par.add(new BasicNameValuePair("lng", (int) (Global.curLng * 1E6)
						+ ""));

				String resultJson = HttpFormUtil.postUrl("findKnowFriends", par,
						"get");
				setJsonCode(200);

				MaybeFriendVO mRankingVO = gson.fromJson(resultJson,
						MaybeFriendVO.class);
				// Yields null for a null response, a missing member list or an empty one; only a
				// list with at least one entry is returned.
				return (mRankingVO != null && mRankingVO.memberList != null && mRankingVO.memberList
						.size() > 0) ? mRankingVO.memberList : null;
			}

			@Override
			public void isEmpty() {

				// An empty result shows the error view here.
				showErrorView(true);
			}
		});
	}

	private class AddFriForMaybeFriendAdapter extends CustomListAdapter {
		private LayoutInflater mInflater;
		private ImageDownloader iconDownloader;
		private Context context;

		class Holder {
			private LinearLayout the_item = null;
			private CustomImageView icon_for_find = null;
			private CustomTextView friend_name = null;
			private TextView friend_time = null;
			private CustomTextView friend_num = null;
			private ImageView add_friend_btn = null;
		}

		public AddFriForMaybeFriendAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			Bitmap defaultIcon = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.no_upload_head);
			iconDownloader = new ImageDownloader(context, defaultIcon,
					Global.defaultImgDir);
			iconDownloader.setMode(ImageDownloader.Mode.CORRECT);
			iconDownloader.setThread(Thread.currentThread());
		}

		/**
		 * The adapter's data is the activity's own mList, not a copy, so rows added or status
		 * changes made through either side are seen by both.
		 */
		@Override
		protected Object initList() {

			return mList;
		}

		@Override
		protected PageChangeListener setPageChangeLisener() {

			return new PageChangeListener() {

				@Override
				public ListView setListView() {
					return null;
				}

				@Override
				public Object onLoading() {

					Gson gson = new Gson();

					// The next page starts one past the last loaded row's indexNum: if that row
					// has indexNum 19, indexNum=20 is sent. mList must hold at least one row, or
					// get(-1) throws. Unlike the first page, no coordinates are sent.
					int ends = mList.get(mList.size() - 1).indexNum + 1;

					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("userid",
							Global.userInfo.userid));

					params.add(new BasicNameValuePair("indexNum", ends + ""));

					String resultJson = HttpFormUtil.postUrl("findKnowFriends",
							params, "get");
					MaybeFriendVO mMessageVO = gson.fromJson(resultJson,
							MaybeFriendVO.class);
					// Unlike the first-page loader, an empty member list is returned as it is
					// rather than turned into null.
					return mMessageVO != null ? mMessageVO.memberList : null;
				}
			};
		}

		@Override
		public View getAmazingView(final int position, View convertView,
				ViewGroup parent) {
			// View-holder pattern: findViewById runs only when a row is first inflated, and
			// recycled rows take their holder back from the tag.
			Holder holder;
			if (convertView == null) {

				holder = new Holder();
				convertView = mInflater.inflate(
						R.layout.add_friend_for_maybefriend_item, null);
				holder.the_item = (LinearLayout) convertView
						.findViewById(R.id.the_item);
				holder.icon_for_find = (CustomImageView) convertView
						.findViewById(R.id.icon_for_find);
				holder.friend_name = (CustomTextView) convertView
						.findViewById(R.id.friend_name);
				holder.friend_time = (TextView) convertView
						.findViewById(R.id.friend_time);
				holder.friend_num = (CustomTextView) convertView
						.findViewById(R.id.friend_num);
				holder.add_friend_btn = (ImageView) convertView
						.findViewById(R.id.add_friend_btn);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			// The placeholder row hides its own content and shows the activity's loading frame. A
			// real row hides that frame again.
			if (mList.get(position).isNullUser) {
				holder.the_item.setVisibility(View.GONE);
				middleload.setVisibility(View.VISIBLE);

			} else {
				holder.the_item.setVisibility(View.VISIBLE);
				middleload.setVisibility(View.GONE);

				// 设置关注按钮显示
				BussinessUtil.setRelationView(mList.get(position).status,
						holder.add_friend_btn);

				iconDownloader.download(
						mList.get(position).getIcon("ah"),
						holder.icon_for_find.getImageView());
				if (mList.get(position).getNickname() != null
						&& !mList.get(position).getNickname().trim().equals("")) {
					holder.friend_name.setText(mList.get(position)
							.getNickname());
					holder.friend_name.reSet();
				} else {
					holder.friend_name.setText("");
				}

				// The listener is set again on every bind because a recycled view may have served
				// another position. The captured final position makes the click act on this row.
				holder.add_friend_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (friendsNum <= 5) {
									// The backup tag is written onto the row's userVO before that
									// object is passed to updateRelation.
									mList.get(position).backup = "AddFriendForMaybeFriendActivity";
								}
								RequstUtils.updateRelation(context,
										mList.get(position),
										mList.get(position).status,
										new RequstUtils.RelationCallback() {

											@Override
											public void onComplate(
													boolean isok, int status) {
												// Both callbacks store the returned status on the
												// row and call notifyDataSetChanged; the rebind then
												// redraws the button through setRelationView.
												mList.get(position).status = status;
												notifyDataSetChanged();

											}

											@Override
											public void onPostRequst(int status) {
												mList.get(position).status = status;
												notifyDataSetChanged();

											}
										});
							}
						});

					}
				});
				// 设置关注按钮显示
				BussinessUtil.setRelationView(mList.get(position).status,
						holder.add_friend_btn);

				// With friendsNum 3 the common-friend count is hidden. With 12, the time text is
				// cleared and the row shows its commenFriendsNum.
				if (friendsNum <= 5) {
					holder.friend_num.setVisibility(View.GONE);
				} else {
					holder.friend_num.setVisibility(View.VISIBLE);
					holder.friend_time.setText("");
					holder.friend_num.setText("共同好友："
							+ mList.get(position).commenFriendsNum + "个");
				}

				holder.icon_for_find.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the profile screen with fragmentType 0, the signed-in user's id
						// and the clicked row's id.
						Intent intent = new Intent(
								AddFriendForMaybeFriendActivity.this,
								NewEveryOneFragmentActivity.class);
						intent.putExtra("fragmentType", 0);
						intent.putExtra("userid", Global.userInfo.userid);
						intent.putExtra("otherid", mList.get(position).getId());
						AddFriendForMaybeFriendActivity.this
								.startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}
}
