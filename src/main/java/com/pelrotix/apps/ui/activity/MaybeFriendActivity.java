/*
 * Shows a list of users that the server suggests as possible friends for the user named in the
 * intent, with each row's count of shared friends and an action button. onCreate reads the userid
 * and nickname extras, sizes the header buttons, then gives the base list machinery a callback
 * whose onLoading posts userid to "findKnowFriends" and parses the JSON with Gson. The inner
 * adapter loads later pages by sending the indexNum after the last loaded row, and draws each row
 * according to its status code. Tapping a row's button changes that row's status locally and, on a
 * background thread, posts the pair of ids to "upLookRelation". The callback, the adapter and the
 * click handlers all share msglist.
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
import com.pelrotix.apps.bean.MaybeFriendVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description:好友信息
 */
public class MaybeFriendActivity extends CustomListBaseActivity {

	/**
	 * Rows the adapter draws; setAdaper creates it, so it stays null until the base class asks for
	 * the adapter.
	 */
	private List<userVO> msglist;
	/**
	 * Both stay null when the intent has no extras; userid goes into every request and is compared
	 * with each row's id.
	 */
	String userid,nickname;
	private WeekRankingAdapter adapter;
	@Override
    protected void initContentView() {
		setContentView(R.layout.maybefriend_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().getExtras()!=null){
        	userid=getIntent().getExtras().getString("userid");
        	nickname=getIntent().getExtras().getString("nickname");
        }
		drawLayout();
		initList();
	}
	/**根据手机的分辨率从 dp 单位 转成为 px(像素) */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/** 重新绘制布局 */
	private void drawLayout() {
		LayoutParamUtils.getMiddleBtnParmas(this);
		// ________middle绘制
		TextView bottom_text = (TextView) findViewById(R.id.bottom_text);
		bottom_text.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();
		bottom_text.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
		

		// Changing layout params in place does not redraw by itself, so each resized view is
		// invalidated.
		bottom_text.invalidate();

		// ________back绘制
		LayoutParamUtils.getBackBtnParmas(this);
		Button return_btn = (Button) findViewById(R.id.previousBtn);
		return_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		return_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		return_btn.invalidate();
		
		Button home_btn = (Button) findViewById(R.id.homeBtn);
		home_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		home_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		home_btn.invalidate();
		
		LinearLayout padding_top=(LinearLayout)findViewById(R.id.padding_top);
		dip2px(MaybeFriendActivity.this, 130.0f);
		// Clears padding on all four sides of the top container.
		padding_top.setPadding(0, 0, 0, 0);
		return_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MaybeFriendActivity.this.finish();
			}
		} );
		home_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MaybeFriendActivity.this, MyPhotoHomeActivity.class);
      		  	intent.putExtra("userid", userid);
      		  	
   			  	// CLEAR_TOP finishes any activities above an existing home activity in the task,
   			  	// so the user returns to it instead of stacking a second copy.
   			  	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   			  	MaybeFriendActivity.this.finish();
				startActivity(intent);
			}
		} );
	}
	
	private void initList() {
		// The base class drives loading and empty handling through this callback.
		super.initList(MaybeFriendActivity.this ,new DashiListCallBack() {  
			@Override
			public List<?> setList() {
				return msglist;
			}

			@Override
			public CustomListViewBaseAdapter setAdaper() {
				// Each call replaces both the list and the adapter, so any rows held before are
				// dropped.
				msglist = new ArrayList<userVO>();
				adapter = new WeekRankingAdapter(MaybeFriendActivity.this);
				return adapter;
			}

			@Override
			public void setOnItemClickListener(ListView mListView) {
			}
			  
			@Override
			public Object onLoading() {
				List<userVO> resultlist = null;
		    	Gson gson = new Gson();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));
				// Only userid is sent, with no indexNum, so this request fetches the first page.
				String json = HttpFormUtil.postUrl("findKnowFriends", params, "get");
				MaybeFriendVO mRankingVO = gson.fromJson(json, MaybeFriendVO.class); 
				// A null parse, a null member list and an empty member list all give a null result
				// with total 0; both branches report code 200.
				if (mRankingVO != null && mRankingVO.memberList!=null&&mRankingVO.memberList.size()>0){
					setJsonCode(200);
					setmTotal(9999999L);
					resultlist = mRankingVO.memberList;
				}else{
					setJsonCode(200);
					setmTotal(0L);
				}
				return  resultlist;
			}
			
			@Override
			public void onLoadingEnd() {
			}

			@Override
			public void isEmpty() {
				// Shows the error view when the base class finds nothing to display.
				showErrorView(true);
			}
			
		});
	}
	private class WeekRankingAdapter extends CustomListAdapter {

		private LayoutInflater mInflater;
		private Bitmap defaultIcon;
        private Context mContext;
        private String object_userid;
		public WeekRankingAdapter(Context context) {	
			this.mInflater = LayoutInflater.from(context);
			this.mContext=context;
			// Decoded once per adapter and handed to every row's downloader as the placeholder
			// head image.
			this.defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_upload_head);			
		}
		
		@Override
		protected Object initList() {
			return msglist;
		}

		@Override
		protected PageChangeListener setPageChangeLisener() {
			return new PageChangeListener() {

		    	  @Override
		    	  public Object onLoading() {
		    		  List<userVO> resultList = null;
		    		    Gson gson = new Gson();
						if (msglist.size() - 1 < msglist.size()) {
							// The next page starts one past the indexNum of the last loaded row,
							// e.g. a last indexNum of 19 sends "20"; reading the last element
							// needs at least one row.
							int ends = msglist.get( msglist.size() - 1).indexNum+1;
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("userid", userid));
							params.add(new BasicNameValuePair("indexNum", ends+""));
							String resultJson=HttpFormUtil.postUrl("findKnowFriends", params, "get");
							if (resultJson!= null|| "".equals(resultJson)){
								MaybeFriendVO mMessageVO = gson.fromJson(resultJson, MaybeFriendVO.class);
								// A null parse yields a null page list.
								resultList = mMessageVO != null ? mMessageVO.memberList : null;
							}
						}
		    		  return resultList;
		    	  }

		    	  @Override
		    	  public ListView setListView() {
		    		  return MaybeFriendActivity.this.getListView();
		    	  }
		      };
		}

		@Override
		public View getAmazingView(final int position, View convertView,ViewGroup parent) {
			Holder holder;
			// A new row inflates its views and builds its own ImageDownloader into a Holder stored
			// as the tag, and a recycled row reuses that Holder.
			if (convertView == null) {
				holder = new Holder();

				convertView = mInflater.inflate(R.layout.ranking_list_item, null);
				holder.friend_Icon = (BtnImageView) convertView.findViewById(R.id.rankListItemImgAreaPhoto);
				holder.friend_Name = (CustomTextView) convertView.findViewById(R.id.rankbyListItemTextName);
				holder.friend_state = (ImageView) convertView.findViewById(R.id.rankbyListItemStatus);
				holder.state_btn = (ImageView) convertView.findViewById(R.id.rankBtn);
				holder.lin1=(LinearLayout)convertView.findViewById(R.id.lin1);
				holder.lienar_top=(LinearLayout)convertView.findViewById(R.id.linear_top);
				holder.lienar_bottom=(LinearLayout)convertView.findViewById(R.id.linear_bottom);
				holder.photo_num=(TextView)convertView.findViewById(R.id.photo_num);
				LvPhotoApplication mApplication =(LvPhotoApplication)((Activity) mContext).getApplication();
				String imgDir = mApplication.getImage_temp_dir()+"/";			
				holder.imageDown = new ImageDownloader(mContext,defaultIcon,imgDir);
				holder.imageDown.setMode(ImageDownloader.Mode.CORRECT);
				holder.imageDown.setThread(Thread.currentThread());
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The top strip appears only on the first row and the bottom strip only on the last.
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
			holder.photo_num.setText("共同好友："+msglist.get(position).commenFriendsNum+"个");
			holder.imageDown.download(msglist.get(position).getIcon("ah"), holder.friend_Icon);
			// Listeners are set again on every bind so that they capture this row's position and
			// not the position a recycled view last showed.
			holder.friend_Icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent intent = new Intent(MaybeFriendActivity.this, NewEveryOneFragmentActivity.class);
				    intent.putExtra("fragmentType", 0);
				    intent.putExtra("userid", userid);
	      		  	// Opens the profile screen with the tapped row's id as otherid, together with
	      		  	// the viewer's own userid and nickname.
	      		  	intent.putExtra("otherid",msglist.get(position).id);
	      		  	intent.putExtra("nickname", nickname);
	      		    MaybeFriendActivity.this.startActivity(intent);
	      		}
		    });
			holder.state_btn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The status is read before it is changed below; object_userid is an adapter
					// field that uplookThread reads when it runs, not a value passed to it.
					int states=msglist.get(position).status;
					object_userid=msglist.get(position).id;
					// Runs the network check on a Handler and starts a separate thread, so the
					// HTTP request stays off the thread that posts it.
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							if (!NetworkUtil.isNetworkAvailable(MaybeFriendActivity.this)) {
								GlobalUtil.shortToast(MaybeFriendActivity.this,"网络错误，请检查网络!");
							}else{
								new uplookThread().start();
								
							}
						}
					});
					
					try{
						// Update the local status right away so the button changes without reloading
						if(states==0){
							msglist.get(position).setStatus(1);
						}
						else if(states==2){
							msglist.get(position).setStatus(3);
						}
						  
						// The redraw is posted so that rows are rebuilt with the new status and
						// pick the matching case below.
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					  } catch (Exception e1) {
						  e1.printStackTrace();
					 }
				}
			});
			holder.friend_Name.setText(msglist.get(position).getNickname());
			holder.friend_Name.reSet();
		    // Status 0 shows the add-friend button, 1 shows the look status image and hides the
		    // button, 2 shows the verify button, and 3 shows the status view without setting its
		    // image; other values leave the recycled views unchanged.
		    switch (msglist.get(position).getStatus()) {
			case 0:
				holder.friend_state.setVisibility(View.GONE);
				holder.state_btn.setImageResource(R.drawable.btn_addfriends_selector);
				holder.state_btn.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.friend_state.setVisibility(View.VISIBLE);
				holder.friend_state.setImageResource(R.drawable.status_look_img_view);
				holder.state_btn.setVisibility(View.GONE);
				break;
			case 2:
				holder.friend_state.setVisibility(View.GONE);
				holder.state_btn.setVisibility(View.VISIBLE);
				holder.state_btn.setImageResource(R.drawable.btn_big_verifyfriend_selector);
				
				break;
			case 3:
				holder.friend_state.setVisibility(View.VISIBLE);
				holder.state_btn.setVisibility(View.GONE);
				break;

			default:
				break;
				}
			// A row for the viewing user never shows the action button, whatever its status.
			if(userid.equals(msglist.get(position).id)){
				holder.state_btn.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches one row's views and its downloader so recycled rows skip findViewById.
		 */
		public class Holder {
			private BtnImageView friend_Icon;
			private CustomTextView friend_Name;
			private ImageView friend_state; 
			private ImageView state_btn; 
			private LinearLayout lin1;
			
			private LinearLayout lienar_top; 
			
			private LinearLayout lienar_bottom; 
			
			private TextView photo_num;
			
			private ImageDownloader imageDown;
			
		}
         /**
          * Sends userid and the tapped row's id to "upLookRelation"; the response is not read.
          */
         class uplookThread extends Thread{	 
       	  	@Override
       	  	public void run() {
       	  		super.run();
       	  		List<NameValuePair> params = new ArrayList<NameValuePair>();
       	  		params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("object_userid", object_userid));
				HttpFormUtil.postUrl("upLookRelation", params, "get");
       	  	}  
    	}  			
	}
}
