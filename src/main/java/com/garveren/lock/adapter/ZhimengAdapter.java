/*
 * Initializes the offer SDK at construction with an app id and the user id. On goin it waits one
 * second, then asks SetScoreWall whether the score wall is available. Only when that returns true
 * is a GetScoreWall created, stored in scoreWall and its get called, so each successful goin
 * replaces the stored wall.
 */
package com.garveren.lock.adapter;

import android.content.Context;

import com.ZMAD.offer.init.AdManager;
import com.ZMAD.offer.score.GetScoreWall;
import com.ZMAD.offer.score.SetScoreWall;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.util.Utils;

/**
 * 智盟广告及其管理
 * 
 * 
 */
public class ZhimengAdapter extends ChannelAdpter{
	
	private GetScoreWall scoreWall;
	
	public ZhimengAdapter(Context context, OfferObject offerObject){
		super(context,offerObject);
		init(context);
	}

	@Override
	public void init(Context context) {
		AdManager am = new AdManager(context, "YOUR_ZHIMENG_APP_ID", Utils.getUserId(context));
		am.init();
	}

	@Override
	public void setListener(Context context) {
		
	}

	@Override
	public void goin(Context context) {
		try {
			// Blocks the calling thread for one second before the wall check.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		SetScoreWall sw = new SetScoreWall();
		boolean ss = sw.ScoreWallManager(context);
		if (ss==true){
				scoreWall = new GetScoreWall();
				scoreWall.get(context);
		}
	}

	@Override
	public void release(Context context) {
		
	}

	@Override
	public void select(Context context) {
		
	}

}
