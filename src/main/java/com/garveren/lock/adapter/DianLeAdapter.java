/*
 * Dianle channel of ChannelAdpter: the constructor initialises the Dianle offer SDK at once with
 * an app id and the user id from Utils, goin opens that SDK's offer wall, and setListener and
 * select do nothing.
 */
package com.garveren.lock.adapter;

import android.content.Context;

import com.dianle.offer.DianleOffers;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.util.Utils;

/**
 * 点乐广告及其管理
 *
 */
public class DianLeAdapter extends ChannelAdpter {

	public DianLeAdapter(Context context, OfferObject offerObject){
		super(context,offerObject);
		init(context);
	}

	@Override
	public void init(Context context) {
		DianleOffers.init(context, "YOUR_DIANLE_APP_ID", Utils.getUserId(context));
	}

	@Override
	public void setListener(Context context) {

	}

	@Override
	public void goin(Context context) {
		DianleOffers.showOffers(context);
	}

	@Override
	public void select(Context context) {

	}

}
