/*
 * Lazily created process-wide singleton; getinstance is synchronized, so concurrent first calls
 * still share one instance, and init keeps no reference to the given Context.
 */
package com.garveren.lock.localb;

import android.content.Context;

/**
 * 本地数据的单例持有者
 */
public class SingleDAO {

	private static SingleDAO instance;

	public static synchronized SingleDAO getinstance() {
		if (instance == null) {
			instance = new SingleDAO();
		}
		return instance;
	}

	public void init(Context context) {
	}
}
