/*
 * Holds a single flag, canActive, with a getter and setter; it starts false.
 */
package com.garveren.lock.entity;

/**
 * 插屏广告的配置
 */
public class ImpVertwoConfig {

	private boolean canActive;

	public boolean isCanActive() {
		return canActive;
	}

	public void setCanActive(boolean canActive) {
		this.canActive = canActive;
	}
}
