/*
 * Holds one ad view inside two layers: ad_container, which holds the ad, and reflactView, a cover
 * over it. The config's isCanActive decides whether the cover shows and whether it swallows
 * touches. init runs from the constructor and again on each setConfig. Changes to visibility and
 * removal are posted to the main looper.
 */
package com.garveren.lock.show;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.garveren.lock.activity.R;
import com.garveren.lock.entity.ImpVertwoConfig;

@SuppressLint("ClickableViewAccessibility")
public class ImpVerTwoAdContainer extends RelativeLayout{
	private RelativeLayout ad_container,reflactView;
	private int adv;
	private ImpVertwoConfig config;
	public ImpVerTwoAdContainer(Context context,ImpVertwoConfig config,int adv){
		super(context);
		inflate(context,R.layout.impvertwoadcontainer,this);
		this.config = config;
		this.adv = adv;
		getElement();
		init();
	}
	private void getElement() {
		ad_container = (RelativeLayout) findViewById(R.id.ad_container);
		reflactView = (RelativeLayout) findViewById(R.id.ad_reflact);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void init() {
		// With a null config the cover keeps its inflated visibility and gets no touch listener.
		if(config != null){
			final boolean canActive = config.isCanActive();
			// 不可激活时显示遮挡层并拦截触摸
			final int vis = canActive?View.GONE:View.VISIBLE;
			// Posting keeps the visibility change on the main thread, even when init is called
			// from another thread.
			new Handler(getContext().getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					reflactView.setVisibility(vis);
				}
			});
			reflactView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.i("SPZ_", "adv:"+adv+",canActive:"+canActive);
					return !canActive;
				}
			});
		}
	}
	/**添加广告*/
	public void addAD(View view){
		ad_container.addView(view, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	/**移除广告*/
	public void removeAD(int adv){
		// The adv argument is not read. After the ads are cleared, every child of a ViewGroup
		// parent is removed, this container among them.
		new Handler(getContext().getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ad_container.removeAllViews();
				ViewParent parent = getParent();
				if(parent instanceof ViewGroup){
					((ViewGroup) parent).removeAllViews();
				}
			}
		});
	}
	/**设置广告配置*/
	public void setConfig(ImpVertwoConfig config){
		this.config = config;
		init();
	}
	/**获取广告配置*/
	public ImpVertwoConfig getConfig(){
		return config;
	}
}
