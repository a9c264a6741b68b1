/*
 * Two small white labels at the bottom of the lock block: the left one, pointshow, starts without
 * text, and the right one reads unlock. Both are dragWidth wide and inset by LockPart's margin, so
 * they line up with the side icons that LockPart places with the same width and margin. The
 * LockPart passed in must therefore be fully built before this constructor runs.
 */
package com.garveren.lock.show.part;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garveren.lock.util.PhoneUtil;

public class PointPart extends RelativeLayout {
	Context context;
	LockPart lockpart;
	int textSize;
	public TextView pointshow;
	TextView lockshow;

	public PointPart(Context context, LockPart lockpart, int powerpartid) {
		super(context);
		this.context = context;
		this.lockpart = lockpart;
		init();
		setLp();
	}

	/**
	 * 设置pointpart的layoutparams
	 */
	private void setLp() {

		int height = PhoneUtil.getFitHeight(context, 30);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.setMargins(0, 0, 0, PhoneUtil.getFitHeight(context, 10));
		setLayoutParams(lp);

	}

	private void init() {

		int screenWidth = PhoneUtil.getResolution(context)[0];

		// 10 for screens narrower than 720 pixels, 13 otherwise; setTextSize reads the value as
		// sp.
		textSize = (screenWidth >= 720) ? 13 : 10;

		pointshow = new TextView(context);
		pointshow.setGravity(Gravity.CENTER);
		pointshow.setTextColor(Color.WHITE);
		pointshow.setTextSize(textSize);

		LayoutParams pointlp = new LayoutParams(lockpart.dragWidth,
				LayoutParams.MATCH_PARENT);
		pointlp.addRule(ALIGN_PARENT_LEFT);
		pointlp.setMargins(lockpart.margin, 0, 0, 0);
		pointshow.setLayoutParams(pointlp);

		lockshow = new TextView(context);
		lockshow.setGravity(Gravity.CENTER);
		lockshow.setTextColor(Color.WHITE);
		lockshow.setText("unlock");
		lockshow.setTextSize(textSize);

		LayoutParams locklp = new LayoutParams(lockpart.dragWidth,
				LayoutParams.MATCH_PARENT);
		locklp.setMargins(0, 0, lockpart.margin, 0);
		locklp.addRule(ALIGN_PARENT_RIGHT);
		lockshow.setLayoutParams(locklp);

		addView(pointshow);
		addView(lockshow);
	}

}
