/*
 * Full-screen pager over the static Images.imageUrls, starting at the extra_image position. The
 * title follows the selected page, and tapping an image toggles the action bar. When SHOW_DELETE
 * is true, a delete item appears; confirming it returns RESULT_OK with the current index under
 * extra_image. Images.imageUrls and Images.imageTitles must be filled before launch, with a title
 * slot for every URL.
 */
package com.bririto.core.image;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.R;
import com.bririto.core.image.cache.ImageWorker;
import com.bririto.core.image.cache.Images;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;

/**
 * 全屏查看图片：Images.imageUrls逐页显示，从extra_image开始；
 * SHOW_DELETE为true时可删除，返回要删除图片的序号extra_image
 */
public class ImageDetailActivity extends SherlockFragmentActivity implements ImgClickListener {

	public static final String EXTRA_IMAGE = "extra_image";

	private static final int MENU_DELETE = Menu.FIRST;

	private ViewPager mPager;

	/**
	 * Stays false unless the launching intent sets SHOW_DELETE.
	 */
	private Boolean showDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.image_detail_pager);
			showDelete = getIntent().getBooleanExtra("SHOW_DELETE", false);

			mPager = (ViewPager) findViewById(R.id.imageDetailPager);
			// The page count comes from imageUrls. This activity is handed to the adapter, and it
			// implements ImgClickListener so it can receive taps.
			mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), Images.imageUrls.length,
					new ImageWorker(), true, this));
			mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					showTitle(position);
				}
			});

			int position = getIntent().getIntExtra(EXTRA_IMAGE, 0);
			// Selecting a page that is already current does not fire onPageSelected, so the title
			// for the start page is set directly.
			mPager.setCurrentItem(position);
			showTitle(position);
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化失败", e);
			ToastUtil.show("初始化失败");
		}
	}

	/**
	 * 标题为当前图片的标题，没有标题时显示界面名称
	 */
	private void showTitle(int position) {
		// An empty title leaves the action bar as it was: the activity label on the first page, or
		// the last non-empty image title after swiping.
		if (!StringUtils.isEmpty(Images.imageTitles[position])) {
			getSupportActionBar().setTitle(Images.imageTitles[position]);
		}
	}

	/**
	 * 点击图片时隐藏/显示标题栏
	 */
	@Override
	public void onImgClick(Integer orgPosition) {
		ActionBar actionBar = getSupportActionBar();
		// Each tap flips visibility, so a second tap restores the bar.
		if (actionBar.isShowing()) {
			actionBar.hide();
		} else {
			actionBar.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		if (showDelete) {
			// The delete item uses Menu.FIRST as its id so onOptionsItemSelected can tell it apart
			// from the back item.
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "删除")
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.menuBack) {
				finish();
			} else if (item.getItemId() == MENU_DELETE) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("删除后不可再恢复，确定删除吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent data = new Intent();
								// The index sent back is the page showing when the user confirms,
								// not the position the screen opened at.
								data.putExtra(EXTRA_IMAGE, mPager.getCurrentItem());
								setResult(RESULT_OK, data);
								finish();
							}
						}).setNegativeButton("否", null).show();
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}
}
