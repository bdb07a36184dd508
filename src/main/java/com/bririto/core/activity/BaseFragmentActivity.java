/*
 * Fragment-based base activity whose only added behaviour is logging, rather than rethrowing, any
 * exception thrown during creation.
 */
package com.bririto.core.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bririto.core.util.LogUtil;

public class BaseFragmentActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
		}catch(Exception ex){
			LogUtil.logError(getClass().toString(), "初始化出错", ex);
		}
	}

}
