/*
 * Popup asking the user for an invitation code. The constructor and the decline button both fetch
 * the user's profile and close the window when its share_status is non-zero. Submitting a
 * non-empty code sends it and polls the profile. It then closes, posts a reward notification of
 * 1.0 and shows the server reply as a toast.
 */
package com.garveren.lock.ui.pop;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garveren.lock.activity.R;
import com.garveren.lock.util.PopwindowTpl;
import com.garveren.lock.interfaces.RequestInterface;
import com.garveren.lock.service.SPZService;
import com.garveren.lock.util.StringUtil;
import com.garveren.lock.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PopShareCode extends PopwindowTpl {

	private EditText codeEdit;
	private Context context;

	public PopShareCode(Context context) {
		super(context);
		this.context = context;
		try{
			String resp = RequestInterface.getUserProfile(context,
					new SPZService(context).getData("userId"));

			JSONObject respObj = new JSONObject(resp);
			int status = respObj.getInt("share_status");
			if (status != 0) {
				popWindow.dismiss();
			}
		} catch (JSONException e) {
			// Only JSON errors are caught, and in that case the popup stays open.
			e.printStackTrace();
		}
	}

	@Override
	protected void beforeInitView() {
		setViewID(R.layout.pop_invist_code);
		this.dismissView = false;
	}

	@Override
	protected void initView() {
		popView.setFocusable(true);
		popView.setFocusableInTouchMode(true);
		popView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}
		});
		this.codeEdit = (EditText) popView.findViewById(R.id.code);
		codeEdit.clearFocus();
		popView.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String code = codeEdit.getText().toString();
						// An empty code only shows a prompt and leaves the popup open.
						if (StringUtil.isEmpty(code)) {
							Toast.makeText(context, "请输入邀请码", Toast.LENGTH_SHORT).show();
						} else {
							// The third argument is 1 here and 0 for the decline button. An empty
							// reply leaves the popup open and shows nothing.
							String rs = RequestInterface.submitShareCode(context, code, 1);
							if(!StringUtil.isEmpty(rs)){
								// 轮询用户资料，直到邀请码状态更新，最多三次
								int codes = 0;
								// At most three tries: a reply that keeps share_status at zero (then
								// cached) or fails to parse ends the loop after the third.
								for (int tries = 0; codes == 0 && tries < 3; tries++) {
									try {
										String resp = RequestInterface.getUserProfile(context,
												new SPZService(context).getData("userId"));
										JSONObject respObj = new JSONObject(resp);
										codes = respObj.getInt("share_status");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								popWindow.dismiss();
								// The reward shown is a fixed 1.0 formatted by doubleformat1,
								// whatever the polling returned.
								Utils.showNoti_Reward(Utils.doubleformat1(1.0), "", context);
								Toast.makeText(context, rs, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		popView.findViewById(R.id.no).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Declining sends an empty code with 0.
						String rs = RequestInterface.submitShareCode(context, "", 0);
						if(!StringUtil.isEmpty(rs)) {
							popWindow.dismiss();
							Toast.makeText(context, rs, Toast.LENGTH_SHORT).show();
						}
						// The profile is checked again even when the reply was empty, so the
						// window still closes if share_status is already non-zero.
						try{
							String resp = RequestInterface.getUserProfile(context,
									new SPZService(context).getData("userId"));

							JSONObject respObj = new JSONObject(resp);
							int status = respObj.getInt("share_status");
							if (status != 0) {
								popWindow.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void update() {
		
	}
}
