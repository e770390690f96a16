/*
 * Supplies one label cell for each string in the array given at construction and puts that string
 * into the cell's TextView; a null array gives an empty grid.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;

/**
 * Grid of suggested friend-group names; each cell shows one label, and getItem gives its text.
 */
public class GroupLabelAdapter extends BaseAdapter {

	private Context mContext;
	private String[] labels;

	public GroupLabelAdapter(Context context, String[] labels) {
		this.mContext = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels == null ? 0 : labels.length;
	}

	@Override
	public Object getItem(int position) {
		// The grid only asks for positions below getCount, so the array is non-null here.
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated only when no recycled view is handed in; a recycled cell keeps
		// its layout, and only its text is replaced below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.group_label_item, null);
		}
		TextView label = (TextView) convertView.findViewById(R.id.gridlabel);
		label.setText(labels[position]);
		return convertView;
	}
}
