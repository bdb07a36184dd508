/*
 * Wraps the shared ImageLoader to show an image from a URL or a local path in an ImageView, using
 * the default options from BitmapUtil. Start and end are reported to the caller's listener.
 * Failure and cancellation also call onImageLoaded, so the listener's end callback runs whether
 * loading succeeds, fails or is cancelled.
 */
package com.bririto.core.image.cache;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bririto.core.util.BitmapUtil;
import com.bririto.core.util.LogUtil;

/**
 * 加载大图：网络地址或本地文件路径，由ImageLoader下载、缓存并显示
 */
public class ImageWorker {

	/**
	 * Each ImageWorker holds its own copy of the default options, used for every load it starts.
	 */
	private DisplayImageOptions options = BitmapUtil.getDefaultDisplayImageOptions();

	public interface OnImageLoadedListener {
		void onImageLoadingStarted();

		void onImageLoaded();
	}

	public void loadBitmap(String url, ImageView imageView, final OnImageLoadedListener listener) {
		// 本地路径（刚拍的照片）转为file://地址
		String uri = url.contains("://") ? url : "file://" + url;
		ImageLoader.getInstance().displayImage(uri, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onImageLoadingStarted();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onImageLoaded();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				LogUtil.logDebug("加载图片失败==" + imageUri);
				listener.onImageLoaded();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onImageLoaded();
			}
		});
	}

	/**
	 * 取消该ImageView未完成的加载
	 */
	public static void cancelWork(ImageView imageView) {
		// Static, so callers can cancel a view's pending load without an ImageWorker instance.
		ImageLoader.getInstance().cancelDisplayTask(imageView);
	}
}
