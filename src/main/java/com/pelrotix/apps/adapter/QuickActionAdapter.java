/*
 * Adapter over a list of ActionItem for a grid: each getView reuses convertView or inflates a
 * cell, then sets the icon, title, enabled look and click handling from the item at that position.
 * Cells are recycled, so every visual and click setting is applied in both its on and its off
 * form.
 */
package com.pelrotix.apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotix.apps.ui.activity.R;
import com.pelrotix.apps.ui.view.ActionItem;

import java.util.List;

/**
 * Grid cells of a QuickAction menu: each cell shows an item's icon and title and runs the item's
 * click listener when tapped.
 */
public class QuickActionAdapter extends BaseAdapter {

	private Context mContext;
	private List<ActionItem> list;

	public QuickActionAdapter(Context context, List<ActionItem> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The list is held by reference, so changes made to it through the caller show up after
		// notifyDataSetChanged.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.quickaction_popup_grid_item, null);
		}
		ActionItem item = list.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView title = (TextView) convertView.findViewById(R.id.title);

		// GONE rather than INVISIBLE, so the title takes the space the icon would use.
		if (item.getIcon() != null) {
			icon.setImageDrawable(item.getIcon());
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		title.setText(item.getTitle());

		// A disabled item is greyed and takes no click.
		convertView.setEnabled(item.isEnable());
		// The grey icon is set back to 1 for enabled items, so a cell reused after a disabled item
		// does not stay faded.
		icon.setAlpha(item.isEnable() ? 1f : 0.4f);
		title.setEnabled(item.isEnable());
		convertView.setOnClickListener(item.isEnable() ? item.getListener() : null);
		// setOnClickListener makes a view clickable, so this call must come after it to turn that
		// off again when the item is disabled or has no listener.
		convertView.setClickable(item.isEnable() && item.getListener() != null);
		return convertView;
	}
}
