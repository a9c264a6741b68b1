package com.garveren.lock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garveren.lock.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 任务状态列表适配器：第一行为安装奖励，其后为每天的签到奖励，已完成的行打勾
 *
 */
public class StatusAdpter extends BaseAdapter {
	private final class ViewHolder {
		TextView nameView;
		ImageView imgView;
		TextView priceView;
	}

	private LayoutInflater mInflater;
	private List<Map<String, String>> list;
	private int signNum;
	private String status;

	/**
	 * Each row holds "k" (the task) and "v" (its reward). status is the offer state: new,
	 * install or sign; signNum is the number of days signed in so far.
	 */
	public StatusAdpter(Context context, List<Map<String, String>> list, int signNum, String status) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.signNum = signNum;
		this.status = status;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_status, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(getItem(position).get("k"));
		holder.priceView.setText(getItem(position).get("v"));
		// The first row is done once the offer reached sign-in; day rows are done up to signNum.
		boolean done = position == 0 ? "sign".equals(status) : position <= signNum;
		holder.imgView.setVisibility(done ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
