/*
 * Paging and section headers are both handled inside getView, so they run every time a row is
 * drawn: the subclass builds the row first, then the page check may fire, then the header flag is
 * computed for that row. Three fields hold the paging state: mayHaveMorePages turns requests on or
 * off, page counts the pages asked for and is passed on, and requestedAtCount stops repeat
 * requests at the same row count.
 */
package com.pelrotix.apps.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * 分页列表适配器的基类.子类在getAmazingView里给出每一行;当可能还有下一页
 * （notifyMayHaveMorePages）且列表显示到最后一行时,调用onNextPageRequested请求下一页.
 * 是否还有下一页会告诉HasMorePagesListener（CustomListView据此显示或去掉“加载中”的页脚）.
 * 行按SectionIndexer分组,每组第一行由bindSectionHeader显示组头.
 */
public abstract class CustomListViewBaseAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * 接收“是否还有下一页”的变化
	 */
	public interface HasMorePagesListener {
		void noMorePages();

		void mayHaveMorePages();
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one, and null turns the
	 * callbacks off.
	 */
	private HasMorePagesListener hasMorePagesListener;
	//是否可能还有下一页
	private boolean mayHaveMorePages = false;
	//已请求到的页数
	private int page = 1;
	//上次请求下一页时的行数,同一行数只请求一次
	private int requestedAtCount = -1;

	public void setHasMorePagesListener(HasMorePagesListener listener) {
		this.hasMorePagesListener = listener;
	}

	/**
	 * 没有下一页了:不再请求翻页
	 */
	public void notifyNoMorePages() {
		mayHaveMorePages = false;
		if (hasMorePagesListener != null) {
			hasMorePagesListener.noMorePages();
		}
	}

	/**
	 * 可能还有下一页:显示到最后一行时请求翻页
	 */
	public void notifyMayHaveMorePages() {
		mayHaveMorePages = true;
		// Reset to -1 so that showing the last row requests again, even if the row count has not
		// changed since the last request.
		requestedAtCount = -1;
		if (hasMorePagesListener != null) {
			hasMorePagesListener.mayHaveMorePages();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		int count = getCount();
		// Example: with 20 rows, drawing row 19 sets requestedAtCount to 20 and asks for page 2.
		// Redrawing row 19 while the count is still 20 does nothing, and once 20 more rows arrive,
		// drawing row 39 asks for page 3.
		if (mayHaveMorePages && position == count - 1 && requestedAtCount != count) {
			requestedAtCount = count;
			// page starts at 1 and is bumped before the call, so the first request asks for 2;
			// nothing here resets it.
			page++;
			onNextPageRequested(page);
		}
		// A row starts its section when its section's first position is the row itself; e.g. if
		// section 1 starts at row 5, row 5 gets true and rows 6 onward get false.
		boolean displaySectionHeader = getPositionForSection(getSectionForPosition(position)) == position;
		bindSectionHeader(view, position, displaySectionHeader);
		return view;
	}

	/**
	 * 列表显示到最后一行且可能还有下一页时调用,page为要请求的页（从2开始）
	 */
	public abstract void onNextPageRequested(int page);

	/**
	 * 第position行的视图
	 */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * 显示或隐藏第position行的组头;displaySectionHeader为true时该行是本组第一行
	 */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/**
	 * 把第position行所在组的组头画到固定在列表顶部的header上,alpha为其透明度（0-255）
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
