/*
 * Handler tied to a given Looper, with helpers that queue a message carrying what, arg1 and an
 * object or JSON payload to that looper.
 */
package com.dalnoria.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

public class ZMHandler extends Handler{

	public ZMHandler(Looper looper){
		super(looper);
	}
	
	public void sendObjectMessage(int what,int arg,Object obj){
		Message msg=new Message();
		msg.what=what;
		msg.arg1=arg;
		msg.obj=obj;
		this.sendMessage(msg);
	}
	
	public void sendJsonMessage(int what,int arg,JSONObject json){
		Message msg=new Message();
		msg.what=what;
		msg.arg1=arg;
		msg.obj=json;
		this.sendMessage(msg);
	}
	
}
