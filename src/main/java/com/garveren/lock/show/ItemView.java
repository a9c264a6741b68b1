/*
 * Builds one offer row: an icon, a title, a description and an action button. The constructor
 * finds the views, sizes them with PhoneUtil, loads the icon from cache or a background download,
 * and then sets the button state through JFQService. The button's tag holds one of three state
 * constants, and the click handler switches on it to download, install or open. During a download
 * a background thread polls progress, updates the button and tells TJQView when the download
 * completes. The context must be an Activity, because runOnUiThread is reached through a cast.
 */
package com.garveren.lock.show;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.R;
import com.garveren.lock.bean.Offer;
import com.garveren.lock.entity.DownLoadOneApp;
import com.garveren.lock.service.JFQService;
import com.garveren.lock.util.Constant;
import com.garveren.lock.util.IconDownLoad;
import com.garveren.lock.util.MD5Checksum;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.Utils;

import java.io.File;

public class ItemView extends RelativeLayout {
	private ImageView iv;
	private TextView tv1, tv2;
	private Button bt;
	private Bitmap bm;
	/**
	 * Button tag values that select what a click does.
	 */
	public static final int READ_TO_DOWNLOAD = 0;
	public static final int DOWNLOADED = 1;
	public static final int INSTALLED = 2;
	private Offer offer;
	private IconDownLoad down;
	private Context context;
	private TJQView tjqView;
	private JFQService jfq;

	Thread th = new Thread(new Runnable() {

		@Override
		public void run() {
			try {
				down = new IconDownLoad(context);
				down.downLoad(offer);
			} catch (Exception e) {
				Log.d("Thread", "Thread faled");
				e.printStackTrace();
			}
		}
	});

	public ItemView(final Context context, Offer offer, TJQView tjqView) throws Exception {
		super(context);
		this.context = context;
		inflate(context, R.layout.item_layout, this);
		this.offer = offer;
		this.down = new IconDownLoad(context);
		this.tjqView = tjqView;
		// jfq must be set before setButtonListener, because confirmAppState queries it.
		this.jfq = tjqView.jfqService;
		// init must find the views first, since setParams and setButtonListener use them.
		init();
		setParams();
		setButtonListener(bt);
	}

	private void init() {

		iv = (ImageView) findViewById(R.id.imageView1);
		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		bt = (Button) findViewById(R.id.button1);

	}

	private void setParams() throws Exception {
		setImageView(iv);
		setTextView(tv1, tv2, offer);
		setButton(bt);
		setImageBackground(iv, offer);

	}

	// 设置点击按钮的监听
	private void setButtonListener(Button bt) {
		// 根据应用状态进行设置按钮显示内容
		confirmAppState(bt);
		try {
			setClicklistener(bt, offer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param iv
	 * @param offer
	 *            先判断暂存的图标中是否存在此Offer的图标，如果不存在就开启下载线程，存在就直接读取显示
	 * @throws Exception
	 */

	private void setImageBackground(ImageView iv, final Offer offer)
			throws Exception {

		// If the cached icon file exists it is decoded on the calling thread. If not, a thread
		// downloads it, decodes the same path there, and only sets the bitmap on the UI thread.
		final File file = down.getIconFile(offer.icon);
		if (file.exists()) {
			bm = BitmapFactory.decodeFile(file.getAbsolutePath());

			iv.setImageBitmap(bm);
		} else {
			Log.d("Adapter", "No file exists");

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						down = new IconDownLoad(context);
						down.downLoad(offer);

						bm = BitmapFactory.decodeFile(file.getAbsolutePath());
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								iv.setImageBitmap(bm);
							}
						});
					} catch (Exception e) {
						Log.d("Thread", "Thread faled");
						e.printStackTrace();
					}

				}
			}).start();
			Log.d("adapter", "set finish");

		}

	}

	// 根据应用状态，设置按钮显示内容
	private void confirmAppState(Button bt) {

		// Installed is checked first, so an app that is installed shows "open" even if its apk is
		// also downloaded. READ_TO_DOWNLOAD keeps the layout's default background.
		boolean is_installed = jfq.isInstall(offer.package_name);
		if (is_installed) {
			bt.setBackgroundResource(R.drawable.open);
			bt.setTag(INSTALLED);

		} else {
			boolean is_download = jfq.isDownload(offer.package_name, offer.url);
			if (is_download) {
				bt.setBackgroundResource(R.drawable.install);
				bt.setTag(DOWNLOADED);

			} else {
				bt.setTag(READ_TO_DOWNLOAD);

			}
		}
	}

	// 根据按钮的状态，设置按钮的事件
	private void setClicklistener(Button bt, final Offer offer) throws Exception {
		// The apk file name is the MD5 checksum of the offer URL, so one URL always maps to one
		// file name.
		final String apkname = MD5Checksum.getChecksum4String(offer.url); // 下载的文件名称
		final DownLoadOneApp downLoadOneApp = new DownLoadOneApp(context,
				offer.package_name, Constant.StorageLocation_APK, apkname,
				offer.url);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is already set, because confirmAppState runs before this listener is
				// attached.
				int state = (Integer) v.getTag();
				switch (state) {
				// 准备下载时，点击则开始下载，然后按钮变为正在下载
				case READ_TO_DOWNLOAD:
					try {
						bt.setBackgroundResource(R.drawable.downing);
						// A failed start sets progress to -1, so the poller's first snapshot ends
						// its loop and makes the button clickable again.
						if (!downLoadOneApp.startdownfile())
							downLoadOneApp.progress = -1;
						bt.setClickable(false);
						getProgress(context, downLoadOneApp, 
								(Button) v);
						// getProgress only starts the polling thread and returns at once. The tag
						// becomes DOWNLOADED and the button clickable once the download is done.
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;
				// 下载完毕后，点击则安装
				case DOWNLOADED:
					// The numeric offer id is passed as a string.
					jfq.installApp(offer.id + "", offer.package_name, offer.url);
					break;
				// 安装完毕后，点击则打开
				case INSTALLED:
					Utils.openOneApp(context, offer.package_name);
					break;
				default:
					break;
				}
			}
		});

	}

	private void setImageView(ImageView iv) {
		LayoutParams iv_Params = (LayoutParams) iv.getLayoutParams();
		// Width and height both use getFitHeight, so the icon stays square: 103 by 103 scaled
		// units.
		iv_Params.height = PhoneUtil.getFitHeight(context, 103);
		iv_Params.width = PhoneUtil.getFitHeight(context, 103);
		iv_Params.rightMargin = PhoneUtil.getFitWidth(context, 10);
		iv_Params.topMargin = PhoneUtil.getFitHeight(context, 25);
		iv_Params.leftMargin = PhoneUtil.getFitWidth(context, 10);
		iv_Params.bottomMargin = PhoneUtil.getFitHeight(context, 25);

	}

	private void setTextView(TextView tv1, TextView tv2, Offer offer) {
		LayoutParams tv1_Params = (LayoutParams) tv1.getLayoutParams();
		tv1_Params.topMargin = PhoneUtil.getFitHeight(context, 15);
		tv1.setLayoutParams(tv1_Params);
		tv1.setTextSize(20);

		String tittleStr = offer.title;

		// Titles longer than 7 characters are cut to their first 7.
		if (tittleStr.length() > 7) {
			tittleStr = tittleStr.substring(0, 7);
		}
		tv1.setText(tittleStr);

		LayoutParams tv2_Params = (LayoutParams) tv2.getLayoutParams(); // 通过拿到原来的布局参数，重新设置参数，再响应设置到该组件中
		tv2_Params.topMargin = PhoneUtil.getFitHeight(context, 3);
		tv2_Params.bottomMargin = PhoneUtil.getFitHeight(context, 10);
		tv2.setLayoutParams(tv2_Params);
		tv2.setTextSize(13);

		String desString = offer.description;
		// A description over 14 characters becomes its first 14 plus "...". A 20-character
		// description shows 17.
		if (desString.length() > 14) {
			desString = desString.substring(0, 14) + "...";
		}
		tv2.setText(desString);

	}

	private void setButton(Button bt) {
		LayoutParams bt_Params = (LayoutParams) bt.getLayoutParams();
		bt_Params.height = PhoneUtil.getFitHeight(context, 66);
		bt_Params.width = PhoneUtil.getFitWidth(context, 150);
		// Margins are 0 on the left and 8 scaled units on the top, right and bottom.
		bt_Params.setMargins(0, PhoneUtil.getFitHeight(context, 8),
				PhoneUtil.getFitWidth(context, 8), PhoneUtil.getFitHeight(
						context, 8));
		bt.setTextColor(Color.WHITE);// 设置字体为白色
		bt.setGravity(Gravity.CENTER);

	}

	// 获取下载进度，等到下载完毕，进入安装界面
	private void getProgress(final Context context,
			final DownLoadOneApp downLoadOneApp, final Button bt) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean flag = true;
				bt.setClickable(false);
				while (flag) {
					// This snapshot decides the loop's exit. The UI runnable reads the progress
					// again, so the label can show a later value than the one tested below.
					final int progress = downLoadOneApp.getProgress();
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							int progr = downLoadOneApp.getProgress();
							// A negative progress only logs here; the loop below stops on it.
							if (progr >= 0) {
								bt.setText(progr + "%");
								bt.setBackgroundResource(R.drawable.downing);
							} else {
								Log.e("ItemView", "\u63a8\u8350\u5899\u4e0b\u8f7d\u5f02\u5e38\uff01");
							}

							// At 100 or more the percentage text is cleared and the install
							// background is shown.
							if (progr >= 100) {
								bt.setText(null);
								bt.setBackgroundResource(R.drawable.install);
							}

						}
					});

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("Adapter", "\u7ebf\u7a0b\u5f02\u5e38");
					}

					// A failed download (negative snapshot) stops the loop and leaves the button to
					// download again. Polling happens about once a second because of the sleep above.
					if (progress < 0) {
						flag = false;
						bt.setClickable(true);
					}
					// Only exactly 100 counts as success. Then tjqView is told, and the tag
					// becomes DOWNLOADED so the next click installs the app.
					if (progress == 100) {
						flag = false;
						bt.setClickable(true);
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tjqView.notifyDownSuccessful(downLoadOneApp);
								bt.setTag(DOWNLOADED);
								bt.setBackgroundResource(R.drawable.install);
								Toast.makeText(context, "\u4e0b\u5b8c\u5566\uff01\uff01", Toast.LENGTH_LONG).show();
							}
						});
					}

				}

			}
		}).start();
	}
}
