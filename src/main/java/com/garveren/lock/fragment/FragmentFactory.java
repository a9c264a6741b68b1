/*
 * Maps tab indexes to fragments, creating each fragment on its first request and returning the
 * same instance afterwards: 0 account, 1 make-money, 2 cash, 3 settings.
 */
package com.garveren.lock.fragment;

import android.support.v4.app.Fragment;

public class FragmentFactory {
	/**
	 * One cached instance per tab; each stays null until its index is first requested.
	 */
	private MakeMoneyFragment moneyFragment;
	private CashFragment getMoneyFragment;
	private SettingFragment settingFragment;
	private AccountFragment accountFragment;

	/**
	 * 根据索引给出相应的fragment
	 * @param pagerId 传入参数
	 * @return 返回相应的fragment
	 */
	public Fragment getInstanceByIndex(int pagerId){
		Fragment baseFragment = null;
		switch (pagerId) {
		case 0:
			if(accountFragment == null){
				accountFragment = new AccountFragment();
			}
			baseFragment = accountFragment;
			break;
		case 1:
			if(moneyFragment == null){
				moneyFragment = new MakeMoneyFragment();
			}
			baseFragment = moneyFragment;
			break;
		case 2:{
			if(getMoneyFragment == null){
				getMoneyFragment = new CashFragment();
			}
			baseFragment = getMoneyFragment;
			break;
		}
		case 3:
			if(settingFragment == null){
				settingFragment = new SettingFragment();
			}
			baseFragment = settingFragment;
			break;
		default:
			break;
		}
		// Any index outside 0 to 3 returns null.
		return baseFragment;
	}

}
