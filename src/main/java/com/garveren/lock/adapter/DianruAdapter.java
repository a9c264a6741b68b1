/*
 * Dianru channel of ChannelAdpter: construction initialises the Dianru offer SDK at once with an
 * app id and the user id from Utils, goin shows that SDK's offer wall, and setListener and select
 * do nothing.
 */
package com.garveren.lock.adapter;

import android.content.Context;

import com.dianru.offer.DianruOffers;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.util.Utils;

/**
 * 点入广告及其管理
 *
 */
public class DianruAdapter extends ChannelAdpter {

	public DianruAdapter(Context context, OfferObject offerObject){
		super(context,offerObject);
		init(context);
	}

	@Override
	public void init(Context context) {
		DianruOffers.init(context, "YOUR_DIANRU_APP_ID", Utils.getUserId(context));
	}

	@Override
	public void setListener(Context context) {

	}

	@Override
	public void goin(Context context) {
		DianruOffers.showOffers(context);
	}

	@Override
	public void select(Context context) {

	}

}
