/*
 * Shows one authorization read-only, using values passed in the launching Intent: grantor,
 * delegate, creation, start and end dates, optional edit date and editor, and status. The same
 * extras are copied into argsForm, which the add menu item passes to ShouQuanUpdateActivity so the
 * edit screen starts with this record's values.
 */
package com.bririto.emp.activies.gengDuo.shouquan;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 查看授权详情
 *
 */
public class ShouQuanXiangQingActivity extends BaseMenuSherlockActionBar {
	
	// 提交参数
	private Map<String,String> argsForm = new HashMap<String, String>();

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_shou_quan_xiang_qing;
	}
	
	/**
	 * 初始化页面控件
	 */
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// 获取授权ID作为传递参数
			Intent intent = getIntent();
			
			// Without a record id this returns before filling the views or argsForm, so the edit
			// button would pass an empty map.
			if(StringUtils.isEmpty(intent.getStringExtra("wazId"))){
				ToastUtil.show("id不能为空");
				return;
			}
			
			// 授权人
			TextView shouQuanRen  = (TextView) this.findViewById(R.id.shouQuanRen);
			shouQuanRen.setText(intent.getStringExtra("authoremp"));
			// 代理人
			TextView daiLiRen  = (TextView) this.findViewById(R.id.daiLiRen);
			daiLiRen.setText(intent.getStringExtra("authorinzedemp"));
			// 创建时间
			TextView ChuangJianShiJian  = (TextView) this.findViewById(R.id.ChuangJianShiJian);
			ChuangJianShiJian.setText(intent.getStringExtra("createdate"));
			// 开始时间
			TextView begindate  = (TextView) this.findViewById(R.id.KaiShiRiQi);
			begindate.setText(intent.getStringExtra("begindate"));
			// 结束时间
			TextView jieShuShiJian  = (TextView) this.findViewById(R.id.JieShuRiQi);
			jieShuShiJian.setText(intent.getStringExtra("enddate"));
			// 修改日期和修改人不一定有
			TextView xiuGaiRiQi  = (TextView) this.findViewById(R.id.xiuGaiRiQi);
			// The literal "nil" marks an absent edit date and is shown as empty text; any other
			// value, including null, is passed to setText as it is.
			if("nil".equals(intent.getStringExtra("editData"))){
				xiuGaiRiQi.setText("");
			}else{
				xiuGaiRiQi.setText(intent.getStringExtra("editData"));
			}
			TextView xiuGaiRen  = (TextView) this.findViewById(R.id.xiuGaiRen);
			if("nil".equals(intent.getStringExtra("editEmployee"))){
				xiuGaiRen.setText("");
			}else{
				xiuGaiRen.setText(intent.getStringExtra("editEmployee"));
			}
			// 状态
			TextView zhuangTai  = (TextView) this.findViewById(R.id.zhuangTai);
			// Only "1" shows valid; every other value, including a missing extra, shows invalid.
			if("1".equals(intent.getStringExtra("state"))){
				zhuangTai.setText("有效");
			}else{
				zhuangTai.setText("无效");
			}
			
			// wazId, azEmpId, authorinzedemp, begindate and enddate are the keys
			// ShouQuanUpdateActivity reads to fill its form.
			argsForm.put("wazId", intent.getStringExtra("wazId"));
			argsForm.put("azEmpId", intent.getStringExtra("azEmpId"));
			argsForm.put("authorinzedemp", intent.getStringExtra("authorinzedemp"));
			argsForm.put("begindate", intent.getStringExtra("begindate"));
			argsForm.put("enddate", intent.getStringExtra("enddate"));
			argsForm.put("createdate", intent.getStringExtra("createdate"));
			argsForm.put("editData", intent.getStringExtra("editData"));
			argsForm.put("authoremp", intent.getStringExtra("authoremp"));
			argsForm.put("state", intent.getStringExtra("state"));
			argsForm.put("editEmp", intent.getStringExtra("editEmp"));
		} catch (Exception e) {
			LogUtil.logError(ShouQuanXiangQingActivity.class.toString(), "查看授权详情失败。", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			 // 正常线路
	        int resID = item.getItemId();
	        if (resID == R.id.menuBack) {
	        	// Back returns to the list screen with no extras.
	        	ActivityUtil.startActivityClean(ShouQuanXiangQingActivity.this,ShouQuanGuanLiActivity.class,new HashMap<String, String>());
	        }else if (resID == R.id.menuAdd) {
	        	// The add item opens the edit screen with argsForm as its data.
	        	ActivityUtil.startActivityClean(ShouQuanXiangQingActivity.this,ShouQuanUpdateActivity.class,argsForm);
	        }
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}
}
