/*
 * Shows a fixed String array as a list, one item_desc row per entry, with the entry's text placed
 * in the row's desc TextView.
 */
package com.garveren.lock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveren.lock.activity.R;

/**
 * 说明列表适配器：每条说明一行
 *
 */
public class DescAdpter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] desc;

	public DescAdpter(Context context, String[] desc) {
		this.mInflater = LayoutInflater.from(context);
		this.desc = desc;
	}

	@Override
	public int getCount() {
		// The row count follows the array length, so an empty array gives an empty list.
		return desc.length;
	}

	@Override
	public String getItem(int position) {
		return desc[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, but the text is set on every call, so a reused row never keeps the
		// previous entry.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_desc, null);
		}
		((TextView) convertView.findViewById(R.id.desc)).setText(getItem(position));
		return convertView;
	}
}
