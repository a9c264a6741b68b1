package com.garveren.lock.adapter;

import android.content.Context;
import android.os.Bundle;

import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.util.Utils;

/**
 * youmi视频
 * 
 * 
 */
public class Video_YoumiAdapter extends ChannelAdpter {

	public Video_YoumiAdapter(Context context, OfferObject offerObject) {
		super(context, offerObject);
	}

	@Override
	public void init(Context context) {
		
	}

	@Override
	public void setListener(Context context) {

	}

	@Override
	public void goin(Context context) {
		// Entering passes adv 21, the offer price and the user info bundle to the video activity
		// in the com.garveren.spzpart package.
		Bundle bundle = new Bundle();
		bundle.putInt("adv", 21);
		bundle.putInt("price", offerObject.getPrice());
		bundle.putBundle("userInfo", Utils.getUserInfo(context));
		Utils.gotoPartVideoActivity(context, "com.garveren.spzpart", bundle);
	}


	@Override
	public void select(Context context) {
	}
}
