/*
 * Shows one user's photos taken at one place as a vertical list whose rows are horizontal photo
 * strips, fetched page by page from the "myFootMarkByPlace" request. onCreate reads the intent
 * extras, posts message 100 to show the progress dialog, sizes the header views and starts
 * requestThread for the first page. On a worker thread, initRequest posts the page to the UI
 * thread for appending to allphoto; requestThread then sends STOP_DIALOG, which builds the list
 * and adapter and closes the dialog. Later pages come from onScroll, which uses the last photo's
 * time as the cursor and is gated by isEnd and isRequest.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.adapter.GalleryPhotoByPlaceItemAdapter;
import com.pelrotix.apps.bean.PhotobyPlacePageListVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.ui.view.HorizontialListView;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 动态列表
 * 
 */
public class PhotoListByPlaceActivity extends Activity implements
		AbsListView.OnScrollListener {
	/**
	 * Filled from the intent extras in onCreate; userid, placeId and otherid are sent with every
	 * page request, and nickname and place build the header text.
	 */
	String userid = null;
	String nickname = null;
	String otherid = null;
	Gson gson;
	/**
	 * Holds only the newest reply; its relation state is handed to the adapter of each row built
	 * afterwards.
	 */
	PhotobyPlacePageListVO vo = new PhotobyPlacePageListVO();
	/**
	 * All pages appended in arrival order, only on the UI thread; the adapter reads it by position
	 * and onScroll takes the next cursor from its last element.
	 */
	public List<photoListVO> allphoto = new ArrayList<photoListVO>();
	Button previousBtn, homeBtn;
	LinearLayout nextPageLayout;
	TextView nicknameTxt;

	ListView photoList;

	/**
	 * Null until initLayout runs, which is why initRequest checks it before notifying.
	 */
	PhotoByAllAdapter PhotoByAllAdapter;
	private PhotoListByPlaceActivity context = this;

	/**
	 * This field and hListView are overwritten by every getView call, so they only ever refer to
	 * the most recently built row.
	 */
	GalleryPhotoByPlaceItemAdapter galleryPhotoByPlaceItemAdapter = null;

	HorizontialListView hListView;
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	private static final int SHOW_DIALOG = 1;
	/**
	 * Used as a message code: the handler treats message 1 as "first page done" and message 100 as
	 * "show the dialog", while the dialog itself also has id 1.
	 */
	private static final int STOP_DIALOG = 1;
	/**
	 * Sent as screenItems. A reply of fewer rows is the last page and sets isEnd.
	 */
	public int pageSize = 5;
	public int curPage = 1;
	/**
	 * Empty for the first request; onScroll later sets it to the time of the last loaded photo so
	 * the server can continue after it.
	 */
	String starTime = "";
	boolean isEnd = false;
	/** Set while a next page is being fetched, so onScroll asks for each page once. */
	boolean isRequest = false;
	List<NameValuePair> params;
	String place = "";
	String placeId = "";
	float dpval;
	int pxval;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the call throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photolist_all_layout);
		if (getIntent().getExtras() != null) {
			userid = getIntent().getExtras().getString("userid");
			nickname = getIntent().getExtras().getString("nickname");
			place = getIntent().getExtras().getString("place");
			placeId = getIntent().getExtras().getString("placeId");
			otherid = getIntent().getExtras().getString("otherid");
		}
		// Handled as case 100, which calls showDialog(1) and so gets the indeterminate
		// ProgressDialog from onCreateDialog.
		handler.sendEmptyMessage(100);
		// Only warns the user ("network error, please check the network"); the first request is
		// still started.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			GlobalUtil.shortToast(this, "网络错误，请检查网络!");
		}
		// Sets the sizes that the getBackBtn getters below read, so it has to run before them;
		// getMiddleBtnParmas plays the same role for nicknameTxt.
		LayoutParamUtils.getBackBtnParmas(this);
		homeBtn = (Button) findViewById(R.id.homeBtn);
		homeBtn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		homeBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		homeBtn.invalidate();
		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.getLayoutParams().height = LayoutParamUtils
				.getBackBtnHeight();
		previousBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		previousBtn.invalidate();

		LayoutParamUtils.getMiddleBtnParmas(this);
		nicknameTxt = (TextView) findViewById(R.id.nicknameTxt);
		nicknameTxt.getLayoutParams().height = LayoutParamUtils
				.getMiddleBtnHeight();
		nicknameTxt.getLayoutParams().width = LayoutParamUtils
				.getMiddleBtnWidth();
		nicknameTxt.invalidate();
		// Builds a centered "loading..." row from a progress bar and a text label, held in
		// nextPageLayout.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		TextView t = new TextView(this);
		t.setText("加载中...");
		t.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(t, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		nextPageLayout = new LinearLayout(this);
		nextPageLayout.addView(layout, mLayoutParams);
		nextPageLayout.setGravity(Gravity.CENTER);
		// The first page is fetched off the UI thread; the list itself is only built once the
		// handler receives STOP_DIALOG.
		new requestThread().start();
	}

	/**
	 * Runs on the UI thread from the STOP_DIALOG message, after the first page has been queued for
	 * appending, so the new adapter already sees those rows.
	 */
	private void initLayout() {
		photoList = (ListView) findViewById(R.id.photoByAllList);
		photoList.setCacheColorHint(0);
		photoList.setOnScrollListener(this);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes this screen before opening the home screen with the same nickname and
				// userid.
				context.finish();
				Intent intent = new Intent(context, MyPhotoHomeActivity.class);
				intent.putExtra("nickname", nickname);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});

		previousBtn = (Button) findViewById(R.id.previousBtn);
		previousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		// The header reads as the nickname, two spaces, then "在" ("at") and the place name.
		nicknameTxt.setText(nickname + "  在" + place);
		PhotoByAllAdapter = new PhotoByAllAdapter(context);
		photoList.setAdapter(PhotoByAllAdapter);
	}

	/**
	 * One row per loaded page entry: each row wraps a horizontal strip that shows that entry's
	 * photoList.
	 */
	class PhotoByAllAdapter extends BaseAdapter {
		public int position;
		private LayoutInflater mInflater;
		private Context context;

		public PhotoByAllAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return allphoto.size();
		}

		@Override
		public Object getItem(int position) {
			this.position = position;
			return this.position;
		}

		@Override
		public long getItemId(int position) {
			this.position = position;
			return this.position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored; removeAllViews
			// empties the inflated layout so the strip is its only child.
			convertView = mInflater.inflate(
					R.layout.photobyall_layout_listview_item, null);
			// 单行画廊
			hListView = new HorizontialListView(context);
			galleryPhotoByPlaceItemAdapter = new GalleryPhotoByPlaceItemAdapter(
					PhotoListByPlaceActivity.this, allphoto.get(position),
					hListView,otherid,userid,vo.getRelationstate());
			// Strip height is 200 dp in pixels, halved when the entry has fewer than 9 photos; at
			// density 2.0 that is 400 px, or 200 px for a short entry.
			dpval = 200;
			pxval = dip2px(PhotoListByPlaceActivity.this, dpval);
			int listHeight = pxval;
			if (allphoto.get(position).photoList.size() < 9)
				listHeight = pxval/2;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
			hListView.setBackgroundColor(0); // 画廊的背景（透明）

			hListView.setLayoutParams(params);
			hListView.setHapticFeedbackEnabled(true);
			hListView.setAdapter(galleryPhotoByPlaceItemAdapter);
			((LinearLayout) convertView).removeAllViews();
			((LinearLayout) convertView).addView(hListView);
			return convertView;
		}

	}

	private void updateView(AbsListView view) {
		int begin = view.getFirstVisiblePosition();
		int end = view.getLastVisiblePosition();

		for (int i = begin; i < end; i++) {

			view.getChildAt(i);

		}
	}

	private ProgressBar progressBar;

	/**
	 * A blocking network call, run on a worker thread. The page is added to the list on the UI
	 * thread.
	 */
	private void initRequest() {
		gson = new Gson();
		// screenItems asks for pageSize rows starting after starTime; the local list shadows the
		// unused params field.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("placeId", placeId));
		params.add(new BasicNameValuePair("starTime", starTime));
		params.add(new BasicNameValuePair("screenItems", pageSize + ""));
		// otherid is sent only when the intent carried one.
		if(otherid != null)
			params.add(new BasicNameValuePair("otherid", otherid));
		// Blocks this worker thread until the reply JSON comes back.
		String resultJson = HttpFormUtil.postUrl("myFootMarkByPlace", params,
				"get");
		// vo is replaced by each reply; only the newest one is kept. Without a reply (no network)
		// the list stays as it is, and the next scroll asks again.
		PhotobyPlacePageListVO reply = gson.fromJson(resultJson, PhotobyPlacePageListVO.class);
		if (reply == null || reply.photolistByPlace == null) {
			isRequest = false;
			return;
		}
		vo = reply;

		final List<photoListVO> page = vo.photolistByPlace;
		// The append runs on the UI thread because the adapter reads allphoto there; isRequest is
		// cleared only after the page is in, so onScroll cannot request the same page twice.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				allphoto.addAll(page);
				// With pageSize 5, a reply of 3 rows marks the end, while a reply of 5 lets the
				// next scroll ask again.
				if (page.size() < pageSize) {
					isEnd = true;
				}
				isRequest = false;
				if (PhotoByAllAdapter != null) {
					PhotoByAllAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Built at field initialisation with the looper of the thread creating the activity, so both
	 * messages are handled on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_DIALOG:
				// The list and adapter are built before the dialog is dismissed.
				initLayout();
				dismissDialog(1);
				requestThread.interrupted();
				break;
			case 100:
				showDialog(1);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 基于handler发送消息
	 */

	class requestThread extends Thread {

		@Override
		public void run() {
			// The page runnable is queued on the UI thread inside initRequest, before STOP_DIALOG
			// is sent, so it runs first and initLayout finds the first page already in allphoto.
			initRequest();
			handler.sendEmptyMessage(STOP_DIALOG);
			super.run();
		}

	}

	/**
	 * Converts dp to pixels, adding 0.5 to round to the nearest pixel: 200 dp at density 1.5 gives
	 * 300.5, which is cut to 300.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case 1:
			dialog = ProgressDialog.show(context, "", "", true);
			break;
		}

		return dialog;
	}

	private void alignGalleryToLeft(View parentView, Gallery gallery) {
		/**
		 * 获取屏幕相对余分
		 */
		int galleryWidth = parentView.getWidth();
		int itemWidth = context.getResources().getDimensionPixelSize(
				R.dimen.gallery_width);
		int spacing = context.getResources().getDimensionPixelSize(
				R.dimen.gallery_spacing);

		if (galleryWidth <= itemWidth) {
			int widthOffset = galleryWidth - itemWidth - 2 * spacing;
		} else {
			int widthOffset = galleryWidth - itemWidth - 2 * spacing;
		}

		// Pulls the gallery left by one item width through a negative left margin, keeping its
		// other margins.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery
				.getLayoutParams();
		mlp.setMargins(-itemWidth, mlp.topMargin, mlp.rightMargin,
				mlp.bottomMargin);
		gallery.setLayoutParams(mlp);
	}

	/**
	 * Fires on every scroll callback while the last row is visible, each time issuing another
	 * request, off the UI thread, once the last one is added and until isEnd. The count check
	 * keeps get(size - 1) off an empty list.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last row is visible when first + visible count reaches the total, for example 3 + 2
		// == 5.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& totalItemCount > 0) {
			// The cursor is refreshed on every such callback, even when no request is started.
			starTime = allphoto.get(allphoto.size() - 1).getTime();
			if (!isEnd && !isRequest) {
				isRequest = true;
				new Thread() {
					@Override
					public void run() {
						initRequest();
					}
				}.start();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // Reports the screen's resume and pause to the Umeng analytics SDK for session tracking.
	    MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

}
