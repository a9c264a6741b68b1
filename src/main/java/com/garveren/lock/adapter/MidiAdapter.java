/*
 * Midi channel of ChannelAdpter: the constructor initialises the Midi offer SDK at once with an
 * app id and the user id from Utils, goin opens that SDK's offer wall, and setListener and select
 * do nothing.
 */
package com.garveren.lock.adapter;

import android.content.Context;

import com.midi.offer.MidiOffers;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.util.Utils;

/**
 * 米迪广告及其管理
 *
 */
public class MidiAdapter extends ChannelAdpter {

	public MidiAdapter(Context context, OfferObject offerObject){
		super(context,offerObject);
		init(context);
	}

	@Override
	public void init(Context context) {
		MidiOffers.init(context, "YOUR_MIDI_APP_ID", Utils.getUserId(context));
	}

	@Override
	public void setListener(Context context) {

	}

	@Override
	public void goin(Context context) {
		MidiOffers.showOffers(context);
	}

	@Override
	public void select(Context context) {

	}

}
