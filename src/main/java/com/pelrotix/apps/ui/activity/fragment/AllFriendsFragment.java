/*
 * Shows a paged list of another user's friends, identified by the otherid and otherNickname extras
 * of the host activity's intent. onActivityCreated attaches the loading footer and adapter, then
 * starts requestFriendsList. Scrolling to within eight rows of the end starts
 * requestNextFriendsList, which sends the create_time of the last loaded user as refreshTime.
 * isRequestNextState lets only one next-page request run at a time. Each row loads its avatar
 * through a shared ImageFetcher and offers a relation button that updates the row's status when
 * the server call succeeds. The fetcher pauses during flings, exits tasks early while the fragment
 * is paused, and closes its cache on destroy.
 */
package com.pelrotix.apps.ui.activity.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.RelationListVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GsonUtils;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageCache;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageFetcher;
import com.pelrotix.apps.utils.httputils.RequstUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AllFriendsFragment extends Fragment {

	private Adapter mAdapter;
	private LayoutInflater mInflater;
	private ArrayList<userVO> mList;
	private ListView mListView;
	private TextView mLoadingView;
	private String mNickName;
	/**
	 * This gate for next-page loads is cleared when a load starts and set again in its
	 * onPostExecute whatever the result, so a failed page can be retried by scrolling again.
	 */
	private boolean isRequestNextState = true;
	private LinearLayout mMsgLoad;
	/**
	 * Paging cursor holding the create_time of the last user in mList, sent as refreshTime.
	 */
	private long lasttime = 0l;
	private ImageFetcher mIconFetcher;
	private String otherid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity().getIntent() != null) {
			mNickName = getActivity().getIntent().getStringExtra("otherNickname");
			otherid = getActivity().getIntent().getStringExtra("otherid");
		}
		mList = new ArrayList<userVO>();
		mInflater = LayoutInflater.from(getActivity());
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getActivity(), "thumbs");
		cacheParams.setMemCacheSizePercent(getActivity(), 0.15f);
		// The fetcher requests 150x150 thumbnails and shows no_upload_head until each icon is
		// ready.
		mIconFetcher = new ImageFetcher(getActivity(), 150, 150);
		mIconFetcher.setLoadingImage(R.drawable.no_upload_head);
		mIconFetcher.addImageCache(this.getFragmentManager(), cacheParams);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.all_friends_layout, container,
				false);
		initLayout(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		mAdapter = new Adapter();
		// The footer is added before setAdapter, because older ListView versions reject
		// addFooterView once an adapter is set.
		mListView.addFooterView(getFooterView());
		mListView.setAdapter(mAdapter);

		// The first page is requested without refreshTime; later pages come from the scroll
		// listener.
		new requestFriendsList().execute();
	}

	private void initLayout(View v) {

		mListView = (ListView) v.findViewById(R.id.listview);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses while flinging and resumes in any other scroll state.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mIconFetcher.setPauseWork(true);
				} else {
					mIconFetcher.setPauseWork(false);
				}

				if (mListView == null)
					return;

				// getCount includes the footer, so with 20 users plus the footer (21 rows) the
				// next page starts once the last visible position reaches 13.
				if (isRequestNextState
						&& view.getLastVisiblePosition() >= view.getCount() - 8) {
					isRequestNextState = false;
					mLoadingView.setVisibility(View.VISIBLE);
					new requestNextFriendsList().execute();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		Button previousBtn = (Button) v.findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		TextView title = (TextView) v.findViewById(R.id.title);
		// The title is the other user's nickname followed by the word for friends.
		title.setText(mNickName + "好友");
		
		mMsgLoad = (LinearLayout) v.findViewById(R.id.msgload);
	}

	private View getFooterView() {

		// Builds the footer, whose loading text stays hidden until a next-page request starts.
		mInflater = LayoutInflater.from(getActivity());
		View view = mInflater.inflate(R.layout.loading_text, null);
		mLoadingView = (TextView) view.findViewById(R.id.loadingTxt);
		mLoadingView.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onPause() {
		mIconFetcher.setPauseWork(false);
		// While the fragment is paused, pending image tasks exit early and the cache is flushed;
		// onResume clears the early-exit flag again.
		mIconFetcher.setExitTasksEarly(true);
		mIconFetcher.flushCache();
		super.onPause();
	}

	@Override
	public void onResume() {
		mIconFetcher.setExitTasksEarly(false);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mIconFetcher.closeCache();
		super.onDestroy();
	}

	class Adapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;

			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.all_friends_listview_item, null);
				holder.addBtn = (ImageView) convertView.findViewById(R.id.addBtn);
				holder.nicknameTxt = (CustomTextView) convertView.findViewById(R.id.nicknameTxt);
				holder.iconImg = (BtnImageView) convertView.findViewById(R.id.iconImg);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Listeners are set on every bind, not only on inflate, because a recycled row may now
			// show a different position.
			holder.iconImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(), NewEveryOneFragmentActivity.class);

					// fragmentType 0 makes NewEveryOneFragmentActivity show NewEveryOneFragment
					// for the tapped user.
					intent.putExtra("fragmentType", 0);
					intent.putExtra("userid", Global.userInfo.userid);
					intent.putExtra("otherid", mList.get(position).id + "");
					startActivity(intent);
				}
			});

			holder.addBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	
					// The row's current status is sent to the server; onComplate stores the
					// returned state and refreshes the list only when suc is true, so a failed
					// call leaves the button unchanged.
					RequstUtils.updateRelation(getActivity(), mList
							.get(position), mList.get(position).status,
							new RequstUtils.RelationCallback() {
								@Override
								public void onPostRequst(int state) {
								}

								@Override
								public void onComplate(boolean suc, int state) {
									if (suc) {
										mList.get(position).status = state;
										mAdapter.notifyDataSetChanged();
									}
								}
							});

				}
			});

			mIconFetcher.loadImage(mList.get(position).getIcon("ah"),
					holder.iconImg);

			// An empty nickname leaves whatever text the recycled view showed for its previous
			// row.
			if (!TextUtils.isEmpty(mList.get(position).nickname)) {
				holder.nicknameTxt.setText(mList.get(position).nickname);
				holder.nicknameTxt.reSet();
			}
			
			// BussinessUtil chooses the relation button's look from the row's status.
			BussinessUtil.setRelationView(mList.get(position).status, holder.addBtn);
			
			return convertView;
		}

		class Holder {
			private ImageView addBtn;
			private CustomTextView nicknameTxt;
			private BtnImageView iconImg;
		}
	}

	
	class requestFriendsList extends AsyncTask<Void, Void, RelationListVO> {

		@Override
		protected RelationListVO doInBackground(Void... params) {
			ArrayList<NameValuePair> par = new ArrayList<NameValuePair>();
			// Requests the first page for the userid and otherid pair; GsonUtils parses the JSON
			// reply into a RelationListVO.
			par.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			par.add(new BasicNameValuePair("otherid", otherid));
			String json = HttpFormUtil.postUrl("newLookotherrelationPage", par,
					"get");
			return GsonUtils.fromJson(json, RelationListVO.class);
		}

		@Override
		protected void onPostExecute(RelationListVO result) {
			// A null result leaves the list as it was, but the loading panel is still hidden and
			// the list is still shown.
			if (result != null) {
				mList.addAll(result.users);
				if (mList.size() > 0) {
					// The last user's create_time becomes the cursor for the next page.
					lasttime = mList.get(mList.size() - 1).create_time;
				}
				mAdapter.notifyDataSetChanged();

			}
			mMsgLoad.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

	}

	class requestNextFriendsList extends AsyncTask<Void, Void, RelationListVO> {

		@Override
		protected RelationListVO doInBackground(Void... params) {
			ArrayList<NameValuePair> par = new ArrayList<NameValuePair>();
			par.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			par.add(new BasicNameValuePair("otherid", otherid));
			par.add(new BasicNameValuePair("refreshTime", lasttime + ""));
			String json = HttpFormUtil.postUrl("newLookotherrelationPage", par,
					"get");
			return GsonUtils.fromJson(json, RelationListVO.class);
		}

		@Override
		protected void onPostExecute(RelationListVO result) {
			// This is re-enabled before the result is checked, so a null result still allows
			// another attempt.
			isRequestNextState = true;

			if (result != null) {
				mList.addAll(result.users);
				if (mList.size() > 0) {
					lasttime = mList.get(mList.size() - 1).create_time;
				}
				mAdapter.notifyDataSetChanged();
			}

			mLoadingView.setVisibility(View.GONE);
			mMsgLoad.setVisibility(View.GONE);
		}

	}

}
