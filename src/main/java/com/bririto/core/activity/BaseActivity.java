/*
 * Keeps a shared registry of open activities: each subclass instance adds itself to
 * Constants.activityList when created. When destroyed, it closes any alert dialog held by
 * ActivityUtil and removes itself from that list, and each step logs the list size.
 */
package com.bririto.core.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.Constants;
import com.bririto.core.util.LogUtil;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception from creation or registration is only logged, not rethrown, so the
		// activity may stay open without being registered.
		try{
			super.onCreate(savedInstanceState);
			Constants.activityList.add(this);
			LogUtil.logDebug("继承BaseActivity创建时加入Constants缓存：" + this.getTitle()
				+  "，总数为=" + Constants.activityList.size());
			
		}catch(Exception ex){
			LogUtil.logError(getClass().toString(), "初始化出错", ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityUtil.closeAlertDialog();
		Activity curActivity = null;
		for (Activity activity: Constants.activityList) {  
			if(activity == this){
				LogUtil.logDebug("继承BaseActivity销毁移除在Constants中的缓存，activity  title="+activity.getTitle() + ",class=" + activity.getClass().toString());  
				activity.finish();
				curActivity = activity;
			}
		}
		if (curActivity != null) 
			Constants.activityList.remove(curActivity);
			
		LogUtil.logDebug("ondestroy当前activity总数=" + Constants.activityList.size());
		
	}
}
