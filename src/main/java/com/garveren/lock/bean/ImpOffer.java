/*
 * Holds the result of the impression-offer request: limits and usage counters for the day, hour
 * and minute, impression timing and counts, the next request interval, and two URLs. Only the
 * impression fields, the interval and offer_url have getters; the limit and usage counters,
 * has_offer and game_url can be set but are not read here.
 */
package com.garveren.lock.bean;

/**
 * 插屏（展示）offer：ImpOffer 接口的返回
 */
public class ImpOffer {

	private int day_limit;
	private int day_used;
	private int has_offer;
	private int hour_limit;
	private int hour_used;
	/**
	 * imp_time, imp_number and imp_total are stored exactly as given; this class does no checks or
	 * arithmetic on them.
	 */
	private int imp_time;
	private int imp_number;
	private int imp_total;
	private int minute_limit;
	private int minute_used;
	private int next_req_interval;
	private String game_url;
	private String offer_url;

	public void setDay_limit(int day_limit) {
		this.day_limit = day_limit;
	}

	public void setDay_used(int day_used) {
		this.day_used = day_used;
	}

	public void setHas_offer(int has_offer) {
		this.has_offer = has_offer;
	}

	public void setHour_limit(int hour_limit) {
		this.hour_limit = hour_limit;
	}

	public void setHour_used(int hour_used) {
		this.hour_used = hour_used;
	}

	public int getImp_time() {
		return imp_time;
	}

	public void setImp_time(int imp_time) {
		this.imp_time = imp_time;
	}

	public int getImp_number() {
		return imp_number;
	}

	public void setImp_number(int imp_number) {
		this.imp_number = imp_number;
	}

	public int getImp_total() {
		return imp_total;
	}

	public void setImp_total(int imp_total) {
		this.imp_total = imp_total;
	}

	public void setMinute_limit(int minute_limit) {
		this.minute_limit = minute_limit;
	}

	public void setMinute_used(int minute_used) {
		this.minute_used = minute_used;
	}

	public int getNext_req_interval() {
		return next_req_interval;
	}

	public void setNext_req_interval(int next_req_interval) {
		this.next_req_interval = next_req_interval;
	}

	public void setGame_url(String game_url) {
		this.game_url = game_url;
	}

	public String getOffer_url() {
		return offer_url;
	}

	public void setOffer_url(String offer_url) {
		this.offer_url = offer_url;
	}
}
