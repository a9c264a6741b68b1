/*
 * Callbacks an ad controller implements to follow each ad through the request, show, activation
 * and download stages, each receiving the ZmAdConfig involved. DownloadTask sends download codes
 * 5, 7 and 6, then activeAdSuccess after install.
 */
package com.dalnoria.zmadapi;

import com.dalnoria.entity.ZmAdConfig;

public interface ZmAdSystemListen {

	
	public void startRequestAd();
	
	public void requestAdSuccess(ZmAdConfig zmAdConfig);
	public void requestAdFail(ZmAdConfig zmAdConfig);
	
	
	public void startShowAd(ZmAdConfig zmAdConfig);
	public void showAdSuccess(ZmAdConfig zmAdConfig);
	public void showAdFail(ZmAdConfig zmAdConfig);
	
	public boolean startActiveAd(ZmAdConfig zmAdConfig);
	public void activeAdSuccess(ZmAdConfig zmAdConfig);
	public void activeAdFail(ZmAdConfig zmAdConfig);
	
	
	public void reportDownLoadState(int state,ZmAdConfig zmAdConfig);
	
	
	public void endAd(ZmAdConfig zmAdConfig);
	
	public void release();
	
	
	
}
