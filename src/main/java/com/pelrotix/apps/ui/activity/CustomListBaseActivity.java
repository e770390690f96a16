/*
 * Base screen for activities that show a paged list loaded off the main thread. Subclasses supply
 * the layout through initContentView, and onCreate finds the list, error and loading views.
 * initList takes a DashiListCallBack: on the calling thread it installs the adapter, click
 * listener and backing list, then a worker thread calls onLoading and reports back through
 * superHandler messages. The handler runs on the main thread, fills the list, switches paging on
 * or off and toggles the error view. mTotal, jsonCode, cacheEnable and isLoading are shared
 * between the worker and the handler. Subclasses set jsonCode during loading, and initCacheList
 * must run before initList for cache mode to apply.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.ui.view.CustomListView;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomListBaseActivity extends Activity {
	/**
	 * Taken from the runtime class, so log lines carry the concrete subclass name.
	 */
	protected String TAG = this.getClass().getSimpleName(); // 当前类对象的名称
	// 上下文
	protected Context getContext() {
		return this;
	}
	// ui handler消息
	final int MESSAGE_NOTIFY_ADDLIST = 1;// 添加集合消息
	final int MESSAGE_NOTIFY_NOTHING = 2;// 无下一页
	final int MESSAGE_NOTIFY_MAYHAVE = 3;// 有下一页
	/**
	 * The what codes of superHandler messages; each value picks one branch of handleMessage.
	 */
	private final int MESSAGE_NOTIFY_TOAST = 4;// 吐司消息
	private final int MESSAGE_NOTIFY_EMPTY = 5;// 服务器返回空消息
	private final int MESSAGE_NOTIFY_LOADEND = 6;// 加载结束消息
	private final int MESSAGE_CACHE_LOADING = 7;// 缓存加载视图消息
	// 返回的错误代码
	protected int jsonCode;
	/**
	 * The worker thread compares jsonCode with 200 after onLoading returns, so it must be set
	 * during loading. On failure outside cache mode, jsonMessage is passed to showErrorView.
	 */
	protected String jsonMessage;
	// 自定义列表及其适配器
	private CustomListView mListView;
	private CustomListViewBaseAdapter mAdapter;
	/**
	 * Size of the last page that the worker thread received.
	 */
	protected int listSize;
	private List<Object> mList;// 存放集合对象
	// 当前view所在的线程
	private Thread mThread;
	// 具有退出功能的线程类
	private AysnLoadingList mAsynTast;
	private View cacheLoadingView;
	// 错误提示视图
	private View errorView;
	private View fullLoadingView;
	private boolean isLoading = false;

	private boolean cacheEnable = false;
	/**
	 * While true, each page handed to the handler replaces the list contents instead of being
	 * appended.
	 */
	private boolean isClear = true;
	/**
	 * When true, the list scrolls to its last row after each page is added.
	 */
	private boolean isSelectEnd = false;

	// 每页页数默认为20条
	protected int pageSize = 20;
	/**
	 * Row-count sentinel: -1 means unknown, 0 means empty, 1 stops paging and Integer.MAX_VALUE
	 * keeps paging open.
	 */
	protected long mTotal = -1;
	/**
	 * Row to select once, at the next initList; -1 means none.
	 */
	private int defaultPosition;

	private boolean needLoadingView = true;

	/**
	 * Created without a looper argument, so it binds to the thread that builds the activity.
	 * Posting to it is how background work reaches the views.
	 */
	protected Handler superHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_NOTIFY_ADDLIST:
				if (mListView == null || mListView.getAdapter() == null) {
					return;
				}
				// The page arrives in msg.obj from the worker thread in initList.
				ArrayList<Object> tempList = (ArrayList<Object>) msg.obj;// 记录集合对象
				if (mList != null && tempList != null) {
					if (isClear) {
						if (mList != null) {
							mList.clear();// 清空集合
						}
					}
					mList.addAll(tempList);// 将数据集合添加到数据集合中
					mAdapter.notifyDataSetChanged();// 通知适配器更新数据
					// 判断数据集合的大小是否小于总记录数，如果小于就继续翻页
					// 否则停止翻页；空页也停止翻页
					if (mList.size() < mTotal && tempList.size() > 0) {// 可以继续翻页
						// Example: 20 rows shown, mTotal at Integer.MAX_VALUE and a page of 20
						// gives 20 < MAX and a non-empty page, so more pages are offered. An empty
						// page ends paging whatever the total is.
						mAdapter.notifyMayHaveMorePages();
						LogUtil.print(TAG, "list.size() < mTotal,可以翻页");
					} else {// 停止翻页
						mAdapter.notifyNoMorePages();
						LogUtil.print(TAG, "list.size() > mTotal,停止翻页");
					}

					mListView.setVisibility(View.VISIBLE);// 显示列表
					errorView.setVisibility(View.GONE);// 隐藏错误提示视图
					// 选择性浏览在最后一条数据
					if (isSelectEnd) {
						// Passing the list size selects one past the last index, which scrolls to
						// the end.
						mListView.setSelection(mList.size());
					}
				}
				break;
			case MESSAGE_NOTIFY_NOTHING:
				if (mListView != null) {
					mTotal = 1;// 设置当前为1，可防止访问服务器，停止翻页
					mListView.setVisibility(View.VISIBLE);// 显示列表
					errorView.setVisibility(View.GONE);// 隐藏错误提示视图
					mAdapter.notifyNoMorePages();// 停止翻页
				}
				break;
			case MESSAGE_NOTIFY_MAYHAVE:
				if (mListView != null) {
					mTotal = Integer.MAX_VALUE;// 设置为最大值，可继续翻页
					mListView.setVisibility(View.VISIBLE);// 显示列表
					errorView.setVisibility(View.GONE);// 隐藏错误提示视图
					mAdapter.notifyMayHaveMorePages();// 可继续翻页
				}
				break;
			case MESSAGE_NOTIFY_TOAST:
				Toast.makeText(CustomListBaseActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_NOTIFY_EMPTY:
				if (mListView != null) {
					mListView.setVisibility(View.GONE);// 隐藏列表
					errorView.setVisibility(View.VISIBLE);// 显示错误提示视图
				}
				break;
			case MESSAGE_CACHE_LOADING:
				// arg1 of 1 shows the top cache-loading view, and anything else hides it.
				// sendEmptyMessage leaves arg1 at 0.
				int state = msg.arg1;
				if (state == 0) {
					if (cacheLoadingView != null) {
						cacheLoadingView.setVisibility(View.GONE);
					}
				} else {
					if (cacheLoadingView != null)
						cacheLoadingView.setVisibility(View.VISIBLE);
				}
				break;
			case MESSAGE_NOTIFY_LOADEND:
				DashiListCallBack listener = (DashiListCallBack) msg.obj;
				// The callback fires only when the handler runs on the thread recorded in
				// onCreate.
				if (mThread == Thread.currentThread()) {
					listener.onLoadingEnd();
				}
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so this comes ahead of
		// initContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initContentView();
		
		LayoutParamUtils.getHomeButtonLayoutParmas(this);

		// Recorded so that later runnables can check they run on this same thread.
		mThread = Thread.currentThread();

		// mListView stays null unless the layout's listview is a CustomListView. In that case
		// initList returns early.
		if (findViewById(R.id.listview) instanceof CustomListView) {
			mListView = (CustomListView) findViewById(R.id.listview);
		}

		errorView = findViewById(R.id.errorView);
		if (mListView != null) {
			mListView.setLoadingView(getLayoutInflater().inflate(
					R.layout.list_progress_bar_item, null));
		}

		fullLoadingView = findViewById(R.id.fullLoading);
		cacheLoadingView = findViewById(R.id.top_loading);
		ImageView msg_null = (ImageView) findViewById(R.id.msg_null);
		if (msg_null != null) {
			msg_null.getLayoutParams().height = LayoutParamUtils
					.getViewHeight(420);
			msg_null.getLayoutParams().width = LayoutParamUtils
					.getViewWidth(640);
			msg_null.invalidate();
		}

	}

	protected abstract void initContentView();

	/**
	 * 弹出错误提示视图，由发送handler消息弹出
	 */
	protected void showErrorView(String errorMessage) {
		// Safe to call from the worker thread. The message's handler branch only swaps the list
		// and error view visibility.
		Message msg = new Message();
		msg.obj = errorMessage;
		msg.what = MESSAGE_NOTIFY_EMPTY;
		superHandler.sendMessage(msg);
	}

	/**
	 * 在UI线程中显示或隐藏错误提示视图
	 */
	protected void showErrorView(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing once the list is gone or when run off the creating thread.
				if (mListView == null || mThread != Thread.currentThread()) {
					return;
				}
				if (show) {
					mListView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Shows a caller-supplied view inside the error area, which is cast to LinearLayout, in place
	 * of the stock image and text. Passing false restores the image and shows the list.
	 */
	protected void showErrorView(final View view, final boolean show) {
		superHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mThread != Thread.currentThread()) {
					return;
				}
				if (show) {
					view.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					// Adding the view only when it is not already a child allows repeated calls
					// with the same view.
					if (view.getParent() != errorView) {
						((LinearLayout) errorView).addView(view);
					}
					errorView.findViewById(R.id.msg_null)
							.setVisibility(View.GONE);
					errorView.findViewById(R.id.errorText).setVisibility(
							View.GONE);
					mListView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);

				} else {
					errorView.findViewById(R.id.msg_null).setVisibility(
							View.VISIBLE);
					errorView.findViewById(R.id.errorText).setVisibility(
							View.GONE);
					mListView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * 弹出吐丝
	 */
	protected void makeToast(String text) {
		// Null or empty text produces no toast.
		if (!TextUtils.isEmpty(text)) {
			Message msg = new Message();
			msg.obj = text;
			msg.what = MESSAGE_NOTIFY_TOAST;
			superHandler.sendMessage(msg);
		}

	}

	protected void makeToast(int textId) {
		String text = getString(textId);
		makeToast(text);
	}

	/**
	 * 设置缓存数据
	 */
	protected void initCacheList(Object list, boolean showLoadView) {
		initCacheList(list, showLoadView, true);
	}

	protected void initCacheList(Object list, boolean showLoadView,
			boolean pageChange) {
		initCacheList(list, showLoadView, pageChange, -1);
	}

	protected void initCacheList(Object list, boolean showLoadView,
			boolean pageChange, int defaultPosition) {
		// Switches to cache mode and marks jsonCode as 200, so the next load treats the cached
		// rows as a good response. pageChange true leaves paging open with Integer.MAX_VALUE, and
		// false pins mTotal at 1.
		this.defaultPosition = defaultPosition;
		setJsonCode(200);
		cacheEnable(true);
		setmTotal(pageChange ? Integer.MAX_VALUE : 1);
		mList = (List<Object>) list;

		if (mList != null && mList.size() != 0 && showLoadView) {
			Message msg = new Message();
			// The cache-loading view is shown only for a non-empty cache with showLoadView set.
			// The worker thread hides it again after onLoading.
			msg.arg1 = 1;
			msg.what = MESSAGE_CACHE_LOADING;
			superHandler.sendMessage(msg);
		}

	}

	protected void initCacheList(Object list) {
		this.initCacheList(list, true);
	}

	/**
	 * 初始化列表视图
	 */
	protected void initList(Context ctx, final DashiListCallBack listener) {

		// 正在加载时不重复加载
		if (isLoading) {
			return;
		}

		if (mListView == null) {
			return;
		}
		// isLoading blocks a second initList until the worker thread clears it.
		showLoadingView(true);
		isLoading = true;

		// 非缓存的模式下，清空列表数据
		if (mList != null) {
			// In cache mode the rows from initCacheList are kept while the new load runs.
			if (!cacheEnable) {
				mList.clear();
			}
		}

		// 隐藏错误提示视图
		this.showErrorView(false);
		// 获取用户定义的适配器，获取失败，终止初始化
		mAdapter = listener.setAdaper();

		// A null adapter aborts setup and releases the loading flag. The full-screen loading view
		// stays in the state set above.
		if (mAdapter == null) {
			isLoading = false;
			return;
		}
		mListView.setAdapter(mAdapter);
		// defaultPosition is consumed here and reset, so it applies to one initList only.
		if (defaultPosition != -1) {
			mListView.setSelection(defaultPosition);
			defaultPosition = -1;
		}

		// After the click listener, setList replaces mList, and the handler's
		// MESSAGE_NOTIFY_ADDLIST later clears or appends into that collection.
		listener.setOnItemClickListener(mListView);

		// 设置列表集合数据
		mList = (List<Object>) listener.setList();

		mAdapter.notifyDataSetChanged();
		// Cache mode starts with paging closed, and normal mode starts with it open.
		if (cacheEnable) {
			mAdapter.notifyNoMorePages();
		} else {
			mAdapter.notifyMayHaveMorePages();
		}

		// 开启后台线程加载数据
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Lowered priority keeps the blocking onLoading call from competing with UI work.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				List<Object> tempList = (List<Object>) listener.onLoading();

				// An empty message has arg1 of 0, which hides the cache-loading view.
				superHandler.sendEmptyMessage(MESSAGE_CACHE_LOADING);

				// 设置总数为大的页数，使可以加载接下来的页数
				if (mTotal == -1) {
					// This runs only when nothing preset mTotal. For example, a first page of 15
					// rows sets it to Integer.MAX_VALUE, and null or 0 rows set it to 0.
					if (tempList == null || tempList.size() == 0) {
						mTotal = 0;
					} else {
						mTotal = Integer.MAX_VALUE;
					}
				}

				// 判断返回码是否为200
				if (jsonCode == 200) {
					// Because of this check, a cache-mode load with cached rows on screen and an
					// empty page goes on to the paging checks below instead of reporting empty.
					if (cacheEnable) {
						// In cache mode, isEmpty fires only when the list view has no rows at all
						// and the loaded page is empty too.
						if (mListView != null && mListView.getCount() == 0
								&& (tempList == null || tempList.size() == 0)) {
							listener.isEmpty();
							showLoadingView(false);
							isLoading = false;
							Message msg = new Message();
							msg.obj = listener;
							msg.what = MESSAGE_NOTIFY_LOADEND;
							superHandler.sendMessage(msg);
							return;
						}
					} else {
						// Outside cache mode, mTotal of 0 here means the first page came back
						// empty, so isEmpty fires and the load ends early.
						if (mTotal == 0) {
							// 数据为空的情况，触发事件
							listener.isEmpty();
							showLoadingView(false);
							isLoading = false;
							Message msg = new Message();
							msg.obj = listener;
							msg.what = MESSAGE_NOTIFY_LOADEND;
							superHandler.sendMessage(msg);
							return;
						}
					}

					// Reached in cache mode with mTotal 0 when rows were already showing, so
					// paging is just closed.
					if (mTotal == 0) {
						superHandler.sendEmptyMessage(MESSAGE_NOTIFY_NOTHING);
						LogUtil.print(TAG, "total为0，停止翻页");
					} else if (tempList != null) {
						// A non-null page goes to the handler, which does the adding on the main
						// thread.
						listSize = tempList.size();
						// 发送消息，让handler来接手
						Message msg = new Message();
						msg.what = MESSAGE_NOTIFY_ADDLIST;
						msg.obj = tempList;
						superHandler.sendMessage(msg);
					} else {
						// In cache mode, a null result keeps the cached rows and paging state as
						// they were.
						if (!cacheEnable) {
							superHandler
									.sendEmptyMessage(MESSAGE_NOTIFY_NOTHING);
							LogUtil.print(TAG, "加载数据为空，停止翻页");
						}
					}
				} else {
					// Any code other than 200 closes paging, and only outside cache mode is the
					// error view shown.
					LogUtil.print(TAG, "json值有问题" + "，停止翻页");
					superHandler.sendEmptyMessage(MESSAGE_NOTIFY_NOTHING);
					if (!cacheEnable) {
						showErrorView(jsonMessage);
					}
				}
				// Loading end is signalled by message, so onLoadingEnd runs after any
				// MESSAGE_NOTIFY_ADDLIST queued just above.
				showLoadingView(false);
				isLoading = false;
				Message msg = new Message();
				msg.obj = listener;
				msg.what = MESSAGE_NOTIFY_LOADEND;
				superHandler.sendMessage(msg);

			}
		});
		thread.start();
	}

	public void showLoadingView(final boolean show) {
		// Setting needLoadingView false suppresses this view. showLoadViewForMiddle below ignores
		// the flag.
		if (fullLoadingView != null && needLoadingView) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fullLoadingView.setVisibility(show ? View.VISIBLE
							: View.GONE);
				}
			});
		}
	}

	public void showLoadViewForMiddle(final boolean show) {
		// Same as showLoadingView, but without the needLoadingView check.
		if (fullLoadingView != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fullLoadingView.setVisibility(show ? View.VISIBLE
							: View.GONE);
				}
			});
		}
	}

	public boolean isNeedLoadingView() {
		return needLoadingView;
	}

	public void setNeedLoadingView(boolean needLoadingView) {
		this.needLoadingView = needLoadingView;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.print("父类销毁");

		// Teardown drops the list, adapter, task and views. Handler branches that use the list
		// view check it for null, so late messages from a worker skip them.
		if (mList != null) {
			mList.clear();
			mList = null;
		}
		if (mAdapter != null) {
			// Only a CustomListAdapter gets its onDestory call and has its more-pages listener
			// detached.
			if (mAdapter instanceof CustomListAdapter) {
				((CustomListAdapter) mAdapter).onDestory();
				mAdapter.setHasMorePagesListener(null);
			}
			mAdapter = null;
		}
		if (mAsynTast != null) {
			mAsynTast.cancel(true);
			mAsynTast = null;
		}

		if (mListView != null) {
			if (mListView.listFooter != null) {
				mListView.listFooter = null;
			}
		}
		cacheLoadingView = null;
		// mListView and errorView are cleared together, so handler branches that guard on
		// mListView never reach a null errorView.
		mListView = null;
		isLoading = false;
		errorView = null;
	}

	/**
	 * 自定义通信回调接口
	 */
	public static interface DashiListCallBack {
		/**
		 * 子类初始化listview，也就相当于重写父类的adapter，省去了ListView视图层的代码量
		 * 
		 * @return 此处封装了
		 *         <code>CustomListViewBaseAdapter</code>适配器，提供翻页监听器和list列表
		 */
		CustomListViewBaseAdapter setAdaper();

		/**
		 * 设置ListView条目的点击事件监听器
		 */
		void setOnItemClickListener(ListView mListView);

		/**
		 * 耗时操作交给子线程执行，结束之后回调主线程更新UI
		 * 
		 * @return 返回列表集合对象，如果返回null，则表示请求服务器出错
		 */
		Object onLoading();

		/**
		 * 返回列表集合
		 */
		List<?> setList();

		/**
		 * 当加载结束时回调
		 */
		void onLoadingEnd();

		/**
		 * 当数据集合为空时，触发事件
		 */
		void isEmpty();

	}

	/**
	 * 异步线程加载列表数据类，用于第一次加载和刷新数据时使用
	 * 如果返回码不是200，则不初始化数据，并显示错误提示视图
	 */
	private class AysnLoadingList extends
			AsyncTask<DashiListCallBack, Integer, List<Object>> {
		// 内部维护一个Listener
		private DashiListCallBack mListener;
		// 停止线程的标识
		private boolean isStop;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset before each run. The flag is set only by onCancelled and makes onPostExecute
			// skip its updates.
			isStop = false;
		}

		// 在异步线程中执行网络加载数据
		@Override
		protected List<Object> doInBackground(DashiListCallBack... DashiListCallBacks) {
			// 获取listener
			mListener = DashiListCallBacks[0];
			// 返回数据集合
			List<Object> tempList = (List<Object>) mListener.onLoading();
			// Hides the cache-loading view with arg1 0, like the worker thread in initList.
			superHandler.sendEmptyMessage(MESSAGE_CACHE_LOADING);

			// 设置总数为大的页数，使可以加载接下来的页数
			if (mTotal == -1) {
				if (tempList == null || tempList.size() == 0) {
					mTotal = 0;
				} else {
					mTotal = Integer.MAX_VALUE;
				}
			}

			return tempList;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// 终止线程的运行一定要作标识
			isStop = true;
			mListener = null;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			super.onPostExecute(result);

			// onPostExecute runs on the main thread, so the views below are updated directly
			// instead of through superHandler.
			if (!isStop) {
				// 判断返回码是否为200
				if (jsonCode == 200) {
					if (cacheEnable) {
						if (mListView != null && mListView.getCount() == 0) {
							mListener.isEmpty();
							cancel(true);
						}
					} else {
						if (mTotal == 0) {
							// 数据为空的情况，触发事件
							mListener.isEmpty();
							cancel(true);
						}
					}

					if (mTotal == 0) {
						// 列表总量是0，所以不翻页
						LogUtil.print(TAG, "列表总total数量为0，所以不翻页");
						hasNothing();
					} else if (result != null) {
						// 添加集合，触发事件
						listSize = result.size();
						if (listSize >= mTotal) {
							LogUtil.print(TAG, "list大于等于总total数，所以不翻页");
							hasNothing();
						}
						if (mList != null) {
							if (isClear) {
								mList.clear();
							}
							mList.addAll(result);
							LogUtil.print("BaseActivity", "成功获取到数据，可以继续翻页");
							((CustomListViewBaseAdapter) mListView.getAdapter())
									.notifyMayHaveMorePages();
						}
						// 通知适配器更新数据
						((BaseAdapter) mListView.getAdapter())
								.notifyDataSetChanged();
						// 设置listview可用
						mListView.setVisibility(View.VISIBLE);
						errorView.setVisibility(View.GONE);
					} else {
						// 没有集合可以加载了，停止加载
						if (!cacheEnable) {
							hasNothing();
						}
						LogUtil.print(TAG, "请求数据为空，所以不翻页");
					}
				} else {
					// 服务器异常
					LogUtil.print(TAG, "返回jsoncode不为200，所以不翻页");
					hasNothing();
					if (!cacheEnable) {
						mListView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
					}
				}
				// mListener is dropped after this, so each task instance serves one load.
				mListener.onLoadingEnd();
			}
			mListener = null;

		}

		private void hasNothing() {
			// mTotal of 1 stays at or below any non-empty list size, so later paging checks stay
			// closed.
			mTotal = 1;// 设置当前为1，可防止访问服务器，停止翻页
			mListView.setVisibility(View.VISIBLE);// 显示列表
			errorView.setVisibility(View.GONE);// 隐藏错误提示视图
			((CustomListViewBaseAdapter) mListView.getAdapter())
					.notifyNoMorePages();// 停止翻页
			((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		}

	}

	/**
	 * 获取当前请求返回码
	 */
	public int getJsonCode() {
		return jsonCode;
	}

	/**
	 * 设置当前的请求返回码
	 */
	public void setJsonCode(int jsonCode) {
		// Subclasses call this during onLoading; 200 is the only value the loaders accept as
		// success.
		this.jsonCode = jsonCode;
	}

	/**
	 * 获取列表总量
	 */
	public long getmTotal() {
		return mTotal;
	}

	/**
	 * 是否启用缓存模式
	 */
	public void cacheEnable(boolean cacheEnable) {
		// Also switched on by initCacheList. It changes how empty, null and failed loads are
		// handled.
		this.cacheEnable = cacheEnable;
	}

	/**
	 * 设置列表的总量
	 */
	public void setmTotal(long mTotal) {
		// Takes the sentinels listed at the mTotal field. A value other than -1 skips the worker's
		// own total detection.
		this.mTotal = mTotal;
	}

	/**
	 * 获取服务器返回的错误信息
	 */
	public String getJsonMessage() {
		return jsonMessage;
	}

	/**
	 * 设置返回的错误信息
	 */
	public void setJsonMessage(String jsonMessage) {
		this.jsonMessage = jsonMessage;
	}

	/**
	 * 获得对应的ListView
	 */
	public CustomListView getListView() {
		return mListView;
	}

	/**
	 * 设置listview
	 */
	public void setListView(CustomListView listView) {
		this.mListView = listView;
	}

	/**
	 * 获得pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 设置pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
