/*
 * Base for full-screen popup windows. A subclass must call setViewID inside beforeInitView,
 * because the constructor inflates viewID right after it, and may set dismissView there too. Both
 * callbacks run from this constructor, before the subclass's own field initializers, so they
 * cannot rely on those fields.
 */
package com.garveren.lock.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口模板：构造时依次执行 beforeInitView（设置布局）、加载布局、创建 PopupWindow、initView
 */
public abstract class PopwindowTpl {

	protected Context context;
	protected View popView;
	protected PopupWindow popWindow;
	// 点击窗口外部是否关闭
	protected boolean dismissView = true;
	private int viewID;

	public PopwindowTpl(Context context) {
		this.context = context;
		beforeInitView();
		popView = LayoutInflater.from(context).inflate(viewID, null);
		popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		if (dismissView) {
			// A transparent background is set only in the dismissible case, together with
			// setOutsideTouchable below.
			popWindow.setBackgroundDrawable(new ColorDrawable(0));
		}
		popWindow.setOutsideTouchable(dismissView);
		initView();
	}

	protected void setViewID(int viewID) {
		this.viewID = viewID;
	}

	protected abstract void beforeInitView();

	protected abstract void initView();

	public abstract void update();

	/**
	 * 居中显示在 anchorId 所在的窗口上；界面中没有 anchorId 时用整个窗口
	 */
	public void showAsDropDown(int layoutId, int anchorId) {
		// Requires context to be an Activity; otherwise the cast throws ClassCastException.
		View anchor = ((Activity) context).findViewById(anchorId);
		if (anchor == null) {
			anchor = ((Activity) context).getWindow().getDecorView();
		}
		popWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
