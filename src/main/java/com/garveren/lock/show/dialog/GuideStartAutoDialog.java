/*
 * Builds a guide popup on the base popup template. beforeInitView sets the dialog_guide_startauto
 * layout, and initView binds two buttons found in popView. The settings button opens this app's
 * installed-app detail page, dismisses the popup and then notifies the optional listener. Cancel
 * only dismisses, without notifying that listener.
 */
package com.garveren.lock.show.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.garveren.lock.activity.R;
import com.garveren.lock.util.PopwindowTpl;
import com.garveren.lock.util.Utils;

/**
 * 开机自动启动引导Dialog
 */
public class GuideStartAutoDialog extends PopwindowTpl {
	
	private View.OnClickListener onClickListener;

	public GuideStartAutoDialog(Context context) {
		super(context);
	}

	@Override
	protected void beforeInitView() {
		this.setViewID(R.layout.dialog_guide_startauto);
	}

	@Override
	protected void initView() {
		Button cancelButton = (Button) popView.findViewById(R.id.cancel);
		// 去设置
		Button gotoset = (Button) popView.findViewById(R.id.gotoset);
		gotoset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到本应用的详情设置页
				Intent intent = Utils.getShowInstalledAppDetails(context, "com.garveren.lock.activity");
		        context.startActivity(intent);
				popWindow.dismiss();
		        // The caller's listener runs only after the settings activity has been started and
		        // the popup dismissed, and it receives the settings button as its view.
		        if(onClickListener != null){
		        	onClickListener.onClick(v);
		        }
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
	}

	@Override
	public void update() {

	}
	
	public void setOnClickListener(View.OnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}

	public void showDialog() {
		// The activity_main layout id and its main view id are passed to the base class to place
		// the popup.
		showAsDropDown(R.layout.activity_main, R.id.main);
	}

	public void closeDiaog() {
		popWindow.dismiss();
	}

}
