/*
 * Shows one image of a pager, chosen by index from Images.imageUrls and loaded through an
 * ImageWorker, with a progress bar while it loads. newInstance stores the index and layout flag in
 * the arguments bundle but keeps the worker, click listener and flag in static fields, so all
 * instances share the values from the latest newInstance call. onCreate reads the index,
 * onCreateView picks the layout and wires the click handler, and onActivityCreated starts the load
 * once the views exist. cancelWork stops a pending load and releases the image view.
 */
package com.bririto.core.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bririto.core.R;
import com.bririto.core.image.cache.ImageWorker;
import com.bririto.core.image.cache.Images;
import com.bririto.core.util.BitmapUtil;
import com.bririto.core.util.LogUtil;

/**
 * This fragment will populate the children of the ViewPager.
 */
public class ImageDetailFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "resId";
	/**
	 * Position in Images.imageUrls; -1 when the fragment has no arguments.
	 */
	private int mImageNum;
	private ImageView mImageView;
	private static ImageWorker mImageWorker;
	private static ImgClickListener orgImgClickListener;
	private static Boolean orgCustomerImageView = true;
	private ProgressBar mProgressBar;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = BitmapUtil
			.getDefaultDisplayImageOptions();

	/**
	 * Factory method to generate a new instance of the fragment given an image
	 * number.
	 * 
	 * @param imageNum
	 *            The image number within the image ViewPager that this fragment
	 *            will be created for.
	 * @return A new instance of ImageDetailFragment with imageNum extras.
	 */
	public static ImageDetailFragment newInstance(int imageNum,
			ImageWorker imageWorker, Boolean customerImageView,
			ImgClickListener imgClickListener) {
		LogUtil.logDebug("生成ImageDetailFragment==");
		mImageWorker = imageWorker;
		orgCustomerImageView = customerImageView;
		orgImgClickListener = imgClickListener;
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		// Only the index and the flag go into the bundle, so these are what the framework can
		// restore when it re-creates the fragment.
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		args.putBoolean("customerImageView", customerImageView);
		f.setArguments(args);
		return f;

	}

	/**
	 * 
	 * Empty constructor as per the Fragment documentation
	 */
	public ImageDetailFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.logDebug("生成ImageDetailFragment==onCreate");
		mImageNum = getArguments() != null ? getArguments().getInt(
				IMAGE_DATA_EXTRA) : -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.logDebug("生成ImageDetailFragment==onCreateView,==="
				+ savedInstanceState);
		final View v;
		Bundle bundle = getArguments();
		// true selects image_detail_fragment; false or a missing key selects
		// image_detail_click_fragment.
		if (bundle.containsKey("customerImageView")
				&& bundle.getBoolean("customerImageView")) {
			v = inflater.inflate(R.layout.image_detail_fragment, container,
					false);
		} else {
			v = inflater.inflate(R.layout.image_detail_click_fragment,
					container, false);
		}

		mImageView = (ImageView) v.findViewById(R.id.imageView);
		// Clicks report this fragment's index, so one shared listener can tell which page was
		// tapped.
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (orgImgClickListener != null) {
						orgImgClickListener.onImgClick(mImageNum);
					} else {
						LogUtil.logDebug("没有定义：imgClickListener");
					}
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "点击图片出错", e);
				}

			}
		});

		mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			LogUtil.logDebug("生成ImageDetailFragment==onActivityCreated");
			super.onActivityCreated(savedInstanceState);

			// Loading is skipped when there is no worker or no URLs; mImageNum indexes the array
			// directly, so it must be below imageUrls.length.
			if (mImageWorker != null && Images.imageUrls != null
					&& Images.imageUrls.length > 0) {
				LogUtil.logDebug("加载图片==" + Images.imageUrls[mImageNum]
						+ ",mImageWorker=" + mImageWorker);
				mImageWorker.loadBitmap(Images.imageUrls[mImageNum],
						mImageView, new ImageWorker.OnImageLoadedListener() {

							@Override
							public void onImageLoadingStarted() {
								LogUtil.logDebug("加载图片开始==");
								// The bar is shown when loading starts and hidden again in
								// onImageLoaded.
								mProgressBar.setVisibility(ProgressBar.VISIBLE);

							}

							@Override
							public void onImageLoaded() {
								LogUtil.logDebug("加载图片完成==");
								mProgressBar.setVisibility(ProgressBar.GONE);
							}

						});

			}
		} catch (Exception e) {
			// Loading errors are logged, not thrown, leaving the page without an image.
			LogUtil.logError(getClass().toString(), "加载图片失败", e);
		}

	}

	/**
	 * ImagePagerAdapter calls this when it destroys the page; it clears the drawable and drops the
	 * view reference.
	 */
	public void cancelWork() {

		ImageWorker.cancelWork(mImageView);
		mImageView.setImageDrawable(null);
		mImageView = null;
	}
}
