/*
 * Shows a weekly repost ranking for either Sina or Tencent Weibo, chosen by the type extra.
 * onCreate reads userid, nickname and type from the intent, draws the title, back and home
 * buttons, and passes a DashiListCallBack to the inherited initList. That callback's onLoading
 * asks weiboRepost for the chosen service and returns the users. The adapter binds its rows from
 * the shared msglist. A relation tap changes the row's status locally while uplookThread reports
 * it to upLookRelation. type has to be set before drawLayout and onLoading run, because both of
 * them branch on it.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.RankingVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboRankActivity extends CustomListBaseActivity{
	private String userid;
	private String nickname;
	
	/**
	 * Ranking rows. They are created in setAdaper and returned by both setList and the adapter's
	 * initList, so both always read this same field.
	 */
	private List<userVO> msglist; 
	
	/**
	 * 0是新浪；1是腾讯
	 */
	private int type;

	@Override
	protected void initContentView() {
		setContentView(R.layout.weiboranklayout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		if(this.getIntent().getExtras()!=null){
			userid = this.getIntent().getExtras().getString("userid");
			nickname = this.getIntent().getExtras().getString("nickname");
			// A missing type defaults to 0, which is the Sina branch, and type is read only when
			// extras exist.
			type=this.getIntent().getIntExtra("type", 0);

		}
		drawLayout();
		initList();
	}
	 /**
	  * Converts dp to px, rounding to the nearest pixel: 10 dp at density 2.0 gives 20.0 + 0.5 =
	  * 20.5, which the cast truncates to 20 px.
	  */
	 public static int dip2px(Context context, float dpValue) {        
         final float scale = context.getResources().getDisplayMetrics().density;        
         return (int) (dpValue * scale + 0.5f);        
  } 
	 /**
		 * 绘制主页面
		 */
		private void drawLayout() {
			//调整中间按钮 * 返回键  
		
			LayoutParamUtils.getMiddleBtnParmas(this);
			TextView bottom_text=(TextView)findViewById(R.id.bottom_text);
			// The title and both buttons take their sizes from LayoutParamUtils and are
			// invalidated so the new sizes are redrawn.
			bottom_text.getLayoutParams().height=LayoutParamUtils.getMiddleBtnHeight();
			bottom_text.getLayoutParams().width=LayoutParamUtils.getMiddleBtnWidth();
			bottom_text.invalidate();
			// Any type other than 0 gets the Tencent title.
			if(type==0){
				bottom_text.setText("新浪微博每周转发排行");
			}else{
				bottom_text.setText("腾讯微博每周转发排行");
			}
			LayoutParamUtils.getBackBtnParmas(this);
			Button return_btn=(Button)findViewById(R.id.previousBtn);
			return_btn.getLayoutParams().height=LayoutParamUtils.getBackBtnHeight();
			return_btn.getLayoutParams().width=LayoutParamUtils.getBackBtnWidth();
			return_btn.invalidate();
			Button home_btn=(Button)findViewById(R.id.homeBtn);
			home_btn.getLayoutParams().height=LayoutParamUtils.getBackBtnHeight();
			home_btn.getLayoutParams().width=LayoutParamUtils.getBackBtnWidth();
			home_btn.invalidate();
			LinearLayout padding_top=(LinearLayout)findViewById(R.id.padding_top);
			padding_top.setPadding(0,0, 0, 0);
			return_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WeiboRankActivity.this.finish();
				}
			});
			
			home_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(WeiboRankActivity.this,MyPhotoHomeActivity.class);
					intent.putExtra("userid", userid);
					// CLEAR_TOP brings back an existing MyPhotoHomeActivity by removing the
					// activities above it. Finishing this screen as well keeps it from lingering
					// in the stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//将目标activity置于栈顶
					WeiboRankActivity.this.finish();
					startActivity(intent);
					
				}
			});
		}	
		
	WeekRankingAdapter mWeekRankingAdapter;

	private void initList(){
		//已获取数据，对列表进行处理
		initList(this,new DashiListCallBack() {
			
			@Override
			public CustomListViewBaseAdapter setAdaper() {
				// The list is created before the adapter, so setList and the adapter's initList
				// never return null after this call.
				msglist=new ArrayList<userVO>();
				mWeekRankingAdapter=new WeekRankingAdapter(WeiboRankActivity.this);
				return mWeekRankingAdapter;
			}
			
			@Override
			public void isEmpty() {
				showErrorView(true);
			}
			
			@Override
			public List<?> setList() {
				return msglist;
			}
			
			@Override
			public Object onLoading() {
				/**
				 * 用来承接存在调用数据
				 */
				RankingVO mRankingVO=new RankingVO(); 
				List<userVO> tempList=null;
				Gson gson=new Gson();
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				// Keyed by the userid extra, so if the extras are missing the request carries a
				// null userid.
				params.add(new BasicNameValuePair("userid", userid));
				// Both branches call weiboRepost and differ only in the id value: "sina" for type
				// 0 and "qq" for anything else.
				if(type==0){
					params.add(new BasicNameValuePair("id", "sina"));
					String json=HttpFormUtil.postUrl("weiboRepost", params, "get");
					mRankingVO=gson.fromJson(json, RankingVO.class);
				}else{
					params.add(new BasicNameValuePair("id", "qq"));
					String json=HttpFormUtil.postUrl("weiboRepost", params, "get");
					mRankingVO=gson.fromJson(json, RankingVO.class);
				}
	
				// Only a ranking with at least one user sets mTotal to 1 and returns its users.
				// Otherwise mTotal is 0 and null is returned, with no toast. jsonCode is 200
				// either way.
				if(mRankingVO!=null&&mRankingVO.users!=null&&mRankingVO.users.size()>0){
					jsonCode=200;
					mTotal=1;
					tempList=mRankingVO.users;
				}else{
					mTotal=0;
					jsonCode=200;
				}		
				return tempList;
			}
			
			@Override
			public void onLoadingEnd() {}
			
			@Override
			public void setOnItemClickListener(ListView listView) {
				
			}
		});
	}

	
	
	
	private class WeekRankingAdapter extends CustomListAdapter{
		private LayoutInflater mInflater;
		 /**
		  * Placeholder image for every row's downloader. It is decoded once in the constructor.
		  */
		 private Bitmap defaultIcon; 
		 private Context mContext;

		public WeekRankingAdapter(Context context) {
			mInflater=LayoutInflater.from(context);
			this.mContext = context;
			defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_upload_head);

		}

		@Override
		protected Object initList() {
			return msglist;
		}

		@Override
		public View getAmazingView(final int position, View convertView, ViewGroup parent) {
			Holder holder=null;
			// Holder pattern: the child views and the downloader are built only for a new row, and
			// recycled rows fetch them back from the view tag.
			if(convertView==null){
				holder=new Holder();
				convertView=mInflater.inflate(R.layout.weiborank_list_item, null);
				holder.friend_Icon=(BtnImageView) convertView.findViewById(R.id.rankListItemImgAreaPhoto);
				holder.friend_Name=(CustomTextView) convertView.findViewById(R.id.rankbyListItemTextName);
				holder.state_btn=(ImageView) convertView.findViewById(R.id.rankBtn);
				holder.lienar_top=(LinearLayout)convertView.findViewById(R.id.linear_top);
				holder.lienar_bottom=(LinearLayout)convertView.findViewById(R.id.linear_bottom);
				holder.photo_num=(TextView)convertView.findViewById(R.id.photo_num);
					LvPhotoApplication mApplication = (LvPhotoApplication) ((Activity)mContext).getApplication();
					String imgDir = mApplication.getImage_temp_dir() + "/";
					// Each holder owns a downloader that writes into the application's temp image
					// directory.
					holder.imageDown = new ImageDownloader(mContext,
							defaultIcon, imgDir);
				holder.imageDown.setMode(ImageDownloader.Mode.CORRECT);
				holder.imageDown.setThread(Thread.currentThread());
					convertView.setTag(holder);
			}else{
					holder=(Holder) convertView.getTag();
			}
			// With 3 users, position 0 shows linear_top, position 2 shows linear_bottom, and
			// position 1 shows neither.
			if(position==0){
				holder.lienar_top.setVisibility(View.VISIBLE);
			}else{
				holder.lienar_top.setVisibility(View.GONE);
			}
			if(position==msglist.size()-1){
				holder.lienar_bottom.setVisibility(View.VISIBLE);
			}else{
				holder.lienar_bottom.setVisibility(View.GONE);
			}
			// The count shown here is the user's repost count, not a photo count.
			holder.photo_num.setText("本周转发："+msglist.get(position).getForWordNum()+"张");
			holder.imageDown.download(msglist.get(position).getIcon("ah"),holder.friend_Icon);
			// The listeners are set again on every bind so that a recycled row acts on the
			// position it currently shows.
			holder.friend_Icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the tapped user's page with the viewer's userid and nickname extras
					// and the row's id as otherid.
					Intent intent = new Intent(mContext,NewEveryOneFragmentActivity.class);
					intent.putExtra("fragmentType", 0);
					intent.putExtra("userid", userid);
					intent.putExtra("otherid", msglist.get(position).id);
					intent.putExtra("nickname", nickname);
					startActivity(intent);
				}
			});
			holder.state_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Status and target id are read at tap time. object_userid is an adapter-wide
					// field that uplookThread reads when it runs.
					int states=msglist.get(position).status;
					object_userid=msglist.get(position).id;
					// Posted to the current thread's queue, so the network check and the thread
					// start happen after this click handler returns. With no network, only a toast
					// is shown and nothing is sent.
					new Handler().post(new Runnable() {
						public void run() {
							if (!NetworkUtil.isNetworkAvailable(WeiboRankActivity.this)) {
								GlobalUtil.shortToast(WeiboRankActivity.this, "网络错误，请检查网络!");
							}else{
								new uplookThread().start();
							}
						}
					});
					
					try{
						// The local status change happens whether or not the request is sent: 0
						// becomes 1, 2 becomes 3, and any other status is left unchanged.
						if(states==0){
							msglist.get(position).setStatus(1);
						}else if(states==2){
							msglist.get(position).setStatus(3);
						}
						// The refresh is posted, so it runs after the status change above and
						// redraws the button through setRelationView.
						new Handler().post(new Runnable() {
							public void run() {
								mWeekRankingAdapter.notifyDataSetChanged();
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			holder.friend_Name.setText(msglist.get(position).getNickname());
			holder.friend_Name.reSet();
			// Sets the button's look from the row's current status on every bind, including after
			// a tap has changed it.
			BussinessUtil.setRelationView(msglist.get(position).getStatus(), holder.state_btn);
			
			//本人时隐藏按钮
			if(userid.equals(msglist.get(position).id)){
				// The viewer's own row, matched against the userid extra, shows no relation
				// button.
				holder.state_btn.setVisibility(View.GONE);
			}	
			return convertView;
		}

		@Override
		protected PageChangeListener setPageChangeLisener() {
			return null;
		}
		public class Holder{
			private LinearLayout lienar_top;
			private LinearLayout lienar_bottom;
			private TextView photo_num;
			private BtnImageView friend_Icon;
			private CustomTextView friend_Name;
			private ImageView state_btn;
			private ImageDownloader imageDown;
		}
		/**
		 * Posts userid and object_userid to upLookRelation on a new thread. The response is
		 * ignored.
		 */
		class uplookThread extends Thread{
			@Override
			public void run() {
				super.run();
				List<NameValuePair> formParams = new ArrayList<NameValuePair>();
				formParams.add(new BasicNameValuePair("userid", userid));
				formParams.add(new BasicNameValuePair("object_userid", object_userid));
				HttpFormUtil.postUrl("upLookRelation", formParams, "get");
			}
		}
		
		/**
		 * Set by each relation tap and read inside uplookThread.run, so a later tap overwrites it.
		 */
		private String object_userid;

	}
}
