/*
 * Shows a list of users ranked by footmark count for the user passed in the launching intent.
 * onCreate reads the extras, sets up the title bar, then hands a DashiListCallBack to the
 * inherited initList. That callback creates the shared mList and the adapter, and its onLoading
 * posts userid to "userFootSort_new" and returns the parsed footSorts list. FootMarkRankAdapter
 * draws each userVO in mList. Tapping a row opens NewEveryOneFragmentActivity, and the relation
 * button sends the row's status through RequstUtils, stores the returned relation and redraws the
 * list.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.FootMarkRankPageVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.AdaptiveUtil;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.httputils.RequstUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FootMarkRankActivity extends CustomListBaseActivity {

	FootMarkRankAdapter mFootMarkRankAdapter;
	/**
	 * Shared by the callback and the adapter: created in setAdaper, returned by setList and the
	 * adapter's initList, and indexed by position in getAmazingView.
	 */
	private List<userVO> mList;
	/**
	 * Sent as the "userid" request parameter, passed on to the profile screen, and compared with
	 * each row's id to hide the relation button on the viewer's own row.
	 */
	private String userid;
	private String otherid;
	private String nickname;

	@Override
	protected void initContentView() {
		setContentView(R.layout.footmarkrank_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdaptiveUtil.getAdaptiveUtil(this);
		getListView().setDividerHeight(0);
		// getExtras() returns null when the intent carries no extras; the three fields then stay
		// null.
		if(getIntent().getExtras()!=null){
			userid = getIntent().getExtras().getString("userid");
			otherid = getIntent().getExtras().getString("otherid");
			nickname = getIntent().getExtras().getString("nickname");
		}
		// The title and back button are set up before the list callback is registered.
		drawLayout();
		initList();
	}

	
	private void drawLayout(){
		LayoutParamUtils.getMiddleBtnParmas(this);
		((TextView)findViewById(R.id.title)).setText("足迹排行");
		LayoutParamUtils.getBackBtnParmas(this);
		Button return_btn = (Button)findViewById(R.id.previousBtn);
		return_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * 初始化列表
	 */
	private void initList() {

		initList(FootMarkRankActivity.this, new DashiListCallBack() {

			@Override
			public void setOnItemClickListener(ListView view) {
			}

			@Override
			public List<?> setList() {
				return mList;
			}

			@Override
			public CustomListViewBaseAdapter setAdaper() {
				// mList is replaced by a new empty list whenever the adapter is built, so the list
				// and the adapter are always created together.
				mList = new ArrayList<userVO>();
				mFootMarkRankAdapter = new FootMarkRankAdapter(FootMarkRankActivity.this);
				return mFootMarkRankAdapter;
			}

			// Both branches set jsonCode to 200; only mTotal tells success (1) from a null parse
			// (0). Gson returns null for a null or empty reply, which takes the else branch, shows
			// the network-error toast and returns null.
			@Override
			public Object onLoading() {
				Gson gson = new Gson();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));
				String json = HttpFormUtil.postUrl("userFootSort_new", params, "get");
				// footSorts may itself be null even when the page object parses.
				FootMarkRankPageVO footmarkrankVO = gson.fromJson(json, FootMarkRankPageVO.class);
				List<userVO> tempList = null;
				if (footmarkrankVO!= null) {
					jsonCode = 200;
					mTotal = 1;
					tempList = footmarkrankVO.footSorts;
				} else {
					mTotal = 0;
					jsonCode = 200;
					makeToast(getString(R.string.network_error));
				}
				return tempList;
			}

			@Override
			public void isEmpty() {
				// Switches to the error view when the callback reports an empty result.
				showErrorView(true);
			}

			@Override
			public void onLoadingEnd() {
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics session covers this
		// screen's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	/**
	 * 排行榜适配器
	 */
	private class FootMarkRankAdapter extends CustomListAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private String object_userid;
		private Bitmap defaultIcon;

		/**
		 * The placeholder head icon is decoded once here and shared by every row's
		 * ImageDownloader.
		 */
		public FootMarkRankAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_upload_head);
		}

		@Override
		protected Object initList() {
			return mList;
		}

		@Override
		public View getAmazingView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// View-holder pattern: a new row is inflated, its views are looked up once, and the
			// Holder is stored in the tag; a recycled row gets its Holder back from the tag. Each
			// newly inflated row also gets its own ImageDownloader writing into the application's
			// image temp directory.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.footmarkrank_layout_listview_item, null);
				holder.friend_Icon = (BtnImageView) convertView
						.findViewById(R.id.relationListItemImgAreaPhoto);
				// 重定义宽高比例
				holder.friend_Icon.getLayoutParams().width = AdaptiveUtil.ListRankActivityClass
						.getIconImageWidth(FootMarkRankActivity.this);
				// Icon size comes from AdaptiveUtil rather than the layout XML; invalidate() asks
				// for a redraw with the new size.
				holder.friend_Icon.getLayoutParams().height = AdaptiveUtil.ListRankActivityClass
						.getIconImageHeight(FootMarkRankActivity.this);

				holder.friend_Icon.invalidate();
				holder.friend_Name = (CustomTextView) convertView
						.findViewById(R.id.relationbyListItemTextName);
				holder.footnumtxt = (TextView) convertView
						.findViewById(R.id.footNumTxt);
				holder.friend_state = (ImageView) convertView
						.findViewById(R.id.relationbyListItemStatus);
				holder.msg_of_one = (LinearLayout)convertView.findViewById(R.id.msg_one_btn);
				holder.state_btn = (ImageView) convertView
						.findViewById(R.id.relationBtn); // 请求状态
				holder.lienar_top = (LinearLayout) convertView.findViewById(R.id.linear_top);
				holder.lienar_bottom = (LinearLayout) convertView.findViewById(R.id.linear_bottom);
				
				LvPhotoApplication mApplication = (LvPhotoApplication) ((Activity) mContext)
						.getApplication();

				// 初始化异步加载类
				String imgDir = mApplication.getImage_temp_dir() + "/";
				holder.imageDown = new ImageDownloader(
						mContext, defaultIcon, imgDir);
				holder.imageDown.setMode(ImageDownloader.Mode.CORRECT);
				holder.imageDown.setThread(Thread.currentThread());
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// Both branches are needed because recycled rows keep their old visibility. With 3
			// users, row 0 shows only the top strip and row 2 only the bottom strip. With 1 user,
			// row 0 shows both.
			if(position == 0){
				holder.lienar_top.setVisibility(View.VISIBLE);
			}else{
				holder.lienar_top.setVisibility(View.GONE);
			}
			if(position == mList.size()-1){
				holder.lienar_bottom.setVisibility(View.VISIBLE);
			}else{
				holder.lienar_bottom.setVisibility(View.GONE);
			}

			// Loads the icon URL variant selected by "ah"; the shared placeholder shows until the
			// download finishes.
			holder.imageDown.download(mList.get(position).getIcon("ah"),
					holder.friend_Icon);
			
			// Listeners are reattached on every bind so a recycled row acts on its current
			// position. This one sends the nickname as "other_nickname", while the icon listener
			// below sends it as "nickname".
			holder.msg_of_one.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, NewEveryOneFragmentActivity.class);
					intent.putExtra("fragmentType", 0);
					intent.putExtra("userid", userid);
					intent.putExtra("otherid", mList.get(position).id);
					intent.putExtra("other_nickname", mList.get(position).getNickname());
					startActivity(intent);
				}
			});
			
			holder.friend_Icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, NewEveryOneFragmentActivity.class);
					intent.putExtra("fragmentType", 0);
					intent.putExtra("userid", userid);
					intent.putExtra("otherid", mList.get(position).id);
					intent.putExtra("nickname", mList.get(position).nickname);
					startActivity(intent);
				}
			});
			// Sends the row's current status to RequstUtils.updateRelation. Both callbacks write
			// the returned relation into the row and call notifyDataSetChanged, so the status
			// switch below redraws the button.
			holder.state_btn.setOnClickListener(new View.OnClickListener() {

				/**
				 * 点击请求按钮
				 */
				@Override
				public void onClick(View v) {
					RequstUtils.updateRelation(mContext, mList.get(position), mList.get(position).status,
							new RequstUtils.RelationCallback() {

								@Override
								public void onPostRequst(int relation) {
									mList.get(position).status = relation;
									notifyDataSetChanged();
									// 数据已解析回调
								}

								@Override
								public void onComplate(boolean flag, int relation) {
									mList.get(position).status = relation;
									notifyDataSetChanged();
									// 请求关系连接完成
								}
							});

				}
			});

			// setRelationView sets the button first. The switch below then overrides its image and
			// visibility for statuses 0 to 3, and any other status keeps whatever setRelationView
			// set.
			BussinessUtil.setRelationView(mList.get(position).status,
					holder.state_btn);

			holder.friend_Name.setText(mList.get(position).getNickname());
			// reSet() is called after every setText on the recycled name view.
			holder.friend_Name.reSet();
			holder.footnumtxt.setText("足迹："+ mList.get(position).getFootnum());


			switch (mList.get(position).getStatus()) {
			case 0:// 未结成关系状态
				holder.friend_state.setVisibility(View.GONE);
				holder.state_btn.setImageResource(R.drawable.btn_addfriends_selector);
				holder.state_btn.setVisibility(View.VISIBLE);
				break;
			case 1:// 请求结成关系状态（待审核）
				holder.friend_state.setVisibility(View.VISIBLE);
				holder.friend_state.setImageResource(R.drawable.status_look_img_view);
				holder.state_btn.setVisibility(View.GONE);
				break;
			case 2:// 等待接受结成关系状态
				holder.friend_state.setVisibility(View.GONE);
				holder.state_btn.setVisibility(View.VISIBLE);
				holder.state_btn.setImageResource(R.drawable.btn_big_verifyfriend_selector);
				break;
			case 3:// 结成关系状态
				holder.friend_state.setVisibility(View.GONE);
				holder.state_btn.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			
			// 自己不显示关系按钮
			if (userid.equals(mList.get(position).id)) {
				holder.state_btn.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class Holder {
			private BtnImageView friend_Icon;
			private CustomTextView friend_Name;
			private TextView footnumtxt;
			private ImageDownloader imageDown;
			private ImageView friend_state;
			private ImageView state_btn;
			private LinearLayout msg_of_one;
			private LinearLayout lienar_top;
			private LinearLayout lienar_bottom;

		}
		/**
		 * Posts userid and the adapter's object_userid to "upLookRelation" on its own thread and
		 * ignores the reply.
		 */
		class uplookThread extends Thread {
			@Override
			public void run() {
				super.run();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("object_userid", object_userid));
				HttpFormUtil.postUrl("upLookRelation", params,
						"get");
			}
		}

		/**
		 * No page-change listener is supplied; the whole ranking is loaded in one request.
		 */
		@Override
		protected PageChangeListener setPageChangeLisener() {
			return null;
		}

	}
}
