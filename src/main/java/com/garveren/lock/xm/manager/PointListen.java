package com.garveren.lock.xm.manager;

/**
 *
 *自定义积分管理接口（类）
 */
public interface PointListen {
	/**
	 * 增加积分接口
	 */
	public boolean doActionAddPoint(int point);
	
	/**
	 * 减少积分接口
	 */
	public boolean doActionReducePoint(int point);
	
	/**
	 * 更新积分接口
	 */
	public boolean doActionUpdatePoint(int point);
}
