/*
 * Full-screen photo viewer that opens on one photo taken from the intent and widens the list in
 * both directions by fetching neighbour batches from the server when the user swipes onto an end
 * slot. The list mList starts as placeholder, photo, placeholder and is shared by the gallery
 * adapter, the selection listener and the worker threads. The workers splice results into it on
 * the UI thread and then post REFERSH (and SELECTCHANGE for the left side) to handler. Selection
 * records the index in positions and posts CHANGE_LIKENUM, which redraws the like bar from that
 * entry. The like, save, return and back actions all act on that selected entry, and the touch
 * handler scales the selected view by finger distance.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.GalleryPhotosVO;
import com.pelrotix.apps.bean.NewPhotoInfoVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.view.LastMyGallery;
import com.pelrotix.apps.ui.view.LastMyImageView;
import com.pelrotix.apps.ui.view.MyGalleryLoadingView;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SingleGalleryActiviy extends Activity implements View.OnTouchListener {
	private LastMyGallery gallery;
	/**
	 * Values for msg.what on handler. Worker threads post them so that view and adapter changes
	 * happen on the thread that owns the views.
	 */
	private static final int	REFERSH = 0;
	private static final int	POST_PHOTO_LIKE_INFORMATION = 1;
	private static final int	POST_CLEAN_PHOTO_LIKE_INFORMATION = 2;
	private static final int	CHANGE_LIKENUM = 3;
	private static final int	SAVE_PIC = 4;
	private static final int	SELECTCHANGE = 5;
	String userid;
	String photoid;//手机端传递的照片id
	String otherid;
	/**
	 * Keeps the photo id from the intent unchanged, while photoid is overwritten with the anchor
	 * id of each neighbour fetch. Return and back fall back to this id when the selected entry has
	 * no user.
	 */
	private String once_photoid;
	/**
	 * Being static, the value lives beyond this activity, so a new instance starts with whatever
	 * bar state the last one left.
	 */
	private static int on_ff = 0; //0代表顶部和底部的栏是隐藏的，1代表是显示的
	//缩放的赋值
	float beforeLenght = 0.0f; // 两触点距离
	/**
	 * Pinch state used by onTouch. onItemSelected resets it, so every newly selected photo starts
	 * at scale 1.
	 */
	float afterLenght = 0.0f; // 两触点距离
	boolean isScale = false; //是否放大
	float currentScale = 1.0f;  //当前放大的比例
	GalleryAdapter mGalleryAdapter;
	FrameLayout gallery_top;
	FrameLayout gallery_bottom;
	int gallery_begin;
	int gallery_end;
	ImageView like_btn; //喜欢标记
	LinearLayout btn_for_zan; //整个点赞的按钮
	TextView like_num; //点赞数
	Button return_btn;
	Button save_btn;
	ContentResolver resolver;
	
	List<NameValuePair> params;
	int access_photo_state ; //0 为没赞  1 为赞    顶端的状态只要随着滑动的状态赋值就可以了。
	int like_Num;//显示在界面上的顶端点赞的数字
	/**
	 * Index into mList of the selected item. onItemSelected writes it, and the like bar, like
	 * button, save, return and back all read it.
	 */
	int positions;
	boolean gallery_panduan = true;
	/**
	 * The last batch each fetch thread received. SELECTCHANGE reads the size of the left batch to
	 * restore the selection after the insert.
	 */
	GalleryPhotosVO toLeftList;
	GalleryPhotosVO toRightList;
	photoVO mPhotoVO; 
	photoVO noPhotoVO;
	Bitmap imgtmp;
	List<photoVO> mList;
	private SingleGalleryActiviy context = this;
	Bitmap save_bitmap = null;
	
    /**
     * Built during field initialisation on the UI thread, so handleMessage runs there even when
     * worker threads send the messages.
     */
    Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFERSH:
				mGalleryAdapter.notifyDataSetChanged();
				break;
			case CHANGE_LIKENUM:{
				// An entry with no likeNum hides the heart and the count instead of showing stale
				// numbers.
				if(null == mList || null== mList.get(positions) || null== mList.get(positions).likeNum){
					 like_btn.setVisibility(View.GONE);
					 like_num.setVisibility(View.GONE);
				} else {
					 like_btn.setVisibility(View.VISIBLE);
					 access_photo_state= mList.get(positions).likeState;
					 // likeNum is kept as a string; parseInt throws if it is not a plain integer.
					 like_Num=Integer.parseInt(mList.get(positions).likeNum);
					
					 if(access_photo_state == 0){
						 like_btn.setBackgroundResource(R.drawable.btn_rate_normal);
					 } else {
						 like_btn.setBackgroundResource(R.drawable.btn_rateed_normal);
					 }
					 like_num.setVisibility(View.VISIBLE);
					 like_num.setText(like_Num+"");
				}
				break;
			}
			case SELECTCHANGE:{
				// Keeps the photo the user was on visually adjacent after a left insert. Before
				// the fetch the list was P, A, P. With 2 new photos it becomes L1, L2, A, P once
				// the placeholder is dropped, so index 1 (L2) is selected. With 3 the placeholder
				// stays, giving P, L1, L2, L3, A, P, and index 3 (L3) is selected. With 0 or no
				// photo list the placeholder is removed and index 0, A itself, is selected.
				if(null==toLeftList || null == toLeftList.getPhotos()){
					gallery.setSelection(0);
				}else{
					if(toLeftList.getPhotos().size()==3 || toLeftList.getPhotos().size() == 0){
						gallery.setSelection(toLeftList.getPhotos().size());
					}else{
						gallery.setSelection(toLeftList.getPhotos().size()-1);
					}
				}
				break;
			}
			
			
			}
		}
    	
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.last_gallery_layout);
        // Without extras, userid, photoid and otherid stay null.
        if(getIntent().getExtras() !=null){
//          获取userid
            userid = Global.userInfo.id;
            photoid = getIntent().getStringExtra("photoid");
            once_photoid = getIntent().getStringExtra("photoid");
            otherid = getIntent().getStringExtra("otherid");
           
        }
        resolver=getContentResolver();
        mList = new ArrayList<photoVO>();
        // The intent must carry objectVO; reading likeState on a missing extra throws.
        mPhotoVO = (photoVO) getIntent().getSerializableExtra("objectVO");
        	access_photo_state = mPhotoVO.likeState;
        	// 当前照片放在中间，两侧为占位的空照片
        	for(int i=0;i<3;i++){
        		// The end checks in onItemSelected fetch only while the end entry has no name.
        		// That is how these placeholders differ from a loaded photo, and it lets reaching
        		// index 0 or the last index trigger a load.
        		if(i==1){
        			mPhotoVO.setHasPhoto(true);
        			mList.add(mPhotoVO);
        		}else if(i==0){
        			noPhotoVO = new photoVO();
        			mList.add(0, noPhotoVO);
        		}else{
        			noPhotoVO= new photoVO();
        			mList.add(2, noPhotoVO);
        		}
        	}
           
           LayoutParamUtils.getZanBtnParmas(this);
        /** 实例化界面上的原件 */
        gallery = (LastMyGallery) findViewById(R.id.gallery_test);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        gallery.setCallbackDuringFling(false);
        mGalleryAdapter = new GalleryAdapter(this);
        gallery.setAdapter(mGalleryAdapter);
        // Shows the real photo rather than a placeholder; the resulting selection event posts
        // CHANGE_LIKENUM with positions set to 1.
        gallery.setSelection(1);
        gallery_top = (FrameLayout) findViewById(R.id.gallery_top);
        gallery_bottom = (FrameLayout) findViewById(R.id.gallery_bottom);
        btn_for_zan = (LinearLayout) findViewById(R.id.btn_for_zan);
        like_btn = (ImageView) findViewById(R.id.gallery_add_like_btn);
        like_num=(TextView) findViewById(R.id.gallery_like_num);
        like_num.setVisibility(View.VISIBLE);
        // like_Num is still 0 here. The real count appears once the first selection, or the
        // first image that loads, runs CHANGE_LIKENUM.
        like_num.setText(like_Num+"");
        if(access_photo_state == 0){
       	 	like_btn.setBackgroundResource(R.drawable.btn_rate_normal);
        }else{
       	 	like_btn.setBackgroundResource(R.drawable.btn_rateed_normal);
        }
        return_btn = (Button) findViewById(R.id.return_btn); //返回按钮
        save_btn = (Button) findViewById(R.id.save_btn);  //保存按钮
       
	    init(); 
    }
    
    
    
    /**
     * Must run after onCreate has looked up the buttons and gallery, since every listener is
     * attached to those fields.
     */
    public void init(){
    	//按钮的监听事件
    	return_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加跳转
				if(positions <mList.size() && mList!=null&&null != mList.get(positions)&&mList.get(positions).user!=null){
					Intent intent = new Intent(SingleGalleryActiviy.this,PhotoInfoActivity.class);
					intent.putExtra("userid", mList.get(positions).user.id);
					intent.putExtra("photoid", mList.get(positions).id);
					boolean timepanduan = mList.get(positions).user.id.equals(userid);
					if(!timepanduan){
						intent.putExtra("otherid", mList.get(positions).user.id);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
					finish();
					startActivity(intent);
				}else {
					Intent intent = new Intent(SingleGalleryActiviy.this,PhotoInfoActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("photoid", once_photoid);
					intent.putExtra("gallery_panduan", gallery_panduan);
					// True when no otherid was passed or it equals the viewer, meaning the
					// viewer's own photos, in which case otherid is omitted.
					boolean timepanduan = null == otherid || userid.equals(otherid);
					if(!timepanduan){
						intent.putExtra("otherid", otherid);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					finish();
					startActivity(intent);
				}
			}
    		
		});
    	
    	//保存按钮
    	save_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//这里具体实现保存操作
				if(positions <mList.size() && mList!=null&&null != mList.get(positions)){
					new PostSavePicThread().start();
					Toast.makeText(SingleGalleryActiviy.this.getApplicationContext(), "成功保存到本地相册", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(SingleGalleryActiviy.this.getApplicationContext(), "对不起！保存失败！请检查网络或手机sdcard！", Toast.LENGTH_LONG).show();
				}
			}
    		
		});
    	
//    	多次点击获得数字和更改点击之后的效果
    	btn_for_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Updates optimistically. Count, icon and the mList entry change at once, so
				// reselecting this photo through CHANGE_LIKENUM shows the new state, and the
				// server is told in the background.
				if( access_photo_state == 0){ //0 为没赞  1 为赞
					access_photo_state = 1;
					like_Num++;
					like_num.setText(like_Num+"");
					mList.get(positions).likeNum = like_Num+"";
					mList.get(positions).likeState = access_photo_state;
					//请服务器端记录点赞
					new PostZanThread().start();
					like_btn.setBackgroundResource(R.drawable.btn_rateed_normal);
				} else if(access_photo_state == 1){ //这里提示如果点击取消赞的话，就会提示
					AlertDialog.Builder builder = new AlertDialog.Builder(SingleGalleryActiviy.this);
					builder.setTitle("确定要取消赞吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int whichButton) {
							 // Confirmed unlike mirrors the like path: decrement, write back into
							 // the entry, then clear it on the server in the background.
							 access_photo_state = 0;
							 like_Num--;
							 like_num.setText(like_Num+"");
							 mList.get(positions).likeNum = like_Num+"";
							 mList.get(positions).likeState = access_photo_state;
							 new PostCleanZanThread().start();
							 like_btn.setBackgroundResource(R.drawable.btn_rate_normal);
							 dialog.cancel();
						}
					});
				    // Cancelling leaves the state liked; the icon is reset from the current state.
				    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				             public void onClick(DialogInterface dialog, int whichButton) {
				            	 //当前状态还是点赞
				            	 if(access_photo_state == 1){
				            		 like_btn.setBackgroundResource(R.drawable.btn_rateed_normal);
				            	 }else{
				            		 like_btn.setBackgroundResource(R.drawable.btn_rate_normal);
				            	 }
				            	 dialog.cancel();
				             }
				    });
				    builder.create().show();
					
				}
			}
		});
    	
    	//移动左右滑动的时候调用的事件，在这里进行数据的加载
    	gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// A new photo always starts unscaled, so pinch state left from the previous one
				// cannot carry over.
				currentScale = 1.0f;
				isScale = false;
				beforeLenght = 0.0f; // 两触点距离
				afterLenght = 0.0f; // 两触点距离
				
				positions = position; //positions为界面上的positon的值，表示现在是第几张照片
				// Both branches post CHANGE_LIKENUM. Only the second also checks whether an end
				// slot was reached.
				if(null == mList ||(null ==mList.get(0) && null == mList.get(mList.size()-1))){
					handler.sendEmptyMessage(CHANGE_LIKENUM);
				}else{
					// The like bar shows the selected photo's state, loaded or not.
					handler.sendEmptyMessage(CHANGE_LIKENUM);
					//滑到第一张的时候，向左加载
					if(position == 0){
						// Anchor is the leftmost loaded photo at index 1. After the fetch the left
						// placeholder is either kept, when 3 came back, or removed, when fewer
						// came back, so a later arrival at index 0 triggers another fetch only
						// while a nameless placeholder is still there.
						if(null!=mList && null !=mList.get(1)&& mList.get(0).name ==null)
						{
							photoid = mList.get(1).id;
							new PostPicLeftThread().start();
						}
					} else if(position  == mList.size()-1) {
						//滑到最后一张的时候，向右加载
						if(null!=mList && null != mList.get(position-1) && mList.get(position).name==null)
						{
							// Anchor is the rightmost loaded photo, just before the trailing
							// placeholder.
							photoid = mList.get(position-1).id;
							new PostPicRightThread().start();
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
    	gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Tapping a photo toggles the top and bottom bars, with on_ff tracking which way
				// they are.
				if(position <mList.size() && mList!=null&&null != mList.get(position)){
					if(on_ff == 0){
						on_ff =1;
						gallery_top.setVisibility(View.VISIBLE);
						gallery_bottom.setVisibility(View.VISIBLE);
					} else{
						on_ff = 0;
						gallery_top.setVisibility(View.GONE);
						gallery_bottom.setVisibility(View.GONE);
					}
				}
			}
		});
    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the bars hidden leaves for PhotoInfoActivity, following the same rules as the
		// return button. With the bars shown it only hides them.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			if(on_ff == 0){
				if(positions <mList.size() && mList!=null&&null != mList.get(positions)&&mList.get(positions).user!=null){
					Intent intent = new Intent(SingleGalleryActiviy.this,PhotoInfoActivity.class);
					intent.putExtra("userid", mList.get(positions).user.id);
					intent.putExtra("photoid", mList.get(positions).id);
					intent.putExtra("gallery_panduan", gallery_panduan);
					boolean timepanduan = mList.get(positions).user.id.equals(userid);
					if(!timepanduan){
						intent.putExtra("otherid", mList.get(positions).user.id);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
					finish();
					startActivity(intent);
				}else {
					Intent intent = new Intent(SingleGalleryActiviy.this,PhotoInfoActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("photoid", once_photoid);
					intent.putExtra("gallery_panduan", gallery_panduan);
					boolean timepanduan = null == otherid || userid.equals(otherid);
					if(!timepanduan){
						intent.putExtra("otherid", otherid);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					finish();
					startActivity(intent);
				}
			} else{
				on_ff = 0;
				gallery_top.setVisibility(View.GONE);
				gallery_bottom.setVisibility(View.GONE);
			}
		}
		// Returns false for every key, including back after it has been handled.
		return false;
	}
    
    public void post_send_like(){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// The viewer's id goes in both likeuserid and userid, and the photo is whichever entry is
    	// selected when the thread runs.
    	params.add(new BasicNameValuePair("likeuserid",userid));
    	params.add(new BasicNameValuePair("userid", userid));
    	params.add(new BasicNameValuePair("photoid",mList.get(positions).id));
    	try{
    		// Exceptions are swallowed, so a failed request leaves the optimistic like shown on
    		// screen.
    		HttpFormUtil.postUrl("insertLike", params,"get");
			}catch(Exception e){
			}
    }
    
    public void post_clean_like(){
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("userid", userid));
    	params.add(new BasicNameValuePair("photoid",mList.get(positions).id));
    	try
		{
			HttpFormUtil.postUrl("allofflike", params,"get");
		}
		catch(Exception e)
		{
		}
    }
    
    /**
     * 清除赞
     */
    class PostCleanZanThread extends Thread{
		@Override
		public void run() {
			post_clean_like();
		}
	}
    
    
    /**
     * 点赞
     */
    class PostZanThread extends Thread{
		@Override
		public void run() {
			post_send_like();
		}
	}
    
	/**
     * 向左加载照片
     */
    class PostPicLeftThread extends Thread {
		@Override
		public void run() {
			Gson gson = new Gson();
			params = new ArrayList<NameValuePair>(); 
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", photoid));
			// The left fetch sends "3" here and the right fetch sends "-3", each anchored on
			// photoid.
			params.add(new BasicNameValuePair("leftOrRight", "3"));
			String json = null;
			// A null reply makes toLeftList null. Nothing is then posted and the placeholder
			// stays, so selecting index 0 again retries the fetch.
			json = HttpFormUtil.postUrl("photosPefetch", params,"get");
			if(null != json) {
				toLeftList = gson.fromJson(json, GalleryPhotosVO.class);
			} else{
				toLeftList = null;
			}
			// photoid已经是第一张,第一张时向左从无更新
			if(null != toLeftList) {
				// An empty or missing photo list means nothing lies to the left, and the
				// placeholder is removed in the else branch.
				if(null != toLeftList.getPhotos() && toLeftList.getPhotos().size() > 0){
					// Duplicate guard: if the batch starts with the photo already leftmost at
					// index 1, it was merged before and is not inserted again. The selection and
					// refresh messages are still posted.
					if(!mList.get(1).id.equals(toLeftList.getPhotos().get(0).id)){
						// Each new photo is marked as real and cached in CacheManageDB as JSON of
						// a NewPhotoInfoVO, keyed by viewer id and photo id.
						for(int i=0;i<toLeftList.getPhotos().size();i++){
							toLeftList.getPhotos().get(i).setHasPhoto(true);
							NewPhotoInfoVO mNewPhotoInfoVO = new NewPhotoInfoVO();
							mNewPhotoInfoVO.setPhoto(toLeftList.getPhotos().get(i));
							mNewPhotoInfoVO.setPhotoid(toLeftList.getPhotos().get(i).id);
							Gson gsons = new Gson();
							String jsons = gsons.toJson(mNewPhotoInfoVO);
							CacheManageDB db = new CacheManageDB(SingleGalleryActiviy.this);
						    db.setPhotoInfoImage(Global.userInfo.id, mNewPhotoInfoVO.photoid, jsons);
						}
						// Inserting after index 0 keeps the left placeholder in front, so the next
						// left edge triggers another fetch. The list changes on the UI thread,
						// where the gallery reads it.
						final List<photoVO> photos = toLeftList.getPhotos();
						runOnUiThread(new Runnable() {
							public void run() {
								mList.addAll(1, photos);
								if(photos.size() < 3){
									mList.remove(0);
								}
							}
						});
					}
				}else {
					// With no further photos to the left, the placeholder goes, so index 0 becomes
					// a real photo and never triggers a fetch again.
					runOnUiThread(new Runnable() {
						public void run() {
							mList.remove(0);
						}
					});
				}
				try {
					// The list changes before these messages are handled. REFERSH makes the
					// adapter pick up the new count.
					Thread.sleep(200);
					handler.sendEmptyMessage(SELECTCHANGE);
					handler.sendEmptyMessage(REFERSH);
					
				}
				catch (Exception e) {
				}
			}
		}
    	
    }
    
    /**
     * 向右加载照片
     */
    class PostPicRightThread extends Thread {
		@Override
		public void run() {
			Gson gson = new Gson();
			params = new ArrayList<NameValuePair>(); 
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("photoid", photoid));
			params.add(new BasicNameValuePair("leftOrRight", "-3"));
			String json =null;
			json = HttpFormUtil.postUrl("photosPefetch", params,"get");
			if(null != json){
				toRightList = gson.fromJson(json, GalleryPhotosVO.class);
			} else{
				toRightList = null;
			}
			// photoid已经更新过的向右的不更新,最右边的一张更新时从无更新
			if(null != toRightList) {
				if(null != toRightList.getPhotos() && toRightList.getPhotos().size() > 0){
					// Duplicate guard for the right side: the batch's last photo is compared with
					// the rightmost loaded photo at size minus 2.
					if(!mList.get(mList.size()-2).id.equals(toRightList.getPhotos().get(toRightList.getPhotos().size()-1).id)){
						for(int i=0;i<toRightList.getPhotos().size();i++){
							toRightList.getPhotos().get(i).setHasPhoto(true);
							NewPhotoInfoVO mNewPhotoInfoVO = new NewPhotoInfoVO();
							mNewPhotoInfoVO.setPhoto(toRightList.getPhotos().get(i));
							mNewPhotoInfoVO.setPhotoid(toRightList.getPhotos().get(i).id);
							Gson gsons = new Gson();
							String jsons = gsons.toJson(mNewPhotoInfoVO);
							CacheManageDB db = new CacheManageDB(SingleGalleryActiviy.this);
						    db.setPhotoInfoImage(Global.userInfo.id, mNewPhotoInfoVO.photoid, jsons);
						}
						final List<photoVO> photos = toRightList.getPhotos();
						runOnUiThread(new Runnable() {
							public void run() {
								// Inserts before the trailing placeholder. The selected index,
								// which was the placeholder, now holds the first new photo, so no
								// SELECTCHANGE is needed.
								mList.addAll((mList.size()-1), photos);
								// Fewer than 3 photos means the end was reached, so the
								// placeholder is dropped. For example, P, A, P plus R1, R2 becomes
								// P, A, R1, R2.
								if(photos.size() < 3){
									mList.remove(mList.size()-1);
								}
							}
						});
					}
				}else {
					runOnUiThread(new Runnable() {
						public void run() {
							mList.remove(mList.size()-1);
						}
					});
				}
				try {
					Thread.sleep(200);
					// REFERSH lets getCount see the longer list once the splice posted above has
					// run.
					handler.sendEmptyMessage(REFERSH);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
    }
    /**
     * 保存图片的线程
     */
    class PostSavePicThread extends Thread {
		@Override
		public void run() {
			// The gallery title is the current millis followed by the photo's create_date, for
			// example the millis string plus that date's string form.
			long time  = System.currentTimeMillis();
			String times = String.valueOf(time);
			times += mList.get(positions).create_date;
			
			try {
				// Downloads the full image from the URL in the entry's name field, not the "p"
				// variant that getView shows.
				save_bitmap = BitmapFactory.decodeStream(new URL(mList.get(positions).name).openStream());
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Stores the bitmap through MediaStore under the title built above and returns the new
			// content URI as a string.
			String inserted = MediaStore.Images.Media.insertImage(resolver, save_bitmap, times, "this is a jdoe test description");
			// insertImage returns null when the insert does not succeed.
			if (inserted == null) {
				return;
			}
			Uri uri = Uri.parse(inserted); 
			
			ContentResolver resolver = getContentResolver();
			String photoPath = null;
			Cursor cursor = null;
			try {
				// With a null projection every column comes back, and column 1 of the first row is
				// read as the file path.
				cursor = resolver.query(uri, null, null, null, null);
				if(cursor.moveToFirst()) {
					int index = 1;
					photoPath = cursor.getString(index);
					LogUtil.print("photoPath:" + photoPath);
				}
			} catch (Exception e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			// Only when a path was found is the photo's create_date set as the EXIF date-time
			// attribute.
			if(photoPath != null) {
				ExifInterface exif = null;
				try {
					exif = new ExifInterface(photoPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				exif.setAttribute(ExifInterface.TAG_DATETIME, mList.get(positions).create_date+"");
			}
		}
	}
    
    
	
	
	//图片的缩放方法
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = true;
		// Masking drops the pointer index bits, so pointer up and down match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP:
			// 当有两点触摸的时候，松开多余点，移动一点时调用
			isScale = false;
			break;

		case MotionEvent.ACTION_POINTER_DOWN: // 当屏幕上还有触点（手指），再有一个手指压下屏幕
			// Spacing at the moment a second finger lands is the baseline for later moves.
			beforeLenght = spacing(event); // 获取两点距离
			System.out.println("Down beforeLenght:" + beforeLenght);
			// Fingers 5 px or less apart do not start a pinch.
			if (beforeLenght > 5f)   //>5才放大
				isScale = true;
		
			break;
		
		case MotionEvent.ACTION_MOVE:
			if (!isScale)
				break;
			afterLenght = spacing(event); // 获取两点距离
			if (afterLenght < 5f)
				break;
			// Small changes of 5 px or less do not update beforeLenght, so they add up until the
			// total passes 5.
			float gapLenght = afterLenght - beforeLenght;// 变化的长度
			System.out.println("gapLenght:" + gapLenght + " afterLenght:" + afterLenght + " beforeLenght:" + beforeLenght);
			if (gapLenght == 0)
				break;

			// Growth in finger distance is divided by 854 to give the scale change. Spreading from
			// 200 to 627 px gives a gap of 427, so the rate is 0.5 and the scale goes from 1.0 to
			// 1.5.
			float scaleRate = gapLenght / 854;// 当前图片宽度的伸缩比例
			if ( Math.abs(gapLenght) > 5f) {
				
				// 设置Animation  ，位置为1   说明是相对v本身的位置，若换做Animation.RELATIVE_TO_PARENT为相对父控件的位置
				Animation myAnimation_Scale = new ScaleAnimation(
						currentScale, currentScale + scaleRate,
						currentScale, currentScale + scaleRate, 
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				myAnimation_Scale.setDuration(100);
				// 动画结束后保持结束时的状态
				myAnimation_Scale.setFillAfter(true);
				myAnimation_Scale.setFillEnabled(true);

				currentScale += scaleRate;
				System.out.println("scaleRate:"+ scaleRate);
				
				// At scale 1.5 the selected view becomes 720 by 1281 px, from 480 and 854 times
				// the current scale, truncated to int.
				gallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams(
						(int) (480 * currentScale),(int) (854 * currentScale)));
				// The new distance becomes the baseline, so each step scales only by its own
				// change.
				beforeLenght = afterLenght;
				
			}
			
			// Only a pinch move that passes the checks returns true; every other action returns
			// false.
			return flag;
		default:
			
			break;
		}
		return false;
	}
	
	/**
	 * 获取触摸的两点距离，两点压下的距离
	 */
	private float spacing(MotionEvent event) {
		// Needs two pointers. It is called on pointer down, and on move only while isScale, which
		// pointer up clears.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	/**
	 * 画廊的图片适配器
	 */
	public class GalleryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ImageDownloader imageDownloader;
		private Bitmap defaultImage = null;
		/**
		 * The default image is what ImageDownloader is given to show while a download is in
		 * progress.
		 */
		public GalleryAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(this.mContext);
			// 设置图片显示类默认的图片，默认图片存储路径，和显示方式
			defaultImage = BitmapFactory.decodeResource(mContext
					.getResources(), R.drawable.photoinfo_garyline);
			imageDownloader = new ImageDownloader(mContext, defaultImage,
					Global.defaultImgDir);
			imageDownloader
					.setMode(ImageDownloader.Mode.CORRECT);
			imageDownloader
					.setThread(Thread.currentThread());
		}

		
		/**
		 * Cached on each inflated row through setTag, so a recycled convertView reuses its views
		 * and matrix.
		 */
		public class Holder {
			private LastMyImageView view = null; // 图片显示类
			private MyGalleryLoadingView mMyLoad = null; // 等待加载图片的进度条
			private Matrix matrix = null;
		}

		/**
		 * Returns the number of items in the Adapter.
		 * 
		 * @return int Number of items available.
		 */
		@Override
		public int getCount() {
			// Reads mList live, which is why every splice is followed by a REFERSH message.
			return mList.size();
		}

		/**
		 * Not used
		 * 
		 * @param arg0
		 *            Item position whose associated row Id is desired. Ignored
		 *            in this implementation.
		 * @return long Always returns 0.
		 */
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Not used
		 * 
		 * @param arg0
		 *            Desired item position. Ignored in this implementation.
		 * @return Object Always returns null.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		/**
		 * @param position
		 *            Position of the item.
		 * @param convertView
		 *            View to reuse, may be null.
		 * @param parent
		 *            Not used.
		 * @return View The view of each item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are inflated once with screen-sized image params and a black background; after
			// that convertView is reused.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater
						.inflate(R.layout.last_gallery_item, null);
				holder.view = (LastMyImageView) convertView
						.findViewById(R.id.imgviewss);
				holder.view
						.setLayoutParams(new FrameLayout.LayoutParams(
								Global.screen_width,
								Global.screen_height));
		
				holder.view.setBackgroundColor(Color.BLACK);
				holder.mMyLoad = (MyGalleryLoadingView) convertView
						.findViewById(R.id.gallery_loading);
				holder.mMyLoad
						.setLayoutParams(new FrameLayout.LayoutParams(
								Global.screen_width,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				holder.mMyLoad.setGravity(Gravity.CENTER);


				holder.matrix = new Matrix(); // 图片的变化矩阵
				holder.view.setVisibility(View.VISIBLE);
				holder.mMyLoad.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Entries with no "p" name, the placeholders among them, show the loading view instead
			// of an image.
			if (null == mList || null == mList.get(position)) { // 这个时候还没连接到网络上仍然显示为加载图片
				holder.view.setVisibility(View.INVISIBLE);
				holder.mMyLoad.setVisibility(View.VISIBLE);
			} else {
				if (mList.get(position)!=null && mList.get(position).getName("p") != null) {
					final Holder holder1 = holder;
					imageDownloader
							.download(mList.get(position).getName("p"),
									holder.view, new ImageDownloader.OnCallBack() {										
										/**
										 * 图片下载完成后的回调
										 * @param bitmap  下载完成的图片  可能为null
										 * @param isCache 这个图片是否是缓存的
										 * @param isOk    是否下载完整，false代表图片下载过程中中断了
										 */
										public void OnComplete(Bitmap bitmap,boolean isCache, boolean isOk) {
											if (!isOk) {
												holder1.view.setVisibility(View.INVISIBLE);
												holder1.mMyLoad.setVisibility(View.VISIBLE);
											} else {
												holder1.view.setVisibility(View.VISIBLE);
												holder1.mMyLoad.setVisibility(View.INVISIBLE);
												//按屏幕宽高进行自适应
												float scaleWidth = (float)Global.screen_width  / (float)bitmap.getWidth();
										        float scaleHeight = (float)Global.screen_height / (float)bitmap.getHeight();
												float scales = Math.min(scaleWidth, scaleHeight);
												// 按照固定大小对图片进行缩放
												// A reused view scales from 1, not from the last image's scale.
												holder1.matrix.reset();
												holder1.matrix.postScale(scales, scales);
												// 用临时的针对原来大小作为标准的缩放比例进行图片的缩放处理
												Bitmap resizedBitmap = Bitmap
														.createBitmap(
																bitmap,
																0,
																0,
																bitmap.getWidth(),
																bitmap.getHeight(),
																holder1.matrix,
																true);

												if (resizedBitmap != null) {
														holder1.view.InputWidth_Height(resizedBitmap.getWidth(), resizedBitmap.getHeight());
														holder1.view.setVisibility(View.VISIBLE);
														holder1.view.setImageBitmap(resizedBitmap);
														holder1.mMyLoad.setVisibility(View.INVISIBLE);
														// Once an image loads the like bar is redrawn for
														// the selected entry, because the selection may have
														// fired before this data arrived.
														handler.sendEmptyMessage(CHANGE_LIKENUM); //发送消息，根据当前的状态 ，更改点赞的状态   
												} else {
														holder1.view.setVisibility(View.INVISIBLE);
														holder1.mMyLoad.setVisibility(View.VISIBLE);
												}

											}

										}

										/**
										 * 下载中的实时回调
										 * 
										 * @param current
										 * @param total
										 */
										public void onProgressUpdate(long current,long total) {

										}
									});
				} else {
					holder.view.setVisibility(View.INVISIBLE);
					holder.mMyLoad.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

}
