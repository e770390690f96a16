/*
 * Shows the photos for one day, passed in as the long extra "date", as a list of rows with up to
 * three thumbnails each. onCreate sizes the bottom bar and then gives initList a callback. Its
 * onLoading posts to the "newmemoryphotos" endpoint, takes the photos of the first returned group
 * and splits them with reSetList into rows. The first row is marked as a head row that carries the
 * date header. The inner PhotoListAdapter reads rows from the shared mList field, binds each row
 * to three image cells, downloads the thumbnails and opens PhotoInfoActivity on a tap.
 * onLoadingEnd refreshes the adapter created in setAdaper, so that callback must have run first.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.DateMemoryVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragment;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoListByDateActivity extends CustomListBaseActivity {

	/**
	 * Rows shown by the list. The same list is handed out by setList and read by the adapter's
	 * initList and getAmazingView, so each element is one display row of at most three photos.
	 */
	private List<photoListVO> mList;
	private Context mContext;
	/**
	 * Day being shown, read from the "date" extra. It stays 0 when the extra or the intent is
	 * absent. It feeds the request date, the bottom label and each head row's week and date text.
	 */
	private long date;
	/**
	 * Created inside setAdaper and non-null only from then on; onLoadingEnd dereferences it.
	 */
	private PhotoListAdapter mAdapter;

	@Override
	protected void initContentView() {
		setContentView(R.layout.lv_listview_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// date must be read before initLayout, which prints it in the bottom label.
		if (getIntent() != null) {
			date = getIntent().getLongExtra("date", 0);
		}
		initLayout();
		initDate();
	}

	private void initDate() {
		// A fresh empty list is handed to initList through setList.
		mList = new ArrayList<photoListVO>();
		initList(mContext, new DashiListCallBack() {

			@Override
			public void setOnItemClickListener(ListView list) {
			}

			@Override
			public List<?> setList() {
				return mList;
			}

			@Override
			public CustomListViewBaseAdapter setAdaper() {
				mAdapter = new PhotoListAdapter(mContext);
				return mAdapter;
			}

			@Override
			public void onLoadingEnd() {
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public Object onLoading() {
				// Runs the request and turns the response into rows. It returns null, without
				// setting a code, when the parse gives no object or an empty memoryphotos list.
				List<?> list = null;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid",
						Global.userInfo.userid));
				params.add(new BasicNameValuePair("screenItems", "1"));
				// refresh_date is the day after the shown date, as computed by
				// TimeUtil.getNextDate, sent as a decimal string.
				params.add(new BasicNameValuePair("refresh_date", ""
						+ TimeUtil.getNextDate(date)));
				params.add(new BasicNameValuePair("todaytime", ""
						+ TimeUtil.getTimesnight()));
				params.add(new BasicNameValuePair("p_type", "-1"));
				String json = HttpFormUtil.postUrl("newmemoryphotos", params,
						"get");
				Gson gson = new Gson();
				// Gson gives null for a null or empty response, and the check below catches that.
				DateMemoryVO memoryVO = gson.fromJson(json, DateMemoryVO.class);
				if (memoryVO != null && memoryVO.memoryphotos != null
						&& memoryVO.memoryphotos.size() > 0) {
					LogUtil.print("数据1:" + memoryVO.memoryphotos.size());
					LogUtil.print("数据2:"
							+ memoryVO.memoryphotos.get(0).photos.size());
					setJsonCode(200);
					// Only the first group's photos are used. They are wrapped in one photoListVO
					// so reSetList can split them; for example, 7 photos become rows of 3, 3 and
					// 1.
					List<photoListVO> tempList = new ArrayList<photoListVO>();
					photoListVO vo = new photoListVO();
					vo.photoList = memoryVO.memoryphotos.get(0).photos;
					tempList.add(vo);
					// Each call to reSetList builds new row objects, so the logged list and the
					// returned list are separate but have the same shape.
					LogUtil.print("reSetList(list):" + reSetList(tempList).get(0).photoList.size());
					return	list = reSetList(tempList);
				}
				return null;
			}

			@Override
			public void isEmpty() {
			}
		});
	}

	private void initLayout() {
		// The views below have their existing LayoutParams changed in place, which relies on the
		// inflated layout having given each of them params.
		LayoutParamUtils.getMiddleBtnParmas(this);
		LayoutParamUtils.getBackBtnParmas(this);
		LayoutParamUtils.getMiddleBtnParmas(this);
		LayoutParamUtils.getBackBtnParmas(this);
		Button return_btn = (Button) findViewById(R.id.bottomLeftBtn);
		return_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		return_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		return_btn.invalidate();
		Button home_btn = (Button) findViewById(R.id.bottomRightBtn);
		home_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		home_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		home_btn.invalidate();
		TextView bottom_text = (TextView) findViewById(R.id.bottomtext);
		bottom_text.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();
		bottom_text.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
		bottom_text.invalidate();
		bottom_text.setText(TimeUtil.getDateTime(date));
		// Back finishes only this screen, while home jumps to the home page through IntentUtils.
		return_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoListByDateActivity.this.finish();
			}
		});

		home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtils.jump2Home(mContext, IntentUtils.Type.HOMEPAGE);
			}
		});

	}

	/**
	 * Splits each group into rows of at most three photos. line is the ceiling of size/3: for 8
	 * photos, 8/3 = 2 plus 1 for the remainder of 2 gives 3 rows. tempInt carries the next unread
	 * photo across rows, so the third row receives only indices 6 and 7. A group with no photos
	 * adds no rows.
	 */
	private List<photoListVO> reSetList(List<photoListVO> list) {
		List<photoListVO> temp = new ArrayList<photoListVO>();
		for (int i = 0; i < list.size(); i++) {
			// The input groups are also marked as heads and given their count, so the caller's
			// list is changed in place.
			list.get(i).isHead = true;
			list.get(i).num = list.get(i).photoList.size();
			int size = list.get(i).photoList.size();
			int line = size / 3;
			if (size % 3 != 0) {
				++line;
			}
			int tempInt = 0;
			for (int j = 0; j < line; j++) {
				photoListVO voBean = new photoListVO();
				voBean.photoList = new ArrayList<>();
				photoListVO item = list.get(i);
				int MAX = 3;
				// Only the first row of a group copies the header fields and the group's total
				// count; later rows leave isHead unset.
				if (j == 0) {
					voBean.isHead = true;
					voBean.time = item.time;
					voBean.scenerys = item.scenerys;
					voBean.photonums = item.photonums;
					voBean.places = item.places;
					voBean.uploadnums = item.uploadnums;
					voBean.albumnums = item.albumnums;
					voBean.num = item.photoList.size();
				}
				// Fills up to MAX slots. The bound check cuts the last row short when the group
				// runs out.
				for (int k = 0; k < MAX; k++) {
					if (tempInt < item.photoList.size()) {
						voBean.time = item.time;
						LogUtil.print("time:" + item.photoList.size());
						voBean.photoList.add(item.photoList.get(tempInt));
						tempInt++;
					}
				}
				temp.add(voBean);
			}
		}
		return temp;
	}

	private class PhotoListAdapter extends CustomListAdapter {
		/**
		 * The context must be an Activity whose application is LvPhotoApplication, because both
		 * casts are unchecked. Thumbnails use the application's temp image dir, and the white
		 * background bitmap is passed to ImageDownloader as its default image.
		 */
		public PhotoListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			LvPhotoApplication mApplication = ((LvPhotoApplication) ((Activity) context)
					.getApplication());
			imgDir = mApplication.getImage_temp_dir() + "/";
			defaultImage = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.white1_background);
			imageDownloader = new ImageDownloader(
					context,defaultImage,imgDir);
			imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
			// The downloader is given the thread that constructs the adapter.
			imageDownloader.setThread(Thread.currentThread());
		}

		private LayoutInflater mInflater;
		private String imgDir;
		private Bitmap defaultImage;
		private ImageDownloader imageDownloader;

		/**
		 * Hands the activity's mList to the base adapter as its data.
		 */
		@Override
		protected Object initList() {
			return mList;
		}

		/**
		 * Returns null, so the base adapter gets no page-change listener.
		 */
		@Override
		protected PageChangeListener setPageChangeLisener() {
			return null;
		}

		/**
		 * Caches the row's child views in the convertView tag, so recycled rows skip findViewById.
		 */
		private class Holder {
			private View infoLayout;
			private CustomImageView photoView1;
			private CustomImageView photoView2;
			private CustomImageView photoView3;
			private LinearLayout child;
			private TextView sceneryTxt;
			private TextView weekTxt;
			private TextView dateTxt;
			private TextView numTxt;
			private View dateLayout;
			private ImageView photolock1;
			private ImageView photolock2;
			private ImageView photolock3;
			private View photoLayout1;
			private View photoLayout2;
			private View photoLayout3;
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(
						R.layout.photo_items_withhead_news, null);
				holder.infoLayout = convertView.findViewById(R.id.info_layout);
				holder.dateLayout = convertView.findViewById(R.id.dateLayout);
				holder.photoView1 = (CustomImageView) convertView
						.findViewById(R.id.photoImgView1);
				holder.photoView2 = (CustomImageView) convertView
						.findViewById(R.id.photoImgView2);
				holder.photoView3 = (CustomImageView) convertView
						.findViewById(R.id.photoImgView3);
				holder.child = (LinearLayout) convertView
						.findViewById(R.id.child);
				holder.weekTxt = (TextView) convertView
						.findViewById(R.id.weekTxt);
				holder.dateTxt = (TextView) convertView
						.findViewById(R.id.dateTxt);
				holder.numTxt = (TextView) convertView
						.findViewById(R.id.photoNumTxt);
				holder.sceneryTxt = (TextView) convertView
						.findViewById(R.id.sceneryTxt);
				holder.photolock1 = (ImageView) convertView
						.findViewById(R.id.photoLock1);
				holder.photolock2 = (ImageView) convertView
						.findViewById(R.id.photoLock2);
				holder.photolock3 = (ImageView) convertView
						.findViewById(R.id.photoLock3);
				holder.photoLayout1 = convertView
						.findViewById(R.id.photoLayout1);
				holder.photoLayout2 = convertView
						.findViewById(R.id.photoLayout2);
				holder.photoLayout3 = convertView
						.findViewById(R.id.photoLayout3);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Row taken from the shared mList; with reSetList output it holds one to three photos.
			final photoListVO item = mList.get(position);
			holder.infoLayout.setVisibility(View.GONE);
			holder.child.getLayoutParams().width = LayoutParamUtils
					.getViewWidth(606);
			LogUtil.print("get amazing view");
			// Each cell is a third of the row width after a 4-pixel allowance. For example, a
			// width of 604 gives (604 - 4) / 3 = 200 pixels, with integer division dropping any
			// remainder.
			int offer = 4;
			int maxWidth = LayoutParamUtils.getViewWidth(606) - offer;
			holder.photoLayout1.getLayoutParams().height = maxWidth / 3;
			holder.photoLayout2.getLayoutParams().height = maxWidth / 3;
			holder.photoLayout3.getLayoutParams().height = maxWidth / 3;
			// 照片数少于3张时处理相应处理
			if (item.photoList.size() < 3) {
				// Slots without a photo are blanked because a recycled view may still hold the
				// previous row's image, title and click listener. They stay VISIBLE with a black
				// background so the row keeps three equal cells.
				if (item.photoList.size() == 1) {
					holder.photoView2.setOnClickListener(null);
					holder.photoView3.setOnClickListener(null);
					holder.photoView2.setVisibility(View.VISIBLE);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView2.setBackgroundColor(0xFF000000);
					holder.photoView3.setBackgroundColor(0xFF000000);
					holder.photoView2.setNoTitle();
					holder.photoView3.setNoTitle();
					holder.photoView2.getImageView().setImageDrawable(null);
					holder.photoView3.getImageView().setImageDrawable(null);
				} else if (item.photoList.size() == 2) {
					holder.photoView3.setOnClickListener(null);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView3.setBackgroundColor(0xFF000000);
					holder.photoView3.setNoTitle();
					holder.photoView3.getImageView().setImageDrawable(null);
				} else {
					holder.photoView3.setOnClickListener(null);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView3.setBackgroundColor(0xFF000000);
					holder.photoView3.setNoTitle();
				}
			}
			
			// Head rows show the date header and the count from getNum, whose num reSetList set to
			// the whole group's size. The week and date text come from the activity's date field,
			// not from the row.
			if (item.isHead) {
				holder.child.setPadding(0, 20, 0, 0);
				holder.dateLayout.setVisibility(View.VISIBLE);
				holder.photoLayout3.setVisibility(View.VISIBLE);
				holder.photoView3.setVisibility(View.VISIBLE);

				holder.weekTxt.setText(TimeUtil.getWeekTime(date));
				holder.dateTxt.setText(TimeUtil.getDateTime(date));
				holder.numTxt.setText(String.valueOf(item.getNum()) + "张");
				holder.sceneryTxt.setText(item.place);
			} else {
				// Other rows sit 1 pixel below the previous row and hide the header.
				holder.child.setPadding(0, 1, 0, 0);
				holder.dateLayout.setVisibility(View.GONE);
				holder.photoLayout3.setVisibility(View.VISIBLE);
			}
			// Slot j of the row binds photo j. reSetList never puts more than three photos in a
			// row, so j stays within the three cells.
			for (int j = 0; j < item.photoList.size(); j++) {
				// p and item are final copies captured by the click listener, which runs after
				// this loop has finished.
				final int p = j;
				int textSize = 13;
				String description = item.photoList.get(j).description;
				if (j == 0) {
					// Album photos get an upload title showing arrNum. Others get none, which also
					// clears a title left by a recycled view.
					if (item.photoList.get(j).albumid > 0) {
						holder.photoView1.setUploadTitle( item.photoList.get(j).arrNum + "");
					} else {
						holder.photoView1.setNoTitle();
					}
					holder.photoView1.setTitleTextSize(ImageUtil
							.px2dip(textSize));
					holder.photoView1
							.setTitleText(TextUtils.isEmpty(description) ? ""
									: description);
					holder.photoView1.setVisibility(View.VISIBLE);
					// Loads the photo's "hl" name into the cell through the shared downloader,
					// then applies the visibility state from its p_type and hides the lock icon.
					imageDownloader.download(
							item.photoList.get(j).getName(
									"hl"), holder.photoView1.getImageView());
					holder.photoView1.setSeeLimitState(BussinessUtil
							.getPermisstion(item.photoList.get(j).p_type));
					holder.photolock1.setVisibility(View.GONE);
					holder.photoView1
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Opens the photo detail with its id, the signed-in user's id
									// and its album id. type 2 is added only for album photos, and
									// otherid only when the photo has a non-empty user id.
									Intent intent = new Intent(mContext,
											PhotoInfoActivity.class);
									intent.putExtra("photoid",
											item.photoList.get(p).getId());
									intent.putExtra("userid",
											Global.userInfo.userid);
									intent.putExtra("albumid",
											item.photoList.get(p).getAlbumid());
									if (item.photoList.get(p).getAlbumid() > 0) {
										intent.putExtra("type", 2);
									}
									if (!TextUtils.isEmpty(item.photoList
											.get(p).getUserId())) {
										intent.putExtra("otherid",
												item.photoList.get(p)
														.getUserId());
									}
									startActivity(intent);
								}
							});
				} else if (j == 1) {
					if (item.photoList.get(j).albumid > 0) {
						holder.photoView2.setUploadTitle( item.photoList.get(j).arrNum + "");
					} else {
						holder.photoView2.setNoTitle();
					}
					holder.photoView2.setTitleTextSize(ImageUtil
							.px2dip(textSize));
					holder.photoView2
							.setTitleText(TextUtils.isEmpty(description) ? ""
									: description);
					holder.photoView2.setVisibility(View.VISIBLE);
					imageDownloader.download(
							item.photoList.get(j).getName(
									"hl"), holder.photoView2.getImageView());
					holder.photoView2.setSeeLimitState(BussinessUtil
							.getPermisstion(item.photoList.get(j).p_type));
					holder.photolock2.setVisibility(View.GONE);
					holder.photoView2
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											PhotoInfoActivity.class);
									intent.putExtra("photoid",
											item.photoList.get(p).getId());
									intent.putExtra("userid",
											Global.userInfo.userid);
									intent.putExtra("albumid",
											item.photoList.get(p).getAlbumid());
									if (item.photoList.get(p).getAlbumid() > 0) {
										intent.putExtra("type", 2);
									}
									if (!TextUtils.isEmpty(item.photoList
											.get(p).getUserId())) {
										intent.putExtra("otherid",
												item.photoList.get(p)
														.getUserId());
									}
									startActivity(intent);
								}
							});
				} else if (j == 2) {
					if (item.photoList.get(j).albumid > 0) {
						holder.photoView3.setUploadTitle( item.photoList.get(j).arrNum + "");
					} else {
						holder.photoView3.setNoTitle();
					}
					holder.photoView3.setTitleTextSize(ImageUtil
							.px2dip(textSize));
					holder.photoView3
							.setTitleText(TextUtils.isEmpty(description) ? ""
									: description);
					holder.photoView3.setVisibility(View.VISIBLE);
					imageDownloader.download(
							item.photoList.get(j).getName(
									"hl"), holder.photoView3.getImageView());
					holder.photoView3.setSeeLimitState(BussinessUtil
							.getPermisstion(item.photoList.get(j).p_type));
					holder.photolock3.setVisibility(View.GONE);
					holder.photoView3
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											PhotoInfoActivity.class);
									intent.putExtra("photoid",
											item.photoList.get(p).getId());
									intent.putExtra("userid",
											Global.userInfo.userid);
									intent.putExtra("albumid",
											item.photoList.get(p).getAlbumid());
									if (item.photoList.get(p).getAlbumid() > 0) {
										intent.putExtra("type", 2);
									}
									if (!TextUtils.isEmpty(item.photoList
											.get(p).getUserId())) {
										intent.putExtra("otherid",
												item.photoList.get(p)
														.getUserId());
									}
									startActivity(intent);
								}
							});
				}
			}
			// Resets the lock and permission state of the unused slots to Public, since a state
			// set by setSeeLimitState in an earlier binding would otherwise remain. The head and
			// non-head branches apply the same rules: one photo resets slots two and three, two
			// photos reset slot three.
			if (!item.isHead) {
				if (item.photoList.size() == 1) {
					holder.photolock2.setVisibility(View.GONE);
					holder.photoView2.setVisibility(View.VISIBLE);
					holder.photolock3.setVisibility(View.GONE);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView2.setSeeLimitState(NewEveryOneFragment.Permission.Public);
					holder.photoView3.setSeeLimitState(NewEveryOneFragment.Permission.Public);
				} else if (item.photoList.size() == 2) {
					holder.photolock3.setVisibility(View.GONE);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView3.setSeeLimitState(NewEveryOneFragment.Permission.Public);
				}
			} else {
				if (item.photoList.size() == 1) {
					holder.photolock2.setVisibility(View.GONE);
					holder.photoView2.setVisibility(View.VISIBLE);
					holder.photolock3.setVisibility(View.GONE);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView2.setSeeLimitState(NewEveryOneFragment.Permission.Public);
					holder.photoView3.setSeeLimitState(NewEveryOneFragment.Permission.Public);
				} else if (item.photoList.size() == 2) {
					holder.photolock3.setVisibility(View.GONE);
					holder.photoView3.setVisibility(View.VISIBLE);
					holder.photoView3.setSeeLimitState(NewEveryOneFragment.Permission.Public);
				}
			}
			return convertView;
		}
	}
}
