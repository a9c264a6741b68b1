/*
 * Shows a first-run guide: a ViewFlipper of three full-size pictures with a GridView of page
 * markers below it. Touches on the flipper go through the inner listener to a GestureDetector. A
 * horizontal fling steps the flipper back or forward and moves the adapter's currentIndex the same
 * way, then redraws the markers. A leftward fling on the last page opens MainActivity and finishes
 * the host activity. The Context passed in must be an Activity, and picture ids are found by name
 * on R.drawable through reflection.
 */
package com.garveren.lock.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.garveren.lock.activity.MainActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.show.adapter.GridViewAdapter;
import com.garveren.lock.util.PhoneUtil;

import java.lang.reflect.Field;

/*
 *第一次启动程序时的画面
 */

public class FirstStartPage extends RelativeLayout {

	private Context context;
	private ViewFlipper imgshow;
	private GridView gridview;
	private OnFlingListen onFlingListen;
	private Activity activity;
	private GestureDetector detector;
	private GridViewAdapter gridViewAdapter;
	int currentIndex_;
	
	public FirstStartPage(Context context) {
		super(context);
		this.context = context;
		// The cast fails for a non-Activity context; this reference is what startToMainActivity
		// finishes.
		activity = (Activity) context;

		inflate(context, R.layout.startpage, this);
		imgshow = (ViewFlipper) findViewById(R.id.imgshow);
		gridview = (GridView) findViewById(R.id.gridview);

		onFlingListen = new OnFlingListen();
		// One OnFlingListen object is both the flipper's touch listener and this detector's
		// gesture listener, so its onTouch feeds events to the detector, which calls back its
		// onFling.
		detector = new GestureDetector(onFlingListen);

		// Must follow the findViewById calls, since init fills imgshow and gridview.
		init();
	}

	private void init() {
		setImgShow();
		setGridView();
	}

	// 设置引导页顶部的介绍页
	private void setImgShow() {

		// Builds pages from the drawables img0, img1 and img2. Each ImageView is wrapped in its
		// own RelativeLayout so its centring and bottom rules apply, and is added at index i so
		// flipper order matches marker order.
		for (int i = 0; i < 3; i++) {
			ImageView img = new ImageView(context);
			String imgname = "img" + i;
			int imgId = getImgId(imgname);
			img.setBackgroundResource(imgId);
			RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			img.setLayoutParams(imgLayoutParams);

			RelativeLayout imgContainer = new RelativeLayout(context);
			imgContainer.addView(img);

			imgshow.addView(imgContainer, i);
		}
		imgshow.setOnTouchListener(onFlingListen);
		// onTouch returns false, so the flipper's own touch handling still runs; being
		// long-clickable lets it take the down event and keep getting the rest of the gesture the
		// detector needs.
		imgshow.setLongClickable(true);
	}

	// 设置引导页底部的指示
	private void setGridView()  {
	
		gridViewAdapter = new GridViewAdapter(context);
		gridview.setAdapter(gridViewAdapter);
		// The grid is one sixth of getResolution(context)[0] wide, for example 720 / 6 = 120, and
		// sits 30 scaled units above the bottom.
		RelativeLayout.LayoutParams lpgridview = new RelativeLayout.LayoutParams(
				PhoneUtil.getResolution(context)[0] / 6,
				LayoutParams.WRAP_CONTENT);
		lpgridview.setMargins(0, 0, 0, PhoneUtil.getFitHeight(context, 30));
		lpgridview.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpgridview.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		gridview.setLayoutParams(lpgridview);
		Bitmap radio = BitmapFactory
				.decodeResource(getResources(), R.drawable.radio);
		// Each column is as wide as the decoded radio bitmap, with one column per page.
		int width = radio.getWidth();
		gridview.setColumnWidth(width);
		gridview.setNumColumns(3);
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		
	}

	class OnFlingListen implements OnTouchListener, GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only the x of the start and end events is compared, so speed and vertical movement
			// are ignored, and equal x does nothing.
			if (e2.getX() > e1.getX()) {
				if (imgshow.getDisplayedChild() != 0) {
					imgshow.setInAnimation(context, R.anim.in_left_right);
					imgshow.setOutAnimation(context, R.anim.out_left_right);
					imgshow.showPrevious();
					// Keeps the marker index equal to the displayed child; invalidating makes the
					// grid rebuild so the marker for the new page is drawn.
					gridViewAdapter.currentIndex--;
					gridViewAdapter.notifyDataSetInvalidated();
				}
			} else if (e2.getX() < e1.getX()) {
				if (imgshow.getDisplayedChild() != imgshow.getChildCount() - 1) {
					imgshow.setInAnimation(context, R.anim.in_right_left);
					imgshow.setOutAnimation(context, R.anim.out_right_left);
					imgshow.showNext();
					gridViewAdapter.currentIndex++;
					gridViewAdapter.notifyDataSetInvalidated();
				} else {
					// 已是最后一页，继续左滑进入主界面
					startToMainActivity();
				}

			}
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			detector.onTouchEvent(ev);
			return false;
		}

	}

	// 跳转到MainActivity
	private void startToMainActivity() {
		Intent i = new Intent();
		i.setClass(context, MainActivity.class);
		context.startActivity(i);
		activity.finish();
	}

	/**
	 * Reads the static int field called imgname from R.drawable. The argument to getInt is ignored
	 * for a static field. Any failure is logged and the id for img0 is returned in its place.
	 */
	private int getImgId(String imgname) {
		Class<R.drawable> draw = R.drawable.class;
		Field field;
		int i;
		try {
			field = draw.getDeclaredField(imgname);
			i = field.getInt(imgname);
		} catch (Exception e) {
			Log_E("\u627e\u4e0d\u5230\u8be5\u56fe\u7247:" + imgname);
			i = getImgId("img0");
		}

		return i;
	}

	/**
	 * Logs at error level under the tag "TEST".
	 */
	void Log_E(String log) {
		Log.e("TEST", log);
	}

}
