package com.pelrotix.apps.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrotix.apps.adapter.CustomListViewBaseAdapter;

/**
 * ListView for paged lists. A CustomListViewBaseAdapter tells it whether more pages may follow;
 * while they may, the loading view set with setLoadingView is shown as the list's footer.
 */
public class CustomListView extends ListView implements
		CustomListViewBaseAdapter.HasMorePagesListener {

	/**
	 * The loading view to show at the end of the list while more pages may follow.
	 */
	public View listFooter;
	private View attachedFooter;

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only keeps the view, so it may be called off the UI thread; it is put in the list the next
	 * time the adapter says more pages may follow. null turns the footer off.
	 */
	public void setLoadingView(View loadingView) {
		this.listFooter = loadingView;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof CustomListViewBaseAdapter) {
			((CustomListViewBaseAdapter) adapter).setHasMorePagesListener(this);
		}
	}

	/**
	 * The adapter the screen set, also while header or footer rows wrap it (the screens cast it
	 * back to their own adapter). Its positions leave the header rows out.
	 */
	@Override
	public ListAdapter getAdapter() {
		ListAdapter adapter = super.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter)
				.getWrappedAdapter() : adapter;
	}

	/** A position counts the header rows, so its item is looked up through them. */
	@Override
	public Object getItemAtPosition(int position) {
		ListAdapter adapter = super.getAdapter();
		return adapter == null || position < 0 ? null : adapter.getItem(position);
	}

	@Override
	public long getItemIdAtPosition(int position) {
		ListAdapter adapter = super.getAdapter();
		return adapter == null || position < 0 ? INVALID_ROW_ID : adapter.getItemId(position);
	}

	@Override
	public void mayHaveMorePages() {
		if (attachedFooter != null && attachedFooter != listFooter) {
			removeFooterView(attachedFooter);
			attachedFooter = null;
		}
		if (attachedFooter == null && listFooter != null) {
			addFooterView(listFooter, null, false);
			attachedFooter = listFooter;
		}
	}

	@Override
	public void noMorePages() {
		if (attachedFooter != null) {
			removeFooterView(attachedFooter);
			attachedFooter = null;
		}
	}
}
