/*
 * Guomeng channel of ChannelAdpter: the constructor initialises the Guomeng offer SDK straight
 * away with an app id and the user id from Utils, goin opens that SDK's offer wall, and
 * setListener and select do nothing.
 */
package com.garveren.lock.adapter;

import android.content.Context;

import com.guomeng.offer.GuomengOffers;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.util.Utils;

/**
 * 果盟广告及其管理
 *
 */
public class GuomengAdapter extends ChannelAdpter {

	public GuomengAdapter(Context context, OfferObject offerObject){
		super(context,offerObject);
		init(context);
	}

	@Override
	public void init(Context context) {
		GuomengOffers.init(context, "YOUR_GUOMENG_APP_ID", Utils.getUserId(context));
	}

	@Override
	public void setListener(Context context) {

	}

	@Override
	public void goin(Context context) {
		GuomengOffers.showOffers(context);
	}

	@Override
	public void select(Context context) {

	}

}
