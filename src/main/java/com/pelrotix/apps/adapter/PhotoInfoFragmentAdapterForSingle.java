/*
 * Binds a single-photo detail list: row 0 shows the photo with its owner, time, place, camera
 * data, likes, visibility and a text or voice description, and every later row shows one message
 * about the photo (a like or a review, with an optional voice clip). The adapter reads and mutates
 * the shared mList, so like toggles, local deletes and downloaded sound paths show up on the next
 * notifyDataSetChanged. Clicks and menus call back into the fragment (initRecordClick,
 * recLinstener, frame_sound, floor, descriptionType) to open the reply or description recorder.
 * Network calls run on short-lived threads, and their UI updates go back through handler. Voice
 * playback goes through the shared MediaPlayerUtil, with playStatePosition tracking which message
 * row last played.
 */
package com.pelrotix.apps.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.activity.fragment.PhotoInfoForSingleFragment;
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

/**
 * 单张照片详情页的列表适配器：第一行是照片及其信息，其余行是照片的消息。
 */
public class PhotoInfoFragmentAdapterForSingle extends BaseAdapter {

	/**
	 * Fragment that owns the list; the adapter uses its activity, its listview, its floor counter
	 * and its recorder hooks, and writes its floor and descriptionType fields.
	 */
	private PhotoInfoForSingleFragment mContext;
	private LayoutInflater mInflater;

	private Bitmap defaultImage = null;
	private Bitmap defaultIcon = null;

	private long unusedCounter = 0;

	private boolean firstToPage = true;

	/**
	 * Index 0 is the header entry whose getmPhotoVO() carries the photo; indices 1 and up are
	 * messages. The list is shared with the caller and changed in place: like rows are inserted at
	 * index 1, and states and local sound paths are updated.
	 */
	private List<NewPhotoMessageVO> mList = null;

	/**
	 * Kind of photo description found when row 0 was last bound: 0 none, 1 text, 2 voice. The
	 * owner's description menu and doForThePicDescription both map a menu index to an action
	 * through this value.
	 */
	public int pic_description_state = 0;
	/**
	 * True when row 0 last bound a voice description; send_btn uses it to open the reply recorder
	 * in voice (1) or text (0) mode.
	 */
	private boolean isSound = false;

	/* 消息列表 */
	private final int COPY_MESSAGE = 0;
	/**
	 * Action codes stored in titleForInt next to each long-click menu title and dispatched by
	 * clickForMessageLongClick; DEL_MSG is the separate PostToMsgThread selector for the
	 * deleteReview request.
	 */
	private final int DELETE_MESSAGE = 1;
	private final int REPORT_MESSAGE = 2;
	private final int DEL_MSG = 1;

	private MediaPlayerUtil playerUtil;

	/**
	 * Posts UI work from click handlers and download threads; it is bound to the looper of the
	 * thread that built the adapter.
	 */
	private Handler handler;
    /**
     * Message row whose voice clip was started last; its play button carries the tag "sound" plus
     * this position, so a later click on another row can find it and reset its icon.
     */
    private int playStatePosition = 0;
	/**
	 * Review id for the next deleteReview request; it is set just before PostToMsgThread starts
	 * and read when that thread runs.
	 */
	private String del_msg_id;
	public String report_msg_id;
	/**
	 * Report text entered in the report dialog; it is set before ReportPeopleThread starts and
	 * sent as the content parameter.
	 */
	private String message_content = null;

	private Shader LikeTxtshader = null;

	/**
	 * Values matched against getmPhotoVO().getLikeState(): insertLike treats 0 as not yet liked
	 * and 1 as liked.
	 */
	private final int PHOTO_UNLIKE = 0; // 照片取消喜欢状态
	private final int PHOTO_LIKED = 1; // 照片喜欢状态

	/**
	 * Image loader for the large photo in row 0; its target size is set from the photo's scaled
	 * dimensions before each load.
	 */
	private ImageFetcher mPicFetcher;

	// 文本消息复制功能
	private ClipboardManager clip;

	/**
	 * Loads avatars for the photo owner and for each message author, showing defaultIcon until a
	 * download finishes.
	 */
	public ImageDownloader iconDownloader;

	/**
	 * Takes the list, player and photo fetcher from the fragment and prepares the inflater,
	 * clipboard, placeholder bitmaps and avatar downloader; the fragment must already be attached,
	 * because getActivity() is used right away.
	 */
	public PhotoInfoFragmentAdapterForSingle(
			PhotoInfoForSingleFragment context, List<NewPhotoMessageVO> mList,
			MediaPlayerUtil playerUtil, ImageFetcher mPicFetcher) {
		mContext = context;

		// Vertical gradient over 20 px from white to gray.
		LikeTxtshader = new LinearGradient(0, 0, 0, 20, Color.WHITE,
				Color.parseColor("#808080"), TileMode.CLAMP);

		// Holds the activity only weakly, so queued Runnables do not keep a finished activity
		// alive through the handler itself.
		handler = new MyHandler(mContext.getActivity());

		this.mInflater = LayoutInflater.from(mContext.getActivity());
		clip = (android.text.ClipboardManager) mContext.getActivity()
				.getSystemService(mContext.getActivity().CLIPBOARD_SERVICE);

		this.playerUtil = playerUtil;

		this.mList = mList;

		this.mPicFetcher = mPicFetcher;

		if (defaultImage == null) {
			// Placeholder bitmaps are decoded once per adapter and reused for every row.
			defaultImage = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.blackline);
		}
		if (defaultIcon == null) {
			defaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.no_upload_head);
		}

		// Avatars are cached under Global.defaultImgDir, with defaultIcon as the placeholder.
		iconDownloader = new ImageDownloader(mContext.getActivity(),
				defaultIcon, Global.defaultImgDir);
		iconDownloader.setMode(ImageDownloader.Mode.CORRECT);
		iconDownloader.setThread(Thread.currentThread());
	}

	@Override
	public int getCount() {
		// The count includes the header entry, so a photo with no messages yields one row.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the list entry; callers that need the data must read mList
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is selectable as a whole; every interaction goes through the listeners set on
		// child views.
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every row inflates the same layout, and getView shows either the photo section or the
		// message section, so a recycled view must have both sections' visibility reset on each
		// bind.
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflated without a parent, so layout params from the row XML are not merged with the
			// ListView's.
			convertView = mInflater.inflate(R.layout.photoinfo_single_item,
					null);
			holder.image_top_load_bar = (LinearLayout) convertView
					.findViewById(R.id.image_top_load_bar);
			holder.image_load_bar = (ProgressBar) convertView
					.findViewById(R.id.image_load_bar);
			holder.image_linear = (LinearLayout) convertView
					.findViewById(R.id.image_linear);
			holder.image_linear.setPadding(0, 10, 0, 1); // 改变图片上下边距
			holder.imageview = (CustomImageView) convertView
					.findViewById(R.id.imageview);
			holder.imageview.getImageView().setScaleType(ScaleType.FIT_XY);// 修改这里用来实现点击图片，图片能铺满宽度
			holder.imageview.setNoTitle();

			holder.photomessage = (LinearLayout) convertView
					.findViewById(R.id.photomessage);
			holder.iconimage = (ImageView) convertView
					.findViewById(R.id.iconimage);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.addfriend_btn = (Button) convertView
					.findViewById(R.id.addfriend_btn);
			holder.btn_for_zan = (LinearLayout) convertView
					.findViewById(R.id.btn_for_zan);
			holder.set_zan_btn = (ImageView) convertView
					.findViewById(R.id.set_zan_btn);
			// The like icon and the send button are resized to the dimensions LayoutParamUtils
			// gives for this screen before first layout.
			android.view.ViewGroup.LayoutParams layout_params = holder.set_zan_btn
					.getLayoutParams();
			layout_params.height = LayoutParamUtils.getZhanBtnHeight();
			layout_params.width = LayoutParamUtils.getZhanBtnWidth();
			holder.set_zan_txt = (TextView) convertView
					.findViewById(R.id.set_zan_txt);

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
			android.view.ViewGroup.LayoutParams layout_params2 = holder.send_btn
					.getLayoutParams();
			layout_params2.height = LayoutParamUtils
					.getPhotoInfoSendMsgHeight();
			layout_params2.width = LayoutParamUtils.getPhotoInfoSendMsgWidth();

			holder.sound_play_btn = (LinearLayout) convertView
					.findViewById(R.id.sound_play_btn);
			holder.playbtn = (ImageView) convertView.findViewById(R.id.playbtn);
			holder.sound_txt = (TextView) convertView
					.findViewById(R.id.sound_txt);
			holder.gressbar = (ProgressBar) convertView
					.findViewById(R.id.gressbar);

			holder.sound_play_btn2 = (LinearLayout) convertView
					.findViewById(R.id.sound_play_btn2);
			holder.playbtn2 = (ImageView) convertView
					.findViewById(R.id.playbtn2);
			holder.sound_txt2 = (TextView) convertView
					.findViewById(R.id.sound_txt2);
			holder.gressbar2 = (ProgressBar) convertView
					.findViewById(R.id.gressbar2);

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

			// The Holder rides on the view's tag, so recycled views skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Header row: hide the message section and show the photo, owner and description section.
		if (position == 0) {
			holder.image_top_load_bar.setVisibility(View.GONE);
			holder.imageview.setVisibility(View.VISIBLE);
			holder.messagelist.setVisibility(View.GONE);
			holder.photomessage.setVisibility(View.VISIBLE);
			holder.image_linear.setVisibility(View.VISIBLE);

			// The photo is loaded only when the header has a photo with a non-empty "p" name;
			// otherwise the image view keeps whatever the recycled row showed.
			if (mList.get(position).getmPhotoVO() != null
					&& mList.get(position).getmPhotoVO().getPhoto() != null
					&& !TextUtils.isEmpty(mList.get(position).getmPhotoVO()
							.getPhoto().getName("p"))) {

				// A zero height would make the aspect ratio meaningless, so the view height is
				// left unchanged in that case.
				if (mList.get(position).getmPhotoVO().getPhoto().getHeight() != 0) {
					// The height is scaled to fit the screen width, and the view is sized before
					// loading so the row does not jump when the bitmap arrives.
					int picHeight = changeBitmapSize(mList.get(position)
							.getmPhotoVO().getPhoto().getWidth(), mList
							.get(position).getmPhotoVO().getPhoto().getHeight());
					mPicFetcher.setImageSize(LayoutParamUtils.getViewWidth(mList.get(position).getmPhotoVO()
							.getPhoto().getWidth()), picHeight);
					holder.imageview.getLayoutParams().height = picHeight;
				}

				mPicFetcher.loadImage(mList.get(position).getmPhotoVO()
						.getPhoto().getName("p"), holder.imageview.getImageView());
			}

			// Opens the full-screen viewer for the header photo; the intrinsic height check keeps
			// a tap on a not-yet-loaded placeholder from opening it.
			holder.imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder.imageview.getImageView().getDrawable()
							.getIntrinsicHeight() >= 50) {// 防止图片没有加载成功，出现闪退的bug
						Intent intent = new Intent(mContext.getActivity(),
								BlossomImageActivity.class);
						// Album 0 with the photo id parsed as an int; getId() must hold digits or
						// parseInt throws.
						intent.putExtra("albumid", 0);
						intent.putExtra("photoid", Integer
								.parseInt(mList.get(0).getmPhotoVO()
										.getPhoto().getId()));
						mContext.startActivity(intent);
					}
				}
			});

			// Everything after this needs both the VO user and the photo's user; without them the
			// owner, time, likes and description stay as the recycled view left them.
			if (mList.get(position).getmPhotoVO() != null
					&& mList.get(position).getmPhotoVO().getUser() != null
					&& mList.get(position).getmPhotoVO().getPhoto() != null
					&& mList.get(position).getmPhotoVO().getPhoto().getUser() != null) {

				iconDownloader.download(mList.get(position).getmPhotoVO()
						.getPhoto().getUser().getIcon("ah"), holder.iconimage);
				holder.user_name.setText(mList.get(position).getmPhotoVO()
						.getPhoto().getUser().getNickname());
				// Tapping the owner avatar opens that user's photo list with their id, nickname
				// and status.
				holder.iconimage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentUtils
								.jump2UserPhotoList(mContext.getActivity(),
										mList.get(position).getmPhotoVO()
												.getPhoto().getUser().id,
										mList.get(position).getmPhotoVO()
												.getPhoto().getUser()
												.getNickname(),
										mList.get(position).getmPhotoVO()
												.getPhoto().getUser().status);
					}
				});

				// 加关注按钮
				if (!(Global.userInfo.id).equals(mList.get(0).getmPhotoVO()
						.getPhoto().getUser().id + "")) {
					// Follow-button visibility by relation status: 0 and 2 show it, 1 and 3 hide
					// it, and any other value leaves the recycled row's visibility as it was.
					switch (mList.get(position).getmPhotoVO().getPhoto()
							.getUser().getStatus()) {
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
				} else {
					holder.addfriend_btn.setVisibility(View.GONE);
				}

				// Time text is built only when take_date is set and create_date converts;
				// timestamps are in seconds, as the millisecond clock divided by 1000 shows.
				String address_time_txt = "";
				if (mList.get(position).getmPhotoVO().getPhoto()
						.getTake_date() != 0
						&& TimeUtil.converTime(mList.get(position)
								.getmPhotoVO().getPhoto().getCreate_date()) != null) {
					long nowTime = System.currentTimeMillis() / 1000;
					// Same calendar day gives just HH:mm; otherwise a "昨天" result from converTime
					// becomes "昨天 HH:mm", and any other date uses the nearby-friends date format.
					if (TimeUtil.checkSameDay(nowTime, mList.get(0)
							.getmPhotoVO().getPhoto().getTake_date())) {
						address_time_txt = TimeUtil.getHHmm(mList.get(position)
								.getmPhotoVO().getPhoto().getTake_date());
					} else {
						if (TimeUtil.converTime(mList.get(position)
								.getmPhotoVO().getPhoto().getTake_date())
								.indexOf("昨天") > -1) {
							address_time_txt = "昨天 "
									+ TimeUtil.getHHmm(mList.get(position)
											.getmPhotoVO().getPhoto()
											.getTake_date());
						} else {
							address_time_txt = TimeUtil
									.NearFriendPageConverTime(mList.get(
											position).getmPhotoVO().getPhoto()
											.getTake_date());
						}
					}
				}
				// Place then scenery are appended, each after three spaces, e.g. "HH:mm   place
				// scenery"; an empty part is skipped, and with no time this starts with the
				// spaces.
				if (!TextUtils.isEmpty(mList.get(position).getmPhotoVO()
						.getPhoto().getScenery())) {
					if (!TextUtils.isEmpty(mList.get(position).getmPhotoVO()
							.getPhoto().getPlace())) {
						address_time_txt += "   "
								+ mList.get(position).getmPhotoVO().getPhoto()
										.getPlace();
					} else {
						address_time_txt += "";
					}
					address_time_txt += "   "
							+ mList.get(position).getmPhotoVO().getPhoto()
									.getScenery();
				} else {
					if (!TextUtils.isEmpty(mList.get(position).getmPhotoVO()
							.getPhoto().getPlace())) {
						address_time_txt += "   "
								+ mList.get(position).getmPhotoVO().getPhoto()
										.getPlace();
					} else {
						address_time_txt += "";
					}
				}
				if (address_time_txt != null) {
					holder.photo_address_time.setText(address_time_txt);
					holder.photo_address_time.setVisibility(View.VISIBLE);
				} else {
					holder.photo_address_time.setVisibility(View.GONE);
				}

				// Camera model is shown as "相机：<model>"; the rest is appended after it.
				String camear_haiba_txt = "";
				if (!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto()
						.getDC())) {
					camear_haiba_txt = "相机："
							+ mList.get(0).getmPhotoVO().getPhoto().getDC();
				} else {
					camear_haiba_txt = "";
				}

				// Elevation appears only above 2000: "2500" adds "  海拔：2500米", while "1800" adds
				// nothing. The string must parse as an int.
				if (!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto()
						.getElevation())
						&& Integer.parseInt(mList.get(0).getmPhotoVO()
								.getPhoto().getElevation()) > 2000) {
					camear_haiba_txt += "  海拔："
							+ mList.get(0).getmPhotoVO().getPhoto()
									.getElevation() + "米";
				} else {
					camear_haiba_txt += "";
				}
				// A weatherCurCode of -1 means no weather was recorded; otherwise the temperature
				// and the unit tag from WeatherUtils are appended.
				if (mList.get(0).getmPhotoVO().getPhoto().weatherCurCode != -1)
					camear_haiba_txt += " 气温:"
							+ mList.get(0).getmPhotoVO().getPhoto().weatherCurTemp
							+ WeatherUtils.getWeatherTag();
				if (camear_haiba_txt != null) {
					holder.photo_camear_haiba.setText(camear_haiba_txt);
					holder.photo_camear_haiba.setVisibility(View.VISIBLE);
				} else {
					holder.photo_camear_haiba.setVisibility(View.GONE);
				}

				// The like count and button appear only when the count string is non-empty; the
				// icon shows the not-liked image for like state 0 and the liked image for anything
				// else.
				if (!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto()
						.getLikeNum())) {
					holder.set_zan_txt.setText(mList.get(0).getmPhotoVO()
							.getPhoto().getLikeNum());

					if (mList.get(0).getmPhotoVO().getLikeState() == 0) {
						holder.set_zan_btn
								.setBackgroundResource(R.drawable.btn_rate_normal);
					} else {
						holder.set_zan_btn
								.setBackgroundResource(R.drawable.btn_rateed_normal);
					}
					holder.btn_for_zan.setVisibility(View.VISIBLE);
					// Each tap reads the current like state, so repeated taps alternate between
					// liking and the confirm-unlike dialog.
					holder.btn_for_zan.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							insertLike(mList.get(0).getmPhotoVO().getLikeState());
						}
					});
				} else {
					// INVISIBLE rather than GONE, so the button's space stays reserved in the
					// layout.
					holder.btn_for_zan.setVisibility(View.INVISIBLE);
				}

				// 照片描述
				if (!TextUtils.isEmpty(mList.get(0).getmPhotoVO().getPhoto()
						.getSound_url())) {
					// A sound URL wins over any text description: the voice bubble is shown and
					// state 2 is recorded for the owner menu.
					isSound = true;
					pic_description_state = 2;
					holder.photo_content.setVisibility(View.GONE);
					holder.sound_content.setVisibility(View.VISIBLE);
					if (mList.get(0).getmPhotoVO().getPhoto().getSound_time() != 0) {
						holder.sound_txt.setText(mList.get(0).getmPhotoVO()
								.getPhoto().getSound_time()
								+ "〃");
						// Bubble width grows with the clip length: one second uses the base 70 dp,
						// and longer clips add return_SoundLength's per-second width, e.g. 5
						// seconds at 11 px per second adds 55 px.
						int sound_Length = return_SoundLength(mList.get(0)
								.getmPhotoVO().getPhoto().getSound_time());
						android.view.ViewGroup.LayoutParams the_params = holder.sound_play_btn
								.getLayoutParams();
						if (mList.get(0).getmPhotoVO().getPhoto()
								.getSound_time() == 1) {
							the_params.width = dip2px(70);
						} else {
							the_params.width = dip2px(70) + sound_Length;
						}
						holder.sound_play_btn.invalidate();
					}
				} else {
					// No voice: state 1 with the text shown when a description exists, state 0
					// with nothing shown otherwise.
					isSound = false;
					holder.sound_content.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(mList.get(0).getmPhotoVO()
							.getPhoto().getDescription())) {
						pic_description_state = 1;
						holder.photo_content.setVisibility(View.VISIBLE);
						// Full-width characters are folded to ASCII before display; the same
						// folded text is what a long-press copies.
						final String descTxt = ToDBC(mList.get(0).getmPhotoVO()
								.getPhoto().getDescription());
						holder.photo_content.setText(descTxt);

						// Long-press offers a single "复制" item that puts the description on the
						// clipboard and closes the popup.
						holder.photo_content
								.setOnLongClickListener(new OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										final String[] title;
										title = new String[] { "复制" };
										final QuickAction quickAction = new QuickAction(
												v, dip2px(150));
										quickAction.setStyle(1);
										for (int i = 0; i < title.length; i++) {
											ActionItem actionItem = new ActionItem();
											actionItem.setTitle(title[i]);
											actionItem
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															clip.setText(descTxt); // 将消息保存进系统剪贴板
															quickAction
																	.dismiss();
														}
													});
											quickAction.addActionItem(actionItem);
										}
										// 显示快捷菜单视图
										quickAction.show();
										return true;
									}
								});
					} else {
						pic_description_state = 0;
						holder.photo_content.setVisibility(View.GONE);
					}
				}

				// Auto-play path for the header clip: when a local file exists and a tap set the
				// click flag while the file was missing, playback starts on this bind.
				if (!TextUtils.isEmpty(mList.get(position).getmPhotoVO()
						.getPhoto().getLocal_sound_url())) {
					holder.playbtn.setVisibility(View.VISIBLE);
					holder.gressbar.setVisibility(View.GONE);
					if (mList.get(position).getmPhotoVO().getPhoto()
							.isClickSoundPlayer()) {
						// The flag is cleared before posting, so later rebinds of row 0 do not
						// start the clip again.
						mList.get(position).getmPhotoVO().getPhoto()
								.setClickSoundPlayer(false);
						// Playback starts after 500 ms; the player is reset to the local path, the
						// play button switches to the animated icon, and the completion listener
						// restores the static icon.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									if (playerUtil != null) {
										playerUtil.reset();
										playerUtil.setPlayingPath(mList.get(
												position).getmPhotoVO()
												.getPhoto().getLocal_sound_url());
									}
									holder.playbtn
											.setBackgroundResource(R.anim.voice_play);
									final AnimationDrawable animationDrawable = (AnimationDrawable) holder.playbtn
											.getBackground();
									animationDrawable.start();
									playerUtil.play();
									playerUtil
											.setOnCompletionListener(new OnCompletionListener() {
												@Override
												public void onCompletion(
														MediaPlayer mp) {
													holder.playbtn
															.setBackgroundResource(R.drawable.ico_voice_upload_play);
													animationDrawable.stop();
												}
											});
								} catch (Exception e) {
								}
							}
						}, 500);
					}
				}

				// 可见权限文本
				String seelimitName = "";
				// Permission names are joined with commas, e.g. {"a", "b"} becomes "a,b", for use
				// in the visibility sentence.
				if (mList.get(0).getmPhotoVO().getPhoto()
						.getPermissionStr() != null) {
					for (int i = 0; i < mList.get(0).getmPhotoVO().getPhoto()
							.getPermissionStr().length; i++) {
						if (i == mList.get(0).getmPhotoVO().getPhoto()
								.getPermissionStr().length - 1) {
							seelimitName += mList.get(0).getmPhotoVO()
									.getPhoto().getPermissionStr()[i];
						} else {
							seelimitName += mList.get(0).getmPhotoVO()
									.getPhoto().getPermissionStr()[i] + ",";
						}
					}
				}

				// Visibility text by photo type: 1 names who may see it, 2 is private, 3 names who
				// may not, and other types hide the line; types 1 and 3 with a permission count of
				// 0 also hide it.
				if (mList.get(0).getmPhotoVO().getPhoto().getP_type() == 1) {
					// "公开"
					if (mList.get(0).getmPhotoVO().getPhoto()
							.getPermissionNum() == 0) {
						holder.seelimited_txt.setVisibility(View.GONE);
					} else {
						holder.seelimited_txt.setVisibility(View.VISIBLE);
						holder.seelimited_txt
								.setText(ToDBC("本照片设置了"
										+ seelimitName
										+ "共"
										+ mList.get(0).getmPhotoVO().getPhoto()
												.getPermissionNum() + "位好友可见"));
					}
				} else if (mList.get(0).getmPhotoVO().getPhoto().getP_type() == 2) {
					// "私有"
					holder.seelimited_txt.setVisibility(View.VISIBLE);
					holder.seelimited_txt.setText("私有照片，所有人不可见");
				} else if (mList.get(0).getmPhotoVO().getPhoto().getP_type() == 3) {
					// "禁止看"
					if (mList.get(0).getmPhotoVO().getPhoto()
							.getPermissionNum() == 0) {
						holder.seelimited_txt.setVisibility(View.GONE);
					} else {
						holder.seelimited_txt.setVisibility(View.VISIBLE);
						holder.seelimited_txt
								.setText(ToDBC("本照片设置了"
										+ seelimitName
										+ "共"
										+ mList.get(0).getmPhotoVO().getPhoto()
												.getPermissionNum() + "位好友不可见"));
					}
				} else {
					holder.seelimited_txt.setVisibility(View.GONE);
				}

				// txt/音频发表评论框的监听
				holder.send_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the reply recorder for the photo itself (mode 1, position 0), in
						// the same medium as the description: voice when isSound, text otherwise.
						mContext.initRecordClick(1, isSound, 0);
						if (isSound) {
							mContext.recLinstener.setTextOrSound(1, null);
						} else {
							mContext.recLinstener.setTextOrSound(0, null);
						}
						mContext.frame_sound.setVisibility(View.VISIBLE);
					}
				});

				// Only the photo owner gets the description menu; its items depend on
				// pic_description_state, and the tapped index is passed to doForThePicDescription.
				holder.the_photo_message.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Global.userInfo.id.equals(mList.get(0)
								.getmPhotoVO().getPhoto().getUser().id)) {
							final String[] title;
							final QuickAction quickAction = new QuickAction(v);
							quickAction.setStyle(2);
							if (pic_description_state == 0) {
								title = new String[] { "添加文字", "添加语音" };
							} else if (pic_description_state == 1) {
								title = new String[] { "修改文字", "换语音描述" };
							} else if (pic_description_state == 2) {
								title = new String[] { "换文字描述", "修改语音",
										"删除语音" };
							} else {
								title = null;
							}
							for (int i = 0; i < title.length; i++) {
								ActionItem actionItem = new ActionItem();
								actionItem.setTitle(title[i]);
								// The loop index is copied into a final local so each item's
								// listener keeps its own index.
								final int x = i;
								actionItem
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												doForThePicDescription(x);
												quickAction.dismiss();
											}
										});
								quickAction.addActionItem(actionItem);
							}
							// 显示快捷菜单视图
							quickAction.show();
						}
					}
				});

				// Tapping the header voice bubble with no local file shows the progress bar, flags
				// the photo and rebinds, so the auto-play block above can start it once a local
				// file is present.
				holder.sound_play_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(mList.get(position)
								.getmPhotoVO().getPhoto().getLocal_sound_url())) {
							holder.playbtn.setVisibility(View.GONE);
							holder.gressbar.setVisibility(View.VISIBLE);
							mList.get(position).getmPhotoVO().getPhoto()
									.setClickSoundPlayer(true);
							notifyDataSetChanged();
						} else {
							// With a local file, a playing player is stopped via replay() and the
							// icon reset; an idle player is reset to this clip and started with
							// the animated icon.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										if (playerUtil != null
												&& playerUtil.isPlaying()) {
											holder.playbtn
													.setBackgroundResource(R.drawable.ico_voice_upload_play);
											playerUtil.replay();
										} else if (playerUtil != null
												&& !playerUtil.isPlaying()) {
											if (playerUtil != null) {
												playerUtil.reset();
												playerUtil
														.setPlayingPath(mList
																.get(position)
																.getmPhotoVO()
																.getPhoto()
																.getLocal_sound_url());
											}
											holder.playbtn
													.setBackgroundResource(R.anim.voice_play);
											final AnimationDrawable animationDrawable = (AnimationDrawable) holder.playbtn
													.getBackground();
											animationDrawable.start();
											playerUtil.play();
											playerUtil
													.setOnCompletionListener(new OnCompletionListener() {
														@Override
														public void onCompletion(
																MediaPlayer mp) {
															holder.playbtn
																	.setBackgroundResource(R.drawable.ico_voice_upload_play);
															animationDrawable
																	.stop();
														}
													});
										} else {
											Toast.makeText(
													mContext.getActivity(),
													"音频文件下载失败！",
													Toast.LENGTH_LONG).show();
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
			// Message rows hide every header part and show the message section.
			holder.image_linear.setVisibility(View.GONE);
			holder.image_top_load_bar.setVisibility(View.GONE);
			holder.imageview.setVisibility(View.GONE);
			holder.photomessage.setVisibility(View.GONE);
			holder.messagelist.setVisibility(View.VISIBLE);
			// Only the last row gets 10 px of bottom padding; the others are set back to 0 because
			// views are recycled.
			if (position == mList.size() - 1) {
				holder.messagelist.setPadding(0, 0, 0, 10);
			} else {
				holder.messagelist.setPadding(0, 0, 0, 0);
			}

			// PhotoState "0" marks a message deleted locally or an unliked like; both message
			// views are hidden and only the delete labels get values.
			if ("0".equals(mList.get(position).getPhotoState())) {
				// 消息被删除了
				holder.normal_msg.setVisibility(View.GONE);
				holder.del_msg.setVisibility(View.GONE);
				// Floor numbers count down from the fragment's floor, e.g. floor 10 puts position
				// 1 at "10楼" and position 10 at "1楼".
				holder.delete_house_num.setText((mContext.floor - position + 1)
						+ "楼");
				holder.delete_time.setText(TimeUtil.converTime(mList
						.get(position).getCreate_date()));
			} else {
				holder.normal_msg.setVisibility(View.VISIBLE);
				holder.del_msg.setVisibility(View.GONE);

				if (mList != null && mList.get(position) != null
						&& mList.get(position).getCommentUser() != null) {
					iconDownloader.download(mList.get(position)
							.getCommentUser().getIcon("ah"), holder.msg_icon);
					holder.msg_user_name.setText(mList.get(position)
							.getCommentUser().getNickname());
				}

				// Private reviews (pri_review 1) show a blank floor label instead of a number.
				if (mList.get(position).getPri_review() == 1) {
					holder.msg_house_num.setText(" ");
				} else {
					holder.msg_house_num.setText((mContext.floor - position + 1)
							+ "楼");
				}
				holder.msg_time.setText(TimeUtil.converTime(mList.get(position)
						.getCreate_date()));

				// Like entries show a fixed gray sentence, clear any paint shader and hide the
				// voice bubble.
				if ("like".equals(mList.get(position).getState())) {
					holder.msg_msg.setText("喜欢了这张照片");
					holder.msg_msg.setTextColor(Color.parseColor("#808080"));
					holder.msg_msg.getPaint().setShader(null);
					holder.sound_content2.setVisibility(View.GONE);
				} else if ("review".equals(mList.get(position).getState())) {
					holder.msg_msg.setTextColor(Color.parseColor("#ffffff"));
					String msg_txt = "";
					// Private reviews get the "私密留言:" prefix; other pri_review values get no
					// prefix.
					switch (mList.get(position).getPri_review()) {
					case 0:
						msg_txt = "";
						break;
					case 1:
						msg_txt = "私密留言:";
						break;
					}
					if (!TextUtils.isEmpty(mList.get(position).getContent())) {
						msg_txt += mList.get(position).getContent();
					}
					// The prefix is five characters, so the span 0 to 5 grays exactly the prefix;
					// ToDBC maps one character to one character, so the indices still match after
					// folding.
					if (msg_txt.contains("私密留言:")) {
						SpannableString ss = new SpannableString(ToDBC(msg_txt));
						ss.setSpan(new ForegroundColorSpan(Color
								.parseColor("#808080")), 0, 5,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.msg_msg.setText(ss);
					} else {
						holder.msg_msg.setText(ToDBC(msg_txt));
					}

					// A review with a clip shows a second voice bubble sized by
					// return_SoundLength2, with one second at the base 70 dp.
					if (mList.get(position).getSound_time() != 0) {
						holder.sound_content2.setVisibility(View.VISIBLE);
						holder.sound_txt2.setText(mList.get(position)
								.getSound_time() + "〃");
						int sound_Length = return_SoundLength2(mList.get(
								position).getSound_time());
						android.view.ViewGroup.LayoutParams the_params = holder.sound_play_btn2
								.getLayoutParams();
						if (mList.get(position).getSound_time() == 1) {
							the_params.width = dip2px(70);
						} else {
							the_params.width = dip2px(70) + sound_Length;
						}
						holder.sound_content2.invalidate();
					} else {
						holder.sound_content2.setVisibility(View.GONE);
					}
				} else {
					// Any other state shows an empty white message with no voice bubble.
					holder.msg_msg.setText("");
					holder.msg_msg.setTextColor(Color.parseColor("#ffffff"));
					holder.msg_msg.getPaint().setShader(null);
					holder.sound_content2.setVisibility(View.GONE);
				}

				// Tapping a message avatar opens that author's photo list.
				holder.msg_icon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentUtils.jump2UserPhotoList(mContext.getActivity(),
								mList.get(position).getCommentUser().id,
								mList.get(position).getCommentUser().getNickname(),
								mList.get(position).getCommentUser().status);
					}
				});
			}

			// The delete button appears only on the viewer's own reviews; like entries and other
			// users' messages never get it.
			if (mList != null
					&& mList.get(position) != null
					&& mList.get(position).getCommentUser() != null
					&& Global.userInfo.id.equals(mList.get(position)
							.getCommentUser().id)
					&& "review".equals(mList.get(position).getState())) {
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

			// With no local file, the clip is downloaded first on downSoundThread, which then
			// plays it; with a file, playback is switched on the handler.
			holder.sound_play_btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(mList.get(position)
							.getLocal_sound_url())) {
						holder.playbtn2.setVisibility(View.GONE);
						holder.gressbar2.setVisibility(View.VISIBLE);
						/* 下载音频 */
						new downSoundThread(
								mList.get(position).getSound_url(), position,
								holder).start();
					} else {
						try {
							// If something is playing, replay() is called; when it is this row's
							// clip only the icon is reset, otherwise the other row's tagged button
							// is reset and this clip starts.
							if (playerUtil != null && playerUtil.isPlaying()) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										playerUtil.replay();
										if (playStatePosition == position) {
											holder.playbtn2
													.setBackgroundResource(R.drawable.ico_voice_upload_play);
										} else {
											// The row that played last is found by its tag; it is
											// null when that row is scrolled off or recycled, and
											// then only this clip is started.
											ImageView img = (ImageView) mContext.listview
													.findViewWithTag("sound"
															+ playStatePosition);
											if (img != null) {
												img.setBackgroundResource(R.drawable.ico_voice_upload_play);
												if (holder.animations != null)
													holder.animations.stop();
											}
											playTheSound(holder, position);
										}
									}
								});
							} else if (playerUtil != null
									&& !playerUtil.isPlaying()) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										playTheSound(holder, position);
									}
								});
							} else {
								Toast.makeText(mContext.getActivity(),
										"音频文件下载失败！", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {

						}
					}
				}
			});

			holder.normal_msg
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping another user's message opens a reply: voice messages get a
							// voice reply, text ones a text reply prefilled with "回复<nickname>:".
							// Own messages ignore taps.
							if (!Global.userInfo.id.equals(mList.get(position)
									.getCommentUser().id)) {
								if (!TextUtils.isEmpty(mList.get(position)
										.getSound_url())) {
									mContext.initRecordClick(2, true, position);
									mContext.recLinstener
											.setTextOrSound(1, null);
								} else {
									// A text reply to a private review opens the private message
									// box; any other review opens the public one.
									if (mList.get(position).getPri_review() == 1) {
										mContext.setPrivateMessageBox(true);
									} else {
										mContext.setPrivateMessageBox(false);
									}
									mContext.initRecordClick(2, false, position);
									mContext.recLinstener.setTextOrSound(
											0,
											"回复"
													+ mList.get(position)
															.getCommentUser().nickname
													+ ":");
								}
								mContext.frame_sound.setVisibility(View.VISIBLE);
							}
						}
					});

			holder.normal_msg
					.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Builds the long-press menu from two parallel arrays, titles and
							// action codes, chosen by author and message kind.
							final String[] title;
							int[] titleForInt;
							final QuickAction quickAction = new QuickAction(v,
									dip2px(150));
							// Other users: a like offers copy; a voice review offers report only;
							// a text review offers report and copy. Own messages offer delete,
							// plus copy when they have no sound.
							if (!Global.userInfo.id.equals(mList.get(position)
									.getCommentUser().id)) {
								if ("like".equals(mList.get(position)
										.getState())) {
									title = new String[] { "复制" };
									titleForInt = new int[] { COPY_MESSAGE };
								} else {
									if (!TextUtils.isEmpty(mList.get(position)
											.getSound_url())) {
										title = new String[] { "举报" };
										titleForInt = new int[] { REPORT_MESSAGE };
									} else {
										title = new String[] { "举报", "复制" };
										titleForInt = new int[] { REPORT_MESSAGE,
												COPY_MESSAGE };
									}
								}
							} else {
								if (!TextUtils.isEmpty(mList.get(position)
										.getSound_url())) {
									title = new String[] { "删除" };
									titleForInt = new int[] { DELETE_MESSAGE };
								} else {
									title = new String[] { "删除", "复制" };
									titleForInt = new int[] { DELETE_MESSAGE,
											COPY_MESSAGE };
								}

							}
							quickAction.setStyle(1);

							for (int i = 0; i < title.length; i++) {
								ActionItem actionItem = new ActionItem();
								actionItem.setTitle(title[i]);
								final int x = i;
								// The codes array is captured so each item resolves its own action
								// code from its index.
								final int[] is = titleForInt;
								actionItem
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// Copy uses the text as displayed, so a private
												// review is copied with its "私密留言:" prefix.
												clickForMessageLongClick(
														position,
														is[x],
														holder.msg_msg.getText()
																.toString());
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
	 * Starts this message's clip from its local path, tags its play button with "sound" plus the
	 * position, and runs the frame animation until the completion listener restores the static
	 * icon.
	 */
	private void playTheSound(final Holder holder, final int position) {
		if (playerUtil != null) {
			playerUtil.reset();
			playerUtil.setPlayingPath(mList.get(position).getLocal_sound_url());
		}
		holder.playbtn2.setBackgroundResource(R.anim.voice_play);
		// The position and tag must be set together, because later clicks find the playing row
		// through findViewWithTag("sound" + playStatePosition).
		playStatePosition = position;
		holder.playbtn2.setTag("sound" + playStatePosition);
		// The animation is kept in the holder so a later switch to another clip can stop it.
		holder.animations = (AnimationDrawable) holder.playbtn2.getBackground();
		holder.animations.start();
		playerUtil.play();
		playerUtil.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				holder.playbtn2
						.setBackgroundResource(R.drawable.ico_voice_upload_play);
				holder.animations.stop();
			}
		});
	}

	/**
	 * Handles the owner's description menu: in states 0 and 1, item 0 picks text and item 1 picks
	 * voice; in state 2, items 0 and 1 do the same and item 2 asks to delete the voice.
	 * descriptionType must be set before setTextOrSound is called, because that call passes it.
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
			mContext.recLinstener
					.setTextOrSound(mContext.descriptionType, null);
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
			mContext.recLinstener
					.setTextOrSound(mContext.descriptionType, null);
			mContext.initRecordClick(0, true, 0);
			mContext.frame_sound.setVisibility(View.VISIBLE);
		}
		if (pic_description_state == 2) {
			switch (i) {
			case 0:
				mContext.descriptionType = 0;
				mContext.recLinstener
						.setTextOrSound(mContext.descriptionType, null);
				mContext.initRecordClick(0, true, 0);
				mContext.frame_sound.setVisibility(View.VISIBLE);
				break;
			case 1:
				mContext.descriptionType = 1;
				mContext.recLinstener
						.setTextOrSound(mContext.descriptionType, null);
				mContext.initRecordClick(0, true, 0);
				mContext.frame_sound.setVisibility(View.VISIBLE);
				break;
			case 2:
				// Deleting the voice description happens only after the confirm dialog, through
				// the fragment's startClearSoundMadeThread.
				new AlertDialog.Builder(mContext.getActivity())
						.setTitle("提示")
						.setMessage("确认删除语音描述吗?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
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
	 * Converts full-width characters to ASCII: the ideographic space 12288 becomes a plain space,
	 * and 65281 to 65374 shift down by 65248, e.g. '１' (65297) becomes '1' (49). Null or empty
	 * input returns null, and the length never changes.
	 */
	public static String ToDBC(String input) {
		if (!TextUtils.isEmpty(input)) {
			char[] c = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				if (c[i] == 12288) {
					c[i] = (char) 32;
					continue;
				}
				if (c[i] > 65280 && c[i] < 65375)
					c[i] = (char) (c[i] - 65248);
			}
			return new String(c);
		} else
			return null;
	}

	/**
	 * Sends a report carrying the current user, the header photo id and message_content to the
	 * "inform" endpoint; message_content must be set before the thread starts.
	 */
	class ReportPeopleThread extends Thread {

		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));
			params.add(new BasicNameValuePair("photoid", mList.get(0).getmPhotoVO().getPhoto()
					.id));
			params.add(new BasicNameValuePair("content", message_content));
			HttpFormUtil.postUrl("inform", params, "get");
		}
	}

	/**
	 * Confirms, then stores the review id, starts the deleteReview request and marks the row
	 * PhotoState "0" so the rebind hides it at once, without waiting for the server.
	 */
	public void clickForDeleteMessage(final int position) {
		Builder builder = new AlertDialog.Builder(mContext.getActivity());
		builder.setTitle("确定要删除此条消息吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The id goes into the shared field before the thread starts,
								// because the thread reads it from there.
								del_msg_id = mList.get(position).getId() + "";
								new PostToMsgThread(DEL_MSG, null).start();
								mList.get(position).setPhotoState("0");
								dialog.cancel();
								notifyDataSetChanged();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Report dialog with a text field; blank or whitespace-only input sends nothing, and the
	 * dialog closes either way.
	 */
	public void clickForReportMessage() {
		LayoutInflater factory = LayoutInflater.from(mContext.getActivity());
		Builder builders = new Builder(mContext.getActivity());
		// 取得自定义View
		View textEntryView = factory.inflate(R.layout.dialog_layout, null);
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
		builders.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builders.create().show();
	}

	/**
	 * Dispatches a long-press menu code: copy puts non-empty text on the clipboard, delete opens
	 * the delete confirmation, and report opens the report dialog.
	 */
	public void clickForMessageLongClick(final int position, int title,
			String message_txt) {
		switch (title) {
		case COPY_MESSAGE:
			if (!TextUtils.isEmpty(message_txt))
				clip.setText(message_txt); // 将消息保存进系统剪贴板
			break;
		case DELETE_MESSAGE:
			clickForDeleteMessage(position);
			break;
		case REPORT_MESSAGE:
			clickForReportMessage();
			break;
		}
	}

	// 隐藏小键盘
	public void cleanKeyBoard() {
		// Hides the soft keyboard for the activity window; a window without a decor view yet is
		// skipped.
		View view = mContext.getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext
					.getActivity().getSystemService(
							mContext.getActivity().INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// 显示小键盘
	public void showKeyBoard() {
		// Toggles the soft keyboard after 500 ms on a new Timer's thread, so it shows only if it
		// was hidden at that moment.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mContext
						.getActivity().getSystemService(
								mContext.getActivity().INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	/**
	 * Per-second width for the header bubble: the screen width minus 54 dp and 70 dp, divided into
	 * 60 steps. At 1080 px and density 3 this is (1080-162-210)/60 = 11 px per second.
	 */
	private int return_SoundLength(int sound_s) {
		int pic_width = Global.screen_width - dip2px(54) - dip2px(70);
		return (pic_width / 60) * sound_s;
	}

	/**
	 * Per-second width for message bubbles, with 50 dp and 210 dp taken off: at 1080 px and
	 * density 3 this is (1080-150-630)/60 = 5 px per second.
	 */
	private int return_SoundLength2(int sound_s) {
		int pic_width = Global.screen_width - dip2px(50) - dip2px(210);
		return (pic_width / 60) * sound_s;
	}

	/**
	 * Handler that holds its activity weakly; it handles no message types, since the adapter posts
	 * only Runnables, which do not go through handleMessage.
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
	 * Chooses the action from the current like state: a not-liked photo is liked right away, and a
	 * liked one goes through the confirm-unlike dialog.
	 */
	private void insertLike(int likestate) {
		switch (likestate) {
		case PHOTO_UNLIKE:
			unlikeDo();
			break;
		case PHOTO_LIKED:
			likedDo();
			break;
		}
	}

	/**
	 * Likes the photo locally first: sets the state to liked, adds one to the count string (e.g.
	 * "7" becomes "8"), and either revives the user's old like row or inserts a new one.
	 */
	private void unlikeDo() {
		mList.get(0).getmPhotoVO().setLikeState(PHOTO_LIKED);
		int likeNum = Integer.parseInt(mList.get(0).getmPhotoVO().getPhoto()
				.getLikeNum());
		mList.get(0).getmPhotoVO().getPhoto()
				.setLikeNum((likeNum + 1) + "");

		// Any earlier like entry by the current user is set back to visible (state "1") instead of
		// being added again.
		boolean oncelike = false;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getCommentUser() != null
					&& Global.userInfo.id.equals(mList.get(i).getCommentUser().id)
					&& "like".equals(mList.get(i).getState())) {
				oncelike = true;
				mList.get(i).setPhotoState("1");
			}
		}
		// A new like entry raises the fragment's floor counter, so floor labels stay consistent
		// after the insert.
		if (!oncelike) {
			mContext.floor++;
			Calendar calendar = Calendar.getInstance();
			long unixTimes = calendar.getTimeInMillis() / 1000;
			NewPhotoMessageVO mMessage = new NewPhotoMessageVO();
			mMessage.setCommentUser(mList.get(0).getmPhotoVO().getUser());
			mMessage.setCommentUserId(Integer.parseInt(mList.get(0)
					.getmPhotoVO().getUser().id));
			mMessage.setContent("");
			mMessage.setCreate_date(unixTimes);
			mMessage.setPhotoState("1");
			mMessage.setState("like");
			// Index 1 puts the new like right after the header, as the newest message.
			mList.add(1, mMessage);
		}
		notifyDataSetChanged();

		/* 若照片的id在cache中，则更新pic_like信息 */
		if (CacheUtil.checkPhotoIdIsCache(mList.get(0).getmPhotoVO().getPhoto().id + ""))
			CacheUtil.pushLikePhotoToCache(mList.get(0).getmPhotoVO().getPhoto().uuid, mList.get(0).getmPhotoVO().getPhoto().id, false);
		else
			new PostLikeThread(PHOTO_UNLIKE).start();
	}

	/**
	 * Asks for confirmation, then unlikes locally: sets the state, lowers the count and marks the
	 * user's like rows deleted ("0").
	 */
	private void likedDo() {
		Builder builder = new AlertDialog.Builder(mContext.getActivity());
		builder.setTitle("确定要取消赞吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mList.get(0).getmPhotoVO().setLikeState(PHOTO_UNLIKE);
								int likeNum = Integer.parseInt(mList.get(0)
										.getmPhotoVO().getPhoto().getLikeNum());
								// The count never goes below zero, e.g. "0" stays "0" and "3"
								// becomes "2".
								mList.get(0)
										.getmPhotoVO()
										.getPhoto()
										.setLikeNum(
												(likeNum - 1 >= 0 ? likeNum - 1
														: 0)
														+ "");
								notifyDataSetChanged();

								for (int i = 0; i < mList.size(); i++) {
									if (mList.get(i).getCommentUser() != null
											&& Global.userInfo.id.equals(mList
													.get(i).getCommentUser().id)
											&& "like"
													.equals(mList.get(i)
															.getState())) {
										mList.get(i).setPhotoState("0");
									}
								}

								// A cached photo is not on the server yet; the cache keeps only likes, so
								// nothing is recorded for the unlike.
								if (!CacheUtil.checkPhotoIdIsCache(mList.get(0).getmPhotoVO().getPhoto().id))
									new PostLikeThread(PHOTO_LIKED).start();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	// 在点赞还是取消赞的时候提交
	private class PostLikeThread extends Thread {
		private int likeState;

		public PostLikeThread(int likeState) {
			this.likeState = likeState;
		}

		/**
		 * Posts the like change for the header photo: PHOTO_UNLIKE (the state before liking) sends
		 * insertLike, skipped for cached photos, and PHOTO_LIKED sends allofflike with just the
		 * user and photo ids.
		 */
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));

			switch (likeState) {
			case PHOTO_UNLIKE:
				params.add(new BasicNameValuePair("likeuserid", Global.userInfo.id));
				params.add(new BasicNameValuePair("photoid", mList.get(0).getmPhotoVO().getPhoto().id));
					/* 只有在照片并没有缓存的情况下才提交点赞到服务器，否则不做任何操作 */
				if (!CacheUtil.checkPhotoIdIsCache(mList.get(0).getmPhotoVO().getPhoto().id))
					HttpFormUtil.postUrl("insertLike", params, "get");
				break;
			case PHOTO_LIKED:
				params.add(new BasicNameValuePair("photoid",mList.get(0).getmPhotoVO().getPhoto().id));
				HttpFormUtil.postUrl("allofflike", params, "get");
				break;
			}
		}
	}

	/**
	 * Message request thread; selector 1 (DEL_MSG) sends deleteReview with del_msg_id as read when
	 * the thread runs, and any other selector sends nothing.
	 */
	private class PostToMsgThread extends Thread {
		private int select;
		private String uuid;

		public PostToMsgThread(int select, String uuid) {
			this.select = select;
			this.uuid = uuid;
		}

		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", Global.userInfo.id));

			switch (select) {
			case 1:
				params.add(new BasicNameValuePair("reviewid", del_msg_id));
				HttpFormUtil.postUrl("deleteReview", params, "get");
				break;
			}
		}
	}

	/**
	 * Downloads a message clip off the UI thread, stores the local path on the entry, restores the
	 * play button, then starts or switches playback on the handler as a click with a local file
	 * does.
	 */
	private class downSoundThread extends Thread {
		private String url;
		private int position;
		private Holder holder;
		String local_url;

		public downSoundThread(String url, int position, Holder holder) {
			this.url = url;
			this.position = position;
			this.holder = holder;
		}

		public void run() {
			// An empty result leaves the entry without a local path and the row still showing its
			// progress bar.
			local_url = playerUtil.getPlayVoiceUrl(url);
			if (!TextUtils.isEmpty(local_url)) {
				// The path is saved on the entry so later taps play from the file instead of
				// downloading again.
				mList.get(position).setLocal_sound_url(local_url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						holder.playbtn2.setVisibility(View.VISIBLE);
						holder.gressbar2.setVisibility(View.GONE);
					}
				});
				try {
					if (playerUtil != null && playerUtil.isPlaying()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								playerUtil.replay();
								if (playStatePosition == position) {
									holder.playbtn2.setBackgroundResource(R.drawable.ico_voice_upload_play);
								} else {
									ImageView img = (ImageView) mContext.listview.findViewWithTag("sound" + playStatePosition);
									if (img != null) {
										img.setBackgroundResource(R.drawable.ico_voice_upload_play);
										if (holder.animations != null)
											holder.animations.stop();
									}
									playTheSound(holder, position);
								}
							}
						});
					} else if (playerUtil != null && !playerUtil.isPlaying()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								playTheSound(holder, position);
							}
						});
					} else
						Toast.makeText(mContext.getActivity(), "音频文件下载失败！",
								Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Converts dp to pixels with round-to-nearest, e.g. 70 dp at density 2 gives 140.
	 */
	private int dip2px(float dpValue) {
		final float scale = mContext.getActivity().getResources()
				.getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Cached child views for one row; it holds both the photo-header views and the message views
	 * because every row uses the same layout.
	 */
	class Holder {
		private LinearLayout image_linear; // 这个主要是为了上下添加边框
		private CustomImageView imageview;
		private LinearLayout photomessage, normal_msg, del_msg;
		// 用户部分
		private ImageView iconimage;
		private TextView user_name;
		private Button addfriend_btn;
		// 赞
		private LinearLayout btn_for_zan;
		private ImageView set_zan_btn;
		private TextView set_zan_txt;
		private LinearLayout the_photo_message;
		private TextView photo_address_time; // 地址和时间
		private TextView photo_camear_haiba; // 相机和海拔
		private CustomTextView seelimited_txt; // 可见权限文本
		private Button send_btn; // 回应照片

		// 消息列表
		private ImageView msg_icon;
		private TextView msg_user_name;
		private TextView msg_time;
		private TextView msg_msg;
		private TextView msg_house_num;
		private Button msg_delete_btn;

		private TextView delete_time;
		private TextView delete_house_num;
		
		private LinearLayout image_top_load_bar;
		private ProgressBar image_load_bar;
		
		private LinearLayout messagelist;
		private CustomTextView photo_content;// 照片描述（文本）
		private LinearLayout sound_content, sound_content2;// 照片描述（语音）
		private LinearLayout sound_play_btn;// 语音
		private ImageView playbtn; // 播放按钮
		private TextView sound_txt; // 时长
		private ProgressBar gressbar; // 进度条
		
		private LinearLayout sound_play_btn2;// 语音
		private ImageView playbtn2; // 播放按钮
		private TextView sound_txt2; // 时长
		private ProgressBar gressbar2; // 进度条

		/**
		 * Frame animation of this row's message play button while it plays; it is null until
		 * playTheSound runs for the row.
		 */
		private AnimationDrawable animations = null;
	}

	/**
	 * Height that keeps the photo's aspect ratio once its width is scaled to the screen minus 16
	 * dp. At 1080 px and density 3, a 2000 by 1500 photo scales by 1032/2000 = 0.516 to a height
	 * of 774. A width of 0 divides by zero.
	 */
	private int changeBitmapSize(int width, int height) {
		int bitWidth = width;
		int bitHight = height;
		float bitsHight = bitHight;
		float scaleWidth = (float) (Global.screen_width - dip2px(16)) / bitWidth;
		/* 原来的高乘以比例，得到新图片的高 */
		int changHeight = (int) (scaleWidth * bitsHight);
		return changHeight;
	}
}
