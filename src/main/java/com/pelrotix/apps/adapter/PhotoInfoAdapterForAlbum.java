/*
 * Feeds a list screen that shows one album as a run of photo rows followed by comment rows; the
 * activity's PhotoNum marks where photos end and comments begin in the shared list. Album-wide
 * data (owner, likes, description, permissions, voice note) is always read from element 0's album
 * and drawn under the last photo row. Long-pressing a photo stores its index, id and coordinates
 * in fields that the menu handlers later read to save, share, delete or map it. Network, download
 * and share work runs on short-lived threads, which report back through the handler or
 * runOnUiThread. Like, delete and comment-delete actions first change the list in memory, refresh
 * it, and only then post to the server.
 */
package com.pelrotix.apps.adapter;

import android.app.Activity;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.pelrotix.apps.ui.activity.PhotoInfoActivityForAlbum;
import com.pelrotix.apps.ui.activity.PhotoToMap;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.SelfContactActivity;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.ImageDownloader.Mode;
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
import java.lang.ref.WeakReference;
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
 * An adapter over a mixed list. Indexes 0 to PhotoNum-1 are photos and higher indexes are
 * comments. Most actions reach back into the owning activity's public fields (PhotoNum, floor,
 * descriptionType, frame_sound, recLinstener, listview, api), so the adapter is bound to that
 * activity type.
 */
public class PhotoInfoAdapterForAlbum extends BaseAdapter {

	/**
	 * Set only by the four-argument constructor. getView inflates through it, so the one-argument
	 * constructor alone does not give a working adapter.
	 */
	private LayoutInflater mInflater;
	
	/**
	 * A shared, mutable list. Photos come first, then comments, and element 0 also carries the
	 * album. Like and delete actions add, remove or change entries in it before calling
	 * notifyDataSetChanged.
	 */
	private List<NewPhotoMessageVO> mList = null;

	/**
	 * Cast to the concrete activity so the adapter can read and write its public fields, such as
	 * PhotoNum and floor.
	 */
	private PhotoInfoActivityForAlbum mContext = null;
	
	/**
	 * Loads photo bitmaps for the image rows at a size set just before each load.
	 */
	private ImageFetcher mPicFetcher = null;
	
	/**
	 * 0 means no description, 1 a text title, 2 a voice note. getView sets it while drawing the
	 * last photo row. The owner's description menu and doForThePicDescription read it to choose
	 * the menu items and what each index does.
	 */
	private int pic_description_state = 0; //图片 标题描述状态
	
	/**
	 * Used for both copy actions: the album title menu and the comment long-press menu.
	 */
	private android.text.ClipboardManager clip;
	
	/**
	 * Taken from the activity in the constructor. SavePhotoThread uses it to insert downloaded
	 * photos into the media store.
	 */
	private ContentResolver resolver = null;
	/**
	 * Holds the URI returned by the most recent successful save to the gallery.
	 */
	Uri uri;
	
	/**
	 * Loads avatars for the album owner and for commenters. Until a download finishes, the
	 * no-upload head image decoded in the constructor is shown.
	 */
	public ImageDownloader iconDownloader;

	/**
	 * Set together with pic_description_state. It is true only when the album has a voice
	 * description, and the send button uses it to open the input panel in voice or text mode.
	 */
	private boolean isSound = false;
	
	/**
	 * A single player shared by the album voice note and every comment voice note, so starting one
	 * sound resets whatever was playing before.
	 */
	private MediaPlayerUtil playerUtil;
	/**
	 * The list position whose comment voice was last started by playTheSound. Its play icon is
	 * tagged "sound"+position so that a later tap can find it and reset it.
	 */
	private int playStatePosition = 0;

	/**
	 * Action codes for the comment long-press menu. getView puts them in an array parallel to the
	 * titles, and clickForMessageLongClick switches on them.
	 */
	private final int COPY_MESSAGE = 0;
	private final int DELETE_MESSAGE = 1;
	private final int REPORT_MESSAGE = 2;


	/**
	 * The only operation PostToMsgThread handles. It is kept apart from DELETE_MESSAGE, although
	 * both have the value 1.
	 */
	private final int DEL_MSG = 1;
	/**
	 * Index of the photo that was last long-pressed. Save, share and the weibo link read mList at
	 * this index, so it must be set before any menu action runs.
	 */
	private int ClickPhotoNum;
	/**
	 * Written in the delete confirmation just before PostToMsgThread starts. The thread reads it
	 * as the review id, so two quick deletes could share the later value.
	 */
	private String del_msg_id;
	/**
	 * The comment id for reports, kept as a public field; none of the methods here set it.
	 */
	public String report_msg_id;
	private String photoid;
	private double double_lat, double_lng;
	/**
	 * The trimmed report text. It is set just before ReportPeopleThread starts, and that thread
	 * sends it.
	 */
	private String message_content = null;
	
	/**
	 * Values of the album's likestate. They also tell PostLikeThread which request to send, based
	 * on the state before the tap.
	 */
	private final int PHOTO_UNLIKE = 0;
	private final int PHOTO_LIKED = 1;

	/**
	 * Sets only the activity, leaving the list, inflater, fetchers, clipboard and player unset.
	 */
	public PhotoInfoAdapterForAlbum(PhotoInfoActivityForAlbum context) { 
		super();
		mContext = context;
	}

	/**
	 * The working constructor. It keeps the caller's list, player and fetcher by reference, so
	 * changes the adapter makes to mList are visible to the activity, and the reverse.
	 */
	public PhotoInfoAdapterForAlbum(PhotoInfoActivityForAlbum context,
			List<NewPhotoMessageVO> mList, 
			MediaPlayerUtil playerUtil, ImageFetcher picFetcher) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Uses the legacy text ClipboardManager, which the copy actions fill with plain text.
		clip = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
		this.playerUtil = playerUtil;
		this.mList = mList;
		this.mPicFetcher = picFetcher;
		
		// Field initializers have already run by this point, so this assignment is not overwritten
		// by the later declaration's null initializer.
		defaultIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_upload_head);
		iconDownloader = new ImageDownloader(mContext,defaultIcon,Global.defaultImgDir);
		iconDownloader.setMode(Mode.CORRECT);
    	iconDownloader.setThread(Thread.currentThread());
    	
		resolver = mContext.getContentResolver();
	}

	/**
	 * Photos plus comments. With 3 photos and 5 comments this returns 8.
	 */
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the position itself, not the list element.
	 */
	public Object getItem(int position) {
		return position;
	}

	/**
	 * The id is simply the position, so ids change when a photo is removed or a like comment is
	 * inserted.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * No row responds to list item clicks. Every interaction goes through the listeners that
	 * getView attaches to child views.
	 */
	public boolean isEnabled(int position) {
		return false;

	}


	/**
	 * Draws one of three row shapes. A photo row shows the image. The last photo row also shows
	 * the album panel with owner, likes, description, voice and visibility. Any higher position
	 * draws a comment row. Listeners capture the final position, so they act on the list element
	 * present when the row was bound.
	 */
	public View getView(final int position, View convertView, ViewGroup arg2) { 
		Holder holder = null; 
		// A standard view-holder pattern: views are looked up once per inflated row, and recycled
		// rows reuse the Holder stored in the tag.
		if (convertView == null) {
			holder = new Holder();
			// Inflated with a null parent, so the root layout parameters in the XML are not
			// applied against the ListView.
			convertView = mInflater.inflate(R.layout.photoinfo_single_item, null);
			holder.image_linear = (LinearLayout)convertView.findViewById(R.id.image_linear);
			holder.image_linear.setPadding(0, 10, 0, 0);
			holder.image_top_load_bar = (LinearLayout)convertView.findViewById(R.id.image_top_load_bar);
			holder.image_top_load_bar.setVisibility(View.GONE);
			holder.imageview = (CustomImageView) convertView.findViewById(R.id.imageview);
			holder.imageview.getImageView().setScaleType(ScaleType.FIT_XY);
			holder.imageview.setNoTitle();
			holder.imageview.setVisibility(View.VISIBLE);
			
			holder.photomessage = (LinearLayout) convertView.findViewById(R.id.photomessage);
			holder.iconimage = (ImageView) convertView.findViewById(R.id.iconimage);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.addfriend_btn = (Button) convertView.findViewById(R.id.addfriend_btn);
			holder.btn_for_zan = (LinearLayout) convertView.findViewById(R.id.btn_for_zan);
			holder.set_zan_btn = (ImageView) convertView.findViewById(R.id.set_zan_btn);
			// The layout params object is changed in place before the first layout pass, which is
			// enough for the new size to apply without calling setLayoutParams.
			ViewGroup.LayoutParams layout_params = holder.set_zan_btn.getLayoutParams();
			layout_params.height = LayoutParamUtils.getZhanBtnHeight();
			layout_params.width = LayoutParamUtils.getZhanBtnWidth();
			holder.set_zan_txt = (TextView) convertView.findViewById(R.id.set_zan_txt);
			holder.the_photo_message = (LinearLayout) convertView.findViewById(R.id.the_photo_message);
			holder.photo_content = (CustomTextView) convertView.findViewById(R.id.photo_content);
			holder.sound_content = (LinearLayout)convertView.findViewById(R.id.sound_content);
			holder.photo_address_time = (TextView) convertView.findViewById(R.id.photo_address_time);
			holder.photo_camear_haiba = (TextView) convertView.findViewById(R.id.photo_camear_haiba);
			holder.seelimited_txt = (CustomTextView) convertView.findViewById(R.id.seelimited_txt);
			holder.send_btn = (Button) convertView.findViewById(R.id.send_btn);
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
			
			holder.messagelist = (LinearLayout) convertView.findViewById(R.id.messagelist);
			
			holder.normal_msg = (LinearLayout) convertView.findViewById(R.id.normal_msg);
			holder.del_msg = (LinearLayout) convertView.findViewById(R.id.del_msg);
			holder.msg_icon = (ImageView) convertView.findViewById(R.id.msg_icon);
			holder.msg_user_name = (TextView) convertView.findViewById(R.id.msg_user_name);
			holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
			holder.msg_msg = (TextView) convertView.findViewById(R.id.msg_msg);
			holder.msg_house_num = (TextView) convertView.findViewById(R.id.msg_house_num);
			holder.msg_delete_btn = (Button) convertView.findViewById(R.id.msg_delete_btn);
			holder.delete_time = (TextView) convertView.findViewById(R.id.delete_time);
			holder.delete_house_num = (TextView) convertView.findViewById(R.id.delete_house_num);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		} 

		// Photo row test. With PhotoNum 3, positions 0 to 2 are photos and 3 and above are
		// comments.
		if(position<=mContext.PhotoNum-1){
			holder.messagelist.setVisibility(View.GONE);
			// A photo with an empty name skips the whole image block, including its click and
			// long-press listeners.
			if(!TextUtils.isEmpty(mList.get(position).getName())){
				holder.image_linear.setVisibility(View.VISIBLE);
				android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) holder.imageview.getLayoutParams();
				// Scales the view height to keep the photo's aspect ratio at the display width.
				// The fetcher is then asked for the same height, so the bitmap and the view agree.
				int picHeight = changeImageViewHeight(mList.get(position).getWidth(),mList.get(position).getHeight());
				linearParams.height = picHeight;
				holder.imageview.setLayoutParams(linearParams);
				// Tags the image view with its position so it can be found later by tag.
				holder.imageview.setTag("img" + position);
				mPicFetcher.setImageSize(LayoutParamUtils.getViewWidth(mList.get(position).getWidth()), picHeight);
				mPicFetcher.loadImage(mList.get(position).getName("p"), holder.imageview.getImageView());
				
				final Holder holder1 = holder;
				holder.imageview.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Opens the full viewer only when the drawable shown has an intrinsic
						// height of at least 50 pixels. A drawable below that size does nothing on
						// tap.
						if(holder1.imageview.getImageView().getDrawable().getIntrinsicHeight()>=50){
							Intent intent = new Intent(mContext,BlossomImageActivity.class);
							// The album id comes from element 0 and the photo id from this row, so
							// the viewer opens at the tapped photo within that album.
							intent.putExtra("albumid", mList.get(0).getAlbum().getId());
							intent.putExtra("photoid", mList.get(position).getId());
							mContext.startActivity(intent);
						}
					}
				});
				
				// 长按照片弹出菜单
				holder.imageview.setOnLongClickListener(new OnLongClickListener() {
					// Records which photo was pressed in fields that the menu actions read later:
					// save, share, delete and location. A new long press overwrites them. Returns
					// true, so the long press is consumed.
					public boolean onLongClick(View v) {
						ClickPhotoNum = position;
						photoid = mList.get(ClickPhotoNum).getId() + "";
						double_lat = mList.get(ClickPhotoNum).getLat();
						double_lng = mList.get(ClickPhotoNum).getLng();
						showMenu(v);
						return true;
					}
				});
			}
			// The caption is the shooting time. When getDC returns text, it is prefixed with the
			// shot label and the DC text is appended.
			String Str = "";
			if(!TextUtils.isEmpty(mList.get(position).getDC())){
				Str = mList.get(position).getDC();
			}
			if(!TextUtils.isEmpty(Str)){
				holder.imageview.setPhotoText("拍摄于  " + TimeUtil.getYMDHM(mList.get(position).getTake_date()) + "  " + Str);
			}else{
				holder.imageview.setPhotoText(TimeUtil.getYMDHM(mList.get(position).getTake_date()));
			}
			
			//最后一张照片后 显示如地址等相册的详细信息
			if(position == mContext.PhotoNum-1){
				holder.photomessage.setVisibility(View.VISIBLE);
				// Nothing in the panel is refreshed when the album or its owner is missing, so a
				// recycled row keeps whatever it showed before.
				if(mList.get(0).getAlbum()!=null&&mList.get(0).getAlbum().getUser()!=null){
					iconDownloader.download(mList.get(0).getAlbum().getUser().getIcon("ah"), holder.iconimage);
					holder.user_name.setText(mList.get(0).getAlbum().getUser().getNickname());
					//点击用户头像跳转 
					holder.iconimage.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							IntentUtils.jump2UserPhotoList(mContext, mList.get(0).getAlbum().getUser().id, 
									mList.get(0).getAlbum().getUser().getNickname(), mList.get(0).getAlbum().getUser().status);
						}
					});
					
					// Viewers never see the add-friend button on their own album. For other
					// owners, status 0 or 2 shows it, 1 or 3 hides it, and any other value leaves
					// the button as the recycled row had it.
					if(!Global.userInfo.id.equals(mList.get(0).getAlbum().getUser().id+"")){
						switch (mList.get(0).getAlbum().getUser().getStatus()) {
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
						default:
							break;
						}
					}else{
						holder.addfriend_btn.setVisibility(View.GONE);
					}
					
					String str = "";
					// Yields an empty string when the album take date is 0 or the create date does
					// not convert. Otherwise it is the converted create time followed by the
					// upload suffix.
					if (mList.get(0).getAlbum().getTake_date() == 0||TimeUtil.converTime(mList.get(0).getAlbum().getCreate_date())==null) {
						str = "";
					}else{
						str = TimeUtil.converTime(mList.get(0).getAlbum().getCreate_date())+"上传";
					}
					if (str != null) {
						holder.photo_address_time.setText(str);
						holder.photo_address_time.setVisibility(View.VISIBLE);
					} else {
						holder.photo_address_time.setVisibility(View.GONE);
					}
					
					holder.photo_camear_haiba.setVisibility(View.GONE);
					
					// Shows the album like count and picks the rated or unrated icon from
					// likestate.
					holder.set_zan_txt.setText(mList.get(0).getAlbum().getLikenum() + "");
					if (mList.get(0).getAlbum().getLikestate() == PHOTO_UNLIKE) {
						holder.set_zan_btn.setBackgroundResource(R.drawable.btn_rate_normal);
					} else {
						holder.set_zan_btn.setBackgroundResource(R.drawable.btn_rateed_normal);
					}
					holder.btn_for_zan.setVisibility(View.VISIBLE);
					// A tap toggles the like from the album's current state, so the choice is made
					// at click time, not at bind time.
					holder.btn_for_zan.setOnClickListener(new OnClickListener() {public void onClick(View arg0) {
						insertLike(mList.get(0).getAlbum().getLikestate());						        
					}});
					
					//判断	照片图片描述 语音描述
					if(!TextUtils.isEmpty(mList.get(0).getAlbum().getSound_url())){
						isSound = true;
						pic_description_state = 2;
						holder.photo_content.setVisibility(View.GONE);
						holder.sound_content.setVisibility(View.VISIBLE);
						
						// The bubble width grows with the length of the note. One second gives a
						// 70dp base, and longer notes add return_SoundLength on top. A sound time
						// of 0 leaves the width and label as they were.
						if(mList.get(0).getAlbum().getSound_time()!=0){
							holder.sound_txt.setText(mList.get(0).getAlbum().getSound_time()+"〃");
							int length = return_SoundLength(mList.get(0).getAlbum().getSound_time());
							ViewGroup.LayoutParams the_params = holder.sound_play_btn.getLayoutParams();
							if(mList.get(0).getAlbum().getSound_time()==1){
								the_params.width = dip2px(mContext, 70);
							}else{
								the_params.width = dip2px(mContext, 70)+length;
							}
							holder.sound_play_btn.invalidate();
						}
						
						
					}else{
						isSound = false;
						holder.sound_content.setVisibility(View.GONE);
						if(!TextUtils.isEmpty(mList.get(0).getAlbum().getTitle())){
							pic_description_state = 1;
							holder.photo_content.setVisibility(View.VISIBLE);
							final String descTxt = ToDBC(mList.get(0).getAlbum().getTitle());
							holder.photo_content.setText(descTxt);
							
							holder.photo_content.setOnLongClickListener(new OnLongClickListener() {
								public boolean onLongClick(View v) {
									String[] title = { "复制" };
									final QuickAction quickAction = new QuickAction(v, dip2px(mContext, 150));
									quickAction.setStyle(1);
									for (int i = 0; i < title.length; i++) {
										ActionItem actionItem = new ActionItem();
										actionItem.setTitle(title[i]);
										actionItem.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												clip.setText(descTxt);
												quickAction.dismiss();
											}
										});
										quickAction.addActionItem(actionItem);
									}
									quickAction.show();
									return true;
								}
							});
							
						}else{
							pic_description_state = 0;
							holder.photo_content.setVisibility(View.GONE);
						}
					}
					
					// A non-empty local path means the note has been downloaded. Only then can
					// playback start here.
					if(!TextUtils.isEmpty(mList.get(0).getAlbum().getLocal_sound_url())){
						holder.playbtn.setVisibility(View.VISIBLE);
						holder.gressbar.setVisibility(View.GONE);

						// The sound button sets this flag when no local file exists yet. On the
						// first rebind after the path appears, playback starts once and the flag
						// is cleared so it does not repeat.
						if(mList.get(0).getAlbum().isClickSoundPlayer()){
							mList.get(0).getAlbum().setClickSoundPlayer(false);
							
							final Holder holder1 = holder;
							
							// Playback starts after a 500 ms delay on the handler thread. Any
							// exception thrown inside is swallowed, so a failed start simply
							// leaves the icon unchanged.
							handler.postDelayed(new Runnable() {
								public void run() {
									try {
										if(playerUtil!=null){
											playerUtil.reset();
											playerUtil.setPlayingPath(mList.get(0).getAlbum().getLocal_sound_url());
										}

										holder1.playbtn.setBackgroundResource(R.anim.voice_play);
										AnimationDrawable animationDrawable = (AnimationDrawable) holder1.playbtn.getBackground();
										animationDrawable.start();

										playerUtil.play();
										// When playback ends, the static play icon is restored and
										// the frame animation stopped.
										playerUtil.setOnCompletionListener(new OnCompletionListener() {
											public void onCompletion(MediaPlayer mp) {
												//播放完改变动画
												holder1.playbtn.setBackgroundResource(R.drawable.ico_voice_upload_play);
												animationDrawable.stop();
											}
										});

									} catch (Exception e) {}
								}
							}, 500);



						}
						
						
					}
					
					
					
					
					// Joins the permission names with commas and no trailing comma. For example,
					// ["A","B"] becomes "A,B". A null array yields an empty string.
					String seelimitName = "";
					if (mList.get(0).getAlbum().getPermissionStr() != null) {
						for (int i = 0; i < mList.get(0).getAlbum().getPermissionStr().length; i++) {
							if (i == mList.get(0).getAlbum().getPermissionStr().length - 1) {
								seelimitName += mList.get(0).getAlbum().getPermissionStr()[i];
							} else {
								seelimitName += mList.get(0).getAlbum().getPermissionStr()[i] +",";
							}
						}
					}

					// p_type 1 lists the friends who may see the album and p_type 2 marks it
					// private. p_type 3 lists the friends who may not see it. For types 1 and 3
					// the line is hidden when permissionNum is 0, and any other type hides it too.
					if (mList.get(0).getAlbum().getP_type() == 1) {
						if (mList.get(0).getAlbum().getPermissionNum() == 0) {
							holder.seelimited_txt.setVisibility(View.GONE);
						} else {
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							holder.seelimited_txt.setText(ToDBC("本照片设置了"	+ seelimitName + "共" + mList.get(0).getAlbum().getPermissionNum() + "位好友可见"));
						}
					} else if (mList.get(0).getAlbum().getP_type() == 2) {
						holder.seelimited_txt.setVisibility(View.VISIBLE);
						holder.seelimited_txt.setText("私有照片，所有人不可见");
					} else if (mList.get(0).getAlbum().getP_type() == 3) {
						if (mList.get(0).getAlbum().getPermissionNum() == 0) {
							holder.seelimited_txt.setVisibility(View.GONE);
						} else {
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							holder.seelimited_txt.setText(ToDBC("本照片设置了" + seelimitName	+ "共" + mList.get(0).getAlbum().getPermissionNum() + "位好友不可见"));
						}
					} else {
						holder.seelimited_txt.setVisibility(View.GONE);
					}
					
					// Opens the activity's input panel for a comment on the album. It is in voice
					// mode (1) when the album has a voice description and text mode (0) otherwise.
					holder.send_btn.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							mContext.initRecordClick(1, isSound, 0);
							if(isSound)
								mContext.recLinstener.setTextOrSound(1, null);
							else
								mContext.recLinstener.setTextOrSound(0, null);
							mContext.frame_sound.setVisibility(View.VISIBLE);
						}
					});
					
					
					
					// Only the album owner gets a menu here. Taps by other users do nothing.
					holder.the_photo_message.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if(Global.userInfo.id.equals(mList.get(0).getAlbum().getUser().id)){
								final QuickAction quickAction = new QuickAction(v);
								quickAction.setStyle(2);

								String[] title = null;
								
								// Item titles depend on pic_description_state. The index of the
								// tapped item, not its title, goes to doForThePicDescription,
								// which reads the same state to decide. For example, in state 2,
								// index 2 is the delete-voice item.
								if(pic_description_state==0){
									title = new String[] { "添加文字", "添加语音" };
								}
								
								if(pic_description_state==1){
									title = new String[] { "修改文字", "换语音描述" };
								}
								
								if(pic_description_state==2){
									title = new String[] { "换文字描述", "修改语音", "删除语音" };
								}
	
								for (int i = 0; i < title.length; i++) {
									ActionItem actionItem = new ActionItem();
									actionItem.setTitle(title[i]);
									final int temp_i = i;
									actionItem.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											doForThePicDescription(temp_i);
											quickAction.dismiss();
										}
									});
									quickAction.addActionItem(actionItem);
								}
								quickAction.show();
								return;
							}
						}
					});
					
					
					final Holder holder1 = holder;
					// Album voice button. Without a local file it shows the progress bar, sets the
					// click flag and rebinds, so the block above starts playback once the path is
					// filled. With a file it toggles playback after 500 ms.
					holder.sound_play_btn.setOnClickListener(new OnClickListener() {public void onClick(View v) {
						if(TextUtils.isEmpty(mList.get(0).getAlbum().getLocal_sound_url())){
							holder1.playbtn.setVisibility(View.GONE);
							holder1.gressbar.setVisibility(View.VISIBLE);
							mList.get(0).getAlbum().setClickSoundPlayer(true);
							notifyDataSetChanged();
						}else{
							handler.postDelayed(new Runnable() {
								public void run() {
									try {
										// If the player is already playing, replay() is called and
										// the icon goes back to static. Otherwise the player is
										// reset to the local file and playback starts with the
										// animated icon.
										if(playerUtil!=null&&playerUtil.isPlaying()){
											holder1.playbtn.setBackgroundResource(R.drawable.ico_voice_upload_play);
											// 停止播放
											playerUtil.replay();
										}else if(playerUtil!=null&&!playerUtil.isPlaying()){

											if(playerUtil!=null){
												playerUtil.reset();
												playerUtil.setPlayingPath(mList.get(0).getAlbum().getLocal_sound_url());
											}

											holder1.playbtn.setBackgroundResource(R.anim.voice_play);
											AnimationDrawable animationDrawable = (AnimationDrawable) holder1.playbtn.getBackground();
											animationDrawable.start();

											playerUtil.play();
											playerUtil.setOnCompletionListener(new OnCompletionListener() {
												public void onCompletion(MediaPlayer mp) {
													//播放完改变动画
													holder1.playbtn.setBackgroundResource(R.drawable.ico_voice_upload_play);
													animationDrawable.stop();
												}
											});
										}

									} catch (Exception e) {}
								}
							}, 500);
						}	
						
					}});
				}
			}else{
				holder.photomessage.setVisibility(View.GONE);
			}
			
		}else{
			// A comment row: the photo and album panels are hidden and the comment layout is
			// shown.
			holder.photomessage.setVisibility(View.GONE);
			holder.messagelist.setVisibility(View.VISIBLE);
			holder.image_linear.setVisibility(View.GONE);
			// PhotoState "0" draws the deleted placeholder with only the floor number and time.
			// Local deletes and un-likes set this value.
			if("0".equals(mList.get(position).getPhotoState())){
				holder.normal_msg.setVisibility(View.GONE);
				holder.del_msg.setVisibility(View.VISIBLE);
				// Floor numbers count down from the newest comment. With floor 10 and PhotoNum 3,
				// position 3 shows floor 10 and position 5 shows floor 8.
				holder.delete_house_num.setText((mContext.floor-(position-mContext.PhotoNum))+"楼");
				holder.delete_time.setText(TimeUtil.converTime(mList.get(position).getCreate_date()));
			}else{
				holder.normal_msg.setVisibility(View.VISIBLE);
				holder.del_msg.setVisibility(View.GONE);
				if(mList.get(position).getCommentUser()!=null){
					iconDownloader.download(mList.get(position).getCommentUser().getIcon("ah"), holder.msg_icon);
					holder.msg_user_name.setText(mList.get(position).getCommentUser().getNickname());
					holder.msg_house_num.setText((mContext.floor-(position-mContext.PhotoNum))+"楼");
					holder.msg_time.setText(TimeUtil.converTime(mList.get(position).getCreate_date()));

					
					// A "like" entry shows fixed grey text with no voice bubble. A "review" entry
					// shows its content in white. Any other state shows empty text.
					if ("like".equals(mList.get(position).getState())) {
						holder.msg_msg.setText("喜欢了这张照片");
						holder.sound_content2.setVisibility(View.GONE);
						holder.msg_msg.setTextColor(Color.parseColor("#808080"));
					} else if ("review".equals(mList.get(position).getState())) {
						holder.msg_msg.setTextColor(Color.parseColor("#ffffff"));
						
						String str = "";
						// pri_review 1 prefixes the text with the private-message label. Any other
						// value adds nothing.
						switch (mList.get(position).getPri_review()) {
						case 0:
							str = "";
							break;
						case 1:
							str = "私密留言:";
							break;
						default:
							break;
						}
						if (!TextUtils.isEmpty(mList.get(position).getContent())) {
							str += mList.get(position).getContent();
						}
						// ToDBC replaces characters one for one, so the label keeps its 5
						// characters (4 plus the colon). The grey span over indexes 0 to 5 covers
						// exactly that prefix.
						if (str.contains("私密留言:")) {
							SpannableString ss = new SpannableString(ToDBC(str));
							ss.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.msg_msg.setText(ss);
						} else {
							holder.msg_msg.setText(ToDBC(str));
						}
						
						// Sized like the album bubble but with return_SoundLength2, which sets
						// aside more fixed width. A sound time of 0 hides the bubble.
						if(mList.get(position).getSound_time()!=0){
							holder.sound_content2.setVisibility(View.VISIBLE);
							
							holder.sound_txt2.setText(mList.get(position).getSound_time()+"〃");
							int length = return_SoundLength2(mList.get(position).getSound_time());
							ViewGroup.LayoutParams the_params = holder.sound_play_btn2.getLayoutParams();
							if(mList.get(position).getSound_time()==1){
								the_params.width = dip2px(mContext, 70);
							}else{
								the_params.width = dip2px(mContext, 70)+length;
							}
							holder.sound_content2.invalidate();
						}else{
							holder.sound_content2.setVisibility(View.GONE);
						}
						
					} else {
						holder.msg_msg.setText("");
						holder.msg_msg.setTextColor(Color.parseColor("#ffffff"));
						holder.sound_content2.setVisibility(View.GONE);
					}
					
					holder.msg_icon.setOnClickListener(new OnClickListener() {public void onClick(View v) {
						IntentUtils.jump2UserPhotoList(mContext, mList.get(position).getCommentUser().id, 
								mList.get(position).getCommentUser().getNickname(), mList.get(position).getCommentUser().status);
					}});
					
				}
			}

			// The delete button appears only on the viewer's own "review" comments. Own likes and
			// other users' comments hide it.
			if(mList.get(position).getCommentUser()!=null&&Global.userInfo.id.equals(mList.get(position).getCommentUser().id)&&"review".equals(mList.get(position).getState())){
				holder.msg_delete_btn.setVisibility(View.VISIBLE);
				holder.msg_delete_btn.setOnClickListener(new OnClickListener() {public void onClick(View v) {
					clickForDeleteMessage(position);						        
				}});
			}else{
				holder.msg_delete_btn.setVisibility(View.GONE);
			}
			
			final Holder holder1 = holder;
			// Comment voice button. With no local file it shows the progress bar and starts a
			// download thread, which then plays the note. With a file it toggles or switches
			// playback on the handler.
			holder.sound_play_btn2.setOnClickListener(new OnClickListener() {public void onClick(View v) {
				if(TextUtils.isEmpty(mList.get(position).getLocal_sound_url())){

					holder1.playbtn2.setVisibility(View.GONE);
					holder1.gressbar2.setVisibility(View.VISIBLE);

					downSoundThread mDSthread = new downSoundThread(mList.get(position).getSound_url(),position,holder1);
					mDSthread.start();

				}else{
					try {
						if(playerUtil!=null&&playerUtil.isPlaying()){
							handler.post(new Runnable() {
								public void run() {
									playerUtil.replay();
									// The same row stops playing and gets its static icon back. A
									// different row stops the current sound, finds the old row's
									// icon by its "sound" tag and resets it, then starts this row.
									if(playStatePosition==position){
										holder1.playbtn2.setBackgroundResource(R.drawable.ico_voice_upload_play);
									}else{
										// The tagged view may have scrolled out and been recycled.
										// In that case findViewWithTag returns null and only the
										// new sound starts.
										ImageView img = (ImageView) mContext.listview.findViewWithTag("sound"+playStatePosition);
										if(img!=null){
											img.setBackgroundResource(R.drawable.ico_voice_upload_play);
											if(holder1.animations!=null)
												holder1.animations.stop();
										}
										playTheSound(holder1,position);
									}
								}
							});
						}else if(playerUtil!=null&&!playerUtil.isPlaying()){
							handler.post(new Runnable() {
								public void run() {
									playTheSound(holder1,position);
								}
							});
						}else{
							// Reached when no player was supplied.
							Toast.makeText(mContext, "音频文件下载失败！", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {}
				}

			}});

			// Tapping another user's comment opens a reply: voice mode when the comment has a
			// sound URL, otherwise text mode. Text replies are pre-filled with a reply prefix and
			// the commenter's nickname, and use the private box when the comment was private. The
			// viewer's own comments ignore the tap.
			holder.normal_msg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mList.get(position).getCommentUser() != null && !Global.userInfo.id.equals(mList.get(position).getCommentUser().id)) {
						if (!TextUtils.isEmpty(mList.get(position).getSound_url())) {
							mContext.initRecordClick(2, true, position);
							mContext.recLinstener.setTextOrSound(1, null);
						} else {
							if (mList.get(position).getPri_review() == 1) {
								mContext.setPrivateMessageBox(true);
							} else {
								mContext.setPrivateMessageBox(false);
							}
							mContext.initRecordClick(2, false, position);
							mContext.recLinstener.setTextOrSound(0, "回复"+ mList.get(position).getCommentUser().nickname + ":");
						}
						mContext.frame_sound.setVisibility(View.VISIBLE);
					}
				}
			});
			
			// 留言长按
			holder.normal_msg.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View v) {
					final QuickAction quickAction = new QuickAction(v, dip2px(mContext, 150));

					String[] title;
					int[] titleForInt;
					// Menu table. Another user's like offers copy. Another user's voice comment
					// offers report, and another user's text comment offers report and copy. Own
					// voice comments offer delete, and own text comments offer delete and copy. A
					// null comment user counts as another user.
					if (mList.get(position).getCommentUser() == null || !Global.userInfo.id.equals(mList.get(position).getCommentUser().id)) {
						if ("like".equals(mList.get(position).getState())) {
							title = new String[] { "复制" };
							titleForInt = new int[]{ COPY_MESSAGE };
						} else if (!TextUtils.isEmpty(mList.get(position).getSound_url())) {
							title = new String[] { "举报" };
							titleForInt = new int[]{ REPORT_MESSAGE };
						} else {
							title = new String[] { "举报", "复制" };
							titleForInt = new int[]{ REPORT_MESSAGE, COPY_MESSAGE};
						}
					} else {
						if (!TextUtils.isEmpty(mList.get(position).getSound_url())) {
							title = new String[] { "删除" };
							titleForInt = new int[]{ DELETE_MESSAGE };
						} else {
							title = new String[] { "删除", "复制" };
							titleForInt = new int[]{ DELETE_MESSAGE, COPY_MESSAGE};
						}
					}
					quickAction.setStyle(1);
					for (int i = 0; i < title.length; i++) {
						ActionItem actionItem = new ActionItem();
						actionItem.setTitle(title[i]);
						final int x = i;
						// Titles and codes are parallel arrays. Item x passes code is[x], so
						// display order and action stay matched.
						final int[] is = titleForInt;
						actionItem.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// Copy uses the text currently shown in the row, including any
								// private prefix, not the raw content.
								clickForMessageLongClick(position,is[x],holder1.msg_msg.getText().toString());
								quickAction.dismiss();
							}
						});
						quickAction.addActionItem(actionItem);
					}
					quickAction.show();
					return true;
				}
			});
			
		}
		return convertView;
	}
	
	
	
	
	

	/**
	 * In states 0 and 1, index 0 picks text and index 1 picks voice, and the input panel opens in
	 * that mode. An index outside those leaves descriptionType unchanged and still opens the
	 * panel. In state 2, index 2 asks for confirmation and then clears the voice note through the
	 * activity.
	 */
	public void doForThePicDescription(int i){
		if(pic_description_state == 0){
			switch (i) {
			case 0://文字
				mContext.descriptionType = 0;
				break;
			case 1://语音
				mContext.descriptionType = 1;
				break;
			default:
				break;
			}
			
			
			
			mContext.recLinstener.setTextOrSound(mContext.descriptionType, null);
			mContext.frame_sound.setVisibility(View.VISIBLE);
		}
		
		if(pic_description_state==1){//换文字				
			switch (i) {
			case 0://文字
				mContext.descriptionType = 0;
				break;
			case 1://语音
				mContext.descriptionType = 1;
				break;
			default:
				break;
			}
			mContext.recLinstener.setTextOrSound(mContext.descriptionType, null);
			mContext.frame_sound.setVisibility(View.VISIBLE);
		}
		
		// The voice choices open the panel inside each case, so index 2 (delete) shows only the
		// confirmation dialog and never opens the input panel.
		if(pic_description_state==2){//换语音	
			switch (i) {
			case 0://文字
				mContext.descriptionType = 0;
				mContext.recLinstener.setTextOrSound(mContext.descriptionType, null);
				mContext.frame_sound.setVisibility(View.VISIBLE);
				break;
			case 1://语音
				mContext.descriptionType = 1;
				mContext.recLinstener.setTextOrSound(mContext.descriptionType, null);
				mContext.frame_sound.setVisibility(View.VISIBLE);
				break;
				
			case 2://删除
				new AlertDialog.Builder(mContext).setTitle("提示")
				 .setMessage("确认删除语音描述吗?")
				 .setPositiveButton("确定",new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					 mContext.startClearSoundMadeThread();
					 dialog.cancel();
					 }
				 })
				 .setNegativeButton("取消",new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.cancel();
				    }
				 }).show();
				break;
			default:
				break;
			}
		}

	}

	// 全角字符转半角
	public static String ToDBC(String input) {
		// Returns null for null or empty input. Callers pass the result straight to setText.
		if(!TextUtils.isEmpty(input)){
			char[] c = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				// The ideographic space U+3000 (12288) becomes an ASCII space (32).
				if (c[i] == 12288) { // 空格
					c[i] = (char) 32;
					continue;
				}
				// Full-width forms U+FF01 to U+FF5E map to ASCII by subtracting 0xFEE0 (65248).
				// For example, full-width 'Ａ' (65313) becomes 'A' (65).
				if (c[i] > 65280 && c[i] < 65375) {
					c[i] = (char) (c[i] - 65248);
				}
			}
			return new String(c);
		}else{
			return null;
		}
	} 
	
	

    /**
     * On confirmation, marks the comment deleted in memory and refreshes at once, so the row shows
     * the placeholder without waiting for the server request.
     */
    public void clickForDeleteMessage(final int position) {
		AlertDialog.Builder messageDetailsBuilder = new AlertDialog.Builder(mContext);
		messageDetailsBuilder.setTitle("确定要删除此条消息吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Must be written before the thread starts, because PostToMsgThread reads this
				// field rather than taking the id as an argument.
				del_msg_id = mList.get(position).getId() + "";
				PostToMsgThread postTomsg = new PostToMsgThread(DEL_MSG,null);
				postTomsg.start();
				mList.get(position).setPhotoState("0");
				dialog.cancel();
				notifyDataSetChanged();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		messageDetailsBuilder.show();
	}

    //举报路人
	public void clickForReportMessage() {
		LayoutInflater factory = LayoutInflater.from(mContext);
		AlertDialog.Builder builders = new AlertDialog.Builder(mContext);
		final View textEntryView = factory.inflate(R.layout.dialog_layout, null);
		final EditText report_edittext = (EditText) textEntryView.findViewById(R.id.edit);
		builders.setTitle("确定要举报此人吗？");
		builders.setView(textEntryView);
		builders.setPositiveButton("举报", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (!TextUtils.isEmpty(report_edittext.getText().toString().trim())) {
					message_content = null;
					message_content = report_edittext.getText().toString().trim();
					
					ReportPeopleThread report = new ReportPeopleThread();
					report.start();
				}
			}
		});
		builders.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog aldlog = builders.create();
		aldlog.show();

	}
	
	// 留言长按菜单项处理
	public void clickForMessageLongClick(int position,int title,String message_txt) {
		switch (title) {
		case COPY_MESSAGE:
			if (!TextUtils.isEmpty(message_txt)) {
				clip.setText(message_txt);
			}
			break;
		case DELETE_MESSAGE:
			clickForDeleteMessage(position);
			break;
		case REPORT_MESSAGE:
			clickForReportMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the photo long-press menu. The album owner gets 7 entries, including @-mention and
	 * delete. Others get 6, with report in place of those two. Each icon's drawable id doubles as
	 * the action code passed to ClickByMenu.
	 */
	private void showMenu(View view) {
		int[] picItem;
		String[] title;
		QuickAction quickAction = new QuickAction(view, dip2px(mContext, 150));
		// owner of photo
		if (Global.userInfo.id.equals(mList.get(0).getAlbum().getUser().getId())) {
			// The order of titles must match the order of icons in picItem. Entry i shows title[i]
			// and acts on picItem[i].
			title = new String[] {"转发到", "@提醒", "照片位置", "保存到", "删除", "微信好友", "微信朋友圈"};
			picItem = new int[] { R.drawable.ico_popmenu_shareto, R.drawable.ico_popmenu_friend,
					R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save, R.drawable.ico_popmenu_del, R.drawable.ico_popmenu_weixin, R.drawable.ico_popmenu_wxfriend };
		} else {
			title = new String[] { "转发到", "照片位置", "保存到", "举报", "微信好友", "微信朋友圈"};
			picItem = new int[] { R.drawable.ico_popmenu_shareto, R.drawable.ico_popmenu_location, R.drawable.ico_popmenu_save, 
						R.drawable.ico_popmenu_report, R.drawable.ico_popmenu_weixin, R.drawable.ico_popmenu_wxfriend };
		}
		quickAction.setStyle(2);
		for (int i = 0; i < title.length; i++) {
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			final int x = i;
			actionItem.setIcon(mContext.getResources().getDrawable(picItem[i]));
			final int[] is = picItem;
			actionItem.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ClickByMenu(is[x], view);
					quickAction.dismiss();
				}
			});
			quickAction.addActionItem(actionItem);
		}
		quickAction.show();
	}

	/**
	 * Dispatches on the drawable id of the chosen entry. Save, location and the share entries read
	 * the fields set by the last long press, such as ClickPhotoNum, photoid and the coordinates.
	 */
	private void ClickByMenu(int select, View view) {
		Intent intent = new Intent();
		switch (select) {
		case R.drawable.ico_popmenu_shareto:
			SecondMenu(view); // 二级菜单
			break;
		case R.drawable.ico_popmenu_friend:
			intent.setClass(mContext, SelfContactActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", "选择要邀请的好友");
			intent.putExtra("checktips", true);
			intent.putExtra("contactSelect", true);
			mContext.startActivityForResult(intent, 100); // 选择好友 回来后处理
			break;
		case R.drawable.ico_popmenu_del:
			DelPhoto();
			break;
		case R.drawable.ico_popmenu_location:
			// Scales degrees to integer millionths, as map points expect. For example, 31.2304
			// becomes 31230400.
			int int_lat = (int) (double_lat * 1E6);
			int int_lng = (int) (double_lng * 1E6);
			intent.putExtra("lat", int_lat);
			intent.putExtra("lng", int_lng);
			intent.putExtra("userid", Global.userInfo.id);
			intent.putExtra("photoid", photoid);
			
			try {
				// Probes for the Google Maps class. When it is missing, the exception path opens
				// the alternative map screen with the same extras. Both paths show a toast instead
				// when both coordinates are 0.
				Class.forName("com.google.android.maps.MapActivity");
				intent.setClass(mContext, PhotoToMap.class);
				if(int_lat==0&&int_lng==0){
					GlobalUtil.shortToast(mContext, mContext.getString(R.string.no_getPhoto_latlng));
				}else{
					mContext.startActivity(intent);
				}
			} catch (Exception e) {
				intent.setClass(mContext, GDPhotoToMap.class);
				if(int_lat==0&&int_lng==0){
					GlobalUtil.shortToast(mContext, mContext.getString(R.string.no_getPhoto_latlng));
				}else{
					mContext.startActivity(intent);
				}
			}
			break;
		case R.drawable.ico_popmenu_save:
			// Saving needs an image name for the photo. Without one, the failure toast is shown at
			// once and no thread starts.
			if(mList.get(ClickPhotoNum)!=null&&mList.get(ClickPhotoNum).getName()!=null){
				SavePhotoThread savePhotoThread = new SavePhotoThread();
				savePhotoThread.start();
			}else{
				final Toast toast = Toast.makeText(mContext, "对不起！保存失败！请检查网络或手机sdcard！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.drawable.ico_popmenu_report:
			clickForReportMessage();
			break;
		case R.drawable.ico_popmenu_weixin:
			String url = null;
			// Shares the "b" variant of the image to a WeChat chat. A usage statistics request
			// runs on its own thread before the send thread starts.
			if(mList.get(ClickPhotoNum)!=null&&mList.get(ClickPhotoNum).getName("b")!=null){
				url = mList.get(ClickPhotoNum).getName("b");
			}
			if(url!=null){
				WEIXIN_STATISTICS_INTERFACE weixin_statistics = new WEIXIN_STATISTICS_INTERFACE();
				weixin_statistics.start();
				
				WeiXinToFriend weixinfriend = new WeiXinToFriend(url);
				weixinfriend.start();
			}
			break;
		case R.drawable.ico_popmenu_wxfriend:
			String urls = null;
			if(mList.get(ClickPhotoNum)!=null&&mList.get(ClickPhotoNum).getName("b")!=null){
				urls = mList.get(ClickPhotoNum).getName("b");
			}
			// The timeline share starts both threads even when no "b" URL was found.
			WEIXIN_STATISTICS_INTERFACE weixin_statistics = new WEIXIN_STATISTICS_INTERFACE();
			weixin_statistics.start();
			
			WeiXinPicToRound mWeiXinPicToRound = new WeiXinPicToRound(urls);
			mWeiXinPicToRound.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Second-level share menu with four weibo-style services. Their drawable ids serve as codes
	 * for ClickToWeibo.
	 */
	private void SecondMenu(View view) {
		final QuickAction quickAction = new QuickAction(view, dip2px(mContext, 150));
		String[] title = new String[] { "新浪微博", "腾讯微博", "Q空间", "人人网" };
		final int[] picItem = new int[] { R.drawable.ico_popmenu_sina, R.drawable.ico_popmenu_tqq, R.drawable.ico_popmenu_qzone, 
				R.drawable.ico_popmenu_renren };
		quickAction.setStyle(2);
		for (int i = 0; i < title.length; i++) {
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);
			final int x = i;
			actionItem.setIcon(mContext.getResources().getDrawable(picItem[i]));
			actionItem.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ClickToWeibo(picItem[x]);
					quickAction.dismiss();
				}
			});
			quickAction.addActionItem(actionItem);
		}
		quickAction.show();
	}

	/**
	 * A unique id for an SDK request: the type followed by the current milliseconds, for example
	 * "img" plus the millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : String.valueOf(type)+ String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Runs on a WeiXinToFriend thread because it opens a network stream. It sends the full image
	 * to a chat with a quarter-size thumbnail. When the installed client cannot take messages, a
	 * dialog is posted to the UI thread.
	 */
	public void sengImg(final String url) {
		if(mContext.isToWXMessage){
			try {
				Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
			    WXImageObject imgObj = new WXImageObject(bmp);
			    WXMediaMessage msg = new WXMediaMessage();
			    msg.mediaObject = imgObj;

			    // A quarter of each side. For example, an 800x600 image gives a 200x150 thumbnail.
			    // The original is recycled once it has been scaled.
			    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/4, bmp.getHeight()/4, true);
			    bmp.recycle();
			    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			    SendMessageToWX.Req req = new SendMessageToWX.Req();
			    req.transaction = buildTransaction("img");
			    req.message = msg;
			    req.scene = SendMessageToWX.Req.WXSceneSession;
			    mContext.api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			mContext.runOnUiThread(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.create().show();
				}
			});
		}
		
	}
	
	/**
	 * Sends a web link to a chat, titled with the photo description or an empty string. Runs on
	 * WeiXinLinkThread. Only URL and IO failures are caught, and anything else ends the thread.
	 */
	public void sendWebUrlToWeiXinFriend(String weburl,String imgurl){
		if(mContext.isToWXMessage){
			try {
				WXWebpageObject webpage = new WXWebpageObject(weburl);
				WXMediaMessage msg = new WXMediaMessage(webpage);
				if(mList.get(0).getmPhotoVO().getPhoto()!=null&&mList.get(0).getmPhotoVO().getPhoto().description!=null){
					msg.title = mList.get(0).getmPhotoVO().getPhoto().description;
				}else{
					msg.title = "";
				}
				msg.description = "";

				Bitmap bmp = BitmapFactory.decodeStream(new URL(imgurl).openStream());
				Bitmap thumb = Bitmap.createScaledBitmap(bmp, (bmp.getWidth()/4), (bmp.getHeight()/4), true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				mContext.api.sendReq(req);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			mContext.runOnUiThread(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.create().show();
				}
			});
		}
		
	}
	
	//分享微信朋友圈
    public void sendImageToWeiXinLinkFriendRound(String weburl,String imgurl){
    	// Timeline link share, gated on isToFriend rather than isToWXMessage. The description
    	// comes from element 0's photo when every link in the chain is non-null.
    	if(mContext.isToFriend){
    		try {
    			WXWebpageObject webpage = new WXWebpageObject();
    			webpage.webpageUrl = weburl;
    			WXMediaMessage msg = new WXMediaMessage(webpage);
    			msg.title = "";
    			msg.description = "";
    			if(mList.get(0)!=null&&mList.get(0).getmPhotoVO()!=null&&mList.get(0).getmPhotoVO().getPhoto()!=null&&mList.get(0).getmPhotoVO().getPhoto().description!=null){
    				msg.description = mList.get(0).getmPhotoVO().getPhoto().description;
    			}
    			Bitmap bmp = BitmapFactory.decodeStream(new URL(imgurl).openStream());
    			// The thumbnail is forced to 150x150 whatever the source aspect ratio.
    			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
    			bmp.recycle();
    			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图

    			SendMessageToWX.Req req = new SendMessageToWX.Req();
    			req.transaction = buildTransaction("webpage");
    			req.message = msg;
    			req.scene = SendMessageToWX.Req.WXSceneTimeline;
    			mContext.api.sendReq(req);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
		}else{
			mContext.runOnUiThread(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.create().show();
				}
			});
		}
    }
    
	//分享微信朋友圈
    public void sendImageToWeiXinPicFriendRound(String url){
    	// Timeline image share. The image is referenced by URL, and the same URL is also
    	// downloaded here only to build the 150x150 thumbnail.
    	if(mContext.isToFriend){
			try {
				WXImageObject imgObj = new WXImageObject();
				imgObj.imageUrl = url;

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
	    		Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
				// 设置缩略图
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
	    		bmp.recycle();
	    		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  

	    		SendMessageToWX.Req req = new SendMessageToWX.Req();
	    		req.transaction = buildTransaction("img");
	    		req.message = msg;
	    		req.scene = SendMessageToWX.Req.WXSceneTimeline;
	    		mContext.api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}	    	
			
		}else{
			mContext.runOnUiThread(new Runnable() {
				public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("微信版本过低");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.create().show();
				}
			});
		}
    }
    
    /**
     * With a stored token for the chosen service, opens the community screen with the photo id and
     * the "hl" image link. Without one, it offers to bind the account first. A successful binding
     * posts the token through POST_WEIBO_STATE_INTERFACE, and the handler then opens the same
     * screen.
     */
    private void ClickToWeibo(int select) {
		switch (select) {
		case R.drawable.ico_popmenu_sina:
			if (Global.switchvo.sina_token_key != null && !"".equals(Global.switchvo.sina_token_key)) {
				Intent intent = new Intent(mContext, CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(ClickPhotoNum).getName("hl"));
				mContext.startActivity(intent);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定新浪微博");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!NetworkUtil.isNetworkAvailable(mContext)) {
							GlobalUtil.shortToast(mContext, "网络错误，请检查网络!");
						} else {
							// The numbers passed to WeiboUtils.show are 2 here, 3, 4 and 1 for the
							// other services. The second argument to the binding post differs by
							// service: a secret here, an open id or a blank elsewhere.
							WeiboUtils.show(mContext, 2, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onCallback(TokenVO token) {
									// Binding is posted only when a token came back. An error
									// callback does nothing.
									if (token.token != null) {
										// 刷新状态到服务器
										POST_WEIBO_STATE_INTERFACE post_weibo_state = new POST_WEIBO_STATE_INTERFACE(
												token.token, token.token_secret, token.expires_in, String.valueOf(token.userId), "sina");
										post_weibo_state.start();
									}

								}
								
								@Override
								public void onError() {
									
								}
							});
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
			break;
		case R.drawable.ico_popmenu_tqq:
			if (Global.switchvo.tencent_token_key != null && !"".equals(Global.switchvo.tencent_token_key)) {
				Intent intent = new Intent(mContext, CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(ClickPhotoNum).getName("hl"));
				mContext.startActivity(intent);

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定腾讯微博");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!NetworkUtil.isNetworkAvailable(mContext)) {
							GlobalUtil.shortToast(mContext, "网络错误，请检查网络!");
						} else {
							WeiboUtils.show(mContext, 3, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										// 刷新状态到服务器
										POST_WEIBO_STATE_INTERFACE post_weibo_state = new POST_WEIBO_STATE_INTERFACE(
												token.token, token.token_secret, token.expires_in, token.account.getName(), "qq");
										post_weibo_state.start();
									}

								}
								
								@Override
								public void onError() {
									
								}
							});
						}
					}
				});
				builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int whichButton) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
			break;
		case R.drawable.ico_popmenu_qzone:
			if (Global.switchvo.qzone_token_key != null && !"".equals(Global.switchvo.qzone_token_key)) {
				Intent intent = new Intent(mContext, CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(ClickPhotoNum).getName("hl"));
				mContext.startActivity(intent);

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定QQ空间");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int whichButton) {
						if (!NetworkUtil.isNetworkAvailable(mContext)) {
							GlobalUtil.shortToast(mContext, "网络错误，请检查网络!");
						} else {
							WeiboUtils.show(mContext, 4, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										// 刷新状态到服务器
										POST_WEIBO_STATE_INTERFACE post_weibo_state = new POST_WEIBO_STATE_INTERFACE(token.token,
												token.openId, token.expires_in, token.userinfo, "zone");
										post_weibo_state.start();
									}

								}
								
								@Override
								public void onError() {
									
								}
							});
						}
					}
				});
				builder.setNegativeButton("下次再说",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
			break;
		case R.drawable.ico_popmenu_renren:
			if (Global.switchvo.renren_token_key != null && !"".equals(Global.switchvo.renren_token_key)) {
				Intent intent = new Intent(mContext, CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(ClickPhotoNum).getName("hl"));
				mContext.startActivity(intent);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("绑定");
				builder.setMessage("还未绑定人人网");
				builder.setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int whichButton) {
						if (!NetworkUtil.isNetworkAvailable(mContext)) {
							GlobalUtil.shortToast(mContext, "网络错误，请检查网络!");
						} else {
							WeiboUtils.show(mContext, 1, new WeiboUtils.WeiboCallBack() {
								@Override
								public void onCallback(TokenVO token) {
									if (token.token != null) {
										// 刷新状态到服务器
										POST_WEIBO_STATE_INTERFACE post_weibo_state = new POST_WEIBO_STATE_INTERFACE(token.token, 
												"", token.expires_in, "", "renren");
										post_weibo_state.start();
									}

								}

								@Override
								public void onError() {
									
								}
							});
						}
					}
				});
				builder.setNegativeButton("下次再说",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int whichButton) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
			break;
		}
	}

	// 更新移动终端绑定微博相关用户信息
	private class POST_WEIBO_STATE_INTERFACE extends Thread {
		/**
		 * Posts the new binding through WeiboPostUtils and reports the result to the handler. A
		 * result of "0" sends message 1 (success toast, then opens the share screen). Any other
		 * result sends message 2 (failure toast).
		 */
		private String token_key, token_secret, expires_in, type, userinfo;

		public POST_WEIBO_STATE_INTERFACE(String access_token, String token_secret, String expires_in, String userinfo, String type) {
			this.token_key = access_token;
			this.token_secret = token_secret;
			this.expires_in = expires_in;
			this.type = type;
			this.userinfo = userinfo;
		}

		public void run() {
			WeiboPostUtils.post(mContext, type, token_key, token_secret, expires_in, userinfo, new WeiboPostUtils.CallBack() {

				@Override
				public void onCallback(ResultVO reslutvo) {
					if ("0".equals(reslutvo.result)) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			});
		}
	}

	// 微信统计接口
	class WEIXIN_STATISTICS_INTERFACE extends Thread {
		/**
		 * Fires a usage count for a WeChat share with the user and photo id, and ignores the
		 * response.
		 */
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", "weixin"));
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			params.add(new BasicNameValuePair("photoid", photoid));
			HttpFormUtil.postUrl("statistics",params,"get");
		}
	}

	/**
	 * Fetches a share link from the server and, when the parsed result carries one, sends it to a
	 * chat with the given image as thumbnail. Nothing is sent when the JSON does not parse to a
	 * link.
	 */
	class WeiXinLinkThread extends Thread {
		private String url;

		public WeiXinLinkThread(String url) {
			this.url = url;
		}

		public void run() {
			Gson gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			// This request sends "0" for both photo and album. WeiXinLinkToRound sends the real
			// photo id instead.
			params.add(new BasicNameValuePair("photoid", "0"));
			params.add(new BasicNameValuePair("albumid", "0"));
			String jsons = HttpFormUtil.postUrl("weixinLink", params, "get");
			ResultVO resultvo = gson.fromJson(jsons, ResultVO.class);
			if (resultvo != null && resultvo.link != null) {
				sendWebUrlToWeiXinFriend(resultvo.link, url);
			}
		}
	}

	/**
	 * Like WeiXinLinkThread but for the timeline. It passes the current photoid and hands the link
	 * to sendImageToWeiXinLinkFriendRound.
	 */
	class WeiXinLinkToRound extends Thread {
		String url = null;

		public WeiXinLinkToRound(String url) {
			this.url = url;
		}

		public void run() {
			Gson gson = new Gson();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			params.add(new BasicNameValuePair("photoid", photoid));
			params.add(new BasicNameValuePair("albumid", "0"));
			String jsons = HttpFormUtil.postUrl("weixinLink", params, "get");
			ResultVO resultvo = gson.fromJson(jsons, ResultVO.class);
			if (resultvo != null && resultvo.link != null) {
				sendImageToWeiXinLinkFriendRound(resultvo.link, url);
			}
		}
	}

	/**
	 * Moves the timeline image share off the UI thread, since the send method opens a network
	 * stream.
	 */
	class WeiXinPicToRound extends Thread {
		String url = null;

		public WeiXinPicToRound(String url) {
			this.url = url;
		}

		public void run() {
			sendImageToWeiXinPicFriendRound(url);
		}
	}

	/**
	 * Moves the chat image share off the UI thread for the same reason.
	 */
	class WeiXinToFriend extends Thread {
		String url = null;

		public WeiXinToFriend(String url) {
			this.url = url;
		}

		public void run() {
			sengImg(url);
		}
	}

	/**
	 * Confirms, then removes the long-pressed photo. PhotoNum is decremented first, so the
	 * photo/comment split stays correct once the list shrinks. For example, with 3 photos,
	 * deleting one leaves PhotoNum 2 and comments starting at index 2.
	 */
	private void DelPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确定要删除此照片吗？");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mContext.PhotoNum--;
				// Deleting the last photo deletes the whole album in the background and closes the
				// activity, so the list is not touched.
				if (mContext.PhotoNum == 0) {
					DelPhotoThreadForAlbum delphoto = new DelPhotoThreadForAlbum();
					delphoto.start();
					mContext.finish();
					GlobalUtil.shortToast(mContext, "删除中...");
				} else {
					DelPhotoThread delphoto = new DelPhotoThread();
					delphoto.start();
					// Removed by the index from the long press. The background thread uses
					// photoid, so the two stay in step only while no other long press occurs
					// first.
					mList.remove(ClickPhotoNum);
					handler.post(new Runnable() {
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
				dialog.cancel();
			}
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Restarts the shared player on this comment's local file and animates its play icon. The
	 * animation is kept in the holder so the completion listener, or a later switch to another
	 * row, can stop it.
	 */
	private void playTheSound(final Holder holder,final int position){
		if(playerUtil!=null){
			playerUtil.reset();
			playerUtil.setPlayingPath(mList.get(position).getLocal_sound_url());
		}

		holder.playbtn2.setBackgroundResource(R.anim.voice_play);
		playStatePosition = position; 
		// Tags the icon so a later tap on a different row can find this one with findViewWithTag
		// and reset it.
		holder.playbtn2.setTag("sound"+playStatePosition);
		holder.animations = (AnimationDrawable) holder.playbtn2.getBackground();
		holder.animations.start();

		playerUtil.play();
		playerUtil.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				//播放完改变动画
				holder.playbtn2.setBackgroundResource(R.drawable.ico_voice_upload_play);
				holder.animations.stop();
			}
		});
	}
	
	

	/**
	 * 隐藏键盘
	 */
	public void cleanKeyBoard(){
		
		// peekDecorView returns null before the window has a decor view. The keyboard is then left
		// alone.
		View view = mContext.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * 显示键盘
	 */
	public void showKeyBoard(){
		// Toggles the soft keyboard after 500 ms on a Timer thread, giving the input view time to
		// appear. Each call creates a new Timer.
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}
	
	/**
	 * Spreads the width left after 54dp and 70dp across 60 steps and multiplies by the seconds.
	 * For example, a 720px screen at density 2 gives 720-108-140=472, 472/60=7, so 10 seconds
	 * yields 70px. Integer division drops the remainder.
	 */
	private int return_SoundLength(int sound_s){
		int screen_width = Global.screen_width - dip2px(mContext, 54) - dip2px(mContext, 70);
		int length = (screen_width/60)*sound_s;
		return length;
	}
	
	/**
	 * Same scheme for comment bubbles, setting aside 50dp and 210dp. A 720px screen at density 2
	 * gives 720-100-420=200, 200/60=3, so 10 seconds yields 30px.
	 */
	private int return_SoundLength2(int sound_s){
		int screen_width = Global.screen_width -dip2px(mContext, 50) - dip2px(mContext, 210);
		int length = (screen_width/60)*sound_s;
		return length;
	}
	
	//点击点赞于未点赞
	private void insertLike(int likestate) {
		// Dispatches on the state before the tap: unliked leads to a like, liked to a confirmed
		// unlike. Any other value does nothing.
		switch (likestate) {
		case PHOTO_UNLIKE:
			unlikeDo();
			break;
		case PHOTO_LIKED:
			likedDo();
			break;
		default:
			break;
		}
	}

	//点赞
	private void unlikeDo() {
		//1、改变第一个相册对象的状态
		mList.get(0).getAlbum().setLikestate(PHOTO_LIKED);
		// Optimistic update: the count goes up by one before any request is made.
		int likeNum = mList.get(0).getAlbum().getLikenum();
		mList.get(0).getAlbum().setLikenum(likeNum+1);
		
		//2、已有自己的点赞留言则恢复显示，否则新增一条
		boolean oncelike = false;
		// Scans only the comment part of the list. Any earlier "like" entries by this user are
		// restored to visible instead of being added again.
		for (int i = mContext.PhotoNum; i < mList.size(); i++) {
			if (mList.get(i).getCommentUser()==null) continue;
			if (Global.userInfo.id.equals(mList.get(i).getCommentUser().id) 
    				&& "like".equals(mList.get(i).getState())) {
				oncelike = true;
				mList.get(i).setPhotoState("1");
			}
		}

		// With no earlier like entry, a new one is inserted at index PhotoNum, the top of the
		// comments, and floor is incremented so it gets the highest floor number.
		if (!oncelike) {
			mContext.floor++;
			Calendar calendar = Calendar.getInstance();
			long unixTimes = calendar.getTimeInMillis() / 1000; // unix时间戳
			NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
			mMessage.setCommentUser(Global.userInfo);
			// Integer.parseInt requires the user id to be a decimal int and throws
			// NumberFormatException otherwise.
			mMessage.setCommentUserId(Integer.parseInt(Global.userInfo.id));
			mMessage.setContent("");
			mMessage.setCreate_date(unixTimes);
			mMessage.setPhotoState("1");
			mMessage.setState("like");
			mList.add(mContext.PhotoNum, mMessage);
		}

		notifyDataSetChanged();

		// For an album still held in the local cache, the like is queued in the cache. Otherwise
		// PostLikeThread sends it, taking the state before the change (unliked).
		if (CacheUtil.checkPhotoIdIsCache(mList.get(0).getAlbum().getId()+"")) {
			CacheUtil.pushLikePhotoToCache(mList.get(0).getAlbum().getUuid()
					, mList.get(0).getAlbum().getId()+ "", true);
		} else {
			PostLikeThread postlike = new PostLikeThread(PHOTO_UNLIKE);
			postlike.start();
		}
	}

	//取消点赞
	private void likedDo() {
		// After confirmation, marks the album unliked and lowers the count without going below 0.
		// For example, a count of 0 stays 0. The user's like entries are set to state "0", so they
		// draw as deleted placeholders.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确定要取消赞吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						mList.get(0).getAlbum().setLikestate(PHOTO_UNLIKE);
						int likeNum = mList.get(0).getAlbum().getLikenum();
						mList.get(0).getAlbum().setLikenum(likeNum - 1 >= 0? likeNum - 1 : 0);
						notifyDataSetChanged();
						
						for(int i=mContext.PhotoNum;i<mList.size();i++){
							if (mList.get(i).getCommentUser()==null) continue;
							if(Global.userInfo.id.equals(mList.get(i).getCommentUser().id)&&"like".equals(mList.get(i).getState())){
								mList.get(i).setPhotoState("0");
							}
						}
						
						//取消赞,根据是否缓存，选择是否向服务器提交不赞请求
						// A cached album is not on the server yet; the cache keeps only likes, so
						// nothing is recorded for the unlike.
						if (!CacheUtil.checkPhotoIdIsCache(mList.get(0).getAlbum().getId()+"")) {
							PostLikeThread postlike = new PostLikeThread(PHOTO_LIKED);
							postlike.start();
						}
					}
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	// 信息处理
	private class PostToMsgThread extends Thread {
		/**
		 * The operation code. Only DEL_MSG is handled, and it reads del_msg_id at run time.
		 */
		private int select;
		private String uuid;
		public PostToMsgThread(int select, String uuid) {
			this.select = select;
			this.uuid = uuid;
		}

		/**
		 * Always sends the current user id. A delete adds the review id and ignores the response.
		 */
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			switch (select) {
			case DEL_MSG:
				params.add(new BasicNameValuePair("reviewid", del_msg_id));
				HttpFormUtil.postUrl("deleteReview", params, "get");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends the report with the user id, element 0's album id and the report text. The text is
	 * read from message_content when the thread runs.
	 */
	class ReportPeopleThread extends Thread {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			params.add(new BasicNameValuePair("albumid", mList.get(0).getAlbum().getId() + ""));
			params.add(new BasicNameValuePair("content", message_content));
			HttpFormUtil.postUrl("inform", params, "get");
		}
	}

	private int changeImageViewHeight(int width,int height){
		int Height = 0;
		    
		// Height = width available × photo height ÷ photo width, in integer arithmetic. With a
		// 720px screen at density 2 (680px available) and a 1000x750 photo, the height is 510. A
		// width of 0 throws ArithmeticException.
		Height = (Global.screen_width-dip2px(mContext, 20))*height/width;
		return Height;
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5+0.5 = 5.0, which
		// is 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * View references for one inflated row. Because rows are recycled, every bind must set any
	 * view whose state depends on the item.
	 */
	class Holder {
	private LinearLayout image_linear = null;
	private LinearLayout image_top_load_bar = null;//顶部加载动画
	private CustomImageView imageview = null;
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
	private android.widget.ImageView msg_icon = null;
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
	private android.widget.ImageView playbtn = null;
	private TextView sound_txt = null;
	private ProgressBar gressbar = null;
	private LinearLayout sound_content2 = null;
	private LinearLayout sound_play_btn2 = null;
	private android.widget.ImageView playbtn2 = null;
	private TextView sound_txt2 = null;
	private ProgressBar gressbar2 = null;
	private AnimationDrawable animations = null;
}

	/**
	 * A field initializer, so it runs when the adapter is constructed, and its messages and posts
	 * run on the looper of the thread that built the adapter. The background threads use it to
	 * reach the UI.
	 */
	Handler handler = new MyHandler(mContext) {
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// 0 refreshes the list. 1 and 2 report a social binding result, and 1 then opens the
			// share screen for the photo at ClickPhotoNum. 3 and 4 report a send result.
			switch (msg.what) {
			case 0:
				notifyDataSetChanged();
				break;
			case 1:
				GlobalUtil.shortToast(mContext, "绑定成功!");
				Intent intent = new Intent(mContext, CommunityActivity.class);
				intent.putExtra("photoid", photoid);
				intent.putExtra("pic_link", mList.get(ClickPhotoNum).getName("hl"));
				mContext.startActivity(intent);
				break;
			case 2:
				GlobalUtil.shortToast(mContext, "绑定失败!");
				break;
			case 3:
				GlobalUtil.shortToast(mContext, "发送成功!");
				break;
			case 4:
				GlobalUtil.shortToast(mContext, "发送失败!");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The default avatar, decoded in the constructor and handed to iconDownloader.
	 */
	private Bitmap defaultIcon = null;
	
	/**
	 * Static and holding the activity only through a WeakReference, so queued messages do not keep
	 * the activity alive.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;
		
		public MyHandler(Activity activity){
			mActivity = new WeakReference<Activity>(activity);
		}
		
		public void handleMessage(Message msg) {
			if(mActivity.get() == null){}
		}
	}
	
	/*删除相册中的单张照片*/
	class DelPhotoThread extends Thread {
		/**
		 * Deletes one photo by the long-pressed photoid through the cache layer, passing false. It
		 * returns without work when the album or its uuid is missing.
		 */
		public void run() {
			if (mList == null || mList.get(0) == null
					|| mList.get(0).getAlbum() == null
					|| TextUtils.isEmpty(mList.get(0).getAlbum().getUuid())) 
				return;
			CacheUtil.DelPhoto(mContext,mList.get(0).getAlbum().getUuid(),photoid,false);
		}
	}

	/*删除最后一张照片时删除整个相册*/
	class DelPhotoThreadForAlbum extends Thread {
		/**
		 * Deletes the whole album by album id, passing true. It runs when the last photo is
		 * removed.
		 */
		public void run() {
			if (mList == null || mList.get(0) == null
					|| mList.get(0).getAlbum() == null
					|| TextUtils.isEmpty(mList.get(0).getAlbum().getUuid())) 
				return;
			CacheUtil.DelPhoto(mContext,mList.get(0).getAlbum().getUuid(),mList.get(0).getAlbum().getId()+"",true);
		}
	}
	
	/**
	 * The gallery title is the current millis followed by the item's create date. If the download
	 * or the insert fails, a failure toast is shown.
	 */
	class SavePhotoThread extends Thread {
		public void run() {
			long time = System.currentTimeMillis();
			String times = String.valueOf(time);
			Bitmap save_bitmap = null;
			// The gallery title joins the current milliseconds and the item's create date with no
			// separator.
			times = times + mList.get(ClickPhotoNum).getCreate_date();

			String url = mList.get(ClickPhotoNum).getName();
			try {
				save_bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// insertImage returns null when the insert does not succeed.
			String inserted = (save_bitmap != null) ? MediaStore.Images.Media.insertImage(resolver,save_bitmap, times, "") : null;
			if (inserted != null) {
				// The URI of the saved image is kept in the adapter's uri field. The toasts go
				// through the handler because this runs off the UI thread.
				uri = Uri.parse(inserted);
				handler.post(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(mContext, "成功保存到本地相册", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			} else {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(mContext, "图片保存失败！",Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	/**
	 * Receives the like state before the tap. PHOTO_UNLIKE sends insertLike, which is skipped if
	 * the album is now cached. PHOTO_LIKED sends allofflike for the album.
	 */
	private class PostLikeThread extends Thread {
		private int likeState;

		public PostLikeThread(int likeState) {
			this.likeState = likeState;
		}

		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));

			switch (likeState) {
			case PHOTO_UNLIKE:
				params.add(new BasicNameValuePair("likeuserid", Global.userInfo.id));
				
				params.add(new BasicNameValuePair("albumid", mList.get(0).getAlbum().getId() + ""));
				
				// Checked again at run time, so an album that became cached after the tap is not
				// posted twice.
				if(!CacheUtil.checkPhotoIdIsCache(mList.get(0).getAlbum().getId()+"")){
					HttpFormUtil.postUrl("insertLike", params, "get");
				}
				break;
			case PHOTO_LIKED:
				// 请求参数
					params.add(new BasicNameValuePair("albumid", mList.get(0).getAlbum().getId() + ""));
					HttpFormUtil.postUrl("allofflike", params, "get");
				break;
			default:
				break;
			}

		}

	}
	
	/**
	 * Gets a local copy of a comment's voice file off the UI thread, then plays it with the same
	 * toggle rules as a tap on the button.
	 */
	private class downSoundThread extends Thread{
		
		String local_url;
		private String url;
		private int position;
		private Holder holder;
		
		public downSoundThread(String url,int position,Holder holder){
			this.url = url;
			this.position = position;
			this.holder = holder;
		}
		
		public void run() {
			// Asks the player utility for a local path for the remote URL. An empty result leaves
			// the progress bar showing and plays nothing.
			local_url = playerUtil.getPlayVoiceUrl(url);

			if(!TextUtils.isEmpty(local_url)){
				
				// Stores the path on the item, so later taps go straight to playback and skip the
				// download.
				mList.get(position).setLocal_sound_url(local_url);
				
				handler.post(new Runnable() {public void run(){
					holder.playbtn2.setVisibility(View.VISIBLE);
					holder.gressbar2.setVisibility(View.GONE);
				}});
				
				try {
					// The playing and not-playing branches post their work to the handler, because
					// playTheSound and the icon changes touch views.
					if(playerUtil!=null&&playerUtil.isPlaying()){
						handler.post(new Runnable() {
							public void run() {
								playerUtil.replay();
								if(playStatePosition==position){
									holder.playbtn2.setBackgroundResource(R.drawable.ico_voice_upload_play);
								}else{
									ImageView img = (ImageView) mContext.listview.findViewWithTag("sound"+playStatePosition);
									if(img!=null){
										img.setBackgroundResource(R.drawable.ico_voice_upload_play);
										if(holder.animations!=null)
											holder.animations.stop();
									}
									playTheSound(holder,position);
								}
							}
						});
					}else if(playerUtil!=null&&!playerUtil.isPlaying()){
						handler.post(new Runnable() {
							public void run() {
								playTheSound(holder,position);
							}
						});
					}else{
						Toast.makeText(mContext, "音频文件下载失败！", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {}
			}
			

		}
	}
	
	

}
