/*
 * Builds one scratch card: a background chosen by prize amount with a RubblerShow laid over it,
 * both sized from a 650 by 200 design and centered. The handler passed in goes straight to
 * RubblerShow. The constructor sets sizes and background before beginRubbler starts the scratch
 * layer.
 */
package com.garveren.lock.show.lottery.lotterypart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.garveren.lock.activity.R;
import com.garveren.lock.util.PhoneUtil;

@SuppressLint("ViewConstructor")
public class LotterView extends RelativeLayout {
	
	RelativeLayout rubblerBG;
	RubblerShow rubblerShow;

	Context context;

	int rubblerBGId=10001;

	int getRewardId=10002;

	Handler handler;


	int level;
	
	public LotterView(Context context,int levle,Handler handler) {
		super(context);
		this.context=context;
		this.handler=handler;
		getElement();
		setElementLP();
		setElementStyle(levle);
		setElement();
	}


	private void getElement(){
		rubblerBG=new RelativeLayout(context);
		rubblerShow=new RubblerShow(context,handler);
		rubblerBG.setId(rubblerBGId);
		rubblerBG.addView(rubblerShow);
		this.addView(rubblerBG);
	}

	private void setElementLP(){
		LayoutParams lp;
		// PhoneUtil scales these design values to the screen, and the same params object is given
		// to both views.
		int fitWidth=PhoneUtil.getFitWidth(context,650);
		int fitHeight=PhoneUtil.getFitHeight(context,200);
		lp=new RelativeLayout.LayoutParams(fitWidth, fitHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rubblerBG.setLayoutParams(lp);
		rubblerShow.setLayoutParams(lp);
	}

	/**
	 * Maps the prize amount to a background; for example, 500 maps to rewardlevel1 and 0 to
	 * rewardlevel7. Any other value leaves the card without a background.
	 */
	private void setElementStyle(int level){
		switch (level) {
		case 5:
			rubblerBG.setBackgroundResource(R.drawable.rewardlevel6);
			break;
		case 10:
			rubblerBG.setBackgroundResource(R.drawable.rewardlevel5);
			break;
		case 20:
			rubblerBG.setBackgroundResource(R.drawable.rewardlevel4);
			break;
		case 30:
			rubblerBG.setBackgroundResource(R.drawable.rewardlevel3);
			break;
		case 50:
			rubblerBG.setBackgroundResource(R.drawable.rewardlevel2);
			break;
		case 500:
			rubblerBG.setBackgroundResource(R.drawable.rewardlevel1);
			break;
		case 5000:
			rubblerBG.setBackgroundResource(R.drawable.rewardlevel0);
			break;
		case 0:
			rubblerBG.setBackgroundResource(R.drawable.rewardlevel7);
		default:
			break;
		}
	}
	private void setElement(){
		rubblerShow.beginRubbler(Color.parseColor("#d3d3d3"),30,10);
	}
}
