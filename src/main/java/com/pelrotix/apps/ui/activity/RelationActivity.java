/*
 * Shows a list of users fetched from the server as friend relations: the viewer's own when there
 * is no otherid extra, or those shared with another user when otherid is set. onCreate reads the
 * intent extras, then initList gives the base list activity a callback whose onLoading fetches the
 * first page. RelationAdapter's page listener fetches later pages, keyed by the last row's
 * update_time. The callback and the adapter both return the same mList field. Each row can open a
 * profile or change the relation status, and the new status is written back into that list before
 * the rows are redrawn.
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
import android.view.View.OnClickListener;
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
import com.pelrotix.apps.bean.RelationListVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.httputils.RequstUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RelationActivity extends CustomListBaseActivity{
	/**
	 * Viewer's id, sent with every request and compared with each row's id to hide the relation
	 * button on the viewer's own row.
	 */
	private String userid;
	/**
	 * When non-null, requests go to newLookotherrelationPage with this id added; when null, they
	 * go to lookrelationPage.
	 */
	private String otherid;
	private String other_nickname;
	/**
	 * Passed on unchanged to the profile screen when a row's icon is tapped.
	 */
	private String nickname;
	/**
	 * Rows shown by RelationAdapter; created in setAdaper and returned by both setList and the
	 * adapter's initList, so both sides work on one list object.
	 */
	private List<userVO> mList;
	@Override
	protected void initContentView() {
		setContentView(R.layout.relation_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are optional here; a missing key leaves the matching field null, and a null
		// otherid selects the own-relations endpoint.
		if(getIntent().getExtras()!=null){
			userid=getIntent().getExtras().getString("userid");
			otherid=getIntent().getExtras().getString("otherid");
			other_nickname=getIntent().getExtras().getString("other_nickname");
			nickname=getIntent().getExtras().getString("nickname");
		}
		getListView().setScrollingCacheEnabled(false);
		getListView().setDividerHeight(0);
		drawLayout();
		initList();
	}
	
	private void drawLayout(){
		((TextView)findViewById(R.id.title)).setText("共同好友");
		Button return_btn = (Button)findViewById(R.id.previousBtn);
		return_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RelationActivity.this.finish();
			}
		});
	}
	
	private void initList(){
		initList(RelationActivity.this,new DashiListCallBack() {
			
			@Override
			public void setOnItemClickListener(ListView listView) {
				
			}
			
			@Override
			public List<?> setList() {
				return mList;
			}
			
			@Override
			public CustomListViewBaseAdapter setAdaper() {
				// The list is created before the adapter, so the adapter's initList and setList
				// return this same non-null list.
				mList=new ArrayList<userVO>();
				return new RelationAdapter(RelationActivity.this);
			}
			
			@Override
			public Object onLoading() {
				// Stays null when the server sends no users, so the base class receives null for
				// an empty result.
				List<userVO> Blist = null;
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("userid",userid));
				// An empty refreshTime asks for the first page; later pages send the last row's
				// update_time instead.
				String refreshTime = "";
				list.add(new BasicNameValuePair("refreshTime",refreshTime));
				String json = "";
				if(otherid!=null){
					list.add(new BasicNameValuePair("otherid",otherid));
					json = HttpFormUtil.postUrl("newLookotherrelationPage",list,"get");
				}else{
					json = HttpFormUtil.postUrl("lookrelationPage",list,"get");
				}
				Gson gson = new Gson();
				list.add(new BasicNameValuePair("userid",userid));
				// Gson returns null for empty JSON input, which the null check below covers.
				RelationListVO relationVO = gson.fromJson(json, RelationListVO.class);
				// Both branches set json code 200. The total is set to a fixed large value when at
				// least one user came back, and to 0 otherwise. The user list is returned only in
				// the first case.
				if(relationVO!=null&&relationVO.users!=null&&relationVO.users.size()>0){
					setJsonCode(200);
					setmTotal(99999999L);
					Blist = relationVO.users;
				}else{
					setJsonCode(200);
					setmTotal(0L);
				}
				return Blist;
			}
			
			@Override
			public void onLoadingEnd() {
				
			}
			
			@Override
			public void isEmpty() {
				// Called on an empty result; shows the error view in place of the list.
				showErrorView(true);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired: onResume here and onPause below, each after the super
		// call.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 共同好友列表适配器
	 */
	private class RelationAdapter extends CustomListAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private Bitmap defaultIcon;

		public RelationAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			defaultIcon = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.no_upload_head);
		}

		@Override
		protected Object initList() {
			return mList;
		}

		@Override
		protected PageChangeListener setPageChangeLisener() {
			// Supplies the next-page loader; setListView returns null, so no list view is handed
			// over from here.
			return new PageChangeListener() {
				@Override
				public ListView setListView() {
					return null;
				}

				@Override
				public Object onLoading() {
					Long ends=0L;
					// Paging key: the update_time of the last row shown, sent as refreshTime, so
					// this call needs at least one row already in the list.
					ends=mList.get(mList.size()-1).update_time;
					// This local holds only the new page and stays null if the response cannot be
					// parsed.
					List<userVO> mList = null;
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("userid",userid));
					String refreshTime = ends+"";
					list.add(new BasicNameValuePair("refreshTime",refreshTime));
					String json = "";
					if(otherid!=null){
						list.add(new BasicNameValuePair("otherid",otherid));
						json = HttpFormUtil.postUrl("newLookotherrelationPage",list,"get");
					}else{
						json = HttpFormUtil.postUrl("lookrelationPage",list,"get");
					}
					Gson gson = new Gson();
					list.add(new BasicNameValuePair("userid",userid));
					RelationListVO relationVO = gson.fromJson(json, RelationListVO.class);
					// Unlike the first load, an empty users list is returned as it is rather than
					// as null.
					if(relationVO!=null){
						mList = relationVO.users;
					}
					return mList;
				}
			};
		}

		@Override
		public View getAmazingView(final int position, View convertView,ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(
						R.layout.relation_layout_listview_item, null);
				holder.friend_Icon = (BtnImageView) convertView.findViewById(R.id.relationListItemImgAreaPhoto);
				holder.friend_Name = (CustomTextView) convertView.findViewById(R.id.relationbyListItemTextName);
				holder.friend_num = (TextView) convertView.findViewById(R.id.num);
				holder.friend_state = (ImageView) convertView.findViewById(R.id.relationbyListItemStatus);
				holder.state_btn=(ImageView) convertView.findViewById(R.id.relationBtn);
				holder.lin1=(LinearLayout) convertView.findViewById(R.id.lin1);
				holder.topItem=(convertView.findViewById(R.id.topItem));
				holder.bottomItem=(convertView.findViewById(R.id.bottomItem));
				// Each newly inflated row gets its own ImageDownloader that caches into the
				// application's temp image directory, with no_upload_head as its default bitmap.
				LvPhotoApplication mApplication = (LvPhotoApplication) ((Activity) mContext)
						.getApplication();
				String imgDir = mApplication.getImage_temp_dir() + "/";
				holder.imageDown = new ImageDownloader(mContext, defaultIcon,imgDir);
				holder.imageDown.setMode(ImageDownloader.Mode.CORRECT);
				holder.imageDown.setThread(Thread.currentThread());
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The top item shows only on the first row and the bottom item only on the last. For
			// example, with 5 rows, position 0 shows the top item and position 4 shows the bottom
			// one.
			holder.topItem.setVisibility(position==0?View.VISIBLE:View.GONE);
			if(mList.size()>0&&position==mList.size()-1){
				holder.bottomItem.setVisibility(View.VISIBLE);
			}else{
				holder.bottomItem.setVisibility(View.GONE);
			}
			holder.imageDown.download(mList.get(position).getIcon("ah"),holder.friend_Icon);
			// Listeners are reattached on every bind because each closure captures this position;
			// a recycled view would otherwise act on its old row.
			holder.friend_Icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens the tapped user's page with fragment type 0, passing the viewer id as
					// userid and the row's id as otherid.
					Intent intent =new Intent(mContext, NewEveryOneFragmentActivity.class);
					intent.putExtra("fragmentType", 0);
					intent.putExtra("userid", userid);
					intent.putExtra("otherid", mList.get(position).id);
					intent.putExtra("nickname",nickname);
					startActivity(intent);
				}
			});
			holder.state_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Sends the row's current status. Both callbacks overwrite that row's status
					// with the returned value and redraw, so the switch below picks the matching
					// controls.
					RequstUtils.updateRelation(mContext, mList.get(position), mList.get(position).status, new RequstUtils.RelationCallback() {
						
						@Override
						public void onPostRequst(int result) {
			 				mList.get(position).status = result;
							RelationAdapter.this.notifyDataSetChanged();
						}

						@Override
						public void onComplate(boolean refresh, int state) {
							mList.get(position).status = state;
							RelationAdapter.this.notifyDataSetChanged();
						}
					});
				}
			});
			holder.friend_Name.setText(mList.get(position).getNickname());
			holder.friend_Name.reSet();
			// The count line is left blank when the shared-friend count is 0 or less.
			if(mList.get(position).commenFriendsNum>0){
				holder.friend_num.setText(mList.get(position).commenFriendsNum+" 个共同好友");
			}else{
				holder.friend_num.setText("");
			}
			 // Status picks the row's controls. 0 and 2 show the action button with the add or
			 // verify image and hide the status image. 1 and 3 show the status image and hide the
			 // button. Any other value leaves both as the recycled view had them.
			 switch (mList.get(position).getStatus()) {
			 case 0:      //点击加好友
				 holder.friend_state.setVisibility(View.GONE);
				 holder.state_btn.setImageResource(R.drawable.btn_addfriends_selector);
				 holder.state_btn.setVisibility(View.VISIBLE);
				 break;
			 case 1:
				 holder.friend_state.setVisibility(View.VISIBLE);
		 			holder.friend_state.setImageResource(R.drawable.status_look_img_view);
		 			holder.state_btn.setVisibility(View.GONE);
				 break;
			 case 2:   //等待验证
				 holder.friend_state.setVisibility(View.GONE);
				 holder.state_btn.setVisibility(View.VISIBLE);
				 holder.state_btn.setImageResource(R.drawable.btn_big_verifyfriend_selector);
				 break;
			 case 3:
				 holder.friend_state.setVisibility(View.VISIBLE);
		 			holder.state_btn.setVisibility(View.GONE);
				 break;
			}
			 // Applied after the switch, so the viewer's own row shows no action button whatever
			 // its status.
			 if(userid.equals(mList.get(position).id)){
				 holder.state_btn.setVisibility(View.GONE);
			 }
			return convertView;
		}

		/**
		 * Child views are looked up once per inflated row and kept in that row's tag.
		 */
		private class Holder {
			private BtnImageView friend_Icon;
			private CustomTextView friend_Name;
			private TextView friend_num;
			private ImageView friend_state;
			private ImageView state_btn;
			private LinearLayout lin1;
			private LinearLayout lienar_top;
			private LinearLayout lienar_bottom;
			private View topItem;
			private View bottomItem;
			private ImageDownloader imageDown;
		}
		
		
		
		/**
		 * Posts upLookRelation with userid and object_userid on a background thread.
		 */
		class uplookThread extends Thread{

			@Override
			public void run() {
				super.run();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("userid",userid));
				list.add(new BasicNameValuePair("object_userid",object_userid));
				HttpFormUtil.postUrl("upLookRelation",list,"get");
			}
		}
		
		private String object_userid;

		/**
		 * For what 94 the network is checked first; without a connection a toast is shown and no
		 * thread starts.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 94:
						if(!NetworkUtil.isNetworkAvailable(RelationActivity.this)){
							GlobalUtil.shortToast(RelationActivity.this, 
									"网络错误，请检查网络!");
							break;
						}
						new uplookThread().start();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
}
