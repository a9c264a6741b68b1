/*
 * Confirmation popup with a title, a list of description lines and a check box, built on
 * PopwindowTpl. beforeInitView picks the layout and initView wires the views. Callers register
 * listeners for the OK button and the check box. OK runs its listener and then closes the window,
 * while cancel only closes it.
 */
package com.garveren.lock.ui.pop;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garveren.lock.activity.R;
import com.garveren.lock.util.PopwindowTpl;
import com.garveren.lock.adapter.DescAdpter;

/**
 * 带标题、说明列表和勾选框的提示确认窗口
 */
public class PopAdWaring extends PopwindowTpl {

	private TextView titleView;
	private ListView listView;
	private CheckBox checkBox;
	private View.OnClickListener okOnClickListener;
	private View.OnClickListener noOnClickListener;
	private CompoundButton.OnCheckedChangeListener onCkcChangeListener;

	public PopAdWaring(Context context,String[] desc,String title) {

		super(context);
		// titleView and listView are assigned in initView, so they must already exist when
		// super(context) returns.
		this.titleView.setText(title);
		// Each string in desc becomes one row of the list, in the given order.
		listView.setAdapter(new DescAdpter(context, desc));
	}

	@Override
	protected void beforeInitView() {
		setViewID(R.layout.pop_confirm_ad);
		this.dismissView = false;
	}

	@Override
	protected void initView() {
		popView.setFocusable(true);
		popView.setFocusableInTouchMode(true);

		this.titleView = (TextView) popView.findViewById(R.id.title);
		this.checkBox = (CheckBox) popView.findViewById(R.id.ck);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView!=null) {
					// onCkcChangeListener has to be set before the box can change, since it is
					// called here without its own null check.
					onCkcChangeListener.onCheckedChanged(buttonView, isChecked);
				}
			}
		});
		this.listView = (ListView) popView.findViewById(R.id.lv);
		popView.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (okOnClickListener != null) {
							okOnClickListener.onClick(v);
						}
						// The window closes after the listener, whether or not a listener is set.
						popWindow.dismiss();
					}
				});
		popView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.dismiss();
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

	public CompoundButton.OnCheckedChangeListener getOnCkcChangeListener() {
		return onCkcChangeListener;
	}

	public void setOnCkcChangeListener(CompoundButton.OnCheckedChangeListener onCkcChangeListener) {
		this.onCkcChangeListener = onCkcChangeListener;
	}

	@Override
	public void update() {
		
	}
}
