/*
 * Scratch-off cover view. beginRubbler must be called before the view gets its size, since
 * onSizeChanged builds the cover bitmap only once paint exists. Touches trace a path that is drawn
 * onto that bitmap in CLEAR mode, punching transparent holes through the cover. On each finger
 * lift checkPercent counts the transparent pixels and sends message 200 to the handler, only once,
 * when the ratio reaches percent.
 */
package com.garveren.lock.show.lottery.lotterypart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刮奖涂层：手指擦掉灰色涂层，擦掉的面积超过给定百分比时向handler发送一次消息200
 */
@SuppressLint("ViewConstructor")
public class RubblerShow extends View {
	private Handler handler;
	private int coverColor;
	private int percent;
	private Paint paint;
	private Path path;
	private Bitmap bitmap;
	private Canvas canvas;
	private float lastX, lastY;
	private boolean sent = false;

	public RubblerShow(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	/**
	 * 开始刮奖
	 * 
	 * @param coverColor 涂层颜色
	 * @param stroke 擦除笔画宽度
	 * @param percent 擦掉多少百分比后通知
	 */
	public void beginRubbler(int coverColor, int stroke, int percent) {
		this.coverColor = coverColor;
		this.percent = percent;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(stroke);
		// CLEAR makes every stroked pixel fully transparent in the bitmap, so whatever lies under
		// this view shows through.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		path = new Path();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before beginRubbler no bitmap is made, so the view draws nothing and ignores touches; a
		// later resize builds a fresh cover, hiding all erased areas again, while sent keeps its
		// value.
		if (paint != null && w > 0 && h > 0) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			canvas.drawColor(coverColor);
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if (bitmap != null) {
			// The current stroke is drawn into the bitmap on every frame, so the erasing shows
			// while the finger is still moving.
			canvas.drawPath(path, paint);
			c.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// A quadratic curve through the previous point to the midpoint smooths the stroke
			// between move events.
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			canvas.drawPath(path, paint);
			// The stroke is committed at lift and the path cleared, so the next ACTION_DOWN starts
			// a fresh one.
			path.reset();
			checkPercent();
			break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	/**
	 * 统计擦掉的像素比例，超过percent时只通知一次
	 */
	private void checkPercent() {
		if (sent) {
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int cleared = 0;
		for (int p : pixels) {
			if (Color.alpha(p) == 0) {
				cleared++;
			}
		}
		// Integer form avoids division: e.g. a 100x100 view with percent 60 needs cleared*100 >=
		// 60*10000, i.e. 6000 transparent pixels; the full scan runs only on ACTION_UP.
		if (cleared * 100 >= percent * pixels.length) {
			sent = true;
			handler.sendEmptyMessage(200);
		}
	}
}
