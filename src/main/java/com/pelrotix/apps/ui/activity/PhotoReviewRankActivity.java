/*
 * Shows a ranked list of the photos that gained the most comments this week, each row giving the
 * owner's icon and nickname, the week's new reply count and a thumbnail. The list loading comes
 * from CustomListBaseActivity through the callback built in initList: setAdaper creates msglist
 * and the adapter, and onLoading fetches "newReviewSort" for the current userid. Tapping a row or
 * an icon opens that user's page unless it is the viewer's own, and tapping the thumbnail opens
 * the photo's details.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.PhotoReviewRankPageVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.utils.AdaptiveUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoReviewRankActivity extends CustomListBaseActivity{
	
    /**
     * Created in setAdaper; both the adapter and setList return this same list.
     */
    private List<photoVO> msglist;
    String userid,nickname;
    int friend_num = 0;
    int mypic_num = 0;
    
    @Override
    protected void initContentView() {
      setContentView(R.layout.photoreviewrank_layout);
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Sets up the adaptive sizes that the row views read later through
      // AdaptiveUtil.ListRankActivityClass.
      AdaptiveUtil.getAdaptiveUtil(this);
      getListView().setDividerHeight(0);
      // The extras have to be read before initList, since onLoading sends userid and the row click
      // handlers compare against it.
      if (getIntent().getExtras() != null) {
			userid = getIntent().getExtras().getString("userid");
			nickname = getIntent().getExtras().getString("nickname");
			friend_num = getIntent().getExtras().getInt("friend_num");
			mypic_num = getIntent().getExtras().getInt("mypic_num");
		  }
		  drawLayout();
		  initList();
	}
	
	/**
	 * Rounds dp to the nearest pixel: 48 dp at density 2.0 gives 96.5, which is truncated to 96.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	private void drawLayout() {
		
		  
		   Button return_btn =(Button)findViewById(R.id.previousBtn);
		   TextView title = (TextView)findViewById(R.id.title);
		   // Title text reads "friends' photos this week".
		   title.setText("本周内好友的照片");
		  
		   return_btn.setOnClickListener(new View.OnClickListener() {//返回按钮
					
			    @Override
				public void onClick(View arg0) {
					finish();
					
				}
		    	
		    });
		   
	}
	
	
	private void initList() {
		// Passes the callbacks that supply the adapter, the list, the loading work and the empty
		// state to the base class's list machinery.
		initList(this, new DashiListCallBack() {
			
			@Override
			public void setOnItemClickListener(ListView listview) {
				
			
			}
			
			@Override
			public List<?> setList() {
			  return msglist;
			}
			
			@Override
			public CustomListViewBaseAdapter setAdaper() {
			    // The list is recreated here, just before the adapter that reads it is built.
			    msglist = new ArrayList<photoVO>();	
			    return new ListViewAdapter(PhotoReviewRankActivity.this);
			}
			
			@Override
			public void onLoadingEnd() {
			  
			}
			
			@Override
			public void isEmpty() {
			  // An empty result shows the base class's error view.
			  showErrorView(true);
			}
			
			@Override
			public Object onLoading() {
			  List<photoVO> tmplist = null;	
			  List<NameValuePair> params = new ArrayList<NameValuePair>();	
		      
			  params.add(new BasicNameValuePair("userid", userid));
		      Gson gson = new Gson();
		      String resultJson;
		      
			  // Blocks until the JSON reply arrives.
			  resultJson = HttpFormUtil.postUrl("newReviewSort", params, "get");
		      PhotoReviewRankPageVO mMessageVO = gson.fromJson(resultJson, PhotoReviewRankPageVO.class);
		      // A reply with at least one entry sets code 200 and a large total and returns the
		      // entries; any other reply sets code -1 and total 0 and returns null.
		      if (mMessageVO != null && mMessageVO.getPhotoReviewSorts().size()>0) {
		      	setJsonCode(200);
		    	setmTotal(99999999L);
		        tmplist = mMessageVO.getPhotoReviewSorts();
		        
		        
		      }
		      else {
		        setJsonCode(-1);
		        setmTotal(0);
		      }
		     return tmplist;
			}
		});
		
	  
	}
	
	 private  class ListViewAdapter extends CustomListAdapter {
	     private Bitmap picBmp ;
	     private LayoutInflater mInflater; //得到一个LayoutInfalter对象用来导入布局  
	     private Context mContext;
	     private Bitmap iconBmp ;
	     public ListViewAdapter(Context context) { 
	       this.mInflater = LayoutInflater.from(context);  
	       this.mContext = context;
	       // The default head image, used as the placeholder by every row's icon downloader.
	       this.iconBmp = BitmapFactory.decodeResource(context.getResources(),  
	    		   R.drawable.no_upload_head);
	        
	     }
	     @Override
	     protected Object initList() {
	         return msglist;
	     }

	     @Override
	     protected PageChangeListener setPageChangeLisener() {
	         return null;
	     }

	     @Override
	     public View getAmazingView(final int position, View convertView, ViewGroup parent) {
	     	
	     	Holder  holder = null;
	     	
	     	// The holder pattern sizes the views and builds the two downloaders only when a row is
	     	// first inflated; recycled rows reuse them through the tag.
	     	if (convertView == null) {
	     		holder = new Holder();
	     	    convertView = mInflater.inflate(R.layout.photoreviewrank_layout_listview_item, null);
	     	    holder.comuserIcon = (BtnImageView)convertView.findViewById(R.id.messageListItemImgHeadPhoto);
	     	    holder.comuserIcon.getLayoutParams().width = AdaptiveUtil.ListRankActivityClass.getIconImageWidth(PhotoReviewRankActivity.this);
	     	    holder.comuserIcon.getLayoutParams().height  = AdaptiveUtil.ListRankActivityClass.getIconImageHeight(PhotoReviewRankActivity.this);
	     	    holder.comuserIcon.invalidate();
	     	    holder.comuserPic = (CustomImageView)convertView.findViewById(R.id.photo_btn);
	     	    holder.comuserPic.getLayoutParams().width = AdaptiveUtil.ListRankActivityClass.getSmallPicWidth(PhotoReviewRankActivity.this);
	     	    holder.comuserPic.getLayoutParams().height = AdaptiveUtil.ListRankActivityClass.getSmallPicHeight(PhotoReviewRankActivity.this);
	     	    holder.comuserPic.invalidate();
	     	    holder.comuserName = (TextView)convertView.findViewById(R.id.messagebyListItemTextName);
	     	    holder.comuserMsg = (TextView)convertView.findViewById(R.id.messagebyListItemTextMessage);
	     	    holder.msg_of_one = (LinearLayout)convertView.findViewById(R.id.msg_one_btn);
	     	    holder.lienar_top  = (LinearLayout)convertView.findViewById(R.id.linear_top);
	     	    holder.lienar_bottom = (LinearLayout)convertView.findViewById(R.id.linear_bottom);
	     	    LvPhotoApplication mApplication = (LvPhotoApplication)((Activity)mContext).getApplication();
	   				String imgDir = mApplication.getImage_temp_dir() + "/";
	          holder.iconDown = new ImageDownloader(mContext, iconBmp, imgDir );
	     	    holder.picDown = new ImageDownloader(mContext, picBmp, imgDir );
	   			convertView.setTag(holder);
	     	}
	     	else {
	     		holder = (Holder) convertView.getTag();
	     	}
	    // The top strip shows only on the first row and the bottom strip only on the last, so a
	    // single-row list shows both.
	    if(position == 0) {
	    	holder.lienar_top.setVisibility(View.VISIBLE);
	    } else {
	    	holder.lienar_top.setVisibility(View.GONE);
	    }
	    if(position == msglist.size() - 1) {
	    	holder.lienar_bottom.setVisibility(View.VISIBLE);
	    } else {
	    	holder.lienar_bottom.setVisibility(View.GONE);
	    }
	    holder.comuserName.setText(msglist.get(position).getUser().getNickname());
	    // Reads as "new this week: N floors", where N is the entry's review count.
	    holder.comuserMsg.setText("本周新增:" + msglist.get(position).getReviewnum() + "楼");
	    
	    // Icons are fetched at the "ah" size and pictures at the "mp" size into the app's temp
	    // image folder.
	    holder.iconDown.download(msglist.get(position).getUser().getIcon("ah"), holder.comuserIcon);
	    holder.picDown.download(msglist.get(position).getName("mp"), holder.comuserPic.getImageView());
	    // Photos with an album id above 0 show an upload title with arrNum; all others show none.
	    if(msglist.get(position).albumid > 0) {
	    	holder.comuserPic.setOnlyUploadTitle(true, msglist.get(position).arrNum);
	    } else {
	    	holder.comuserPic.setNoTitle();
	    }
	    // Listeners are set again on each bind because recycled rows would otherwise keep the
	    // position of an earlier row.
	    holder.msg_of_one.setOnClickListener(new View.OnClickListener() {  
	  				public void onClick(View v) {
	  					// Opens another user's page only when the row is not the viewer's own;
	  					// otherid is passed as a string.
	  					if(!userid.equals(msglist.get(position).getUser().getId())) {
	  						Intent intent = new Intent(mContext,NewEveryOneFragmentActivity.class);
	  						intent.putExtra("fragmentType", 0);
	  						intent.putExtra("userid", userid);
	  						intent.putExtra("otherid", msglist.get(position).getUser().getId()+"");
	  						
	  						startActivity(intent);
	  					}
	  				}
	  			});
	    holder.comuserIcon.setOnClickListener(new View.OnClickListener() {  
	  				public void onClick(View v) {
	  					if(!userid.equals(msglist.get(position).getUser().getId())) {
	  						Intent intent = new Intent(mContext,NewEveryOneFragmentActivity.class);
	  						intent.putExtra("fragmentType", 0);

	  						intent.putExtra("userid", userid);
	  						intent.putExtra("otherid", msglist.get(position).getUser().getId()+"");
	  						
	  						startActivity(intent);
	  					}
	  				}
	  			});
	    holder.comuserPic.setOnClickListener(new View.OnClickListener() {  
				
				@Override
				public void onClick(View v) {
					// Opens the photo details by photo id and album id.
					IntentUtils.jump2PhotoInfo(PhotoReviewRankActivity.this, msglist.get(position).getId(),msglist.get(position).albumid);
				}
			});
	    
	    return convertView;
	    }
	    private class Holder {
			BtnImageView comuserIcon;
			TextView comuserName;
			TextView comuserMsg;
			CustomImageView comuserPic;
			LinearLayout  msg_of_one, lienar_top,lienar_bottom;
			private ImageDownloader iconDown;
			private ImageDownloader picDown;
		}
	  }

	 /**
	  * Shows a "sorry, this picture no longer exists" alert whose OK button only dismisses it.
	  */
	 public void showQuitDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("对不起！此图片已经不存在！");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					
					
				}
			});
			builder.create().show();
		}
}
