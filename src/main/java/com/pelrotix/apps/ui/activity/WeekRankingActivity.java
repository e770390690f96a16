/*
 * Shows a one-screen ranking of users by the number of photos they took this week. onCreate reads
 * the viewer's userid and nickname from the intent extras and sets up the title and back button.
 * It then hands a DashiListCallBack to the inherited initList, whose setAdaper creates msglist and
 * the adapter and whose onLoading fetches the ranking for the logged-in user. The adapter reads
 * its rows straight from the activity's msglist field, so the callback and the adapter share one
 * list. Each row shows an icon, a nickname, the weekly photo count and a relation button, and the
 * button writes its new state back into the row's userVO.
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
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.RankingVO;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeekRankingActivity extends CustomListBaseActivity{
	String userid;
	String nickname;
	
	/**
	 * Ranking rows. This stays null until setAdaper creates it, and both setList and the adapter's
	 * initList return this field, so they always see whichever list it currently holds.
	 */
	private List<userVO> msglist; 
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.rankinglayout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		AdaptiveUtil.getAdaptiveUtil(this) ;
		getListView().setDividerHeight(0);

		// The extras are optional. Without them, userid and nickname stay null and are passed on
		// as null in the profile intent.
		if(this.getIntent().getExtras()!=null){
			userid = this.getIntent().getExtras().getString("userid");
			nickname = this.getIntent().getExtras().getString("nickname");
		}
		drawLayout();
		initList();
	}
	 /**
	  * Converts dp to px. Adding 0.5 before the int cast rounds positive values to the nearest
	  * pixel: 15 dp at density 1.5 gives 22.5 + 0.5 = 23.0, so 23 px.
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
			TextView bottom_text=(TextView)findViewById(R.id.title);
			bottom_text.setText("本周拍摄排行");
			LayoutParamUtils.getBackBtnParmas(this);
			Button return_btn=(Button)findViewById(R.id.previousBtn);
			return_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WeekRankingActivity.this.finish();
				}
			});
			
		}	 
	private void initList(){
		//已获取数据，对列表进行处理
		initList(this,new DashiListCallBack() {
			
			@Override
			public CustomListViewBaseAdapter setAdaper() {
				// The list is created here, before the adapter is built, so setList and the
				// adapter's initList return a non-null list from this point on.
				msglist=new ArrayList<userVO>();
				mWeekRankingAdapter=new WeekRankingAdapter(WeekRankingActivity.this);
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
				RankingVO mRankingVO; 
				List<userVO> tempList=null;
				Gson gson=new Gson();
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				// The request is keyed by the logged-in user from Global, not by the userid extra.
				params.add(new BasicNameValuePair("userid", Global.userInfo.userid));
				String json=HttpFormUtil.postUrl("usersort_new", params, "get");
				// Gson returns null for a null response, which falls into the else branch below.
				mRankingVO=gson.fromJson(json, RankingVO.class);
				// Only a parsed ranking with at least one user counts as data, and then mTotal
				// becomes 1 and the users are returned. Otherwise mTotal is 0, a network-error
				// toast is shown and null is returned. jsonCode is 200 in both branches.
				if(mRankingVO!=null&&mRankingVO.users!=null&&mRankingVO.users.size()>0){
					jsonCode=200;
					mTotal=1;
					tempList=mRankingVO.users;
				}else{
					mTotal=0;
					jsonCode=200;
					makeToast(getString(R.string.network_error));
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

	WeekRankingAdapter mWeekRankingAdapter;
	
	private class WeekRankingAdapter extends CustomListAdapter{
		private LayoutInflater mInflater;
		 /**
		  * Placeholder that each row's ImageDownloader shows until an icon arrives. It is decoded
		  * once per adapter, not once per row.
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
			// Holder pattern: the child views and the downloader are looked up and built only when
			// convertView is null, and recycled rows get them back through the view tag.
			Holder holder=null;
			if(convertView==null){
				holder=new Holder();
				convertView=mInflater.inflate(R.layout.ranking_list_item, null);
				holder.friend_Icon=(BtnImageView) convertView.findViewById(R.id.rankListItemImgAreaPhoto);
				// The icon size comes from AdaptiveUtil so that it scales with the screen, and it
				// is set before the new row is first laid out.
				holder.friend_Icon.getLayoutParams().width =AdaptiveUtil.ListRankActivityClass.getIconImageWidth(WeekRankingActivity.this);
				holder.friend_Icon.getLayoutParams().height =AdaptiveUtil.ListRankActivityClass.getIconImageHeight(WeekRankingActivity.this);
				
				holder.friend_Icon.invalidate();
				holder.friend_Name=(CustomTextView) convertView.findViewById(R.id.rankbyListItemTextName);
				holder.state_btn=(ImageView) convertView.findViewById(R.id.rankBtn);
				holder.lienar_top=(LinearLayout)convertView.findViewById(R.id.linear_top);
				holder.lienar_bottom=(LinearLayout)convertView.findViewById(R.id.linear_bottom);
				holder.photo_num=(TextView)convertView.findViewById(R.id.photo_num);
					LvPhotoApplication mApplication = (LvPhotoApplication) ((Activity)mContext).getApplication();
					String imgDir = mApplication.getImage_temp_dir() + "/";
					// Each holder owns its own downloader, which writes into the application's
					// temp image directory.
					holder.imageDown = new ImageDownloader(mContext,
							defaultIcon, imgDir);
				holder.imageDown.setMode(ImageDownloader.Mode.CORRECT);
				// Hands the downloader the thread that is binding this row.
				holder.imageDown.setThread(Thread.currentThread());
					convertView.setTag(holder);
			}else{
					holder=(Holder) convertView.getTag();
			}
			// The top and bottom decorations bracket the list. With 5 users, position 0 shows
			// linear_top and position 4 shows linear_bottom; with a single user, both show on the
			// same row.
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
			holder.photo_num.setText("本周拍摄："+msglist.get(position).getPhoto_num_7()+"张");
			holder.imageDown.download(msglist.get(position).getIcon("ah"),holder.friend_Icon);
			// The listeners are reattached on every bind because each one captures position, and a
			// recycled view must act on the row it now shows.
			holder.friend_Icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the tapped user's page. userid and nickname are the viewer's extras,
					// and otherid is the row's user id.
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
					// Sends the row's current status to updateRelation. Both callbacks store the
					// returned relation in the row's userVO and refresh the list, so the button is
					// redrawn from the new status.
					RequstUtils.updateRelation(mContext, msglist.get(position), msglist.get(position).status,
							new RequstUtils.RelationCallback() {
						
						@Override
						public void onPostRequst(int relation) {
							msglist.get(position).status=relation;
							WeekRankingAdapter.this.notifyDataSetChanged();
						}
						
						@Override
						public void onComplate(boolean result, int relation) {
							msglist.get(position).status=relation;
							WeekRankingAdapter.this.notifyDataSetChanged();
						}
					});
				}
			});
			// setRelationView chooses the button's look from the row's status.
			BussinessUtil.setRelationView(msglist.get(position).status, holder.state_btn);
			holder.friend_Name.setText(msglist.get(position).getNickname());
			holder.friend_Name.reSet();
			BussinessUtil.setRelationView(msglist.get(position).getStatus(), holder.state_btn);
			
			//本人时隐藏按钮
			if(Global.userInfo.userid.equals(msglist.get(position).id)){
				// The logged-in user's own row shows no relation button.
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
		 * Once started, posts userid and object_userid to upLookRelation on its own thread. The
		 * response is not read.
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
		
		private String object_userid;
	}
}
