package com.garveren.lock.adapter;

import android.content.Context;

import com.garveren.lock.entity.OfferObject;

/**
 * 广告渠道适配器基类：每个渠道的积分墙经由子类初始化、进入和释放
 *
 */
public abstract class ChannelAdpter {

	protected OfferObject offerObject;

	/**
	 * Only keeps the offer; init is not called here, a channel that needs it calls it itself.
	 */
	public ChannelAdpter(Context context, OfferObject offerObject) {
		this.offerObject = offerObject;
	}

	public abstract void init(Context context);

	public abstract void setListener(Context context);

	public abstract void goin(Context context);

	public abstract void select(Context context);

	public void release(Context context) {

	}
}
