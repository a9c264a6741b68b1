/*
 * ViewGroup that lays a handle and a content child out in their open positions and shows the
 * closed state by translating both children by the content's size. A click on the handle toggles
 * between animateOpen and animateClose, which animate the translation over 300 ms. expanded flips
 * when an animation starts, and animating stays true until the content's end action runs. While
 * animating, onLayout leaves the translations alone so a relayout does not snap the children.
 */
package com.garveren.lock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garveren.lock.activity.R;

/**
 * 抽屉：一个把手（handle）和一个内容（content），可从四个方向之一打开。
 * direction：0 上往下，1 下往上，2 左往右，3 右往左。关闭时内容移出界外，只露出把手。
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	private static final int DURATION = 300;

	private final boolean vertical;
	// 关闭时移动的方向：-1 往上/左，1 往下/右
	private final int closeSign;
	private final int handleId;
	private final int contentId;
	private View handle;
	private View content;
	private boolean expanded = false;
	private boolean animating = false;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, 1);
		// Directions 0 and 1 are vertical, 2 and 3 horizontal; even directions close with -1, odd
		// ones with 1, e.g. the default 1 gives vertical with closeSign 1.
		vertical = direction < 2;
		closeSign = direction % 2 == 0 ? -1 : 1;
		// Both ids must resolve to children: onFinishInflate sets a listener on the handle, and
		// onMeasure and onLayout use both.
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded) {
					animateClose();
				} else {
					animateOpen();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are taken as final whatever their mode; content gets the full cross size
		// and what the handle leaves along the axis, floored at 0, e.g. height 800 with a 100 tall
		// handle gives content 700.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		if (vertical) {
			int h = Math.max(0, height - handle.getMeasuredHeight());
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		} else {
			int w = Math.max(0, width - handle.getMeasuredWidth());
			content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * 按打开时的位置摆放；关闭状态用平移表示
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int hw = handle.getMeasuredWidth();
		int hh = handle.getMeasuredHeight();
		int cw = content.getMeasuredWidth();
		int ch = content.getMeasuredHeight();
		if (vertical) {
			// The handle is centered across the axis; with closeSign 1 the handle comes first and
			// the content after it, with -1 the content first and the handle after.
			int hl = (width - hw) / 2;
			if (closeSign > 0) {
				handle.layout(hl, 0, hl + hw, hh);
				content.layout(0, hh, cw, hh + ch);
			} else {
				content.layout(0, 0, cw, ch);
				handle.layout(hl, ch, hl + hw, ch + hh);
			}
		} else {
			int ht = (height - hh) / 2;
			if (closeSign > 0) {
				handle.layout(0, ht, hw, ht + hh);
				content.layout(hw, 0, hw + cw, ch);
			} else {
				content.layout(0, 0, cw, ch);
				handle.layout(cw, ht, cw + hw, ht + hh);
			}
		}
		if (!animating) {
			// The resting offset is reapplied on every layout outside an animation, so after a
			// size change a closed drawer still moves by the new content size.
			setOffset(expanded ? 0 : closedOffset());
			content.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private float closedOffset() {
		// e.g. vertical, content 700 tall and closeSign 1 gives 700, moving the handle from 0 to
		// 700, the bottom edge of an 800 tall drawer, and the content out of bounds.
		int size = vertical ? content.getMeasuredHeight() : content.getMeasuredWidth();
		return closeSign * size;
	}

	private void setOffset(float offset) {
		if (vertical) {
			handle.setTranslationY(offset);
			content.setTranslationY(offset);
		} else {
			handle.setTranslationX(offset);
			content.setTranslationX(offset);
		}
	}

	private void animateTo(final float offset, final boolean open) {
		// State changes before the animation, so isOpened reports the target at once and a click
		// during the animation starts one toward the other end.
		expanded = open;
		animating = true;
		// The content is shown for both directions so it is seen while sliding; the end action
		// hides it again after a close.
		content.setVisibility(View.VISIBLE);
		Runnable end = new Runnable() {
			@Override
			public void run() {
				animating = false;
				content.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
			}
		};
		if (vertical) {
			handle.animate().translationY(offset).setDuration(DURATION);
			// The end action is attached to the content only; both children use the same duration.
			content.animate().translationY(offset).setDuration(DURATION).withEndAction(end);
		} else {
			handle.animate().translationX(offset).setDuration(DURATION);
			content.animate().translationX(offset).setDuration(DURATION).withEndAction(end);
		}
	}

	public boolean isOpened() {
		return expanded;
	}

	public void animateOpen() {
		animateTo(0, true);
	}

	public void animateClose() {
		animateTo(closedOffset(), false);
	}
}
