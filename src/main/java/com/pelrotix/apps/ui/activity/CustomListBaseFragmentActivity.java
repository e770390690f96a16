/*
 * Base activity that loads a list in the background and shows it in a CustomListView with paging,
 * an error view and loading indicators. A subclass supplies its layout through initContentView and
 * calls initList with a DashiListCallBack, which provides the adapter, the backing list, item
 * clicks and the blocking onLoading fetch. initList runs onLoading on a new thread, and the
 * outcome goes as messages to superHandler, which on the main thread fills the list, opens or
 * closes paging and toggles the views. The fields mTotal, jsonCode, jsonMessage, cacheEnable and
 * isLoading are shared between that thread and the main thread. The worker reads jsonCode and
 * jsonMessage right after onLoading returns, so the callback's use of their setters decides
 * between the success and error paths.
 */
package com.pelrotix.apps.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.adapter.CustomListAdapter;
import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;
import com.pelrotix.apps.ui.view.CustomListView;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.LogUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public abstract class CustomListBaseFragmentActivity extends FragmentActivity {
	private CustomListViewBaseAdapter mAdapter;
	private AysnLoadingList mAsynTast;
	private List<Object> mList;
	private CustomListView mListView;
	private View errorView;
	private View fullLoadingView;
	private View cacheLoadingView;
	/**
	 * Position to select once after the adapter is set; -1 means none, and initList resets it to
	 * -1 after using it.
	 */
	private int defaultPosition;
	protected String TAG = getClass().getSimpleName();
	/**
	 * The thread that ran onCreate; runnables and the load-end message compare the current thread
	 * against it before acting.
	 */
	private Thread mThread;
	/**
	 * What codes for superHandler: 1 adds a batch, 2 closes paging, 3 opens paging, 4 shows a
	 * toast, 5 shows the error view, 6 ends a load, 7 shows or hides the cache loading bar by
	 * arg1.
	 */
	final int MESSAGE_NOTIFY_ADDLIST = 1;
	final int MESSAGE_NOTIFY_NOTHING = 2;
	final int MESSAGE_NOTIFY_MAYHAVE = 3;
	private final int MESSAGE_NOTIFY_TOAST = 4;
	private final int MESSAGE_NOTIFY_EMPTY = 5;
	private final int MESSAGE_NOTIFY_LOADEND = 6;
	private final int MESSAGE_CACHE_LOADING = 7;
	/**
	 * Guards initList against a second concurrent load; set before the worker starts and cleared
	 * by the worker on each exit path, or by onDestroy.
	 */
	private boolean isLoading = false;
	private boolean cacheEnable = false;
	/**
	 * While set, each delivered batch replaces the list contents instead of being appended to
	 * them.
	 */
	private boolean isClear = true;
	/**
	 * When set, the list scrolls to its last row after a batch is added.
	 */
	private boolean isSelectEnd = false;

	protected Context getContext() {
		return this;
	}

	protected int jsonCode;
	protected int pageSize = 20;
	protected String jsonMessage;
	protected int listSize;
	/**
	 * Paging sentinel compared against mList.size(): -1 means unknown, 0 means the first fetch was
	 * empty, 1 closes paging once any row exists, and Integer.MAX_VALUE keeps it open. With 20
	 * rows and MAX_VALUE the adapter hears more pages may come; with 1 it hears no more pages.
	 */
	protected long mTotal = -1;
	/**
	 * Only showLoadingView honours this; showLoadViewForMiddle shows the loading view regardless.
	 */
	private boolean needLoadingView = true;

	protected abstract void initContentView();

	/**
	 * Built during construction on the main thread without an explicit Looper, so handleMessage
	 * runs on the main thread where views may be changed.
	 */
	protected Handler superHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_NOTIFY_ADDLIST:
				// A load may finish after onDestroy nulled mListView, or before an adapter was
				// set; in both cases the batch is dropped.
				if (mListView == null || mListView.getAdapter() == null) {
					break;
				}
				ArrayList<Object> tempList = (ArrayList<Object>) msg.obj;
				if (mList == null || tempList == null) {
					break;
				}
				if (isClear && mList != null) {
					mList.clear();
				}
				mList.addAll(tempList);
				mAdapter.notifyDataSetChanged();
				// MAX_VALUE keeps paging open after every batch, while 1 or 0 closes it once the
				// list has any row.
				if (mList.size() < mTotal) {
					mAdapter.notifyMayHaveMorePages();
					LogUtil.print(TAG, "list.size() < mTotal,可以翻页");
				} else {
					mAdapter.notifyNoMorePages();
					LogUtil.print(TAG, "list.size() > mTotal,停止翻页");
				}
				mListView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				if (isSelectEnd) {
					mListView.setSelection(mList.size());
				}
				break;
			case MESSAGE_NOTIFY_NOTHING:
				if (mListView == null) {
					break;
				}
				// Setting 1 rather than 0 makes later ADDLIST comparisons close paging, while the
				// worker's mTotal == 0 empty branch stays untouched.
				mTotal = 1;
				mListView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				mAdapter.notifyNoMorePages();
				break;
			case MESSAGE_NOTIFY_MAYHAVE:
				if (mListView == null) {
					break;
				}
				// MAX_VALUE makes ADDLIST report more pages for any list size.
				mTotal = Integer.MAX_VALUE;
				mListView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				mAdapter.notifyMayHaveMorePages();

				break;
			case MESSAGE_NOTIFY_TOAST:
				Toast.makeText(CustomListBaseFragmentActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_NOTIFY_EMPTY:
				if (mListView != null) {
					mListView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
				break;
			case MESSAGE_NOTIFY_LOADEND:
				// Only the callback's onLoadingEnd runs here, and only when the handler is on the
				// thread recorded in onCreate.
				DashiListCallBack listener = (DashiListCallBack) msg.obj;
				if (mThread == Thread.currentThread()) {
					listener.onLoadingEnd();
				}
				break;
			case MESSAGE_CACHE_LOADING:
				// arg1 is 0 when sent through sendEmptyMessage, which hides the cache bar;
				// initCacheList sends 1 to show it.
				int loadingState = msg.arg1;
				if (loadingState == 0) {
					if (cacheLoadingView != null) {
						cacheLoadingView.setVisibility(View.GONE);
					}
				} else {
					if (cacheLoadingView != null) {
						cacheLoadingView.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before a content view is set, so this call precedes
		// initContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initContentView();
		LayoutParamUtils.getHomeButtonLayoutParmas(this);
		mThread = Thread.currentThread();
		// Only a CustomListView is used; any other view with this id leaves mListView null, and
		// initList then returns at once.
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
		// The empty-state image is sized through LayoutParamUtils scaling before it is first
		// drawn.
		ImageView msg_null = (ImageView) findViewById(R.id.msg_null);
		if (msg_null != null) {
			msg_null.getLayoutParams().height = LayoutParamUtils
					.getViewHeight(420);
			msg_null.getLayoutParams().width = LayoutParamUtils
					.getViewWidth(640);
			msg_null.invalidate();
		}
	}

	/**
	 * 显示错误信息view
	 * 
	 * @param msg
	 */
	protected void showErrorView(String msg) {
		// Routed through superHandler so the loading thread may call it; the EMPTY case hides the
		// list and shows errorView.
		Message message = new Message();
		message.obj = msg;
		message.what = MESSAGE_NOTIFY_EMPTY;
		superHandler.sendMessage(message);
	}

	/**
	 * 显示默认错误信息view
	 * 
	 * @param show
	 */
	protected void showErrorView(final boolean show) {
		// runOnUiThread runs at once on the main thread and posts otherwise; the mThread check
		// confirms the main thread before the views change.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mListView != null && mThread == Thread.currentThread()) {
					if (show) {
						mListView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
					} else {
						mListView.setVisibility(View.VISIBLE);
						errorView.setVisibility(View.GONE);

					}
				}
			}
		});

	}

	/**
	 * 显示自定义错误信息view
	 * 
	 * @param view
	 * @param show
	 */
	protected void showErrorView(final View view, final boolean show) {
		// Posted to the handler, so the custom view is attached on the main thread even when this
		// is called from another thread.
		superHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mThread == Thread.currentThread()) {
					if (show) {
						view.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
						// A view that already has a parent is not added again, so repeated calls
						// with the same view add it once; errorView must be a LinearLayout for
						// this cast.
						if (view.getParent() == null) {
							((LinearLayout) errorView).addView(view);
						}
						errorView.findViewById(R.id.msg_null).setVisibility(
								View.GONE);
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
			}
		});

	}

	protected void makeToast(String msg) {
		// Null or empty text is dropped; the toast goes through superHandler so callers on any
		// thread can use this.
		if (!TextUtils.isEmpty(msg)) {
			Message message = new Message();
			message.obj = msg;
			message.what = MESSAGE_NOTIFY_TOAST;
			superHandler.sendMessage(message);
		}
	}

	protected void makeToast(int msgId) {
		makeToast(getString(msgId));
	}

	/**
	 * 加载缓存显示监听器
	 * 
	 * @param list
	 *            模板适配器传递的数据
	 */
	protected void initCacheList(Object list) {
		// The overloads chain down to the four-argument form, defaulting to showing the cache bar,
		// allowing paging and no default selection.
		initCacheList(list, true);
	}

	/**
	 * 加载缓存显示监听器
	 * 
	 * @param list
	 *            模板适配器传递的数据
	 * @param showView
	 *            是否显示缓存加载view
	 */
	protected void initCacheList(Object list, boolean showView) {
		initCacheList(list, showView, true);
	}

	/**
	 * 加载缓存显示监听器
	 * 
	 * @param list
	 *            模板适配器传递的数据
	 * @param showView
	 *            是否显示缓存加载view
	 * @param pagechange
	 *            是否可以翻页
	 */
	protected void initCacheList(Object list, boolean showView,
			boolean pagechange) {
		initCacheList(list, showView, pagechange, -1);
	}

	/**
	 * 加载缓存显示监听器
	 * 
	 * @param showView
	 *            是否显示缓存加载view
	 * @param pagechange
	 *            是否可以翻页
	 * @param defaultPosition
	 * 			          列表默认显示的item
	 */
	@SuppressWarnings("unchecked")
	protected void initCacheList(Object list, boolean showView,
			boolean pagechange, int defaultPosition) {
		// Prepares the next load as a refresh over cached rows: jsonCode is preset to success,
		// cacheEnable stops initList clearing rows, and mTotal is fixed so the worker skips its -1
		// guess. Example: pagechange false sets mTotal to 1, so the first batch with rows closes
		// paging.
		this.defaultPosition = defaultPosition;
		setJsonCode(HttpURLConnection.HTTP_OK);
		cacheEnable(true);
		setmTotal(pagechange ? Integer.MAX_VALUE : 1);
		// initList later replaces mList with the callback's setList result.
		mList = (List<Object>) list;
		// The cache bar shows only when cached rows exist; the worker hides it after onLoading
		// returns.
		if (mList != null && mList.size() != 0) {
			if (showView) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.what = MESSAGE_CACHE_LOADING;
				superHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @param listener
	 */
	@SuppressWarnings("unchecked")
	protected void initList(Context context, final DashiListCallBack listener) {
		// A load already running or a layout without a CustomListView makes this call do nothing.
		if (isLoading || mListView == null) {
			return;
		}
		showLoadingView(true);
		isLoading = true;
		// Without a cache the old rows are cleared before the new adapter is set; with a cache
		// they stay visible while loading.
		if (mList != null && !cacheEnable) {
			mList.clear();
		}
		showErrorView(false);
		mAdapter = (listener.setAdaper());
		// A null adapter ends the call with isLoading reset, so a later call can try again.
		if (mAdapter == null) {
			isLoading = false;
			return;
		}
		mListView.setAdapter(mAdapter);
		if (defaultPosition != -1) {
			mListView.setSelection(defaultPosition);
			defaultPosition = -1;
		}
		listener.setOnItemClickListener(mListView);
		mList = (List<Object>) listener.setList();
		mAdapter.notifyDataSetChanged();
		// Cached content starts with paging closed; otherwise paging opens until the result
		// decides.
		if (cacheEnable) {
			mAdapter.notifyNoMorePages();
		} else {
			mAdapter.notifyMayHaveMorePages();
		}
		new Thread(new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// onLoading runs on this plain thread at background priority, so it may block.
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				List<Object> tempList = (List<Object>) listener.onLoading();
				// arg1 is 0 here, which hides the cache loading bar.
				superHandler.sendEmptyMessage(MESSAGE_CACHE_LOADING);
				// Only an unknown total is derived from the first batch: empty gives 0, non-empty
				// gives MAX_VALUE. A total set by initCacheList or setmTotal stays as it is.
				if (mTotal == -1) {
					if (tempList == null || tempList.size() == 0) {
						mTotal = 0;
					} else {
						mTotal = Integer.MAX_VALUE;
					}
				}
				if (jsonCode == HttpURLConnection.HTTP_OK) {
					if (cacheEnable) {
						// With a cache the empty path needs both an empty list view and an empty
						// fetch; an empty fetch over cached rows leaves them in place.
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
					} else if (mTotal == 0) {
						listener.isEmpty();
						showLoadingView(false);
						isLoading = false;
						Message msg = new Message();
						msg.obj = listener;
						msg.what = MESSAGE_NOTIFY_LOADEND;
						superHandler.sendMessage(msg);
						return;
					}

					// Reached only with cacheEnable, since the non-cache 0 case returned above.
					if (mTotal == 0) {
						superHandler.sendEmptyMessage(MESSAGE_NOTIFY_NOTHING);
						LogUtil.print(TAG, "total为0，停止翻页");
					} else if (tempList != null && tempList.size() > 0) {
						// listSize keeps the size of the last delivered batch.
						listSize = tempList.size();
						Message msg = new Message();
						msg.what = MESSAGE_NOTIFY_ADDLIST;
						msg.obj = tempList;
						superHandler.sendMessage(msg);
					} else {
						if (!cacheEnable) {
							superHandler
									.sendEmptyMessage(MESSAGE_NOTIFY_NOTHING);
							LogUtil.print(TAG, "加载数据为空，停止翻页");
						}
					}
				} else {
					// Any code other than HTTP_OK closes paging; only non-cached loads then show
					// the error view.
					LogUtil.print(TAG, "json值有问题，停止翻页");
					superHandler.sendEmptyMessage(MESSAGE_NOTIFY_NOTHING);
					if (!cacheEnable) {
						showErrorView(jsonMessage);
					}
				}
				// This end and each early return hide the loading view, clear isLoading and post
				// LOADEND, so onLoadingEnd runs on the main thread.
				showLoadingView(false);
				isLoading = false;
				Message msg = new Message();
				msg.obj = listener;
				msg.what = MESSAGE_NOTIFY_LOADEND;
				superHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 显示中间加载画面
	 * 
	 * @param show
	 */
	public void showLoadingView(final boolean show) {
		// Posted to the main thread because the worker calls this; skipped entirely when
		// needLoadingView is false.
		if (fullLoadingView != null && needLoadingView) {
			runOnUiThread(new Runnable() {
				public void run() {
					fullLoadingView.setVisibility(show ? View.VISIBLE
							: View.GONE);
				}
			});
		}
	}

	/**
	 * 中间loading显示和隐藏
	 * 
	 * @param show
	 *            是否显示的标识
	 */
	public void showLoadViewForMiddle(final boolean show) {
		if (fullLoadingView != null) {
			runOnUiThread(new Runnable() {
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

	/**
	 * AsyncTask form of the same flow: doInBackground fetches and derives mTotal, and
	 * onPostExecute applies the result on the main thread and calls onLoadingEnd unless the task
	 * was cancelled.
	 */
	private class AysnLoadingList extends
			AsyncTask<DashiListCallBack, Integer, List<Object>> {

		private DashiListCallBack mListener;
		private boolean isStop;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isStop = false;
		};

		@SuppressWarnings("unchecked")
		@Override
		protected List<Object> doInBackground(DashiListCallBack... params) {
			mListener = params[0];
			List<Object> tempList = (List<Object>) mListener.onLoading();
			superHandler.sendEmptyMessage(MESSAGE_CACHE_LOADING);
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
			// Marks the task stopped so onPostExecute skips all view work.
			isStop = true;
			mListener = null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<Object> result) {
			super.onPostExecute(result);
			if (!isStop) {
				if (jsonCode == HttpURLConnection.HTTP_OK) {
					if (cacheEnable) {
						if (mListView != null && mListView.getCount() == 0) {
							mListener.isEmpty();
							cancel(true);
						}
					} else if (mTotal == 0) {
						mListener.isEmpty();
						cancel(true);
					}
					if (mTotal == 0) {
						LogUtil.print(TAG, "列表总total数量为0，所以不翻页");
						hasNothing();
					} else if (result != null) {
						listSize = result.size();
						// A batch at least as large as mTotal closes paging; with mTotal 1 any
						// non-empty batch does.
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
						((BaseAdapter) mListView.getAdapter())
								.notifyDataSetChanged();
						mListView.setVisibility(View.VISIBLE);
						errorView.setVisibility(View.GONE);
					} else {
						if (!cacheEnable) {
							hasNothing();
						}
						LogUtil.print(TAG, "请求数据为空，所以不翻页");
					}
				} else {
					LogUtil.print(TAG, "返回jsoncode不为200，所以不翻页");
					hasNothing();
					// 如果是缓存加载，则不显示错误页面
					if (!cacheEnable) {
						mListView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
					}
				}
				mListener.onLoadingEnd();
			}
			mListener = null;
		}

		/**
		 * Same effect as MESSAGE_NOTIFY_NOTHING, applied directly because onPostExecute already
		 * runs on the main thread, plus an adapter refresh.
		 */
		private void hasNothing() {
			mTotal = 1;
			mListView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			((CustomListViewBaseAdapter) mListView.getAdapter())
					.notifyNoMorePages();
			((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears rows, lets a CustomListAdapter release its resources, cancels any task and drops
		// view references, so a worker finishing later finds mListView null and skips its view
		// work.
		if (mList != null) {
			mList.clear();
		}
		if (mAdapter != null) {
			if (mAdapter instanceof CustomListAdapter) {
				((CustomListAdapter) mAdapter).onDestory();
			}
			mAdapter = null;
		}
		if (mAsynTast != null) {
			mAsynTast.cancel(true);
			mAsynTast = null;
		}
		mListView = null;
		isLoading = false;
		errorView = null;
	}

	public int getJsonCode() {
		return jsonCode;
	}

	public void setJsonCode(int jsonCode) {
		this.jsonCode = jsonCode;
	}

	public long getmTotal() {
		return mTotal;
	}

	/**
	 * Takes effect only if called before initList, which reads it to decide whether to clear rows
	 * and how to open paging.
	 */
	public void cacheEnable(boolean cacheEnable) {
		this.cacheEnable = cacheEnable;
	}

	/**
	 * Any value but -1 set before a load stops the worker from deriving the total from the first
	 * batch.
	 */
	public void setmTotal(long mTotal) {
		this.mTotal = mTotal;
	}

	public String getJsonMessage() {
		return jsonMessage;
	}

	public void setJsonMessage(String jsonMessage) {
		this.jsonMessage = jsonMessage;
	}

	public CustomListView getListView() {
		return mListView;
	}

	public void setListView(CustomListView listView) {
		this.mListView = listView;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Contract initList drives: setAdaper, setOnItemClickListener and setList run on the main
	 * thread in that order, onLoading and any isEmpty run on the worker thread, and onLoadingEnd
	 * arrives through superHandler.
	 */
	public interface DashiListCallBack {
		/**
		 * 自定义Adapter
		 * 
		 * @return
		 */
		public abstract CustomListViewBaseAdapter setAdaper();

		public abstract void isEmpty();

		/**
		 * 所有页面的List
		 * 
		 * @return
		 */
		public abstract List<?> setList();

		/**
		 * listview item监听
		 */
		public abstract void setOnItemClickListener(ListView listView);

		/**
		 * 网络请求加载当页List<Map<,>>
		 * 
		 * @return
		 */
		public abstract Object onLoading();

		/**
		 * 当请求数据加载结束后执行的方法
		 */
		public abstract void onLoadingEnd();
	}
}
