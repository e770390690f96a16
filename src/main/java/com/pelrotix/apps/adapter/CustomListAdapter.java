/*
 * Base paging adapter that gets its starting list from initList. When onNextPageRequested is
 * called, it loads the next page on an AsyncTask through the PageChangeListener that a subclass
 * supplies. A non-empty page is appended on the main thread. An empty or null page calls
 * notifyMayHaveMorePages when adapterJsonCode is 502 and notifyNoMorePages otherwise, unless
 * flipOffer is set. Only one load runs at a time, and onDestory cancels it and stops further
 * loads.
 */
package com.pelrotix.apps.adapter;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.pelrotix.apps.utils.LogUtil;

import java.util.List;

public abstract class CustomListAdapter extends CustomListViewBaseAdapter {

	private String TAG = this.getClass().getSimpleName();

	/**
	 * When true, an empty page skips both notify calls, so paging is never ended.
	 */
	private boolean flipOffer = false;// 资源不足时是否仍然翻页，默认false

	public int mPageSize = 10;
	/**
	 * Read only when a page comes back empty: 502 keeps more pages possible, and any other value
	 * ends paging.
	 */
	public int adapterJsonCode = 200;
	private boolean isLoading;
	private UpdateListItem updateAsyn;
	private List<Object> mList;


	public interface PageChangeListener {
		Object onLoading();
		ListView setListView();
	}

	public int getAdapterPageSize() {
		return mPageSize;
	}

	public void setAdapterPageSize(int pageSize) {
		this.mPageSize = pageSize;
	}

	
	/**资源不足时是否仍然翻页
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

	public CustomListAdapter() {
		if (mList != null) {
			mList.clear();
			notifyDataSetChanged();
		}
		// Runs inside the superclass constructor, so subclass fields with initializers are not yet
		// set when initList executes; its result must be a List.
		mList = (List<Object>) initList();
		notifyDataSetChanged();
		isLoading = false;
		// A fresh task is PENDING, which lets the first onNextPageRequested pass the status check.
		updateAsyn = new UpdateListItem();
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
	public int getCount() {

		return (mList == null ? 0 : mList.size());
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected abstract Object initList();

	/**
	 * After this, updateAsyn is null, so onNextPageRequested returns at once.
	 */
	public void onDestory() {
		if (mList != null) {
			mList.clear();
		}
		LogUtil.print("customListAdapter updateAsyn 释放");
		if (updateAsyn != null) {
			updateAsyn.cancel(true);
			updateAsyn = null;
		}
	}

	
	public void setList(List<?> list){
		// Keeps the given list object itself, and later pages are appended into it.
		this.mList = (List<Object>) list;
		notifyDataSetChanged();
	}

	@Override
	public void onNextPageRequested(int page) {
		if (updateAsyn == null) {
			return;
		}
		// A RUNNING task makes the request a no-op. Otherwise a new task is created, because an
		// AsyncTask can execute only once.
		if (updateAsyn.getStatus() == AsyncTask.Status.FINISHED
				|| updateAsyn.getStatus() == AsyncTask.Status.PENDING) {
			LogUtil.print(TAG, "开始请求翻页");
			updateAsyn = new UpdateListItem();
			updateAsyn.execute(new Void[0]);
		}
	}

	private class UpdateListItem extends AsyncTask<Void, List<Object>, List<Object>> {
		private boolean isBreak = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isBreak = false;
		}

		@Override
		protected List<Object> doInBackground(Void... params) {
			LogUtil.print(TAG, "子线程中执行翻页请求");
			// The listener is fetched on the background thread for each load; a null listener
			// yields null, which is handled like an empty page.
			PageChangeListener onChange = setPageChangeLisener();
			return onChange != null ? (List<Object>) onChange.onLoading(): null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// isBreak keeps onPostExecute from touching the list for a cancelled task.
			isBreak = true;
			isLoading = false;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			super.onPostExecute(result);
			if (!isBreak) {
				if (result != null && result.size() > 0) {
					mList.addAll(result);
					notifyDataSetChanged();
				} else if (flipOffer == false) {
					if(adapterJsonCode == 502){
						notifyMayHaveMorePages();
					}else{
						notifyNoMorePages();
					}
				}

				isLoading = false;

				if (result != null) {
					// The elements are already copied into mList, so the listener's returned list
					// is emptied and should not be relied on afterwards.
					result.clear();
				}

			}

		}

	}

	protected abstract PageChangeListener setPageChangeLisener();

	public int getAdapterJsonCode() {
		return adapterJsonCode;
	}

	public void setAdapterJsonCode(int adapterJsonCode) {
		this.adapterJsonCode = adapterJsonCode;
	}

}
