/*
 * Declares two no-argument callbacks, enter and exit, for implementers.
 */
package com.garveren.lock.interfaces;

public interface LotteryInterface {
	
	void enter();
	void exit();
}
