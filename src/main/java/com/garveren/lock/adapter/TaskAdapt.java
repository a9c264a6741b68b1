/*
 * Lists tasks in the order given by keyList, where each key names an entry in jObject whose value
 * is parsed as JSON. getItem turns a row's integer key into the string used for the lookup.
 * getView fills a recycled row only for entries whose get_ad_type is 2 or 9; it colors the id by
 * the remaining count and highlights the number in the remaining-count line. Both fields are
 * public and are read on every getView, so changes made by the caller show up on the next redraw.
 */
package com.garveren.lock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveren.lock.activity.R;
import com.garveren.lock.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表适配器
 * 
 */
public class TaskAdapt extends BaseAdapter {
	private final class ViewHolder {
		TextView idView;
		TextView titleView;
		TextView countView;
		TextView descView;
	}

	private LayoutInflater mInflater;
	public JSONObject jObject = null;
	/**
	 * The empty initial list is replaced by the constructor's argument.
	 */
	public List<Integer> keyList = new ArrayList<Integer>();

	public TaskAdapt(Context context, JSONObject jObject, List<Integer> keyList) {
		this.mInflater = LayoutInflater.from(context);
		this.jObject = jObject;
		this.keyList = keyList;
	}

	@Override
	public int getCount() {
		// The row count is the key list size, even though rows of other ad types are left
		// unfilled.
		return keyList.size();
	}

	@Override
	public String getItem(int position) {
		// Key 12 becomes "12", the name that is looked up in jObject.
		return String.valueOf(keyList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_task, null);
			holder = new ViewHolder();
			holder.idView = (TextView) convertView.findViewById(R.id.id);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.countView = (TextView) convertView.findViewById(R.id.count);
			holder.descView = (TextView) convertView.findViewById(R.id.desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			String key = getItem(position);
			String value = jObject.getString(key);
			JSONObject jo = new JSONObject(value);
			// Only types 2 and 9 fill the row. For any other type, a recycled view keeps whatever
			// an earlier position wrote into it.
			if (jo.getInt("get_ad_type") == 2 || jo.getInt("get_ad_type") == 9) {
				String color = "#F55942";
				// A surplus_amount of zero or below switches the id text to the plain color.
				if (jo.getInt("surplus_amount") <= 0) {
					color = "#ffffff";
				}
				holder.idView.setTextColor(Color.parseColor(color));
				String taskDesc = null;
				// An empty task_desc gets a generated line built from the task id. Both other
				// branches use task_desc unchanged.
				if (StringUtil.isEmpty(jo.getString("task_desc"))) {
					taskDesc = "小" + jo.getString("id") + "期待您的穿越喔~";
				} else if (jo.getString("task_desc").startsWith("：", 2) || jo.getString("task_desc").startsWith(":", 2)) {
					taskDesc = jo.getString("task_desc");
				} else {
					taskDesc = jo.getString("task_desc");
				}
				// Type 9 shows a fixed character instead of the id.
				String ids = jo.getInt("get_ad_type") == 9 ? "视" : jo.getString("id");
				holder.idView.setText(ids);
				holder.titleView.setText(jo.getString("app_desc"));
				String num = jo.getString("surplus_amount");
				// With num "15" the text is the prefix, then "15", then the trailing character,
				// and the span covers indices 5 to 7, which are exactly the two digits.
				SpannableStringBuilder builder = new SpannableStringBuilder("今日剩余：" + num + "次");
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
				// The prefix "今日剩余：" is five characters, so the number starts at index 5.
				builder.setSpan(redSpan, 5, 5 + num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.countView.setText(builder);
				holder.descView.setText(taskDesc);
			}
		} catch (JSONException e) {
			// A missing key or field is logged, and the row keeps any fields set before the
			// failure.
			e.printStackTrace();
		}
		return convertView;
	}
}
