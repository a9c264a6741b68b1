package com.garveren.lock.adapter;

import android.content.Context;

import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.service.ActiveService;
import com.garveren.lock.util.PhoneUtil;

import ecom.easou.mads.offerwall.OfferWalls;

public class YiSouAdapter extends ChannelAdpter{

	public YiSouAdapter(Context context,OfferObject offerObject) {
		super(context,offerObject);
	}

	@Override
	public void init(Context context) {
		OfferWalls.setPublisherId("YOUR_PUBLISHER_ID");
	}

	@Override
	public void release(Context context) {

	}

	@Override
	public void goin(Context context) {
		OfferWalls.showOfferWallActivity(context);
	}

	@Override
	public void setListener(Context context) {
		
	}

	@Override
	public void select(Context context) {
		// The whole balance is recorded as the price. It is deducted and the toast shown only when
		// it is positive and apiActive accepts it; otherwise the points stay for later calls.
		int points = OfferWalls.getPoints(context);
		if(offerObject!=null){
			offerObject.setPrice(points);
			if(points>0 && ActiveService.getInstance().apiActive(offerObject)){
				OfferWalls.subPoints(context, points);
				PhoneUtil.showToast(context, "恭喜您获得了"+points+"积分");
			}
		}
	}

}
