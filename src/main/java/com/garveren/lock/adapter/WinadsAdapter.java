/*
 * Registers the user with the ad-offer SDK at construction and opens its offer wall on goin. The
 * id given to AdManager.setUserID joins the device id and the app user id with an underscore, so
 * device "abc" and user "42" give "abc_42".
 */
package com.garveren.lock.adapter;

import android.content.Context;

import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.Utils;
import com.winad.android.offers.AdManager;

/**
 * Winad广告及其管理
 *
 */
public class WinadsAdapter extends ChannelAdpter {

	private String unit = "分"; // 默认单位

	public WinadsAdapter(Context context, OfferObject offerObject){
		super(context,offerObject);
		init(context);
	}

	@Override
	public void init(Context context) {
		String userId = Utils.getUserId(context);
		AdManager.setUserID(context, PhoneUtil.getDeviceId(context) + "_" + userId);
	}

	@Override
	public void setListener(Context context) {
		
	}

	@Override
	public void release(Context context) {
		
	}

	@Override
	public void goin(Context context) {
		AdManager.showAdOffers(context);
	}

	@Override
	public void select(Context context) {
		
	}


}
