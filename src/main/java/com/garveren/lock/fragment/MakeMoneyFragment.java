/*
 * Builds a three-tab page: a ViewPager fed by TabAdapter, three title TextViews, and a cursor
 * image under the titles that slides to the selected tab. onCreateView must call InitImageView
 * first, because it sets cursor, bmpW and offset. The page-change listener reads bmpW and offset
 * once, when initPagerViewer constructs it. A tap on a title selects its page, and each page
 * change recolours the titles and animates the cursor from the slot in currIndex.
 */
package com.garveren.lock.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garveren.lock.activity.R;
import com.garveren.lock.adapter.TabAdapter;

/**
 * 赚金币Fragment
 */
public class MakeMoneyFragment extends Fragment{
	private View view;
	private Context context;
    ViewPager pager = null;
    TextView tNewest,tGif,tImageText;
    /**
     * bmpW is the line bitmap's width in pixels. offset is the margin that centres the line within
     * one third of the screen width.
     */
    private int  bmpW, offset = 0;
    /**
     * Index of the last selected page, which is where the next cursor animation starts.
     */
    private int currIndex = 0; 
    private ImageView cursor;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	context = getActivity();
        view = inflater.inflate(R.layout.fragment_make_money, container, false);
        InitImageView();
    	initTextView();
        initPagerViewer();
        return view;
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
    
    /**
	 * 初始化头标
	 */
	private void initTextView() {
		tNewest = (TextView) view.findViewById(R.id.txt_newest);
		tGif = (TextView) view.findViewById(R.id.txt_gif);
		tImageText = (TextView) view.findViewById(R.id.txt_imageText);
		tNewest.setOnClickListener(new MyOnClickListener(0));
		tGif.setOnClickListener(new MyOnClickListener(1));
		tImageText.setOnClickListener(new MyOnClickListener(2));
	}
	
	/**
	 * 初始化ViewPage
	 */
	private void initPagerViewer() {
		pager = (ViewPager)view.findViewById(R.id.viewpage);
		// Uses the child fragment manager because the pages are nested inside this fragment.
		pager.setAdapter(new TabAdapter(getChildFragmentManager()));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

    /** 
     * 页卡切换监听 
     */  
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
         
        /**
         * one is the step between adjacent tab slots. With a 1080 px screen and bmpW 120, offset
         * is 120 and one is 120*2+120 = 360 = 1080/3, and two is 720.
         */
        int one = offset * 2 + bmpW;
        int two = one * 2;
  
        @Override  
        public void onPageSelected(int position) {   
            Animation animation = null;  
            switch (position) {  
            case 0:  
                tNewest.setTextColor(Color.parseColor(getResources().getString(R.color.orange_f44729)));
                tGif.setTextColor(Color.parseColor(getResources().getString(R.color.gray_242424)));
                tImageText.setTextColor(Color.parseColor(getResources().getString(R.color.gray_242424)));
                if (currIndex == 0) {  
                } else {  
                    // Moves from the current slot to x = 0, since position is 0 here. From page 2
                    // with one = 360, that is 720 to 0.
                    animation = new TranslateAnimation(one * currIndex, position, 0, 0);  
                }  
                break;  
                
            case 1:  
                tGif.setTextColor(Color.parseColor(getResources().getString(R.color.orange_f44729)));
                tNewest.setTextColor(Color.parseColor(getResources().getString(R.color.gray_242424)));
                tImageText.setTextColor(Color.parseColor(getResources().getString(R.color.gray_242424)));
                if (currIndex == 0) {  
                    // Coming from page 0, the start is offset rather than 0. With offset 120 and
                    // one 360, the cursor slides from 120 to 360.
                    animation = new TranslateAnimation(offset, one * position, 0, 0);  
                } else if (currIndex == 1) {  
                } else {  
                    animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);  
                } 
                break;  
                
            case 2:  
                tImageText.setTextColor(Color.parseColor(getResources().getString(R.color.orange_f44729)));
                tGif.setTextColor(Color.parseColor(getResources().getString(R.color.gray_242424)));
                tNewest.setTextColor(Color.parseColor(getResources().getString(R.color.gray_242424)));
                if (currIndex == 0) {  
                    animation = new TranslateAnimation(offset, one * position, 0, 0);  
                } else if (currIndex == 2) {  
                } else {  
                    animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);  
                } 
                break;  
            }
            // Updated before the animation starts, so the next selection starts from this page's
            // slot.
            currIndex = position;  
              
            // setFillAfter keeps the cursor at its end position once the 300 ms animation
            // finishes.
            animation.setFillAfter(true);        
            animation.setDuration(300);  
            cursor.startAnimation(animation);  
        }  
      
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
      
        @Override  
        public void onPageScrollStateChanged(int arg0) {  
        }  
    }
  
   /** 
    * 初始化下方横线的位置，页卡切换时横线随之滑动
    */  
	private void InitImageView() {
		cursor = (ImageView) view.findViewById(R.id.cursor);
		// The bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tab_bottom_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The cast above requires the context to be an Activity. The width is the full display
		// width in pixels.
		int screenW = dm.widthPixels;
		// For a 1080 px screen and a 120 px line, this gives (360 - 120) / 2 = 120.
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		// Shifts the cursor image right by offset, so it starts under the first title.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}
	
	
	/** 
	 * 头标点击监听 
	 */  
	public class MyOnClickListener implements View.OnClickListener {  
		/**
		 * Page index 0, 1 or 2, matching the title order set in initTextView.
		 */
		private int index = 0;  
		public MyOnClickListener(int i) {  
			index = i;  
		}  
		
		@Override  
		public void onClick(View v) {  
		    // If the page changes, ViewPager calls onPageSelected, which does the recolouring and
		    // the cursor animation.
		    pager.setCurrentItem(index);  
		}  
	} 
	
	
}
