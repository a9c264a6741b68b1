/*
 * A channel adapter whose overridden hooks are all empty: construction only hands the context and
 * offer to ChannelAdpter, and each hook call does nothing.
 */
package com.garveren.lock.adapter;

import android.content.Context;

import com.garveren.lock.entity.OfferObject;

/**
 * 测试广告及其管理
 *
 */
public class TestAdapter extends ChannelAdpter{
	
	public TestAdapter(Context context, OfferObject offerObject){
		super(context,offerObject);
	}

	@Override
	public void init(Context context) {

	}

	@Override
	public void setListener(Context context) {
		
	}

	@Override
	public void goin(Context context) {
		
	}

	@Override
	public void release(Context context) {
		
	}

	@Override
	public void select(Context context) {
		
	}

}
