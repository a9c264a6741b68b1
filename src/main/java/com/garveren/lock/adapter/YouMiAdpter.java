/*
 * Wraps the offers SDK. The constructor runs init, which configures the SDK with the app id and
 * secret, sets the custom user id to "u_" plus the app user id, and reports app launch. goin shows
 * the offer wall, and release reports app exit, so init's setup is in place before any wall is
 * shown.
 */
package com.garveren.lock.adapter;

import android.content.Context;

import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.util.LogHelper;
import com.garveren.lock.util.Utils;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;

public class YouMiAdpter extends ChannelAdpter {
	
	public YouMiAdpter(Context context, OfferObject offerObject){
		super(context,offerObject);
		init(context);
	}
	
	@Override
	public void goin(Context context) {
		OffersManager.getInstance(context).showOffersWall();
	}

	@Override
	public void setListener(Context context) {
	}

	@Override
	public void init(Context context) {
		final String appID = "YOUR_YOUMI_APP_ID";
		final String appSecret = "YOUR_YOUMI_APP_SECRET";
		AdManager.getInstance(context).init(appID, appSecret, false);
		OffersManager.getInstance(context).setCustomUserId("u_"+Utils.getUserId(context));
		OffersManager.getInstance(context).onAppLaunch();
	}
	
	@Override
	public void release(Context context){
		OffersManager.getInstance(context).onAppExit();
	}

	@Override
	public void select(Context context) {
		
	}
	
	/**
	 * Logs under this class's simple name, so a subclass logs under its own name.
	 */
	void Log_I(String msg){
		LogHelper.Log_I(getClass().getSimpleName(), msg);
	}

}
