/*
 * Multi-select people picker built from two tabs: a search list (SearchPullFragment) set up from
 * the url, resultList and getKey extras, and a list of picked entries (SearchResultFragment). The
 * two fragments exchange selections through this activity's callbacks: setCallBack copies a list
 * into the picked tab, and setYiXuanZeCallBack copies one back into the search tab. Every edit in
 * the search box reruns the search, keyed by the searchName extra, which defaults to "name". On
 * "完成", the picked ids and names are joined into comma-separated strings and returned as the
 * result, with the request code as the result code.
 */
package com.bririto.emp.activies.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.fragment.SearchPullFragment;
import com.bririto.core.fragment.SearchResultFragment;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共的，人员选择,支持多选
 */
@SuppressLint("ValidFragment")
public class CommonPeopleSearchActivity extends BaseMenuSherlockActionBar implements SearchPullFragment.CallBack,SearchResultFragment.YiXuanZeCallBack {
	
	/** 已选择下拉列表  */
	private SearchResultFragment xiaShuHuiYuanFragment;
	/** 我的下拉列表 */
	private SearchPullFragment addSearchPullFragment;
	
	public final static String TAB_WO_DE = "0";
	public final static String TAB_XIA_SHU = "1";
	
	/** 返回请求码 */
	private int questCode;
	/**
	 * Argument key the typed text is sent under; taken from the searchName extra or "name".
	 */
	private String mSearchName;
	private EditText searchName;
	
	/** 判断是否显示actionBar按钮 此处返回false */
	protected Boolean setShowMenu() {
		return false;
	}
	
	/** 菜单创建 */
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			this.getSupportMenuInflater().inflate(R.menu.exit, menu);
			//设置菜单项标题
			menu.getItem(0).setTitle("返回");
			menu.getItem(1).setTitle("完成");
		} catch (Exception e) {
    		LogUtil.logError(this.getClass().toString(), "初始化菜单失败", e);
    		ToastUtil.show(this, "初始化菜单失败");
        }
        return true;
    }
	
	/** 菜单启动 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    try {
	    	int itemId = item.getItemId();
	    	// This check stands apart from the else-if chain below; both menuBack and tuiChu just
	    	// close the screen.
	    	if(itemId == R.id.menuBack){
	    		//点击返回图标时调用
	    		this.finishActivity();
				}
	    	if (itemId == R.id.tuiChu){
	    		this.finishActivity();
	    	}
	    	//点击完成按钮时所调用
	    	else if (itemId == R.id.zhuXiao){
	    		List<Map<String, Object>> mYiXuanZeList = xiaShuHuiYuanFragment.getData();
	    		String ids = "";
	    		String names = "";
	    		// Builds two comma-separated lists with matching order. For example, picks {id 3,
	    		// name A} and {id 7, name B} give ids "3,7" and names "A,B".
	    		for (int i = 0; i < mYiXuanZeList.size(); i++) {
					Map<String, Object> map = mYiXuanZeList.get(i);
					if (i == 0) {
						ids +=map.get("id");
						names += map.get("name");
					} else {
						ids +=","+ map.get("id");
						names +=","+ map.get("name");
					}
				}
			    Intent intent = this.getIntent();
			    Bundle bundle = new Bundle();
			    // With no picks, the bundle stays empty, so the caller receives no ids or names
			    // extras.
			    if(!StringUtils.isEmpty(names)){
			    	bundle.putString("ids", ids);
			    	bundle.putString("names", names);
			    }
			    intent.putExtras(bundle);
			    // The result code is the caller's request code, not a standard OK code, so the
			    // caller must compare it with the code it sent.
			    setResult(this.questCode, intent);
			    //返回完成时调用
			    this.finish();
	    	}
		} catch (Exception e) {
    		LogUtil.logError(this.getClass().toString(), "操作失败", e);
    		ToastUtil.show(this, "操作失败");
    	}
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			//设置请求码
			if (StringUtils.isEmpty(this.getIntent().getStringExtra("QuestCode"))) {
				ToastUtil.show("请求码为空");
			} else {
				// A non-numeric QuestCode throws here and ends up in the catch below.
				this.questCode = Integer.parseInt(this.getIntent().getStringExtra("QuestCode"));
				//设置搜索范围
				this.mSearchName = StringUtils.isEmpty(this.getIntent().getStringExtra("searchName")) ? "name" : this.getIntent().getStringExtra("searchName");
				String title = this.getIntent().getStringExtra("title");
				this.getActionBar().setTitle(title);
				// 注意顺序 加载初始化tab内容之前需先判断是否已经加载过
				if (isInitTab()) {
					if (savedInstanceState != null) {
						loadTabHost(savedInstanceState);
					}
				} else {
					initTabHost();
					addSearchPullFragment = new SearchPullFragment();
					Bundle bundle = new Bundle();
					bundle.putString("url", this.getIntent().getStringExtra("url"));
					bundle.putString("resultList", this.getIntent().getStringExtra("resultList"));
					bundle.putString("getKey", this.getIntent().getStringExtra("getKey"));
					addSearchPullFragment.setArguments(bundle);
					this.addTabItem(title, title, addSearchPullFragment);
					xiaShuHuiYuanFragment = new SearchResultFragment();
					Bundle bundle2 = new Bundle();
					// The picked-entries tab starts with an empty argument bundle; its rows arrive
					// later through setCallBack.
					xiaShuHuiYuanFragment.setArguments(bundle2);
					this.addTabItem("已选择"+title, "已选择"+title, xiaShuHuiYuanFragment);
					finishInitTabHost();
					searchName = (EditText) this.findViewById(R.id.searchName);
					searchName.setVisibility(View.VISIBLE);
					searchName.addTextChangedListener(new TextWatcher() {
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}
						//搜索框里面字改变时,执行查询
						public void afterTextChanged(Editable s) {
							Map<String, String> argsFrom = new HashMap<String, String>();
							// The map carries only the current text, so each keystroke starts a
							// new search with just this one criterion.
							argsFrom.put(mSearchName, searchName.getText().toString());
							addSearchPullFragment.search(argsFrom);
						}
					});					
				}
			}
		} catch (Exception e) {
    		Log.e(this.getClass().toString(), "初始化失败。", e);
    		ToastUtil.show(this, "初始化失败");
    	}
	}
	
	/** 点击tab触发 */
	@Override
	protected TabsAdapter.OnPageSelectListener getOnPageSelectListener(){
		return new TabsAdapter.OnPageSelectListener() {
			public void onPageSelectedAction(int position) {
				LogUtil.logDebug("默认tabActionBar："+this.getClass().toString(),
						"选中tab"+position+",重新创建菜单。");
				// Position 1 is the picked-entries tab, the second one added, where the search box
				// is hidden.
				currentTab = position;
				//隐藏搜索框
				if (currentTab == 1) {
					searchName.setVisibility(View.GONE);
				} else {
					searchName.setVisibility(View.VISIBLE);
				}
				//重新创建菜单
				getSherlock().dispatchInvalidateOptionsMenu();
			}
		};
	}
		
	//列表返回值
	public void setCallBack(List<Map<String, Object>> list) {
		// Replaces the picked tab's rows with the list reported by the search tab.
		this.xiaShuHuiYuanFragment.setData(list);
	}
	
	//列表返回值
	public void setYiXuanZeCallBack(List<Map<String, Object>> list) {
		// Replaces the search tab's data with the list reported by the picked tab, so removals
		// there reach the search list.
		this.addSearchPullFragment.setData(list);
	}
}
