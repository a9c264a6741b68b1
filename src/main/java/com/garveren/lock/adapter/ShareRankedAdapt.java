/*
 * Shows a ranking list from one JSON object whose keys are the 1-based ranks "1", "2" and so on,
 * each value read as JSON text holding user_id and share_count. The constructor parses the input
 * once. getCount caps the rows at 20, and getItem maps a row to the key position + 1. getView
 * parses that entry's fields into a recycled row and gives the first three rows their own text
 * color.
 */
package com.garveren.lock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveren.lock.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表适配器
 * 
 */
public class ShareRankedAdapt extends BaseAdapter {
	private final class ViewHolder {
		TextView idView;
		TextView indexView;
		TextView countView;
	}

	private LayoutInflater mInflater;
	/**
	 * Stays null when the constructor's input fails to parse, and getCount then reports an empty
	 * list.
	 */
	private JSONObject jObject = null;

	public ShareRankedAdapt(Context context, String Rankeds) {
		this.mInflater = LayoutInflater.from(context);
		try {
			jObject = new JSONObject(Rankeds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// At most 20 rows are shown, so 35 keys yield 20 rows and 7 keys yield 7. Since getItem
		// reads keys from "1" upward, the keys must run without gaps up to this count.
		return jObject == null ? 0 : Math.min(20, jObject.length());
	}

	@Override
	public String getItem(int position) {
		String randed = null;
		try {
			// Row 0 reads key "1" and row 19 reads key "20". A missing key is logged and null is
			// returned.
			randed = jObject.getString(String.valueOf(position + 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return randed;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_share_ranked, null);
			holder = new ViewHolder();
			holder.idView = (TextView) convertView.findViewById(R.id.ids);
			holder.indexView = (TextView) convertView.findViewById(R.id.index);
			holder.countView = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			String randed = getItem(position);
			// 前三
			if (position < 3) {
				holder.idView.setTextColor(Color.parseColor("#FFD253"));
				holder.indexView.setTextColor(Color.parseColor("#FFD253"));
				holder.countView.setTextColor(Color.parseColor("#FFD253"));
			} else {
				holder.idView.setTextColor(Color.parseColor("#ffffff"));
				holder.indexView.setTextColor(Color.parseColor("#ffffff"));
				holder.countView.setTextColor(Color.parseColor("#ffffff"));
			}
			// Each field re-parses the entry text. A missing field throws JSONException, which is
			// logged; the colors set above stay, and the texts keep whatever the recycled view
			// held.
			holder.idView.setText("锁屏赚用户" + new JSONObject(randed).getString("user_id"));
			// The shown rank is 1-based and matches the key read in getItem.
			holder.indexView.setText(String.valueOf(position + 1));
			holder.countView.setText(new JSONObject(randed).getString("share_count"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
