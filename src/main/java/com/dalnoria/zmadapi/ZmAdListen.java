package com.dalnoria.zmadapi;

public interface ZmAdListen {
	/*广告即将请求*/
 	public  void onRequest();
	
	/*广告请求成功*/
	public  void onReadyScuess();
	/*广告请求失败*/
	public  void onReadyFail();
	
	/*广告显示成功*/
	public  void onAdShowSucess();
	/*广告显示失败*/
	public  void onAdShowFail();
	
	
	/*广告点击成功*/
	public  void onAdClickSucess();
	/*广告点击失败*/
	public  void onAdClickFail();

	
	
	
}
