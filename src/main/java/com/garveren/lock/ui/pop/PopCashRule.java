/*
 * Popup listing cash-withdrawal rules, with part of each rule highlighted in red, plus a check
 * box. Checking or unchecking the box forwards the change to a caller-supplied listener and then
 * closes the window.
 */
package com.garveren.lock.ui.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garveren.lock.activity.R;
import com.garveren.lock.util.PopwindowTpl;

public class PopCashRule extends PopwindowTpl{

	private CheckBox checkBox;
	private CompoundButton.OnCheckedChangeListener onCkcChangeListener;
	private TextView rule1View;
	private TextView rule2View;

	public PopCashRule(Context context) {
		super(context);
	}
	
	@Override
	protected void beforeInitView() {
		setViewID(R.layout.pop_cash_rule);
	}
	@Override
	protected void initView() {
		popView.setFocusable(true);
		popView.setFocusableInTouchMode(true);
		SpannableStringBuilder style=new SpannableStringBuilder("首次取现时，充值账号将被绑定且不可更改（如取现失败，则需重新绑定）");
		// Indices 14 to 19 cover the five characters 且不可更改, the part saying the bound account
		// cannot be changed.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 
				14, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.rule1View = (TextView) popView.findViewById(R.id.rule1);
		this.rule2View = (TextView) popView.findViewById(R.id.rule2);
		
		this.rule1View.setText(style);
		
		SpannableStringBuilder style1=new SpannableStringBuilder("只能取现至绑定账号中，每天可取现一次");
		// Indices 0 to 10 cover 只能取现至绑定账号中, everything before the comma.
		style1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 
				0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.rule2View.setText(style1);
		
		
		this.checkBox = (CheckBox) popView.findViewById(R.id.ck);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView!=null) {
					// onCkcChangeListener must be set before the box is toggled, as it is called
					// without a null check.
					onCkcChangeListener.onCheckedChanged(buttonView, isChecked);
				}
				// Any change of the box closes the popup, checked or not.
				popWindow.dismiss();
			}
		});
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
