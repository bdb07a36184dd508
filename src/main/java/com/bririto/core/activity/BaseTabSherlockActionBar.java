/*
 * Extends the picture-taking base activity with a TabHost whose tabs are driven by a ViewPager
 * through TabsAdapter. Subclasses call initTabHost first, then addTabItem for each tab, then
 * finishInitTabHost to style the tabs and select the starting one. The current tab tag is saved
 * with the instance state and can be reapplied by loadTabHost. By default, a page change records
 * the position in currentTab and rebuilds the options menu, and the selected tab is highlighted.
 */
package com.bririto.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bririto.core.R;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.emp.activies.common.TabsAdapter;

public abstract class BaseTabSherlockActionBar extends BaseTakePicSherlockActionBar {

	/**
	 * 当前所在tab
	 */
	protected Integer currentTab = 0;


	private TabHost mTabHost;

	private ViewPager mViewPager;

	private TabsAdapter mTabsAdapter;
	
	private TabsAdapter.OnPageSelectListener onPageSelectListener;
	
	private TabsAdapter.OnSelectTabViewStyle onSelectTabViewStyle;
	
	/**
	 * The layout must contain android.R.id.tabhost and R.id.pager. setup() must run before any tab
	 * is added, and the listeners come from overridable getters before the adapter is built.
	 */
	protected void initTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		
		onPageSelectListener = getOnPageSelectListener();
		onSelectTabViewStyle = getOnSelectTabViewStyle();
		
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager,onPageSelectListener,onSelectTabViewStyle);
	}
	
	/**
	 * 修改默认tab背景色
	 * @return
	 */
	protected TabsAdapter.OnSelectTabViewStyle getOnSelectTabViewStyle(){
		return new TabsAdapter.OnSelectTabViewStyle() {
			
			@Override
			public void changSelectTabBackgroud(int selectTab, int currentTab,View view) {
				LogUtil.logDebug("默认changSelectTabBackgroud");
				// The selected tab gets the pressed blue background; every other tab gets
				// desktop_leftbg.
				if(currentTab==selectTab){
					view.setBackgroundResource(R.drawable.qzone_btn_blue_short_pressed);
				}else{
					view.setBackgroundResource(R.drawable.desktop_leftbg);
				}
			}
		};
	}
	
	/**
	 * 默认监听,当前tab变化时，重新创建右上角功能按钮
	 * @return
	 */
	protected TabsAdapter.OnPageSelectListener getOnPageSelectListener(){
		return new TabsAdapter.OnPageSelectListener() {
			
			@Override
			public void onPageSelectedAction(int position) {
				LogUtil.logDebug("默认tabActionBar："+getClass().toString(), "选中tab" + position + ",重新创建菜单。");
				// currentTab is set before the menu is invalidated, so the rebuilt menu can depend
				// on the selected tab.
				currentTab = position;
				getSherlock().dispatchInvalidateOptionsMenu();
			}
		};
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
			// mTabHost is null if initTabHost never ran; nothing is saved then.
			if(mTabHost!=null){
				outState.putString("tab", mTabHost.getCurrentTabTag());
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "保存状态失败", e);
		}
	}
	
	protected void addTabItem(String tabSpec, String indicator, Fragment content) {
		addTabItem(tabSpec,indicator,null,content);
	}
	
	protected void addTabItem(String tabSpec, String indicator,Integer logoId, Fragment content) {
		
		TabHost.TabSpec spec = mTabHost.newTabSpec(tabSpec);
		spec.setIndicator(indicator);
		
		View view = getLayoutInflater().inflate(R.layout.activity_tab_spec,null);
		
		TextView title = (TextView) view.findViewById(R.id.tabTitle);
		title.setText(indicator);
		// Replaces the plain-text indicator set above with the inflated view, which shows the same
		// text plus an optional logo.
		spec.setIndicator(view);
		
		if(logoId!=null){
			ImageView tabLogo  = (ImageView) view.findViewById(R.id.tabLogo);
			tabLogo.setImageDrawable(getResources().getDrawable(logoId));
		}

		mTabsAdapter.addTab(spec, content, null);
	}
	
	protected void finishInitTabHost(){
		if(mTabsAdapter!=null){
			mTabsAdapter.setTabStyle(mTabHost, 12);//设置tab高宽
		}
		
		String tabIndex = getIntent().getStringExtra("currentTab");
		LogUtil.logDebug("tabIndex===="+tabIndex);
		
		// A missing or empty extra selects the first tab; a non-numeric value makes parseInt throw
		// NumberFormatException.
		if (tabIndex == null || StringUtils.isEmpty(tabIndex)) {
			tabIndex = "0";
		}
		
		LogUtil.logDebug("tabIndex==111=="+tabIndex);
		mTabHost.setCurrentTab(Integer.parseInt(tabIndex));
		LogUtil.logDebug("tabIndex==12=="+tabIndex);
	}
	
	/**
	 * The fragment the pager shows as tab n: after a recreation the one it restored, which it
	 * keeps in place of the one given to addTabItem, else the given one.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T getTabFragment(int n, T given) {
		// Builds the tag from the pager id and index, for example "android:switcher:<pager id>:2"
		// for tab 2.
		Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n);
		return restored == null ? given : (T) restored;
	}

	protected void loadTabHost(Bundle savedInstanceState){
		if(mTabHost!=null){
			// savedInstanceState must not be null; the "tab" key is the one onSaveInstanceState
			// writes.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}
	
	/**
	 * True only once initTabHost has created the TabHost.
	 */
	protected Boolean  isInitTab(){
		if(mTabHost==null){
			return false;
		}
		return true;
	}
}
