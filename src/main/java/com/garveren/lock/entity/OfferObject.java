/*
 * Plain data holder for one offer: each field has an unchecked getter and setter, and nothing is
 * derived. Serialization covers all fields, since none is transient; the two lists serialize only
 * if the List implementations placed in them are serializable. toString prints only id, adv,
 * title, package_name and price, leaving out the long text fields such as html and script.
 */
package com.garveren.lock.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一条 offer（锁屏、悬浮窗与积分墙页面之间以 Serializable 传递）
 */
public class OfferObject implements Serializable {

	/**
	 * Fixed at 1, so serialized copies still read back after changes that Java serialization
	 * treats as compatible; incompatible field changes need a new value.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * String fields start as null and stay null until their setter runs, and getters pass that
	 * null through.
	 */
	private String title;
	private String description;
	private String tips;
	private String alert;
	private String type;
	private String icon;
	private String url;
	private String package_name;
	private String sk;
	private String token;
	private String server_time;
	private String app_desc;
	private String html;
	private String from;
	private String script;
	/**
	 * Int fields default to 0 when never set, which callers cannot tell apart from a real 0.
	 */
	private int act;
	private int adv;
	private int award_type;
	private int size;
	private int price;
	private int active_delay;
	private int sign_delay;
	private int state;
	private int bottom_ad_type;
	private int free_adv_offer_count;
	private int sum;
	private List<String> imp_callback_urls;
	private List<String> clk_allback_urls;
	/**
	 * Both flags default to false until set.
	 */
	private boolean haveAd;
	private boolean is_free;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getSk() {
		return sk;
	}

	public void setSk(String sk) {
		this.sk = sk;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getServer_time() {
		return server_time;
	}

	public void setServer_time(String server_time) {
		this.server_time = server_time;
	}

	public String getApp_desc() {
		return app_desc;
	}

	public void setApp_desc(String app_desc) {
		this.app_desc = app_desc;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public int getAdv() {
		return adv;
	}

	public void setAdv(int adv) {
		this.adv = adv;
	}

	public int getAward_type() {
		return award_type;
	}

	public void setAward_type(int award_type) {
		this.award_type = award_type;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getActive_delay() {
		return active_delay;
	}

	public void setActive_delay(int active_delay) {
		this.active_delay = active_delay;
	}

	public int getSign_delay() {
		return sign_delay;
	}

	public void setSign_delay(int sign_delay) {
		this.sign_delay = sign_delay;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getBottom_ad_type() {
		return bottom_ad_type;
	}

	public void setBottom_ad_type(int bottom_ad_type) {
		this.bottom_ad_type = bottom_ad_type;
	}

	public int getFree_adv_offer_count() {
		return free_adv_offer_count;
	}

	public void setFree_adv_offer_count(int free_adv_offer_count) {
		this.free_adv_offer_count = free_adv_offer_count;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	/**
	 * Returns the stored list itself, not a copy, or null if none was set, so edits through it
	 * change this offer.
	 */
	public List<String> getImp_callback_urls() {
		return imp_callback_urls;
	}

	/**
	 * Keeps the caller's list reference, so later changes by the caller show here; null is
	 * accepted.
	 */
	public void setImp_callback_urls(List<String> imp_callback_urls) {
		this.imp_callback_urls = imp_callback_urls;
	}

	public List<String> getClk_allback_urls() {
		return clk_allback_urls;
	}

	/**
	 * Stores the reference the same way as the impression list setter, without copying or checks.
	 */
	public void setClk_allback_urls(List<String> clk_allback_urls) {
		this.clk_allback_urls = clk_allback_urls;
	}

	public boolean isHaveAd() {
		return haveAd;
	}

	public void setHaveAd(boolean haveAd) {
		this.haveAd = haveAd;
	}

	public boolean isIs_free() {
		return is_free;
	}

	public void setIs_free(boolean is_free) {
		this.is_free = is_free;
	}

	@Override
	public String toString() {
		// Null fields print as "null", e.g. id=null, because string concatenation converts them.
		return "OfferObject[id=" + id + ", adv=" + adv + ", title=" + title + ", package_name=" + package_name + ", price=" + price + "]";
	}
}
