/*
 * Paging base that runs each load on a new plain thread calling the subclass's onLoading. The
 * returned JSON string comes back through a main-thread Handler: an empty string calls
 * loadingError(404), and anything else calls loadingComplate. The flag field lets only one load
 * run at a time and is cleared when the handler has processed the result. jsonMessage records the
 * outcome of the last load.
 */
package com.pelrotix.apps.adapter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelrotix.apps.utils.LogUtil;

public abstract class CustomListAdapter_New extends CustomListViewBaseAdapter {

	protected abstract String onLoading();

	protected abstract void loadingComplate(String jsonStr);
	
	protected abstract void loadingError(int errorJson);

	private String TAG = this.getClass().getSimpleName();

	private boolean flipOffer = false;// 资源不足时是否仍然翻页，默认false

	public int mPageSize = 10;
	public int adapterJsonCode = 200;
	
	private String jsonMessage;

	private boolean flag = false;
	
	public CustomListAdapter_New() {
		
	}

	public int getAdapterPageSize() {
		return mPageSize;
	}

	public void setAdapterPageSize(int pageSize) {
		this.mPageSize = pageSize;
	}
	/**
	 * 资源不足时是否仍然翻页
	 */
	public boolean isFlipOffer() {

		return flipOffer;
	}

	/***
	 * 设置资源不足是否翻页
	 * 
	 * @param filpOffer
	 */
	public void setFlipOffer(boolean filpOffer) {
		this.flipOffer = filpOffer;
	}


	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final int MES_ADDlIST = 1;
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that builds the adapter, and both callbacks run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MES_ADDlIST:
				String jsonStr = (String) msg.obj;
					if (TextUtils.isEmpty(jsonStr)) {
						loadingError(404);
						setJsonMessage("请求数据返回为空");
					} else {
						loadingComplate(jsonStr);
						setJsonMessage("请求成功");
					}
					// Cleared after either callback, which lets the next page request start a
					// load. If onLoading throws, no message is sent and flag stays true, so later
					// requests are ignored.
					flag = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onNextPageRequested(int page) {
		LogUtil.print(TAG, "遇到翻页请求");
		if(!flag){
			flag = true;
		LogUtil.print("onNextPageRequested");
			new Thread(new Runnable() {
				public void run() {
					// Runs off the main thread, so onLoading must not touch views.
					String jsonStr = onLoading();
					Message msg = new Message();
					msg.what = MES_ADDlIST;
					msg.obj = jsonStr;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}


	public int getAdapterJsonCode() {
		return adapterJsonCode;
	}

	public void setAdapterJsonCode(int adapterJsonCode) {
		this.adapterJsonCode = adapterJsonCode;
	}

	private void refresh(final ListView listview) {
		// Returning true consumes every touch, so the list ignores input until the listener is
		// removed 100 ms later through the handler.
		listview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		notifyDataSetChanged();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (listview != null)
					listview.setOnTouchListener(null);
			}
		}, 100);
	}




	public String getJsonMessage() {
		return jsonMessage;
	}

	public void setJsonMessage(String jsonMessage) {
		this.jsonMessage = jsonMessage;
	}


}
