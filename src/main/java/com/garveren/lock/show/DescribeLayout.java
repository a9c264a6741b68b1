/*
 * Shows instructions for earning cash and, when one of two phone-security apps is missing, a
 * download link that fetches and installs that app. The constructor inflates the layout, calls
 * check() to pick state 1, 2 or -1, styles the views for that state and wires the click listener.
 * A confirmed click starts the download, shows a progress dialog and starts a thread that reads
 * the download's progress once a second and posts it to the handler. The handler updates the
 * dialog and, at 100, launches the installer. The flag field is shared by that thread and the
 * handler, and clearing it ends the polling.
 */
package com.garveren.lock.show;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.R;
import com.garveren.lock.entity.DownLoadOneApp;
import com.garveren.lock.service.JFQService;
import com.garveren.lock.util.Constant;
import com.garveren.lock.util.PhoneUtil;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.Utils;

import java.io.File;

/**
 * 赚取金现描述界面
 *
 */
public class DescribeLayout extends RelativeLayout {
	private TextView tittle; // 描述的主标题
	private Context context;
	private ScrollView scrollView; // 放描述的部分
	private TextView content; // 描述的内容
	private TextView downLoad;
	private AlertDialog.Builder hint;
	/**
	 * 1 when the first package is missing, 2 when only the second is, -1 when both are installed;
	 * the click listener and downLoad read it to choose the app.
	 */
	private int state;

	/** 进度条 */
	private ProgressDialog pd;

	/**
	 * The polling thread reads its progress, so downLoad must set it before that thread starts.
	 */
	private DownLoadOneApp down;

	private JFQService service;
	/**
	 * Keeps the polling thread looping; the handler clears it on failure or at 100 percent, and
	 * the positive button sets it again before each new thread.
	 */
	private boolean flag = true;

	public DescribeLayout(Context context, AttributeSet ats) {
		super(context, ats);
		this.context = context;
		// 把要显示的布局放入到容器
		inflate(context, R.layout.describe_layout, this);
		// check() must run before initViews, which hides the download link when it returns -1.
		state = check();
		initViews(state);
		setListener();
	}

	/**
	 * Stored in msg.what so the handler knows which APK file to install.
	 */
	int QIHU360_STATE = 201;
	int BAIDU_STATE = 202;

	/**
	 * The first package is checked first, so when both are missing the state is 1 and only that
	 * app is offered. The handler passed here is already set, because field initializers run
	 * before the constructor body.
	 */
	private int check() {
		service = new JFQService(context, handler);
		if (!service.isInstall("com.qihoo360.mobilesafe"))
			return 1;
		else if (!service.isInstall("cn.opda.a.phonoalbumshoushou"))
			return 2;
		else
			return -1;
	}

	private void downLoad(int what) {
		switch (what) {
		case 1:
			down = new DownLoadOneApp(context, "com.qihoo360.mobilesafe",
					Constant.StorageLocation_APK, "360", ProxyConfig.URL_360);
			// A failed start sets progress to -1, which the polling thread forwards and the
			// handler treats as failure.
			if (!down.startdownfile())
				down.progress = -1;
			break;
		case 2:
			down = new DownLoadOneApp(context, "cn.opda.a.phonoalbumshoushou",
					Constant.StorageLocation_APK, "baidu", ProxyConfig.URL_BAIDU);
			if (!down.startdownfile())
				down.progress = -1;
			break;
		default:
			break;
		}
	}

	// 处理下载进度的Handler（主线程）
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 < 0) { // 下载失败，停止监视
				// Clearing the flag lets the polling thread leave its loop after its current
				// sleep.
				flag = false;
				pd.cancel();
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			pd.setProgress(msg.arg1); // 设置进度的百分比
			// At 100 the APK path joins the storage location with the base name given in downLoad,
			// so "360" becomes "360.apk".
			if (pd.getProgress() >= 100) {
				flag = false;
				pd.cancel();

				if (msg.what == QIHU360_STATE) {
					String path = Constant.StorageLocation_APK + "360.apk";
					File file = new File(path);
					Utils.installOneApp(context, file);
				} else if (msg.what == BAIDU_STATE) {
					String path = Constant.StorageLocation_APK + "baidu.apk";
					File file = new File(path);
					Utils.installOneApp(context, file);
				}

			}
		}

	};

	/***
	 * 初始化控件
	 * 
	 */
	public void initViews(int state) {
		// 初始化标题
		tittle = (TextView) findViewById(R.id.tv1);
		tittle.setBackgroundColor(Color.WHITE); // 背景颜色设置为白色
		tittle.setPadding(25, 15, 0, 0);
		tittle.setTextSize(21f); // 设置字体大小
		tittle.setTextColor(Color.BLACK); // 字体颜色设置为黑色

		downLoad = (TextView) findViewById(R.id.desc_download);
		downLoad.setBackgroundColor(Color.WHITE); // 背景颜色设置为白色
		downLoad.setPadding(0, 15, 25, 0);
		downLoad.setTextSize(21f); // 设置字体大小
		downLoad.setTextColor(Color.parseColor("#f44729")); // 字体颜色设置为红色
		// With both apps installed there is nothing to offer; INVISIBLE hides the link but keeps
		// its space.
		if (state == -1) {
			downLoad.setVisibility(View.INVISIBLE);
		}

		// 得到布局的左右边界
		LayoutParams title = (LayoutParams) findViewById(R.id.re_title)
				.getLayoutParams();
		title.setMargins(PhoneUtil.getFitWidth(context, 15), 0,
				PhoneUtil.getFitWidth(context, 15), 0);

		// 得到scrollview
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// 因为是osition中的参数所以要得到scrollView对应的的LayoutParams：
		LayoutParams scrollview_params = (LayoutParams) scrollView
				.getLayoutParams();

		// 改变背景色
		scrollView.setBackgroundColor(Color.WHITE);
		scrollview_params.leftMargin = PhoneUtil.getFitWidth(context, 15);
		scrollview_params.rightMargin = PhoneUtil.getFitWidth(context, 15);

		// 积分墙的描述
		content = (TextView) findViewById(R.id.tv2);
		content.setBackgroundColor(Color.WHITE); // 背景颜色设置为白色
		content.setPadding(25, 15, 0, 10); // 设置描述内容文本框的Padding属性，不然就会紧贴
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setLineSpacing(0.0f, 1.3f);
		// 设置字体大小
		content.setTextSize(15f);
	}

	/***
	 * 给下载控件加监听器
	 */
	public void setListener() {
		downLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String appname;
				// State -1 has no app to offer, so a click does nothing.
				if (state == 1) {
					appname = "360手机卫士。";
				} else if (state == 2) {
					appname = "百度手机卫士。";
				} else {
					return;
				}
				hint = new AlertDialog.Builder(context);
				hint.create();
				hint.setTitle("是否下载？");
				hint.setMessage("为了更好的保证你的手机安全，防止暗扣，我们建议您下载" + appname);
				hint.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts the download before the polling thread, so down is set when the
						// thread first reads it.
						downLoad(state);

						pd = new ProgressDialog(context);
						pd.setMessage("正在下载中，请稍后...");
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 水平进度条
						// Cancelling with the back key only closes the dialog; polling continues
						// until the handler sees failure or 100.
						pd.setCancelable(true); // 是否可以按回退键取消
						pd.setCanceledOnTouchOutside(false);
						pd.setMax(100); // 进度条的最大值
						pd.show(); // 显示进度条
						flag = true;
						new Thread() {
							@Override
							public void run() {
								// One template message carries the app code in what, and each loop
								// overwrites arg1 with the latest progress.
								Message msg = new Message();
								if (state == 1) {
									msg.what = QIHU360_STATE;
								} else if (state == 2) {
									msg.what = BAIDU_STATE;
								}
								// 开启一循环用来监视进度
								while (flag) {
									// 得到当前的进度
									msg.arg1 = down.getProgress();
									// Message.obtain(msg) sends a copy, because a queued Message
									// cannot be sent again, so the same template can be reused
									// every second.
									handler.sendMessage(Message.obtain(msg));

									try { // 每休眠1秒循环一次
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							};
						}.start();
					}
				});
				// Cancel only dismisses the dialog; nothing is downloaded.
				hint.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				hint.show();
			}
		});

	}

	/***
	 * 给两个TextView单独细分设置文字
	 */
	public void setTextViewData() {
		// Sets the instructions for the page-browsing task; the two methods below fill the same
		// views for the download task and the app-list task.
		tittle.setText("赚取奖金须知");
		// 如果是String类型最好是用StringBuilder 因为拼接的时候效率高
		StringBuilder sb = new StringBuilder();
		sb.append("1.点击上方按钮后会打开一个页面；\n");
		sb.append("2.浏览页面，并且停留10秒钟以上，可以随意点击页面中链接；\n");
		sb.append("3.待通知栏出现获取现金的提示便可");
		content.setText(sb.toString());
	}

	public void setTextViewData_DownLoad() {
		tittle.setText("赚取奖金须知");
		// 如果是String类型最好是用StringBuilder 因为拼接的时候效率高
		StringBuilder sb = new StringBuilder();
		sb.append("1.下载应用；\n");
		sb.append("2.安装应用；\n");
		sb.append("3.安装完成后立即打开，并使用至少10秒；\n");
		sb.append("4.待出现获取现金的提示后即可;");
		content.setText(sb.toString());
	}

	public void setTextViewData_Jfq() {
		tittle.setText("赚取奖金须知");
		// 如果是String类型最好是用StringBuilder 因为拼接的时候效率高
		StringBuilder sb = new StringBuilder();
		sb.append("1.进入应用列表，按照应用列表内提示完成操作获取积分。\n");
		sb.append("2.完成后返回，点击“查询今日收益总和”查询收益。\n");
		sb.append("3.每个应用列表每日可以安装的应用数量有限，超限后不会获取收益。\n");
		sb.append("4.赚取的现金需过一段时间到账，稍后在“查询今日收益”中查看收益，请耐心等待。");
		content.setText(sb.toString());
	}
}
