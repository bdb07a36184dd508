package com.bririto.core.image.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 处理cache内容监听
 *
 */
public interface OnHandleCacheListener {
	/**
	 * 有可能需要处理bitmap
	 */
	public void onSetImage(ImageView iv, Bitmap bm);

	/**
	 * 遇到错误
	 */
	public void onError(ImageView iv);

}
