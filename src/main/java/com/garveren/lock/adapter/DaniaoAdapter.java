/*
 * Daniao channel of ChannelAdpter: construction initialises the Daniao offer SDK at once with an
 * app id and the user id from Utils, goin shows that SDK's offer wall, and setListener and select
 * do nothing.
 */
package com.garveren.lock.adapter;

import android.content.Context;

import com.daniao.offer.DaniaoOffers;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.util.Utils;

/**
 * 大鸟广告及其管理
 *
 */
public class DaniaoAdapter extends ChannelAdpter {

	public DaniaoAdapter(Context context, OfferObject offerObject){
		super(context,offerObject);
		init(context);
	}

	@Override
	public void init(Context context) {
		DaniaoOffers.init(context, "YOUR_DANIAO_APP_ID", Utils.getUserId(context));
	}

	@Override
	public void setListener(Context context) {

	}

	@Override
	public void goin(Context context) {
		DaniaoOffers.showOffers(context);
	}

	@Override
	public void select(Context context) {

	}

}
