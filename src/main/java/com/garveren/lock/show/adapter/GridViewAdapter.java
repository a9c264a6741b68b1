/*
 * Draws a fixed row of three indicator dots, one of them highlighted. getView and getItem make the
 * same comparison with currentIndex, so a caller moves the highlight by setting currentIndex and
 * having the views redrawn. Recycled item views keep their ImageView in a ViewHolder tag.
 */
package com.garveren.lock.show.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garveren.lock.activity.R;

/**
 * 引导页指示点适配器
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater lin;

	/**
	 * Index 0 is the highlighted-dot image and index 1 the plain one; getItem and getView both
	 * rely on this order.
	 */
	private Integer[] thumbIds = {
			R.drawable.radio, R.drawable.radio_sel,
	};
	public int currentIndex;

	public GridViewAdapter(Context context){
		this.context = context;
		lin = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Always three dots. With currentIndex outside 0..2 no dot is highlighted; with
		// currentIndex 1, positions 0 and 2 get thumbIds[1] and position 1 gets thumbIds[0].
		return 3;
	}

	@Override
	public Object getItem(int position) {
		int index = position == currentIndex ? 0: 1;
		return thumbIds[index];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = lin.inflate(R.layout.firstshowpoint, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.firstShowPoint);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(position == currentIndex){
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), thumbIds[0]);
			viewHolder.img.setImageBitmap(bm);
		}else{
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), thumbIds[1]);
			viewHolder.img.setImageBitmap(bm);
		}
		viewHolder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return convertView;
	}

	private class ViewHolder {
		public ImageView img;
	}
}
