package com.pelrotix.apps.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import com.pelrotix.apps.R;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.bean.MessageVO;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.MediaPlayerUtil;
import com.pelrotix.apps.utils.TimeUtil;
import java.util.List;

/**
 * Photo detail screen. The header fields below describe one photo and its owner, and tapping the
 * voice button plays the photo's sound description.
 */
public class PhotoInfoActivity extends CustomListBaseActivity implements
		Runnable {
	private int albumid;
	private MediaPlayerUtil playerUtil;
	private long uploadTime;
	private String userid = null;
	/**
	 * Created with the activity, so the delayed click-listener setup below runs on the thread that
	 * built the activity.
	 */
	private Handler handler = new Handler();
	private List<MessageVO> mList = null;
	int type = 0;
	/**
	 * While this is 0, tapping the voice button shows the progress bar instead of playing.
	 */
	private int sound_down_state = 0;
	// 0: none, 1: text description, 2: sound description
	private int pic_description_state = 0;
	/**
	 * Set when the voice button is tapped while sound_down_state is still 0.
	 */
	private boolean isClickSound = false;
	private String voice_file;

	/**
	 * Fills the list header from the first list entry only.
	 */
	private class PhotosInfoAdapter extends CustomListAdapter {
		/**
		 * Only mList.get(0) is read, whatever the position. A nonzero albumid reads fields
		 * straight from the MessageVO, and zero reads them from its mNewPhotoInfoVO.
		 */
		private void setUserMessage(final Holder holder, int position) {
			if (albumid != 0) {
				if (mList != null && mList.size() > 0 && mList.get(0) != null
						&& mList.get(0).getUser() != null) {
					if (mList.get(0).getUser().icon != null) {
						iconDownloader
								.download(
										mList.get(0).getUser().getIcon("ah"),
										holder.icon_for_user.getImageView());
					} else {
						holder.icon_for_user.getImageView().setImageResource(
								R.drawable.no_upload_head);
					}
					holder.name_for_user.setText(mList.get(0).getUser()
							.getNickname());
					holder.name_for_user.reSet();
					// The like count and button show only when the count is non-empty. A like
					// state of 0 gets the unrated background and any other value the rated one.
					if (mList.get(0).photo.getLikeNum() != null
							&& !"".equals(mList.get(0).photo.getLikeNum())) {

						holder.set_zan_txt.setText(mList.get(0).photo
								.getLikeNum());
						if (mList.get(0).photo.getLikeState() == 0) {
							holder.set_zan_btn
									.setBackgroundResource(R.drawable.btn_rate_normal);
						} else {

							holder.set_zan_btn
									.setBackgroundResource(R.drawable.btn_rateed_normal);
						}
						
						holder.btn_for_zan.setVisibility(View.VISIBLE);
					}
					// userid must be set before this runs, since it is dereferenced here. The
					// add-friend button is hidden on the viewer's own photo.
					if (!userid.equals(String.valueOf(mList.get(0).getUser().id))) {
						// Statuses 0 and 2 show the add-friend button and 1 and 3 hide it. Any
						// other value leaves it as it was.
						switch (mList.get(0).getUser().getStatus()) {

						case 0:
							holder.add_friend_btn.setVisibility(View.VISIBLE);

							break;
						case 1:
							holder.add_friend_btn.setVisibility(View.GONE);
							break;
						case 2:
							holder.add_friend_btn.setVisibility(View.VISIBLE);

							break;
						case 3:
							holder.add_friend_btn.setVisibility(View.GONE);
							break;
						}

					} else {
						holder.add_friend_btn.setVisibility(View.GONE);
					}

					// A sound description takes precedence over a text description, and
					// pic_description_state records which one won.
					if (mList.get(0).photo.getSound_url() != null
							&& !""
									.equals(mList.get(0).photo.getSound_url())) {
						pic_description_state = 2;
						// A sound time of 0 leaves the label and button width untouched. A
						// 1-second clip gets exactly 70dp, and longer clips add return_SoundLength
						// on top.
						if (mList.get(0).photo.getSound_time() != 0) {
							holder.sound_txt.setText(mList.get(0).photo
									.getSound_time() + "〃");
							int length = return_SoundLength(mList.get(0).photo
									.getSound_time());
							ViewGroup.LayoutParams the_params = holder.sound_play_btn
									.getLayoutParams();
							if (mList.get(0).photo.getSound_time() == 1) {
								the_params.width = PhotoInfoActivity.this
										.dip2px(PhotoInfoActivity.this, 70);
							} else {
								the_params.width = PhotoInfoActivity.this
										.dip2px(PhotoInfoActivity.this, 70)
										+ length;
							}
							holder.sound_play_btn.invalidate();
						}
						holder.photo_name.setVisibility(View.GONE);
						// The click listener is attached 500 ms later, so taps before then are not
						// handled by it.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								holder.sound_play_btn
										.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												// The sound is not ready yet, so the tap only swaps
												// the play icon for the progress bar and is
												// remembered in isClickSound.
												if (sound_down_state == 0) {
													holder.playbtn
															.setVisibility(View.GONE);
													holder.gressbar
															.setVisibility(View.VISIBLE);
													isClickSound = true;
												} else {
													try {
														// Tapping during playback restores the static icon
														// and calls replay().
														if (playerUtil != null
																&& playerUtil
																		.isPlaying()) {
															holder.playbtn
																	.setBackgroundResource(R.drawable.ico_voice_upload_play);
															playerUtil
																	.replay();
														} else if (playerUtil != null
																&& !playerUtil
																		.isPlaying()) {
															// The player is reset and pointed at voice_file
															// again before every fresh play.
															if (voice_file != null&&playerUtil!=null) {
																playerUtil.reset();
																playerUtil
																		.setPlayingPath(voice_file);
															}
															
															holder.playbtn
																	.setBackgroundResource(R.anim.voice_play);
															// The cast requires R.anim.voice_play to be an
															// animation-list drawable. Any exception in this
															// block is swallowed by the empty catch.
															AnimationDrawable animationDrawable = (AnimationDrawable) holder.playbtn
																	.getBackground();
															animationDrawable
																	.start();
															playerUtil.play();
															// On completion the static icon is restored and the
															// animation stopped.
															playerUtil
																	.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

																		@Override
																		public void onCompletion(
																				MediaPlayer mp) {
																			holder.playbtn
																					.setBackgroundResource(R.drawable.ico_voice_upload_play);
																			animationDrawable
																					.stop();
																		}
																	});
														}
													} catch (Exception e) {

													}

												}
											}
										});

							}
						}, 500);
					} else if (mList.get(0).photo.getDescription() != null
							&& !""
									.equals(mList.get(0).photo.getDescription())) {
						pic_description_state = 1;
						holder.photo_name.setText(mList.get(0).photo
								.getDescription());
						holder.photo_name.reSet();
						holder.photo_name.setVisibility(View.VISIBLE);
					} else {
						pic_description_state = 0;
						holder.photo_name.setVisibility(View.GONE);
					}
					// An upload time of 0 leaves the previous text, but the view is still made
					// visible.
					if (uploadTime != 0) {
						holder.photo_address_time.setText(TimeUtil
								.converTime(uploadTime) + "上传");
					}
					holder.photo_address_time.setVisibility(View.VISIBLE);
					/**
					 * 设置可见性1
					 */
					if (mList.get(0).photo != null
							&& mList.get(0).photo.getPermissionStr() != null) {
						String[] theString = mList.get(0).photo
								.getPermissionStr();

						String txtString = "";
						// Joins the names with a full-width comma, e.g. {"A","B","C"} gives
						// "A，B，C". An empty array gives "".
						for (int i = 0; i < theString.length; i++) {

							if (i == 0) {
								txtString += theString[i];
							} else {
								txtString = txtString + "，" + theString[i];
							}

						}
						// Type 1 lists who can see the photo, 3 lists who cannot, and 2 marks it
						// private. Any other type hides the notice.
						if (type == 1) {

							holder.seelimited_txt.setVisibility(View.VISIBLE);
							txtString = ToDBC("本照片设置了" + txtString + "共"
									+ mList.get(0).photo.getPermissionNum()
									+ "位好友可见");
							holder.seelimited_txt.setText(txtString);
							holder.seelimited_txt.reSet();
						} else if (type == 3) {
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							txtString = ToDBC("本照片设置了" + txtString + "共"
									+ mList.get(0).photo.getPermissionNum()
									+ "位好友不可见");
							holder.seelimited_txt.setText(txtString);
							holder.seelimited_txt.reSet();
						} else if (type == 2) {
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							txtString = ToDBC("私有照片，所有人不可见");
							holder.seelimited_txt.setText(txtString);
							holder.seelimited_txt.reSet();
						} else {
							holder.seelimited_txt.setVisibility(View.GONE);
						}
					} else {
						holder.seelimited_txt.setVisibility(View.GONE);
					}

				} else {
					// With no user, only the name, time and add-friend views are hidden, and the
					// rest keep their previous content.
					holder.photo_name.setVisibility(View.GONE);
					holder.photo_address_time.setVisibility(View.GONE);
					holder.photo_address_time.setText("");
					holder.add_friend_btn.setVisibility(View.GONE);
				}
				
			} else {
				if (mList.get(0) != null
						&& mList.get(0).mNewPhotoInfoVO != null
						&& mList.get(0).mNewPhotoInfoVO.getUser() != null) {
					if (mList.get(0).mNewPhotoInfoVO.getUser().icon != null) {
						iconDownloader
								.download(
										mList.get(0).mNewPhotoInfoVO.photo
												.getUser().getIcon("ah"),
										holder.icon_for_user.getImageView());
					} else {
						holder.icon_for_user.getImageView().setImageResource(
								R.drawable.no_upload_head);
					}
					holder.name_for_user.setText(mList.get(0).mNewPhotoInfoVO.photo
							.getUser().getNickname());
					holder.name_for_user.reSet();
					// Builds "date   place   scenery", with each present part after the date
					// preceded by three spaces. For example, date "D", place "P" and scenery "S"
					// give "D   P   S". With no date the text starts with the spaces.
					String str = "";
					if (mList.get(0).mNewPhotoInfoVO.photo.getTake_date() != 0
							&& TimeUtil.converTime(mList.get(0).mNewPhotoInfoVO.photo
									.getCreate_date()) != null) {
						str = TimeUtil
								.converTime(mList.get(0).mNewPhotoInfoVO.photo
										.getCreate_date());
					}
					if (mList.get(0).mNewPhotoInfoVO.photo.getScenery() != null&&
						!mList.get(0).mNewPhotoInfoVO.photo.getScenery().equals("")) {
						if (mList.get(0).mNewPhotoInfoVO.photo.getPlace() != null
								&& !""
										.equals(mList.get(0).mNewPhotoInfoVO.photo
												.getPlace())) {
							str=str+"   "+mList.get(0).mNewPhotoInfoVO.photo.getPlace();
							
						}
						str=str+"   "+  mList.get(0).mNewPhotoInfoVO.photo
						.getScenery();
					}else {
						if (mList.get(0).mNewPhotoInfoVO.photo.getPlace() != null
								&& !""
										.equals(mList.get(0).mNewPhotoInfoVO.photo
												.getPlace())) {
							str=str+"   "+mList.get(0).mNewPhotoInfoVO.photo.getPlace();
							
						}
						
					}
					if (str != null) {
						holder.photo_address_time.setText(str);
						holder.photo_address_time.setVisibility(View.VISIBLE);
					} else {
						holder.photo_address_time.setVisibility(View.GONE);
					}
					// Reused for the camera and elevation line.
					str = "";
					if (mList.get(0).mNewPhotoInfoVO.photo.getDC() != null
							&& !"".equals(mList.get(0).mNewPhotoInfoVO.photo
									.getDC())) {
						str = "相机：" + mList.get(0).mNewPhotoInfoVO.photo.getDC();
					}
					// The elevation must be a decimal integer string, because parseInt throws
					// otherwise. It is shown only above 2000, so "2500" appends "  海拔：2500米" while
					// "2000" adds nothing.
					if (mList.get(0).mNewPhotoInfoVO.photo.getElevation() != null
							&& !""
									.equals(mList.get(0).mNewPhotoInfoVO.photo
											.getElevation())
							&& Integer.parseInt(mList.get(0).mNewPhotoInfoVO.photo
									.getElevation()) > 2000) {
						str = str + "  海拔：" + mList.get(0).mNewPhotoInfoVO.photo.getElevation()
								+ "米";
					}
					if (str != null) {
						holder.photo_camear_haiba.setText(str);
						holder.photo_camear_haiba.setVisibility(View.VISIBLE);
					} else {
						holder.photo_camear_haiba.setVisibility(View.GONE);
					}
					if (mList.get(0).mNewPhotoInfoVO.photo.getLikeNum() != null
							&& !""
									.equals(mList.get(0).mNewPhotoInfoVO.photo
											.getLikeNum())) {
						holder.set_zan_txt.setText(mList.get(0).mNewPhotoInfoVO.photo
								.getLikeNum());
						// Here the like state is read from mNewPhotoInfoVO itself, while the count
						// comes from its photo.
						if (mList.get(0).mNewPhotoInfoVO.getLikeState() == 0) {
							holder.set_zan_btn
									.setBackgroundResource(R.drawable.btn_rate_normal);
						} else {

							holder.set_zan_btn
									.setBackgroundResource(R.drawable.btn_rateed_normal);
						}

						holder.btn_for_zan.setVisibility(View.VISIBLE);
					}
					if (!userid
							.equals(String.valueOf(mList.get(0).mNewPhotoInfoVO
									.getUser().id))) {
						switch (mList.get(0).mNewPhotoInfoVO.getUser()
								.getStatus()) {

						case 0:
							holder.add_friend_btn.setVisibility(View.VISIBLE);

							break;
						case 1:
							holder.add_friend_btn.setVisibility(View.GONE);
							break;
						case 2:
							holder.add_friend_btn.setVisibility(View.VISIBLE);

							break;
						case 3:
							holder.add_friend_btn.setVisibility(View.GONE);
							break;
						}

					} else {
						holder.add_friend_btn.setVisibility(View.GONE);
					}
					if (mList.get(0).mNewPhotoInfoVO.photo.getSound_url() != null
							&& !""
									.equals(mList.get(0).mNewPhotoInfoVO.photo
											.getSound_url())) {
						pic_description_state = 2;
						if (mList.get(0).mNewPhotoInfoVO.photo.getSound_time() != 0) {
							holder.sound_txt.setText(mList.get(0).mNewPhotoInfoVO.photo
									.getSound_time() + "〃");
							int length = return_SoundLength(mList.get(0).mNewPhotoInfoVO.photo
									.getSound_time());
							ViewGroup.LayoutParams the_params = holder.sound_play_btn
									.getLayoutParams();
							if (mList.get(0).mNewPhotoInfoVO.photo.getSound_time() == 1) {
								the_params.width = PhotoInfoActivity.this
										.dip2px(PhotoInfoActivity.this, 70);
							} else {
								the_params.width = PhotoInfoActivity.this
										.dip2px(PhotoInfoActivity.this, 70)
										+ length;
							}
							holder.sound_play_btn.invalidate();
						}
						holder.photo_name.setVisibility(View.GONE);
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								holder.sound_play_btn
										.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												if (sound_down_state == 0) {
													holder.playbtn
															.setVisibility(View.GONE);
													holder.gressbar
															.setVisibility(View.VISIBLE);
													isClickSound = true;
												} else {
													try {
														if (playerUtil != null
																&& playerUtil
																		.isPlaying()) {
															holder.playbtn
																	.setBackgroundResource(R.drawable.ico_voice_upload_play);
															playerUtil
																	.replay();
														} else if (playerUtil != null
																&& !playerUtil
																		.isPlaying()) {
															if (voice_file != null&&playerUtil!=null) {
																playerUtil.reset();
																playerUtil
																		.setPlayingPath(voice_file);
															}
															holder.playbtn
																	.setBackgroundResource(R.anim.voice_play);
															AnimationDrawable animationDrawable = (AnimationDrawable) holder.playbtn
																	.getBackground();
															animationDrawable
																	.start();
															playerUtil.play();
															playerUtil
																	.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

																		@Override
																		public void onCompletion(
																				MediaPlayer mp) {
																			holder.playbtn
																					.setBackgroundResource(R.drawable.ico_voice_upload_play);
																			animationDrawable
																					.stop();
																		}
																	});
														}
													} catch (Exception e) {

													}

												}
											}
										});

							}
						}, 500);
					} else if (mList.get(0).mNewPhotoInfoVO.photo.getDescription() != null
							&& !""
									.equals(mList.get(0).mNewPhotoInfoVO.photo
											.getDescription())) {
						pic_description_state = 1;

						holder.photo_name
								.setText(mList.get(0).mNewPhotoInfoVO.photo
										.getDescription());
						holder.photo_name.reSet();
						holder.photo_name.setVisibility(View.VISIBLE);
					} else {
						pic_description_state = 0;
						holder.photo_name.setVisibility(View.GONE);
					}

					// The permission notice follows the same type rules as the albumid branch
					// above.
					if (mList.get(0).mNewPhotoInfoVO.photo.getPermissionStr() != null
							&& !"".equals(mList.get(0).mNewPhotoInfoVO.photo
									.getPermissionStr())) {
						String[] theString = mList.get(0).mNewPhotoInfoVO.photo
								.getPermissionStr();

						String txtString = "";
						for (int i = 0; i < theString.length; i++) {

							if (i == 0) {
								txtString += theString[i];
							} else {
								txtString = txtString + "，" + theString[i];
							}

						}
						if (type == 1) {

							holder.seelimited_txt.setVisibility(View.VISIBLE);
							txtString = ToDBC("本照片设置了" + txtString + "共"
									+ mList.get(0).mNewPhotoInfoVO.photo
											.getPermissionNum() + "位好友可见");
							holder.seelimited_txt.setText(txtString);
							holder.seelimited_txt.reSet();
						} else if (type == 3) {
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							txtString = ToDBC("本照片设置了" + txtString + "共"
									+ mList.get(0).mNewPhotoInfoVO.photo
											.getPermissionNum() + "位好友不可见");
							holder.seelimited_txt.setText(txtString);
							holder.seelimited_txt.reSet();
						} else if (type == 2) {
							holder.seelimited_txt.setVisibility(View.VISIBLE);
							txtString = ToDBC("私有照片，所有人不可见");
							holder.seelimited_txt.setText(txtString);
							holder.seelimited_txt.reSet();
						} else {
							holder.seelimited_txt.setVisibility(View.GONE);
						}
					}

				} else {
					holder.photo_name.setVisibility(View.GONE);
					holder.photo_address_time.setVisibility(View.GONE);
					holder.photo_address_time.setText("");
					holder.add_friend_btn.setVisibility(View.GONE);
				}

			}
			

		}

		private ImageDownloader iconDownloader;

	}

}
