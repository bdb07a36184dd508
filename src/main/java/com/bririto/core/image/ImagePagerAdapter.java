package com.bririto.core.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.bririto.core.image.cache.ImageWorker;
import com.bririto.core.util.LogUtil;

/**
 * 
 * The main adapter that backs the ViewPager. A subclass of
 * FragmentStatePagerAdapter as there could be a large number of items in the
 * ViewPager and we don't want to retain them all in memory at once but create/
 * destroy them on the fly.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * The page count is fixed at construction. Each position 0..size-1 is used directly as the
	 * image index.
	 */
	private final int mSize;
	private ImageWorker mImageWorker;
	private Boolean customerImageView = true;
	private ImgClickListener imgClickListener;

	public ImagePagerAdapter(FragmentManager fm, int size,
			ImageWorker imageWorker, Boolean orgCustomerImageView,
			ImgClickListener orgImgClickListener) {
		super(fm);
		mSize = size;
		mImageWorker = imageWorker;
		customerImageView = orgCustomerImageView;
		imgClickListener = orgImgClickListener;
	}

	@Override
	public int getCount() {
		return mSize;
	}

	/**
	 * Each new page overwrites the static worker, flag and listener shared by all
	 * ImageDetailFragment pages.
	 */
	@Override
	public Fragment getItem(int position) {
		LogUtil.logDebug("ImagePagerAdapter加载图片====");
		return ImageDetailFragment.newInstance(position, mImageWorker,
				customerImageView, imgClickListener);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The pending load is cancelled before the fragment is removed. The cast holds because
		// getItem only creates ImageDetailFragment.
		ImageDetailFragment imgFragment = (ImageDetailFragment) object;
		imgFragment.cancelWork();
		super.destroyItem(container, position, object);
	}
}
