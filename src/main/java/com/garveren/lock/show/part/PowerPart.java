/*
 * Draws a thin gradient bar along the bottom whose width tracks the battery level. The constructor
 * registers a receiver for battery-change broadcasts on the given context; each broadcast
 * recomputes showwidth and invalidates, and onDraw paints a rect of that width. The bar starts at
 * full width until the first broadcast, which for this sticky broadcast arrives soon after
 * registration.
 */
package com.garveren.lock.show.part;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.BatteryManager;
import android.util.Log;
import android.widget.RelativeLayout;

import com.garveren.lock.util.PhoneUtil;

/**
 * 显示电量的powerpart，也就是底下的渐变part
 *
 */
public class PowerPart extends RelativeLayout {
	private Context context;
	private int screenWidth;
	private int height;
	private int showwidth;
	private Rect mRect;
	public PowerReceiver receiver;

	public PowerPart(Context context) {
		super(context);
		this.context = context;
		// Without this a layout skips onDraw and the bar would never be painted.
		setWillNotDraw(false);
		init();
	}

	private void init() {
		screenWidth = PhoneUtil.getResolution(context)[0];
		// One pixel of height per 320 pixels of width: 2 on a 720-wide screen, and 0 below 320
		// because of integer division.
		height = screenWidth / 320;
		showwidth = screenWidth;
		setLayout();
		registerPowerReceiver();
	}

	private void setLayout() {

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		setLayoutParams(lp);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mRect = new Rect();
		mRect.set(0, 0, showwidth, height);
		Paint paint = new Paint();
		int color1 = Color.parseColor("#f1c40f");
		int color2 = Color.parseColor("#f39c12");
		// The gradient always spans the full screen width while the rect spans only showwidth, so
		// a partly drained bar shows the left part of the colour ramp rather than a compressed
		// one.
		LinearGradient lg = new LinearGradient(0, 0, screenWidth, 0, color1, color2, Shader.TileMode.CLAMP);
		paint.setShader(lg);
		canvas.drawRect(mRect, paint);
	}

	/**
	 * 初始化获取电量
	 */
	public void registerPowerReceiver() {

		IntentFilter filter = new IntentFilter();
		// 注册系统的广播接收器
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		receiver = new PowerReceiver();
		// Registered on the passed context; getReceiver returns this same instance, which is what
		// unregisterReceiver on that context needs.
		context.registerReceiver(receiver, filter);
		Log_I("注册电源广播接收器");

	}

	/**
	 * 监听电量的广播接收器
	 *
	 */

	class PowerReceiver extends BroadcastReceiver {
		/**
		 * Level from the last broadcast, 0 when the extra is absent; only this field affects
		 * drawing, and the status and health strings are kept but not shown here.
		 */
		int BatteryN;
		String BatteryStatus;
		String BatteryHealth;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

				BatteryN = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);// 目前电量
				// 不同状态的处理
				switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_UNKNOWN)) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					BatteryStatus = "充电状态";
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					BatteryStatus = "放电状态";
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					BatteryStatus = "未充电";
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					BatteryStatus = "充满电";
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					BatteryStatus = "未知道状态";
					break;
				}
				// 不同健康状态的处理
				switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
						BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
				case BatteryManager.BATTERY_HEALTH_UNKNOWN:
					BatteryHealth = "未知错误";
					break;
				case BatteryManager.BATTERY_HEALTH_GOOD:
					BatteryHealth = "状态良好";
					break;
				case BatteryManager.BATTERY_HEALTH_DEAD:
					BatteryHealth = "电池没有电";
					break;
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					BatteryHealth = "电池电压过高";
					break;
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					BatteryHealth = "电池过热";
					break;
				}

			}
			// 显示电池信息
			showPowerInfo();

		}

		/**
		 * 展示电量
		 */
		private void showPowerInfo() {
			// Treats level as a percentage. Multiplying before dividing keeps integer precision,
			// for example 45 * 720 / 100 = 324. The bar is redrawn with the new width.
			showwidth = BatteryN * screenWidth / 100;
			invalidate();
		}

	}

	private void Log_I(String log) {
		Log.i("SPZ_" + getClass().getSimpleName(), log);
	}
	public PowerReceiver getReceiver(){
		return receiver;
	}

}
