/*
 * Fills a read-only contact detail screen from string extras on the launching intent, each extra
 * shown in its own labelled text view. The mobile and landline numbers become tappable when
 * present, and a tap opens a call prompt through CommonsUtil.initCallAlert with the contact name
 * and that number. The type extra picks the type caption and, for types 4 and 5, also replaces the
 * dealer caption. Any exception during setup is logged, and the screen is left filled only up to
 * the failing step.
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

public class KeHuTongXunLuXiangQingActivity extends BaseMenuSherlockActionBar {

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_ke_hu_tong_xun_lu_xiang_qing;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			Intent intent = getIntent();
			// Declared final because both click listeners capture it for the call prompt.
			final String name = intent.getStringExtra("name");
			TextView xingMing = (TextView) findViewById(R.id.xingMing);
			xingMing.setText(name);

			String department = intent.getStringExtra("dealerName");
			TextView jingXiaoShang = (TextView) findViewById(R.id.jingXiaoShang);
			jingXiaoShang.setText(department);

		    String job = intent.getStringExtra("job");
			TextView zhiWei = (TextView) findViewById(R.id.zhiWei);
			zhiWei.setText(job);

			//1:主,2:副,3:联系人明细,4:系统,5:网点。
			String typeString = intent.getStringExtra("type");
			LogUtil.logDebug("客户联系人类型", "客户联系人类型=" + typeString); 
			// Type defaults to 1 when the extra is missing or empty; a non-numeric value makes
			// parseInt throw, so the outer catch skips every field below.
			Integer type = 1;
			if (!StringUtils.isEmpty(typeString)) {
				type = Integer.parseInt(typeString);
			}
			TextView leiXing = (TextView) findViewById(R.id.leiXing);
			TextView jingXiaoShangLabel = (TextView) findViewById(R.id.jingXiaoShangLabel);

			// The Integer is unboxed for each comparison, so it is compared by value; any value
			// outside 1 to 5 leaves both captions as the layout defines them.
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
			// The literal text "null" is rejected as well as empty input; when rejected, the view
			// keeps its layout text and gets no click listener, so it cannot start a call.
			if (!StringUtils.isEmpty(phone) && !phone.trim().equals("null")) {
				shouJi.setText(phone);
				
				shouJi.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clicks happen after initActivity returns, so the outer try does not
						// cover them and failures must be caught here.
						try {
							CommonsUtil.initCallAlert(KeHuTongXunLuXiangQingActivity.this, name, phone);
						} catch (Exception e) {
							LogUtil.logError(this.toString(), "初始化呼叫失败。", e);
							ToastUtil.show(KeHuTongXunLuXiangQingActivity.this, "初始化呼叫失败。");
						}
						
					}
				});

			}

			final String telephone = intent.getStringExtra("telephone");
			TextView guHua = (TextView) findViewById(R.id.guHua);
			if (!StringUtils.isEmpty(telephone)
					&& !telephone.trim().equals("null")) {
				guHua.setText(telephone);
				// 呼叫
				guHua.setOnClickListener(new View.OnClickListener() { 

					@Override
					public void onClick(View v) {
						try { 
							CommonsUtil.initCallAlert(KeHuTongXunLuXiangQingActivity.this, name, telephone);
						} catch (Exception e) {
							LogUtil.logError(this.toString(), "初始化呼叫失败。", e);
							ToastUtil.show(KeHuTongXunLuXiangQingActivity.this, "初始化呼叫失败。");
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
			// Example: fax1 "010" and fax "1234567" show "010-1234567"; with fax1 empty only fax
			// is shown, and a null fax after a set fax1 shows "010-null".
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
			Log.e(KeHuTongXunLuXiangQingActivity.class.toString(), "查看通讯录详情失败。", e);
		}
	}

}
