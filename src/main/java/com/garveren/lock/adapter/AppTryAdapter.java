/*
 * Binds each map of the shared offer list to an item_app_list row showing the icon, title, alert
 * text, reward in yuan and a task-state label. Rows are recycled through a ViewHolder kept in the
 * view's tag. The list is read live, so the adapter reflects whatever the list holds when the view
 * asks.
 */
package com.garveren.lock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garveren.lock.activity.R;
import com.garveren.lock.util.IconDownLoad;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件推荐列表适配器：图标、名称、提示、奖励和任务状态
 *
 */
public class AppTryAdapter extends BaseAdapter {
	/**
	 * Child views of one row, found once at inflation and stored as the row's tag so recycled rows
	 * skip findViewById.
	 */
	private final class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView descView;
		TextView priceView;
		TextView stateView;
	}

	private LayoutInflater mInflater;
	private IconDownLoad iconDownLoad;
	private List<Map<String, Object>> list;
	/** "sum" is in cents: 1250 shows as "12.50元". */
	private DecimalFormat df = new DecimalFormat("#####0.00");

	/**
	 * The list is the fragment's own instance, refilled in place before notifyDataSetChanged.
	 */
	public AppTryAdapter(Context context, List<Map<String, Object>> list) {
		this.mInflater = LayoutInflater.from(context);
		this.iconDownLoad = new IconDownLoad(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_app_list, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon_applist);
			holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.descView = (TextView) convertView.findViewById(R.id.app_desc);
			holder.priceView = (TextView) convertView.findViewById(R.id.app_price);
			holder.stateView = (TextView) convertView.findViewById(R.id.app_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = getItem(position);
		// Started on every bind, so a recycled row's ImageView is pointed at the current offer's
		// icon.
		iconDownLoad.startDownLoadImg(holder.iconView, map.get("icon").toString(), 1);
		holder.nameView.setText(map.get("title").toString());
		holder.descView.setText(map.get("alert").toString());
		// sum must be an Integer; dividing by 100.0 keeps the cents, e.g. 5 shows as "0.05元".
		holder.priceView.setText(df.format((Integer) map.get("sum") / 100.0) + "元");
		// "status" is JSON text whose "status" is new, install or sign; button 1 means sign-in is open now.
		try {
			// An unparsable or unmatched status leaves the label with the recycled row's old text,
			// since only matching branches set it and the catch only logs.
			String status = new JSONObject(map.get("status").toString()).getString("status");
			if ("new".equals(status)) {
				holder.stateView.setText("新任务");
			} else if ("install".equals(status)) {
				holder.stateView.setText("未完成");
			} else if ("sign".equals(status)) {
				// button must be an Integer; any value other than 1 shows as in progress.
				holder.stateView.setText((Integer) map.get("button") == 1 ? "可签到" : "进行中");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
