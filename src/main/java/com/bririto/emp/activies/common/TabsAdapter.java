/*
 * Keeps a TabHost and a ViewPager on the same position, serving one Fragment per tab as a page.
 * The constructor registers the adapter as the TabHost's tab listener and as the pager's adapter
 * and page listener. addTab then appends a fragment and a tab with an empty content view, so tab
 * index and page index match by insertion order. A tap on a tab moves the pager. A swipe sets the
 * TabHost's current tab, which comes back through onTabChanged, so both paths restyle the tabs and
 * call the optional page listener from that one method.
 */
package com.bririto.emp.activies.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * TabHost 与 ViewPager 联动：点击 tab 切换页面，滑动页面切换 tab，每次切换通知两个监听。
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	private final OnPageSelectListener onPageSelectListener;
	private final OnSelectTabViewStyle onSelectTabViewStyle;
	/**
	 * Pages in addTab order; position i here is tab i in the TabHost.
	 */
	private final List<Fragment> mTabs = new ArrayList<Fragment>();

	public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager,
			OnPageSelectListener onPageSelectListener, OnSelectTabViewStyle onSelectTabViewStyle) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		this.onPageSelectListener = onPageSelectListener;
		this.onSelectTabViewStyle = onSelectTabViewStyle;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/** tab 的内容由 ViewPager 显示，TabHost 只放一个空 View */
	private static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public void addTab(TabHost.TabSpec tabSpec, Fragment fragment, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(mContext));
		if (args != null) {
			fragment.setArguments(args);
		}
		mTabs.add(fragment);
		// The page is counted before TabHost.addTab, since adding the first tab can make it
		// current and fire onTabChanged, which calls setCurrentItem on the pager.
		notifyDataSetChanged();
		mTabHost.addTab(tabSpec);
	}

	/** 设置每个 tab 上下留白（dp），并按当前 tab 设置样式 */
	public void setTabStyle(TabHost tabHost, int value) {
		TabWidget tabWidget = tabHost.getTabWidget();
		// Converts dp to px, rounded: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
		int padding = (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			View view = tabWidget.getChildTabViewAt(i);
			view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), padding);
		}
		changeTabStyle(tabHost.getCurrentTab());
	}

	private void changeTabStyle(int position) {
		if (onSelectTabViewStyle == null) {
			return;
		}
		TabWidget tabWidget = mTabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			// Each tab view gets its own index and the selected index, so the listener can tell
			// the selected tab from the rest.
			onSelectTabViewStyle.changSelectTabBackgroud(i, position, tabWidget.getChildTabViewAt(i));
		}
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mTabs.get(position);
	}

	@Override
	public void onTabChanged(String tabId) {
		int position = mTabHost.getCurrentTab();
		mViewPager.setCurrentItem(position);
		changeTabStyle(position);
		if (onPageSelectListener != null) {
			onPageSelectListener.onPageSelectedAction(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// 切换 tab 时不让 TabWidget 抢走焦点
		TabWidget widget = mTabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
		// TabHost fires onTabChanged only when the tab differs; the setCurrentItem there then
		// names the page already shown, and the style and page listener run from there.
		mTabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public interface OnPageSelectListener {
		void onPageSelectedAction(int position);
	}

	public interface OnSelectTabViewStyle {
		void changSelectTabBackgroud(int selectTab, int currentTab, View view);
	}
}
