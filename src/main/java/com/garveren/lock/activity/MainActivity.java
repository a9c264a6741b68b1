/*
 * Hosts a four-tab fragment screen, asks the user to bind a phone when the stored mobile or userId
 * is missing, and loads the user profile to decide whether to show a share-code popup. onCreate
 * starts the lock service, selects the first tab and sends the once-a-day open-app report.
 * onResume or onWindowFocusChanged, whichever runs first, starts the single profile load.
 * Background threads never touch views; they post coded messages to the UI-thread handler, which
 * caches the reply and later calls pop. The bind prompt needs two flags set from separate
 * callbacks: a missing login and a window that has had focus.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garveren.lock.activity.R;
import com.garveren.lock.fragment.FragmentFactory;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.PartService;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.ui.pop.PopConfirm;
import com.garveren.lock.ui.pop.PopShareCode;
import com.garveren.lock.util.LogHelper;
import com.garveren.lock.util.ProxyConfig;
import com.garveren.lock.util.StringUtil;
import com.garveren.lock.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity
{

	/**
	 * Serves as the stored-item key, the value saved under it to mark the guide as shown, and a
	 * GuideFragment type.
	 */
	private static final String MAKE_MONEY_GUIDE = "make_money_guide";
	private static final String LOOK_HISTORY_GUIDE = "look_history_guide";
	private Context context;
	private FragmentFactory fragmentFactory;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private RadioGroup radioGroup;
	private Fragment openfFragment;
	private SPZService service;
	/**
	 * Set when a login check finds mobile or userId empty; show() clears it after displaying the
	 * prompt once.
	 */
	private boolean pop = false;
	/**
	 * Set on the first window focus change; until then show() does nothing, so the prompt is not
	 * shown before the window can host it.
	 */
	private boolean show = false;
	private boolean showAssert = false;
	private static Fragment detailsAssertFragment;
	/**
	 * Makes the profile load run once per activity instance, whether onResume or
	 * onWindowFocusChanged reaches it first.
	 */
	private boolean isCh = false;
	private RelativeLayout rlMakeMoneyGuide;
	private LinearLayout llMakeMoneyGuide;
	private LinearLayout llLookhistoryGuide;
	private View rootView;
	private long mExitTime = 0;
	public View.OnTouchListener webViewTouchListener;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// Codes: 1 is a fresh Profile reply, 2 is the cached profile, 3 is an empty network
			// reply, 4 is the SetWeekTask reply, 5 is the profile for the share-code check, sent
			// one second after 1 or 2. The handler is created on the UI thread, so toasts and
			// popups here are allowed.
			switch (msg.what)
			{
			case 2:
				String error = msg.obj.toString();
				// The cached profile is forwarded unchanged, after the same one-second delay as a
				// fresh reply.
				sendMessageDelayed(obtainMessage(5, error), 1000);
				break;
			case 1:
				String profile_obj = msg.obj.toString();
				Log.e("获取用户信息的结果", profile_obj);
				// When isContinue rejects the reply, nothing is cached and no popup follows.
				if (RequestInterface.isContinue(context, profile_obj))
				{
					try
					{
						JSONObject jo = new JSONObject(profile_obj);
						// Only the "result" object is cached and passed on, so case 5 gets the
						// same shape whether the data came from cache or network.
						String obj = jo.getString("result");
						RequestInterface.saveItemJCache(context, "ItemJCache.userProfile", obj);
						String date = String.valueOf(new Date());
						// Records the current Date string; getUser_2 compares it with a new Date
						// string to decide whether to send device_info.
						RequestInterface.saveItemJ(context, "savedDeviceInfo",date);
						sendMessageDelayed(obtainMessage(5, obj), 1000);
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
						Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case 3:
				Toast.makeText(context, "网络超时", Toast.LENGTH_LONG).show();
				break;
			case 4:
				String result = msg.obj.toString();
				isNotifySuccess(result);
				break;
			case 5:
				pop(msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ProxyConfig.isDebug = false;
		// Must run before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.activity_main);
		PartService.getInstance(getApplicationContext());
		service = new SPZService(this);
		context = this;
		service.startZMLockService();
		// 去升级
		RequestInterface.updateInfoVersion(context);
		fragmentFactory = new FragmentFactory();
		rootView = this.findViewById(R.id.content);
		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		RadioButton rButton = (RadioButton) radioGroup.getChildAt(0);
		// The listener is not attached yet, so checking the button fires nothing; the first tab is
		// shown by the direct call below.
		rButton.setChecked(true);
		checkedTab(1);
		// 给RadioButton添加checked监听，参数checkedId是checkButton的id
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.tab_account:
					checkedTab(1);
					break;
				case R.id.tab_make_money:
					checkedTab(2);
					break;
				case R.id.tab_withdraw:
					checkedTab(3);
					break;
				case R.id.tab_set:
					checkedTab(4);
					break;
				default:
					// Any unknown id falls back to the first tab.
					checkedTab(1);
					break;
				}
			}

		});
		notifyOpenApp();
	}

	/**
	 * Maps tab number 1 to 4 onto factory index flag - 1; for example tab_withdraw gives 3, which
	 * is index 2. It hides the current fragment, then shows the new one if it is already attached
	 * or adds it otherwise. Each switch also rechecks the login.
	 */
	private void checkedTab(int flag)
	{
		if (StringUtil.isEmpty(service.getData("mobile"))
				|| StringUtil.isEmpty(service.getData("userId")))
		{
			pop = true;
			show();
		}

		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		Fragment fragment = fragmentFactory.getInstanceByIndex(flag - 1);
		if (openfFragment != null)
			transaction.hide(openfFragment);
		if (fragment.isAdded())
			transaction.show(fragment);
		else
		{
			transaction.add(R.id.content, fragment);
			transaction.addToBackStack(null);
		}
		openfFragment = fragment;

		// Used instead of commit so a tab switch after state has been saved does not throw; the
		// transaction may be lost on restore.
		transaction.commitAllowingStateLoss();// 允许状态丢失
	}

	@Override
	protected void onDestroy()
	{
		Log_I("MainActivity结束");
		// Drops any queued share-code check so no popup is built for a destroyed activity.
		handler.removeMessages(5);
		super.onDestroy();
	}

	void Log_D(String log)
	{
		LogHelper.Log_D(this.getClass().getSimpleName(), log);
	}

	void Log_I(String log)
	{
		LogHelper.Log_I(this.getClass().getSimpleName(), log);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		if (StringUtil.isEmpty(service.getData("mobile"))
				|| StringUtil.isEmpty(service.getData("userId")))
		{
			pop = true;
			show();
		}
		else
		{
			if (!isCh)
			{
				getUser_2();
				isCh = true;
			}
		}
	}

	// 显示后台返回的提示框
	private void pop(String user)
	{
		// The popup is shown only when a mobile is stored and share_status is 0. A missing key
		// throws JSONException, which is only logged.
		if (!StringUtil.isEmpty(service.getData("mobile")))
			try
			{
				int share_status = new JSONObject(user).getInt("share_status");
				if (share_status == 0)
				{
					PopShareCode pop = new PopShareCode(MainActivity.this.context);
					pop.showAsDropDown(R.layout.activity_main, R.id.main);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Set on any focus change, whether focus is gained or lost.
		show = true;
		show();
		if (!isCh)
		{
			getUser_2();
			isCh = true;
		}
	}

	private void show()
	{
		if (pop && show)
		{
			pop = false;
			PopConfirm pop = new PopConfirm(MainActivity.this, "为了确保你的收益安全，必须绑定手机后才能使用锁屏赚。是否立即去绑定手机？");
			pop.showAsDropDown(R.layout.activity_main, R.id.main);
			pop.setNoOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Declining the bind prompt closes this screen.
					MainActivity.this.finish();
				}
			});
			pop.setOkOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					MainActivity.this.startActivity(new Intent(context, BindAccountActivity.class));
					// Schedules the first-run guide overlay for when the user returns from
					// binding.
					addGuideImage();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// mExitTime starts at 0, so the first press always shows the toast. For example,
			// presses at t=0 and t=1500 ms exit, but a second press at t=2500 ms only shows the
			// toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000)
			{
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}
			else
			{
				finish();
			}
			// Back is always consumed, so the default back handling never runs.
			bool = true;
		}
		else
		{
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	
	public void findGuideView()
	{
		rlMakeMoneyGuide = (RelativeLayout) findViewById(R.id.rlMakeMoneyGuide);
		llMakeMoneyGuide = (LinearLayout) findViewById(R.id.llMakeMoneyGuide);
		rlMakeMoneyGuide.setVisibility(View.VISIBLE);
		rlMakeMoneyGuide.setClickable(true);
		rlMakeMoneyGuide.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The first tap hides the make-money panel and reveals the history panel, and the
				// next tap removes the whole overlay. Returning false leaves the touch unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					if (llMakeMoneyGuide.getVisibility() == View.VISIBLE)
					{
						llMakeMoneyGuide.setVisibility(View.GONE);
						setLookHistoryGuide();
					}
					else if(llLookhistoryGuide.getVisibility() == View.VISIBLE)
					{
						rlMakeMoneyGuide.setClickable(false);
						rlMakeMoneyGuide.setVisibility(View.GONE);
					}

				}

				return false;
			}
		});
	}

	public void setLookHistoryGuide()
	{
		llLookhistoryGuide = (LinearLayout) findViewById(R.id.llLookhistoryGuide);
		llLookhistoryGuide.setVisibility(View.VISIBLE);
	}

	/**
	 * Waits 500 ms, then polls every 100 ms until the root view has a width, meaning layout is
	 * done. The guide appears only when its stored marker is empty, and the marker is saved first
	 * so it never appears again.
	 */
	public void addGuideImage(){
		
		
		final Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (rootView.getWidth() > 0)
				{
					String make_money=RequestInterface.getItem(context,MAKE_MONEY_GUIDE);
					if (StringUtil.isEmpty(make_money))
					{
						RequestInterface.saveItemJ(context, MAKE_MONEY_GUIDE,MAKE_MONEY_GUIDE);
						findGuideView();
					}
				}
				else
				{
					mHandler.postDelayed(this, 100);
				}
			}
		}, 500);
		
	}

	private void hideTheAssert()
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Clearing showAssert stops onKeyUp from intercepting back.
		transaction.remove(detailsAssertFragment).commitAllowingStateLoss();
		showAssert = false;
	}

	/**
	 * Inflates the guide layout chosen by type, sized to the root view. A click removes it and,
	 * for the make-money type, schedules the guide overlay. Any other type leaves view null.
	 */
	@SuppressLint("ValidFragment")
	public class GuideFragment extends Fragment
	{
		private String type;

		public GuideFragment(String type)
		{
			this.type = type;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = null;
			if (type.equals(MAKE_MONEY_GUIDE))
			{
				view = inflater.inflate(R.layout.guide_make_money, null);
			}
			else if (type.equals(LOOK_HISTORY_GUIDE))
			{
				view = inflater.inflate(R.layout.guide_look_history, null);
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight());
			view.setLayoutParams(params);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideTheAssert();
					if (type.equals(MAKE_MONEY_GUIDE))
					{
						addGuideImage();
					}
				}
			});
			showAssert = true;
			return view;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bool = false;
		// While a guide fragment is showing, releasing back removes it instead of the default
		// handling.
		if (showAssert&&keyCode == KeyEvent.KEYCODE_BACK)
		{
			hideTheAssert();
			bool = true;
		}
		else
		{
			bool = super.onKeyUp(keyCode, event);
		}
		return bool;
	}

	/**
	 * Builds the signed parameters on the UI thread, then a worker thread reads the cached profile
	 * first. The network is called only when there is no cache and a userId is stored; an empty
	 * reply posts 3, otherwise 1. A cached profile, or an empty userId, posts 2 with whatever data
	 * was read.
	 */
	private void getUser_2()
	{
		String date = String.valueOf(new Date());
		// 获取签名参数
		Map<String, Object> map = RequestInterface.getParms(context, service);
		map.put("user_id", service.getData("userId"));
		String savedDeviceInfo = RequestInterface.getItemJ(context, "savedDeviceInfo",service);
		if (!savedDeviceInfo.equals(date)){
			map.put("device_info", new Gson().toJson(service.getInfo()));
		}
		final String parms = new JSONObject(map).toString();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String data = RequestInterface.getItemJCache(context, "ItemJCache.userProfile", service);
				if (StringUtil.isEmpty(data) && !StringUtil.isEmpty(service.getData("userId")))
				{
					data = service.send2Proxy(parms, "Profile");
					if (StringUtil.isEmpty(data))
					{
						Message message = new Message();
						message.what = 3;
						handler.sendMessage(message);
					}
					else
					{
						Message message = new Message();
						message.obj = data;
						message.what = 1;
						handler.sendMessage(message);
					}
				}
				else
				{
					Message message = new Message();
					message.obj = data;
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}).start();

	}

	private void isNotifySuccess(String result)
	{
		try
		{
			// Either code 200 or 202 counts as success. The day stamp is stored so notifyOpenApp
			// skips the request for the rest of that day.
			if (200 == new JSONObject(result).getInt("code") || 202 == new JSONObject(result).getInt("code"))
			{
				SPZService.saveData("YearWeekNum", Utils.getYearDay());
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void notifyOpenApp()
	{
		// A stored stamp equal to Utils.getYearDay() means today's report has already succeeded.
		if (service.getData("YearWeekNum").equals(Utils.getYearDay()))
		{
			// 今日不再弹
		}
		else
		{
			// 获取签名参数
			Map<String, Object> map = RequestInterface.getParms(this, service);
			map.put("user_id", service.getData("userId"));
			// The report is sent with step 1; a reply goes to case 4 and an empty reply to case 3.
			map.put("step", 1);
			final String parms = new JSONObject(map).toString();
			Log.e("分享的参数", parms);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String data = service.send2Proxy(parms, "SetWeekTask");
					if (StringUtil.isEmpty(data))
					{
						Message message = new Message();
						message.what = 3;
						handler.sendMessage(message);
					}
					else
					{
						Message message = new Message();
						message.obj = data;
						message.what = 4;
						handler.sendMessage(message);
					}
				}
			}).start();
		}
	}
}
