/*
 * Serves prebuilt ItemView rows. Each Offer's id picks a view from the supplied map, and rows
 * alternate background color by position. No view is inflated or recycled here, so convertView is
 * ignored and the map needs a view for every offer id in the list.
 */
package com.garveren.lock.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garveren.lock.bean.Offer;
import com.garveren.lock.show.ItemView;

import java.util.List;
import java.util.Map;

/**
 * 基于View列表适配器
 * 
 */
public class ViewAdapter extends BaseAdapter{
	
	private List<Offer> lsof;
	private Map<Integer,ItemView> map;
	
	public ViewAdapter(List<Offer> lsof,Map<Integer,ItemView> map){
		this.lsof = lsof;
		this.map = map;
	}

	@Override
	public int getCount() {
		return lsof.size();
	}

	@Override
	public Object getItem(int position) {
		return lsof.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int id = lsof.get(position).id;
		ItemView view = map.get(id);
		// Even positions get the tinted background and odd positions get white.
		if(position%2==0){
			view.setBackgroundColor(Color.parseColor("#f8f8f8"));
		}else{
			view.setBackgroundColor(Color.WHITE);
		}
		return view;
	}

}
