/*
 * A full-screen photo viewer that shows a list of photos in a swipeable gallery, loads the
 * selected photo's bitmap on background threads, and lets the user like, unlike or save the
 * current photo. onCreate builds photolist from the intent extras; selecting an item starts
 * POST_SERVER_THREAD (fetch info, then image) or DownImageThread (image only). Both threads write
 * into photolist and then post REFERSH or CHANGE_LIKENUM to the handler, which refreshes the
 * adapter and the like controls on the UI thread. The positions field holds the selected index and
 * is shared by the buttons, the handler and the worker threads. Leaving through the back key or
 * the return button finishes this screen and opens PhotoInfoActivity.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.adapter.LastGalleryAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.NewPhotoInfoVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.view.LastMyGallery;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LastGalleryActiviy extends Activity implements OnTouchListener {
	/**
	 * Message code that makes the handler call notifyDataSetChanged on the gallery adapter.
	 */
	private static final int REFERSH = 0;
	int gallery_begin;
	int gallery_end;
	float beforeLenght = 0.0f; // 两触点距离
	float afterLenght = 0.0f; // 两触点距离
	/**
	 * True only while a second finger is down and the two touch points are more than 5 px apart;
	 * ACTION_MOVE scales only in this state.
	 */
	boolean isScale = false;
	/**
	 * Cumulative zoom factor applied to the selected view's 480x854 size; every selection change
	 * resets it to 1.
	 */
	float currentScale = 1f;
	Toast toast;
	boolean gallery_panduan = true;

	/**
	 * Overlay toggle: 1 shows the top bar, 0 hides it. Because it is static, its value carries
	 * over between instances of this activity.
	 */
	private static int on_ff = 0;
	/**
	 * 1-based index of the photo that opened this screen; the code turns it into a 0-based slot,
	 * mapping 0 to slot 0.
	 */
	int now_photo_num;
	int all_photo_num;
	String userid;
	String photoid;
	String otherid;
	private LastMyGallery gallery;
	private LastGalleryActiviy context = this;
	Bitmap imgtmp;
	/**
	 * 0-based index of the selected gallery item. onItemSelected writes it on the UI thread, and
	 * the click handlers, the handler and POST_THREAD read it.
	 */
	int positions;
	ImageView like_btn;
	TextView like_num;
	/**
	 * One entry per gallery slot. In type 0, every slot except the opened one starts as the same
	 * shared mPhotoVO2 instance, until post_photo_information2 replaces it.
	 */
	List<NewPhotoInfoVO> photolist;
	WebImageBuilder webimg;
	Gson gson;
	ContentResolver resolver;
	Button save_btn;
	Button return_btn;
	FrameLayout gallery_top, gallery_bottom;
	LinearLayout btn_for_zan;
	/**
	 * mPhotoVO is the opened (or last built) photo, mPhotoVO2 the shared placeholder, and
	 * mPhotoVO3 the last fetched or handed-back entry.
	 */
	NewPhotoInfoVO mPhotoVO, mPhotoVO2, mPhotoVO3, mPhotoVO4;
	@SuppressWarnings("unused")
	private static final int SAVE_PIC = 4;
	/**
	 * Command codes that POST_THREAD switches on; CHANGE_LIKENUM is also handled by the handler.
	 */
	private static final int POST_PHOTO_LIKE_INFORMATION = 1;
	private static final int POST_CLEAN_PHOTO_LIKE_INFORMATION = 2;
	private static final int CHANGE_LIKENUM = 3;
	private static final int REFERSHS = 1;
	/**
	 * 0 means single-photo mode with likes, built from "objectVO"; any other value means album
	 * mode, built from the "stringlist" names. It defaults to 0.
	 */
	private int type;
	private int albumid;
	/**
	 * Mirror the selected photo's likeNum and likeState: state 0 means not liked, and any other
	 * value is drawn as liked.
	 */
	int like_Num, access_photo_state;
	private List<String> list;
	LastGalleryAdapter mGalleryAdapter;
	/**
	 * Copy of the intent's name list, indexed by slot, which the loader threads use in album mode.
	 */
	String[] imageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// the request once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.last_gallery_layout);

		// Without extras the fields keep their defaults, so type stays 0 and both counts stay 0.
		if (this.getIntent().getExtras() != null) {
			userid = this.getIntent().getStringExtra("userid");
			photoid = this.getIntent().getStringExtra("photoid");
			all_photo_num = this.getIntent().getExtras()
					.getInt("all_photo_num");
			now_photo_num = this.getIntent().getExtras()
					.getInt("now_photo_num");
			otherid = this.getIntent().getStringExtra("otherid");
			type = this.getIntent().getIntExtra("type", 0);
			albumid = this.getIntent().getExtras().getInt("albumid");
			list = this.getIntent().getExtras().getStringArrayList("stringlist");
		}
		resolver = this.getContentResolver();
		photolist = new ArrayList<NewPhotoInfoVO>();

		mPhotoVO2 = new NewPhotoInfoVO();
		mPhotoVO3 = new NewPhotoInfoVO();
		mPhotoVO4 = new NewPhotoInfoVO();
		webimg = new WebImageBuilder(this);
		gson = new Gson();
		// 获得了第几张图片
		if (type == 0) {
			this.mPhotoVO = (NewPhotoInfoVO) this.getIntent()
					.getSerializableExtra("objectVO");
			access_photo_state = mPhotoVO.likeState;
			// Example: with all_photo_num 5 and now_photo_num 3, slots 0, 1, 3 and 4 hold the
			// placeholder and slot 2 holds the opened photo.
			for (int i = 0; i < all_photo_num; i++) {
				photolist.add(i, mPhotoVO2);
			}
			photolist.set(now_photo_num - 1 == -1 ? 0 : now_photo_num - 1,
					mPhotoVO);
		} else {
			// In album mode each name gets its own entry with a fresh photoVO that has only a
			// name, so the first selection of any slot finds no bitmap and starts DownImageThread.
			imageName = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				imageName[i] = list.get(i);
			}
			for (int i = 0; i < list.size(); i++) {
				mPhotoVO = new NewPhotoInfoVO();
				mPhotoVO.photo = new photoVO();
				mPhotoVO.photo.setName(imageName[i]);
				photolist.add(i, mPhotoVO);
			}

		}

		LayoutParamUtils.getZanBtnParmas(this);
		gallery = (LastMyGallery) findViewById(R.id.gallery_test);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// With callbacks during fling off, the Gallery reports a selection only when the fling
		// settles, so onItemSelected does not start a loader for every item it passes.
		gallery.setCallbackDuringFling(false);

		mGalleryAdapter = new LastGalleryAdapter(this, photolist);
		gallery.setAdapter(mGalleryAdapter);
		// Turns the 1-based opened index into the adapter's 0-based position.
		gallery.setSelection(now_photo_num - 1);

		gallery_top = (FrameLayout) findViewById(R.id.gallery_top);
		gallery_bottom = (FrameLayout) findViewById(R.id.gallery_bottom);
		btn_for_zan = (LinearLayout) findViewById(R.id.btn_for_zan);
		like_btn = (ImageView) findViewById(R.id.gallery_add_like_btn);
		like_num = (TextView) findViewById(R.id.gallery_like_num);
		// In type 0 the like icon is drawn from the opened photo's likeState; album mode hides
		// both like controls.
		if (type == 0) {
			like_num.setVisibility(View.VISIBLE);
			like_num.setText(like_Num + "");
			if (access_photo_state == 0) {
				like_btn.setBackgroundResource(R.drawable.btn_rate_normal);
			} else {
				like_btn.setBackgroundResource(R.drawable.btn_rateed_normal);
			}
		} else {
			like_btn.setVisibility(View.GONE);
			like_num.setVisibility(View.GONE);
		}
		return_btn = (Button) findViewById(R.id.return_btn);
		save_btn = (Button) findViewById(R.id.save_btn);
		// init runs last because its listeners use the views found above.
		init();
	}

	public void init() {
		return_btn.setOnClickListener(new OnClickListener() {

			// In type 0, a selected entry that has both user and photo is handed to
			// PhotoInfoActivity; otherwise the opened photo's ids and slot are used.
			public void onClick(View v) {
				if (type == 0) {

					if (positions < photolist.size() && photolist != null
							&& photolist.get(positions) != null
							&& photolist.get(positions).user != null
							&& photolist.get(positions).photo != null) {
						mPhotoVO3 = photolist.get(positions);
						Intent intentss = new Intent(LastGalleryActiviy.this,
								PhotoInfoActivity.class);
						intentss.putExtra("userid",
								photolist.get(positions).user.id);
						intentss.putExtra("photoid",
								photolist.get(positions).photo.id);
						intentss.putExtra("gallery_panduan", gallery_panduan);
						// The VO is put into the intent as a Serializable extra, and Bitmap is not
						// Serializable, so the bitmap and icon are cleared first.
						photolist.get(positions).photo.photoBmp = null;
						photolist.get(positions).photo.icon = null;
						intentss.putExtra("objectVO", photolist.get(positions));
						// otherid is added only when the photo's owner differs from the entry's
						// user.
						if (!photolist.get(positions).user.id
								.equals(photolist.get(positions).photo.user.id)) {
							intentss.putExtra("otherid",
									photolist.get(positions).photo.user.id);
						}
						intentss.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

						// The activity finishes before starting the next one, and the no-animation
						// flag makes the switch instant.
						LastGalleryActiviy.this.finish();
						LastGalleryActiviy.this.startActivity(intentss);
					} else {
						int nowIndex = now_photo_num - 1 == -1 ? 0 : now_photo_num - 1;
						mPhotoVO3 = photolist.get(nowIndex);
						Intent intentss = new Intent(LastGalleryActiviy.this,
								PhotoInfoActivity.class);
						intentss.putExtra("userid", userid);
						intentss.putExtra("photoid", photoid);
						intentss.putExtra("gallery_panduan", gallery_panduan);
						photolist.get(nowIndex).photo.photoBmp = null;
						photolist.get(nowIndex).photo.icon = null;
						intentss.putExtra("objectVO",
								photolist.get(nowIndex));
						if (otherid == null || userid.equals(otherid)) {

						} else {
							intentss.putExtra("otherid", otherid);
						}
						intentss.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

						LastGalleryActiviy.this.finish();
						LastGalleryActiviy.this.startActivity(intentss);
					}

				} else {
					// In album mode the destination gets the album id, type 2, galleryTo true and
					// the current slot index instead of a photo object.
					Intent intentss = new Intent(LastGalleryActiviy.this,
							PhotoInfoActivity.class);
					intentss.putExtra("userid", userid);
					intentss.putExtra("albumid", albumid);
					if (otherid == null || userid.equals(otherid)) {
					} else {
						intentss.putExtra("otherid", otherid);
					}
					intentss.putExtra("type", 2);
					intentss.putExtra("galleryTo", true);
					intentss.putExtra("galleryToNum", positions);

					intentss.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

					LastGalleryActiviy.this.finish();
					LastGalleryActiviy.this.startActivity(intentss);
				}
			}
		});

		save_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The save runs on POST_THREAD; the success toast is shown right after the thread
				// starts, before the save itself runs.
				if (positions < photolist.size() && photolist != null
						&& photolist.get(positions) != null) {
					new POST_THREAD(SAVE_PIC).start();
					toast = Toast.makeText(getApplicationContext(), "成功保存到本地相册",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					toast = Toast.makeText(getApplicationContext(),
							"对不起！保存失败！请检查网络或手机sdcard！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		btn_for_zan.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// A like updates the screen first and then sends the request. For example, 4 likes
				// become 5, and "5" is written back into the entry so that CHANGE_LIKENUM shows it
				// again when the user returns to this slot.
				if (access_photo_state == 0) {
					access_photo_state = 1;
					like_Num++;
					like_num.setText(like_Num + "");
					photolist.get(positions).photo.likeNum = like_Num + "";
					photolist.get(positions).likeState = access_photo_state;
					new POST_THREAD(POST_PHOTO_LIKE_INFORMATION).start();
					like_btn.setBackgroundResource(R.drawable.btn_rateed_normal);
				} else if (access_photo_state == 1) {
					// Unliking needs confirmation; only the positive button changes the state, the
					// count and the server.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LastGalleryActiviy.this);
					// 创建一个新的对话
					builder.setTitle("确定要取消赞吗？");// 为新建的对话设置一个标题
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									access_photo_state = 0;
									like_Num--;
									like_num.setText(like_Num + "");
									photolist.get(positions).photo.likeNum = like_Num
											+ "";
									photolist.get(positions).likeState = access_photo_state;
									new POST_THREAD(
											POST_CLEAN_PHOTO_LIKE_INFORMATION)
											.start();
									like_btn.setBackgroundResource(R.drawable.btn_rate_normal);
									dialog.cancel();
								}
							});
					// Cancelling changes nothing except redrawing the icon from the current state.
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {// 给对话框设置一个“No”按钮
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (access_photo_state == 1) {
										like_btn.setBackgroundResource(R.drawable.btn_rateed_normal);
									} else {
										like_btn.setBackgroundResource(R.drawable.btn_rate_normal);
									}
									dialog.cancel();
								}
							});
					builder.create().show();// 显示对话框
				}
			}
		});

		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Every selection resets the pinch state so that zoom does not carry over to the
				// new photo.
				currentScale = 1f;
				isScale = false;
				beforeLenght = 0.0f; // 两触点距离
				afterLenght = 0.0f; // 两触点距
				positions = position;
				// An entry with no photo data needs its info fetched first; a missing or recycled
				// bitmap needs only the image reloaded. In type 0 the like controls are refreshed
				// in both cases.
				if (photolist.get(position) == null) {
					new POST_SERVER_THREAD(position).start();
				} else if (photolist.get(position).photo == null) {
					new POST_SERVER_THREAD(position).start();
				} else {
					if (photolist.get(position).photo.getPhotoBmp() == null) {
						new DownImageThread().start();
						if (type == 0) {
							handler.sendEmptyMessage(CHANGE_LIKENUM);
						}
					} else if (photolist.get(position).photo.getPhotoBmp()
							.isRecycled()) {
						new DownImageThread().start();
						if (type == 0) {
							handler.sendEmptyMessage(CHANGE_LIKENUM);
						}
					} else {
						if (type == 0) {
							handler.sendEmptyMessage(CHANGE_LIKENUM);
						}
					}
				}

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		gallery.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A tap on a loaded slot toggles the top bar; the bottom bar stays hidden either
				// way.
				if ((position) < photolist.size() && photolist != null
						&& photolist.get(position) != null) {
					if (LastGalleryActiviy.on_ff == 0) {
						LastGalleryActiviy.on_ff = 1;

						gallery_top.setVisibility(View.VISIBLE);
						gallery_bottom.setVisibility(View.GONE);
					} else {
						LastGalleryActiviy.on_ff = 0;
						gallery_top.setVisibility(View.GONE);
						gallery_bottom.setVisibility(View.GONE);
					}
				}
			}
		});

	}

	/**
	 * Created as a field initializer on the main thread, so its messages run there, and worker
	 * threads can update views through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case REFERSH:
				mGalleryAdapter.notifyDataSetChanged();

				break;
			case CHANGE_LIKENUM:

				// The like controls are hidden when the selected slot has no entry or no photo,
				// for example a slot whose info fetch failed.
				if (photolist == null) {
					like_btn.setVisibility(View.GONE);
					like_num.setVisibility(View.GONE);
				} else if (photolist.get(positions) == null) {
					like_btn.setVisibility(View.GONE);
					like_num.setVisibility(View.GONE);
				} else if (photolist.get(positions).photo == null) {
					like_btn.setVisibility(View.GONE);
					like_num.setVisibility(View.GONE);
				} else {
					like_btn.setVisibility(View.VISIBLE);
					access_photo_state = photolist.get(positions).likeState;
					// likeNum is stored as a string and must be a decimal integer, because
					// Integer.parseInt throws NumberFormatException on anything else.
					like_Num = Integer.parseInt(photolist.get(positions).photo.likeNum);
					if (access_photo_state == 0) {
						like_btn.setBackgroundResource(R.drawable.btn_rate_normal);
					} else {
						like_btn.setBackgroundResource(R.drawable.btn_rateed_normal);
					}
					like_num.setVisibility(View.VISIBLE);
					like_num.setText(like_Num + "");
				}
				break;
			}
		}
	};

	/**
	 * Back mirrors the return button, except that in type 0 with the top bar shown it only hides
	 * the bar and stays on this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/**
		 * 回退键返回照片详情页面
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (type == 0) {

				if (on_ff == 0) {

					if (positions < photolist.size() && photolist != null
							&& photolist.get(positions) != null
							&& photolist.get(positions).user != null
							&& photolist.get(positions).photo != null) {
						mPhotoVO3 = photolist.get(positions);
						Intent intentss = new Intent(LastGalleryActiviy.this,
								PhotoInfoActivity.class);
						intentss.putExtra("userid",
								photolist.get(positions).user.id);
						intentss.putExtra("photoid",
								photolist.get(positions).photo.id);
						intentss.putExtra("gallery_panduan", gallery_panduan);
						photolist.get(positions).photo.photoBmp = null;
						photolist.get(positions).photo.icon = null;
						intentss.putExtra("objectVO", photolist.get(positions));
						if (!photolist.get(positions).user.id
								.equals(photolist.get(positions).photo.user.id)) {
							intentss.putExtra("otherid",
									photolist.get(positions).photo.user.id);
						}
						intentss.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

						LastGalleryActiviy.this.finish();
						LastGalleryActiviy.this.startActivity(intentss);
					} else {
						int nowIndex = now_photo_num - 1 == -1 ? 0 : now_photo_num - 1;
						mPhotoVO3 = photolist.get(nowIndex);
						Intent intentss = new Intent(LastGalleryActiviy.this,
								PhotoInfoActivity.class);
						intentss.putExtra("userid", userid);
						intentss.putExtra("photoid", photoid);
						intentss.putExtra("gallery_panduan", gallery_panduan);
						photolist.get(nowIndex).photo.photoBmp = null;
						photolist.get(nowIndex).photo.icon = null;
						intentss.putExtra("objectVO",
								photolist.get(nowIndex));
						if (otherid == null || userid.equals(otherid)) {

						} else {
							intentss.putExtra("otherid", otherid);
						}
						intentss.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

						LastGalleryActiviy.this.finish();
						LastGalleryActiviy.this.startActivity(intentss);
					}
				} else {
					LastGalleryActiviy.on_ff = 0;
					gallery_top.setVisibility(View.GONE);
					gallery_bottom.setVisibility(View.GONE);
				}

			} else {
				Intent intentss = new Intent(LastGalleryActiviy.this,
						PhotoInfoActivity.class);
				intentss.putExtra("userid", userid);
				intentss.putExtra("albumid", albumid);

				if (otherid == null || userid.equals(otherid)) {
				} else {
					intentss.putExtra("otherid", otherid);
				}
				intentss.putExtra("type", 2);
				intentss.putExtra("galleryTo", true);
				intentss.putExtra("galleryToNum", positions);

				intentss.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

				LastGalleryActiviy.this.finish();
				LastGalleryActiviy.this.startActivity(intentss);
			}
		}
		// Returns false for every key, so the event is reported as not handled.
		return false;
	}

	/**
	 * Runs on a worker thread. It asks the server for the photo at an offset from the opened one,
	 * leftOrRight = now_photo_num - 1 - position; for example, opened photo 3 and position 4 give
	 * -2, and position 0 gives 2. Gson parses the reply, a non-null result is cached under the
	 * signed-in user's id, and the slot is replaced. Any exception leaves the slot as it was.
	 */
	public void post_photo_information2(final int position) {
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("photoid", photoid));
		params.add(new BasicNameValuePair("leftOrRight", (now_photo_num - 1 - position)
				+ ""));
		try {
			String content = HttpFormUtil.postUrl(
					"http://photos.example/server/photos105", params, "get");
			mPhotoVO3 = gson.fromJson(content, NewPhotoInfoVO.class);
			if (mPhotoVO3 != null) {
				CacheManageDB db = new CacheManageDB(this);
				db.setPhotoInfoImage(Global.userInfo.id, mPhotoVO3.photoid,
						content);
			}
			photolist.set(position, mPhotoVO3);
		} catch (Exception e) {
		}
	}

	/**
	 * Loader started for slots that lack photo data: in type 0 it fetches the info first, then
	 * downloads the bitmap for whatever slot is selected when it runs.
	 */
	class POST_SERVER_THREAD extends Thread {
		int position;

		public POST_SERVER_THREAD(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			super.run();
			if (type == 0) {
				post_photo_information2(position);
			}
			// Reads the gallery's selection at run time rather than the constructor position, so
			// if the user has swiped on, the bitmap goes to the newer slot.
			int gallery_begin = gallery.getSelectedItemPosition();
			Bitmap imgtmp = null;
			if (webimg == null) {
				webimg = new WebImageBuilder(context);
			}
			if (gallery_begin < photolist.size() && photolist != null
					&& photolist.get(gallery_begin) != null
					&& photolist.get(gallery_begin).photo != null) {
				if (type == 0) {
					// Downloads by URL directly, with no local-directory lookup first as
					// DownImageThread does.
					imgtmp = webimg.getBitmapFromUrl(photolist
							.get(gallery_begin).photo.getName("b"));
				} else {
					imgtmp = webimg.getBitmapFromUrl(imageName[gallery_begin]);
				}
				if (imgtmp == null) {
				} else if (photolist.get(gallery_begin).photo == null) {

				} else {
					photolist.get(gallery_begin).photo.setPhotoBmp(imgtmp);
				}
			}
			try {
				// Waits 200 ms, then asks the handler to refresh the adapter and, in type 0, the
				// like controls.
				Thread.sleep(200);
				handler.sendEmptyMessage(REFERSH);
				if (type == 0) {
					handler.sendEmptyMessage(CHANGE_LIKENUM);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	List<NameValuePair> params;

	/**
	 * Sends the same userid as both liker and user, with the selected slot's photoid. The reply is
	 * ignored and failures are swallowed, so the local count stays incremented either way.
	 */
	public void post_send_like() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("likeuserid", userid));
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("photoid", photolist.get(positions).photoid));

		try {

			HttpFormUtil.postUrl("insertLike", params, "get");
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the like for the selected slot's photoid; as in post_send_like, errors are dropped
	 * silently.
	 */
	public void post_clean_like() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("photoid", photolist.get(positions).photoid));
		try {

			HttpFormUtil.postUrl("allofflike", params, "get");
		} catch (Exception e) {
		}
	}

	/**
	 * Despite its name, the position field holds a command code, SAVE_PIC or one of the like
	 * codes, not a slot index.
	 */
	class POST_THREAD extends Thread {

		int position;

		public POST_THREAD(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			super.run();
			switch (position) {
			case SAVE_PIC:
				// Nothing is saved if the selected slot has no photo or no bitmap yet.
				if (photolist.get(positions).photo == null
						|| photolist.get(positions).photo.getPhotoBmp() == null) {
					break;
				}
				// The image title is the current time in milliseconds, followed by the photo's
				// create_date in type 0.
				Long tsLong = System.currentTimeMillis();
				String ts = String.valueOf(tsLong);
				if (type == 0) {
					ts = ts
							+ photolist.get(positions).photo.create_date
							+ "";
				}
				save_bitmap = photolist.get(positions).photo.getPhotoBmp();
				// insertImage returns the new row's content URI as a string, or null if the insert
				// failed; in that case the EXIF step is skipped.
				String insertedUrl = MediaStore.Images.Media.insertImage(
						resolver, save_bitmap, ts, "this is a demo test description");
				if (insertedUrl == null) {
					break;
				}
				Uri newuri = Uri.parse(insertedUrl);
				ContentResolver cr = getContentResolver();

				Cursor cursor = null;
				String photoPath = null;
				// 通过URI查询图片文件路径
				try {

					// Queries the new row with every column and reads column 1 as the file path; a
					// query exception or an empty result leaves photoPath null.
					cursor = cr.query(newuri, null, null, null, null);

					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						photoPath = cursor.getString(1); // 图片文件路径
						LogUtil.print("photoPath:" + photoPath);
					}
				} catch (Exception e) {
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
				if (photoPath != null) {
					ExifInterface exif = null;
					try {
						exif = new ExifInterface(photoPath);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Copies the photo's create_date into the EXIF date-time tag of the saved
					// file's ExifInterface.
					if (exif != null) {
						exif.setAttribute(ExifInterface.TAG_DATETIME, photolist
								.get(positions).photo.create_date + "");
					}
				}

				break;
			case POST_PHOTO_LIKE_INFORMATION:
				post_send_like();
				break;
			case POST_CLEAN_PHOTO_LIKE_INFORMATION:
				post_clean_like();
				break;
			}
		}
	}

	/**
	 * Holds the bitmap last handed to MediaStore by the SAVE_PIC command.
	 */
	Bitmap save_bitmap = null;

	/**
	 * Loads the bitmap for the current selection, trying the local directory first and the URL
	 * second. It stores the result even when it is null, then refreshes the adapter after 200 ms.
	 */
	class DownImageThread extends Thread {

		@Override
		public void run() {
			int gallery_begin = gallery.getSelectedItemPosition();
			Bitmap imgtmp = null;
			if (webimg == null) {
				webimg = new WebImageBuilder(context);
			}
			if (gallery_begin < photolist.size() && photolist != null
					&& photolist.get(gallery_begin) != null
					&& photolist.get(gallery_begin).photo != null) {
				if (type == 0) {
					if (webimg.getBitmapFromLocalDir(photolist.get(gallery_begin).photo
							.getName("b")) == null) {
						imgtmp = webimg.getBitmapFromUrl(photolist
								.get(gallery_begin).photo.getName("b"));
					} else {
						imgtmp = webimg.getBitmapFromLocalDir(photolist
								.get(gallery_begin).photo.getName("b"));
					}
				} else {
					if (webimg.getBitmapFromLocalDir(imageName[gallery_begin]) == null) {
						imgtmp = webimg
								.getBitmapFromUrl(imageName[gallery_begin]);
					} else {
						imgtmp = webimg
								.getBitmapFromLocalDir(imageName[gallery_begin]);
					}
				}
				photolist.get(gallery_begin).photo.setPhotoBmp(imgtmp);
			}
			try {
				Thread.sleep(200);
				handler.sendEmptyMessage(REFERSH);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MASK removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match for
		// whichever finger moved.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);

			System.out.println("Down beforeLenght:" + beforeLenght);
			if (beforeLenght > 5f) {
				isScale = true;
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:

			isScale = false;

			break;
		case MotionEvent.ACTION_MOVE:
			if (isScale) {
				afterLenght = spacing(event);
				// Spacing below 5 px is ignored and the event is not consumed.
				if (afterLenght < 5) {
					return false;
				}
				// Example: fingers go from 200 to 285 px apart, giving gap 85 and scaleRate 85/854
				// ≈ 0.0995. currentScale goes from 1 to about 1.0995, and the view becomes 527x938
				// px.
				float gapLenght = afterLenght - beforeLenght;
				System.out.println("gapLenght:" + gapLenght + " afterLenght:"
						+ afterLenght + " beforeLenght:" + beforeLenght);
				if (gapLenght == 0.0f) {
					return false;
				}
				// A change of 5 px or less leaves beforeLenght alone, so small moves add up until
				// together they pass 5 px.
				if (Math.abs(gapLenght) > 5f) {
					float scaleRate = gapLenght / 854f;
					Animation myAnimation_Scale = new ScaleAnimation(
							currentScale, currentScale + scaleRate,
							currentScale, currentScale + scaleRate,
							Animation.RELATIVE_TO_SELF, .5f,
							Animation.RELATIVE_TO_SELF, .5f);
					myAnimation_Scale.setDuration(100);
					myAnimation_Scale.setFillAfter(true);
					myAnimation_Scale.setFillEnabled(true);
					currentScale += scaleRate;
					System.out.println("scaleRate:" + scaleRate);
					gallery.getSelectedView().setLayoutParams(
							new Gallery.LayoutParams(
									(int) (480 * currentScale),
									(int) (854 * currentScale)));
					// The new spacing becomes the baseline, so each step scales only by the change
					// since the last applied step.
					beforeLenght = afterLenght;
				}
				// While scaling, move events are consumed and any other handling of them is
				// skipped.
				return true;
			}
			break;
		case MotionEvent.ACTION_DOWN:

			break;

		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}

	/** 获得两触点距离 */
	private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1, so it needs at least two touches; the caller invokes it only on a
		// second finger down or while isScale is set.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** 改变gallery时触发初始化大小 */
	private class GalleryChangeListener implements OnItemSelectedListener {

		/**
		 * Resets the pinch state in the same way as the gallery's own selection listener in init,
		 * without touching positions or loading anything.
		 */
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			currentScale = 1f;
			isScale = false;
			beforeLenght = 0.0f; // 两触点距离
			afterLenght = 0.0f; // 两触点距离

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

}
