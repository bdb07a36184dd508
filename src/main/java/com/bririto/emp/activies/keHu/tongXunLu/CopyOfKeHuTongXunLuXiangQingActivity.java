/*
 * Fills a contact detail screen from string extras of the launching intent, putting name,
 * dealerName, job, the phone numbers, email, fax, zcode and address each into its own TextView.
 * The numeric type picks the type label and, for types 4 and 5, also relabels the dealerName
 * field. Mobile and fixed numbers get text and a click listener only when present, and a tap opens
 * a call prompt through CommonsUtil.initCallAlert. Any exception during setup is logged, and
 * fields not yet filled keep their layout defaults.
 */
package com.bririto.emp.activies.keHu.tongXunLu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

/**
 * 通讯录详情
 */
public class CopyOfKeHuTongXunLuXiangQingActivity extends BaseMenuSherlockActionBar {

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_ke_hu_tong_xun_lu_xiang_qing;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// 获取上一个Activity传递的参数
			Intent intent = getIntent();
			// Declared final so the click listeners below can capture it for the call prompt.
			final String name = intent.getStringExtra("name");
			TextView xingMing = (TextView) findViewById(R.id.xingMing);
			xingMing.setText(name);
			String department = intent.getStringExtra("dealerName");
			TextView jingXiaoShang = (TextView) findViewById(R.id.jingXiaoShang);
			jingXiaoShang.setText(department);
			String job = intent.getStringExtra("job");
			TextView zhiWei = (TextView) findViewById(R.id.zhiWei);
			zhiWei.setText(job);
			String typeString = intent.getStringExtra("type");
			LogUtil.logDebug("客户联系人类型", "客户联系人类型=" + typeString);
			// A missing or empty type counts as 1; a non-numeric value makes parseInt throw, which
			// the outer catch logs, leaving every later field unfilled.
			Integer type = 1;
			if (!StringUtils.isEmpty(typeString)) {
				type = Integer.parseInt(typeString);
			}
			TextView leiXing = (TextView) findViewById(R.id.leiXing);
			TextView jingXiaoShangLabel = (TextView) findViewById(R.id.jingXiaoShangLabel);
			// Only 1 to 5 are handled; any other value leaves both leiXing and the dealer label as
			// the layout has them.
			if (type == 1) {
				leiXing.setText("经销商主联系人");
			} else if (type == 2) {
				leiXing.setText("经销商副联系人");
			} else if (type == 3) {
				leiXing.setText("经销商联系人明细");
			} else if (type == 4) {
				jingXiaoShangLabel.setText("系统");
				leiXing.setText("系统联系人明细");
			} else if (type == 5) {
				jingXiaoShangLabel.setText("网点");
				leiXing.setText("网点联系人明细");
			}
			final String phone = intent.getStringExtra("mobiletel");
			TextView shouJi = (TextView) findViewById(R.id.shouJi);
			// A number that trims to the literal text null is treated as absent, so its view gets
			// neither text nor a click listener.
			if (!StringUtils.isEmpty(phone) && !phone.trim().equals("null")) {
				shouJi.setText(phone);
				shouJi.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							CommonsUtil.initCallAlert(CopyOfKeHuTongXunLuXiangQingActivity.this, name, phone);
						} catch (Exception e) {
							LogUtil.logError(toString(), "初始化呼叫失败。", e);
							ToastUtil.show(CopyOfKeHuTongXunLuXiangQingActivity.this, "初始化呼叫失败。");
						}
					}
				});
			}
			final String telephone = intent.getStringExtra("telephone");
			TextView guHua = (TextView) findViewById(R.id.guHua);
			if (!StringUtils.isEmpty(telephone) && !telephone.trim().equals("null")) {
				guHua.setText(telephone);
				guHua.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							CommonsUtil.initCallAlert(CopyOfKeHuTongXunLuXiangQingActivity.this, name, telephone);
						} catch (Exception e) {
							LogUtil.logError(toString(), "初始化呼叫失败。", e);
							ToastUtil.show(CopyOfKeHuTongXunLuXiangQingActivity.this, "初始化呼叫失败。");
						}
					}
				});
			}
			String email = intent.getStringExtra("email");
			TextView youXiang = (TextView) findViewById(R.id.youXiang);
			youXiang.setText(email);
			String fax1 = intent.getStringExtra("fax1");
			String fax = intent.getStringExtra("fax");
			TextView chuanZhen = (TextView) findViewById(R.id.chuanZhen);
			// With fax1 non-empty the two parts are joined with a dash, e.g. 010 and 5678 give
			// 010-5678; otherwise fax is shown alone.
			if (!StringUtils.isEmpty(fax1)) {
				chuanZhen.setText(fax1 + "-" + fax);
			} else {
				chuanZhen.setText(fax);
			}
			String zcode = intent.getStringExtra("zcode");
			TextView youBian = (TextView) findViewById(R.id.youBian);
			youBian.setText(zcode);
			String address = intent.getStringExtra("address");
			TextView youBianDiZhi = (TextView) findViewById(R.id.youBianDiZhi);
			youBianDiZhi.setText(address);
		} catch (Exception e) {
			Log.e(CopyOfKeHuTongXunLuXiangQingActivity.class.toString(), "查看通讯录详情失败。", e);
		}
	}

}
