/*
 * Plain holder of public fields for one recommended app, with no behaviour; price, size,
 * is_actived and level are ints, and the rest, including the sign-in fields, are strings.
 */
package com.garveren.lock.bean;

/**
 * 推荐应用列表中的一个应用（OfferUtil 解析 result.list[].offers[]）
 */
public class Offer {
	public int id;
	public String title;
	public String description;
	public int price;
	public int size;
	public String data_size;
	public String adv_id;
	public String package_name;
	public String url;
	public String icon;
	public String active_term;
	public String active_delay;
	public String allow_bad_app;
	public String sign_price;
	public String sign_limit;
	public String sign_delay;
	public String sign_interval;
	public int is_actived;
	public String sign_multiple;
	public String last_sign_time;
	public int level;
}
