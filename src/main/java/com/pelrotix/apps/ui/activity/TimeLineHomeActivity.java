/*
 * Shows the signed-in user's home timeline: a profile header, a bottom navigation bar and a photo
 * waterfall grouped by day, with two columns per day. onCreate builds the views, and initCache
 * then fills each part from the local TimeLineHomeDB and from the server through AsyncTasks. Each
 * task's onPostExecute runs the matching fill method on the UI thread, and that method can write
 * the JSON back to the cache. Photos pass through reSetPhotosList, which opens a day group layout
 * whenever the date changes and creates a FlowView for each photo. The Handler then puts each
 * measured view into the shorter column of its group and records its bottom y in pin_mark. Scroll
 * callbacks compare pin_mark with the scroll offset to reload or recycle views, and a bottom event
 * fetches the page after lastPhotoTime.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.adapter.OftenFriendsGridAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.FlowVO;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.HomePageVO;
import com.pelrotix.apps.bean.PhotosVO;
import com.pelrotix.apps.bean.photoListVO;
import com.pelrotix.apps.bean.photoVO;
import com.pelrotix.apps.provider.TimeLineHomeDB;
import com.pelrotix.apps.ui.view.BtnImageView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.FlowView;
import com.pelrotix.apps.ui.view.LazyScrollView;
import com.pelrotix.apps.ui.view.RefreshableView;
import com.pelrotix.apps.utils.DeviceUtil;
import com.pelrotix.apps.utils.GlobalUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.TimeUtil;
import com.pelrotix.apps.utils.WebImageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as its own RefreshListener, but a pull-to-refresh only triggers a delayed handler message
 * that ends the refresh animation.
 */
public class TimeLineHomeActivity extends Activity implements
		RefreshableView.RefreshListener {

	// layout定义部分 begin
	private Context mContext;
	private LayoutInflater mInflater;

	// 上部头个人信息区
	private LinearLayout waterfall_container;
	/**
	 * Holds two column layouts per day group, appended left then right by addGroupItemLayout, so
	 * group g's columns sit at 2g and 2g+1. The handler and deleteItems both rely on that
	 * indexing.
	 */
	private ArrayList<LinearLayout> waterfall_items; // 瀑布2列
	private int column_count = 2; // 显示图片列数
	private RefreshableView mRefreshableView;
	private BtnImageView iconImgView;
	private CustomTextView nicknameView;
	private TextView photonumView, footnumView;
	private FrameLayout photoListBtn, footmarkBtn;

	// 下部导航条
	private Button messageBtn, homeBtn, dynamicBtn;

	// 瀑布流内容
	private Handler handler;
	/**
	 * Half the display width, set in onCreate. It is used as each column layout's width and is
	 * also passed to every FlowView as its item width.
	 */
	private int item_width = 0;
	// layout定义部分 end

	private static final int column = 2;// 列数

	/**
	 * One int[column_count] per day group, added in reSetPhotosList. Each holds the running pixel
	 * height of the group's columns and decides which column gets the next view.
	 */
	private List<int[]> columnHeightList;

	/**
	 * For each column, the row index of the lowest view kept loaded. It starts at -1, follows
	 * lineIndex as views arrive and then moves as the user scrolls.
	 */
	private int[] bottomIndex;
	/**
	 * For each column, the row index of the last view added. It counts across all day groups, and
	 * -1 means the column is still empty.
	 */
	private int[] lineIndex;
	/**
	 * For each column, the row index of the highest view kept loaded. It starts at 0 because the
	 * loop in onCreate does not touch it.
	 */
	private int[] topIndex;
	private static String TAG = "waterfall";

	private Display display;

	/**
	 * Refreshed on every onAutoScroll call from the scroll view's measured height.
	 */
	private int scroll_height;// 一屏高度值

	private int page_count = 30; // 每次请求的图片条数，默认为30
	/**
	 * Raised together with current_group each time reSetPhotosList opens a group.
	 */
	private int current_page = -1; // 分组数
	/**
	 * Index of the last opened day group, -1 before any. It stays equal to allList.size() - 1
	 * because reSetPhotosList grows both together.
	 */
	private int current_group = -1;
	/**
	 * Number of day groups created so far. AddImage receives it as the view id and derives the row
	 * index from it.
	 */
	private int loaded_count = 0;
	private int range;

	/**
	 * One map per column, written by the handler. Each entry maps a row index to that view's
	 * bottom y inside its group column, and onAutoScroll compares these values with the scroll
	 * offset.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null; // 标记图片下标和坐标对应关系

	/**
	 * Filled by the handler, mapping each FlowView id to its image file name.
	 */
	private HashMap<Integer, String> pins;
	private TimeLineHomeDB db;
	/**
	 * One photoListVO per day group, in arrival order. Same-day photos are appended to the last
	 * entry.
	 */
	private List<photoListVO> allList;
	private WebImageBuilder webImg = null, webimg = null;
	private OftenFriendsGridAdapter friendsadapter;
	List<LinearLayout> itemLayoutList = new ArrayList<LinearLayout>();

	private Bitmap iconBmp;
	private String icon_name;
	private HomePageVO infovo = new HomePageVO();
	private LazyScrollView waterfall_scroll;
	private List<NameValuePair> pams = null;
	private Gson gson = new Gson();

	private FriendsUsersVO frinedsVO = new FriendsUsersVO();
	private PhotosVO photoItemVO = new PhotosVO();

	// 存储列表数据item类型以及key==0为左侧数据，key==2为右侧数据
	private List<photoListVO> leftListVO = new ArrayList<photoListVO>();
	private List<photoListVO> rightListVO = new ArrayList<photoListVO>();
	private long preGroupTime = 0; // 记录前一条分组时间
	/**
	 * -1 and 1 mean the next same-day photo opens a new item on the left or right list. 0 and 2
	 * mean it joins the last left or right item.
	 */
	private int preAddColumn = -1;// 记录表格的上一个添加行
	/**
	 * create_date of the photo that opened the newest group. Each incoming photo is compared with
	 * it to decide whether a new group starts.
	 */
	private long lastGroupTime = 0; // 最新加载数据的分组时间
	/**
	 * create_date of the last photo in the newest page. requestPhotoNextList sends it as
	 * refreshTime.
	 */
	private long lastPhotoTime = 0;
	/**
	 * True while a next page is on its way; lastPhotoTime moves only once it has come.
	 */
	private boolean loadingNextPage = false;
	/**
	 * Time of the last back press that showed the toast. Starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_timeline_layout);
		mContext = TimeLineHomeActivity.this;

		display = this.getWindowManager().getDefaultDisplay();
		// A display 1080 pixels wide gives 540 pixels per column.
		item_width = display.getWidth() / column_count;

		webimg = new WebImageBuilder(this);
		columnHeightList = new ArrayList<int[]>();
		pins = new HashMap<Integer, String>();// 图片id与文件名对应关系

		// 瀑布流
		pin_mark = new HashMap[column_count];
		lineIndex = new int[column_count]; // 每列最后一张图片下标
		bottomIndex = new int[column_count]; // 底部图片下标
		topIndex = new int[column_count];

		// Rows start at -1 so that the first view in a column, which pre-increments lineIndex,
		// gets row 0.
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}

		webImg = new WebImageBuilder(this);
		db = new TimeLineHomeDB(this);
		allList = new ArrayList<photoListVO>();

		// This order is needed: the fill methods called from initCache write into the header views
		// and waterfall_container, and use the handler and waterfall_items that InitLayout
		// creates.
		initUserInfoLayout();
		initBottomLayout();
		InitLayout();
		initCache();
	}

	/**
	 * Cache types are 1 for user info, 2 for friends and 3 for the first photo page, each stored
	 * under the user id. User info and friends are shown from the cache and then refreshed from
	 * the server. The photo list goes to the network only when no page is cached.
	 */
	private void initCache() {
		String userInfoJson = db.query(Global.userInfo.userid, 1);
		if (!TextUtils.isEmpty(userInfoJson)) {
			fillUserinfoData(userInfoJson);
		}

		new requestUserInfo().execute();

		String friendsJson = db.query(Global.userInfo.userid, 2);
		if (!TextUtils.isEmpty(friendsJson)) {
			fillFriendsData(friendsJson);
		}

		new requestFriends().execute();

		String photoListJson = db.query(Global.userInfo.userid, 3);
		if (!TextUtils.isEmpty(photoListJson)) {
			// Passing true makes the cached page be written to the database again.
			fillPhotoListData(photoListJson, true);
		} else {
			new requestPhotoList().execute();
		}
	}

	private void initUserInfoLayout() {
		iconImgView = (BtnImageView) findViewById(R.id.iconImgView);
		iconImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user with no icon path gets the upload dialog first; anyone else goes straight
				// to the config page.
				if (TextUtils.isEmpty(Global.userInfo.iconPath)) {
					showUploadHeadImgDialog();
				} else {
					actionConfigPage();
				}
			}
		});

		nicknameView = (CustomTextView) findViewById(R.id.nicknameView);
		photonumView = (TextView) findViewById(R.id.photoNumTxt);
		footnumView = (TextView) findViewById(R.id.friendsNumTxt);

		photoListBtn = (FrameLayout) findViewById(R.id.photoBtn);
		photoListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.jump2SelfReCall(TimeLineHomeActivity.this);
			}
		});

		footmarkBtn = (FrameLayout) findViewById(R.id.footmarkBtn);
		footmarkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Probes for the Maps library. Any exception, whether from this lookup or from
					// startActivity, ends in the same toast.
					Class.forName("com.google.android.maps.MapActivity");
					Intent it = new Intent(TimeLineHomeActivity.this,
							FootMarkActivity.class);
					it.putExtra("userid", Global.userInfo.userid);
					it.putExtra("nickname", Global.userInfo.nickname);
					startActivity(it);
				} catch (Exception e) {
					GlobalUtil.longToast(TimeLineHomeActivity.this,
							R.string.import_googlemapAPI_error);
				}
			}
		});

	}

	private void initBottomLayout() {
		messageBtn = (Button) findViewById(R.id.messageBtn);
		// Sizes come from LayoutParamUtils, and invalidate redraws the button after its params
		// change. homeBtn below is only sized and gets no click listener.
		messageBtn.getLayoutParams().height = LayoutParamUtils
				.getDyMsgHeight();
		messageBtn.getLayoutParams().width = LayoutParamUtils
				.getDyMsgWidth();
		messageBtn.invalidate();
		messageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.jump2Home(mContext, IntentUtils.Type.MESSAGE);
			}
		});

		homeBtn = (Button) findViewById(R.id.homeBtn);
		homeBtn.getLayoutParams().height = LayoutParamUtils
				.getHomeBtnHeight();
		homeBtn.getLayoutParams().width = LayoutParamUtils
				.getHomeBtnWidth();
		homeBtn.invalidate();

		dynamicBtn = (Button) findViewById(R.id.dynamicBtn);
		dynamicBtn.getLayoutParams().height = LayoutParamUtils
				.getDyMsgHeight();
		dynamicBtn.getLayoutParams().width = LayoutParamUtils
				.getDyMsgWidth();
		dynamicBtn.invalidate();
		dynamicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.jump2Home(mContext, IntentUtils.Type.DYNAMIC);
			}
		});
	}

	private void InitLayout() {
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);

		waterfall_scroll = (LazyScrollView) findViewById(R.id.waterfall_scroll);
		range = waterfall_scroll.computeVerticalScrollRange();
		Log.d("LazyScroll", "scroll range:" + range);
		waterfall_scroll.getView();
		waterfall_scroll
				.setOnScrollListener(new LazyScrollView.OnScrollListener() {
					@Override
					public void onTop() {
						Log.d("LazyScroll", "Scroll to top");
					}

					@Override
					public void onScroll() {
					}

					@Override
					public void onBottom() {
						Log.d("LazyScroll", "Scroll to bottom ----- waterfall_items size:" + waterfall_items.size());
						// A bottom event starts a next-page request unless one is on its way.
						if (!loadingNextPage) {
							// The flag is cleared in requestPhotoNextList.onPostExecute even when
							// the reply is empty, so a failed request lets the next bottom event
							// try again.
							loadingNextPage = true;
							new requestPhotoNextList().execute();
						}
					}

					@Override
					public void onAutoScroll(int l, int t, int oldl, int oldt) {
						// Views are kept loaded from about two screens above to three screens
						// below the offset. For example, with a screen of 800 and t = 2000, a
						// bottom row reloads if its y ≤ 4400 and a top row is recycled if its y <
						// 400. At most one row per column moves per event.
						scroll_height = waterfall_scroll.getMeasuredHeight();
						if (t > oldt) {// 向下滑动
							if (t > scroll_height * 2) {
								for (int k = 0; k < column_count; k++) {
									// Child views are looked up in waterfall_items.get(k), which
									// for k below column_count are the two columns of group 0.
									LinearLayout ll_item = waterfall_items
											.get(k);

									// The next row below the loaded window is capped at lineIndex.
									// At the end of a column this re-checks the last row instead
									// of running past it.
									if (pin_mark[k].get(Math.min(
											bottomIndex[k] + 1, lineIndex[k])) != null
											&& pin_mark[k].get(Math.min(
											bottomIndex[k] + 1, lineIndex[k])) <= t
											+ 3 * scroll_height) {
										if (waterfall_items
												.get(k)
												.getChildAt(
														Math.min(bottomIndex[k] + 1,
																lineIndex[k]))!=null) {
											((FlowView) waterfall_items.get(k)
													.getChildAt(
															Math.min(bottomIndex[k] + 1,
															lineIndex[k]))).Reload();
										}
										bottomIndex[k] = Math.min(
												bottomIndex[k] + 1,
												lineIndex[k]);
									}

									Log.d("MainActivity",
											"headIndex:" + topIndex[k]
													+ "  footIndex:"
													+ bottomIndex[k]
													+ "  headHeight:"
													+ pin_mark[k].get(topIndex[k]));

									try {
										// Exceptions in the recycle step are swallowed, so a
										// failure in one column does not stop the other.
										if (pin_mark[k].get(topIndex[k]) != null
												&& pin_mark[k].get(topIndex[k]) < t
														- 2 * scroll_height) {
											int recycleIndex = topIndex[k];
											topIndex[k]++;
											if (ll_item
													.getChildAt(recycleIndex)!=null) {
												((FlowView) ll_item
														.getChildAt(recycleIndex))
														.recycle();
											}
											LogUtil.print("recycle,k:" + k
													+ " headindex:"
													+ topIndex[k]);
										}
									} catch (Exception e) {

									}
								}
							}
						} else if (!waterfall_items.isEmpty()) {// 向上滑动
							for (int k = 0; k < column_count; k++) {
								LinearLayout ll_item = waterfall_items.get(k);

								// Scrolling up releases the lowest loaded row once it is more than
								// three screens below the offset.
								if (pin_mark[k].get(bottomIndex[k]) != null
										&& pin_mark[k].get(bottomIndex[k]) > t + 3
										* scroll_height) {
									if (ll_item.getChildAt(bottomIndex[k])!=null) {
										((FlowView) ll_item
												.getChildAt(bottomIndex[k]))
												.recycle();
									}
									bottomIndex[k]--;
								}

								// The row above the top is reloaded once it is within two screens
								// above the offset. Math.max keeps the index at 0 or above.
								if (pin_mark[k].get(Math.max(topIndex[k] - 1, 0)) != null
										&& pin_mark[k].get(Math.max(topIndex[k] - 1, 0)) >= t
										- 2 * scroll_height) {
									if (ll_item
											.getChildAt(Math.max(
													topIndex[k] - 1, 0))!=null) {
										((FlowView) ll_item.getChildAt(Math
												.max(topIndex[k] - 1, 0)))
												.Reload();
									}

									topIndex[k] = Math.max(topIndex[k] - 1, 0);
								}
							}
						}
					}
				});

		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		handler = new Handler() {

			// dispatchMessage and sendMessageAtTime below only pass through to Handler.
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Expects msg.obj to be the FlowView and arg2 its height. Example with group
				// heights [0,0]: a 300 view goes to column 0 because ties pick the lower index,
				// giving [300,0]. A 200 view goes to column 1, giving [300,200], and a 150 view
				// goes to column 1 again, giving [300,350].
				case 1://添加单个元素
					FlowView v = (FlowView) msg.obj;
					int argOne = msg.arg1;
					int itemHeight = msg.arg2;
					String fileName = v.getFlowTag().getFileName();
					int groupIndex = v.getFlowTag().getGroupIndex();
					int columnIndex = GetMinValue(columnHeightList
							.get(groupIndex));//获取当前元素的列位置

					v.setColumnIndex(columnIndex);
					columnHeightList.get(groupIndex)[columnIndex] += itemHeight;
					pins.put(v.getId(), fileName);
					waterfall_items.get(groupIndex*2+columnIndex).addView(v);

					// lineIndex and pin_mark are indexed by column only and shared across groups,
					// while the heights stored in pin_mark restart from zero in each group.
					lineIndex[columnIndex]++;
					pin_mark[columnIndex].put(lineIndex[columnIndex],
							columnHeightList.get(groupIndex)[columnIndex]);
					bottomIndex[columnIndex] = lineIndex[columnIndex];
					break;
				// Sent 1000 ms after a pull-to-refresh. It only ends the refresh animation and
				// reloads no data.
				case 2:
					mRefreshableView.finishRefresh();
					break;
				}
			}

			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
		};

		waterfall_items = new ArrayList<LinearLayout>();
	}

	/**
	 * Inflated with a null parent. The title shows the weekday and date that TimeUtil formats from
	 * the group's time.
	 */
	private LinearLayout getWeekTitleItemLayout(long Time) {// 绘制单个分栏中的星期和时间部分
		mInflater = LayoutInflater.from(this);
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.home_items_title_week, null);
		TextView weekTxt = (TextView) view.findViewById(R.id.weekTxt);
		TextView dayTxt = (TextView) view.findViewById(R.id.dayTxt);
		weekTxt.setText(TimeUtil.getWeekTime(Time));
		dayTxt.setText(TimeUtil.getDateTime(Time));

		view.setOrientation(LinearLayout.VERTICAL);
		return view;
	}

	/**
	 * Builds a vertical group made of a date title above a horizontal row of two columns, each
	 * item_width wide. The group is added at the bottom of waterfall_container.
	 */
	private void addGroupItemLayout(long time) {// 绘制单个分栏
		LinearLayout itemLayout = new LinearLayout(this); // 分组容器
		LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout lrItemLayout = new LinearLayout(this); // 左右图片容器
		LinearLayout.LayoutParams LrItemParam = new LinearLayout.LayoutParams(
				item_width, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout titleLayout = getWeekTitleItemLayout(time);

		LinearLayout itemLeftLayout = new LinearLayout(this);// 图片左栏
		itemLeftLayout.setOrientation(LinearLayout.VERTICAL);
		itemLeftLayout.setLayoutParams(LrItemParam);
		// The 2-pixel right padding on the left column leaves the gap between the two columns.
		itemLeftLayout.setPadding(0, 2, 2, 2);// 左右栏的内边距（左上右下）
		waterfall_items.add(itemLeftLayout);
		
		LinearLayout itemRightLayout = new LinearLayout(this); // 图片右栏
		itemRightLayout.setOrientation(LinearLayout.VERTICAL);
		itemRightLayout.setLayoutParams(LrItemParam);
		itemRightLayout.setPadding(0, 2, 0, 2);
		waterfall_items.add(itemRightLayout);

		lrItemLayout.addView(itemLeftLayout);
		lrItemLayout.addView(itemRightLayout);

		itemLayout.addView(titleLayout);
		itemLayout.addView(lrItemLayout);

		itemLayout.setLayoutParams(itemParam);
		waterfall_container.addView(itemLayout);
		
		// Runs after the next layout pass and only logs the group's position.
		itemLayout.post(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.print("itemParam--"+itemParam.topMargin+"-----"+itemLayout.getTop());
			}
		});
		
		LogUtil.print("waterfall_container---"+waterfall_container.getTop());
	}

	/**
	 * The view gets the shared handler and a FlowVO tag carrying the id, photo id, "hpl" file
	 * name, column width and group index. LoadImage then starts loading the image.
	 */
	private void AddImage(photoVO vo, int rowIndex, int id, int groupIndex) {
		FlowView item = new FlowView(mContext, webimg);
		item.setRowIndex(rowIndex);
		item.setId(id);
		item.setViewHandler(handler);

		FlowVO param = new FlowVO();
		param.setFlowId(id);
		param.setPhotoId(vo.getId());
		param.setFileName(vo.getName("hpl"));
		param.setItemWidth(item_width);
		param.setGroupIndex(groupIndex);
		item.setFlowTag(param);
		item.LoadImage();

	}

	/**
	 * Returns the index of the smallest value, taking the first on ties; an empty array returns 0.
	 */
	private int GetMinValue(int[] array) {
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i) {
			if (array[i] < array[m])
				m = i;
		}
		return m;
	}

	/**
	 * Removes a view and closes the gap in its column's pin_mark. The keys are assumed to be
	 * contiguous from 0.
	 */
	public void deleteItems(FlowView v) {
		int rowIndex = v.getRowIndex();
		int columnIndex = v.getColumnIndex();
		int height = v.getHeight();

		waterfall_items.get(v.getFlowTag().getGroupIndex() * 2 + columnIndex).removeView(v);
		pin_mark[columnIndex].remove(rowIndex);

		// Example: values [100,250,400,600,700] with row 2 (height 150) removed. After the removal
		// the size is 4; i=2 sets 450 and drops key 3, i=3 sets 550 and drops key 4, and the loop
		// ends at size 4.
		for (int i = rowIndex; i < pin_mark[columnIndex].size(); i++) {
			pin_mark[columnIndex].put(i,
					pin_mark[columnIndex].get(i + 1) - height);
			pin_mark[columnIndex].remove(i + 1);
			((FlowView) waterfall_items.get(columnIndex).getChildAt(i))
					.setRowIndex(i);
		}

		// The column has one row fewer, so the loaded window's bottom is pulled back if it now
		// points past the end.
		lineIndex[columnIndex]--;

		if (bottomIndex[columnIndex] > lineIndex[columnIndex]) {
			bottomIndex[columnIndex]--;
		}
	}

	/**
	 * Writes the JSON to cache type 1 on every call, including when it came from the cache. A null
	 * bitmap for the "ih" icon shows the default head image.
	 */
	private void fillUserinfoData(String json) {
		infovo = gson.fromJson(json, HomePageVO.class);
		db.insert(1, Global.userInfo.userid, json);
		nicknameView.setText(infovo.user.nickname);
		footnumView.setText(new StringBuilder("" + infovo.user.footnum)
				.toString());
		photonumView.setText(new StringBuilder("" + infovo.user.photonum)
				.toString());
		iconBmp = webImg.getBitmapFromUrl(infovo.getUser().getIcon("ih"));
		if (iconBmp != null) {
			iconImgView.setBackgroundDrawable(new BitmapDrawable(iconBmp));
		} else {
			iconImgView.setBackgroundResource(R.drawable.no_upload_head);
		}

		icon_name = getIconName(infovo.getUser().getIcon("ih"), "ih");
	}

	/**
	 * Caches the reply only when it holds at least one user. No view is updated here.
	 */
	private void fillFriendsData(String json) {
		frinedsVO = gson.fromJson(json, FriendsUsersVO.class);
		if (frinedsVO != null && frinedsVO.users != null
				&& frinedsVO.users.size() > 0) {
			db.insert(2, Global.userInfo.userid, json);
		}

	}

	/**
	 * Replies without photos are ignored entirely. Only first pages (isCache true) are written to
	 * the cache, and next pages are just displayed.
	 */
	private void fillPhotoListData(String json, boolean isCache) {
		photoItemVO = gson.fromJson(json, PhotosVO.class);
		if (photoItemVO != null && photoItemVO.photos != null
				&& photoItemVO.photos.size() > 0) {
			if (isCache) {
				db.insert(3, Global.userInfo.userid, json);
			}
			setPhotoList(photoItemVO.photos);
			reSetPhotosList(photoItemVO.photos);
			System.out.println("end");
		}
	}

	/**
	 * Splits photos into left and right lists of header and photo items, pairing photos of the
	 * same day. Example on empty lists: A opens a new day on the left as [header,{A}] with state
	 * 0. Same-day B joins as {A,B} with state -1, and C opens {C} with state 0. A new day D then
	 * goes right because left is longer, giving state 2.
	 */
	private void setPhotoList(List<photoVO> list) {
		for (int i = 0; i < list.size(); i++) {
			long curTime = list.get(i).create_date;
			LogUtil.print(TAG, TimeUtil.getDateTime(preGroupTime));
			
			if (!TimeUtil.checkSameDay(preGroupTime, curTime)) {// 添加的不是同一天,创建并添加标题到一个数组
				photoListVO itemTime = new photoListVO();
				photoListVO itemPhoto = new photoListVO();
				itemTime.isHead = true;
				itemTime.time = new StringBuilder("" + curTime).toString();

				List<photoVO> tmpList = new ArrayList<photoVO>();
				tmpList.add(list.get(i));
				itemPhoto.setPhotoList(tmpList);

				// Equal sizes send the new day to the left list.
				if (leftListVO.size() <= rightListVO.size()) {
					leftListVO.add(itemTime);
					leftListVO.add(itemPhoto);
					preAddColumn = 0;
				} else {
					rightListVO.add(itemTime);
					rightListVO.add(itemPhoto);
					preAddColumn = 2 ;
				}
				
			} else {// 同一天的，加入到同一个数组
				photoListVO itemPhoto = new photoListVO();
				List<photoVO> tmpList = new ArrayList<photoVO>();
				tmpList.add(list.get(i));
				itemPhoto.setPhotoList(tmpList);
				switch (preAddColumn) {
				case -1:
					leftListVO.add(itemPhoto);
					preAddColumn = 0;
					break;
				case 0:
					leftListVO.get(leftListVO.size()-1).getPhotoList().add(list.get(i));
					preAddColumn = -1;
					break;
				case 1:
					rightListVO.add(itemPhoto);
					preAddColumn = 2;
					break;
				case 2:
					rightListVO.get(rightListVO.size()-1).getPhotoList().add(list.get(i));
					preAddColumn = 1;
					break;
				}
			}
			
			preGroupTime = curTime;
		}
	}

	/**
	 * Each item counts f/2 + f%2, truncated to int as the compound assignment adds it, and each
	 * item adds 1 more. Example: items of 3 and 2 photos give 0+2.5→2, then 2+1→3, plus 2 items =
	 * 5.
	 */
	private int getListLength(List<photoListVO> list) {
		int length = 0;
		for (int i = 0; i < list.size(); i++) {
			float f = list.get(i).photoList.size();
			length += (f / 2) + f % 2;
		}
		return length + list.size();
	}

	private List<photoVO> reSetPhotosList(List<photoVO> list) {
		// 所有添加操作默认共享最后一组分栏数据
		int groupSize = allList.size() - 1;

		// A photo dated the same day as lastGroupTime joins the last group. Any other date opens a
		// new group with fresh column heights and its own layout.
		for (int i = 0; i < list.size(); i++) {
			// 先判断是否同一分组，同一分组的往同一个分组投，不同分组的新建分组投
			if (TimeUtil.checkSameDay(lastGroupTime, list.get(i).create_date)) {
				allList.get(groupSize).photoList.add(list.get(i));
			} else {
				current_group = current_group + 1;
				groupSize = current_group;
				current_page++;
				columnHeightList.add(new int[column_count]);// 开辟数组空间

				photoListVO vo = new photoListVO();
				vo.time = new StringBuilder("" + list.get(i).create_date)
						.toString(); // 分组时间赋值
				lastGroupTime = list.get(i).create_date;
				// 添加分组
				addGroupItemLayout(lastGroupTime);
				// 添加图片内容
				vo.photoList = new ArrayList<photoVO>();
				vo.photoList.add(list.get(i));

				loaded_count++;
				allList.add(vo);// 插入图片
			}
			// 判断最后一张图片的时间
			if (i == list.size() - 1) {
				// Records the last photo's time so the next-page request starts after it.
				lastPhotoTime = list.get(i).create_date;
			}

			// Example: photos dated day1, day1, day2 on an empty screen. The first opens group 0
			// with loaded_count 1 and row ceil(1/2)=1, the second is added with the same values,
			// and the third opens group 1 with loaded_count 2 and row 1.
			AddImage(list.get(i), ((int) Math.ceil((double) loaded_count
					/ column_count)), loaded_count, current_group);

		}

		return list;
	}

	/**
	 * 显示上传头像对话框
	 */
	public void showUploadHeadImgDialog() {
		// The cases must follow the order of the R.array.uploadhead items: camera, gallery, then
		// config page.
		new AlertDialog.Builder(this)
				.setTitle("上传头像")
				.setIcon(android.R.drawable.ic_menu_more)
				.setItems(R.array.uploadhead,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									actionCameraHeadImg();
									break;
								case 1:
									actionFromGallery();
									break;
								case 2:
									actionConfigPage();
									break;
								}
							}
						}).show();
	}

	/**
	 * Sends the same extras as actionCameraHeadImg and differs only in the flag it sets.
	 */
	protected void actionFromGallery() {
		Intent intent = new Intent(this, ChangeUserActivity.class);
		intent.putExtra("user_icon", icon_name);
		intent.putExtra("user_email", Global.userInfo.email);
		intent.putExtra("intro", Global.userInfo.intro);
		intent.putExtra("userid", Global.userInfo.userid);
		intent.putExtra("nickname", Global.userInfo.nickname);
		intent.putExtra("sex", Global.userInfo.sex);
		intent.putExtra("bendiimg_on_off", true);
		startActivity(intent);
	}

	public void actionCameraHeadImg() {
		Intent intent = new Intent(this, ChangeUserActivity.class);
		intent.putExtra("user_icon", icon_name);
		intent.putExtra("user_email", Global.userInfo.email);
		intent.putExtra("intro", Global.userInfo.intro);
		intent.putExtra("userid", Global.userInfo.userid);
		intent.putExtra("nickname", Global.userInfo.nickname);
		intent.putExtra("sex", Global.userInfo.sex);
		intent.putExtra("carame_on_off", true);

		startActivity(intent);
	}

	/**
	 * Example: icon_name "ihabc.jpg" is sent as "abc.jpg" because every "ih" is removed. If
	 * nothing is left, Global.newUserHeadurl is used, and if that is empty too, an empty string.
	 * finish() closes this screen before the config page starts.
	 */
	protected void actionConfigPage() {
		Intent userInformation = new Intent(this, ConfigActivity.class);
		if (!TextUtils.isEmpty(icon_name)
				&& !"".equals(icon_name.replaceAll("ih", ""))) {
			userInformation.putExtra("user_icon",
					icon_name.replaceAll("ih", ""));
		} else if (!TextUtils.isEmpty(Global.newUserHeadurl)) {
			userInformation.putExtra("user_icon", Global.newUserHeadurl);
		} else {
			userInformation.putExtra("user_icon", "");
		}

		userInformation.putExtra("user_email", Global.userInfo.email);
		userInformation.putExtra("intro", Global.userInfo.intro);
		userInformation.putExtra("userid", Global.userInfo.userid);
		userInformation.putExtra("nickname", Global.userInfo.nickname);
		userInformation.putExtra("sex", Global.userInfo.sex);
		userInformation.putExtra("friend_num", Global.userInfo.friendsnum);
		userInformation.putExtra("mypic_num", Global.userInfo.photonum);
		finish();
		startActivity(userInformation);
	}

	/**
	 * Keeps the text from the last occurrence of type to the end. For example, "img/ihabc.jpg"
	 * with "ih" gives "ihabc.jpg", and an empty path gives null.
	 */
	private String getIconName(String iconPath, String type) {
		String icon_name = null;
		if (!TextUtils.isEmpty(iconPath)) {
			icon_name = iconPath.substring(iconPath.lastIndexOf(type), iconPath.length());
		}
		return icon_name;
	}

	// 两秒内连按两次返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts, not auto-repeats. A press more than 2000 ms after the
		// last toast shows the toast again. A second press within that window exits, or shows the
		// upload alert while Global.isUploadLocalPhoto is above 0.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			if ((System.currentTimeMillis() - exitTime) > 2000) {
				/**再按一次退出程序**/
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				/**判断本地照片上传状态,如有状态进行中的弹出窗询问**/
				if (Global.isUploadLocalPhoto > 0) {
					showLocalPhotoIngAlert();
				} else {
					exitApp();
				}
			}
		}
		// Returns false for every key, including back.
		return false;
	}

	/**
	 * 照片上传提示
	 */
	public void showLocalPhotoIngAlert() {
		// The dialog is shown before its content is replaced with the custom view. Its OK button
		// only dismisses it, so the app stays open.
		View alertView = LayoutInflater.from(this).inflate(
				R.layout.localphotoing_alert_layout, null);

		Button ok_btn = (Button) alertView.findViewById(R.id.okBtn);
		ok_btn.getLayoutParams().width = LayoutParamUtils.getViewWidth(140);
		ok_btn.getLayoutParams().height = LayoutParamUtils.getViewHeight(70);
		ok_btn.invalidate();

		final AlertDialog alertDialog = new AlertDialog.Builder(this).show();
		alertDialog.setContentView(alertView);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 退出程序
	 */
	public void exitApp() {
		// killBackgroundProcesses exists from API level 8. Older systems use restartPackage
		// instead.
		if (Integer.valueOf(DeviceUtil.getSDKVersion()) >= 8) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startMain);
			System.exit(0);
			finish();
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			manager.killBackgroundProcesses(getPackageName());
		} else {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// Message 2 reaches the handler after one second and ends the refresh.
		handler.sendEmptyMessageDelayed(2, 1000);
	}

	/**
	 * Each request task rebuilds the shared pams field in its own doInBackground before posting.
	 */
	class requestFriends extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			String json = HttpFormUtil.postUrl("commonContacts_v250", pams,
					"get");
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				fillFriendsData(result);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Asks for page_count photos with upordown 0 and no refreshTime, which makes this the first
	 * page.
	 */
	class requestPhotoList extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			pams.add(new BasicNameValuePair("screenItems", ""+page_count));
			pams.add(new BasicNameValuePair("upordown", "" + 0));
			return HttpFormUtil.postUrl("userPhotos", pams, "get");

		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				fillPhotoListData(result, true);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Same request as requestPhotoList plus refreshTime set to lastPhotoTime, read when the task
	 * runs in the background.
	 */
	class requestPhotoNextList extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			pams.add(new BasicNameValuePair("screenItems", ""+page_count));
			pams.add(new BasicNameValuePair("upordown", "" + 0));
			pams.add(new BasicNameValuePair("refreshTime", ""+lastPhotoTime));
			return HttpFormUtil.postUrl("userPhotos", pams, "get");

		}

		@Override
		protected void onPostExecute(String result) {
			loadingNextPage = false;
			if (!TextUtils.isEmpty(result)) {
				fillPhotoListData(result, false);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * A non-empty reply refreshes the header and overwrites cache type 1.
	 */
	class requestUserInfo extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			pams = new ArrayList<NameValuePair>();
			pams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			return HttpFormUtil.postUrl("mymainpage", pams, "get");

		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				fillUserinfoData(result);
			}
			super.onPostExecute(result);
		}
	}

}
