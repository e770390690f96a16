/*
 * Shows the user's friend list and, on a second page, pending friend requests, with an
 * alphabetical side index, group rows, a close-friend row and a popup menu. onCreate copies the
 * application-wide lists on a worker thread and posts message 1 to handlers. The handler builds a
 * ListAdapter, refreshes the header and footer, and starts UpdateFromSever. That task fetches the
 * list from the server, writes it into the application lists and the local cache, and pushes it
 * back into the adapter through publishProgress. Group and close-friend edits update memory and
 * CacheManageDB first, then post to the server on plain threads. nowPage decides which list,
 * layout and request parameters apply.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.base.LvPhotoApplication;
import com.pelrotix.apps.bean.FriendsUsersVO;
import com.pelrotix.apps.bean.GroupComparator;
import com.pelrotix.apps.bean.RelationListVO;
import com.pelrotix.apps.bean.SimpUserListVO;
import com.pelrotix.apps.bean.UserGroupVo;
import com.pelrotix.apps.bean.UserListVo;
import com.pelrotix.apps.bean.SimpUserVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.provider.CacheManageDB;
import com.pelrotix.apps.ui.interfaces.OnCurrent;
import com.pelrotix.apps.ui.view.ActionItem;
import com.pelrotix.apps.ui.view.CustomContactView;
import com.pelrotix.apps.ui.view.CustomContactView.OnTouchingLetterChangedListener;
import com.pelrotix.apps.ui.view.CustomImageView;
import com.pelrotix.apps.ui.view.CustomListView;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.ui.view.QuickAction;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.ImageUtil;
import com.pelrotix.apps.utils.IntentUtils;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.ListFormatUtils;
import com.pelrotix.apps.utils.LogUtil;
import com.pelrotix.apps.utils.httputils.RequstUtils;
import com.pelrotix.apps.utils.httputils.RequstUtils.RelationCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also serves as the click listener for the return and menu buttons; onClick
 * dispatches on the view id.
 */
public class FriendListActivity extends Activity implements OnClickListener {
	private Context mContext;
	private CustomListView friendlistview;
	/**
	 * friendList backs the FRIENDS page and requestList backs the REQUES page; recList holds close
	 * friends from initRecList and stays null until loaded, in which case getRecList reads the
	 * cached copy.
	 */
	private List<userVO> friendList, requestList, recList;
	/**
	 * Friend groups, read from CacheManageDB or replaced by the server response; sortByList turns
	 * each entry into a group row at the top of the friend list.
	 */
	private List<UserGroupVo> userGroup;
	/**
	 * Replaced every time handlers gets message 1; getListViewAdapter and reFlushListView act on
	 * whichever instance is current.
	 */
	private ListAdapter mAdapter;
	private final String TAG = getClass().getSimpleName();
	/**
	 * At most one server refresh is kept; loadServerDate cancels a running one before starting the
	 * next, and forceCancel cancels it on destroy.
	 */
	private UpdateFromSever updateFromSever;
	private CacheManageDB mDb;
	private ProgressDialog mProgress;
	/**
	 * Set to the number of users sent in a delete-friends request.
	 */
	private int deleNum = 0;

	// 速滚效果
	// 按键显示字母窗口
	private CustomContactView rightLetter;
	private TextView overlay;// sidebar 按下时显示的字母
	private OverlayThread overlayThread; // 显示首字母对话框
	private WindowManager windowManager;
	/**
	 * Rebuilt whenever the adapter is created or refreshed, so a letter always points into the
	 * list currently shown.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Sized to the list length and indexed by list position; only positions where a new letter
	 * starts are filled, the rest stay null.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;

	private Animation alphaOut;
	private Animation alphaIn;
	private SharedPreferences sharedPreferences;

	private Button searchView;

	// 当前界面的状态
	private PAGE nowPage;
	/**
	 * Passed to doFilter on every server refresh; null or empty leaves the list unfiltered, and
	 * switching pages from the menu sets it back to null.
	 */
	private String searchKey;
	private LinearLayout tipsLayout;

	/**
	 * Request codes for startActivityForResult; onActivityResult sends CODE_ADD_GROUP on to group
	 * creation and the rest to doPostTask, where CODE_ADD_REC's value 0 is also sent as the
	 * contactsset type.
	 */
	private final int CODE_ADD_REC = 0;
	private final int CODE_DEL_FRI = 1;
	private final int CODE_DEL_REC = 2;
	private final int CODE_ADD_GROUP = 3;
	private final int CODE_ADD_GROUP_ITEM = 4;
	// 刷新列表的命令
	public static final int CODE_NEED_REF = 10;

	// 密友与分组的标记
	public static final String TAG_REC = "-100";
	/**
	 * getAlpha maps a friLetter equal to TAG_REC or TAG_GROUP to the close-friend heading rather
	 * than to a letter.
	 */
	public static final String TAG_GROUP = "-99";

	/**
	 * FRIENDS is the friend list with search bar and index; REQUES is the request list with its
	 * own title and clear button.
	 */
	enum PAGE {
		FRIENDS, REQUES
	};

	Button menuBtn = null;
	/**
	 * Created during construction of the activity, so it runs on the main thread and resetDate can
	 * post to it from the loader thread; only what == 1 is acted on.
	 */
	Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mProgress != null) {
					mProgress.cancel();
				}
				// msg.obj carries the page resetDate chose; enum constants are singletons, so an
				// identity comparison is enough.
				if (msg.obj == PAGE.FRIENDS) {
					mAdapter = new ListAdapter(mContext, friendList);
				} else if (msg.obj == PAGE.REQUES) {
					mAdapter = new ListAdapter(mContext, requestList);
				}
				friendlistview.setAdapter(mAdapter);
				flushUI();

				// The cached list is shown first and then refreshed from the server, so the screen
				// is not blank while the request runs.
				loadServerDate(nowPage);

				// For accounts with over 300 friends that have not seen the tips yet, opens the
				// menu and the tips one second after the list appears.
				if (checkIsShowTipsLayout()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showQuickAction(menuBtn);
							showTips();
						}
					}, 1000);
				}

				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friendlistview_layout);

		// init must run first because the handler for resetDate's message uses friendlistview,
		// rightLetter and the overlay it sets up.
		init();
		mProgress = new ProgressDialog(this);
		mProgress.setCancelable(true);
		mProgress.setMessage("加载中...");
		mProgress.show();
		// resetDate opens the local database, so it runs off the main thread and hands its result
		// back through handlers.
		new Thread(new Runnable() {
			@Override
			public void run() {
				resetDate(FriendListActivity.PAGE.FRIENDS);
			}
		}).start();

	}

	/*
	 * 初始化UI
	 */
	private void init() {
		// mContext is assigned first because the adapters and dialogs created later all use it.
		mContext = this;
		friendlistview = (CustomListView) findViewById(R.id.listview);
		rightLetter = (CustomContactView) findViewById(R.id.MyLetterListView01);

		searchView = (Button) findViewById(R.id.search);

		LayoutParamUtils.getMiddleBtnParmas(this);
		LayoutParamUtils.getBackBtnParmas(this);
		Button return_btn = (Button) findViewById(R.id.returnBtn);

		// Background and cache hint share one colour so the list does not flash a different colour
		// while scrolling.
		friendlistview.setBackgroundColor(Color.parseColor("#0f0f0f"));
		friendlistview.setCacheColorHint(Color.parseColor("#0f0f0f"));
		friendlistview.setScrollingCacheEnabled(false);
		friendlistview.setDivider(getResources().getDrawable(R.drawable.line));
		// Touches on the side letter bar are resolved through alphaIndexer and sections by
		// LetterListViewListener.
		rightLetter.setOnTouchingLetterChangedListener(new LetterListViewListener());
		handler = new Handler();
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		// Adds the letter overlay to the window now; forceCancel removes it again in onDestroy.
		initOverlay();

		menuBtn = (Button) findViewById(R.id.rightBtn);
		menuBtn.setOnClickListener(this);
		return_btn.setOnClickListener(this);

		searchView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendListActivity.this,
						SearchForFriend.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 过滤用户
	 * 
	 * @param list
	 * @param str
	 * @return
	 */
	private List<userVO> doFilter(List<userVO> list, String str) {
		// Removes rows from the given list in place and returns the same list, so callers pass a
		// copy. With a key, title and group rows go and so do users whose nickname lacks the key;
		// for key "an", "Ann" stays and "Bob" is removed. With no key the list comes back
		// untouched, rows included.
		if (!TextUtils.isEmpty(str)) {
			for (int i = 0; i < list.size(); i++) {
				userVO item = list.get(i);
				// 对用户进行匹配
				if (item.isTitle || item.groupUser != null) {
					list.remove(i);
					// Stepping back keeps the loop on the element that shifted into the removed
					// slot.
					i--;
				} else if (isFilter(item.nickname, str)) {
					list.remove(i);
					i--;
				}

			}

			return list;
		}

		return list;
	}

	/**
	 * 判断目标字符串是否不包含搜索字符串
	 * 
	 * @param targetStr
	 * @param searchStr
	 */
	private boolean isFilter(String targetStr, String searchStr) {

		// Case-insensitive containment test on trimmed strings that returns true when the search
		// text is not found; "Anna" with "NN" gives index 1, so false.
		return targetStr.toUpperCase().trim()
				.indexOf(searchStr.toUpperCase().trim()) == -1;
	}

	/**
	 * 恢复最初的状态
	 */
	private void resetDate(PAGE pAGE) {
		// 搜索栏
		View searchLayout = (View) findViewById(R.id.searchLayout);
		// Set before the switch so the message and any later flushUI see the new page.
		nowPage = pAGE;
		switch (nowPage) {
		case FRIENDS:
			searchLayout.setVisibility(View.VISIBLE);
			// 获取数据
			friendList = new ArrayList<userVO>(LvPhotoApplication.followList);
			if (friendList == null) {
				friendList = new ArrayList<userVO>();
			}

			getRecList();

			CacheManageDB db = new CacheManageDB(mContext);
			// Groups come from the local database so group rows can be shown before the server
			// answers.
			userGroup = db.getUserGroup();

			break;
		case REQUES:
			searchLayout.setVisibility(View.GONE);
			requestList = new ArrayList<userVO>(LvPhotoApplication.fansList);

			if (requestList == null) {
				requestList = new ArrayList<userVO>();
			}

			break;
		}

		// Hands the page to handlers on the main thread, which builds the adapter for the matching
		// list.
		Message msg = new Message();
		msg.obj = nowPage;
		msg.what = 1;
		handlers.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// friendList is null until the first resetDate, so a resume before loading finishes skips
		// the refresh.
		if (friendList != null) {
			flushUI();
		}

	}

	/*
	 * 从其他页面跳到列表页面，刷新UI
	 */
	private void flushUI() {
		// Hides the letter bar by default; the FRIENDS branch shows it again only when friendList
		// has entries.
		rightLetter.setVisibility(View.GONE);

		View topView = findViewById(R.id.searchLayout);
		View requestBottom = findViewById(R.id.requestBottom);
		View requestTitle = findViewById(R.id.requestTitle);
		TextView requestTitleText = (TextView) findViewById(R.id.title);

		// Both listeners are set on every call, before the null check, so they work even before a
		// page is chosen.
		findViewById(R.id.leftBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetDate(PAGE.FRIENDS);

			}
		});

		findViewById(R.id.clearRequestBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteAllRequest();

					}
				});
		// Before the first resetDate the layout is left as inflated.
		if (nowPage == null) {
			return;
		}
		switch (nowPage) {
		case FRIENDS:

			String bottomStr = getString(R.string.pix_friends_bottom1,
					Global.userInfo.friendsnum);

			if (friendList.size() != 0)
				rightLetter.setVisibility(View.VISIBLE);
			topView.setVisibility(View.VISIBLE);
			requestBottom.setVisibility(View.GONE);

			requestTitle.setVisibility(View.GONE);
			break;
		case REQUES:
			// The request page shows its count in the title and enables the clear button only when
			// there is at least one request.
			String string = getString(R.string.pix_friends_bottom2,
					requestList.size());

			requestTitleText.setText(string);
			topView.setVisibility(View.GONE);
			requestBottom.setVisibility(View.VISIBLE);
			findViewById(R.id.clearRequestBtn).setEnabled(
					requestList.size() > 0);
			requestTitle.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * 获取列表好友数量
	 * 
	 * @return
	 */
	private long getFriendCount() {
		// Counts only real user rows, skipping the title and group rows the adapter inserts: a
		// list of title, close-friend group, A and B gives 2. With no page set the empty starting
		// list gives 0.
		long count = 0;
		List<userVO> nowList = new ArrayList<userVO>();
		if (nowPage == PAGE.FRIENDS) {
			nowList = friendList;
		} else if (nowPage == PAGE.REQUES) {
			nowList = requestList;
		}

		for (int i = 0; i < nowList.size(); i++) {
			userVO item = nowList.get(i);
			if (!item.isTitle && item.groupUser == null) {
				count++;
			}
		}

		return count;
	}

	/**
	 * 从服务器更新列表
	 * 
	 * @param nowPage
	 */
	private void loadServerDate(final PAGE nowPage) {

		// AsyncTask.execute must be called on the main thread, and this method is reached from
		// worker threads too, so the swap is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (updateFromSever != null
						&& updateFromSever.getStatus() != Status.FINISHED) {
					updateFromSever.cancel(true);
				}
				updateFromSever = null;
				updateFromSever = new UpdateFromSever();
				updateFromSever.execute(nowPage);

			}
		});

	}

	/*
	 * 返回ListViewAdapter
	 */
	private ListAdapter getListViewAdapter() {
		return mAdapter;
	}

	/**
	 * On the FRIENDS page, init reorders the given list in place into title row, close-friend row,
	 * group rows and sorted users; on other pages the list is shown as given. Row kind is decided
	 * per item in getAmazingView.
	 */
	private class ListAdapter extends CustomListAdapter {
		private LayoutInflater inflater;
		private List<userVO> list;
		private ImageDownloader imageDownload;

		public ListAdapter(Context context, List<userVO> list) {
			inflater = LayoutInflater.from(context);
			init(list);

			// 设置初始化图片
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.white1_background);
			imageDownload = new ImageDownloader(context, bitmap,
					Global.defaultImgDir);
			imageDownload.setMode(ImageDownloader.Mode.CORRECT);
			imageDownload.setThread(Thread.currentThread());

			// The letter index is built at construction only for the FRIENDS page, while
			// reFlushView rebuilds it for any page.
			if (nowPage == PAGE.FRIENDS) {
				alphaIndexer = new HashMap<String, Integer>();
				sections = new String[this.list.size()];
				setIndex();
			}

			LogUtil.print("list的size：" + list.size());

		}

		/**
		 * sortByList returns the same list object it receives, so this.list and the caller's list
		 * stay one instance.
		 */
		private void init(List<userVO> list) {
			if (nowPage == PAGE.FRIENDS) {
				this.list = sortByList(list);
			} else {
				this.list = list;
			}
		}

		public void reFlushView() {
			reFlushView(list);
		}

		/**
		 * A null list is ignored and leaves the current rows in place; otherwise the rows, letter
		 * index and header chrome are all rebuilt.
		 */
		public void reFlushView(List<userVO> list) {
			if (list != null) {
				init(list);
				alphaIndexer = new HashMap<String, Integer>();
				sections = new String[this.list.size()];
				setIndex(list);
				reFlushListView();
			}
		}

		@Override
		public View getAmazingView(final int position, View convertView,
				ViewGroup parent) {

			// Renders three row kinds: the title row with add and nearby buttons, a group row with
			// a member grid, and a user row.
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.friendlist_item_small, null);

				holder.head_layout = convertView.findViewById(R.id.head_layout);

				holder.addFriend = convertView.findViewById(R.id.addFriend);
				holder.nearFriend = convertView.findViewById(R.id.nearFriend);

				holder.recLayout = convertView.findViewById(R.id.recLayout);
				holder.gridlabel = (TextView) convertView
						.findViewById(R.id.gridlabel);
				holder.gridView = (GridView) convertView.findViewById(R.id.grid);

				holder.editBtn = (Button) convertView.findViewById(R.id.editBtn);
				holder.selectAll = (Button) convertView
						.findViewById(R.id.selectAll);

				holder.infolayout = convertView.findViewById(R.id.infolayout);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (CustomTextView) convertView
						.findViewById(R.id.name);
				holder.name_center = (CustomTextView) convertView
						.findViewById(R.id.name_center);
				holder.status = (TextView) convertView
						.findViewById(R.id.status);
				holder.info = (TextView) convertView.findViewById(R.id.info);

				holder.icon = (CustomImageView) convertView
						.findViewById(R.id.image_view);

				holder.photoAlert = (ImageView) convertView
						.findViewById(R.id.photoalert);
				holder.shield = (ImageView) convertView
						.findViewById(R.id.shield);

				holder.selector = (ImageView) convertView
						.findViewById(R.id.selector);
				holder.friend_state = (ImageView) convertView
						.findViewById(R.id.rankbyListItemStatus);
				holder.addBtn = (ImageView) convertView
						.findViewById(R.id.addBtn);

				/*
				 * 非好友页使用较大的头像
				 */
				if (nowPage != PAGE.FRIENDS) {
					holder.icon.getLayoutParams().height = ImageUtil.dip2px(
							getApplicationContext(), 60);
					holder.icon.getLayoutParams().width = ImageUtil.dip2px(
							getApplicationContext(), 60);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final userVO item = list.get(position);
			if (item.isTitle) {
				holder.head_layout.setVisibility(View.VISIBLE);
				holder.infolayout.setVisibility(View.GONE);
				holder.alpha.setVisibility(View.GONE);
				holder.recLayout.setVisibility(View.GONE);

				// 标题点击事件
				holder.addFriend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FriendListActivity.this,
								AddFriendActivity.class);
						startActivity(intent);
					}
				});

				holder.nearFriend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						startActivity(new Intent(mContext,
								NearFriendActivity.class));
					}
				});

			} else if (item.groupUser != null) {
				// The fallback label is written into the item, so it is also what the rename
				// dialog shows and compares against.
				if (TextUtils.isEmpty(item.groupLabel)) {
					item.groupLabel = "未命名";
				}
				holder.head_layout.setVisibility(View.GONE);
				holder.recLayout.setVisibility(View.VISIBLE);
				holder.infolayout.setVisibility(View.GONE);
				holder.alpha.setVisibility(View.GONE);
				holder.gridlabel.setText(item.groupLabel);

				// 密友组显示为设置
				if (item.isRecGroup) {
					holder.editBtn.setText("设置");
				}

				List<userVO> groupUsers = new ArrayList<userVO>();

				// 取成员的最新的30位
				if (item.groupUser.size() > 30) {
					for (int i = item.groupUser.size() - 1; i >= item.groupUser
							.size() - 30; i--) {
						groupUsers.add(item.groupUser.get(i));
					}
				} else {
					groupUsers.addAll(item.groupUser);
				}

				// Group id 0 tells FriendGridListAdapter it is the close-friend grid; user groups
				// pass their server id.
				holder.gridView.setAdapter(new FriendGridListAdapter(
						groupUsers,
						imageDownload,
						item.groupLabel,
						// 用于区别分组
						item.isRecGroup ? 0 : item.groupid));

				// A group without members has its select-all button disabled.
				holder.selectAll.setEnabled(item.groupUser.size() != 0);

				holder.editBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!item.isRecGroup) {
							// 分组修改
							final QuickAction action = new QuickAction(v);
							action.setAnimStyle(4);
							String[] menu = {
									getString(R.string.menu_group_rename),
									getString(R.string.menu_group_delete) };
							for (int i = 0; i < menu.length; i++) {
								final int location = i;
								ActionItem item = new ActionItem();
								item.setTitle(menu[i]);

								item.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										action.dismiss();
										if (location == 0) {
											// 进行重命名
											Builder builder = new Builder(
													mContext);
											builder.setTitle(getString(R.string.menu_group_create));
											final EditText editText = new EditText(
													mContext);
											// The field starts with the current label fully
											// selected, so typing replaces it.
											editText.setText(list.get(position).groupLabel);
											builder.setView(editText);
											// 设置默认为全选
											editText.selectAll();
											builder.setPositiveButton(
													getString(R.string.global_submit),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// 空值处理
															String newName = "";

															// 若输入的值不是当前值
															String tempStr = editText
																	.getText()
																	.toString();
															// An unchanged label gives an empty name, and an
															// empty name sends no request.
															if (list.get(position).groupLabel
																	.equals(tempStr)) {
																newName = "";
															} else {
																newName = tempStr;
															}

															if (!TextUtils
																	.isEmpty(newName)) {
																int groupid = list
																		.get(position).groupid;
																postChangeGroupName(
																		groupid,
																		newName);
															}

														}
													});

											builder.setNegativeButton(
													getString(R.string.global_cancel),
													null);
											builder.show();

											/*
											 * 弹出软键盘
											 */
											showKeyBoard();
											return;
										} else if (location == 1) {
											// 得到对应的groupID
											int groupid = list.get(position).groupid;
											postDeleteGroup(groupid);
										}
									}

									/**
									 * 修改名字
									 * 
									 * @param groupid
									 * @param newName
									 */
									private void postChangeGroupName(
											final int groupid,
											final String newName) {
										// Updates the label in memory and redraws, writes it to
										// the local database, reloads groups so the adapter is
										// rebuilt, then sends updatefriendgroupname, all on a
										// worker thread.
										new Thread(new Runnable() {
											@Override
											public void run() {
												list.get(position).groupLabel = newName;
												reFlushListView();

												CacheManageDB cacheManageDB = new CacheManageDB(
														mContext);
												cacheManageDB.updateGroupName(
														groupid, newName);
												initGroup();

												List<NameValuePair> params = new ArrayList<NameValuePair>();
												params.add(new BasicNameValuePair(
														"userid",
														Global.userInfo.userid
																+ ""));
												params.add(new BasicNameValuePair(
														"groupid", groupid + ""));
												params.add(new BasicNameValuePair(
														"groupname", newName));
												HttpFormUtil.postUrl(
														"updatefriendgroupname",
														params, "get");
											}
										}).start();

									}

									/**
									 * 删除一个分组
									 * 
									 * @param groupid
									 */
									private void postDeleteGroup(
											final int groupid) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												// The row is removed on the main thread;
												// reFlushListView posts its redraw there too, so it
												// runs after the removal.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														list.remove(position);
													}
												});
												reFlushListView();

												CacheManageDB cacheManageDB = new CacheManageDB(
														mContext);
												cacheManageDB
														.deleteUserGroup(groupid);

												initGroup();

												List<NameValuePair> params = new ArrayList<NameValuePair>();
												params.add(new BasicNameValuePair(
														"groupid", groupid + ""));
												HttpFormUtil.postUrl(
														"delfriendgroupname",
														params, "get");

											}
										}).start();
									}
								});

								// 添加到Acton中
								action.addActionItem(item);
							}
							action.show();
						} else {
							// 是密友项目
							Intent intent = new Intent(FriendListActivity.this,
									OfenFriendsConfigActivity.class);
							UserListVo info = new UserListVo();
							info.users = item.groupUser;
							intent.putExtra("info", info);
							startActivity(intent);
						}
					}

				});

				holder.selectAll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The close-friend group opens without a group id or label; user groups
						// pass both.
						if (list.get(position).isRecGroup) {
							IntentUtils.jump2OhterDycmic(mContext,
									list.get(position).groupUser);
						} else {
							IntentUtils.jump2OhterDycmic(mContext,
									list.get(position).groupUser,
									list.get(position).groupid,
									list.get(position).groupLabel);
						}
					}
				});

			} else {
				holder.head_layout.setVisibility(View.GONE);
				holder.infolayout.setVisibility(View.VISIBLE);
				holder.recLayout.setVisibility(View.GONE);
				holder.info.setVisibility(View.VISIBLE);

				// A letter header is shown when this row's letter differs from the previous row's:
				// "bob" then "carl" gives "B" then "C", so "C" gets a header. Position 0 compares
				// with " ", which getAlpha never returns, so it always shows one.
				if (nowPage == PAGE.FRIENDS) {
					String currentStr = getAlpha(list.get(position).friLetter);
					String previewStr = (position - 1) >= 0 ? getAlpha(list
							.get(position - 1).friLetter) : " ";
					if (!previewStr.equals(currentStr)) {
						holder.alpha.setText(currentStr);
						holder.alpha.setVisibility(View.VISIBLE);
					} else {
						holder.alpha.setVisibility(View.GONE);
					}

				} else {
					holder.alpha.setVisibility(View.GONE);
				}

				// Friends use the centred name only; other pages show the name on the left with
				// the common-friend count below it.
				if (nowPage == PAGE.FRIENDS) {
					holder.name_center.setText(item.getNickname());
					holder.name_center.reSet();
					holder.name_center.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.INVISIBLE);
				} else {
					holder.name.setText(item.getNickname());
					holder.name.reSet();

					holder.name.setVisibility(View.VISIBLE);
					holder.name_center.setVisibility(View.GONE);

					holder.info
							.setText(item.commenFriendsNum > 0 ? item.commenFriendsNum
									+ " 位共同好友"
									: "");

				}

				holder.addBtn.setVisibility(View.VISIBLE);
				holder.selector.setVisibility(View.GONE);

				holder.infolayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// A running refresh is cancelled and the global stop flag set before
						// opening the user's photo list.
						if (updateFromSever != null
								&& updateFromSever.getStatus() != Status.FINISHED) {
							Global.ExcStopContactUpdate = true;
							updateFromSever.cancel(true);
						}

						IntentUtils.jump2UserPhotoList(mContext, item.id,
								item.nickname, item.status);
					}
				});

				holder.icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (updateFromSever != null
								&& updateFromSever.getStatus() != Status.FINISHED) {
							Global.ExcStopContactUpdate = true;
							updateFromSever.cancel(true);
						}

						IntentUtils.jump2UserPhotoList(mContext, item.id,
								item.nickname, item.status);
					}
				});

				// 设置好友头像
				if (TextUtils.isEmpty(item.icon)) {
					holder.icon.setImageBitmap(ImageUtil
							.drawableToBitmap(getResources().getDrawable(
									R.drawable.no_upload_head)));
				} else {
					imageDownload.download(item.getIcon("ah"), holder.icon.getImageView());
				}
				holder.addBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both callbacks store the relation they receive on the row and redraw, so
						// the button follows whichever value arrived last.
						RequstUtils.updateRelation(mContext, list.get(position),
								list.get(position).status,
								new RelationCallback() {

									@Override
									public void onPostRequst(int relation) {
										list.get(position).status = relation;
										notifyDataSetChanged();
									}

									@Override
									public void onComplate(boolean isSuccess,
											int relation) {
										list.get(position).status = relation;
										notifyDataSetChanged();
									}
								});
					}
				});

				holder.friend_state.setVisibility(View.GONE);
				// The button is first set from the status, then the switch below may hide it
				// again.
				BussinessUtil.setRelationView(item.status, holder.addBtn);
				// Status 1 shows the waiting text and hides the add button. The status view is
				// hidden for other values.
				holder.status.setVisibility(View.GONE);
				switch (item.status) {
				case 1:
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setText("等待回复");
					// 设置添加好友按钮为不可见
					holder.addBtn.setVisibility(View.GONE);
					break;
				// Status 2 fills the info line with the common-friend count, empty when there are
				// none.
				case 2:
					holder.info
							.setText(item.commenFriendsNum > 0 ? item.commenFriendsNum
									+ " 位共同好友"
									: "");
					break;
				case 3:
					holder.status.setVisibility(View.GONE);
					break;
				}

				// A value of "1" shows the badge with its background at alpha 40 out of 255.
				if (!TextUtils.isEmpty(item.photoAlert)
						&& "1".equals(item.photoAlert)) {
					holder.photoAlert.setVisibility(View.VISIBLE);
					holder.photoAlert.getBackground().setAlpha(40);
				} else {
					holder.photoAlert.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(item.shield)
						&& "1".equals(item.shield)) {
					holder.shield.setVisibility(View.VISIBLE);
					holder.shield.getBackground().setAlpha(40);
				} else {
					holder.shield.setVisibility(View.GONE);
				}

				// The signed-in user's own row never shows the add button.
				if (Global.userInfo.userid.equals(item.userid)) {
					holder.addBtn.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		private List<userVO> sortByList(List<userVO> list) {
			return sortByList(list, true);

		}

		/**
		 * 加入标题类和密友组，并且排序
		 * 
		 * @param list2
		 * @return
		 */
		private List<userVO> sortByList(List<userVO> list2, boolean witchRec) {
			if (list2 != null) {

				/*
				 * 把已有的标题类删除
				 */
				for (int i = 0; i < list2.size(); i++) {
					userVO item = list2.get(i);
					if (item.isTitle || item.groupUser != null) {
						list2.remove(i);
						i--;
					}
				}

				Collections.sort(list2);

				if (userGroup != null && userGroup.size() > 0) {
					for (int i = userGroup.size() - 1; i >= 0; i--) {
						LogUtil.print("group", "插入组："
								+ userGroup.get(i).groupname);
						userVO group = new userVO();
						group.groupLabel = userGroup.get(i).groupname;
						group.isRecGroup = false;
						group.groupUser = userGroup.get(i).users;
						// 得到服务器上的id
						group.groupid = (int) userGroup.get(i).id;

						LogUtil.print("[" + group.groupLabel + "]"
								+ "共有用户" + group.groupUser.size() + "个");

						// 进行排序
						Collections
								.sort(group.groupUser, new GroupComparator());

						list2.add(0, group);

					}
				}

				userVO recList = new userVO();
				recList.groupUser = getRecList();

				recList.isRecGroup = true;
				recList.groupLabel = "我的密友";
				// No close-friend row is added when neither memory nor cache holds a close-friend
				// list.
				if (recList.groupUser != null) {
					list2.add(0, recList);
				}

				userVO titleObject = new userVO();
				titleObject.isTitle = true;

				// 把标题类插入到顶部
				list2.add(0, titleObject);
			} else {
				list2 = null;
			}
			return list2;
		}

		/**
		 * Records the first position of each run of equal letters. With friLetters "ann", "amy",
		 * "carl" at positions 3 to 5, alphaIndexer becomes A to 3 and C to 5, and sections[3] and
		 * sections[5] are filled. A letter that appears again later is overwritten with the later
		 * position.
		 */
		private void setIndex(List<userVO> list) {
			for (int i = 0; i < list.size(); i++) {
				String currentStr = getAlpha(list.get(i).friLetter);
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).friLetter)
						: " ";

				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).friLetter);
					alphaIndexer.put(name, i);
					// Guards the array write when the list passed in is longer than the list
					// sections was sized from.
					if (i < sections.length) {
						sections[i] = name;
					}
				}
			}
		}

		private void setIndex() {
			setIndex(list);
		}

		@Override
		protected CustomListAdapter.PageChangeListener setPageChangeLisener() {
			return null;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns friendList whatever page is shown.
		 */
		@Override
		protected Object initList() {
			return friendList;
		}

		private class ViewHolder {
			private TextView alpha, status, info, gridlabel;
			private CustomTextView name, name_center;
			private CustomImageView icon;
			private View infolayout, addFriend, nearFriend, head_layout,
					recLayout;
			private ImageView selector, photoAlert, friend_state, shield,
					addBtn;

			private Button editBtn, selectAll;
			private GridView gridView;

		}

		/**
		 * Maps a name's first non-blank character to its section: "zhang" gives "Z", "3x" gives
		 * "#", and null or blank gives "#". The two tag values give the close-friend heading.
		 */
		private String getAlpha(String str) {
			String result = " ";
			if (str == null || str.trim().length() == 0) {
				result = "#";
				return result;
			}

			if (str.equals(TAG_REC) || str.equals(TAG_GROUP)) {
				return "我的密友";
			}

			char cK = str.trim().substring(0, 1).charAt(0);

			if (Pattern.compile("^[A-Za-z]+$").matcher(cK + "").matches()) {

				result = (cK + "").toUpperCase();

			} else {
				result = "#";
			}

			return result;

		}

	}

	/**
	 * A letter present in alphaIndexer scrolls to its first row and shows the overlay; "@" scrolls
	 * to the top. Other letters do nothing. The pending hide is removed before re-posting, so
	 * rapid touches keep the overlay up until 1.5 s after the last one.
	 */
	private class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				if (position < sections.length) {
					friendlistview.setSelection(position);
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
					handler.removeCallbacks(overlayThread);
					handler.postDelayed(overlayThread, 1500);
				}
				// 重在密友列表
			} else if (s.equals("@")) {
				if (friendlistview.getCount() > 0)
					friendlistview.setSelection(0);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);

			}

		}

	}

	/**
	 * A plain Runnable posted on handler; it hides the overlay and does nothing once forceCancel
	 * has set overlay to null.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Fetches the list for one page in the background and publishes it to the adapter mid-task
	 * through publishProgress; the returned list is used only to dismiss the dialog.
	 */
	private class UpdateFromSever extends
			AsyncTask<PAGE, Void, List<userVO>> {
		private PAGE requestPage;
		private ProgressDialog dialog;

		/**
		 * Set by onCancelled so any progress update still queued after cancel leaves the list
		 * alone.
		 */
		private boolean isStop;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isStop = false;
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(getString(R.string.global_top_loading));

			// The dialog only appears when the current list has no user rows. Cancelling it
			// finishes the activity on the friends page and goes back to friends from the request
			// page.
			if (nowPage == PAGE.FRIENDS) {
				if (friendList == null || getFriendCount() == 0) {
					dialog.show();
				}
			} else if (nowPage == PAGE.REQUES) {
				if (requestList == null || getFriendCount() == 0) {
					dialog.show();
				}
			}

			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					if (nowPage == PAGE.FRIENDS) {
						finish();
					} else {
						resetDate(PAGE.FRIENDS);
					}

				}
			});

		}

		@Override
		protected List<userVO> doInBackground(PAGE... params) {

			requestPage = params[0];
			// 获取列表

			List<NameValuePair> par = new ArrayList<NameValuePair>();
			Gson gson = new Gson();
			par.add(new BasicNameValuePair("userid", Global.userInfo.userid));
			int status;
			// FRIENDS sends status 4. REQUES sends 2 only if nowPage is still REQUES when this
			// runs, otherwise 4. The same value later picks which cached contacts
			// deleteContactByType clears.
			switch (requestPage) {
			case FRIENDS:
				status = 4;
				break;
			case REQUES:
				status = nowPage == PAGE.REQUES ? 2 : 4;
				break;
			default:
				status = 4;
				break;
			}

			par.add(new BasicNameValuePair("status", status + ""));

			String resultJson = HttpFormUtil.postUrl("viewfriendgroup", par,
					"get");

			SimpUserListVO backList;
			// A parse failure or empty response becomes an empty object, so the code below always
			// has a non-null friends list.
			try {
				backList = gson.fromJson(resultJson,
						SimpUserListVO.class);
			} catch (JsonParseException e) {
				backList = null;
			}

			// 服务器出错
			if (backList == null) {
				backList = new SimpUserListVO();
			}

			if (backList.friends == null) {
				backList.friends = new ArrayList<SimpUserVO>();
			}

			RelationListVO userList = new RelationListVO();

			// On the friends page the server's groups replace userGroup with emptied member lists,
			// filled by the callback below; a response with no groups sets userGroup to null.
			if (requestPage == PAGE.FRIENDS) {
				if (backList != null && backList.allfriendgroup != null
						&& backList.allfriendgroup.size() > 0) {
					userGroup = backList.allfriendgroup;

					if (userGroup != null) {
						/*
						 * 初始化每组的成员列表
						 */
						for (int i = 0; i < userGroup.size(); i++) {
							userGroup.get(i).users = new ArrayList<userVO>();
						}
					}

				} else {
					userGroup = null;
				}
			}

			// For the friends page the callback adds a clone of the user, with sort set from its
			// index in that group, to every group whose id matches one of the user's groups. It
			// returns null.
			userList.friends = ListFormatUtils.simpUserFormat(backList,
					new OnCurrent() {

						@Override
						public Object current(Object obj) {

							if (requestPage == PAGE.FRIENDS) {
								userVO user = (userVO) obj;
								if (user.group != null) {
									for (int i = 0; i < user.group.size(); i++) {
										for (int j = 0; j < userGroup.size(); j++) {
											if (user.group.get(i).id == userGroup
													.get(j).id) {
												userVO itemUser = (userVO) user
														.clone();
												itemUser.sort = (int) user.group
														.get(i).index;
												userGroup.get(j).users
														.add(itemUser);
											}
										}
									}
								}
							}

							return null;
						}
					});

			// 储存到数据库
			CacheManageDB cacheManageDB = new CacheManageDB(mContext);
			cacheManageDB.saveUserGroupToCache(userGroup);

			// An empty result returns before the application lists and contact cache are touched,
			// so the previous lists stay on screen.
			if (userList == null || userList.friends == null
					|| userList.friends.size() == 0) {
				return null;
			}
			LogUtil.print("好友列表获取成功:" + userList.friends.size()
					+ " 正在存入数据库");

			if (requestPage == PAGE.FRIENDS) {

				LvPhotoApplication.followList.clear();
				LvPhotoApplication.followList.addAll(userList.friends);
			} else if (requestPage == PAGE.REQUES) {

				LvPhotoApplication.fansList.clear();
				LvPhotoApplication.fansList.addAll(userList.friends);
			}

			// 提示已完成第一次刷新
			if (requestPage == PAGE.FRIENDS) {
				// On the friends page the close friends are fetched first on this thread and the
				// list is published only after they load; if that response does not parse, no
				// update is published.
				initRecList(new LoadListener() {

					@Override
					public void onLoadend() {
						publishProgress();
					}
				});
			}
			// 马上更新到UI界面
			else {
				publishProgress();
			}

			// 把好友存到数据库中
			mDb = new CacheManageDB(mContext);
			// Cached contacts of this type are cleared only when the count differs from friendList
			// before the new list is added.
			if (friendList.size() != userList.friends.size()) {
				mDb.deleteContactByType(status);
			}
			mDb.addContactList(userList.friends);
			LogUtil.print("把好友存入数据库结束");

			return userList.friends;

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

			if (isStop)
				return;

			/*
			 * 马上更新到UI
			 */

			if (requestPage == PAGE.FRIENDS) {
				// The shared list is reloaded from the application copy and a filtered copy is
				// passed to the adapter, so filtering never removes rows from friendList itself.
				friendList.clear();
				friendList.addAll(LvPhotoApplication.followList);
				getListViewAdapter().reFlushView(
						doFilter(new ArrayList<userVO>(friendList),
								searchKey));
				handlers.sendEmptyMessage(0);
			} else if (requestPage == PAGE.REQUES) {
				requestList.clear();
				requestList.addAll(LvPhotoApplication.fansList);
				getListViewAdapter().reFlushView(
						doFilter(new ArrayList<userVO>(requestList),
								searchKey));
			}
			// The dialog closes as soon as the first data reaches the screen, before the task
			// finishes.
			dismiisDialog();

		}

		@Override
		protected void onPostExecute(List<userVO> result) {
			super.onPostExecute(result);
			dismiisDialog();

		}

		private void dismiisDialog() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Only the flag is set here; the background work is not rolled back.
			isStop = true;
		}

	}

	/**
	 * 从密友中删除用户
	 * 
	 * @param uid
	 */
	private void deleteRecFriend(final int[] uid) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> parmas = new ArrayList<NameValuePair>();

				parmas.add(new BasicNameValuePair("userid", Global.userInfo.userid));
				parmas.add(new BasicNameValuePair("type", "2"));
				parmas.add(new BasicNameValuePair("friends", ListFormatUtils
						.contactssetJsonFormat(uid)));

				HttpFormUtil.postUrl("contactsset", parmas, "get");
				initRecList(new LoadListener() {
					@Override
					public void onLoadend() {
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * 弹软键盘
	 */
	public void showKeyBoard() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	/**
	 * Performs the request on the calling thread, and every caller here is a worker thread. On a
	 * parsed response it stores recList, calls the listener on the main thread and caches the JSON
	 * under key 6 for getRecList. Otherwise recList becomes null.
	 */
	private void initRecList(final LoadListener listener) {

		List<NameValuePair> par = new ArrayList<NameValuePair>();
		par.add(new BasicNameValuePair("userid", Global.userInfo.userid));

		Gson gson = new Gson();

		String resultJson = HttpFormUtil.postUrl("commonContacts_v250", par,
				"get");
		UserListVo recVo = gson.fromJson(resultJson, UserListVo.class);

		if (recVo != null) {
			recList = recVo.users;
			if (listener != null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listener.onLoadend();
					}
				});
			}

			CacheManageDB db = new CacheManageDB(mContext);
			db.setCache(6, Global.userInfo.userid, resultJson);
		} else {
			recList = null;
		}
	}

	/**
	 * Prefers the in-memory list, else parses the cached JSON under key 6; with nothing cached it
	 * returns null. The parsed result is not stored in recList.
	 */
	private List<userVO> getRecList() {
		List<userVO> users;
		if (recList == null) {
			CacheManageDB db = new CacheManageDB(mContext);
			Gson gson = new Gson();
			String resultJson = db.getCache(6, Global.userInfo.userid);
			if (!TextUtils.isEmpty(resultJson)) {
				UserListVo recVo = gson.fromJson(resultJson,
						UserListVo.class);
				users = recVo.users;
			} else {
				users = null;
			}
		} else {
			users = recList;
		}
		return users;
	}

	private interface LoadListener {
		public void onLoadend();
	}

	/**
	 * Safe to call from worker threads because the redraw is posted to the main thread; before an
	 * adapter is attached it does nothing.
	 */
	private void reFlushListView() {

		LogUtil.print("listview 被强制刷新");

		if (friendlistview != null && friendlistview.getAdapter() != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
					flushUI();
				}
			});
		}

	}

	/**
	 * 初始化好友分组
	 */
	private void initGroup() {
		CacheManageDB cacheManageDB = new CacheManageDB(mContext);
		userGroup = cacheManageDB.getUserGroup();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getListViewAdapter().reFlushView();
			}
		});

	}

	/**
	 * 分组的 adapter
	 * 
	 * 
	 */
	private class FriendGridListAdapter extends BaseAdapter {
		private List<userVO> list;
		private LayoutInflater mInflater;
		private ImageDownloader downloader;
		// 0 代表密友
		private int mGroupId;
		private String mGroupLable;

		public FriendGridListAdapter(List<userVO> list,
				ImageDownloader downloader, String groupLable, int groupId) {
			this.list = list;
			mInflater = LayoutInflater.from(mContext);
			this.downloader = downloader;
			mGroupId = groupId;
			mGroupLable = groupLable;
		}

		@Override
		public int getCount() {
			return list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Holder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.small_head_layout_item, null);
				holder = new Holder();
				holder.icon = (CustomImageView) convertView
						.findViewById(R.id.iconImgView);
				holder.nickname = (CustomTextView) convertView
						.findViewById(R.id.nicknameView);

				/*
				 * 动态调整小头像的高和宽度
				 */
				holder.icon.getLayoutParams().height = ImageUtil.dip2px(mContext, 45);
				holder.icon.getLayoutParams().width = ImageUtil.dip2px(mContext, 45);

				holder.nickname.setGravity(Gravity.LEFT);
				holder.nickname.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.icon.setFocusable(true);
			// Names are hidden in every cell; only avatars are shown.
			holder.nickname.setVisibility(View.GONE);

			// The add cell opens friend selection with the current members as a filter and their
			// count as groupNum. The request code decides how onActivityResult handles the chosen
			// users.
			if (position == list.size()) {
				holder.icon.setImageResource(R.drawable.btn_add_favorfriend_selector);
				holder.icon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UserListVo vo = new UserListVo();

						Intent intent;
						// 密友
						if (mGroupId == 0) {
							vo.users = getRecList();
							intent = IntentUtils.getSelectFriendIntent(mContext,
									"添加常联系人", "添加", true, "y");
							intent.putExtra("groupNum", vo.users.size());
						} else {
							vo.users = list;
							intent = IntentUtils.getSelectFriendIntent(mContext,
									mGroupLable, "添加", false, "y");
							intent.putExtra("groupid", mGroupId);
							intent.putExtra("groupNum", vo.users.size());
						}

						intent.putExtra("filter", vo);
						startActivityForResult(intent, (mGroupId != 0 ? CODE_ADD_GROUP_ITEM : CODE_ADD_REC));
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);

					}
				});
			} else {
				// 成员删除
				holder.icon.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						final QuickAction action = new QuickAction(v);
						ActionItem item = new ActionItem();
						item.setTitle(getString(R.string.global_delete));

						item.setLow(true);
						item.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mGroupId == 0) {
									deleteRecFriend(new int[] { Integer
											.parseInt(list.get(position).id) });
								} else {
									deleteGroupFriend(mGroupId,
											list.get(position).id);
								}
								list.remove(position);
								notifyDataSetChanged();
								action.dismiss();
							}

							// Removes the member from the cached group, then posts
							// delfriendgroupbyfriid, on a worker thread; the id must parse as an
							// int.
							private void deleteGroupFriend(
									final int mGroupId, final String id) {

								new Thread(new Runnable() {

									@Override
									public void run() {
										CacheManageDB cacheManageDB = new CacheManageDB(
												mContext);
										cacheManageDB.deleteUserFromGroup(
												mGroupId,
												Integer.parseInt(id));

										List<NameValuePair> parmas = new ArrayList<NameValuePair>();

										parmas.add(new BasicNameValuePair(
												"userid",
												Global.userInfo.userid));
										parmas.add(new BasicNameValuePair(
												"friendid", id + ""));
										parmas.add(new BasicNameValuePair(
												"groupid", mGroupId + ""));
										HttpFormUtil.postUrl(
												"delfriendgroupbyfriid",
												parmas, "get");
									}
								}).start();

							}
						});

						action.addActionItem(item);
						action.show();

						return true;
					}

				});

				if (list.get(position) != null) {
					if (TextUtils.isEmpty(list.get(position).icon)) {
						holder.icon.setImageBitmap(ImageUtil
								.drawableToBitmap(getResources().getDrawable(
										R.drawable.no_upload_head)));
					} else {
						downloader.download(list.get(position).getIcon("ah"),
								holder.icon.getImageView());
					}
				}
				// Opening a member's photo list cancels a running refresh first, as in the main
				// list, and passes the status as text.
				holder.icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (updateFromSever != null
								&& updateFromSever.getStatus() != Status.FINISHED) {
							Global.ExcStopContactUpdate = true;
							updateFromSever.cancel(true);
						}

						IntentUtils.jump2UserPhotoList(mContext,
								list.get(position).id, list.get(position).nickname,
								list.get(position).status + "");
					}
				});
			}
			return convertView;
		}

		private class Holder {
			private CustomTextView nickname;
			private CustomImageView icon;

		}

	}

	// 一个Activity返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.print(TAG, "requestCode" + requestCode);
		LogUtil.print(TAG, "resultCode:" + resultCode);

		if (resultCode == CODE_NEED_REF) {
			initGroup();
			loadServerDate(nowPage);
		}

		if (data != null) {
			FriendsUsersVO info = (FriendsUsersVO) data
					.getSerializableExtra("result");

			if (info != null) {
				List<userVO> list = info.users;

				if (list != null && list.size() > 0) {
					if (requestCode == CODE_ADD_GROUP) {
						Intent intent = new Intent(mContext,
								CreateFriendGroupActivity.class);
						intent.putExtra("list", info);
						startActivityForResult(intent, requestCode);
					} else {

						int GroupId = data.getIntExtra("groupid", 0);
						doPostTask(requestCode, list, GroupId + "");
					}

				}
			}

		}

	}

	/**
	 * Runs on a worker thread. Adding close friends appends to recList and posts contactsset,
	 * deleting friends posts deletefriends and reloads, and adding group members updates the group
	 * in memory and in the database, then posts savefriendgroup. Other codes send nothing.
	 */
	private void doPostTask(final int requestCode, final List<userVO> list,
			final String exc) {
		/*
		 * 把列表提交到服务器去
		 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> parmas = new ArrayList<NameValuePair>();
				parmas.add(new BasicNameValuePair("userid", Global.userInfo.userid));

				switch (requestCode) {
				case CODE_ADD_REC:

					// recList is seeded from the cache, or empty, before appending so the new
					// users are added to the existing close friends.
					if (recList == null) {
						recList = getRecList();
					}
					if (recList == null) {
						recList = new ArrayList<userVO>();
					}
					recList.addAll(list);
					reFlushListView();

					parmas.add(new BasicNameValuePair("friends",
							ListFormatUtils.contactssetJsonFormat(list)));
					parmas.add(new BasicNameValuePair("type", requestCode
							+ ""));

					HttpFormUtil.postUrl("contactsset", parmas, "get");
					initRecList(new LoadListener() {

						@Override
						public void onLoadend() {
						}
					});

					break;
				case CODE_DEL_FRI:
					parmas.add(new BasicNameValuePair("friends",
							ListFormatUtils.formatJsonFromUserVo("friends", list)));
					deleNum = list.size();
					HttpFormUtil.postUrl("deletefriends", parmas, "get");
					loadServerDate(nowPage);
					break;
				case CODE_ADD_GROUP_ITEM:

					// 更新UI cachgroup

					CacheManageDB cacheManageDB = new CacheManageDB(mContext);
					for (int i = 0; i < userGroup.size(); i++) {
						// exc is the group id as text; the loop stops at the first matching group.
						if (userGroup.get(i).id == Integer.parseInt(exc)) {
							for (int j = 0; j < list.size(); j++) {
								// 设置新成员的index
								if (userGroup != null
										&& userGroup.get(i).users != null
										&& userGroup.get(i).users.size() > 0) {
									userVO vo = list.get(j);
									int sort = vo.sort;
									vo.sort = userGroup
											.get(i).users
											.get(userGroup
													.get(i).users.size() > 0 ? userGroup
													.get(i).users.size() - 1
													: 0).sort + 1 + sort;
								}

							}

							userGroup.get(i).users.addAll(list);
							reFlushListView();

							// 更新Sqlist
							cacheManageDB.updateGruopUser(
									Integer.parseInt(exc),
									userGroup.get(i).users);
							break;
						}
					}

					parmas.add(new BasicNameValuePair("groupid", exc));
					parmas.add(new BasicNameValuePair("j_friids",
							ListFormatUtils.formatJsonFromUserVo("j_friids", list)));
					HttpFormUtil.postUrl("savefriendgroup", parmas, "get");

					break;
				}
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the overlay window and cancels the refresh task when the activity is destroyed.
		forceCancel();
		LogUtil.print("onDestroy", "联系人页 释放");

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void forceCancel() {
		if (windowManager != null) {
			// The overlay was added straight to the window manager in initOverlay, so it must be
			// removed explicitly.
			windowManager.removeView(overlay);
		}

		if (updateFromSever != null) {
			updateFromSever.cancel(true);
			updateFromSever = null;
		}

		// Nulling overlay makes any pending OverlayThread run a no-op.
		overlay = null;

	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.contact_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay is neither focusable nor touchable, so touches pass through it to the list
		// underneath.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			// On the request page the return button goes back to the friend list instead of
			// closing the activity.
			if (nowPage == PAGE.REQUES) {
				resetDate(PAGE.FRIENDS);
			} else {
				finish();
			}
			break;
		case R.id.rightBtn:
			showQuickAction(v);
			break;

		case R.id.nearBtn:
			IntentUtils.jump2Home(mContext, IntentUtils.Type.HOMEPAGE);
			break;

		default:
			break;
		}
	}

	/**
	 * 添加人数过多时显示添加后的修改用户的提示
	 * 
	 * @return
	 */
	private boolean checkIsShowTipsLayout() {
		sharedPreferences = getSharedPreferences("historyaccount",
				Context.MODE_PRIVATE);

		// True only when the tips flag is unset and the friend count exceeds 300: 301 friends
		// shows the tips once, 300 never does.
		return !sharedPreferences.getBoolean("tips_toomuch_friends", false)
				&& Global.userInfo.friendsnum > 300;
	}

	/**
	 * 显示提示
	 */
	private void showTips() {
		alphaOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		alphaIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		tipsLayout = (LinearLayout) findViewById(R.id.tipsLayout);
		tipsLayout.startAnimation(alphaIn);
		tipsLayout.setVisibility(View.VISIBLE);
		tipsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsLayout.startAnimation(alphaOut);
				tipsLayout.setVisibility(View.GONE);
			}
		});

		/* 设置隐藏tips */
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("historyaccount",
					Context.MODE_PRIVATE);
		}
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("tips_toomuch_friends", true);
		editor.commit();

	}

	/**
	 * 显示弹出菜单
	 */
	private void showQuickAction(View v) {
		final QuickAction action = new QuickAction(v);
		action.setStyle(2);
		// 标题
		final String title[] = { "新建组", nowPage == PAGE.FRIENDS ? "添加请求" : "我的好友",
				nowPage == PAGE.FRIENDS ? "删除好友" : "清空请求" };
		final String btnStr[] = { "确定", "确定", "删除" };

		int[] btnIcon = new int[] { R.drawable.ico_popmenu_folder_plus,
				nowPage == PAGE.FRIENDS ? R.drawable.ico_popmenu_friendmsg
						: R.drawable.ico_popmenu_friend,
				R.drawable.ico_popmenu_delfriend };

		for (int i = 0; i < title.length; i++) {

			final int positon = i;
			ActionItem actionItem = new ActionItem();
			actionItem.setTitle(title[i]);

			actionItem.setIcon(getResources().getDrawable(btnIcon[i]));

			actionItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (positon) {
					// 创建一个新的群组
					case 0:
						startActivityForResult(IntentUtils
								.getSelectFriendIntent(mContext,
										title[positon], btnStr[positon], false,
										false, false), CODE_ADD_GROUP);

						break;
					case 1:
						searchKey = null;// 清空关键字
						// Switching pages clears the search key so the new page is not filtered by
						// the old one.
						resetDate(nowPage == PAGE.FRIENDS ? PAGE.REQUES
								: PAGE.FRIENDS);
						break;
					case 2:
						if (nowPage == PAGE.FRIENDS) {
							startActivityForResult(IntentUtils
									.getSelectFriendIntent(mContext,
											title[positon], btnStr[positon],
											false, false, false),
									CODE_DEL_FRI);
						} else {
							deleteAllRequest();
						}

						break;
					}
					action.dismiss();
				}
			});

			action.addActionItem(actionItem);

		}

		/*
		 * 显示UI
		 */
		action.show();

	}

	/**
	 * 清空所以请求
	 */
	private void deleteAllRequest() {
		// After confirmation, sends every request id as {"otherids":[...]}; ids "12" and "34" give
		// [12,34]. Only a result of 0 clears the cached type-2 contacts, the application fans list
		// and the on-screen list.
		Builder alertDialog = new Builder(mContext);

		alertDialog.setTitle("是否清空所有请求");
		alertDialog.setNegativeButton(getString(R.string.global_no), null);
		alertDialog.setPositiveButton(getString(R.string.global_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						final ProgressDialog proDialog = new ProgressDialog(
								mContext);
						proDialog.setMessage(getString(R.string.global_loading));
						proDialog.show();

						final List<NameValuePair> params = new ArrayList<NameValuePair>();
						JSONObject jsonObject = new JSONObject();
						JSONArray array = new JSONArray();

						for (int i = 0; i < requestList.size(); i++) {
							array.put(Integer.parseInt(requestList.get(i).id));

						}

						try {
							jsonObject.put("otherids", array);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						params.add(new BasicNameValuePair("userid",
								Global.userInfo.userid));
						params.add(new BasicNameValuePair("otherids",
								jsonObject.toString()));

						new Thread(new Runnable() {

							@Override
							public void run() {

								// Starts as 1, so an empty or unparseable response counts as
								// failure.
								int code = 1;
								String res = HttpFormUtil.postUrl(
										"deleteRequest", params, "get");

								if (!TextUtils.isEmpty(res)) {
									try {
										code = new JSONObject(res)
												.getInt("result");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								runOnUiThread(new Runnable() {
									public void run() {
										if (proDialog != null
												&& proDialog.isShowing()) {
											proDialog.dismiss();
										}

									}
								});
								if (code == 0) {
									CacheManageDB cacheManageDB = new CacheManageDB(
											FriendListActivity.this);
									cacheManageDB.deleteContactByType(2);

									LvPhotoApplication.fansList.clear();

									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											requestList.clear();
											getListViewAdapter().reFlushView(
													requestList);
											flushUI();

										}
									});

								}

							}
						}).start();

					}
				});

		alertDialog.show();
	}

	/**
	 * 新手指引
	 */
	private void newUserHelpStep() {
		// When the global help step is 4, a synthetic down and up pair is dispatched after one
		// second at scaled point 280, 200, acting as a tap there.
		friendlistview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Global.newUserHelpStep == 4) {
					// 第四步骤
					MotionEvent event;
					event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
							LayoutParamUtils.getViewWidth(280),
							LayoutParamUtils.getViewWidth(200), 0);
					dispatchTouchEvent(event);
					event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
							LayoutParamUtils.getViewWidth(280),
							LayoutParamUtils.getViewWidth(200), 0);
					dispatchTouchEvent(event);
				}
			}

		}, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		// Back on the request page returns to the friend list and reports the key as not handled;
		// any other key uses the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && nowPage == PAGE.REQUES) {
			resetDate(PAGE.FRIENDS);
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
