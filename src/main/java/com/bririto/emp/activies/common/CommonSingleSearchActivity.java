/*
 * Single-choice search screen. It places one SearchPullFragment in listViewItemLayout, configured
 * from the intent's url, resultList and getKey extras. It reruns that fragment's search each time
 * the search box text changes, using the field named by the searchName extra or "name". The
 * fragment's list updates come back through setCallBack.
 */
package com.bririto.emp.activies.common;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.fragment.SearchPullFragment;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//搜索查询单选
public class CommonSingleSearchActivity extends BaseMenuSherlockActionBar implements SearchPullFragment.CallBack {
	
	private SearchPullFragment addSearchPullFragment;
	private EditText searchName;
	private String mSearchName;
	
	/** 菜单创建 */
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			this.getSupportMenuInflater().inflate(R.menu.back, menu);
		} catch (Exception e) {
    		LogUtil.logError(this.getClass().toString(), "初始化菜单失败", e);
    		ToastUtil.show(this, "初始化菜单失败");
        }
        return true;
    }
	
	/** 不显示默认菜单 */
	protected Boolean setShowMenu() {
		return false;
	}
	
	/** 菜单事件触发 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    try {
	    	if(item.getItemId() == R.id.menuBack){
	    		//点击返回时调用
	    		this.finishActivity();
	    	}
		} catch (Exception e) {
    		LogUtil.logError(this.getClass().toString(), "操作失败", e);
    		ToastUtil.show(this, "操作失败");
    	}
	    return super.onOptionsItemSelected(item);
	}
	
	
	/** 设置layout */
	protected void setLayoutResID() {
		layoutResID = R.layout.view_single_search;
	}

	/** 初始化界面 */
	protected void initActivity(Bundle savedInstanceState) {
		try {
			//请求码为空
			if (StringUtils.isEmpty(this.getIntent().getStringExtra("QuestCode"))) {
				ToastUtil.show("请求码为空");
			} else {
				//获取搜索范围
				this.mSearchName = StringUtils.isEmpty(this.getIntent().getStringExtra("searchName")) ? "name" : this.getIntent().getStringExtra("searchName");
				//设置标题
				String title = this.getIntent().getStringExtra("title");
				this.getActionBar().setTitle(title);
				// The fragment is only added on first creation. After recreation
				// the restored fragment is looked up again below.
				if (savedInstanceState == null) {
					FragmentManager fm = this.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					addSearchPullFragment = new SearchPullFragment();
					Bundle bundle = new Bundle();
					bundle.putString("url", this.getIntent().getStringExtra("url"));
					bundle.putString("resultList", this.getIntent().getStringExtra("resultList"));
					bundle.putString("getKey", this.getIntent().getStringExtra("getKey"));
					//声明只有单选
					this.getIntent().putExtra("SingleCheck", true);
					addSearchPullFragment.setArguments(bundle);
					ft.add(R.id.listViewItemLayout, addSearchPullFragment);
					// commit is asynchronous, but the field was just assigned, so the lookup below
					// is skipped on first creation.
					ft.commit();			
				}
				// After recreation this field starts null in the new instance, so the fragment
				// restored by the fragment manager is looked up by its container id.
				if (addSearchPullFragment == null) {
					addSearchPullFragment = (SearchPullFragment) this.getSupportFragmentManager().findFragmentById(R.id.listViewItemLayout);
				}
				searchName = (EditText) this.findViewById(R.id.searchName);
				searchName.setVisibility(View.VISIBLE);
				// A new watcher is registered on each initActivity call; each edit sends a
				// one-entry argument map to the fragment's search.
				searchName.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start,int before, int count) { }
					public void beforeTextChanged(CharSequence s,int start, int count, int after) { }
					public void afterTextChanged(Editable s) {
						Map<String, String> argsFrom = new HashMap<String, String>();
						//搜索关键字
						argsFrom.put(mSearchName, searchName.getText().toString());
						addSearchPullFragment.search(argsFrom);
					}
				});	
			}
		} catch (Exception e) {
    		Log.e(this.getClass().toString(), "初始化失败。", e);
    		ToastUtil.show(this, "初始化失败");
    	}
	}

	public void setCallBack(List<Map<String, Object>> list) {
		// The list reported by the search fragment is written straight back into that same
		// fragment.
		this.addSearchPullFragment.setData(list);
	}
}
