/*
 * Shows the game screen's four tiles and routes each tap. One tile starts PartService's Main part,
 * one deletes a local database and opens ImpVertwoActivity, and two open LotteryActivity with a
 * "type" extra of 3 or 4. addGuideImage adds GuideFragment as a child overlay while the stored
 * GAME_GUIDE item is empty, polling until the root view has a width. GuideFragment writes itself
 * and showAssert back into the parent and stores the GAME_GUIDE item, and hideTheAssert later
 * removes that same instance.
 */
package com.garveren.lock.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garveren.lock.activity.LotteryActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.PartService;
import com.garveren.lock.util.StringUtil;
import com.garveren.spzpart.ImpVertwoActivity;

/**
 * 游戏Fragment
 */
public class GameFragment extends Fragment implements View.OnClickListener{
	private View view;
	private Context context;
	private View rootView;//包含内容的跟布局
	private static final String GAME_GUIDE = "game_guide";
	private Fragment detailsAssertFragment;
	private boolean showAssert = false;
	private LinearLayout game1Layout,game2Layout,guaguaLayout,yaoLayout;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// The activity is kept as context for onClick and addGuideImage, and GuideFragment reads
    	// it through its parent.
    	context = getActivity();
        view = inflater.inflate(R.layout.fragment_game, container, false);
        initView();
        return view;
    }

	private void initView(){
		game1Layout = (LinearLayout)view.findViewById(R.id.game1);
		game2Layout = (LinearLayout)view.findViewById(R.id.game2);
		guaguaLayout = (LinearLayout)view.findViewById(R.id.gua);
		yaoLayout = (LinearLayout)view.findViewById(R.id.yao);
		guaguaLayout.setOnClickListener(this);
		yaoLayout.setOnClickListener(this);
		game1Layout.setOnClickListener(this);
		game2Layout.setOnClickListener(this);
	}
	
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }

	@Override
	public void onClick(View v) {
		// Only the yao and gua cases use this intent. The other cases build or start their own.
		Intent intent = new Intent(context, LotteryActivity.class);
		switch(v.getId()){
		case R.id.game1:
			PartService service = PartService.getInstance(context);
			service.start(PartService.Main, "", context, null);
			break;
		case R.id.game2:
			// 清除旧数据库后再打开
			try {
				context.deleteDatabase("mb.db");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed delete is only printed, so the game activity still opens.
			Intent in = new Intent(context,ImpVertwoActivity.class);
			in.putExtra("game_url", "");
			context.startActivity(in);
			break;
		case R.id.yao://摇摇乐
			intent.putExtra("type", 3);
			startActivity(intent); 
			break;
		case R.id.gua://刮刮乐
			intent.putExtra("type", 4);
			startActivity(intent); 
			break;
		}
	}

	/**
	 * Must run after onCreateView, because getView() supplies the root that the guide is added
	 * into.
	 */
	public void addGuideImage() {
		// An empty value means the guide has not been shown yet. GuideFragment saves a value under
		// this key once it builds its view.
		String game = RequestInterface.getItem(context, GAME_GUIDE);
		if(StringUtil.isEmpty(game)){
			rootView = getView().findViewById(R.id.main);
			final Handler mHandler = new Handler();
			// 等根布局完成测量后再添加引导页
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					// Once the screen is left, the check stops and nothing is committed.
					if (!isAdded()) {
						return;
					}
					// A width of zero means the root is not laid out yet, so the check repeats
					// every 100 ms with no limit. If layout finishes at 650 ms, the checks at 500
					// and 600 fail and the one at 700 adds the guide.
					if (rootView.getWidth() > 0) {
						detailsAssertFragment = new GuideFragment();
						// commitAllowingStateLoss lets the add go through even if the activity
						// state has already been saved, instead of throwing.
						getChildFragmentManager().beginTransaction().add(R.id.main, detailsAssertFragment).commitAllowingStateLoss();
						
					} else {
						mHandler.postDelayed(this, 100);
					}
				}
			}, 500);
		}
		
	}
	
	// 引导页面
	@SuppressLint("ValidFragment")
	public static class GuideFragment extends Fragment{
		/**
		 * A static nested class, so the fragment manager can build it again when the activity is
		 * recreated. It reaches the enclosing GameFragment as its parent fragment and fills the
		 * parent's root (the container). It covers the whole root, and any tap on it removes it.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The cast requires a GameFragment parent, or it throws ClassCastException.
			final GameFragment parent = (GameFragment) getParentFragment();
			// Inflating with a null root drops the layout's own root params, which is why
			// full-size params are set next.
			View view = inflater.inflate(R.layout.guide_game,null);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	
			view.setLayoutParams(params);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent.hideTheAssert();
				}
			});
			// Setting the parent's field here gives hideTheAssert this exact instance, even when
			// the fragment manager built it rather than addGuideImage.
			parent.detailsAssertFragment = this;
			parent.showAssert = true;
			// Key and value are both GAME_GUIDE, so the value addGuideImage reads back is
			// non-empty and no second guide is added.
			RequestInterface.saveItemJ(parent.context, GAME_GUIDE,GAME_GUIDE);
			return view;
		}
	}
	
	private void hideTheAssert() {
		// Needs detailsAssertFragment to be set, which happens once GuideFragment has built its
		// view.
		getChildFragmentManager().beginTransaction().remove(detailsAssertFragment).commit();
		showAssert = false;
	}
}
