/*
 * Keeps one shared boolean in a lazily created singleton, and creat() is synchronized, so every
 * caller gets the same instance and sees the same flag.
 */
package com.garveren.lock.show.lottery;

/**
 * 标记是否已分享中奖内容
 */
public class GetMoney {

	// true表示已分享
	private boolean flag = false;
	
	private static GetMoney getMoney;

	// 单例模式
	private GetMoney() {

	}

	public synchronized static GetMoney creat() {
		if(getMoney == null){
			getMoney = new GetMoney();
		}
		return getMoney;
	}
	

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
