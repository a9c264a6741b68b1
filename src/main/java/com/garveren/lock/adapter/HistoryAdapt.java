/*
 * Renders a flat list that mixes per-day header rows and record rows with one item_history layout.
 * Each row holds both a header part and a record part, and getView shows one part and hides the
 * other. Header rows show the date and that day's total. Record rows parse their JSON content for
 * the title, time and signed amount. All money values are cents shown as yuan with two decimals.
 */
package com.garveren.lock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveren.lock.activity.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史记录适配器：每天一行标题（日期、当天金额），其后为当天的收入和提现记录
 *
 */
public class HistoryAdapt extends BaseAdapter {
	/**
	 * One holder covers both parts, since any recycled row may be reused for either kind.
	 */
	private final class ViewHolder {
		View incomeLayout;
		TextView dateView;
		TextView inView;
		View itemLayout;
		TextView titleView;
		TextView timeView;
		TextView moneyView;
	}

	private LayoutInflater mInflater;
	private List<Map<String, Object>> list;
	/** Amounts are in cents: 150 shows as "1.50". */
	private DecimalFormat df = new DecimalFormat("#####0.00");

	/**
	 * Header rows hold title, money and date; detail rows hold type "json" and the record as
	 * JSON text in content.
	 */
	public HistoryAdapt(Context context, List<Map<String, Object>> list) {
		this.mInflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_history, null);
			holder = new ViewHolder();
			holder.incomeLayout = convertView.findViewById(R.id.income);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.inView = (TextView) convertView.findViewById(R.id.in);
			holder.itemLayout = convertView.findViewById(R.id.item);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.moneyView = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = getItem(position);
		// A row is a header only when its "title" value is the string "title"; anything else,
		// including a missing key, is handled as a record.
		boolean isTitle = "title".equals(map.get("title"));
		holder.incomeLayout.setVisibility(isTitle ? View.VISIBLE : View.GONE);
		holder.itemLayout.setVisibility(isTitle ? View.GONE : View.VISIBLE);
		try {
			if (isTitle) {
				holder.dateView.setText(map.get("date").toString());
				// money is parsed from its string form, so both numbers and numeric text work;
				// 12345 shows as "123.45元".
				holder.inView.setText(df.format(Double.parseDouble(map.get("money").toString()) / 100.0) + "元");
			} else {
				JSONObject jo = new JSONObject(map.get("content").toString());
				// Income adds to the balance, a withdrawal request takes from it and shows its state.
				boolean income = "income".equals(jo.getString("type"));
				// optString lets a record without status_output still render, where the getString
				// calls would throw.
				holder.titleView.setText(income ? jo.getString("title") : jo.getString("title") + " " + jo.optString("status_output"));
				holder.timeView.setText(jo.getString("create_time"));
				// Any type other than "income" gets a minus sign; e.g. money 200 shows as
				// "-2.00元".
				holder.moneyView.setText((income ? "+" : "-") + df.format(jo.getDouble("money") / 100.0) + "元");
			}
		} catch (JSONException e) {
			// A parse error leaves the rest of the visible part with the recycled row's old text,
			// as this only logs.
			e.printStackTrace();
		}
		return convertView;
	}
}
