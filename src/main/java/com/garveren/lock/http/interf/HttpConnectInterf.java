package com.garveren.lock.http.interf;

import java.util.Map;

/**
 * 开始连接服务器接口
 */
public interface HttpConnectInterf {

	/**
	 *  准备开始连接服务器，中间可以显示加载进度框
	 */
	public Map<String,String> beforeConnectServer();
	
	/**
	 *  开始连接服务器，请在后台进行。 
	 */
	public void connectToServerOnBackground();
	
	/**
	 *  连接服务器并且返回成功，此时已经要接触加载进度框，切换到UI线程
	 */
	public void successConnect(String result);
	
	/**
	 * 超时错误
	 */
	public void networkError();
	
}
