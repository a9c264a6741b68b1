/*
 * Builds a full-screen lock-screen layout with a background, an optional swipeable guide of three
 * asset images, a time part and an unlock part whose left icon and points label reflect the
 * current offer. The constructor fixes the order: the background comes first, then the guide pages
 * when initAllFlag is set, then init(), which adds the parts and registers OfferReceiver, and
 * finally showOfferInfo(). showOfferInfo() writes into mainpart, so it can only run after init().
 * Each "spz_getoffer" broadcast reruns it, and release() unregisters the receiver and clears
 * timeflag when the view is closed.
 */
package com.garveren.lock.show;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garveren.lock.activity.R;
import com.dalnoria.deviceinfo.EndUser;
import com.garveren.lock.entity.OfferObject;
import com.garveren.lock.service.LockService;
import com.garveren.lock.show.part.MainPart;
import com.garveren.lock.show.part.TimePart;
import com.garveren.lock.util.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LockPage extends RelativeLayout
{
	//主要的解锁范围 包含时间 日期 和中间界面									
	public OfferObject offerobject;
	/**
	 * Set by getBackDrawable to either the user's chosen image or a bundled asset; release() drops
	 * the reference.
	 */
	public Drawable d;											//背景图
	private TimePart datepart;									//时间部分
	private MainPart mainpart;									//解锁部分 包括左右边界部分和中下部分
	private OfferReceiver offerReceiver;						//广告显示广播接收器	
	public boolean timeflag=true;								//时间流动控制器
	public boolean canJump=true;								//是否可以跳转到下载界面
	/**
	 * Copied from the offer in showOfferInfo and used as the icon type only when adv is 1 or
	 * 10002.
	 */
	public int act=0;											//图标的动作，是安装、下载、填写资料

	/**
	 * price and sum are copied from the offer together with act; showPrice divides whichever one
	 * is shown by 100.
	 */
	int price=0;
	int sum=0;
	private Context context;									
	
	public LockPage(Context context,boolean initAllFlag)
	{
		super(context);
		this.context=context;
		// Runs before the optional inflate, so the background is set whether or not the guide
		// pages are built.
		initBackground();	
		if(initAllFlag)
		{
			// getElement must follow inflate because it looks up views in the inflated layout, and
			// setBackView must run before setElement because the adapter reads ls_back and
			// ls_view.
			inflate(context, R.layout.lockpage_layout, this); 
			getElement();
			setBackView();  
			setElement(); 
			setLinstener();
		}
		RelativeLayout.LayoutParams mainp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);	
		setLayoutParams(mainp);
		init();							//初始化各个模块布局					
		showOfferInfo();
	}
	
	
	//主要的控件类
	private ViewPager viewPager;
	private List<Drawable> ls_back;
	private List<View> ls_view;
	private Button bt_left,bt_right;
	private void getElement()
	{
		viewPager=(ViewPager)findViewById(R.id.view_viewpager);
		bt_left=(Button)findViewById(R.id.bt_left);
		bt_right=(Button)findViewById(R.id.bt_right);
	}
	/**
	 * The three adds come after all three loads, so an IOException on any asset leaves ls_back
	 * empty and the pager gets no pages.
	 */
	private void getContentImg()
	{
		ls_back=new ArrayList<Drawable>();
		Drawable imgo1=null,imgo2=null,imgo3=null;
		try{
			InputStream in=context.getAssets().open("bg/lead1.jpg");
			imgo1=BitmapDrawable.createFromStream(in, "a.jpg");
			in.close();
			in=context.getAssets().open("bg/lead2.jpg");
			imgo2=BitmapDrawable.createFromStream(in, "c.jpg");
			in.close();
			in=context.getAssets().open("bg/lead3.jpg");
			imgo3=BitmapDrawable.createFromStream(in, "d.jpg");
			in.close();
			
			ls_back.add(imgo1);
			ls_back.add(imgo2);
			ls_back.add(imgo3);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Builds one item view per loaded image, so index i of ls_view always shows index i of
	 * ls_back, which the adapter relies on.
	 */
	private void setBackView()
	{
		getContentImg();
		List<Integer> ls=new ArrayList<Integer>();
		ls.add(R.drawable.lead1);
		ls.add(R.drawable.lead2);
		ls.add(R.drawable.lead3);
		LayoutInflater lin=LayoutInflater.from(context);
		ls_view=new ArrayList<View>();
		int size=ls_back.size();
		for(int i=0;i<size;i++)
		{
			View v=lin.inflate(R.layout.lockpage_item, null); 
			ImageView iv=(ImageView)v.findViewById(R.id.lock_item);
			iv.setImageDrawable(ls_back.get(i));
			ls_view.add(v);
		}
	}
	private Adapter adapter;
	private void setElement()
	{
		adapter=new Adapter();
		viewPager.setAdapter(adapter);
	}
	private void setLinstener()
	{
		// With three pages, position 0 hides the left button, position 2 hides the right one and
		// position 1 shows both; this only runs on a page change, so the first page keeps the
		// layout's own visibility.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{	
			@Override
			public void onPageSelected(int position) {
				if(position==0)
				{
					bt_left.setVisibility(View.INVISIBLE);
				}else
				{
					bt_left.setVisibility(View.VISIBLE);
				}
				if(position==(adapter.getCount()-1))
				{
					bt_right.setVisibility(View.INVISIBLE);
				}else
				{
					bt_right.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	/**
	 * Pages are the prebuilt views in ls_view, each used as its own key, so isViewFromObject is an
	 * identity check and the views are added and removed rather than rebuilt.
	 */
	private class Adapter extends PagerAdapter
	{

		@Override
		public int getCount() {
			return ls_back.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		@Override
		public void destroyItem(View container, int position, Object object)    
	    { 
			((ViewPager)container).removeView(ls_view.get(position));
	    } 
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager)arg0).addView(ls_view.get(arg1));
			return ls_view.get(arg1);
		}
	}
	
	

	@SuppressLint("NewApi")
	private void initBackground()
	{ 	
		
		Drawable background=getBackDrawable();
		// setBackground is used from API level 16 upward; older versions take
		// setBackgroundDrawable.
		if(EndUser.sdkVer>=16)
		{
			this.setBackground(background);
		}else 
		{
			this.setBackgroundDrawable(background);
		}
		
	
	}
	private void init()
	{
		datepart=new TimePart(context,this);
		mainpart=new MainPart(context,this);
		addView(datepart);
		addView(mainpart);
		//控件注册完毕
		
		offerReceiver=new OfferReceiver();
		// The receiver is registered on the context passed in, so release() must be called on this
		// view to unregister it.
		IntentFilter filter=new IntentFilter("spz_getoffer");
		context.registerReceiver(offerReceiver, filter);
	}
	/**
	 * 在关闭锁屏视图时，释放资源
	 */
	public void release()
	{
		if(offerReceiver!=null)
			context.unregisterReceiver(offerReceiver);
		timeflag=false;
		
		d=null;
		offerobject=null;
		System.gc();
		Log_I("取消注册电源广播接收器");
	}
	/**
	 * 获取并显示广告
	 */
	public void showOfferInfo()
	{
		// offerobject is replaced only when the service's offer reports an ad; otherwise the
		// previously shown offer stays in place.
		LockService lockService=LockService.getLockService(context);
		OfferObject offerobject2=lockService.getOfferobject();
		if(offerobject2!=null)
		{
			try {
				if(offerobject2.isHaveAd())
					offerobject=offerobject2;
				if(offerobject!=null) 
				{
					act=offerobject.getAct();
					price=offerobject.getPrice();
					sum=offerobject.getSum();
				}
				int adv=offerobject.getAdv();
				// Integer division groups codes by their leading digit: for example, adv 50003
				// gives 50003/10000 = 5 (phone notice, icon 15, "?"). 1 or 10002 use act and
				// price, 10001 uses icon 13 and sum, and anything else gets icon 14 with "?".
				if(adv==1||adv==10002)			//异步下载广告或输入验证
				{ 					
					showLeftIcon(act,offerobject.isIs_free());  //设置跳转后图标  
					showPrice(price);
					setCanJump(true);
				}else if(adv==10001)			//sdk视频
				{			
					showLeftIcon(13,offerobject.isIs_free());  //设置播放视频图标
					showPrice(sum);			//直接显示积分信息
					setCanJump(true);	
				}else if(adv/10000==5)			//手机告示
				{		
					showLeftIcon(15,offerobject.isIs_free());
					showPrice(-1);
					setCanJump(true);				
				}else if(adv/10000==6)			//图文告示
				{							
					showLeftIcon(15,offerobject.isIs_free());
					showPrice(-1);
					setCanJump(true);					
				}else
				{					
					showLeftIcon(14,offerobject.isIs_free());  //其他未知情况
					showPrice(-1);
					setCanJump(true);
				}
				Log_I("修改canJumo为允许跳转");
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 修改canJump的状态
	 * @param b	//是否允许跳转
	 */
	public synchronized void setCanJump(boolean b) {
		canJump = b;
	}

	/**
	 * 显示左边图标
	 * @param type	//图标的显示类型
	 * @param b  是否免广告
	 */
	public  void showLeftIcon(int type,boolean b) {
		// When b is true, image 0 is shown whatever type was requested.
		if(b)
		{
			mainpart.lockpart.updateLeftImg(0);
			Log_I("暂时没有广告"+System.currentTimeMillis());
		}else
		{
			
			mainpart.lockpart.updateLeftImg(type);
		}	
	}
	
	/**
	 * 显示积分数量
	 * @param price2  积分数量
	 */
	private void showPrice(double price2) {
		String str=null;
		// Negative values show "?"; otherwise the value is divided by 100 as a double, so 250
		// shows "2.5" and 0 shows "0.0".
		if(price2<0)
			str="?";
		else
			str=Double.toString(price2/100);
		if (str == null || str.equals("")) {
			Log.e("LockPage", "str is null!!!");
		} else {
			mainpart.pointpart.pointshow.setText(str);
			mainpart.pointpart.pointshow.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Prefers the user's chosen image; otherwise it loads a random bundled bz image and, on an
	 * IOException, calls itself again to try a fresh random pick.
	 */
	private Drawable getBackDrawable() {
		System.gc();
		d=getSelectDrawable();
		Drawable result=null;
		if(d!=null)
			result=d;
		else
		{
			//默认背景图
			String backName = getBackName();
			try {
				d = Drawable.createFromStream(context.getResources()
						.getAssets().open("bg/" + backName), "b.jpg");
				result=d;
			} catch (IOException e) {
				Log_I("获取图片" + backName + "异常");
				result=getBackDrawable();
			}
		}
		return result;
	}

	/**
	 * 获取用户选中的背景图片
	 * 
	 * @return 返回要解锁时的背景
	 */
	public Drawable getSelectDrawable() {
		BitmapDrawable drawable = null;
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				"sp_js", Context.MODE_PRIVATE);
		String path = sharedpreferences.getString(
				"background", "");
		// An empty or blank stored path, or a file that can't be read, yields null, so the caller
		// falls back to a bundled image.
		if (!path.trim().equals("")) {
			InputStream fis = getInputStream(path);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = getcalculateInSampleSize(path, 320, 160);
			options.inJustDecodeBounds = false;
			Bitmap btp = BitmapFactory.decodeStream(fis, null, options);
			if (btp != null) {
				drawable = new BitmapDrawable(btp);
			}
		}
		return drawable;
	}

	/**
	 * 获取根据设定的长宽来设置要输出的图片大小的比例
	 * 
	 * @param path
	 *            背景图片存储的路径
	 * @param reqWidth
	 *            要求图片达到的宽度
	 * @param reqHeight
	 *            要求图片达到的高度
	 * @return 图片输出的比例
	 */
	private int getcalculateInSampleSize(String path, int reqWidth,
			int reqHeight) {
		// Takes the smaller rounded ratio: a 1280x720 image gives a height ratio of round(4.5) = 5
		// and a width ratio of 4, so 4 is used and the decoded image is 320x180. An image within
		// both limits keeps 1.
		InputStream is = getInputStream(path);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);

		int inSampleSize = 1;
		int width, height;
		final int heightRatio;
		final int widthRatio;
		height = options.outHeight;
		width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			heightRatio = Math.round((float) height / (float) reqHeight);
			widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * 获取输入流
	 * 
	 * @param path
	 *            图片路径
	 * @return 返回图片的输入流
	 */
	private InputStream getInputStream(String path) {
		// Returns null when the file is absent or cannot be opened.
		File file = new File(path);
		if (file.exists()) {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
			}
		}
		return null;
	}

	/**
	 * 取得当前要显示的背景图片的数字
	 * 
	 * @return 返回是数字几
	 */
	private String getBackName() {
		// Math.random() is below 1, so i ranges from 0 to 4, giving bz0.jpg through bz4.jpg.
		int i = (int) (Math.random() * 5);
		String name = "bz" + i + ".jpg";
		Log_I("获取背景图" + name);
		return name;
	}

	/**
	 * 锁屏广播接收器 接收到广告后进行相应刷新
	 * 
	 */
	class OfferReceiver extends BroadcastReceiver {
		/**
		 * The intent's contents are ignored; every broadcast simply rereads the offer from
		 * LockService.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			showOfferInfo();
		}
	}

	/**
	 * 信息打印服务
	 * 
	 * @param log
	 *            打印内容
	 */
	private void Log_I(String log) {
		LogHelper.Log_D(this.getClass().getSimpleName(), log);
	}
	

	
			
}
