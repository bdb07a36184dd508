package com.bririto.core.image.cache;

import java.io.File;

/**
 * 获取数据的监听
 *
 */
public interface OnDownloadListener {

	/** 开始下载 */
	public void onStart();

	/**
	 * 下载成功
	 */
	public void onFinish(File file);

	/**
	 * 下载失败
	 */
	public void onError();

	/**
	 * 下载中，显示进度条
	 */
	public void onProgress(int pro);

}
