/*
 * Builds a banner view for the offer that ActiveService returns. The constructor inflates
 * active_banner, looks up its child views, sizes them through PhoneUtil, fills them from the offer
 * and wires the click handler, in that order. Text offers get a title and description, with or
 * without an icon; other offers get a full-size image. Icons and images are downloaded on a worker
 * thread, cached under a checksum-based file name and posted back to the UI thread. The shared
 * canJump flag decides whether a click opens OpenWebActivity with the offer or only shows a toast.
 */
package com.garveren.lock.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.OpenWebActivity;
import com.garveren.lock.activity.R;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.service.ActiveService;
import com.garveren.lock.util.Constant;
import com.garveren.lock.util.IOHelper;
import com.garveren.lock.util.MD5Checksum;
import com.garveren.lock.util.PhoneUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BannerPage extends RelativeLayout {

	private Context context;
	private Activity activity;
	private ActiveService service;
	RelativeLayout offer_layout;
	ImageView icon;
	RelativeLayout active_view;
	TextView desc;
	TextView title;
	TextView title_view;
	/**
	 * Set true once the offer content is shown or its download has failed; the click listener
	 * reads it to choose between opening the offer and showing a toast.
	 */
	boolean canJump = false;
	int screenwidth;
	int screenheight;
	int active_view_height;
	/**
	 * Holds the drawable last read by the download thread; it is written off the UI thread and
	 * then handed to showIcon or showImage.
	 */
	android.graphics.drawable.Drawable img;
	ImageView image;

	RelativeLayout bottom_layout;
	TextView click_text;
	TextView price_text;
	TextView addesc;

	public BannerPage(Context context, ActiveService service) {
		super(context);
		this.context = context;
		// The cast requires the context to be an Activity, since any other Context throws
		// ClassCastException here; the activity is later used for runOnUiThread, startActivity and
		// finish.
		this.activity = (Activity) context;
		this.service = service;
		// Inflating first attaches the layout's children so getElements can find them, and setLP,
		// setElement and setListen then dereference those fields, so this call order has to stay.
		inflate(context, R.layout.active_banner, this);
		getElements();
		init();
		setLP();
		setElement();
		setListen();
	}

	private void getElements() {
		active_view = (RelativeLayout) findViewById(R.id.active_view);
		title_view = (TextView) findViewById(R.id.title_view);
		addesc = (TextView) findViewById(R.id.addesc);
		offer_layout = (RelativeLayout) findViewById(R.id.offerlayout);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		click_text = (TextView) findViewById(R.id.click_text);
		price_text = (TextView) findViewById(R.id.price_text);
	}

	private void setLP() {
		RelativeLayout.LayoutParams active_view_lp = (LayoutParams) active_view
				.getLayoutParams();
		// Every size in setLP goes through PhoneUtil.getFitHeight or getFitWidth, and the literal
		// argument (460 here) is the value that gets converted.
		active_view_lp.height = PhoneUtil.getFitHeight(context, 460);
		active_view_lp.setMargins(0, 0, 0, PhoneUtil.getFitHeight(context, 30));

		// 赚广告
		RelativeLayout.LayoutParams addescLP = (LayoutParams) addesc
				.getLayoutParams();
		addescLP.height = PhoneUtil.getFitHeight(context, 70);
		addescLP.setMargins(PhoneUtil.getFitWidth(context, 20), 0, 0, 0);

		// title_view
		RelativeLayout.LayoutParams title_view_lp = (LayoutParams) title_view
				.getLayoutParams();
		title_view_lp.height = PhoneUtil.getFitHeight(context, 100);

		// 广告内容插件
		RelativeLayout.LayoutParams offerlayout_lp = (LayoutParams) offer_layout
				.getLayoutParams();
		offerlayout_lp.height = PhoneUtil.getFitHeight(context, 200);
		// The horizontal margins of the offer area use getFitHeight, not getFitWidth, so they
		// scale with the height helper.
		offerlayout_lp
				.setMargins(PhoneUtil.getFitHeight(context, 20), 0,
						PhoneUtil.getFitHeight(context, 20),
						PhoneUtil.getFitHeight(context, 20));

		// 底部控件
		RelativeLayout.LayoutParams bottom_layout_lp = (LayoutParams) bottom_layout
				.getLayoutParams();
		bottom_layout_lp.setMargins(PhoneUtil.getFitWidth(context, 30), 0,
				PhoneUtil.getFitWidth(context, 30), 0);

		RelativeLayout.LayoutParams click_text_lp = (LayoutParams) click_text
				.getLayoutParams();
		click_text_lp.bottomMargin = PhoneUtil.getFitHeight(context, 10);

		RelativeLayout.LayoutParams price_text_lp = (LayoutParams) price_text
				.getLayoutParams();
		price_text_lp.bottomMargin = PhoneUtil.getFitHeight(context, 10);
	}

	private void init() {
		int[] resolution = PhoneUtil.getResolution(context);
		screenheight = resolution[1];
		screenwidth = resolution[0];
		// One third of resolution[1]; for example, 1920 gives 640.
		active_view_height = screenheight / 3;
	}

	private void setElement() {
		// The offer is fetched once here, but the other methods call service.getOffer() again, so
		// they expect it to return the same offer.
		OfferObject offer = service.getOffer();

		// setting add desc
		String app_desc = offer.getApp_desc();
		// A null description, or one of three characters or fewer, falls back to the fixed
		// caption; a four-character description is shown as is.
		if (null != app_desc && app_desc.length() > 3) {
			addesc.setText(app_desc);
		} else {
			addesc.setText("锁屏赚广告");
		}

		// setting offer info.
		if (offer.getType().equals("text")) {
			// 文本样式
			String icon = offer.getIcon();
			// A null or empty icon URL selects the icon-less layout, which needs no download.
			if (icon == null || offer.getIcon().equals(""))
				setTextShowNoIcon(offer.getAdv());
			else
				setTextShowHaveIcon();
		} else {
			// 图片样式
			setImageShow();
		}

		// banner title and money text
		title_view.setBackgroundColor(context.getResources().getColor(
				R.color.title_color));
		// For adv 10001 both the title and the click text are built from getTips(). The span
		// colours only the tips prefix, so tips "abc" colours characters 0 to 3 of the click text.
		if (offer.getAdv() == 10001) {
			title_view.setText(offer.getTips() + "获取奖励");
			title_view.setTextColor(Color.WHITE);
			String target = offer.getTips();
			String target2 = target + "获取现金";
			SpannableStringBuilder ssb = new SpannableStringBuilder(target2);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4e00"));
			ssb.setSpan(foregroundColorSpan, 0, target.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			click_text.setText(ssb);
		}
		// For 10002 and 1 the click text is a fixed string, and any other adv value leaves the
		// layout's own click text.
		if (offer.getAdv() == 10002) {
			click_text.setText("点击获取现金");
		}
		if (offer.getAdv() == 1) {
			click_text.setText("点击获取现金");
		}
		// The price is divided by 100 and printed with Double.toString, so 150 becomes "￥ 1.5" and
		// 200 becomes "￥ 2.0".
		price_text.setText("￥ " + Double.toString(offer.getPrice() / 100.00));
	}

	private void setTextShowNoIcon(int adv) {
		title = new TextView(context);
		// The id lets desc be placed BELOW this view, and it must be set before desc_lp.addRule
		// reads title.getId().
		title.setId(102);// base on 101
		title.setPadding(0, PhoneUtil.getFitHeight(context, 10), 0, 0);
		LayoutParams title_lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		title_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title_lp.setMargins(0, PhoneUtil.getFitHeight(context, 5), 0,
				PhoneUtil.getFitHeight(context, 5));
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setGravity(Gravity.LEFT);
		title.setTextSize(20);
		title.setLayoutParams(title_lp);
		title.setText(service.getOffer().getTitle());
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(Color.parseColor("#FFFFFF"));

		desc = new TextView(context);
		desc.setTextSize(14);
		desc.setGravity(Gravity.CENTER_VERTICAL); // 先设定它在中间，然后再调
		desc.setGravity(Gravity.LEFT);
		desc.setPadding(0, PhoneUtil.getFitHeight(context, 20), 0, 0);
		LayoutParams desc_lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		desc_lp.addRule(RelativeLayout.BELOW, title.getId());
		desc_lp.setMargins(0, PhoneUtil.getFitHeight(context, 5), 0,
				PhoneUtil.getFitHeight(context, 5));
		desc.setLayoutParams(desc_lp);
		desc.setText(service.getOffer().getDescription());
		desc.setTextColor(Color.parseColor("#d1e8fe"));

		// adv 10001 selects a different background drawable, and every other value uses offer_bg.
		if (adv == 10001)
			offer_layout.setBackgroundResource(R.drawable.selfoffer_bg);
		else
			offer_layout.setBackgroundResource(R.drawable.offer_bg);
		offer_layout.addView(title);
		offer_layout.addView(desc);
		// The large right padding keeps the text out of the right-hand part of the offer area.
		offer_layout.setPadding(PhoneUtil.getFitWidth(context, 20), 0,
				PhoneUtil.getFitWidth(context, 200), 0);

		// No download is involved, so the offer becomes clickable at once, and the impression
		// callback is sent right away unless adv is 10002.
		canJump = true;
		if (adv != 10002) {
			loadSuccess();
		}
	}

	private void setTextShowHaveIcon() {

		icon = new ImageView(context);
		// Id 101 is the anchor for the right-hand column's RIGHT_OF rule.
		icon.setId(101);
		LayoutParams icon_lp = new LayoutParams(
				PhoneUtil.getFitHeight(context, 160), PhoneUtil.getFitHeight(
						context, 160));
		icon_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		int fitWidth = PhoneUtil.getFitWidth(context, 20);
		icon_lp.setMargins(fitWidth, fitWidth, fitWidth, fitWidth);

		icon.setLayoutParams(icon_lp);

		// This column sits beside the icon, holding the title at its top and the description at
		// its bottom.
		RelativeLayout right = new RelativeLayout(context);
		right.setBackgroundColor(Color.parseColor("#363636"));
		LayoutParams right_lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		right_lp.setMargins(fitWidth, fitWidth, fitWidth, fitWidth);
		right_lp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		right.setLayoutParams(right_lp);

		title = new TextView(context);
		LayoutParams title_lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		title_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title_lp.setMargins(0, PhoneUtil.getFitHeight(context, 5), 0, 0);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setGravity(Gravity.LEFT);
		title.setTextSize(20);
		title.setLayoutParams(title_lp);
		title.setText(service.getOffer().getTitle());
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(Color.parseColor("#FFFFFF"));

		desc = new TextView(context);
		desc.setTextSize(14);
		desc.setGravity(Gravity.CENTER_VERTICAL);
		desc.setGravity(Gravity.LEFT);
		LayoutParams desc_lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		desc_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		desc_lp.setMargins(0, 0, 0, PhoneUtil.getFitHeight(context, 5));
		desc.setLayoutParams(desc_lp);
		desc.setText(service.getOffer().getDescription());
		desc.setTextColor(Color.parseColor("#4169E1"));
		right.addView(title);
		right.addView(desc);
		offer_layout.setBackgroundColor(Color.WHITE);
		offer_layout.addView(icon);
		offer_layout.addView(right);

		// Type 1 makes the download finish through showIcon, and canJump stays false until then.
		startDownLoadImg(icon, service.getOffer().getIcon(), 1);
	}

	private void setImageShow() {
		image = new ImageView(context);
		LayoutParams image_lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		image.setLayoutParams(image_lp);
		offer_layout.addView(image);

		// Type 2 routes the result to showImage, which sets the image as the background of a view
		// that fills the offer area.
		startDownLoadImg(image, service.getOffer().getIcon(), 2);
	}

	private void setListen() {
		offer_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the offer as a Serializable extra to OpenWebActivity, then finishes the
				// host activity.
				if (canJump) {
					Intent i = new Intent();
					i.setClass(activity, OpenWebActivity.class);
					Bundle extras = new Bundle();
					extras.putSerializable("offer", service.getOffer());
					i.putExtras(extras);
					activity.startActivity(i);
					activity.finish();
				} else {
					Toast.makeText(activity, "广告初始化未完成", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	// 根据网址异步下载icon图片，显示到Icon控件上
	private void startDownLoadImg(ImageView icon_show, String iconurl, int type) {
		// The placeholder is set at once on the calling thread, and the worker thread later
		// replaces it.
		icon_show.setBackgroundResource(R.drawable.imgloading);
		new Thread(new Runnable() {
			public void run() {
				// If the checksum throws, this literal fallback name is kept, so every such URL
				// gets the same cache file name.
				String md5name = "null";
				try {
					md5name = MD5Checksum.getChecksum4String(iconurl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String fileName = md5name + ".png";
				String des = Constant.StorageLocation_IMAGE;
				// The cache file name is the URL's checksum plus ".png", so the same URL always
				// maps to the same name under StorageLocation_IMAGE.
				boolean flag = IOHelper.downloadIcon(des, fileName, iconurl);
				if (!flag) {
					// 缓存失败
					showErrorIcon(icon_show);
				} else {
					// resultname is des followed by fileName, the same two parts that were passed
					// to downloadIcon.
					String resultname = Constant.StorageLocation_IMAGE + md5name
							+ ".png";
					img = getIcon(resultname);

					// A null drawable from getIcon is handled the same way as a failed download.
					if (img == null) {
						// 图片读取失败
						showErrorIcon(icon_show);
					} else {
						// 图片读取成功，开始加载...
						if (type == 1)
							showIcon(img, icon_show);
						else
							showImage(img, icon_show);
					}
				}
			}
		}).start();
	}

	/**
	 * The worker thread posts to the UI thread because views may only be changed there. The posted
	 * task sets canJump and then sends the impression callback.
	 */
	private void showImage(final android.graphics.drawable.Drawable d,
			final ImageView icon_show) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				icon_show.setBackgroundDrawable(d);
				canJump = true;
				loadSuccess();
			}
		});
	}

	/**
	 * Runs the same steps as showImage and is the type 1 target of startDownLoadImg.
	 */
	private void showIcon(final android.graphics.drawable.Drawable d,
			final ImageView icon_show) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				icon_show.setBackgroundDrawable(d);
				canJump = true;
				loadSuccess();
			}
		});
	}

	/**
	 * Passes the offer's getImp_callback_urls() to service.callBackShow. It is reached from the
	 * icon-less text layout (unless adv is 10002) and after a successful download, but not from
	 * showErrorIcon.
	 */
	private void loadSuccess() {
		service.callBackShow(service.getOffer().getImp_callback_urls());
	}

	public void showErrorIcon(final ImageView show2) {
		// Once the activity is finishing, nothing is posted, so canJump stays as it was and no
		// view is touched.
		if (activity == null || activity.isFinishing())
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show2 != null)
					show2.setBackgroundResource(R.drawable.load_error);
				// A failed download still makes the banner clickable, but no impression callback
				// is sent.
				canJump = true;
			}
		});
	}

	/**
	 * Returns null when the file does not exist or reading throws IOException.
	 */
	public Drawable getIcon(String path) {
		File file = new File(path);
		FileInputStream fis = null;
		Drawable d = null;
		if (file.exists()) {
			try {
				fis = new FileInputStream(file);
				d = Drawable.createFromStream(fis, "b.png");
				fis.close();
			} catch (IOException e) {
			}
		}
		return d;
	}
}
