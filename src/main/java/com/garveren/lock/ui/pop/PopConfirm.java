/*
 * Submit-or-ignore confirmation popup that shows a description text. Submit runs its listener
 * first and then closes. Ignore closes first and then runs its listener. Both listeners are
 * optional.
 */
package com.garveren.lock.ui.pop;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garveren.lock.activity.R;
import com.garveren.lock.util.PopwindowTpl;

/**
 * 提交，忽略的确认窗口
 */
public class PopConfirm extends PopwindowTpl {
	// 描述
	private String desc;
	private TextView descView;
	// 提交
	private View.OnClickListener okOnClickListener;
	// 忽略
	private View.OnClickListener noOnClickListener;

	public PopConfirm(Context context, String desc) {
		super(context);
		this.desc = desc;
		// initView reads desc, which is still null if it runs inside super(context), so the text
		// is set again once desc is stored.
		descView.setText(desc);

	}

	@Override
	protected void beforeInitView() {
		setViewID(R.layout.pop_confirm_report);
		this.dismissView = false;
	}

	@Override
	protected void initView() {
		popView.setFocusable(true);
		popView.setFocusableInTouchMode(true);
		popView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				// Returning false leaves every key event to default handling.
				return false;
			}
		});
		descView = (TextView) popView.findViewById(R.id.desc);
		descView.setText(desc);
		// 提交
		popView.findViewById(R.id.yes).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (okOnClickListener != null) {
							okOnClickListener.onClick(v);
						}
						popWindow.dismiss();
					}
				});
		// 忽略
		popView.findViewById(R.id.no).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing first means the ignore listener runs with the window already
						// gone.
						popWindow.dismiss();
						if (noOnClickListener != null) {
							noOnClickListener.onClick(v);
						}
					}
				});
	}

	public View.OnClickListener getOkOnClickListener() {
		return okOnClickListener;
	}

	public void setOkOnClickListener(View.OnClickListener okOnClickListener) {
		this.okOnClickListener = okOnClickListener;
	}

	public View.OnClickListener getNoOnClickListener() {
		return noOnClickListener;
	}

	public void setNoOnClickListener(View.OnClickListener noOnClickListener) {
		this.noOnClickListener = noOnClickListener;
	}

	@Override
	public void update() {
		
	}
}
