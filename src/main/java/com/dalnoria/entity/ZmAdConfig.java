/*
 * Holds one ad slot's settings parsed from the server reply: refresh timing, click permission,
 * impression counts, and either placement credentials with size or a nested ZmAd. The request code
 * sets the fields and callers read them; the getters and setters apply no checks.
 */
package com.dalnoria.entity;

public class ZmAdConfig {

	private int frame_time;//倒计时
	/**
	 * Set from the reply's clkable value, where the request code treats 1 as clickable.
	 */
	private int isClickAble=0;

	/**
	 * Both impression counters start at -1, and they stay -1 in the fallback config built when a
	 * request fails.
	 */
	private int imp_number=-1;
	private int imp_totle=-1;
	private String server_time="";

	public int getFrame_time() {
		return frame_time;
	}
	public void setFrame_time(int frame_time) {
		this.frame_time = frame_time;
	}
	
	public int getIsClickAble() {
		return isClickAble;
	}
	public void setIsClickAble(int isClickAble) {
		this.isClickAble = isClickAble;
	}
	
	public int getImp_number() {
		return imp_number;
	}
	public void setImp_number(int imp_number) {
		this.imp_number = imp_number;
	}
	public int getImp_totle() {
		return imp_totle;
	}
	public void setImp_totle(int imp_totle) {
		this.imp_totle = imp_totle;
	}
	public String getServer_time() {
		return server_time;
	}
	public void setServer_time(String server_time) {
		this.server_time = server_time;
	}
	private String id;
	private int adv;// 广告平台类型
	/**
	 * When this is 1, the request code fills appkey, appsec, apptype, width and height; for any
	 * other value it fills zmad instead.
	 */
	private int client;//1 广点通	其他 百度
	private ZmAd zmad;
	/**
	 * Refresh delay: 20 on a failed request, -1 after a non-200 reply code, otherwise imp_time
	 * plus frame_time when the slot is clickable.
	 */
	private int flush_time;
	private String appkey;
	private String appsec;
	private int apptype;//类型
	private int width;
	private int height;
	/**
	 * A successful parse resets this to false unless clkable is 1, so the true default survives
	 * only in configs built elsewhere.
	 */
	private boolean canActive=true;//可点击
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getAdv() {
		return adv;
	}
	public void setAdv(int adv) {
		this.adv = adv;
	}
	public ZmAd getZmad() {
		return zmad;
	}
	public void setZmad(ZmAd zmad) {
		this.zmad = zmad;
	}
	public int getFlush_time() {
		return flush_time;
	}
	public void setFlush_time(int flush_time) {
		this.flush_time = flush_time;
	}
	public String getAppkey() {
		return appkey;
	}
	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
	public String getAppsec() {
		return appsec;
	}
	public void setAppsec(String appsec) {
		this.appsec = appsec;
	}
	public int getApptype() {
		return apptype;
	}
	public void setApptype(int apptype) {
		this.apptype = apptype;
	}

	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	
	public boolean getCanActive() {
		return canActive;
	}
	public void setCanActive(boolean canActive) {
		this.canActive = canActive;
	}
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}
	
}
