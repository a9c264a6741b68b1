/*
 * Builds the bottom control block of the lock screen by stacking three layers in one
 * RelativeLayout: an animated arrow strip, the draggable LockPart and the PointPart labels. init
 * creates LockPart first because the arrow strip and PointPart size themselves from its public
 * measurements, and setLp runs after init because the block's height is read from the arrow strip.
 */
package com.garveren.lock.show.part;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garveren.lock.activity.R;
import com.garveren.lock.show.LockPage;
import com.garveren.lock.util.LogHelper;
import com.garveren.lock.util.PhoneUtil;

/**
 * 主面板，负责中央部分，其实所有可滑动区域的处理
 */
public class MainPart extends RelativeLayout {
    /**
     * 中心解锁部分
     */
    public LockPart lockpart;
    /**
     * 第三块区域，只有一个功能，用来提示当前的
     */
    public PointPart pointpart;
    /**
     * 显示箭头动画的面板
     */
    private RelativeLayout arrowpart;
    /**
     * Frame animation started as soon as the arrow strip is built.
     */
    private AnimationDrawable animationDrawable;

    private Context context;
    private int lockpartid = 100001;
    /**
     * 屏幕的宽度
     */
    public int screenWidth;

    /**
     * 主导航页
     */
    private LockPage page;

    public MainPart(Context context, LockPage page) {
        super(context);
        this.context = context;
        this.page = page;
        init();
        setLp();
    }

    /**
     * 设置mainpart的layoutparams
     */
    private void setLp() {
        // The arrow strip is lockPartHeight tall, so this block matches the lock strip's height,
        // raised from the bottom by PhoneUtil.getFitHeight(context, 100).
        int height = arrowpart.getLayoutParams().height;

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                height);
        lp.setMargins(0, 0, 0, PhoneUtil.getFitHeight(context, 100));
        lp.addRule(ALIGN_PARENT_BOTTOM);
        setLayoutParams(lp);
    }

    private void init() {
        int[] resolution = PhoneUtil.getResolution(context);
        screenWidth = resolution[0];
        lockpart = new LockPart(context, 0, page);
        pointpart = new PointPart(context, lockpart, 0);
        arrowpart = new RelativeLayout(context);
        setArrowPartLp(arrowpart);
        // Children added later draw on top, so the labels cover the lock strip, which covers the
        // arrows.
        addView(arrowpart);
        addView(lockpart);
        addView(pointpart);
    }

    public void setArrowPartLp(RelativeLayout arrowpart) {
        LayoutParams arrowpartlp = new LayoutParams(LayoutParams.MATCH_PARENT,
                lockpart.lockPartHeight);
        arrowpartlp.addRule(ALIGN_PARENT_BOTTOM);
        arrowpart.setLayoutParams(arrowpartlp);

        ImageView arrowview = new ImageView(context);
        // Leaves margin plus one lock width free at each side, which is where LockPart's side
        // icons sit. With a 720 screen: 720 - 2 * margin - 288 wide and 180 / 10 = 18 high.
        LayoutParams arrowviewlp = new LayoutParams(screenWidth - 2 * lockpart.margin
                - 2 * lockpart.lockWidth, lockpart.lockPartHeight / 10);
        arrowviewlp.addRule(CENTER_IN_PARENT);
        arrowview.setLayoutParams(arrowviewlp);
        animationDrawable = (AnimationDrawable) getResources().getDrawable(
                R.anim.arrow_anim);
        arrowview.setBackgroundDrawable(animationDrawable);
        arrowpart.addView(arrowview);

        animationDrawable.start();
    }

    void Log_I(String log) {
        LogHelper.Log_I(getClass().getSimpleName(), log);
    }

}
