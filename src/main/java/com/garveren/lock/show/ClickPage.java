/*
 * Builds a static click-instruction view: the constructor inflates active_click, looks up its
 * children, reads the screen size, sizes the views through PhoneUtil and then fills them. setLP
 * and setElement depend on that order because they dereference the looked-up fields. The content
 * is fixed: an install_click icon, an instruction line with coloured segments and a fixed price.
 */
package com.garveren.lock.show;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garveren.lock.activity.R;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.util.PhoneUtil;

public class ClickPage extends RelativeLayout {

	private Context context;
	RelativeLayout offerlayout;
	ImageView icon;
	RelativeLayout active_view;
	int screenwidth;
	int screenheight;
	RelativeLayout bottom_layout;
	TextView click_text;
	TextView price_text;

	public ClickPage(Context context, OfferObject offer) {
		super(context);
		this.context = context;
		// Inflating attaches the layout's children to this view so that getElements can find them
		// by id.
		inflate(context, R.layout.active_click, this);
		getElements();
		init();
		setLP();
		setElement();
	}

	private void getElements() {
		active_view = (RelativeLayout) findViewById(R.id.active_view);
		offerlayout = (RelativeLayout) findViewById(R.id.offerlayout);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		icon = (ImageView) findViewById(R.id.icon);
		click_text = (TextView) findViewById(R.id.click_text);
		price_text = (TextView) findViewById(R.id.price_text);
	}

	private void setLP() {
		RelativeLayout.LayoutParams active_view_lp = (LayoutParams) active_view
				.getLayoutParams();
		active_view_lp.height = PhoneUtil.getFitHeight(context, 350);
		// This bottom margin is a raw 5 pixels, unlike the other sizes here, which go through
		// PhoneUtil.
		active_view_lp.setMargins(0, 0, 0, 5);

		// 广告内容插件
		RelativeLayout.LayoutParams offerlayout_lp = (LayoutParams) offerlayout
				.getLayoutParams();
		offerlayout_lp.height = PhoneUtil.getFitHeight(context, 100);
		offerlayout_lp.setMargins(PhoneUtil.getFitWidth(context, 30),
				PhoneUtil.getFitHeight(context, 30),
				PhoneUtil.getFitWidth(context, 30),
				PhoneUtil.getFitHeight(context, 30));

		// 底部控件
		RelativeLayout.LayoutParams bottom_layout_lp = (LayoutParams) bottom_layout
				.getLayoutParams();
		bottom_layout_lp.setMargins(PhoneUtil.getFitWidth(context, 30), 0,
				PhoneUtil.getFitWidth(context, 30), 0);

		RelativeLayout.LayoutParams lp1 = (LayoutParams) click_text
				.getLayoutParams();

		RelativeLayout.LayoutParams lp2 = (LayoutParams) price_text
				.getLayoutParams();
	}

	private void init() {
		int[] resolution = PhoneUtil.getResolution(context);
		screenheight = resolution[1];
		screenwidth = resolution[0];
	}

	private void setElement() {
		icon.setBackgroundResource(R.drawable.install_click);
		String target = "打开并点击插屏获取现金";
		SpannableStringBuilder ssb = new SpannableStringBuilder(target);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				Color.parseColor("#ff4e00"));
		// Span indexes have an exclusive end, so 0 to 2 colours the first two characters of target
		// and 3 to 5 colours the fourth and fifth.
		ssb.setSpan(foregroundColorSpan, 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4e00")), 3, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// With one argument, AbsoluteSizeSpan takes pixels, so the first two characters render at
		// 13 px whatever the TextView's own text size is.
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(13);
		ssb.setSpan(sizeSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		click_text.setText(ssb);
		// The price is a fixed string and is not taken from any offer.
		price_text.setText("￥0.80");
	}
}
