/*
 * File cache for icons, named by the MD5 of their URL, under Constant.StorageLocation_IMAGE.
 * getIconFile gives the path, downLoad fills it on the calling thread and throws on failure, and
 * startDownLoadImg does the same on a new thread and posts the decoded bitmap to the ImageView.
 */
package com.garveren.lock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.garveren.lock.bean.Offer;

import java.io.File;

/**
 * 图标下载：按地址的MD5缓存在 Constant.StorageLocation_IMAGE
 */
public class IconDownLoad {

	public IconDownLoad(Context context) {
	}

	/**
	 * 图标的缓存文件（不一定存在）
	 */
	public File getIconFile(String iconUrl) {
		// Each URL maps to its 32-character hex digest plus ".png", so the same URL always lands
		// on the same file.
		return new File(Constant.StorageLocation_IMAGE, MD5Checksum.getChecksum4String(iconUrl) + ".png");
	}

	/**
	 * 同步下载offer的图标到缓存文件
	 */
	public void downLoad(Offer offer) throws Exception {
		File file = getIconFile(offer.icon);
		// An existing file is reused as it is, so a cached icon is not fetched again.
		if (!file.exists() && !IOHelper.downloadIcon(Constant.StorageLocation_IMAGE, file.getName(), offer.icon)) {
			throw new Exception("icon download failed: " + offer.icon);
		}
	}

	/**
	 * 后台下载（或读缓存）图标，在主线程设置到 ImageView
	 */
	public void startDownLoadImg(final ImageView iv, final String url, int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = getIconFile(url);
				if (!file.exists() && !IOHelper.downloadIcon(Constant.StorageLocation_IMAGE, file.getName(), url)) {
					// A failed download returns quietly and leaves the ImageView unchanged.
					return;
				}
				final Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				// A file that does not decode also leaves the view unchanged; setImageBitmap goes
				// through post because views must be changed on the main thread.
				if (bm != null) {
					iv.post(new Runnable() {
						@Override
						public void run() {
							iv.setImageBitmap(bm);
						}
					});
				}
			}
		}).start();
	}
}
