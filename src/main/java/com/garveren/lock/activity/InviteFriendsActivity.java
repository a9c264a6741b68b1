/*
 * Shows the user's invite code and share statistics in a sliding drawer, and lets the user share
 * an invite link. onCreate builds the views, then getData sends a "ShareCount" request on a
 * background thread. The reply goes to handler on the main thread, which checks it with
 * RequestInterface.isContinue and passes its "result" field to putData to fill the count and money
 * fields. The share button reads a title and content from the cached profile JSON and hands them,
 * with an image and a link carrying the userId, to ShareConfigService. onActivityResult forwards
 * authorization results to the matching SSO handler.
 */
package com.garveren.lock.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.activity.R;
import com.garveren.lock.base.BaseActivity;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.ui.MultiDirectionSlidingDrawer;
import com.garveren.lock.umengshare.ShareConfigService;
import com.garveren.lock.util.StringUtil;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* 邀请好友界面 
* 
*/
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener{
	private ImageView arrowTopView;
	private MultiDirectionSlidingDrawer mDrawer;// 滑动类 控件
	private LinearLayout mainLayout;
	private LinearLayout closeLayout;
	private SPZService service = null;
	private ShareConfigService shareService;
	private Context context;
	
	private TextView codeTextView;
	private TextView numTextView;
	private TextView money1TextView;
	private TextView money2TextView;
	/**
	 * Money values arrive in hundredths and are shown with two decimals, so a raw 1234 becomes
	 * "12.34".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
        setContentView(R.layout.activity_invite_friends);
        service = new SPZService(this);
        shareService=new ShareConfigService(this,service);
        context = this;
        // initView runs before getData because the handler's reply writes into the TextViews that
        // initView looks up.
        initView();
        getData();
	}
	
	/**
	 * The code field is set to the stored userId before the empty check, so it shows even when the
	 * request fails. A missing key or bad JSON in result shows the failure toast. Any fields
	 * already set before the failing key keep their new text.
	 */
	private void putData(String result) {
		codeTextView.setText(service.getData("userId"));
		if(StringUtil.isEmpty(result)){
			Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jObject = new JSONObject(result);
			numTextView.setText(jObject.getString("share_count")+"个");
			// money_count is read as an int and divided by 100.0, so integer division never
			// truncates it: 5 becomes 0.05 and shows as "0.05元".
			money1TextView.setText(df.format(jObject.getInt("money_count")/100.0)+"元");
			money2TextView.setText(df.format(jObject.getDouble("money_commission")/100.0)+"元");
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 视图初始化
	 */
	private void initView(){
		mDrawer = (MultiDirectionSlidingDrawer) this.findViewById(R.id.drawer);
		arrowTopView = (ImageView)this.findViewById(R.id.button_close_img);
		mainLayout = (LinearLayout)this.findViewById(R.id.main);
		closeLayout = (LinearLayout)findViewById(R.id.button_close);
		codeTextView = (TextView) this.findViewById(R.id.code);
		numTextView = (TextView) this.findViewById(R.id.num);
		money1TextView = (TextView) this.findViewById(R.id.money1);
		money2TextView = (TextView) this.findViewById(R.id.money2);
		
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mDrawer.isOpened()) {
					mDrawer.animateOpen();
				}
			}
		});
		
		// The arrow fades from 10% to full opacity over 300 ms, then reverses, repeating forever
		// so it pulses.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		arrowTopView.setAnimation(alphaAnimation);
		alphaAnimation.start();
		
		this.findViewById(R.id.yqhy).setOnClickListener(this);
		
		// Any touch on the close area, including the first down event, starts closing the drawer.
		// Returning true consumes the event.
		closeLayout.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
                mDrawer.animateClose();
		        return true;
		    }
		});
		closeLayout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        mDrawer.animateClose();
		    }
		});
				
		// The drawer opens with animation as soon as the screen is built.
		if (!mDrawer.isOpened()) {
			mDrawer.animateOpen();
		}
	}

	/**
	 * Ends the activity; it takes a View so it has the signature of a click handler.
	 */
	public void back(View view)
	{
		finish();
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yqhy:// 自己要分享的操作
            	// The cached profile must be JSON with sharetitle and sharecontent keys. If either
            	// is missing or the text won't parse, the JSONException is caught and nothing is
            	// shared.
            	String result = RequestInterface.getItemJCache(context, "ItemJCache.userProfile");
                try {
                	JSONObject jsonObject = new JSONObject(result);
                	String sharetitle = jsonObject.getString("sharetitle");
                	String sharecontent = jsonObject.getString("sharecontent");
                	String img = "http://oss.aliyuncs.com/examplebucket/images/share_imgs.png";
                	// The link's sharecode is the same userId that putData shows as the invite
                	// code.
                	String url = "http://www.share-site.example/share_android.html?sharecode="+service.getData("userId");
                	Log.e("分享参数img", img);
                	Log.e("分享参数sharecontent", sharecontent);
                	Log.e("分享参数sharetitle", sharetitle);
                	Log.e("分享参数url", url);
                	shareService.setShareContent(img, sharecontent, sharetitle, url);
                	shareService.shareViewShow();
				} catch (JSONException e) {
					e.printStackTrace();
				}
                break;
            
            default:
                break;
        }
    }

    /**
     * 分享授权的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(
                            requestCode);
            if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
    }
    
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
        	switch (msg.what) {
			case 1001:
				Toast.makeText(context, "网络超时", Toast.LENGTH_LONG).show();
				break;
			case 1:
				String reply = msg.obj.toString();
				Log.e("获取用户信息的结果",reply);
				// Only replies that RequestInterface.isContinue accepts are parsed further.
				if(RequestInterface.isContinue(context, reply)){
					try {
						JSONObject jsonObject = new JSONObject(reply);
						// result is read as a string and parsed again in putData, so it holds JSON
						// text of its own.
						String result = jsonObject.getString("result");
						putData(result);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "服务器返回内容错误，请稍后再试或联系客服。", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
        };
    };
    
    /**
     * The common parameters plus user_id are serialized to JSON once, on the calling thread. The
     * worker thread then shows a progress dialog, sends, dismisses the dialog and posts the
     * outcome to handler. An empty reply becomes message 1001, the timeout toast.
     */
    private void getData() {
		Map<String, Object> map = RequestInterface.getParms(context,service);
		map.put("user_id",service.getData("userId"));
		final String parms = new JSONObject(map).toString();
		Log.e("分享的参数", parms);
		Log.e("分享的action", "ShareCount");
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressDialogInThread("数据请求中");
				String reply = service.send2Proxy(parms, "ShareCount");
				Message message = new Message();
				if (StringUtil.isEmpty(reply)) {
					message.what = 1001;
				} else {
					message.obj = reply;
					message.what = 1;
				}
				// The dialog is dismissed on both paths before the message is posted.
				dismissProgressDialogInThread();
				handler.sendMessage(message);
			}
		}).start();
	}
}
