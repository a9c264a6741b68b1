/*
 * Beiduo channel of ChannelAdpter: the constructor initialises the Beiduo offer SDK at once with
 * an app id and the user id from Utils, goin opens that SDK's offer wall, and setListener and
 * select do nothing.
 */
package com.garveren.lock.adapter;

import android.content.Context;

import com.beiduo.offer.BeiduoOffers;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.util.Utils;

/**
 * 贝多广告及其管理
 *
 */
public class BeiduoAdapter extends ChannelAdpter {

	public BeiduoAdapter(Context context, OfferObject offerObject){
		super(context,offerObject);
		init(context);
	}

	@Override
	public void init(Context context) {
		BeiduoOffers.init(context, "YOUR_BEIDUO_APP_ID", Utils.getUserId(context));
	}

	@Override
	public void setListener(Context context) {

	}

	@Override
	public void goin(Context context) {
		BeiduoOffers.showOffers(context);
	}

	@Override
	public void select(Context context) {

	}

}
