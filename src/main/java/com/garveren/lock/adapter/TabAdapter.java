/*
 * Supplies the three pages of a pager: position 1 an AppTryFragment, 2 a GameFragment, and 0 or
 * any other value a TaskListFragment.
 */
package com.garveren.lock.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garveren.lock.fragment.AppTryFragment;
import com.garveren.lock.fragment.GameFragment;
import com.garveren.lock.fragment.TaskListFragment;

/**
 * 赚金币页签：0 任务列表，1 软件推荐，2 游戏
 *
 */
public class TabAdapter extends FragmentPagerAdapter {

	public TabAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 1:
			return new AppTryFragment();
		case 2:
			return new GameFragment();
		default:
			return new TaskListFragment();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
