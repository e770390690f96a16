/*
 * Shows a list of photos with their review counts, fetched from the server's photoReviewSort
 * request for the user id passed in the intent. onCreate builds the list with a loading footer and
 * starts Load_Activity. That thread posts the request, parses the JSON with Gson and appends the
 * rows on the UI thread. It then signals the handler to attach the scroll listener and, after a
 * one-second pause, starts DonwloadImageThread. That thread downloads bitmaps for the visible rows
 * into each photoVO and asks the handler to redraw; every later idle scroll state starts another
 * one. The kaiguan flag, shared across threads, decides when the footer is removed and how far the
 * image range reaches.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotix.apps.bean.PhotoReviewRankPageVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.ui.activity.fragment.NewEveryOneFragmentActivity;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoReviewRankActivity__ extends Activity implements AbsListView.OnScrollListener
{

	private ProgressBar progressBar; // 进度条视图
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); // 布局对象
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	// ListView里适配器的对象
	private ListViewAdapter adapter;
	/**
	 * Handler codes: UPDATEVIEW only redraws, the bare code 1 also checks for the end of data, and
	 * Loading attaches the scroll listener.
	 */
	private static final int UPDATEVIEW = 0;
	private static final int Loading = 3;

	// 创建页面，定义内部组件对象
	Gson gson;
	ListView listview;
	TextView comuserName;
	TextView comuserMsg;
	/**
	 * These row widgets are reassigned on every getView call, so they always point at the most
	 * recently inflated row; the row click listeners use the captured position instead.
	 */
	BtnImageView comuserIcon;
	Button jiantou;
	View picImg;
	View msg_of_one;
	View msg_null;

	Button home_btn;
	Button return_btn;

	TextView bottom_text;

	LinearLayout padding_top;
	float dpval;
	int pxval;

	String userid;
	String nickname;
	List<NameValuePair> params;

	int friend_num;
	int mypic_num;

	LinearLayout loadingLayout;

	private PhotoReviewRankPageVO mMessageVO;
	/**
	 * Rows shown by the adapter, appended or replaced on the UI thread but read by every
	 * DonwloadImageThread, which also stores each downloaded photo bitmap back into its row.
	 */
	private List<photoVO> msglist;
	private Thread mThread;

	/**
	 * 0 while the loading footer is expected at the end of the list; set to 1 when the server
	 * returns no rows or the list is scrolled to its last item. Once it is 1, handler code 1
	 * removes the footer and the image range includes the last visible position. The refresh menu
	 * resets it to 0.
	 */
	int kaiguan = 0;
	/**
	 * Last list index the image thread processes; a field, so it keeps its value between runs.
	 */
	int end;
	long ends;

	private PhotoReviewRankActivity__ context = this;

	Bitmap imgpic = null;
	Bitmap img2pic = null;
	String user_nickname = "";
	String comuser_nickname = "";
	String photo_data = "";
	String txt_content = "";

	/**
	 * Created by the first image thread that finds it null and shared by all later ones.
	 */
	WebImageBuilder webImg;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photoreviewrank_layout);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(80);

		// userid is needed later: the row click handlers call equals on it, and the request sends
		// it as the only parameter.
		if (getIntent().getExtras() != null)
		{
			userid = getIntent().getExtras().getString("userid");
			nickname = getIntent().getExtras().getString("nickname");

			friend_num = getIntent().getExtras().getInt("friend_num");
			mypic_num = getIntent().getExtras().getInt("mypic_num");
		}

		// 初始化后，若无消息则显示图片
		msg_null = findViewById(R.id.msg_null);
		msg_null.getLayoutParams().height = LayoutParamUtils.getViewHeight(420);
		msg_null.getLayoutParams().width = LayoutParamUtils.getViewWidth(640);
		msg_null.invalidate();

		// init has to run before the loader starts, because the runnable and handler codes it
		// triggers use the adapter, listview, msglist and footer built there.
		init();
		new Load_Activity().start();

		// 处理UI
		// 左上角菜单
		home_btn = (Button) findViewById(R.id.homeBtn);
		home_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(104);
		home_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		home_btn.invalidate();
		home_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(PhotoReviewRankActivity__.this, MyPhotoHomeActivity.class);
				intent.putExtra("userid", userid);
				// CLEAR_TOP brings back an existing MyPhotoHomeActivity from the back stack and
				// drops the activities above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PhotoReviewRankActivity__.this.finish();
				startActivity(intent);
			}
		});

		// 右上角 返回
		return_btn = (Button) findViewById(R.id.previousBtn);
		return_btn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
		return_btn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
		return_btn.invalidate();
		return_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		bottom_text = (TextView) findViewById(R.id.bottom_text);
		bottom_text.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();
		bottom_text.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
		bottom_text.invalidate();

	}

	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation; for example, 130
	 * dp at density 1.5 gives 195.5, which becomes 195.
	 */
	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 初始化对象
	private void init()
	{

		padding_top = (LinearLayout) findViewById(R.id.padding_top);

		dpval = (float) 130;
		// 130 dp in pixels, e.g. 390 at density 3.0 (130 × 3 + 0.5 = 390.5, truncated).
		pxval = dip2px(this, dpval);

		padding_top.setPadding(0, 0, 0, 0);

		// 获取网络数据对象和Gson对象
		mMessageVO = new PhotoReviewRankPageVO();
		gson = new Gson();
		msglist = new ArrayList<photoVO>();

		// 用于加载数据可视化的 Progress Bar
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// 创建Progress Bar，并添加到布局中
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		// This wrapper is the list footer shown while more rows may arrive; handler code 1 removes
		// it once kaiguan is 1.
		loadingLayout = new LinearLayout(this);

		loadingLayout.addView(layout, mLayoutParams); // 将布局添加到主布局中
		loadingLayout.setGravity(Gravity.CENTER);

		// 初始化ListView控件
		listview = (ListView) findViewById(R.id.listview);
		listview.setCacheColorHint(0);

		listview.setDividerHeight(0);

		adapter = new ListViewAdapter(this);
		listview.addFooterView(loadingLayout); // 添加底部视图 必须在setAdapter前
		listview.setAdapter(adapter);

	}

	// 按返回键时关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Finishes only on the first press, ignoring auto-repeat events from a held key; returning
		// false still lets default key handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			finish();
		}
		return false;
	}

	// 按 menu按钮 后 更新内容
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 1, 1, "刷新此页");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 1:
				// Refresh starts over: kaiguan goes back to 0 so the image range again excludes
				// the footer position, and a new loader thread fills a fresh list.
				kaiguan = 0;
				msglist = new ArrayList<photoVO>();

				new Load_Activity().start();

				break;
		}

		return true;
	}

	// 用于执行获取数据操作
	private void Load_Message()
	{
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));

		String resultJson;
		try
		{
			// Blocking network call, run only on the loader thread; any exception here, including
			// a Gson parse failure, is swallowed, leaving the list and kaiguan as they were.
			resultJson = HttpFormUtil.postUrl("photoReviewSort", params, "get");

			mMessageVO = gson.fromJson(resultJson, PhotoReviewRankPageVO.class);
			// A null or empty result sets kaiguan to 1, so the next handler code 1 drops the
			// footer and, with no rows at all, shows the msg_null placeholder.
			if (mMessageVO != null && mMessageVO.getPhotoReviewSorts().size() > 0)
			{
				// The rows join the list on the UI thread, where the list view reads it.
				final List<photoVO> rows = mMessageVO.getPhotoReviewSorts();
				handler.post(new Runnable()
				{
					public void run()
					{
						msglist.addAll(rows);
						adapter.notifyDataSetChanged();
					}
				});
			}
			else
			{

				kaiguan = 1;
			}

		} catch (Exception e)
		{
		}

	}

	// 处理接收到的信息
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 通知主UI线程，更新ListView内容
				case UPDATEVIEW:
					adapter.notifyDataSetChanged();
					break;
				// Sent on every step of the image thread, so the footer check repeats until
				// kaiguan turns 1.
				case 1:
					if (kaiguan == 1)
					{
						listview.removeFooterView(loadingLayout);
						if (msglist.size() <= 0)
						{ // 当没有消息时，显示图片
							msg_null.setVisibility(View.VISIBLE);
						}
					}

					adapter.notifyDataSetChanged();

					break;
				// Sent once per load even when the request failed; only from here on does the
				// activity receive scroll events, so scroll-triggered image passes start after the
				// first request is done.
				case Loading:
					padding_top.setPadding(0, 0, 0, 0);

					listview.setAdapter(adapter);
					listview.setOnScrollListener(PhotoReviewRankActivity__.this);
					break;
			}
		}
	};

	/**
	 * One-button alert saying the picture no longer exists; the button only dismisses it.
	 */
	public void showQuitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("对不起！此图片已经不存在！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Adapter over msglist; getItem returns the position itself, not the row, so row data is
	 * always read from msglist by index.
	 */
	class ListViewAdapter extends BaseAdapter
	{

		// 声明内部变量
		private Context mcontext;
		private LayoutInflater mInflater;

		// 构造函数，传入数据
		public ListViewAdapter(Context context)
		{
			super();
			mcontext = context;
			mInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount()
		{
			int count = msglist.size();
			return count;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// 绑定布局
			View view = mInflater.inflate(R.layout.photoreviewrank_layout_listview_item, null);

			comuserIcon = (BtnImageView) view.findViewById(R.id.messageListItemImgHeadPhoto);
			comuserName = (TextView) view.findViewById(R.id.messagebyListItemTextName);
			comuserMsg = (TextView) view.findViewById(R.id.messagebyListItemTextMessage);

			picImg = view.findViewById(R.id.photo_btn);
			jiantou = (Button) view.findViewById(R.id.arrow_btn);

			msg_of_one = view.findViewById(R.id.msg_one_btn);

			LinearLayout lienar_top = (LinearLayout) view.findViewById(R.id.linear_top);
			LinearLayout lienar_bottom = (LinearLayout) view.findViewById(R.id.linear_bottom);

			// 设置第一个和最后一个item的顶部还有地部填充
			if (position == 0)
			{
				lienar_top.setVisibility(View.VISIBLE);
			}
			else
			{
				lienar_top.setVisibility(View.GONE);
			}
			// A list of one row shows both paddings, since position 0 is also size − 1.
			if (position == msglist.size() - 1)
			{
				lienar_bottom.setVisibility(View.VISIBLE);

			}
			else
			{
				lienar_bottom.setVisibility(View.GONE);
			}

			comuserName.setText(msglist.get(position).getUser().getNickname());

			// Rows with a photo name show the bitmap that DonwloadImageThread stored into the row,
			// picked up by a later redraw. Rows without one show the message button and hide the
			// arrow and photo instead.
			if (msglist.get(position).getName() != null)
			{

				msg_of_one.setEnabled(false);
				msg_of_one.setVisibility(View.GONE);
				Bitmap picBit = msglist.get(position).getPhotoBmp();
				picImg.setBackgroundDrawable(new BitmapDrawable(picBit));
			}
			else
			{
				msg_of_one.setVisibility(View.VISIBLE);
				msg_of_one.setEnabled(true);
				jiantou.setVisibility(View.GONE);
				picImg.setVisibility(View.GONE);

			}

			// For example, reviewnum 12 renders as 已有:12楼.
			comuserMsg.setText("已有:" + msglist.get(position).getReviewnum() + "楼");

			// 此处设置跳转
			msg_of_one.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opening a profile is skipped when the row's user id equals the viewer's
					// userid.
					if (!userid.equals(msglist.get(position).getUser().getId()))
					{
						Intent intent = new Intent(PhotoReviewRankActivity__.this, NewEveryOneFragmentActivity.class);
						intent.putExtra("fragmentType", 0);
						intent.putExtra("userid", userid);
						intent.putExtra("otherid", msglist.get(position).getUser().getId() + "");
						startActivity(intent);
					}

				}
			});
			comuserIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!userid.equals(msglist.get(position).getUser().getId()))
					{
						Intent intent = new Intent(PhotoReviewRankActivity__.this, NewEveryOneFragmentActivity.class);
						intent.putExtra("fragmentType", 0);
						intent.putExtra("userid", userid);
						intent.putExtra("otherid", msglist.get(position).getUser().getId() + "");
						startActivity(intent);
					}
				}
			});
			picImg.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opens the photo detail page with the photo's owner id and photo id, both
					// converted to strings.
					Intent intent = new Intent(PhotoReviewRankActivity__.this, PhotoInfoActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("otherid", msglist.get(position).getUserId() + "");
					intent.putExtra("photoid", msglist.get(position).getId() + "");
					startActivity(intent);
				}
			});

			return view;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// True when the last visible position is the last item, footer included; e.g. first 3 + 7
		// visible == 10 total. kaiguan then becomes 1.
		if (firstVisibleItem + visibleItemCount == totalItemCount)
		{
			kaiguan = 1;

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

		// Each idle state starts a new image thread, so several can run at once and share end,
		// webImg and the row bitmaps.
		switch (scrollState)
		{
			// 当滚动视图停止的时候
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 开始线程加载当前页面显示的图片
				DonwloadImageThread DIThread = new DonwloadImageThread();
				DIThread.start();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				// 滚动时响应的操作
			case SCROLL_STATE_FLING:
				// 当拖拽或者速滑状态时则什么也不执行
			default:
				break;
		}
	}

	class DonwloadImageThread extends Thread
	{
		@Override
		public void run()
		{
			// While the footer may still be shown (kaiguan 0), the last visible position can be
			// the footer, so end stops one earlier. For example, positions 0 to 6 visible with the
			// footer at 6 give end 5.
			int begin = listview.getFirstVisiblePosition();

			if (kaiguan == 0)
			{
				end = listview.getLastVisiblePosition() - 1;
			}
			else if (kaiguan == 1)
			{
				end = listview.getLastVisiblePosition();
			}

			if (webImg == null)
			{
				webImg = new WebImageBuilder(context);
			}

			for (int i = begin; i <= end; ++i)
			{
				// Positions past the last row are skipped but still send messages and sleep below.
				if (msglist.size() > 0 && i <= msglist.size() - 1)
				{
					if (msglist.get(i).getUser() != null)
					{
						// The user's icon is fetched into the shared imgpic field; only the photo
						// bitmap is written back into the row.
						imgpic = webImg.getBitmapFromUrl(msglist.get(i).getUser().getIcon("ah"));
					}

					if (msglist.get(i).getName() != null)
					{
						img2pic = webImg.getBitmapFromUrl(msglist.get(i).getName("mp"));
						msglist.get(i).setPhotoBmp(img2pic);

					}

					if (msglist.get(i).getUser() != null)
					{
						comuser_nickname = msglist.get(i).getUser().getNickname();
						msglist.get(i).getUser().setNickname(comuser_nickname);
					}

					photo_data = TimeUtil.converTime(msglist.get(i).create_date);

				}

				try
				{
					// Each position sends a redraw and an end-of-data check, then sleeps 100 ms,
					// so six positions take about 0.6 s.
					handler.sendEmptyMessage(UPDATEVIEW);
					handler.sendEmptyMessage(1);
					Thread.sleep(100);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}
	}

	class Load_Activity extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			Load_Message();

			Message msg2 = Message.obtain();
			msg2.what = Loading;
			handler.sendMessage(msg2);

			try
			{
				// The one-second pause gives the UI thread time to apply the posted rows and the
				// Loading message before the first image pass reads the visible range; nothing
				// else makes it wait for them.
				Thread.sleep(1000);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			new DonwloadImageThread().start();
		}
	}
}
