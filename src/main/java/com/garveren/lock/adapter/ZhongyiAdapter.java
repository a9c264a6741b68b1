/*
 * Initializes the offer SDK at construction with an app id and the userId read from SPZService,
 * then opens the offer list on goin. setListener and select are empty, and release is not
 * overridden here.
 */
package com.garveren.lock.adapter;

import android.content.Context;

import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.service.SPZService;
import com.zy.phone.SDKInit;

/**
 * 至益广告及其管理
 * 
 */
public class ZhongyiAdapter extends ChannelAdpter {

	public ZhongyiAdapter(Context context, OfferObject offerObject) {
		super(context, offerObject);
		init(context);
	}
	
	@Override
	public void init(Context context){
		SDKInit.initAd(context,"YOUR_ZHONGYI_APP_ID", new SPZService(context).getData("userId"));
	}

	@Override
	public void goin(Context context) {
		SDKInit.initAdList(context);
	}

	@Override
	public void setListener(Context context) { }

	@Override
	public void select(Context context) { }

}
