/*
 * Lists the friends two users have in common. The user ids and nicknames arrive as intent extras,
 * the list callback fetches the whole set in one request and hands it to the base list activity,
 * and RelationAdapter draws each row. mList is created in setAdaper and is read by setList, by the
 * adapter and by its page loader, so all of them see the same list. Tapping a friend's picture
 * opens that user's page.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.RelationListVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 共同好友
 */
public class TogetherFriendsActivity extends CustomListBaseActivity {
	private List<userVO> mList;
	private String userid;// 主 userid
	private String otherid;// 从 userid
	private String nickname;// 主 用户昵称
	private String other_nickname;// 从 用户昵称

	@Override
	protected void initContentView() {
		setContentView(R.layout.relation_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When there are no extras, all four fields stay null and the common-friends request never
		// goes out.
		if (getIntent().getExtras() != null) {// 别人的
			userid = getIntent().getExtras().getString("userid");
			otherid = getIntent().getExtras().getString("otherid");
			other_nickname = getIntent().getExtras().getString("other_nickname");
			nickname = getIntent().getExtras().getString("nickname");
		}

		getListView().setScrollingCacheEnabled(false);
		getListView().setDividerHeight(0);
		drawLayout();
		initList();
	}

	private void drawLayout() {
		LayoutParamUtils.getMiddleBtnParmas(TogetherFriendsActivity.this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("共同好友");
		Button return_btn = (Button) findViewById(R.id.previousBtn);

		return_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initList() {
		initList(TogetherFriendsActivity.this, new DashiListCallBack() {
			@Override
			public void setOnItemClickListener(ListView listView) {
			}
			@Override
			public List<?> setList() {
				return mList;
			}

			@Override
			public CustomListViewBaseAdapter setAdaper() {
				// mList is replaced here, before the adapter is built, so the adapter and setList
				// both work on this new list.
				mList = new ArrayList<userVO>();
				return new RelationAdapter(TogetherFriendsActivity.this);
			}

			@Override
			public Object onLoading() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));// 当前是要传到服务器端去的  userid
				params.add(new BasicNameValuePair("refreshTime", ""));// for 分页
				String json = null;
				// Without otherid no request is made and json stays null. Gson returns null for
				// null input, so the code falls into the empty branch.
				if (otherid != null) {// 看别人
					params.add(new BasicNameValuePair("otherid", otherid));// 要看的userid
					json = HttpFormUtil.postUrl("selectCommonFriends", params, "get");
				} 
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("userid", userid));// 服务器端的userid
				RelationListVO relationVO = gson.fromJson(json,
						RelationListVO.class);
				List<userVO> tempList = null;
				// A non-empty result sets code 200 and a total of 99999999 and returns the friend
				// list. Anything else, such as an empty commonFriends array, sets code 200 and a
				// total of 0 and returns null.
				if (relationVO != null && relationVO.commonFriends != null&& relationVO.commonFriends.size() > 0) {
					
					setJsonCode(200);
					setmTotal(99999999);//全部取光
					tempList = relationVO.commonFriends;
				} else {
					setJsonCode(200);
					setmTotal(0);
				}
				return tempList;
			}

			@Override
			public void isEmpty() {
				showErrorView(true);
			}

			@Override
			public void onLoadingEnd() {}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs each onResume call matched by an onPause call, so both
		// lifecycle methods report to MobclickAgent.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/******************** Adapter *********************/
	private class RelationAdapter extends CustomListAdapter {

		private String object_userid;

		/**
		 * Views are found once per inflated row and kept in the row's tag, so recycled rows skip
		 * findViewById. Each holder also owns its own ImageDownloader.
		 */
		private class Holder {
			private BtnImageView friend_Icon;
			private CustomTextView friend_Name;
			private TextView friend_num;// 共同好友个数
			private LinearLayout lin1;
			private LinearLayout lienar_bottom,lienar_top;
			private ImageDownloader imageDown;
			private View topItem;    // 顶layout 模块
			private View bottomItem; // 底layout 模块
		}

		private LayoutInflater mInflater;
		private Context mContext;
		/**
		 * Decoded once per adapter and passed to each row's downloader as its default image.
		 */
		private Bitmap defaultIcon;

		public RelationAdapter(Context context) {
			super();
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			defaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.no_upload_head);
		}

		@Override
		protected Object initList() {
			return mList;
		}

		@Override
		protected PageChangeListener setPageChangeLisener() {
			return new CustomListAdapter.PageChangeListener() {
				@Override
				public ListView setListView() {
					return null;
				}

				@Override
				public Object onLoading() {
					// The last row's update_time is the paging cursor sent as refreshTime; for
					// example, a last item with update_time 1500 sends "1500". mList must hold at
					// least one item, or get(size - 1) throws.
					long ends = mList.get(mList.size() - 1).update_time;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid", userid));
					params.add(new BasicNameValuePair("refreshTime", ends + ""));

					String json;
					// With otherid the other-user endpoint is used, otherwise the current-user
					// one. Either way only commonFriends is returned, or null when parsing gives
					// nothing.
					if (otherid != null) {
						params.add(new BasicNameValuePair("otherid", otherid));
					    json = HttpFormUtil.postUrl("newLookotherrelationPage",params, "get");
					} else {
						json = HttpFormUtil.postUrl("lookrelationPage",params, "get");
					}
					Gson gson = new Gson();
					params.add(new BasicNameValuePair("userid", userid));
					RelationListVO relationVO = gson.fromJson(json, RelationListVO.class);
					return relationVO != null ? relationVO.commonFriends : null;
				
			}
		};}

		@Override
		public View getAmazingView(final int position, View convertView,ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.togetherfriends_layout_listview_item, null);
				holder.friend_Icon = (BtnImageView) convertView.findViewById(R.id.relationListItemImgAreaPhoto);
				holder.friend_Name = (CustomTextView) convertView.findViewById(R.id.relationbyListItemTextName);
				holder.friend_num = (TextView)convertView.findViewById(R.id.num);
				holder.lin1 = (LinearLayout)convertView.findViewById(R.id.lin1);
				
				holder.topItem = convertView.findViewById(R.id.topItem);
				holder.bottomItem = convertView.findViewById(R.id.bottomItem);
				LvPhotoApplication mApplication = (LvPhotoApplication) ((Activity) mContext).getApplication();
				String imgDir = mApplication.getImage_temp_dir() + "/";
				holder.imageDown = new ImageDownloader(mContext,defaultIcon, imgDir);
				holder.imageDown.setMode(ImageDownloader.Mode.CORRECT);
				holder.imageDown.setThread(Thread.currentThread());
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
				
			}

			// Rows are recycled, so both visibilities are set on every bind: the top block shows
			// only on row 0 and the bottom block only on the last row. With three items, row 0
			// shows the top and row 2 shows the bottom; a single item shows both.
			holder.topItem.setVisibility((position == 0) ? View.VISIBLE: View.GONE);
			if (mList.size() > 0&& position == (mList.size() - 1)) {
				holder.bottomItem.setVisibility(View.VISIBLE);
			} else {
				holder.bottomItem.setVisibility(View.GONE);
			}

			holder.imageDown.download(mList.get(position).getIcon("ah"),holder.friend_Icon);
			// A new listener is set on each bind so it captures this row's position. The tap opens
			// the user's page with fragmentType 0 and this row's id as otherid.
			holder.friend_Icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(mContext, NewEveryOneFragmentActivity.class);
					in.putExtra("fragmentType", 0);
					in.putExtra("userid", userid);// 服务端userid
					in.putExtra("otherid", mList.get(position).id);// 另一个userid
					in.putExtra("nickname", nickname);// 服务端userid 昵称
					startActivity(in);
				}
			});
			holder.friend_Name.setText(mList.get(position).getNickname());
			holder.friend_Name.reSet();// 重设了大小，冲掉做的设置

			// The count text is cleared when the count is zero or less, so a recycled row never
			// keeps an earlier friend's count.
			if(mList.get(position).commenFriendsNum > 0){
				holder.friend_num.setText(mList.get(position).commenFriendsNum + new String(" 个共同好友"));
			}else{
				holder.friend_num.setText("");
			}
			
			return convertView;
		}

		/**
		 * Built with no Looper argument, so it handles messages on the thread that creates the
		 * adapter. Message 94 starts uplookThread only when the network is up and shows a toast
		 * otherwise.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 94:
					if (!NetworkUtil.isNetworkAvailable(TogetherFriendsActivity.this)) {
						GlobalUtil.shortToast(TogetherFriendsActivity.this,
								"网络错误，请检查网络!");
						break;
					} else {	
						new uplookThread().start();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Posts userid and object_userid to upLookRelation off the UI thread and ignores the
		 * response.
		 */
		class uplookThread extends Thread {
			public void run() {
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("object_userid",object_userid));
				HttpFormUtil.postUrl("upLookRelation", params,
						"get");
			}
		}
	}
}
