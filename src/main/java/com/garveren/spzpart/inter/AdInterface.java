/*
 * Three callbacks that ad-showing code reports to its listener: shown, failed, clicked.
 */
package com.garveren.spzpart.inter;

/**
 * 广告sdk回调：展示、展示失败、点击
 */
public interface AdInterface {
	void showAd();

	void showAdFail();

	void clickAd();
}
