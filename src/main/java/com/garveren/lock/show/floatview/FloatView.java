/*
 * Shows a floating overlay button that reflects the offer currently held by LockService. Tapping
 * it opens an ad page, and dragging it asks for a new offer. One instance is kept in a static
 * field. The constructor picks a background from the current offer, builds the overlay layout
 * params and registers a receiver for three offer broadcasts that keep the background in step.
 * Moves change params in place and are applied through updateViewPosition, which needs the view
 * attached to the window manager. relase must be called to unregister the receiver and clear the
 * instance.
 */
package com.garveren.lock.show.floatview;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.garveren.lock.activity.ActiveActivity;
import com.garveren.lock.activity.ImpAdActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.activity.SPZApplication;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.service.LockService;
import com.garveren.lock.util.LogHelper;
import com.garveren.lock.util.PhoneUtil;

/**
 * 屏幕悬浮view
 *
 */
public class FloatView extends Button {

	private WindowManager windowManager;

	/**
	 * Overlay position and size; dragging and gotoNewPosition change x and y in place, then
	 * updateViewPosition applies them.
	 */
	private WindowManager.LayoutParams params;

	public static int viewWidth;

	public static int viewHeight;

	/**
	 * The single instance handed out by getFloatView and cleared by relase.
	 */
	static FloatView floatView;

	private static OfferReceiver offerReceiver;// 注册接收广播

	/**
	 * Static and overwritten on construction; used for the receiver, main-thread handlers and the
	 * Service cast in updateViewPosition.
	 */
	static Context context;

	/**
	 * Synchronized, so two first calls cannot build two views that each register a receiver; later
	 * calls ignore their context argument.
	 */
	public static synchronized FloatView getFloatView(Context context) {
		if (floatView == null) {
			floatView = new FloatView(context);
		}
		return floatView;
	}

	private FloatView(Context context) {
		super(context);
		this.context = context;
		// 获取WindowManager
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// 获取LockService中的offer
		LockService lockService = LockService.getLockService(context);
		OfferObject offer = lockService.getOfferobject();
		showOffer(offer);
		params = new WindowManager.LayoutParams();
		// A system alert window floats over other apps; the flags let touches outside pass through
		// and keep key focus away from the button.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// The same scaled value is used for both sides, so the button is square.
		int width = 80;
		params.width = PhoneUtil.getFitWidth(context, width);
		params.height = PhoneUtil.getFitWidth(context, width);
		init();
	}

	private void init() {
		// 注册offer广播，更新悬浮框背景
		IntentFilter filter = new IntentFilter();
		filter.addAction("spz_getoffer");
		filter.addAction("spz_useroffer");
		filter.addAction("faile_getoffer");
		offerReceiver = new OfferReceiver();
		context.registerReceiver(offerReceiver, filter);
	}

	// 取消注册广播，置空
	public void relase() {
		if (offerReceiver != null) {
			try {
				context.unregisterReceiver(offerReceiver);
				LogI("FloatView取消注册offerReceiver广播");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// After this, the next getFloatView builds a new view and registers a new receiver.
		floatView = null;
	}

	int lastX, lastY;

	/**
	 * Window position at ACTION_DOWN; moves are added to this so the button follows the finger
	 * without drift.
	 */
	int paramX, paramY;

	// 点击/触摸到悬浮框的处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			paramX = params.x;
			paramY = params.y;
			break;
		case MotionEvent.ACTION_UP:
			// Tap or drag: down at (200,300) and up at (203,298) differ by less than 5 on both
			// axes, so it is a tap; up at (260,300) is a drag.
			if (Math.abs(event.getRawX() - lastX) < 5
					&& Math.abs(event.getRawY() - lastY) < 5) {
				toActiveActivity(context);
			} else {
				LockService lockService = LockService.getLockService(context);
				OfferObject offerObj = lockService.getOfferobject();
				if (offerObj == null) {
					setBackgroundResource(R.drawable.float_view_null);
				}
				LogI("触发条件，调用startGetOffer");
				// The result arrives later as a spz_getoffer or faile_getoffer broadcast, handled
				// by OfferReceiver.
				lockService.startGetOffer(System.currentTimeMillis());
				gotoNewPosition();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			// Example: down at raw (200,300) with params (10,20), moved to (230,290), gives params
			// (40,10).
			params.x = paramX + dx;
			params.y = paramY + dy;
			// 更新悬浮窗位置
			try {
				updateViewPosition();
			} catch (Exception e) {
				Log.e("TAG", e.getMessage());
			}
			break;
		}

		// Every event is consumed, so a tap is detected here in ACTION_UP rather than by a click
		// listener.
		return true;
	}

	/**
	 * 跳转广告页面
	 * 
	 * @param context
	 */
	private void toActiveActivity(Context context) {
		LockService lockService = LockService.getLockService(context);
		OfferObject offerobj = lockService.getOfferobject();
		if (offerobj != null && offerobj.isHaveAd()) {
			LogI("有广告，进行跳转");
			// Finishes any open ActiveActivity so only one stays open.
			Activity activeActivity = SPZApplication.getInstance()
					.getActivityMap().get("ActiveActivity");
			if (activeActivity != null) {
				activeActivity.finish();
			}
			Intent i = new Intent();
			// Needed because the context here may be a Service rather than an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int id = offerobj.getAdv();
			// Ids 40000 to 49999 (for example 40012 / 10000 = 4) open ImpAdActivity without the
			// offer; other ids pass the offer to ActiveActivity.
			if (id / 10000 == 4) {
				i.setClass(context, ImpAdActivity.class);
			} else {
				i.setClass(context, ActiveActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("offer", offerobj);
				i.putExtras(b);
			}
			context.startActivity(i);
			setBackgroundResource(R.drawable.float_view_null);
			lockService.notiUseOffer();
		} else {// 无广告
			setBackgroundResource(R.drawable.float_view_null);
			Toast.makeText(context, "暂无广告，请拖动图标进行获取！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public WindowManager.LayoutParams getWindowParams() {
		return params;
	}

	private void showOffer(OfferObject offerobject) {
		if (offerobject != null && offerobject.isHaveAd()) {
			// act 1 gives the register icon for adv 10001 and the single icon otherwise; act 2
			// gives download; other acts give the 2048 icon for ids 40000 to 49999 and the wall
			// icon otherwise.
			int state = offerobject.getAct();
			if (state == 1) {
				if (offerobject.getAdv() == 10001) {
					setBackgroundResource(R.drawable.float_view_register);
				} else {
					setBackgroundResource(R.drawable.float_view_one);
				}
			} else if (state == 2) {
				setBackgroundResource(R.drawable.float_view_download);
			} else {
				int id = offerobject.getAdv();
				if (id / 10000 == 4) {
					setBackgroundResource(R.drawable.game2048_float_view);
				} else {
					setBackgroundResource(R.drawable.float_view_wall);
				}
			}
		} else {
			noAdForBackGround();
			LogI("收到广告为空或offer中无广告列表");
		}

	}

	private void noAdForBackGround() {
		setBackgroundResource(R.drawable.float_view);
		// 延迟3s后置空背景
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					new Handler(context.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							setBackgroundResource(R.drawable.float_view_null);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 打印log
	 * 
	 * @param log
	 */
	public void LogI(String log) {
		LogHelper.Log_I(getClass().getSimpleName(), log);
	}

	class OfferReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("spz_getoffer")) {
				LogI("收到广播获取到了offer");
				LockService lockService = LockService
						.getLockService(context);
				OfferObject offerobject = lockService.getOfferobject();
				showOffer(offerobject);
			} else if (intent.getAction().equals("spz_useroffer")) {
				LogI("收到广播消耗掉广告");
				setBackgroundResource(R.drawable.float_view_null);
			}else if(intent.getAction().equals("faile_getoffer")){
				noAdForBackGround();
			}
		}
	}

	/**
	 * 随机移动到新位置，靠近屏幕边缘时反向移动
	 */
	public void gotoNewPosition() {
		// The edge checks below treat params x and y as offsets from the screen centre.
		int halfscreenwidth = PhoneUtil.getResolution(FloatView.context)[0] / 2;
		int halfscreenheight = PhoneUtil.getResolution(FloatView.context)[1] / 2;

		// Each axis starts in [-100, 99] and is pushed away from zero by 100, so a jump is 100 to
		// 199 pixels.
		int x = (int) (Math.random() * 200) - 100;
		int y = (int) (Math.random() * 200) - 100;
		if (x >= 0) {
			x = x + 100;
		} else {
			x = x - 100;
		}
		if (y >= 0) {
			y = y + 100;
		} else {
			y = y - 100;
		}

		WindowManager.LayoutParams l = this.getWindowParams();
		// Bounce example: with half width 360 and l.x = -300, 60 < 120, so a leftward jump turns
		// rightward.
		if ((l.x + halfscreenwidth) < 120 && x < 0) {
			x = x * (-1);
		}
		if ((halfscreenwidth - l.x) < 120 && x > 0) {
			x = x * (-1);
		}
		if ((halfscreenheight - l.y) < 120 && y > 0) {
			y = y * (-1);
		}
		if ((l.y + halfscreenheight) < 120 && y < 0) {
			y = y * (-1);
		}
		// Ten equal steps; x = 157 gives 15 per step, 150 in total, because integer division drops
		// the remainder.
		final int x_unit = x / 10;
		final int y_unit = y / 10;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Params change on this background thread, and each update is posted to the main
				// thread about 10 ms apart.
				for (int i = 9; i >= 0; i--) {
					final WindowManager.LayoutParams l1 = FloatView.this
							.getWindowParams();
					l1.x += x_unit;
					l1.y += y_unit;
					new Handler(FloatView.context.getMainLooper())
							.post(new Runnable() {
								@Override
								public void run() {
									FloatView.this.updateViewPosition();
								}
							});
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 更新view位置
	 */
	private void updateViewPosition() {
		try {
			windowManager.updateViewLayout(this, params);
		} catch (Exception e) {
			// If the update fails, the owning service is stopped; this cast needs the stored
			// context to be a Service.
			Service s = (Service) context;
			s.stopSelf();
		}
	}
}
