/*
 * Binds a single-photo detail screen into a ListView. Row 0 shows the photo, its owner, metadata,
 * the like button and a text or voice description; every later row shows one comment, like or
 * deleted placeholder from the same list. Taps call back into PhotoInfoActivityForSingle to open
 * its recording or reply panel, or open dialogs and QuickAction menus for copy, delete, report and
 * description edits. Likes, deletions and reports change mList in place, call
 * notifyDataSetChanged, and send requests from background threads through HttpFormUtil. Voice
 * clips play through the shared MediaPlayerUtil, and playStatePosition records which comment row
 * is playing.
 */
package com.pelrotix.apps.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.NewPhotoMessageVO;
import com.pelrotix.apps.cache.CacheUtil;
import com.pelrotix.apps.ui.activity.BlossomImageActivity;
import com.pelrotix.apps.ui.activity.PhotoInfoActivityForSingle;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LruCacheUtilsBase.ImageFetcher;
import com.pelrotix.apps.utils.MediaPlayerUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WeatherUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoInfoAdapterForSingle extends BaseAdapter {
	/**
	 * The owning activity is typed concretely because the click handlers read and write its public
	 * members (floor, frame_sound, recLinstener, listview, descriptionType).
	 */
	private PhotoInfoActivityForSingle mContext = null;
	private LayoutInflater mInflater = null;

	private Bitmap defaultImage = null;
	private Bitmap defaultIcon = null;

	/**
	 * Loads user avatars, for the photo owner in row 0 and for commenters in the other rows; the
	 * constructor sets it up with defaultIcon as the placeholder.
	 */
	public ImageDownloader iconDownloader;
	
	private long nm = 0;
	
	private boolean firstToPage = true;
	
	/**
	 * Shared with the activity: index 0 must hold the photo entry, whose getmPhotoVO() carries the
	 * photo, and each later index is one message row.
	 */
	private List<NewPhotoMessageVO> mList = null;
	
	/**
	 * Description mode of row 0, written on each bind of row 0: 0 means no description, 1 means
	 * text, 2 means voice. It picks the owner's edit-menu items and the branch taken in
	 * doForThePicDescription.
	 */
	public int pic_description_state = 0;
	
	private ClipboardManager clip = null;
	
	/**
	 * True when the photo's description is a voice clip; the send button uses it to open the panel
	 * in sound mode (1) rather than text mode (0).
	 */
	private boolean isSound = false;
	
	/**
	 * List position of the comment row whose clip was last started by playTheSound; its play icon
	 * carries the tag "sound"+position so another row can find and reset it.
	 */
	private int playStatePosition = 0;
	
	private Shader LikeTxtshader = null;
	
	/**
	 * View-holder cached in each row's tag, so findViewById runs only when a row is first
	 * inflated. One layout holds both the photo header and the message views, and getView switches
	 * their visibility by position.
	 */
	class Holder {
		private LinearLayout image_linear = null;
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
		private ImageView msg_icon = null;
		private TextView msg_user_name = null;
		private TextView msg_time = null;
		private TextView msg_msg = null;
		private TextView msg_house_num = null;
		private Button msg_delete_btn = null;
		private TextView delete_time = null;
		private TextView delete_house_num = null;
		private LinearLayout image_top_load_bar = null;
		private ProgressBar image_load_bar = null;
		private LinearLayout messagelist = null;
		private CustomTextView photo_content = null;
		
		private LinearLayout sound_content = null;
		private LinearLayout sound_content2 = null;
		private LinearLayout sound_play_btn = null;
		private ImageView playbtn = null;
		private TextView sound_txt = null;
		private ProgressBar gressbar = null;
		
		private LinearLayout sound_play_btn2 = null;
		private ImageView playbtn2 = null;
		private TextView sound_txt2 = null;
		private ProgressBar gressbar2 = null;
		
		/**
		 * Animation of this row's comment play icon, kept so that starting another row's clip can
		 * stop it.
		 */
		private AnimationDrawable animations = null;
	}

	/**
	 * Action ids for the message long-press menu. Each menu is built with a parallel array of
	 * these ids, so the tapped item's index maps to its action.
	 */
	private final int COPY_MESSAGE = 0;
	private final int DELETE_MESSAGE = 1;
	private final int REPORT_MESSAGE = 2;

	/**
	 * Report text entered in clickForReportMessage and read later by ReportPeopleThread on its own
	 * thread.
	 */
	private String message_content = null;

	private MediaPlayerUtil playerUtil;

	/**
	 * Sets only the context and the handler; the inflater, list, fetchers and clipboard keep null.
	 */
	public PhotoInfoAdapterForSingle(PhotoInfoActivityForSingle context) {
		mContext = context;
		handler = new MyHandler(mContext);
	}
	
	public PhotoInfoAdapterForSingle(PhotoInfoActivityForSingle context,
			List<NewPhotoMessageVO> mList, MediaPlayerUtil playerUtil, ImageFetcher mPicFetcher) {
		mContext = context;
		// Vertical gradient from white to grey across 20 px, clamped beyond that range.
		LikeTxtshader=new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.parseColor("#808080"), TileMode.CLAMP); 
        handler = new MyHandler(mContext);
		mInflater = LayoutInflater.from(context);
		this.clip = (ClipboardManager) context
				.getSystemService(PhotoInfoActivityForSingle.CLIPBOARD_SERVICE);
		this.playerUtil = playerUtil;
		this.mList = mList;
		this.mPicFetcher = mPicFetcher;
		defaultImage = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.blackline);
		defaultIcon = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.no_upload_head);
		// Avatar loader that falls back to defaultIcon; it is told the constructing thread, which
		// getView also runs on.
		iconDownloader = new ImageDownloader(this.mContext, defaultIcon,
				Global.defaultImgDir);
		iconDownloader.setMode(ImageDownloader.Mode.CORRECT);
		iconDownloader.setThread(Thread.currentThread());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the position itself, not the list entry; code reading items uses mList directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Turns off list-level selection and clicks for every row, so all interaction goes through the
	 * click listeners set on child views in getView.
	 */
	public boolean isEnabled(int pos){ 
        return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Lookups and one-time layout sizing (the like button and the send button) run only on
		// first inflation. A recycled view keeps those sizes and gets its content rebound below.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.photoinfo_single_item,
					null);
			holder.image_top_load_bar = (LinearLayout) convertView
					.findViewById(R.id.image_top_load_bar);
			holder.image_load_bar = (ProgressBar) convertView
					.findViewById(R.id.image_load_bar);
			holder.image_linear = (LinearLayout) convertView
					.findViewById(R.id.image_linear);
			holder.image_linear.setPadding(0, 10, 0, 1);
			holder.imageview = (CustomImageView) convertView
					.findViewById(R.id.imageview);
			holder.imageview.getImageView().setScaleType(ScaleType.FIT_XY);
			holder.imageview.setNoTitle();
			holder.photomessage = (LinearLayout) convertView
					.findViewById(R.id.photomessage);
			holder.iconimage = (ImageView) convertView
					.findViewById(R.id.iconimage);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.addfriend_btn = (Button) convertView
					.findViewById(R.id.addfriend_btn);
			holder.btn_for_zan = (LinearLayout) convertView.findViewById(R.id.btn_for_zan);
			holder.set_zan_btn = (ImageView) convertView.findViewById(R.id.set_zan_btn);
			ViewGroup.LayoutParams layout_params = holder.set_zan_btn.getLayoutParams();
			layout_params.height = LayoutParamUtils.getZhanBtnHeight();
			layout_params.width = LayoutParamUtils.getZhanBtnWidth();
			holder.set_zan_txt = (TextView) convertView.findViewById(R.id.set_zan_txt);
			
			holder.the_photo_message = (LinearLayout) convertView
					.findViewById(R.id.the_photo_message);
			holder.photo_content = (CustomTextView) convertView
					.findViewById(R.id.photo_content);
			holder.sound_content = (LinearLayout) convertView
					.findViewById(R.id.sound_content);
			holder.sound_content2 = (LinearLayout) convertView
					.findViewById(R.id.sound_content2);
			holder.photo_address_time = (TextView) convertView
					.findViewById(R.id.photo_address_time);
			holder.photo_camear_haiba = (TextView) convertView
					.findViewById(R.id.photo_camear_haiba);
			holder.seelimited_txt = (CustomTextView) convertView
					.findViewById(R.id.seelimited_txt);
			holder.send_btn = (Button) convertView.findViewById(R.id.send_btn);
			layout_params = holder.send_btn.getLayoutParams();
			layout_params.height = LayoutParamUtils.getPhotoInfoSendMsgHeight();
			layout_params.width = LayoutParamUtils.getPhotoInfoSendMsgWidth();
			
			holder.sound_play_btn = (LinearLayout) convertView.findViewById(R.id.sound_play_btn);
			holder.playbtn = (ImageView) convertView.findViewById(R.id.playbtn);
			holder.sound_txt = (TextView) convertView.findViewById(R.id.sound_txt);
			holder.gressbar = (ProgressBar) convertView.findViewById(R.id.gressbar);
			
			holder.sound_play_btn2 = (LinearLayout) convertView.findViewById(R.id.sound_play_btn2);
			holder.playbtn2 = (ImageView) convertView.findViewById(R.id.playbtn2);
			holder.sound_txt2 = (TextView) convertView.findViewById(R.id.sound_txt2);
			holder.gressbar2 = (ProgressBar) convertView.findViewById(R.id.gressbar2);

			holder.messagelist = (LinearLayout) convertView
					.findViewById(R.id.messagelist);
			holder.normal_msg = (LinearLayout) convertView
					.findViewById(R.id.normal_msg);
			holder.del_msg = (LinearLayout) convertView
					.findViewById(R.id.del_msg);
			holder.msg_icon = (ImageView) convertView
					.findViewById(R.id.msg_icon);
			holder.msg_user_name = (TextView) convertView
					.findViewById(R.id.msg_user_name);
			holder.msg_time = (TextView) convertView
					.findViewById(R.id.msg_time);
			holder.msg_msg = (TextView) convertView.findViewById(R.id.msg_msg);
			holder.msg_house_num = (TextView) convertView
					.findViewById(R.id.msg_house_num);
			holder.msg_delete_btn = (Button) convertView
					.findViewById(R.id.msg_delete_btn);
			holder.delete_time = (TextView) convertView
					.findViewById(R.id.delete_time);
			holder.delete_house_num = (TextView) convertView
					.findViewById(R.id.delete_house_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Row 0 is the photo header: it hides the message block and shows the image and photo
		// details.
		if (position == 0) {
			holder.image_top_load_bar.setVisibility(View.GONE);
			holder.imageview.setVisibility(View.VISIBLE);
			holder.messagelist.setVisibility(View.GONE);
			holder.photomessage.setVisibility(View.VISIBLE);
			holder.image_linear.setVisibility(View.VISIBLE);
			if (mList.get(position).getmPhotoVO() != null
					&& mList.get(position).getmPhotoVO().getPhoto() != null) {
				if (!TextUtils.isEmpty(mList.get(position).getmPhotoVO()
						.getPhoto().getName("p"))) {
					// With a known height, the image view's height is set from the photo's aspect
					// ratio so the list does not jump when the bitmap arrives. Example: a 1000x500
					// photo on a screen whose content width is 688 px gets a height of 344.
					if (mList.get(position).getmPhotoVO().getPhoto()
							.getHeight() != 0) {
						int mHeight = changeBitmapSize(mList.get(position)
								.getmPhotoVO().getPhoto().getWidth(),
								mList.get(position).getmPhotoVO().getPhoto()
										.getHeight());
						mPicFetcher.setImageSize(
								LayoutParamUtils
										.getViewWidth(mList.get(position)
												.getmPhotoVO().getPhoto()
												.getWidth()), mHeight);
						holder.imageview.getLayoutParams().height = mHeight;
					}
					// Uses the "p" image name both as the cache and download key and as the loaded
					// image.
					mPicFetcher.loadImage(mList.get(position).getmPhotoVO()
							.getPhoto().getName("p"), holder.imageview.getImageView());
				}
			}
			holder.imageview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// open the full-size view only once a real image has been loaded
					if (holder.imageview.getImageView().getDrawable() != null
							&& holder.imageview.getImageView().getDrawable().getIntrinsicHeight() >= 50) {
						Intent intent = new Intent(mContext, BlossomImageActivity.class);
						intent.putExtra("albumid", 0);
						// The photo id is stored as a string and parsed here, so the activity gets
						// it as an int.
						intent.putExtra("photoid", Integer.parseInt(mList.get(0)
								.getmPhotoVO().getPhoto().getId()));
						mContext.startActivity(intent);
					}
				}
			});
			// All owner and metadata binding needs the photo VO, its user, the photo and the
			// photo's user to be non-null; otherwise these views keep whatever a recycled row
			// showed.
			if (mList.get(position).getmPhotoVO() != null
					&& mList.get(position).getmPhotoVO().getUser() != null
					&& mList.get(position).getmPhotoVO().getPhoto() != null
					&& mList.get(position).getmPhotoVO().getPhoto().getUser() != null) {
				iconDownloader.download(mList.get(position).getmPhotoVO()
						.getPhoto().getUser().getIcon("ah"), holder.iconimage);
				holder.user_name.setText(mList.get(position).getmPhotoVO()
						.getPhoto().getUser().getNickname());
				holder.iconimage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						IntentUtils.jump2UserPhotoList(
								mContext,
								mList.get(position).getmPhotoVO().getPhoto()
										.getUser().id,
								mList.get(position).getmPhotoVO().getPhoto()
										.getUser().getNickname(),
								mList.get(position).getmPhotoVO().getPhoto()
										.getUser().status);
					}
				});
				
				// The add-friend button is hidden on the viewer's own photo. For others it shows
				// when the owner's status is 0 or 2, hides for 1 or 3, and any other status leaves
				// it as it was.
				if (!Global.userInfo.id.equals(mList.get(0).getmPhotoVO()
						.getPhoto().getUser().id + "")) {
					switch (mList.get(0).getmPhotoVO().getPhoto().getUser()
							.getStatus()) {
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
				} else {
					holder.addfriend_btn.setVisibility(View.GONE);
				}
				// Builds a line of time, then place, then scenery, joined by three spaces.
				// Example: a photo taken today at 09:05 in place P with scenery S gives "09:05   P
				// S".
				String addressTime = "";
				// The time is left blank when take_date is 0 or create_date cannot be converted;
				// otherwise take_date picks today (hours and minutes only), yesterday (marker plus
				// hours and minutes), or the longer date format.
				if (mList.get(0).getmPhotoVO().getPhoto().getTake_date() == 0
						|| TimeUtil.converTime(mList.get(0).getmPhotoVO()
								.getPhoto().getCreate_date()) == null) {
					addressTime = "";
				} else {
					if (TimeUtil.checkSameDay(
							System.currentTimeMillis() / 1000, mList.get(0)
									.getmPhotoVO().getPhoto().getTake_date())) {
						addressTime = TimeUtil.getHHmm(mList.get(0)
								.getmPhotoVO().getPhoto().getTake_date());
					} else {
						if (TimeUtil.converTime(
								mList.get(0).getmPhotoVO().getPhoto()
										.getTake_date()).indexOf("昨天") > -1) {
							addressTime = "昨天"
									+ " "
									+ TimeUtil.getHHmm(mList.get(0)
											.getmPhotoVO().getPhoto()
											.getTake_date());
						} else {
							addressTime = TimeUtil
									.NearFriendPageConverTime(mList.get(0)
											.getmPhotoVO().getPhoto()
											.getTake_date());
						}
					}
				}
				if (!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto()
						.getScenery())) {
					if (!TextUtils
							.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getPlace())) {
						addressTime += "   "
								+ mList.get(0).getmPhotoVO().getPhoto()
										.getPlace();
					} else {
						addressTime += "";
					}
					addressTime += "   " + mList.get(0).getmPhotoVO().getPhoto().getScenery();
				} else if (!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getPlace())) {
					addressTime += "   " + mList.get(0).getmPhotoVO().getPhoto().getPlace();
				} else {
					addressTime += "";
				}
				if (addressTime != null) {
					holder.photo_address_time.setText(addressTime);
					holder.photo_address_time.setVisibility(View.VISIBLE);
				} else {
					holder.photo_address_time.setVisibility(View.GONE);
				}
				// Camera model, altitude and temperature are joined into one line. Altitude
				// appears only above 2000 and is parsed as an int, so a non-numeric elevation
				// string throws here.
				String cameraInfo = "";
				if (!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto()
						.getDC())) {
					cameraInfo = "相机：" + mList.get(0).getmPhotoVO().getPhoto().getDC();
				}
				if (!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto()
						.getElevation())
						&& (Integer.parseInt(mList.get(0).getmPhotoVO()
								.getPhoto().getElevation())) > 2000) {
					cameraInfo += "  " + "海拔：" + mList.get(0).getmPhotoVO().getPhoto().getElevation() + "米";
				}
				// A weatherCurCode of -1 means no weather was recorded; any other code adds the
				// temperature and the unit tag from WeatherUtils.
				if (mList.get(0).getmPhotoVO().getPhoto().weatherCurCode != -1) {
					cameraInfo += " " + "气温:" + mList.get(0).getmPhotoVO().getPhoto().weatherCurTemp + WeatherUtils.getWeatherTag();
				}
				if (cameraInfo != null) {
					holder.photo_camear_haiba.setText(cameraInfo);
					holder.photo_camear_haiba.setVisibility(View.VISIBLE);
				} else {
					holder.photo_camear_haiba.setVisibility(View.GONE);
				}
				// The like count doubles as the switch for the like control. With an empty count
				// the control is only made invisible, so it keeps its space in the layout.
				if (!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getLikeNum())) {
					holder.set_zan_txt.setText(mList.get(0).getmPhotoVO().getPhoto().getLikeNum());
					// Like state 0 shows the not-liked icon; any other value shows the liked icon.
					// The same value picks the action in insertLike.
					if (mList.get(0).getmPhotoVO().getLikeState() == 0) {
						holder.set_zan_btn.setBackgroundResource(R.drawable.btn_rate_normal);
					} else {
						holder.set_zan_btn.setBackgroundResource(R.drawable.btn_rateed_normal);
					}
					holder.btn_for_zan.setVisibility(View.VISIBLE);
					holder.btn_for_zan.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							insertLike(mList.get(0).getmPhotoVO().getLikeState());
						}
					});
				} else {
					holder.btn_for_zan.setVisibility(View.INVISIBLE);
				}
				
				// A voice description takes priority over a text one: when sound_url is set, the
				// text view is hidden even if a description exists.
				if (!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getSound_url())) {
					isSound = true;
					pic_description_state = 2;
					holder.photo_content.setVisibility(View.GONE);
					holder.sound_content.setVisibility(View.VISIBLE);
					// The clip's bubble grows with its length: a 1-second clip is a fixed 70 dp,
					// and longer clips add return_SoundLength pixels. Example: at density 2 on a
					// 720 px screen, a 10-second clip is 140 + 70 = 210 px wide.
					if (mList.get(0).getmPhotoVO().getPhoto().getSound_time() != 0) {
						holder.sound_txt.setText(mList.get(0).getmPhotoVO().getPhoto().getSound_time() + "〃");
						
						int length = return_SoundLength(mList.get(0).getmPhotoVO().getPhoto().getSound_time());
						ViewGroup.LayoutParams the_params = holder.sound_play_btn.getLayoutParams();
						if (mList.get(0).getmPhotoVO().getPhoto().getSound_time() == 1) {
							the_params.width = dip2px(mContext, 70);
						} else {
							the_params.width = dip2px(mContext, 70) + length;
						}
						holder.sound_play_btn.invalidate();
					}
				} else {
					isSound = false;
					holder.sound_content.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto().getDescription())) {
						pic_description_state = 1;
						holder.photo_content.setVisibility(View.VISIBLE);
						// ToDBC turns full-width letters, digits and spaces into their ASCII forms
						// before display and copy.
						final String descTxt = ToDBC(mList.get(0).getmPhotoVO().getPhoto().getDescription());
						holder.photo_content.setText(descTxt);
						holder.photo_content.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								String[] title = { "复制" };
								final QuickAction quickAction = new QuickAction(
										v, dip2px(mContext, 150));
								quickAction.setStyle(1);
								for (int i = 0; i < title.length; i++) {
									ActionItem actionItem = new ActionItem();
									actionItem.setTitle(title[i]);
									actionItem.setOnClickListener(new OnClickListener() {
										@Override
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
					} else {
						pic_description_state = 0;
						holder.photo_content.setVisibility(View.GONE);
					}
				}
				// A clip tapped before its file was local sets clickSoundPlayer. When a later bind
				// finds the local path filled in, the flag is cleared and playback starts on its
				// own after 500 ms.
				if (!TextUtils.isEmpty(mList.get(position).getmPhotoVO().getPhoto().getLocal_sound_url())) {
					holder.playbtn.setVisibility(View.VISIBLE);
					holder.gressbar.setVisibility(View.GONE);
					if (mList.get(position).getmPhotoVO().getPhoto().isClickSoundPlayer()) {
						mList.get(position).getmPhotoVO().getPhoto().setClickSoundPlayer(false);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									if (playerUtil != null) {
										// reset then setPlayingPath must come before play() so
										// that the player drops whatever was loaded before.
										playerUtil.reset();
										playerUtil.setPlayingPath(mList.get(position).getmPhotoVO().getPhoto().getLocal_sound_url());
									}
									// The animated voice icon runs while the clip plays, and the
									// completion listener puts back the static icon.
									holder.playbtn.setBackgroundResource(R.anim.voice_play);
									final AnimationDrawable animations = (AnimationDrawable) holder.playbtn.getBackground();
									animations.start();
									playerUtil.play();
									playerUtil.setOnCompletionListener(new OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											holder.playbtn.setBackgroundResource(R.drawable.ico_voice_upload_play);
											animations.stop();
										}
									});
								} catch (Exception e) {
									
								}
							}
						}, 500);
					}
				}
				// Joins the permission names with commas and no trailing comma. Example:
				// {"A","B","C"} gives "A,B,C".
				String seelimitName = "";
				if (mList.get(0).getmPhotoVO().getPhoto().getPermissionStr() != null) {
					for (int i = 0; i < mList.get(0).getmPhotoVO().getPhoto().getPermissionStr().length; i++) {
						if (i == mList.get(0).getmPhotoVO().getPhoto().getPermissionStr().length - 1) {
							seelimitName += mList.get(0).getmPhotoVO().getPhoto().getPermissionStr()[i];
						} else {
							seelimitName += mList.get(0).getmPhotoVO().getPhoto().getPermissionStr()[i] + ",";
						}
					}
				}
				// p_type 1 and 3 show the named friends with their count, as the visible or the
				// hidden set, and hide the line when the count is 0. Type 2 shows the fixed
				// private-photo text, and any other type hides the line.
				if (mList.get(0).getmPhotoVO().getPhoto().getP_type() == 1) {
					if (mList.get(0).getmPhotoVO().getPhoto().getPermissionNum() == 0) {
						holder.seelimited_txt.setVisibility(View.GONE);
					} else {
						holder.seelimited_txt.setVisibility(View.VISIBLE);
						holder.seelimited_txt.setText(ToDBC("本照片设置了" + seelimitName + "共"+ mList.get(0).getmPhotoVO().getPhoto().getPermissionNum() + "位好友可见"));
					}
				} else if (mList.get(0).getmPhotoVO().getPhoto().getP_type() == 2) {
					holder.seelimited_txt.setVisibility(View.VISIBLE);
					holder.seelimited_txt.setText("私有照片，所有人不可见");
				} else if (mList.get(0).getmPhotoVO().getPhoto().getP_type() == 3) {
					if (mList.get(0).getmPhotoVO().getPhoto().getPermissionNum() == 0) {
						holder.seelimited_txt.setVisibility(View.GONE);
					} else {
						holder.seelimited_txt.setVisibility(View.VISIBLE);
						holder.seelimited_txt.setText(ToDBC("本照片设置了" + seelimitName + "共"+ mList.get(0).getmPhotoVO().getPhoto().getPermissionNum() + "位好友不可见"));
					}
				} else {
					holder.seelimited_txt.setVisibility(View.GONE);
				}
				// Opens the activity's input panel for a reply to the photo: mode 1, this photo's
				// isSound, position 0. Sound input is chosen when the description is a voice clip,
				// text otherwise.
				holder.send_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mContext.initRecordClick(1, isSound, 0);
						if (isSound) {
							mContext.recLinstener.setTextOrSound(1, null);
						} else {
							mContext.recLinstener.setTextOrSound(0, null);
						}
						mContext.frame_sound.setVisibility(View.VISIBLE);
					}
				});
				// Only the photo's owner gets this menu. Its items depend on
				// pic_description_state, and the tapped index goes to doForThePicDescription,
				// which reads the same state to interpret it.
				holder.the_photo_message
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (Global.userInfo.id
										.equals(mList.get(0).getmPhotoVO()
												.getPhoto().getUser().id)) {
									QuickAction quickAction = new QuickAction(v);
									quickAction.setStyle(2);
									String[] title = null;
									if (pic_description_state == 0) {
										title = new String[] {"添加文字", "添加语音"};
									}
									if (pic_description_state == 1) {
										title = new String[] {"修改文字", "换语音描述"};
									}
									if (pic_description_state == 2) {
										title = new String[] {"换文字描述", "修改语音", "删除语音"};
									}
									for (int i = 0; i < title.length; i++) {
										ActionItem actionItem = new ActionItem();
										actionItem.setTitle(title[i]);
										// Final copies let the anonymous listener capture the loop
										// index and the menu.
										final int x = i;
										final QuickAction quickAction1 = quickAction;
										actionItem.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												doForThePicDescription(x);
												quickAction1.dismiss();
											}
										});
										quickAction.addActionItem(actionItem);
									}
									quickAction.show();
								}
							}
						});
				
				// With no local file yet, the tap swaps in the progress bar, sets clickSoundPlayer
				// and rebinds. With a file, playback is switched after 500 ms: a clip already
				// playing is replayed and the idle icon restored, otherwise this clip starts.
				holder.sound_play_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(mList.get(position).getmPhotoVO().getPhoto().getLocal_sound_url())) {
							holder.playbtn.setVisibility(View.GONE);
							holder.gressbar.setVisibility(View.VISIBLE);
							mList.get(position).getmPhotoVO().getPhoto().setClickSoundPlayer(true);
							notifyDataSetChanged();
						} else {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										//音频文件存在的时候
										if (playerUtil != null && playerUtil.isPlaying()){
											//正在播放音频
											holder.playbtn.setBackgroundResource(R.drawable.ico_voice_upload_play);
											playerUtil.replay();
										} else if (playerUtil != null && !playerUtil.isPlaying()){
											//没有播放音频
											if (playerUtil != null) {
												playerUtil.reset();
												playerUtil.setPlayingPath(mList.get(position).getmPhotoVO().getPhoto().getLocal_sound_url());
											}
											holder.playbtn.setBackgroundResource(R.anim.voice_play);
											final AnimationDrawable animations = (AnimationDrawable) holder.playbtn.getBackground();
											animations.start();
											playerUtil.play();
											playerUtil.setOnCompletionListener(new OnCompletionListener() {

												@Override
												public void onCompletion(MediaPlayer mp) {
													holder.playbtn.setBackgroundResource(R.drawable.ico_voice_upload_play);
													animations.stop();
												}
											});
										} else {
											Toast.makeText(mContext, "音频文件下载失败！", Toast.LENGTH_LONG).show();
										}
									} catch (Exception e) {
										
									}
								}
							}, 500);
						}
					}
				});
			}
		} else {
			// Rows after 0 show only the message block. The last row gets 10 px of bottom padding
			// and the others none, since recycled views may carry either.
			holder.image_linear.setVisibility(View.GONE);
			holder.image_top_load_bar.setVisibility(View.GONE);
			holder.imageview.setVisibility(View.GONE);
			holder.photomessage.setVisibility(View.GONE);
			holder.messagelist.setVisibility(View.VISIBLE);
			if (position == (mList.size() - 1)) {
				holder.messagelist.setPadding(0, 0, 0, 10);
			} else {
				holder.messagelist.setPadding(0, 0, 0, 0);
			}
			// Photo state "0" marks a deleted message, which keeps its slot and shows only its
			// floor and time.
			if ("0".equals(mList.get(position).getPhotoState())) {
				holder.normal_msg.setVisibility(View.GONE);
				holder.del_msg.setVisibility(View.VISIBLE);
				// Floors count down from mContext.floor as positions go up. Example: with floor 5,
				// position 1 shows "5楼" and position 5 shows "1楼".
				holder.delete_house_num.setText((mContext.floor - position + 1) + "楼");
				holder.delete_time.setText(TimeUtil.converTime(mList.get(position).getCreate_date()));
			} else {
				holder.normal_msg.setVisibility(View.VISIBLE);
				holder.del_msg.setVisibility(View.GONE);
				iconDownloader.download(mList.get(position).getCommentUser().getIcon("ah"), holder.msg_icon);
				holder.msg_user_name.setText(mList.get(position).getCommentUser().getNickname());
				// Private comments (pri_review 1) show a blank floor label and get a prefix in
				// their text.
				if (mList.get(position).getPri_review() == 1) {
					holder.msg_house_num.setText(" ");
				} else {
					holder.msg_house_num.setText((mContext.floor - position + 1) + "楼");
				}
				holder.msg_time.setText(TimeUtil.converTime(mList.get(position).getCreate_date()));
				// State "like" rows show a fixed grey line; "review" rows show the comment text;
				// any other state shows an empty line. Both non-review branches clear the paint
				// shader.
				if ("like".equals(mList.get(position).getState())) {
					holder.msg_msg.setText("喜欢了这张照片");
					holder.msg_msg.setTextColor(Color.parseColor("#808080"));
					holder.msg_msg.getPaint().setShader(null);
					holder.sound_content2.setVisibility(View.GONE);
				} else if ("review".equals(mList.get(position).getState())){
					holder.msg_msg.setTextColor(Color.parseColor("#ffffff"));
					String messageText = "";
					switch (mList.get(position).getPri_review()) {
					case 0:
						messageText = "";
						break;
					case 1:
						messageText = "私密留言:";
						break;
					}
					if (!TextUtils.isEmpty(mList.get(position).getContent())) {
						messageText += mList.get(position).getContent();
					}
					// The first 5 characters, the private prefix, are greyed. ToDBC maps one
					// character to one character, so indices 0 to 5 still cover the prefix after
					// conversion.
					if (messageText.contains("私密留言:")) {
						SpannableString ss = new SpannableString(ToDBC(messageText));
						ss.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.msg_msg.setText(ss);
					} else {
						holder.msg_msg.setText(ToDBC(messageText));
					}
					// Same width rule as the photo clip, but with return_SoundLength2: 1 second is
					// 70 dp, longer adds its result.
					if (mList.get(position).getSound_time() != 0) {
						holder.sound_content2.setVisibility(View.VISIBLE);
						holder.sound_txt2.setText(mList.get(position).getSound_time() + "〃");
						int length = return_SoundLength2(mList.get(position).getSound_time());
						ViewGroup.LayoutParams the_params = holder.sound_play_btn2.getLayoutParams();
						if (mList.get(position).getSound_time() == 1) {
							the_params.width = dip2px(mContext, 70);
						} else {
							the_params.width = dip2px(mContext, 70) + length;
						}
						holder.sound_content2.invalidate();
					} else {
						holder.sound_content2.setVisibility(View.GONE);
					}
				} else {
					holder.msg_msg.setText("");
					holder.msg_msg.setTextColor(Color.parseColor("#ffffff"));
					holder.msg_msg.getPaint().setShader(null);
					holder.sound_content2.setVisibility(View.GONE);
				}
				holder.msg_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						IntentUtils.jump2UserPhotoList(
								mContext,
								mList.get(position).getCommentUser().id,
								mList.get(position).getCommentUser()
										.getNickname(), mList.get(position)
										.getCommentUser().status);
					}
				});
			}
			// The delete button shows only on the viewer's own "review" rows. This check runs for
			// deleted rows too, so getCommentUser() must not be null for any message row.
			if (Global.userInfo.id.equals(mList.get(position).getCommentUser().id) && "review".equals(mList.get(position).getState())) {
				holder.msg_delete_btn.setVisibility(View.VISIBLE);
				holder.msg_delete_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickForDeleteMessage(position);
					}
				});
			} else {
				holder.msg_delete_btn.setVisibility(View.GONE);
			}
			
			// Comment clips download on demand through downSoundThread, which plays them once
			// fetched. A local file plays at once through a handler post.
			holder.sound_play_btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(mList.get(position).getLocal_sound_url())) {
						holder.playbtn2.setVisibility(View.GONE);
						holder.gressbar2.setVisibility(View.VISIBLE);
						new downSoundThread(mList.get(position).getSound_url(), position, holder).start();
					} else {
						try {
							//音频文件存在的时候
							if (playerUtil != null && playerUtil.isPlaying()){
								//正在播放音频
								handler.post(new Runnable() {
									@Override
									public void run() {
										playerUtil.replay();
										// Replay on the row that is already playing restores its
										// idle icon. For another row, the earlier row's icon is
										// found by its "sound" tag, reset, and this row starts.
										if (playStatePosition == position) {
											holder.playbtn2.setBackgroundResource(R.drawable.ico_voice_upload_play);
										} else {
											//是多张照片，前面有照片在playing
											ImageView img = (ImageView) mContext.listview.findViewWithTag("sound" + playStatePosition);
											if (img != null) {
												img.setBackgroundResource(R.drawable.ico_voice_upload_play);
												if (holder.animations != null) {
													holder.animations.stop();
												}
											}
											playTheSound(holder, position);
										}
									}
								});
							} else if (playerUtil != null && !playerUtil.isPlaying()){
								//没有播放音频
								handler.post(new Runnable() {
									@Override
									public void run() {
										playTheSound(holder, position);
									} 
								});
							} else {
								Toast.makeText(mContext, "音频文件下载失败！", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							
						}
					}
				}
			});
			
			// Tapping someone else's message opens the reply panel. A voice comment is answered by
			// voice; a text comment is answered by text with a "回复<nickname>:" prefix, and the
			// private box follows the comment's pri_review. Taps on the viewer's own messages do
			// nothing.
			holder.normal_msg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Global.userInfo.id
							.equals(mList.get(position).getCommentUser().id)) {
						if (!TextUtils.isEmpty(mList.get(position).getSound_url())) {
							//回复语音评论
							mContext.initRecordClick(2, true, position);
							mContext.recLinstener.setTextOrSound(1, null);
						} else {
							if (mList.get(position).getPri_review() == 1) {
								mContext.setPrivateMessageBox(true);
							} else {
								mContext.setPrivateMessageBox(false);
							}
							mContext.initRecordClick(2, false, position);
							mContext.recLinstener.setTextOrSound(0, "回复"
									+ mList.get(position).getCommentUser()
											.nickname + ":");
						}
						mContext.frame_sound.setVisibility(View.VISIBLE);
					}
				}
			});
			// Long-press menu: own messages offer delete (plus copy for text), a like row by
			// someone else offers copy, and other comments offer report (plus copy for text).
			// Voice comments never get copy.
			holder.normal_msg.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String[] title = null;
					final QuickAction quickAction = new QuickAction(v,
							dip2px(mContext, 150));
					int[] actionIds = null;
					if (Global.userInfo.id.equals(mList.get(position)
							.getCommentUser().id)) {
						
						if (!TextUtils.isEmpty(mList.get(position).getSound_url())) {
							title = new String[] { "删除" };
							actionIds = new int[] { DELETE_MESSAGE };
						} else {
							title = new String[] { "删除", "复制" };
							actionIds = new int[] { DELETE_MESSAGE, COPY_MESSAGE };
						}
					} else {
						if ("like".equals(mList.get(position).getState())) {
							title = new String[] { "复制" };
							actionIds = new int[] { COPY_MESSAGE };
						} else {
							if (!TextUtils.isEmpty(mList.get(position).getSound_url())) {
								title = new String[] { "举报" };
								actionIds = new int[] { REPORT_MESSAGE };
							} else {
								title = new String[] { "举报", "复制" };
								actionIds = new int[] { REPORT_MESSAGE, COPY_MESSAGE };
							}
						}
					}
					quickAction.setStyle(1);
					for (int i = 0; i < title.length; i++) {
						ActionItem actionItem = new ActionItem();
						actionItem.setTitle(title[i]);
						final int x = i;
						final int[] is = actionIds;
						actionItem.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Copy takes the text shown in msg_msg, so a private comment is
								// copied with its prefix.
								clickForMessageLongClick(position, is[x],
										holder.msg_msg.getText().toString());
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
	 * Loads the main photo; set only by the four-argument constructor.
	 */
	private ImageFetcher mPicFetcher;

	/**
	 * Starts a comment clip for the given row. It records the position and tags the play icon
	 * "sound"+position so that a later tap on another row can find this icon and reset it; the
	 * stored animation is stopped on completion.
	 */
	private void playTheSound(final Holder holder, final int position) {
		if (playerUtil != null) {
			playerUtil.reset();
			playerUtil.setPlayingPath(mList.get(position).getLocal_sound_url());
		}
		holder.playbtn2.setBackgroundResource(R.anim.voice_play);
		playStatePosition = position;
		holder.playbtn2.setTag("sound"+playStatePosition);
		holder.animations = (AnimationDrawable) holder.playbtn2.getBackground();
		holder.animations.start();
		playerUtil.play();
		playerUtil.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				holder.playbtn2.setBackgroundResource(R.drawable.ico_voice_upload_play);
				holder.animations.stop();
			}
		});
	}
	
	/**
	 * Acts on a menu index from the owner's description menu, under the current
	 * pic_description_state. In states 0 and 1, index 0 opens text input and index 1 sound input.
	 * In state 2, index 2 asks before clearing the voice description through the activity.
	 */
	public void doForThePicDescription(int i) {
		if (pic_description_state == 0) {
			switch (i) {
			case 0:
				mContext.descriptionType = 0;
				break;
			case 1:
				mContext.descriptionType = 1;
				break;
			}
			mContext.recLinstener.setTextOrSound(mContext.descriptionType, null);
			// The panel is opened in mode 0 (photo description) with the descriptionType chosen
			// above; the sound flag passed is always true here.
			mContext.initRecordClick(0, true, 0);
			mContext.frame_sound.setVisibility(View.VISIBLE);
		}
		if (pic_description_state == 1) {
			switch (i) {
			case 0:
				mContext.descriptionType = 0;
				break;
			case 1:
				mContext.descriptionType = 1;
				break;
			}
			mContext.recLinstener.setTextOrSound(mContext.descriptionType, null);
			mContext.initRecordClick(0, true, 0);
			mContext.frame_sound.setVisibility(View.VISIBLE);
		}
		if (pic_description_state == 2) {
			switch (i) {
			case 0:
				mContext.descriptionType = 0;
				mContext.recLinstener.setTextOrSound(mContext.descriptionType, null);
				mContext.initRecordClick(0, true, 0);
				mContext.frame_sound.setVisibility(View.VISIBLE);
				break;
			case 1:
				mContext.descriptionType = 1;
				mContext.recLinstener.setTextOrSound(mContext.descriptionType, null);
				mContext.initRecordClick(0, true, 0);
				mContext.frame_sound.setVisibility(View.VISIBLE);
				break;
			case 2:
				new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("确认删除语音描述吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								mContext.startClearSoundMadeThread();
								dialog.cancel();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
				break;
			}
		}
	}
	
	/**
	 * Converts full-width characters to half-width: the ideographic space U+3000 (12288) becomes a
	 * space, and code points 65281 to 65374 move down by 65248 onto ASCII 33 to 126. Example:
	 * full-width '１' (65297) becomes '1' (49). Null or empty input returns null, not the empty
	 * string.
	 */
	public static String ToDBC(String input) {
		if (!TextUtils.isEmpty(input)) {
			char[] c = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				if (c[i] == 12288) {
					c[i] = (char) 32;
					continue;
				}

				if (c[i] > 65280 && c[i] < 65375){
					c[i] = (char) (c[i] - 65248);
				}
			}
			return new String(c);
		} else {
			return null;
		}
	}
	
	/**
	 * On confirm, the message id goes into del_msg_id for PostToMsgThread, the delete request
	 * starts, and the row is set to state "0" at once so it renders as a deleted placeholder
	 * without waiting for the server.
	 */
	public void clickForDeleteMessage(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确定要删除此条消息吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								del_msg_id = mList.get(position).getId() + "";
								new PostToMsgThread(1, null).start();
								mList.get(position).setPhotoState("0");
								dialog.cancel();
								notifyDataSetChanged();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
		builder.show();
	}

	public String report_msg_id;

	/**
	 * Asks for a report reason. Blank or whitespace-only text does nothing; otherwise the trimmed
	 * text is stored in message_content and sent by ReportPeopleThread against the photo in row 0.
	 */
	public void clickForReportMessage() {
		LayoutInflater factory = LayoutInflater.from(mContext);

		AlertDialog.Builder builders = new AlertDialog.Builder(mContext);

		final View textEntryView = factory.inflate(R.layout.dialog_layout, null);
		final EditText report_edittext = (EditText) textEntryView
				.findViewById(R.id.edit);
		builders.setTitle("确定要举报此人吗？");
		builders.setView(textEntryView);
		builders.setPositiveButton("举报",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						if (!TextUtils.isEmpty(report_edittext.getText()
								.toString().trim())) {
							message_content = null;
							message_content = report_edittext.getText()
									.toString().trim();
							new ReportPeopleThread().start();
						}
					}
				});
		builders.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builders.create().show();
	}

	/**
	 * Dispatches a long-press action id from the message menu. Copy skips empty text; delete and
	 * report open their confirmation dialogs.
	 */
	public void clickForMessageLongClick(int position, int title,
			String message_txt) {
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
		}
	}

	/**
	 * Hides the soft keyboard using the window's decor view token; does nothing if the decor view
	 * has not been created yet.
	 */
	public void cleanKeyBoard() {
		final View view = mContext.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * After 500 ms on a Timer thread, toggles the soft keyboard: it shows if hidden and hides if
	 * shown.
	 */
	public void showKeyBoard() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) mContext
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	/**
	 * Like state 0 (not liked) runs unlikeDo, which records a like; state 1 runs likedDo, which
	 * asks to remove it. Other values do nothing.
	 */
	private void insertLike(int likestate) {
		switch (likestate) {
		case 0:
			unlikeDo();
			break;
		case 1:
			likedDo();
			break;
		}
	}
	
	/**
	 * Marks the photo liked and raises the count by one; the count is parsed as an int. If the
	 * viewer already has a "like" row it is restored to state "1"; otherwise a new like row is
	 * added at index 1 and the floor count rises by one.
	 */
	private void unlikeDo() {
		mList.get(0).getmPhotoVO().setLikeState(1);
		int likeNum = Integer.parseInt(mList.get(0).getmPhotoVO().getPhoto().getLikeNum());
		mList.get(0).getmPhotoVO().getPhoto().setLikeNum((likeNum+1) + "");
		boolean oncelike = false;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getCommentUser() != null && Global.userInfo.id.equals(mList.get(i).getCommentUser().id)) {
				if ("like".equals(mList.get(i).getState())) {
					oncelike = true;
					mList.get(i).setPhotoState("1");
				}
			}
		}
		if (!oncelike) {
			mContext.floor = mContext.floor + 1;
			Calendar calendar = Calendar.getInstance();
			long unixTimes = calendar.getTimeInMillis() / 1000;
			NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
			// The new row's user is the photo VO's user object, and its create date is the current
			// Unix time in seconds, the unit TimeUtil.converTime is given for other rows.
			mMessage.setCommentUser(mList.get(0).getmPhotoVO().getUser());
			mMessage.setCommentUserId(Integer.parseInt(mList.get(0).getmPhotoVO().getUser().id));
			mMessage.setContent("");
			mMessage.setCreate_date(unixTimes);
			mMessage.setPhotoState("1");
			mMessage.setState("like");
			mList.add(1, mMessage);
		}
		
		notifyDataSetChanged();
		// A photo present in CacheUtil has its like pushed to the cache; any other photo gets a
		// request on a background thread.
		if (CacheUtil.checkPhotoIdIsCache(mList.get(0).getmPhotoVO().getPhoto().id + "")) {
			CacheUtil.pushLikePhotoToCache(mList.get(0).getmPhotoVO().getPhoto().uuid, mList.get(0).getmPhotoVO().getPhoto().id, false);
		} else {
			new PostLikeThread(PHOTO_UNLIKE).start();
		}
	}
	
	/**
	 * After confirmation, sets like state 0 and lowers the count, with a floor of 0: "0" stays
	 * "0". Every like row of the viewer is set to state "0", so it renders as a deleted
	 * placeholder.
	 */
	private void likedDo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确定要取消赞吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mList.get(0).getmPhotoVO().setLikeState(0);
								int likeNum = Integer.parseInt(mList.get(0).getmPhotoVO().getPhoto().getLikeNum());
								mList.get(0).getmPhotoVO().getPhoto().setLikeNum((likeNum-1 >= 0 ? likeNum-1 : 0 ) + "");
								notifyDataSetChanged();
								for (int i = 0; i < mList.size(); i++) {
									if (mList.get(i).getCommentUser() != null) {
										if (Global.userInfo.id.equals(mList.get(i).getCommentUser().id)) {
											if ("like".equals(mList.get(i).getState())) {
												mList.get(i).setPhotoState("0");
											}
										}
									}
								}
								
								// A cached photo is not on the server yet; the cache keeps only likes, so
								// nothing is recorded for the unlike.
								if (!CacheUtil.checkPhotoIdIsCache(mList.get(0).getmPhotoVO().getPhoto().id)) {
									new PostLikeThread(PHOTO_LIKED).start();
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
		builder.show();
	}
	
	/**
	 * Converts dp to pixels, rounding to nearest. Example: 70 dp at density 2.0 gives (int)(140 +
	 * 0.5) = 140.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Returns the height that keeps the photo's aspect ratio at a width of the screen minus 16 dp.
	 * Example: screen 720 px at density 2 gives 688; a 1000x500 photo gives 0.688 * 500 = 344. A
	 * width of 0 divides by zero in float.
	 */
	private int changeBitmapSize(int width, int height) {
		int w = width;
		int h = height;
		int newWidth = Global.screen_width
				- dip2px(mContext, 16);
		float scaleWidth = 0;
		float Width = w;
		float Hight = h;
		scaleWidth = newWidth / Width;
		int changHeight = (int) (scaleWidth * Hight);
		return changHeight;
	}
	
	/**
	 * Sends the report with the viewer id, the row-0 photo id and the message_content stored by
	 * clickForReportMessage.
	 */
	class ReportPeopleThread extends Thread {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			params.add(new BasicNameValuePair("photoid",mList.get(0).getmPhotoVO().getPhoto().id));
			params.add(new BasicNameValuePair("content", message_content));
			HttpFormUtil.postUrl("inform", params, "get");
		}
	}

	/**
	 * Written on the UI thread just before PostToMsgThread starts and read by that thread.
	 */
	private String del_msg_id;
	private final int DEL_MSG = 1;
	private final int PHOTO_UNLIKE = 0;
	private final int PHOTO_LIKED = 1;

	/**
	 * Background request thread. Only select DEL_MSG is handled, posting deleteReview with the
	 * viewer id and del_msg_id; uuid is stored but not read in run().
	 */
	private class PostToMsgThread extends Thread {
		private int select;
		private String uuid;

		public PostToMsgThread(int select, String uuid) {
			this.select = select;
			this.uuid = uuid;
		}

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			switch (select) {
			case DEL_MSG:
				params.add(new BasicNameValuePair("reviewid", del_msg_id));
				HttpFormUtil.postUrl("deleteReview", params, "get");
				break;
			}
		}
	}

	/**
	 * Extra bubble width for the photo clip: the screen minus 124 dp, split into 60 steps with
	 * integer division, times the seconds. Example: 720 px at density 2 gives 472 / 60 = 7, so 10
	 * seconds adds 70 px.
	 */
	private int return_SoundLength(int sound_s) {
		int screen_width = Global.screen_width - dip2px(mContext, 27 * 2) - dip2px(mContext, 70);
		return screen_width / 60 * sound_s;
	}
	
	/**
	 * Extra bubble width for comment clips: the screen minus 260 dp, split into 60 steps, times
	 * the seconds. Example: 720 px at density 2 gives 200 / 60 = 3, so 10 seconds adds 30 px.
	 */
	private int return_SoundLength2(int sound_s) {
		int screen_width = Global.screen_width - dip2px(mContext, 50 * 1) - dip2px(mContext, 105 * 2);
		return screen_width / 60 * sound_s;
	}
	
	/**
	 * Sends the like change for the row-0 photo. State 0 posts insertLike with viewer and liker
	 * ids, skipped if the photo is in the cache; state 1 posts allofflike with the viewer and
	 * photo ids.
	 */
	private class PostLikeThread extends Thread {
		private int likeState;
		
		public PostLikeThread(int likeState) {
			this.likeState = likeState;
		}
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			switch (likeState) {
			case PHOTO_UNLIKE:
				params.add(new BasicNameValuePair("likeuserid", Global.userInfo.id));
				params.add(new BasicNameValuePair("photoid", mList.get(0).getmPhotoVO().getPhoto().id));
				if(!CacheUtil.checkPhotoIdIsCache(mList.get(0).getmPhotoVO().getPhoto().id)) {
					HttpFormUtil.postUrl("insertLike", params, "get");
				}
				break;
			case PHOTO_LIKED:
				params.add(new BasicNameValuePair("photoid", mList.get(0).getmPhotoVO().getPhoto().id));
				HttpFormUtil.postUrl("allofflike", params, "get");
				break;
			}
		}
	}

	private Handler handler;  
	
	/**
	 * Static class with a weak reference, so posted runnables and messages keep no strong
	 * reference to the activity. handleMessage only checks whether the activity is still alive;
	 * the adapter uses the handler for post and postDelayed.
	 */
	private static class MyHandler extends Handler {
	  private final WeakReference<Activity> mActivity;   
	  public MyHandler(Activity activity) {   
	    mActivity = new WeakReference<Activity>(activity);   
	  }   
      @Override  
      public void handleMessage(Message msg) {  
          if (mActivity.get() == null) {  
              return;  
          }  
      }  
	}  
	
	/**
	 * Fetches a comment clip on a worker thread, stores its local path in the row, swaps the
	 * progress bar back to the play icon via the handler, then starts playback as a direct tap
	 * would. An empty local path returns at once and leaves the progress bar showing.
	 */
	private class downSoundThread extends Thread {
		private String url;
		private int position;
		private Holder holder;
		String local_url = null;
		
		public downSoundThread(String url, int position, Holder holder) {
	        this.url = url;
	        this.position = position;
	        this.holder = holder;
		}
		
		@Override
		public void run() {
			local_url = playerUtil.getPlayVoiceUrl(url);
			if (!TextUtils.isEmpty(local_url)) {
				mList.get(position).setLocal_sound_url(local_url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						holder.playbtn2.setVisibility(View.VISIBLE);
						holder.gressbar2.setVisibility(View.GONE);
					}
				});
			} else {
				return;
			}
			try {
				//音频文件存在的时候
				if (playerUtil != null && playerUtil.isPlaying()){
					//正在播放音频
					handler.post(new Runnable() {
						@Override
						public void run() {
							playerUtil.replay();
							
							if (playStatePosition == position) {
								holder.playbtn2.setBackgroundResource(R.drawable.ico_voice_upload_play);
							} else {
								//是多张照片，前面有照片在playing
								ImageView img = (ImageView) mContext.listview.findViewWithTag("sound" + playStatePosition);
								if (img != null) {
									img.setBackgroundResource(R.drawable.ico_voice_upload_play);
									if (holder.animations != null) {
										holder.animations.stop();
									}
								}
								playTheSound(holder, position);
							}
						}
					});
				} else if (playerUtil != null && !playerUtil.isPlaying()){
					//没有播放音频
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							playTheSound(holder, position);
						}
					});
				} else {
					Toast.makeText(mContext, "音频文件下载失败！", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				
			}
		}
	}
}
