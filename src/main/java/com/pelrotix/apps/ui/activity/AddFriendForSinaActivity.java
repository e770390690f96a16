/*
 * Lists the signed-in user's Sina Weibo contacts returned by the newWeiboFriends endpoint. Each
 * row has a follow button, the contact's Weibo name and an avatar that opens the person's profile.
 * onCreate fills the title bar, seeds mList with one placeholder user and posts run() to the
 * handler. run() passes initList a callback whose loader sends only the user id. When the response
 * holds no contacts, the loader posts a task that swaps the progress bar for the progress text and
 * returns null. The inner adapter shares mList with the activity, binds rows through a view
 * holder, and never loads further pages because its page loader always returns null.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.SinaAddFriendVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.httputils.RequstUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements Runnable so the activity can post itself to handler and set up the list only after
 * onCreate returns.
 */
public class AddFriendForSinaActivity extends CustomListBaseActivity implements
		Runnable {
	private AddFriForMaybeFriendAdapter mAdapter = null;
	private List<userVO> mList = null;
	private Button pre = null;
	/**
	 * Loading frame owned by the activity and toggled by each row bind, so the last row bound
	 * decides whether it shows.
	 */
	private FrameLayout middleload = null;
	private Handler handler = new Handler();
	/**
	 * The progress bar and its text are swapped when the server returns no contacts, which is this
	 * screen's empty state.
	 */
	private ProgressBar progress_bar = null;
	private TextView progress_txt = null;
	@Override
	protected void initContentView() {
		setContentView(R.layout.add_friend_for_sina_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNeedLoadingView(false);
		getListView().setDividerHeight(0);
		drawLayout();
		init();
	}

	private void drawLayout() {
		TextView bottom_txt = (TextView) findViewById(R.id.title);
		bottom_txt.setText("新浪微博好友");
		pre = (Button) findViewById(R.id.previousBtn);
		middleload = (FrameLayout) findViewById(R.id.middleload);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		progress_txt = (TextView) findViewById(R.id.progress_txt);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void init() {
		mList = new ArrayList<userVO>();
		userVO mUserVO = new userVO();
		mUserVO.setNullUser(true);
		// A placeholder user flagged as null sits at index 0, so the list shows one loading row
		// before data arrives.
		mList.add(0, mUserVO);
		initCacheList(mList, true, false);
		// Posting delays initList until onCreate has finished and drawLayout's views are in place.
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
						AddFriendForSinaActivity.this);
				return mAdapter;
			}

			@Override
			public void onLoadingEnd() {
			}

			@Override
			public Object onLoading() {
				List<NameValuePair> par = new ArrayList<NameValuePair>();
				Gson gson = new Gson();
				par.add(new BasicNameValuePair("userid", Global.userInfo.userid));
				String resultJson = HttpFormUtil.postUrl("newWeiboFriends",
						par, "get");
				setJsonCode(200);

				SinaAddFriendVO mSinaFriendVO = gson.fromJson(resultJson,
						SinaAddFriendVO.class);
				// Returns the contact list only when it has at least one entry, and logs which
				// case was taken.
				if (mSinaFriendVO != null && mSinaFriendVO.getWlist() != null
						&& mSinaFriendVO.getWlist().size() > 0) {
					LogUtil.print("have!!!");
					return mSinaFriendVO.getWlist();
				} else {
					LogUtil.print("nohave!!!");
					// The view changes go through handler, so they run on the main thread
					// whichever thread onLoading is called on.
					handler.post(new Runnable() {
						@Override
						public void run() {
							progress_bar.setVisibility(View.GONE);
							progress_txt.setVisibility(View.VISIBLE);
						}
					});
					return null;
				}
			}

			// Both onLoadingEnd and isEmpty are left empty, so no error view is shown; the empty
			// case is signalled only by the progress-text swap above.
			@Override
			public void isEmpty() {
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
			Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_upload_head);
			iconDownloader = new ImageDownloader(context, defaultIcon,
					Global.defaultImgDir);
			iconDownloader.setMode(ImageDownloader.Mode.CORRECT);
			iconDownloader.setThread(Thread.currentThread());
		}

		@Override
		protected Object initList() {
			return mList;
		}

		@Override
		protected PageChangeListener setPageChangeLisener() {
			// onLoading always returns null here, so no page after the first is ever requested.
			return new PageChangeListener() {
				@Override
				public ListView setListView() {
					return null;
				}
				@Override
				public Object onLoading() {
					return null;
				}
			};
		}

		@Override
		public View getAmazingView(final int position, View convertView, ViewGroup parent) {
			// View-holder pattern: views are looked up only on first inflation, and recycled rows
			// reuse the holder stored in the tag.
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.add_friend_for_sina_item, null);
				holder.the_item = (LinearLayout) convertView.findViewById(R.id.the_item);
				holder.icon_for_find = (CustomImageView) convertView.findViewById(R.id.icon_for_find);
				holder.friend_name = (CustomTextView) convertView.findViewById(R.id.friend_name);
				holder.friend_time = (TextView) convertView.findViewById(R.id.friend_time);
				holder.friend_num = (CustomTextView) convertView.findViewById(R.id.friend_num);
				holder.add_friend_btn = (ImageView) convertView.findViewById(R.id.add_friend_btn);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			// The placeholder row hides its content and shows the shared loading frame. Any real
			// row hides that frame again.
			if (mList.get(position).isNullUser) {
				holder.the_item.setVisibility(View.GONE);
				middleload.setVisibility(View.VISIBLE);
			} else {
				holder.the_item.setVisibility(View.VISIBLE);
				middleload.setVisibility(View.GONE);
				// 设置关注按钮显示
				BussinessUtil.setRelationView(mList.get(position).status,holder.add_friend_btn);
				iconDownloader.download(mList.get(position).getIcon("ah"),holder.icon_for_find.getImageView());
				if (mList.get(position).getNickname() != null && !mList.get(position).getNickname().trim().equals("")) {
					holder.friend_name.setText(mList.get(position).getNickname());
					holder.friend_name.reSet();
				} else {
					holder.friend_name.setText("");
				}
				// The click listener is reattached on every bind so a recycled view acts on its
				// current position. Unlike the maybe-friend screen, no backup tag is set before
				// updateRelation.
				holder.add_friend_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						RequstUtils.updateRelation(context, mList.get(position),mList.get(position).status,
								new RequstUtils.RelationCallback() {
									@Override
									public void onComplate(boolean isok, int status) {
										// Each callback stores the returned status on the row and
										// refreshes the list, so the rebind redraws the button.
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
				// 设置关注按钮显示
				BussinessUtil.setRelationView(mList.get(position).status, holder.add_friend_btn);
				// The time text is cleared, and the secondary line shows the contact's weiboname.
				holder.friend_time.setText("");
				holder.friend_num.setText(mList.get(position).weiboname);
				
				holder.icon_for_find.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the profile screen with fragmentType 0, the signed-in user's id
						// and the clicked row's id.
						Intent intent = new Intent(AddFriendForSinaActivity.this,NewEveryOneFragmentActivity.class);
						intent.putExtra("fragmentType", 0);
						intent.putExtra("userid", Global.userInfo.userid);
						intent.putExtra("otherid", mList.get(position).getId());
						AddFriendForSinaActivity.this.startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}
}
