/*
 * Builds a card for one app offer, with icon, name, description, size, reward and an install
 * button. Every value shown comes from the offer held by the ActiveService passed in. The
 * constructor must find the views before it sizes and fills them. The button follows a three-value
 * state: 0 asks the service to download, 1 only shows a toast and 2 asks it to open or install the
 * app. showloading, showloadingError and showloadingSuccess move between these values, and the
 * service's progress listener drives the bar. The icon is fetched on a worker thread, and once it
 * is shown the offer's impression callback URLs are requested.
 */
package com.garveren.lock.show;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garveren.lock.activity.R;
import com.garveren.lock.service.ActiveService;
import com.garveren.lock.util.Constant;
import com.garveren.lock.util.HttpUtil;
import com.garveren.lock.util.IOHelper;
import com.garveren.lock.util.MD5Checksum;
import com.garveren.lock.util.PhoneUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;

/**
 * 广告展示页面
 */
public class DownAppPage extends RelativeLayout {

	int screenwidth;
	int screenheight;
	Drawable img;
	@SuppressWarnings("unused")
	boolean canJump = false;
	private ActiveService service;
	private Context context;
	public WebView urlWeb;
	private Activity activity;
	int active_view_height; // 广告view的高度
	TextView title;
	RelativeLayout offerlayout;
	ImageButton install_btn;
	ImageView icon;
	TextView offer_name;
	TextView desc;
	TextView active_desc;
	TextView appdesc;
	ProgressBar pd_progressbar;

	// 0为可以下载，1为正在下载中，2为下载完成。
	int state = 0;
	RelativeLayout active_downapp;

	public DownAppPage(Context context, ActiveService service) {
		super(context);
		this.context = context;
		// The context must be an Activity; the icon code uses it to get back to the UI thread.
		activity = (Activity) context;
		inflate(context, R.layout.active_downapp, this);
		this.service = service;
		// getElements must come first because setLP, setElement and setListen all use the view
		// fields it fills.
		getElements();
		init();
		setLP();
		setElement();
		setListen();
	}

	private void getElements() {
		active_downapp = (RelativeLayout) findViewById(R.id.active_downapp);
		title = (TextView) findViewById(R.id.title);
		offerlayout = (RelativeLayout) findViewById(R.id.offerlayout);
		install_btn = (ImageButton) findViewById(R.id.install_btn);
		icon = (ImageView) findViewById(R.id.icon);
		offer_name = (TextView) findViewById(R.id.offer_name);
		desc = (TextView) findViewById(R.id.desc);
		active_desc = (TextView) findViewById(R.id.active_desc);
		appdesc = (TextView) findViewById(R.id.appdesc);
		pd_progressbar = (ProgressBar) findViewById(R.id.pd_progressbar);
	}

	private void setLP() {
		RelativeLayout.LayoutParams active_view_lp = (RelativeLayout.LayoutParams) active_downapp
				.getLayoutParams();
		// Sizes are scaled by PhoneUtil from fixed design values, so the card keeps its
		// proportions across screens.
		active_view_lp.height = PhoneUtil.getFitHeight(context, 500);
		active_view_lp.setMargins(0, 0, 0, 5);

		RelativeLayout.LayoutParams title_lp = (RelativeLayout.LayoutParams) title
				.getLayoutParams();
		title_lp.height = PhoneUtil.getFitHeight(context, 100);

		RelativeLayout.LayoutParams offerlayout_lp = (RelativeLayout.LayoutParams) offerlayout
				.getLayoutParams();
		offerlayout_lp.height = PhoneUtil.getFitHeight(context, 210);
		offerlayout_lp.setMargins(PhoneUtil.getFitWidth(context, 20),
				PhoneUtil.getFitHeight(context, 10),
				PhoneUtil.getFitWidth(context, 20),
				PhoneUtil.getFitHeight(context, 10));

		RelativeLayout.LayoutParams icon_lp = (RelativeLayout.LayoutParams) icon
				.getLayoutParams();
		icon_lp.width = PhoneUtil.getFitWidth(context, 180);
		// The height copies the scaled width so the icon stays square.
		icon_lp.height = icon_lp.width;
		icon_lp.setMargins(PhoneUtil.getFitWidth(context, 20),
				PhoneUtil.getFitHeight(context, 20),
				PhoneUtil.getFitWidth(context, 20),
				PhoneUtil.getFitHeight(context, 20));

		RelativeLayout.LayoutParams install_btn_lp = (RelativeLayout.LayoutParams) install_btn
				.getLayoutParams();
		install_btn_lp.setMargins(PhoneUtil.getFitWidth(context, 20), 0,
				PhoneUtil.getFitWidth(context, 20), 0);
		install_btn_lp.height = PhoneUtil.getFitHeight(context, 80);

		RelativeLayout.LayoutParams appdescParams = (RelativeLayout.LayoutParams) appdesc
				.getLayoutParams();
		appdescParams.setMargins(PhoneUtil.getFitWidth(context, 20),
				PhoneUtil.getFitHeight(context, 10),
				PhoneUtil.getFitWidth(context, 20), 0);
	}

	private void init() {
		int[] resolution = PhoneUtil.getResolution(context);
		screenheight = resolution[1];
		screenwidth = resolution[0];
		// One third of the screen height, e.g. 1920 px gives 640.
		active_view_height = screenheight / 3;
		urlWeb = new WebView(context);
		// Attached at 0 by 0 size, so the WebView is in the layout but takes no visible space.
		this.addView(urlWeb, new RelativeLayout.LayoutParams(0, 0));
	}

	private void setElement() {
		title.setText("下载获取现金");
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(Color.parseColor("#000000"));
		offer_name.setText(service.getOffer().getTitle());
		offer_name.setTextSize(20);
		desc.setText(service.getOffer().getDescription());
		// The pattern gives at least one integer digit and exactly two decimals.
		DecimalFormat df = new DecimalFormat("#####0.00");
		// Size is in bytes: 5242880 / 1048576 gives "5.00", and appending "M" makes "5.00M".
		String size = df.format(service.getOffer().getSize()
				/ (1024 * 1024.0));
		size = size + "M";
		// Price is in hundredths of a yuan, so 150 becomes "1.50".
		String price = "下载安装打开赚"
				+ df.format(service.getOffer().getPrice() / 100.0) + "元";
		String allDesc = size + "|" + price;
		SpannableStringBuilder style = new SpannableStringBuilder(allDesc);
		// The colour span starts just after the "|" and runs to the end of the text, so only the
		// reward is orange; with "5.00M" it starts at index 6.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4e00")),
				size.length() + 1, size.length() + price.length() + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		active_desc.setText(style);

		startDownLoadImg(icon, service.getOffer().getIcon(), 1);
		appdesc.setText(service.getOffer().getApp_desc());
	}

	private void setListen() {
		setDownApkListener();
		// 下载或者安装app 的监听
		install_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (state) {
				case 0:
					// A false return means the download did not start, so the button goes back to
					// its download look and state 0.
					if (service.downApk(service.getOffer())) {
						showloading();
					} else {
						showloadingError();
					}
					break;
				case 1:
					// 提示正在下载中
					PhoneUtil.showToast(context, "正在下载中,请稍后。。");
					break;
				case 2:
					// 打开应用或者安装应用
					service.openOrInstallApp();
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * 设置下载apk进度条监听
	 */
	public void setDownApkListener() {
		// Progress comes from the service, and the bar is only visible after showloading.
		service.setDownApkListener(new ActiveService.DownApkProgressListener() {

			@Override
			public void setProgress(int progress) {
				pd_progressbar.setProgress(progress);
			}
		});
	}

	public void showloading() {
		state = 1;
		install_btn.setBackgroundResource(R.drawable.loading);
		pd_progressbar.setVisibility(View.VISIBLE);
	}

	public void showloadingSuccess() {
		state = 2;
		install_btn.setBackgroundResource(R.drawable.down_sucess);
		pd_progressbar.setBackgroundResource(R.drawable.down_sucess);
		// Hides the bar once the download ends, and state 2 makes the next click open or install
		// the app.
		pd_progressbar.setVisibility(View.GONE);
	}

	public void showloadingError() {
		state = 0;
		install_btn.setBackgroundResource(R.drawable.active_down1);
	}

	private void startDownLoadImg(final ImageView icon_show,
			final String iconurl, final int type) {

		// Shows a placeholder while the worker thread fetches the icon.
		icon.setBackgroundResource(R.drawable.imgloading);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The cached file is named after the checksum of the URL, so the same icon URL
				// always maps to the same file; if the checksum throws, the name stays "null".
				String md5name = "null";
				try {
					md5name = MD5Checksum.getChecksum4String(iconurl);
				} catch (Exception e) {
					e.printStackTrace();
				}

				boolean status = IOHelper.downloadIcon(
						Constant.StorageLocation_IMAGE, md5name + ".png", iconurl);
				// This runs on the worker thread, so each display method below posts its view
				// changes with runOnUiThread.
				if (status == false) {
					showErrorIcon();
				} else {
					String path = Constant.StorageLocation_IMAGE + md5name
							+ ".png";
					img = getIcon(path);
					if (img == null) {
						showErrorIcon();
					} else {
						// Type 1 sets the drawable as the image content, and other types set it as
						// the background.
						if (type == 1) {
							showIcon(img, icon_show);
						} else {
							showImage(img, icon_show);
						}
					}
				}
			}
		}).start();

	}

	public void showErrorIcon() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				icon.setBackgroundResource(R.drawable.load_error);
			}
		});
	}

	/**
	 * Returns null when the file is missing or cannot be opened, or when the stream does not
	 * decode to a drawable.
	 */
	public Drawable getIcon(String path) {
		Drawable d = null;
		File file = new File(path);
		if (file.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				d = Drawable.createFromStream(fis, "b.png");
			} catch (FileNotFoundException e) {
			}
		}
		return d;
	}

	private void showImage(final Drawable d, final ImageView icon_show) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				icon_show.setBackgroundDrawable(d);
				canJump = true;
				loadSuccess();
			}
		});
	}

	private void showIcon(final Drawable d, final ImageView icon_show) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Fully transparent colour, so the placeholder background disappears and only the
				// downloaded icon shows.
				icon_show.setBackgroundColor(0x00000fff);
				icon_show.setImageDrawable(d);
				canJump = true;
				loadSuccess();
			}
		});
	}

	private void loadSuccess() {
		// Runs only after the icon is on screen and sends one GET to each impression URL; a null
		// list sends nothing.
		if (service.getOffer().getImp_callback_urls() != null) {
			for (String callback_url : service.getOffer()
					.getImp_callback_urls()) {
				HttpUtil.sendGetRequestWithoutReturn(callback_url);
			}
		}
	}
}
