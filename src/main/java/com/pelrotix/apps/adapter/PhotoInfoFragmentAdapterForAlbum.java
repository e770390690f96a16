/*
 * Binds one list that shows an album's photos first and its messages after them, and runs the
 * actions those rows offer. Positions below the fragment's PhotoNum are photo rows, and only the
 * last of them also shows the album block: owner, likes, text or voice description and visibility.
 * Later positions are message rows (likes, reviews, deleted entries), numbered by floor. The list
 * is edited in place here (like rows inserted, photos removed, messages marked deleted), and
 * network, download and sharing work runs on short-lived threads that report back through
 * `handler`. A long press on a photo records its index, id and coordinates in fields, and the
 * popup menu actions read them later, so that press must come before any menu action.
 */
package com.pelrotix.apps.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.NewPhotoMessageVO;
import com.pelrotix.apps.bean.ResultVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.ui.activity.BlossomImageActivity;
import com.pelrotix.apps.ui.activity.CommunityActivity;
import com.pelrotix.apps.ui.activity.GDPhotoToMap;
import com.pelrotix.apps.ui.activity.PhotoToMap;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.SelfContactActivity;
import com.pelrotix.apps.ui.activity.fragment.PhotoInfoForAlbumFragment;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageFetcher;
import com.pelrotix.apps.utils.MediaPlayerUtil;
import com.pelrotix.apps.utils.NetworkUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.weibo.utils.TokenVO;
import com.pelrotix.apps.weibo.utils.WeiboPostUtils;
import com.pelrotix.apps.weibo.utils.WeiboUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Element 0 of the list also carries the album object, so album-wide data is always read through
 * mList.get(0) whatever row is being bound.
 */
public class PhotoInfoFragmentAdapterForAlbum extends BaseAdapter {
	
	private Bitmap defaultImage = null;
	private Bitmap defaultIcon = null;
	/**
	 * Holds the shared row data: the first PhotoNum entries are photos and the rest are messages.
	 * unlikeDo inserts into it, DelPhoto removes from it, and delete and unlike change entries'
	 * photo state, so the fragment's PhotoNum and floor must stay in step with it.
	 */
	private List<NewPhotoMessageVO> mList = null;
	/**
	 * Set each time the album block is bound in getView. The description popup and
	 * doForThePicDescription read it, so it reflects the album's state at its last bind.
	 */
	private int pic_description_state = 0; //0表示没有描述，1表示文字描述，2表示声音描述
	/**
	 * Content resolver of the hosting activity, used by SavePhotoThread to insert the saved bitmap
	 * into the device's image store.
	 */
	private ContentResolver resolver = null;
	/**
	 * True when the album has a voice description; set in getView and read by the send button to
	 * pick voice or text input.
	 */
	private boolean isSound = false;
	
	/**
	 * List position of the message whose voice playTheSound started last. Its play icon is tagged
	 * "sound" plus this position, so a tap on another row can find that icon with findViewWithTag
	 * and reset it.
	 */
	private int playStatePosition = 0;
	
	/**
	 * The hosting fragment. Besides giving the activity, it supplies shared fields that this
	 * adapter reads and changes: PhotoNum, floor, listview, frame_sound, recLinstener,
	 * descriptionType, api and the two send flags.
	 */
	private PhotoInfoForAlbumFragment mContext = null;
	private LayoutInflater mInflater = null;
	private ImageFetcher mPicFetcher = null;
	private ImageFetcher mIconFetcher = null;
	/**
	 * Written by SavePhotoThread with the image-store URI of the last saved photo.
	 */
	Uri uri;
	
	/**
	 * Text clipboard that receives message text for the copy action.
	 */
	private ClipboardManager clip;
	/**
	 * One player shared by every row. Each start resets it and sets a new path, so starting one
	 * sound replaces whatever was playing.
	 */
	private MediaPlayerUtil playerUtil;
	
	/**
	 * Long-pressed photo index; set only in the photo long-press handler and read later by menu
	 * actions, the bind-success message, saving, sharing and deletion.
	 */
	private int ClickPhotoNum;
	private String photoid;
	private double double_lat;
	private double double_lng;
	
	/**
	 * Action codes of the message long-press menu, passed to clickForMessageLongClick.
	 * DELETE_MESSAGE and DEL_MSG share a value but belong to different switches.
	 */
	private final int COPY_MESSAGE = 0x00;
	private final int DELETE_MESSAGE = 0x01;
	private final int REPORT_MESSAGE = 0x02;
	
	/**
	 * Selector for PostToMsgThread; the delete request is the only case it handles.
	 */
	private final int DEL_MSG = 0x01;
	/**
	 * Id of the message being deleted, written in the confirm callback just before PostToMsgThread
	 * starts and read by that thread.
	 */
	private String del_msg_id;
	public String report_msg_id;
	/**
	 * Report text handed from the report dialog to ReportPeopleThread through this field.
	 */
	private String message_content = null;
	
	/**
	 * Album like states. insertLike passes the state held before the toggle, so PostLikeThread
	 * with PHOTO_UNLIKE sends a like and with PHOTO_LIKED removes likes.
	 */
	private final int PHOTO_UNLIKE = 0x00;
	private final int PHOTO_LIKED = 0x01;
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter. Worker threads post UI work through it, and POST_WEIBO_STATE_INTERFACE sends
	 * codes 1 and 2 to it.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0:
				notifyDataSetChanged();
				break;
			// Success of binding a share account: opens the share screen for the photo last
			// long-pressed, which is why ClickPhotoNum and photoid must still hold that photo.
			case 1:
				
				GlobalUtil.shortToast(mContext.getActivity(), "绑定成功!");
				Intent intent = new Intent(mContext.getActivity(),
						CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(ClickPhotoNum).getName("hl"));
				mContext.startActivity(intent);
				break;
			case 2:
				GlobalUtil.shortToast(mContext.getActivity(), "绑定失败!");
				break;
			case 3:
				GlobalUtil.shortToast(mContext.getActivity(), "发送成功!");
				break;
			case 4:
				GlobalUtil.shortToast(mContext.getActivity(), "发送失败!");
				break;
			}
		}
	};
	
	/**
	 * Sets only the fragment; the list, inflater, fetchers, clipboard, resolver and player stay
	 * null with this constructor.
	 */
	public PhotoInfoFragmentAdapterForAlbum(PhotoInfoForAlbumFragment context)
	{
		mContext = context;
	}
	
	/**
	 * The fragment must already be attached, because the inflater, clipboard and resolver all come
	 * from getActivity().
	 */
	public PhotoInfoFragmentAdapterForAlbum(ImageFetcher picFetcher , ImageFetcher iconFetcher , PhotoInfoForAlbumFragment context , List<NewPhotoMessageVO> list , MediaPlayerUtil player)
	{
		mContext = context;
		mPicFetcher = picFetcher;
		mIconFetcher = iconFetcher;
		mInflater = LayoutInflater.from(mContext.getActivity());
		clip = (ClipboardManager)mContext.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		playerUtil = player;
		mList = list;
		
		resolver = mContext.getActivity().getContentResolver();
	}

	@Override
	public int getCount() 
	{
		// Counts photo rows and message rows together, since both live in one list.
		return mList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * No row is selectable as a whole; all interaction goes through listeners set on child views
	 * in getView.
	 */
	@Override
	public boolean isEnabled(int position)
	{
	    return false;
	}
	
	/**
	 * Uses one layout for every row and switches sections on and off by position. Each branch sets
	 * the visibility of the sections it uses, because a recycled view keeps whatever the previous
	 * row left. All listeners capture position and holder, so they are set again on every bind.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Holder holder;
		// First use of a view: look up every child once and cache it in a Holder on the view's
		// tag; reused views take their Holder back from the tag.
		if (convertView == null) {
			holder = new Holder();
			
			convertView = mInflater.inflate(R.layout.photoinfo_single_item, null);
			holder.image_linear = (LinearLayout)convertView.findViewById(R.id.image_linear);
			// Fixed top padding and a hidden load bar apply to every row, so they are set only
			// when the view is created.
			holder.image_linear.setPadding(0,10, 0, 0);
			holder.image_top_load_bar = (LinearLayout)convertView.findViewById(R.id.image_top_load_bar);
			holder.image_top_load_bar.setVisibility(View.GONE);
			
			holder.imageview = (CustomImageView)convertView.findViewById(R.id.imageview);
			// FIT_XY stretches the bitmap to the view, and the height set per row below keeps the
			// photo's aspect ratio.
			holder.imageview.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
			holder.imageview.setNoTitle();
			holder.imageview.setVisibility(View.VISIBLE);
			
			holder.photomessage = (LinearLayout)convertView.findViewById(R.id.photomessage);
			holder.iconimage = (ImageView)convertView.findViewById(R.id.iconimage);
			holder.user_name = (TextView)convertView.findViewById(R.id.user_name);
			holder.addfriend_btn = (Button)convertView.findViewById(R.id.addfriend_btn);
			holder.btn_for_zan = (LinearLayout)convertView.findViewById(R.id.btn_for_zan);
			holder.set_zan_btn = (ImageView)convertView.findViewById(R.id.set_zan_btn);
			// The like and send buttons get sizes from LayoutParamUtils by changing their existing
			// layout params in place.
			ViewGroup.LayoutParams layout_params = holder.set_zan_btn.getLayoutParams();
			layout_params.height = LayoutParamUtils.getZhanBtnHeight();
			layout_params.width = LayoutParamUtils.getZhanBtnWidth();
			holder.set_zan_txt = (TextView)convertView.findViewById(R.id.set_zan_txt);
			
			holder.the_photo_message = (LinearLayout)convertView.findViewById(R.id.the_photo_message);
			holder.photo_content = (CustomTextView)convertView.findViewById(R.id.photo_content);
			
			holder.sound_content = (LinearLayout)convertView.findViewById(R.id.sound_content);
			
			holder.photo_address_time = (TextView)convertView.findViewById(R.id.photo_address_time);
			holder.photo_camear_haiba = (TextView)convertView.findViewById(R.id.photo_camear_haiba);
			holder.seelimited_txt = (CustomTextView)convertView.findViewById(R.id.seelimited_txt);
			holder.send_btn = (Button)convertView.findViewById(R.id.send_btn);
			
			layout_params = holder.send_btn.getLayoutParams();
			layout_params.height = LayoutParamUtils.getPhotoInfoSendMsgHeight();
			layout_params.width = LayoutParamUtils.getPhotoInfoSendMsgWidth();
			
			holder.sound_play_btn = (LinearLayout)convertView.findViewById(R.id.sound_play_btn);
			holder.playbtn = (ImageView)convertView.findViewById(R.id.playbtn);
			holder.sound_txt = (TextView)convertView.findViewById(R.id.sound_txt);
			holder.gressbar = (ProgressBar)convertView.findViewById(R.id.gressbar);
			
			holder.sound_play_btn2 = (LinearLayout)convertView.findViewById(R.id.sound_play_btn2);
			holder.playbtn2 = (ImageView)convertView.findViewById(R.id.playbtn2);
			holder.sound_txt2 = (TextView)convertView.findViewById(R.id.sound_txt2);
			holder.gressbar2 = (ProgressBar)convertView.findViewById(R.id.gressbar2);
			
			holder.sound_content2 = (LinearLayout)convertView.findViewById(R.id.sound_content2);
			
			holder.messagelist = (LinearLayout)convertView.findViewById(R.id.messagelist);
			holder.normal_msg = (LinearLayout)convertView.findViewById(R.id.normal_msg);
			holder.del_msg = (LinearLayout)convertView.findViewById(R.id.del_msg);
			holder.msg_icon = (ImageView)convertView.findViewById(R.id.msg_icon);
			holder.msg_user_name = (TextView)convertView.findViewById(R.id.msg_user_name);
			holder.msg_time = (TextView)convertView.findViewById(R.id.msg_time);
			holder.msg_msg = (TextView)convertView.findViewById(R.id.msg_msg);
			holder.msg_house_num = (TextView)convertView.findViewById(R.id.msg_house_num);
			holder.msg_delete_btn = (Button)convertView.findViewById(R.id.msg_delete_btn);
			
			holder.delete_time = (TextView)convertView.findViewById(R.id.delete_time);
			holder.delete_house_num = (TextView)convertView.findViewById(R.id.delete_house_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		
		// Photo rows are positions 0 to PhotoNum-1. Example: PhotoNum 3 makes positions 0, 1 and 2
		// photos and position 3 the first message.
		if(position <= mContext.PhotoNum - 1)
		{
			holder.messagelist.setVisibility(View.GONE);
			String Str;//标签
			if(!TextUtils.isEmpty(mList.get(position).getName()))
			{
				holder.image_linear.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)holder.imageview.getLayoutParams();
				// A stored height of 0 skips resizing, leaving the view's earlier height.
				// Otherwise the height is computed from the stored width and height by
				// changeImageViewHeight.
				if(mList.get(position).getHeight() != 0)
				{
					int picHeight = changeImageViewHeight(mList.get(position).getWidth(), mList.get(position).getHeight());  
					linearParams.height = picHeight; 
					holder.imageview.setLayoutParams(linearParams); 
					
					// The fetcher's target size is set just before loadImage so that this image is
					// decoded at the size of the view it fills.
					mPicFetcher.setImageSize(LayoutParamUtils.getViewWidth(mList.get(position).getWidth()), picHeight);
				}
				
/**************************************load pic***************************************************************/
				holder.imageview.setTag("img" + position);
				// Loads the "p" variant of the photo's address into the inner image view; the tag
				// set just before marks which position the view shows.
				mPicFetcher.loadImage(mList.get(position).getName("p"), holder.imageview.getImageView());
				holder.imageview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext.getActivity(), BlossomImageActivity.class);
						// The album id always comes from element 0, while the photo id comes from
						// the tapped row.
						intent.putExtra("albumid", mList.get(0).getAlbum().getId());
						intent.putExtra("photoid", mList.get(position).getId());
						mContext.startActivity(intent);
					}
				});
				
				holder.imageview.setOnLongClickListener(new OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						// Stores index, id and coordinates in fields because the menu actions run
						// later in other callbacks and read them from there.
						ClickPhotoNum = position;
						photoid = mList.get(ClickPhotoNum).getId() + "";
						double_lat = mList.get(ClickPhotoNum).getLat();
						double_lng = mList.get(ClickPhotoNum).getLng();
						showMenu(v);
						// Returning true consumes the long press.
						return true;
					}});
			}
/**************************************load pic***************************************************************/
			
			if(!TextUtils.isEmpty(mList.get(position).getDC()))
			{
				// The DC text only decides whether a date caption appears: when it is non-empty
				// the caption is the photo's take date, otherwise it is blank.
				Str = mList.get(position).getDC();
			}else{
				Str = "";
			}
			
			if(TextUtils.isEmpty(Str))
			{
				holder.imageview.setPhotoText("");
			}else{
				holder.imageview.setPhotoText(TimeUtil.getYMDHM(mList.get(position).getTake_date()));
			}
			
			// Only the last photo row carries the album block; the earlier photo rows hide it in
			// the else branch.
			if(position == mContext.PhotoNum - 1)	//显示照片相关信息
			{
				holder.photomessage.setVisibility(View.VISIBLE);
				// Every binding of the album block below depends on the album and its owner being
				// present.
				if(mList.get(0).getAlbum() != null && mList.get(0).getAlbum().getUser() != null)
				{
					mIconFetcher.loadImage(mList.get(0).getAlbum().getUser()
							.getIcon("ah"), holder.iconimage);
					holder.user_name.setText(mList.get(0).getAlbum().getUser().getNickname());
					holder.iconimage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							IntentUtils.jump2UserPhotoList(mContext.getActivity(),mList.get(0).getAlbum().getUser().id ,mList.get(0).getAlbum().getUser().getNickname(),mList.get(0).getAlbum().getUser().status);
						}
					});
					
					// Owner id is turned into a string to compare with the current user's id. The
					// add-friend button is hidden for one's own album, shown for status 0 and 2,
					// and hidden for 1 and 3.
					if(!Global.userInfo.id.equals(mList.get(0).getAlbum().getUser().id + ""))
					{
						switch(mList.get(0).getAlbum().getUser().getStatus())
						{
						case 0:
							holder.addfriend_btn.setVisibility(View.VISIBLE);
							break;
						case 1:
							holder.addfriend_btn.setVisibility(View.GONE);
							break;
						case 2:
							holder.addfriend_btn.setVisibility(View.VISIBLE);
							break;
						case 3:
							holder.addfriend_btn.setVisibility(View.GONE);
							break;
						}
					}else{
						holder.addfriend_btn.setVisibility(View.GONE);
					}
							
					
/**************************************显示时间地点等信息***************************************************************/  
					String str = "";
					// The upload caption is built from the album's create date, and only when its
					// take date is non-zero and converTime returns text; otherwise the caption is
					// an empty string.
					if(mList.get(0).getAlbum().getTake_date() != 0)
					{
						if(TimeUtil.converTime(mList.get(0).getAlbum()
								.getCreate_date()) != null)
						{
							str = TimeUtil.converTime(mList.get(0).getAlbum()
									.getCreate_date()) + "上传";
						}
					}
					
					if(str != null)
					{
						holder.photo_address_time.setText(str);
						holder.photo_address_time.setVisibility(View.VISIBLE);
					}else{
						holder.photo_address_time.setVisibility(View.GONE);
					}
					
					// The camera/altitude line is always hidden in this album view.
					holder.photo_camear_haiba.setVisibility(View.GONE);
					
					holder.set_zan_txt.setText(mList.get(0).getAlbum().getLikenum() + "");
					
					// Any like state other than PHOTO_UNLIKE shows the liked icon.
					if(mList.get(0).getAlbum().getLikestate() == PHOTO_UNLIKE)
					{
						holder.set_zan_btn.setBackgroundResource(R.drawable.btn_rate_normal);
					}else{
						holder.set_zan_btn.setBackgroundResource(R.drawable.btn_rateed_normal);
					}
					
					holder.btn_for_zan.setVisibility(View.VISIBLE);
					// The current like state is read at tap time, so a second tap after a like
					// goes to the cancel path.
					holder.btn_for_zan.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							insertLike(mList.get(0).getAlbum().getLikestate());
						}
					});
					
/**************************************显示时间地点等信息***************************************************************/  
					
					
					if(!TextUtils.isEmpty(mList.get(0).getAlbum().getSound_url()))
					{
						// A voice URL takes precedence over the title: state 2 with the voice box
						// shown; otherwise state 1 when a title exists and state 0 when it does
						// not.
						isSound = true;
						pic_description_state = 2;
						holder.photo_content.setVisibility(View.GONE);
						holder.sound_content.setVisibility(View.VISIBLE);
						
						
						// Length 0 leaves the label and width from the previous bind. A 1-second
						// clip gets the base 70dp width; longer clips add return_SoundLength
						// pixels, for example 140 + 70 = 210 px for 10 s on a 720 px screen at
						// density 2.
						if(mList.get(0).getAlbum().getSound_time() != 0)
						{
							holder.sound_txt.setText(mList.get(0).getAlbum().getSound_time() + "〃");
							int length = return_SoundLength(mList.get(0).getAlbum().getSound_time());
							
							LayoutParams the_params = holder.sound_play_btn.getLayoutParams();
							if(mList.get(0).getAlbum().getSound_time() == 1)
							{
								the_params.width = dip2px((mContext.getActivity()),70);	
							}else{
								the_params.width = dip2px((mContext.getActivity()),70) + length;	
							}
							
							// The width is changed on the existing layout params object, so
							// invalidate asks for the button to be redrawn.
							holder.sound_play_btn.invalidate();
						}
						
					}else{
						isSound = false;
						holder.sound_content.setVisibility(View.GONE);
						if(!TextUtils.isEmpty(mList.get(0).getAlbum().getTitle()))
						{
							pic_description_state = 1;
							holder.photo_content.setVisibility(View.VISIBLE);
							holder.photo_content.setText(ToDBC(mList.get(0).getAlbum().getTitle()));
						}else{
							pic_description_state = 0;
							holder.photo_content.setVisibility(View.GONE);
						}
					}
						
					// A local path means the voice file is already on the device, so the play icon
					// replaces the progress bar.
					if(!TextUtils.isEmpty(mList.get(0).getAlbum().getLocal_sound_url()))
					{
						holder.playbtn.setVisibility(View.VISIBLE);
						holder.gressbar.setVisibility(View.GONE);
						
						// The flag is set by the play button below when the file is not yet local.
						// The first bind that finds a local path clears it and starts playback
						// once, so later rebinds do not replay.
						if(mList.get(0).getAlbum().isClickSoundPlayer())
						{
							mList.get(0).getAlbum().setClickSoundPlayer(false);
							// Playback starts 500 ms later on the handler, after the current bind
							// has finished.
							handler.postDelayed(new Runnable(){
								public void run(){
									try{
										if(playerUtil != null)
										{
											playerUtil.reset();
											playerUtil.setPlayingPath(mList.get(0).getAlbum().getLocal_sound_url());
										}
										
										// The voice_play background is an animation, so the cast
										// to AnimationDrawable depends on that resource type.
										holder.playbtn.setBackgroundResource(R.anim.voice_play);          
										final AnimationDrawable animationDrawable = (AnimationDrawable) holder.playbtn.getBackground();
								    	animationDrawable.start();
								    	
								        // The completion listener resets the icon and stops the
								        // animation when the clip ends.
								        playerUtil.play();
								        playerUtil.setOnCompletionListener(new OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												holder.playbtn.setBackgroundResource(R.drawable.ico_voice_upload_play);
												animationDrawable.stop();
											}
										});
									}catch(Exception e)
									{
										
									}
								};
							},500);
						}
						
					}
					
				    // Joins the permission names with commas and no trailing comma, for example
				    // {"A","B","C"} becomes "A,B,C".
				    String seelimitName = "";
				    if(mList.get(0).getAlbum().getPermissionStr() != null)
				    {
				    	for(int i = 0 ; i < mList.get(0).getAlbum().getPermissionStr().length;i++)
						{
							if(i == mList.get(0).getAlbum().getPermissionStr().length - 1)
							{
								seelimitName += mList.get(0).getAlbum().getPermissionStr()[i];
							}else{
								seelimitName += mList.get(0).getAlbum().getPermissionStr()[i] + ",";
							}
						}
				    }
					
					
					// p_type 1 lists the friends who may see the album and 3 the friends who may
					// not, both hidden when the count is 0; 2 means private; any other value hides
					// the line.
					if(mList.get(0).getAlbum().getP_type() == 1)
					{
						if(mList.get(0).getAlbum().getPermissionNum() == 0)
						{
							holder.seelimited_txt.setVisibility(View.GONE);
						}else{
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							holder.seelimited_txt.setText(ToDBC("本照片设置了" + seelimitName + "共" + mList.get(0).getAlbum().getPermissionNum() + "位好友可见"));
						}
					}else if(mList.get(0).getAlbum().getP_type() == 2){
						holder.seelimited_txt.setVisibility(View.VISIBLE);
						holder.seelimited_txt.setText("私有照片，所有人不可见");
					}else if(mList.get(0).getAlbum().getP_type() == 3){
						if(mList.get(0).getAlbum().getPermissionNum() == 0)
						{
							holder.seelimited_txt.setVisibility(View.GONE);
						}else{
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							holder.seelimited_txt.setText(ToDBC("本照片设置了" + seelimitName + "共" + mList.get(0).getAlbum().getPermissionNum() + "位好友不可见"));
						}
					}else{
						holder.seelimited_txt.setVisibility(View.GONE);
					}
					
					// Opens the fragment's input frame in mode 1, in voice mode when the album has
					// a voice description and in text mode otherwise.
					holder.send_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.initRecordClick(1, isSound, 0);
							if(isSound)
							{
								mContext.recLinstener.setTextOrSound(1, null);
							}else{
								mContext.recLinstener.setTextOrSound(0, null);
							}
							
							mContext.frame_sound.setVisibility(View.VISIBLE);
						}
					});
					
					// The description popup is offered only to the album owner; other users' taps
					// return without effect.
					holder.the_photo_message.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(Global.userInfo.id.equals(mList.get(0).getAlbum().getUser().id))
							{
								QuickAction quickAction = new QuickAction(v);
					      		quickAction.setStyle(2);
					      		String[] title = null;
					      		
					      		// Menu entries depend on the current description state, and their
					      		// order must match the index cases in doForThePicDescription.
					      		if(pic_description_state == 0)
					      		{
					      			title = new String[]{"添加文字","添加语音"};
					      		}
					      		if(pic_description_state == 1)
					      		{
					      			title = new String[]{"修改文字","换语音描述"};
					      		}
					             
					      		if(pic_description_state == 2)
					      		{
					      			title = new String[]{"换文字描述","修改语音","删除语音"};
					      		}        
					      		
					      		for(int i = 0; i < title.length; i++)
					      		{
					      			final int x = i;
					      			
					      			ActionItem actionItem = new ActionItem();
					      			actionItem.setTitle(title[i]);
					      			
					      			actionItem.setOnClickListener(new OnClickListener() {
		    									@Override
		    									public void onClick(View v) {
		    										
		    										// Passes the item's index, not its title, so
		    										// doForThePicDescription decides by position in the
		    										// array.
		    										doForThePicDescription(x);
		    										quickAction.dismiss();
		    									}});
					      			quickAction.addActionItem(actionItem);
					      		}
					      		quickAction.show(); 
							}else{
								return;
							}
							
						}
					});
					
					holder.sound_play_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(TextUtils.isEmpty(mList.get(0).getAlbum().getLocal_sound_url()))
							{
								holder.playbtn.setVisibility(View.GONE);
								holder.gressbar.setVisibility(View.VISIBLE);
								
								mList.get(0).getAlbum().setClickSoundPlayer(true);
								notifyDataSetChanged();
							}else{
								// With a local file the work is delayed 500 ms. If the player is
								// busy, replay() is called and the icon reset; if it is idle, the
								// player is reset to the album's file, then the animation and
								// playback start.
								handler.postDelayed(new Runnable(){
									public void run(){
										try{
											if(playerUtil != null && playerUtil.isPlaying())
											{
												holder.playbtn.setBackgroundResource(R.drawable.ico_voice_upload_play);
												playerUtil.replay();
											}else if(playerUtil != null && !playerUtil.isPlaying()){
												if(playerUtil != null)
												{
													// The reset comes before setPlayingPath so the
													// shared player drops any earlier source first.
													playerUtil.reset();
													playerUtil.setPlayingPath(mList.get(0).getAlbum().getLocal_sound_url());
												}
												
												holder.playbtn.setBackgroundResource(R.anim.voice_play);          
												final AnimationDrawable animationDrawable = (AnimationDrawable) holder.playbtn.getBackground();
										    	animationDrawable.start();
										    	
										        playerUtil.play();
										        playerUtil.setOnCompletionListener(new OnCompletionListener() {
													@Override
													public void onCompletion(MediaPlayer mp) {
														holder.playbtn.setBackgroundResource(R.drawable.ico_voice_upload_play);
														animationDrawable.stop();
													}
												});
											}
										}catch(Exception e)
										{
											
										}
									};
								},500);
							}
							
						}
					});
					
				}
			}else{
				// Photo rows other than the last hide the album block left by a recycled view.
				holder.photomessage.setVisibility(View.GONE);
			}
		}else {
			// Message rows hide both photo sections and show only the message list section.
			holder.photomessage.setVisibility(View.GONE);
			holder.messagelist.setVisibility(View.VISIBLE);
			holder.image_linear.setVisibility(View.GONE);
			
			/****************对消息进行分别显示********************/
			
			if("0".equals(mList.get(position).getPhotoState()))	//留言已删除
			{
				// Photo state "0" hides both the normal and the deleted layouts, yet the floor and
				// time are still written to the deleted layout's fields.
				holder.normal_msg.setVisibility(View.GONE);
				holder.del_msg.setVisibility(View.GONE);
				
				// Floors count down from the fragment's floor. Example: floor 10 and PhotoNum 3
				// give position 3 floor 10 and position 5 floor 8, so the newest message, at the
				// top, has the highest number.
				holder.delete_house_num.setText((mContext.floor - (position - mContext.PhotoNum)) + "楼");
				holder.delete_time.setText(TimeUtil.converTime(mList.get(position).getCreate_date()));
			}else{		//留言结构
				
				holder.normal_msg.setVisibility(View.VISIBLE);
				holder.del_msg.setVisibility(View.GONE);
				
				// Without a comment user nothing in the normal layout is rebound, so it keeps the
				// previous row's values.
				if(mList.get(position).getCommentUser() != null)
				{
					
					/*************异步加载头像*******************/
					mIconFetcher.loadImage(mList.get(position).getCommentUser().getIcon("ah")
							, holder.msg_icon);
					/*************异步加载头像*******************/
					
					
					holder.msg_user_name.setText(mList.get(position).getCommentUser().getNickname());
					holder.msg_house_num.setText((mContext.floor - (position - mContext.PhotoNum)) + "楼");
					holder.msg_time.setText(TimeUtil.converTime(mList.get(position).getCreate_date()));
					
					
					// A "like" entry shows fixed grey text; "review" shows its content in white
					// with an optional private prefix; any other state shows a blank message.
					if("like".equals(mList.get(position).getState())) 	//喜欢
					{
						holder.msg_msg.setText("喜欢了这张照片");		//设置消息
						holder.sound_content2.setVisibility(View.GONE);
						holder.msg_msg.setTextColor(Color.parseColor("#808080"));
					}else if("review".equals(mList.get(position).getState()))	//评论
					{
						holder.msg_msg.setTextColor(Color.parseColor("#ffffff"));
						String str = "";
						// pri_review 1 adds the private prefix; 0 and other values add nothing.
						switch(mList.get(position).getPri_review())
						{
						case 0:			//非私密留言
							str = "";
							break;
						case 1:			//私密留言
							str = "私密留言:";		//设置消息
							break;
						}
						
						if(!TextUtils.isEmpty(mList.get(position).getContent()))		//如果文字不为空
						{
							str += mList.get(position).getContent();
						}
						
						// The private prefix is five characters long, so the grey span covers 0 to
						// 5. ToDBC replaces characters one for one without changing length, so
						// those indexes still fit the converted text.
						if(str.contains("私密留言:"))
						{
							SpannableString ss;  
							//设置前景色  
							ss = new SpannableString(ToDBC(str));
							ss.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), 0, 5, 
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.msg_msg.setText(ss);
						}else{
							holder.msg_msg.setText(ToDBC(str));
						}
						
						
						if(mList.get(position).getSound_time() != 0)
						{
							holder.sound_content2.setVisibility(View.VISIBLE);
							holder.sound_txt2.setText(mList.get(position).getSound_time() + "〃");
							// Message voice buttons use return_SoundLength2, which leaves more
							// room for the text beside them than the album's button does.
							int length = return_SoundLength2(mList.get(position).getSound_time());
							
							LayoutParams the_params = holder.sound_play_btn2.getLayoutParams();
							if(mList.get(position).getSound_time() == 1)
							{
								the_params.width = dip2px((mContext.getActivity()),70);	
							}else{
								the_params.width = dip2px((mContext.getActivity()),70) + length;	
							}
							
							holder.sound_content2.invalidate();
						}else{
							holder.sound_content2.setVisibility(View.GONE);
						}
						
					}else{		//默认结构
						holder.msg_msg.setText("");
						holder.msg_msg.setTextColor(Color.parseColor("#ffffff"));
						holder.sound_content2.setVisibility(View.GONE);
					}
					
					
					
					// Tapping the author's icon opens that user's photo list with id, nickname and
					// status.
					holder.msg_icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							IntentUtils.jump2UserPhotoList(mContext.getActivity(),mList.get(position).getCommentUser().id ,mList.get(position).getCommentUser().getNickname(),mList.get(position).getCommentUser().status);
						}
					});
					
				}
				
				
			}
			
			/** * 根据条件设置删除按键 **/
			if(mList != null && mList.get(position).getCommentUser() != null && Global.userInfo.id.equals(mList.get(position).getCommentUser().id) && "review".equals(mList.get(position).getState()))
				{
					// The delete button appears only on one's own review messages that have a
					// comment user.
					holder.msg_delete_btn.setVisibility(View.VISIBLE);
					
					holder.msg_delete_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							clickForDeleteMessage(position);
					}});
				}else{
					holder.msg_delete_btn.setVisibility(View.GONE);
				}
			
			// The message voice button: with no local file it shows progress and downloads on
			// downSoundThread, which then plays; with a local file it plays at once, stopping
			// whatever was playing.
			holder.sound_play_btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if(TextUtils.isEmpty(mList.get(position).getLocal_sound_url()))
					{
						holder.playbtn2.setVisibility(View.GONE);
						holder.gressbar2.setVisibility(View.VISIBLE);
						
						new downSoundThread(mList.get(position).getSound_url(),position,holder).start();
					}else{
						try{
							// While the player is busy it calls replay(). The same row only gets
							// its icon reset; another row first has its tagged icon reset, then
							// playTheSound starts this row.
							if(playerUtil != null && playerUtil.isPlaying())
							{
								handler.post(new Runnable() {
									public void run() {
										playerUtil.replay();
										
										if(playStatePosition == position)
										{
											holder.playbtn2.setBackgroundResource(R.drawable.ico_voice_upload_play);
										}else{
											// The playing row is found by the tag that
											// playTheSound set; it may be null when that row has
											// been scrolled off and its view reused.
											final ImageView img = (ImageView)mContext.listview.findViewWithTag("sound" + playStatePosition);
											if(img != null)
											{
												img.setBackgroundResource(R.drawable.ico_voice_upload_play);
												
												if(holder.animations != null)
												{
													holder.animations.stop();
												}
											}
											playTheSound(holder,position);
										}
									}
								});
								
							}else if(playerUtil != null && !playerUtil.isPlaying()){
								handler.post(new Runnable(){
									public void run() {
										playTheSound(holder,position);
									}
								});
							}else{
								// This branch runs only when playerUtil is null.
								Toast.makeText(mContext.getActivity(), "音频文件下载失败！", Toast.LENGTH_LONG).show();
							}
						}catch(Exception e)
						{
							
						}
					}
				}
			});
			
			
			// A tap on another user's message opens a reply in mode 2 with its position. Voice
			// messages get voice input; text messages get text input prefilled with a reply prefix
			// naming the author.
			holder.normal_msg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//如果不是当前账号才能弹出回复框
					if(mList.get(position).getCommentUser() != null && !Global.userInfo.id.equals(mList.get(position).getCommentUser().id))
					{
						if(!TextUtils.isEmpty(mList.get(position).getSound_url()))
						{
							mContext.initRecordClick(2, true, position);	
							mContext.recLinstener.setTextOrSound(1,null);
						}else{
							mContext.initRecordClick(2, false, position);
							mContext.recLinstener.setTextOrSound(0, "回复" + mList.get(position).getCommentUser().nickname +":");
						}
						mContext.frame_sound.setVisibility(View.VISIBLE);
						
					}
				}
			});
			
			holder.normal_msg.setOnLongClickListener(new OnLongClickListener(){
				@Override
				public boolean onLongClick(final View v) {
					
					// The menu is 150dp wide. Its options depend on whether the message is the
					// current user's and whether it is a like, a voice message or text.
					QuickAction quickAction = new QuickAction(v,dip2px(mContext.getActivity(),150));
		      		String[] title = null;
		             
					// Holds the action code for each title, in the same order, so the chosen index
					// can be turned into an action.
					int[] titleForInt = null;
		      		// A message without a comment user is treated as another user's.
		      		if(mList.get(position).getCommentUser() == null || !Global.userInfo.id.equals(mList.get(position).getCommentUser().id))	//不是当前账号
		      		{
		      			if("like".equals(mList.get(position).getState()))
		      			{
		      				title = new String[]{"复制"};
		      				titleForInt = new int[]{COPY_MESSAGE};
		      			}else if(!TextUtils.isEmpty(mList.get(position).getSound_url())){		//语音
		      				title = new String[]{"举报"};
		      				titleForInt = new int[]{REPORT_MESSAGE};
		      			}else{					//评论
		      				title = new String[]{"举报","复制"};
		      				titleForInt = new int[2];
		      				titleForInt[0] = REPORT_MESSAGE;
		      				titleForInt[1] = COPY_MESSAGE;
		      			}
		      		}else{
		      			
		      			if(!TextUtils.isEmpty(mList.get(position).getSound_url()))		//语音
		      			{
		      				title = new String[]{"删除"};
		      				titleForInt = new int[]{DELETE_MESSAGE};
		      			}else{															//评论
		      				title = new String[]{"删除","复制"};
		      				titleForInt = new int[2];
		      				titleForInt[0] = DELETE_MESSAGE;
		      				titleForInt[1] = COPY_MESSAGE;
		      			}
		      		}
		     
		      		      		
		      		quickAction.setStyle(1);
		      		
		      		for(int i = 0; i < title.length; i++)
		      		{
		      			final int x = i;
		      			// The arrays are copied into final locals so each item's listener can read
		      			// its own code by index.
		      			final int[] is = titleForInt;
		      			ActionItem actionItem = new ActionItem();
		      			actionItem.setTitle(title[i]);
		      			actionItem.setOnClickListener(new OnClickListener() {
		    									@Override
		    									public void onClick(View v) {
		    										// The copy action uses the text now shown in
		    										// msg_msg, which already includes the private prefix
		    										// when present.
		    										clickForMessageLongClick(position,is[x],holder.msg_msg.getText().toString());
		    										quickAction.dismiss();
		    									}});
		      			quickAction.addActionItem(actionItem);
		      		}
		      		quickAction.show(); 
					
					// Returning true consumes the long press, so the tap listener is not also
					// triggered.
					return true;
				}});
			
		}

		return convertView;
	}

	/**
	 * Maps a description-menu index to an action: index 0 chooses text and 1 chooses voice, and
	 * the input frame opens in that mode. Only in state 2 does index 2 ask for confirmation, then
	 * calls the fragment's startClearSoundMadeThread.
	 */
	public void doForThePicDescription(int i) {
		if(pic_description_state == 0)
		{
			switch(i)
			{
			case 0:
				mContext.descriptionType = 0;	//表示为文字
				break;
			case 1:
				mContext.descriptionType = 1;	//表示为语音
				break;
			}
			mContext.recLinstener.setTextOrSound(mContext.descriptionType, null);
			mContext.frame_sound.setVisibility(View.VISIBLE);
		}
		
		if(pic_description_state == 1)
		{
			switch(i)
			{
			case 0:
				mContext.descriptionType = 0;	//表示为文字
				break;
			case 1:
				mContext.descriptionType = 1;	//表示为语音
				break;
			}
			
			mContext.recLinstener.setTextOrSound(mContext.descriptionType,null);
			mContext.frame_sound.setVisibility(View.VISIBLE);
		}
		
		// In state 2 each case opens the input itself, because case 2 must show a dialog instead
		// of the input frame.
		if(pic_description_state == 2)
		{
			switch(i)
			{
			case 0:
				mContext.descriptionType = 0;	//表示为文字
				
				mContext.recLinstener.setTextOrSound(mContext.descriptionType,null);
				mContext.frame_sound.setVisibility(View.VISIBLE);
				break;
			case 1:
				mContext.descriptionType = 1;	//表示为语音
				mContext.recLinstener.setTextOrSound(mContext.descriptionType,null);
				mContext.frame_sound.setVisibility(View.VISIBLE);
				break;
			case 2://删除语音
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());   
				builder.setTitle("提示") 
				   .setMessage("确认删除语音描述吗?")   
				   .setPositiveButton("确定", new DialogInterface.OnClickListener() 
				   {   
				       public void onClick(DialogInterface dialog, int whichButton)    
				       {    
				    	   mContext.startClearSoundMadeThread();
				    	   dialog.cancel();
				       }}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
				       {    
				           public void onClick(DialogInterface dialog, int which)  
				           {   
				               dialog.cancel();   
				           }    
				       }).show();
				
				break;
			}
		}
		
	}

	/**
	 * Views of one row, cached on the row view's tag so reused rows skip findViewById. The sound_*
	 * fields serve the album description and the sound_*2 fields the message voice.
	 */
	class Holder 
	{
		private LinearLayout image_linear = null;
		private LinearLayout image_top_load_bar = null;
		private CustomImageView  imageview = null;
		private LinearLayout photomessage = null;
		private LinearLayout normal_msg = null;
		private LinearLayout del_msg = null;
		private ImageView iconimage = null;
		private TextView user_name = null;
		private Button addfriend_btn = null;
		private LinearLayout btn_for_zan = null;
		private ImageView set_zan_btn = null;
		private TextView set_zan_txt = null;
		private LinearLayout the_photo_message = null;
		
		private TextView photo_address_time = null;
		private TextView photo_camear_haiba = null;
		
		private CustomTextView seelimited_txt = null;
		
		private Button send_btn = null;
		
		private ImageView msg_icon = null;
		private TextView msg_user_name = null;
		private TextView msg_time = null;
		private TextView msg_msg = null;
		private TextView msg_house_num = null;
		private Button msg_delete_btn = null;
		private TextView delete_time = null;
		private TextView delete_house_num = null;
		
		private LinearLayout messagelist = null;
		
		private CustomTextView photo_content = null;
		private LinearLayout sound_content = null;
		private LinearLayout sound_play_btn = null;
		private ImageView playbtn = null;
		private TextView sound_txt = null;
		private ProgressBar gressbar = null;
		
		
		
		private LinearLayout sound_content2 = null;
		private LinearLayout sound_play_btn2 = null;
		private ImageView playbtn2 = null;
		private TextView sound_txt2 = null;
		private ProgressBar gressbar2 = null;
		
		/**
		 * Animation of playbtn2 started by playTheSound, kept so later taps and the completion
		 * listener can stop it.
		 */
		private AnimationDrawable animations = null;
	}
	
	
	/**
	 * Fetches a message's voice file off the main thread, records its local path on the list
	 * entry, then plays it the same way as a tap on a file that is already local.
	 */
	private class downSoundThread extends Thread
	{
		private String url = null;
		private int position = 0;
		private Holder holder = null;
		
		String local_url = null;
		public downSoundThread(String s , int position,Holder holder)
		{
			this.url = s;
			this.position = position;
			this.holder = holder;
		}
		
		public void run()
		{
			// getPlayVoiceUrl runs on this worker thread. An empty result ends the thread with the
			// progress bar still showing.
			local_url = playerUtil.getPlayVoiceUrl(url);
			
			if(!TextUtils.isEmpty(local_url))
			{
				// Storing the path means later taps on this message skip the download.
				mList.get(position).setLocal_sound_url(local_url);
				
				// View changes are posted to the handler because this runs on a worker thread.
				handler.post(new Runnable(){
					public void run() {
						holder.playbtn2.setVisibility(View.VISIBLE);
						holder.gressbar2.setVisibility(View.GONE);
					}});
				
				try{
					if(playerUtil != null && playerUtil.isPlaying())
					{
						handler.post(new Runnable() {
							public void run() {
								playerUtil.replay();
								
								if(playStatePosition == position)
								{
									holder.playbtn2.setBackgroundResource(R.drawable.ico_voice_upload_play);
								}else{
									final ImageView img = (ImageView)mContext.listview.findViewWithTag("sound" + playStatePosition);
									if(img != null)
									{
										img.setBackgroundResource(R.drawable.ico_voice_upload_play);
										
										if(holder.animations != null)
										{
											holder.animations.stop();
										}
									}
									
									playTheSound(holder,position);
								}
							}
						 });
					}else if(playerUtil != null && !playerUtil.isPlaying()){
						handler.post(new Runnable(){
							public void run() {
									playTheSound(holder,position);
							}
						});
					}else{
						Toast.makeText(mContext.getActivity(), "音频文件下载失败！", Toast.LENGTH_LONG).show();
					}
				}catch(Exception e)
				{
					
				}
			}
		}
	}
	
	/**
	 * Hides the soft keyboard using the decor view's window token; when the window has no decor
	 * view yet, nothing happens.
	 */
	public void cleanKeyBoard()
	{
		View view = mContext.getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);   
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		}
	}
	
	/**
	 * Toggles the soft keyboard after 500 ms, giving the input view time to appear. Each call
	 * creates a new Timer.
	 */
	public void showKeyBoard()
	{
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mContext.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
		
		
	}
	
	/**
	 * On confirm the message id is stored first, because PostToMsgThread reads it from the field.
	 * The row is then marked deleted locally and the list refreshed without waiting for the
	 * server.
	 */
	public void clickForDeleteMessage(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
		builder.setTitle("确定要删除此条消息吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				del_msg_id = mList.get(position).getId() + "";
				
				new PostToMsgThread(DEL_MSG, null).start();
				
				mList.get(position).setPhotoState("0");
				dialog.cancel();
				notifyDataSetChanged();
			}}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		builder.show();
	}
	
	/**
	 * Report dialog with a text box. Text that is empty after trimming sends nothing; otherwise
	 * the text goes into message_content and ReportPeopleThread is started.
	 */
	public void clickForReportMessage()
	{
		LayoutInflater factory = LayoutInflater.from(mContext.getActivity());   
		final AlertDialog.Builder builders = new AlertDialog.Builder(mContext.getActivity());    
		final View textEntryView = factory.inflate(R.layout.dialog_layout, null);   
		final EditText report_edittext = (EditText)textEntryView.findViewById(R.id.edit);
		
		
		builders.setTitle("确定要举报此人吗？");   
		builders.setView(textEntryView);
		builders.setPositiveButton("举报",
		    new DialogInterface.OnClickListener()
		    {   
			   public void onClick(DialogInterface dialog, int whichButton)    
		       {   
				   if(!TextUtils.isEmpty(report_edittext.getText().toString().trim()))
				   {
					   message_content = null;
					   message_content = report_edittext.getText().toString().trim();
					   new ReportPeopleThread().start();
				   }
				   
		   }});
		
		builders.setNegativeButton("取消", new DialogInterface.OnClickListener() 
		       {    
		           public void onClick(DialogInterface dialog, int which)  
		           {   
		               dialog.cancel();   
		           }    
		       }); 
		builders.create().show();
	}
	
	/**
	 * Dispatches a message menu code: copy puts non-empty text on the clipboard, delete asks for
	 * confirmation, report opens the report dialog.
	 */
	public void clickForMessageLongClick(int position,int title,String message_txt)
	{
		switch(title)
		{
		case COPY_MESSAGE:
			if(!TextUtils.isEmpty(message_txt))
			{
				clip.setText(message_txt);
			}
			break;
		case DELETE_MESSAGE:
			clickForDeleteMessage(position);
			break;
		case REPORT_MESSAGE:
			clickForReportMessage();
			break;
		}
	}
	
	/**
	 * Sends the report for the album (album id from element 0) with the current user id and the
	 * entered text; the response is not read.
	 */
	class ReportPeopleThread extends Thread
	{
	
		public void run()
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			params.add(new BasicNameValuePair("albumid", mList.get(0).getAlbum().getId() + ""));
			params.add(new BasicNameValuePair("content", message_content));
			
			HttpFormUtil.postUrl("inform", params, "get");
		}
	}
	
	/**
	 * Builds the photo long-press menu. The drawable id of each item's icon doubles as its action
	 * code, which ClickByMenu switches on, so the title and picItem arrays must stay parallel.
	 */
	private void showMenu(View view) 
	{
      	QuickAction quickAction = new QuickAction(view,dip2px(mContext.getActivity(),150));
      	
      	
      	
      	int[] picItem;
      	String[] title;
      	// The owner gets the mention entry and the others get report instead; both menus have six
      	// entries.
      	if(Global.userInfo.id.equals(mList.get(0).getAlbum().getUser().getId()))
    	{
      		title = new String[]{"转发到","@提醒","照片位置","保存到","微信好友","微信朋友圈"};
      		picItem = new int[]{R.drawable.ico_popmenu_shareto,R.drawable.ico_popmenu_friend,R.drawable.ico_popmenu_location,R.drawable.ico_popmenu_save,R.drawable.ico_popmenu_weixin,R.drawable.ico_popmenu_wxfriend};
    	}else{
    		title = new String[]{"转发到","照片位置","保存到","举报","微信好友","微信朋友圈"};
    		picItem = new int[]{R.drawable.ico_popmenu_shareto,R.drawable.ico_popmenu_location,R.drawable.ico_popmenu_save,R.drawable.ico_popmenu_report,R.drawable.ico_popmenu_weixin,R.drawable.ico_popmenu_wxfriend};

    	}
      	
      		quickAction.setStyle(2);
      		
      		for(int i = 0; i < title.length; i++)
      		{
      			final int x = i;
      			final int[] is = picItem;
      			ActionItem actionItem = new ActionItem();
      			actionItem.setTitle(title[i]);
      			actionItem.setIcon(mContext.getResources().getDrawable(picItem[i]));
      			actionItem.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Passes the long-pressed view on so that the share entry can
									// anchor its second menu to it.
									ClickByMenu(is[x],view);
									quickAction.dismiss();
								}});
      			quickAction.addActionItem(actionItem);
      		}

      		quickAction.show(); 
		

	}
	
	/**
	 * Runs one photo menu action on the photo stored by the last long press.
	 */
	private void ClickByMenu(int select,View view)
	{
		Intent intent = new Intent();
		int int_lat = 0;
		int int_lng = 0;
		
		switch(select)
		{
		case R.drawable.ico_popmenu_del:
			
			DelPhoto();
			
			break;
		// Opens the contact picker with request code 100; the result goes to the fragment.
		case R.drawable.ico_popmenu_friend:
			intent.setClass(mContext.getActivity(), SelfContactActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", "选择要邀请的好友");
			intent.putExtra("checktips", true);
			intent.putExtra("contactSelect", true);
			mContext.startActivityForResult(intent, 100);
			break;
		case R.drawable.ico_popmenu_location:
			// Coordinates are converted to integer millionths of a degree, for example 39.9
			// becomes 39900000. A pair of exact zeros counts as no location and shows a toast.
			int_lat = (int)(double_lat * 1E6);
			int_lng = (int)(double_lng * 1E6);
			
			intent.putExtra("lat", int_lat);
			intent.putExtra("lng", int_lng);
			intent.putExtra("userid", Global.userInfo.id);
			intent.putExtra("photoid", photoid);
			
			try
			{
				// Class.forName finds out whether the Google Maps library is present. If it
				// throws, or the start inside the try throws, the catch opens the alternative map
				// screen with the same extras.
				Class.forName("com.google.android.maps.MapActivity");
				intent.setClass(mContext.getActivity(), PhotoToMap.class);

				if(int_lat == 0 && int_lng == 0)
				{
					
					GlobalUtil.shortToast(mContext.getActivity(), mContext.getActivity().getString(R.string.no_getPhoto_latlng));
				}else{
					
					mContext.startActivity(intent);
				}
			}catch(Exception e)
			{
				intent.setClass(mContext.getActivity(), GDPhotoToMap.class);

				if(int_lat == 0 && int_lng == 0)
				{
					GlobalUtil.shortToast(mContext.getActivity(), mContext.getActivity().getString(R.string.no_getPhoto_latlng));
				}else{
					
					mContext.startActivity(intent);
				}
			}
			
			break;
		case R.drawable.ico_popmenu_report:
			clickForReportMessage();
			break;
		case R.drawable.ico_popmenu_save:
			// Saving needs the photo's address, which SavePhotoThread downloads in the background.
			if(mList.get(ClickPhotoNum) != null && mList.get(ClickPhotoNum).getName() != null)
			{
				new SavePhotoThread().start();
			}else{
				Toast toast = Toast.makeText(mContext.getActivity(), "对不起！保存失败！请检查网络或手机sdcard！",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
					
			}
			break;
		case R.drawable.ico_popmenu_shareto:
			SecondMenu(view);
			break;
		    // Shares the "b" variant of the photo to a WeChat chat and starts the statistics
		    // report. Nothing starts when that address is missing.
		    case R.drawable.ico_popmenu_weixin:
		    	String url = null;
				if(mList.get(ClickPhotoNum) != null && mList.get(ClickPhotoNum).getName("b") != null)
				{
					url = mList.get(ClickPhotoNum).getName("b");
				}
					
				if(url != null)
				{
					
				    new WEIXIN_STATISTICS_INTERFACE().start();
					new WeiXinToFriend(url).start();
				}
				break;
		    case R.drawable.ico_popmenu_wxfriend:
		    	String urls = null;
				if(mList.get(ClickPhotoNum) != null && mList.get(ClickPhotoNum).getName("b") != null)
				{
					urls = mList.get(ClickPhotoNum).getName("b");
				}
					
				// The timeline share starts its statistics and send threads with the same "b"
				// address.
				new WEIXIN_STATISTICS_INTERFACE().start();
				new WeiXinPicToRound(urls).start();
				
				break;
		}
		
	}
	
	/**
	 * Second menu for the four share targets; each icon id is the action code ClickToWeibo
	 * switches on.
	 */
	private void SecondMenu(View view)
	{
		QuickAction quickAction = new QuickAction(view,dip2px(mContext.getActivity(),150));
		
		int[] picItem = {R.drawable.ico_popmenu_sina,R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone,R.drawable.ico_popmenu_renren};
     	String[] title = {"新浪微博", "腾讯微博","Q空间","人人网"};
     		
     		quickAction.setStyle(2);
     		
     		for(int i = 0; i < title.length; i++)
     		{
     			final int x = i;
     			ActionItem actionItem = new ActionItem();
     			actionItem.setTitle(title[i]);
     			actionItem.setIcon(mContext.getResources().getDrawable(picItem[i]));
     			actionItem.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									ClickToWeibo(picItem[x]);
									quickAction.dismiss();
								}});
     			quickAction.addActionItem(actionItem);
     		}

     		quickAction.show(); 
		
	}
	
	/**
	 * Makes a unique transaction id by appending the current millisecond time to the type, so each
	 * request is told apart.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
    /**
     * Runs on WeiXinToFriend's thread: downloads the full bitmap, shares it to a WeChat chat and
     * builds a quarter-size thumbnail, for example 800x600 gives 200x150. When isToWXMessage is
     * false a notice dialog is posted to the handler.
     */
    public void sengImg(String url)
	{
		if(mContext.isToWXMessage)
		{
			try{
		    	Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());	
				WXImageObject imgObj = new WXImageObject(bmp);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				// The thumbnail is scaled before the original is recycled, because scaling reads
				// the original.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 4, bmp.getHeight()/ 4, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);


				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				mContext.api.sendReq(req);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
		
				}});

			// The dialog is shown through the handler because this method is called from worker
			// threads.
			handler.post(new Runnable(){
				public void run() {
					builder.create().show();
				}});
		}
	}
    
	/**
	 * Shares a web link to a WeChat chat. Its title is the photo's description or empty, and its
	 * thumbnail is the image at a quarter of its size.
	 */
	public void sendWebUrlToWeiXinFriend(String weburl,String imgurl)
	{
		if(mContext.isToWXMessage)
		{
			try{
				WXWebpageObject webpage = new WXWebpageObject(weburl);
		    	WXMediaMessage msg = new WXMediaMessage(webpage);
		    	// This path reads getmPhotoVO().getPhoto() without checking for null, unlike the
		    	// timeline variant below.
		    	if(mList.get(0).getmPhotoVO().getPhoto() != null && mList.get(0).getmPhotoVO().getPhoto().description != null)
		    	{
		    		msg.title = mList.get(0).getmPhotoVO().getPhoto().description;
		    	}else{
		    		msg.title = "";
		    	}
		    	msg.description = "";
		    	Bitmap bmp = BitmapFactory.decodeStream(new URL(imgurl).openStream());	
				Bitmap thumb = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 4, bmp.getHeight()/ 4, true);
		        bmp.recycle();
		    	msg.thumbData = Util.bmpToByteArray(thumb, true);
		    	
		    	SendMessageToWX.Req req = new SendMessageToWX.Req();
		    	req.transaction = buildTransaction("webpage");
		    	req.message = msg;
		    	req.scene = SendMessageToWX.Req.WXSceneSession;
		    	mContext.api.sendReq(req);
			}catch(MalformedURLException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
		}else{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
		
				}});

			handler.post(new Runnable(){
				public void run() {
					builder.create().show();
				}});
		}
		
	}
	
	/**
	 * Shares a web link to the WeChat timeline, with the photo's description as its text when all
	 * the nested objects exist and a fixed 150x150 thumbnail.
	 */
	public void sendImageToWeiXinLinkFriendRound(String weburl,String imgurl){
		if(mContext.isToFriend)
		{
			try{
				WXWebpageObject webpage = new WXWebpageObject();
		        webpage.webpageUrl = weburl;
		        WXMediaMessage msg = new WXMediaMessage(webpage);
		        msg.title = "";
		        msg.description = "";
		        
		        if(mList.get(0) != null && mList.get(0).getmPhotoVO() != null && mList.get(0).getmPhotoVO().getPhoto() != null && 
		        		mList.get(0).getmPhotoVO().getPhoto().description != null)
		        {
		        	msg.description = mList.get(0).getmPhotoVO().getPhoto().description;
		        }
		        
		        Bitmap bmp = BitmapFactory.decodeStream(new URL(imgurl).openStream());
		        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,150,150,true);
		        bmp.recycle();
		        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		        SendMessageToWX.Req req = new SendMessageToWX.Req();
		        req.transaction = buildTransaction("webpage");
		        req.message = msg;
		        // WXSceneTimeline sends to the timeline, while the chat methods use
		        // WXSceneSession.
		        req.scene = SendMessageToWX.Req.WXSceneTimeline;
		        
		        mContext.api.sendReq(req);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
		
				}});

			handler.post(new Runnable(){
				public void run() {
					builder.create().show();
				}});
		}
	}
	
	/**
	 * Shares an image to the WeChat timeline by its URL rather than by its bytes; the bitmap is
	 * downloaded only to make the 150x150 thumbnail.
	 */
	public void sendImageToWeiXinPicFriendRound(String url){
		if(mContext.isToFriend)
		{
			try{
				WXImageObject imgObj = new WXImageObject();
				imgObj.imageUrl = url;
				
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				
				Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());	
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				mContext.api.sendReq(req);
					
			
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
		
				}});

			handler.post(new Runnable(){
				public void run() {
					builder.create().show();
				}});
		}
	}
	
	/**
	 * Each target checks its stored token key: when it is empty a bind dialog is offered;
	 * otherwise the share screen opens at once with the photo id and the "hl" link of the
	 * long-pressed photo.
	 */
	private void ClickToWeibo(int select)
	{
		switch(select)
		{
		case R.drawable.ico_popmenu_qzone:
			// Binding checks the network first, then WeiboUtils.show with this target's type code.
			// A returned token is posted by POST_WEIBO_STATE_INTERFACE, and handler message 1 then
			// opens the share screen.
			if(Global.switchvo.qzone_token_key == null || "".equals(Global.switchvo.qzone_token_key))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
				builder.setTitle("绑定");
				builder.setMessage("还未绑定QQ空间");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(!NetworkUtil.isNetworkAvailable(mContext.getActivity()))
						{
							GlobalUtil.shortToast(mContext.getActivity(), "网络错误，请检查网络!");
						}else{
							WeiboUtils.show(mContext.getActivity(), 4, new WeiboUtils.WeiboCallBack(){
								@Override
								public void onCallback(TokenVO token) {
									if(token.token != null)
									{
										// The posted fields differ per target: this one sends the
										// openId and userinfo, while others send a secret, a user
										// id or an account name in the same slots.
										new POST_WEIBO_STATE_INTERFACE(token.token,token.openId,token.expires_in,token.userinfo,"zone").start();
									}
								}
								@Override
								public void onError() {
									
								}
								
							});
						}
					}});

				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}});
				builder.create().show();
			}else{
				Intent intent = new Intent(mContext.getActivity(), CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(ClickPhotoNum).getName("hl"));
				mContext.startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_renren:
			if(Global.switchvo.renren_token_key == null || "".equals(Global.switchvo.renren_token_key))
			{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
					builder.setTitle("绑定");
					builder.setMessage("还未绑定人人网");
					builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(!NetworkUtil.isNetworkAvailable(mContext.getActivity()))
							{
								GlobalUtil.shortToast(mContext.getActivity(), "网络错误，请检查网络!");
							}else{
								WeiboUtils.show(mContext.getActivity(), 1, new WeiboUtils.WeiboCallBack(){
									@Override
									public void onCallback(TokenVO token) {
										if(token.token != null)
										{
											new POST_WEIBO_STATE_INTERFACE(token.token,"",token.expires_in,"","renren").start();
										}
									}
									@Override
									public void onError() {
										
									}
									
								});
							}
						}});

					builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}});
					builder.create().show();
			}else{
				Intent intent = new Intent(mContext.getActivity(), CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(ClickPhotoNum).getName("hl"));
				mContext.startActivity(intent);
			}
			break;
		case R.drawable.ico_popmenu_sina:
			if(Global.switchvo.sina_token_key == null || "".equals(Global.switchvo.sina_token_key))
			{
				
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
				builder.setTitle("绑定");
				builder.setMessage("还未绑定新浪微博");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(!NetworkUtil.isNetworkAvailable(mContext.getActivity()))
						{
							GlobalUtil.shortToast(mContext.getActivity(), "网络错误，请检查网络!");
						}else{
							
							
							WeiboUtils.show(mContext.getActivity(), 2, new WeiboUtils.WeiboCallBack(){
								@Override
								public void onCallback(TokenVO token) {
									if(token.token != null)
									{
										new POST_WEIBO_STATE_INTERFACE(token.token,token.token_secret,token.expires_in,String.valueOf(token.userId),"sina").start();
									}
								}
								@Override
								public void onError() {
									
								}
								
							});
						}
					}});

				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}});
				builder.create().show();
			}else{
				Intent intent = new Intent(mContext.getActivity(), CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(ClickPhotoNum).getName("hl"));
				mContext.startActivity(intent);
			}break;
		case R.drawable.ico_popmenu_tqq:
			if(Global.switchvo.tencent_token_key == null || "".equals(Global.switchvo.tencent_token_key))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
				builder.setTitle("绑定");
				builder.setMessage("还未绑定腾讯微博");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(!NetworkUtil.isNetworkAvailable(mContext.getActivity()))
						{
							GlobalUtil.shortToast(mContext.getActivity(), "网络错误，请检查网络!");
						}else{
							WeiboUtils.show(mContext.getActivity(), 3, new WeiboUtils.WeiboCallBack(){
								@Override
								public void onCallback(TokenVO token) {
									if(token.token != null)
									{
										new POST_WEIBO_STATE_INTERFACE(token.token,token.token_secret,token.expires_in,token.account.getName(),"qq").start();
									}
								}
								@Override
								public void onError() {
									
								}
								
							});
						}
					}});

				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}});
				builder.create().show();
			}else{
				
				Intent intent = new Intent(mContext.getActivity(), CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(ClickPhotoNum).getName("hl"));
				mContext.startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Confirms, then counts the photo off the fragment's PhotoNum before deciding. At zero the
	 * whole album is deleted through the cache and the activity closes; otherwise only this photo
	 * is deleted and removed from the list.
	 */
	private void DelPhoto()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
		builder.setTitle("确定要删除此照片吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// The decrement comes first so that the check for zero and the index arithmetic in
				// getView use the new count.
				mContext.PhotoNum--;
				if(mContext.PhotoNum == 0)		//照片全部被删除
				{
					
					new DelPhotoThreadForAlbum().start();
					
					mContext.getActivity().finish();
					
					GlobalUtil.shortToast(mContext.getActivity(), "删除中...");
				}else{
					new DelPhotoThread().start();
					
					// Removing the entry at ClickPhotoNum moves later entries up by one, matching
					// the smaller PhotoNum.
					mList.remove(ClickPhotoNum);
					handler.post(new Runnable(){
						public void run() {
							notifyDataSetChanged();
						}});
					
				}
				
				dialog.cancel();
				
			}}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		
		builder.create().show();
	}
	
	
	/**
	 * Starts a message's voice: resets the shared player to the message's local file, starts the
	 * icon animation, and records the position and tag so another row can stop it later.
	 */
	private void playTheSound(final Holder holder, final int position)
	{
		if(playerUtil != null)
		{
			playerUtil.reset();
			playerUtil.setPlayingPath(mList.get(position).getLocal_sound_url());
		}
    	
    	holder.playbtn2.setBackgroundResource(R.anim.voice_play);
    	playStatePosition = position;
    	// The tag lets other rows find this icon with findViewWithTag to reset it when playback
    	// moves elsewhere.
    	holder.playbtn2.setTag("sound" + playStatePosition);
    	holder.animations = (AnimationDrawable) holder.playbtn2.getBackground();
    	holder.animations.start();
        playerUtil.play();
        // The completion listener resets this row's icon and stops its animation; setting it
        // replaces any earlier listener on the shared player.
        playerUtil.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				holder.playbtn2.setBackgroundResource(R.drawable.ico_voice_upload_play);
				holder.animations.stop();
			}
		});
	}
	
	/**
	 * Downloads the original photo and inserts it into the device image store, reporting the
	 * result with a toast posted to the handler.
	 */
	class SavePhotoThread extends Thread
	{
		
		public void run()
		{
			// The image title is the current millisecond time followed by the photo's create date,
			// so repeated saves of one photo get different titles.
			long time = System.currentTimeMillis();
			String times = String.valueOf(time);
			times += mList.get(ClickPhotoNum).getCreate_date();
			
			Bitmap save_bitmap = null;
			String url = mList.get(ClickPhotoNum).getName();
			
			try {
				save_bitmap = BitmapFactory.decodeStream( new URL(url).openStream() );
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// insertImage returns the new image's content URI as a string, or null when the
			// insert does not succeed.
			String inserted = (save_bitmap != null) ? MediaStore.Images.Media.insertImage
					(resolver, save_bitmap, times, "") : null;
			// A failed download leaves the bitmap null, which skips the insert and takes the
			// failure branch.
			if(inserted != null)
			{
				// The returned string is parsed into uri.
				uri = Uri.parse(inserted);
				
				handler.post(new Runnable(){
					public void run()
					{
						Toast toast = Toast.makeText(mContext.getActivity(), "成功保存到本地相册", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
				});
			}else{
				handler.post(new Runnable(){
					public void run()
					{
						Toast.makeText(mContext.getActivity(), "图片保存失败！", Toast.LENGTH_LONG).show();
					}
				});
					
			}
			
		}
	}
	
	/**
	 * Pixels added per second of album voice: the screen width less 54dp and the 70dp base, split
	 * into 60 steps. Example: 720 px at density 2 gives 720-108-140 = 472, 472/60 = 7, so 10 s
	 * adds 70 px.
	 */
	private int return_SoundLength(int sound_s)
	{
		int screen_width = Global.screen_width - dip2px((mContext.getActivity()),54) - dip2px((mContext.getActivity()),70);
		return (screen_width/60)*sound_s;
	}
	
	/**
	 * The same rule for message voice with 50dp and 210dp reserved. Example: 720 px at density 2
	 * gives 720-100-420 = 200, 200/60 = 3, so 10 s adds 30 px.
	 */
	private int return_SoundLength2(int sound_s)
	{
		int screen_width = Global.screen_width - dip2px((mContext.getActivity()),50) - dip2px((mContext.getActivity()),210);
		return (screen_width/60)*sound_s;
	}
	
	/**
	 * Toggles the album like based on the state held before the tap; other values do nothing.
	 */
	private void insertLike(int likestate)
	{
		switch(likestate)
		{
		case PHOTO_UNLIKE:
			unlikeDo();
			break;
		case PHOTO_LIKED:
			likedDo();
			break;
		}
		
	}
	
	/**
	 * Likes at once on screen: state set to liked, count raised by one, and the current user's
	 * like message revived or added.
	 */
	private void unlikeDo()
	{
		mList.get(0).getAlbum().setLikestate(PHOTO_LIKED);
		int likeNum = mList.get(0).getAlbum().getLikenum();
		mList.get(0).getAlbum().setLikenum(likeNum + 1);
		
		
		boolean oncelike = false;
		
		// A like message of the current user from an earlier unlike is revived by setting its
		// state to "1", instead of adding a second row.
		for(int i = mContext.PhotoNum;i <  mList.size();i++)
		{
			if(mList.get(i).getCommentUser() != null && (Global.userInfo.id.equals(mList.get(i).getCommentUser().id)))
			{
				if("like".equals(mList.get(i).getState()))
				{
					oncelike = true;
					mList.get(i).setPhotoState("1");
				}
			}
		}
		
		// A new like message raises the floor count and goes in at index PhotoNum, the top of the
		// messages, so it shows the highest floor.
		if(!oncelike)
		{
			mContext.floor++;
			
			Calendar calendar = Calendar.getInstance();     //得到日历
			// Unix seconds, the unit the message's create date holds.
			long unixTimes = calendar.getTimeInMillis() / 1000;
			
			NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
			mMessage.setCommentUser(Global.userInfo);
			mMessage.setCommentUserId(Integer.parseInt(Global.userInfo.id));
			mMessage.setContent("");
			mMessage.setCreate_date(unixTimes);
			mMessage.setPhotoState("1");
			mMessage.setState("like");
			mList.add(mContext.PhotoNum, mMessage);
		}
		
		notifyDataSetChanged();
		// An album still in the local cache records the like there; otherwise the like is posted
		// to the server.
		if(CacheUtil.checkPhotoIdIsCache(mList.get(0).getAlbum().getId() + ""))
		{
			CacheUtil.pushLikePhotoToCache(mList.get(0).getAlbum().getUuid(),
					mList.get(0).getAlbum().getId() + "", true);
		}else{
			
			// 发送网络操作
			new PostLikeThread(PHOTO_UNLIKE).start();
		}
	}
	
	/**
	 * Asks for confirmation, then unlikes locally: the count drops by one but never below zero,
	 * and the user's like messages are marked "0" so they show as deleted rows.
	 */
	private void likedDo()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
		builder.setTitle("确定要取消赞吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mList.get(0).getAlbum().setLikestate(PHOTO_UNLIKE);
				int likeNum = mList.get(0).getAlbum().getLikenum();
				int allLike = likeNum - 1;
				mList.get(0).getAlbum().setLikenum(allLike >= 0?allLike:0);
				
				notifyDataSetChanged();
				
				for(int i = mContext.PhotoNum;i <  mList.size();i++)
				{
					if(mList.get(i).getCommentUser() != null && (Global.userInfo.id.equals(mList.get(i).getCommentUser().id)))
					{
						if("like".equals(mList.get(i).getState()))
						{
							mList.get(i).setPhotoState("0");
						}
					}
				}
				
				// A cached album is not on the server yet; the cache keeps only likes, so nothing
				// is recorded for the unlike.
				if(!CacheUtil.checkPhotoIdIsCache(mList.get(0).getAlbum().getId() + ""))
				{
					// 发送网络操作
					new PostLikeThread(PHOTO_LIKED).start();
				}
			}}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		builder.show();
	}
	
	/**
	 * Sends a like change for the album. The state it gets is the one before the toggle:
	 * PHOTO_UNLIKE sends insertLike and PHOTO_LIKED sends allofflike.
	 */
	private class PostLikeThread extends Thread
	{
		private int likeState;
		
		public PostLikeThread(int likeState)
		{
			this.likeState = likeState;
		}
		
		@Override
		public void run()
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			switch(likeState)
			{
			case PHOTO_UNLIKE:
				params.add(new BasicNameValuePair("likeuserid",Global.userInfo.id));
				params.add(new BasicNameValuePair("albumid", mList.get(0).getAlbum().getId() + ""));
				
				// The cache is checked again here, so a like is never sent for an album that is
				// still cached.
				if(!CacheUtil.checkPhotoIdIsCache(mList.get(0).getAlbum().getId() + ""))
				{
					HttpFormUtil.postUrl("insertLike", params, "get");
				}
				break;
			case PHOTO_LIKED:
				params.add(new BasicNameValuePair("albumid", mList.get(0).getAlbum().getId() + ""));
				HttpFormUtil.postUrl("allofflike", params, "get");
				break;
			}
		}
	}
	
	/**
	 * Posts a message change; for DEL_MSG it sends deleteReview with the id stored in del_msg_id.
	 */
	private class PostToMsgThread extends Thread
	{
		private int select; 
		private String uuid;
 		
		public PostToMsgThread(int select,String uuid)
		{
			this.select = select;
			this.uuid = uuid;
		}
		
		public void run()
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			
			switch(select)
			{
			case DEL_MSG:
				params.add(new BasicNameValuePair("reviewid", del_msg_id));
				HttpFormUtil.postUrl("deleteReview", params, "get");
				break;

			}
			
		}
	}
	
	
	/**
	 * Posts a newly bound account's token to the server. A result of "0" sends handler message 1
	 * (success, opens sharing); any other result sends 2.
	 */
	private class POST_WEIBO_STATE_INTERFACE extends Thread
	{
		private String token_key;
		private String token_secret;
		private String expires_in;
		private String type;
		private String userinfo;
		
		public POST_WEIBO_STATE_INTERFACE(String token_key , String token_secret, String expires_in,String userinfo,String type)
		{
			this.token_key = token_key;
			this.token_secret = token_secret;
			this.expires_in = expires_in;
			this.type = type;
			this.userinfo = userinfo;
		}
		
		public void run()
		{
			
			WeiboPostUtils.post(mContext.getActivity(), type, token_key, token_secret
					, expires_in, userinfo, new WeiboPostUtils.CallBack(){
				@Override
				public void onCallback(ResultVO reslutvo) {
					if("0".equals(reslutvo.result))
					{
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(2);
					}
				}});
		}
	}
	
	/**
	 * Reports a WeChat share of the long-pressed photo to the statistics endpoint.
	 */
	class WEIXIN_STATISTICS_INTERFACE extends Thread
	{
		
		public void run()
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id","weixin"));
			params.add(new BasicNameValuePair("userid",Global.userInfo.id));
			params.add(new BasicNameValuePair("photoid",photoid));
			
			HttpFormUtil.postUrl("statistics", params, "get");
		}
	}
	
	/**
	 * Calls sendImageToWeiXinPicFriendRound off the main thread, because that method downloads the
	 * image.
	 */
	class WeiXinPicToRound extends Thread{
		String url = null;
		public WeiXinPicToRound(String url)
		{
			this.url = url;
		}
		
		public void run()
		{
			sendImageToWeiXinPicFriendRound(url);
		}
	}
	
	/**
	 * Asks the server for a share link for the long-pressed photo, then shares that link with the
	 * image to the timeline; nothing is shared when the reply has no link.
	 */
	class WeiXinLinkToRound extends Thread{
		String url = null;
		public WeiXinLinkToRound(String url)
		{
			this.url = url;
		}
		
		public void run()
		{
			Gson gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			params.add(new BasicNameValuePair("photoid", photoid));
			params.add(new BasicNameValuePair("albumid", "0"));
			
			String jsons = HttpFormUtil.postUrl("weixinLink", params, "get");  
			ResultVO resultvo =  gson.fromJson(jsons, ResultVO.class);
			if(resultvo != null && resultvo.link != null)
			{
				sendImageToWeiXinLinkFriendRound(resultvo.link,url);
			}
		}
	}
	
	/**
	 * Like WeiXinLinkToRound but for a chat, sending "0" for both photo and album id.
	 */
	class WeiXinLinkThread extends Thread{
		private String url;
		public WeiXinLinkThread(String url)
		{
			this.url = url;
		}
		
		public void run(){
			Gson gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			params.add(new BasicNameValuePair("photoid", "0"));
			params.add(new BasicNameValuePair("albumid", "0"));
			
			String jsons = HttpFormUtil.postUrl("weixinLink", params, "get");  
			
			ResultVO resultvo =  gson.fromJson(jsons, ResultVO.class);
			if(resultvo != null && resultvo.link != null)
			{
				sendWebUrlToWeiXinFriend(resultvo.link, url);
			}
		}
		
	}
	
	/**
	 * Calls sengImg off the main thread, because it downloads the image.
	 */
	class WeiXinToFriend extends Thread{
		String url = null;
		public WeiXinToFriend(String url)
		{
			this.url = url;
		}
		
		public void run()
		{
			sengImg(url);
		}
	}
	
	/**
	 * Deletes the long-pressed photo through the cache, passing false for a single photo; it needs
	 * the album uuid to be non-empty.
	 */
	class DelPhotoThread extends Thread{
		
		public void run()
		{
			if(mList != null && mList.get(0) != null && mList.get(0).getAlbum() != null && !TextUtils.isEmpty(mList.get(0).getAlbum().getUuid()))
			{
				CacheUtil.DelPhoto(mContext.getActivity(), mList.get(0).getAlbum().getUuid(), photoid, false);
			}
		}
	}
	
	/**
	 * Deletes the whole album through the cache, passing the album id and true.
	 */
	class DelPhotoThreadForAlbum extends Thread{
		public void run()
		{
			if(mList != null && mList.get(0) != null && mList.get(0).getAlbum() != null && !TextUtils.isEmpty(mList.get(0).getAlbum().getUuid()))
			{
				CacheUtil.DelPhoto(mContext.getActivity(), mList.get(0).getAlbum().getUuid(), mList.get(0).getAlbum().getId() + "", true);
			}
		}
	}
	
	
	/**
	 * Height that keeps the photo's ratio at the screen width less 20dp; multiplying before
	 * dividing keeps precision. Example: 720 px at density 2 gives 680, and a 1000x750 photo gives
	 * 510. A width of 0 throws ArithmeticException.
	 */
	private int changeImageViewHeight(int width,int height)
	{
		int Height = (Global.screen_width - dip2px((mContext.getActivity()),20))*height / width;
		return Height;
	}
	
	/**
	 * Converts dp to pixels using the display density and rounds to the nearest whole pixel, for
	 * example 70dp at density 2.75 gives 192.5 + 0.5 = 193.
	 */
	private int dip2px(Context context, float dpValue) 
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	//全角字符转换成等宽半角字符
	public static String ToDBC(String input) {
		// Empty or null input returns null, which callers then pass to setText.
		if(!TextUtils.isEmpty(input))
		{
			char[] c = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				// 12288 is the ideographic space U+3000, replaced by an ASCII space.
				if (c[i] == 12288) {
					c[i] = (char) 32;
					continue;
				}
				// Full-width forms U+FF01 to U+FF5E move down by 65248 to ASCII 33 to 126, for
				// example 65306 becomes 58, a colon.
				if (c[i] > 65280 && c[i] < 65375)
					c[i] = (char) (c[i] - 65248);
			}
			return new String(c);
		}else{
			return null;
		}
		
	}
	
}
