/*
 * Exposes a JavaScript-callable method to a WebView; each call hands the stored offer to the
 * ActiveService singleton, initialising it before activating.
 */
package com.garveren.lock.interfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.service.ActiveService;

public class ActivtInterface {

	private Context context;
	private OfferObject offer;
	
	public ActivtInterface(Context context, OfferObject offer) {
		this.context = context;
		this.offer = offer;
	}

	@JavascriptInterface
	public void activeOffer() {
		ActiveService activeService = ActiveService.getInstance();
		activeService.init(context, offer);
		activeService.active(offer);
	}
}
