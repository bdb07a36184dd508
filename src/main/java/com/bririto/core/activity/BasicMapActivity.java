/*
 * Reuses the inherited check-in detail screen to show one place on a map, with no attachments.
 */
package com.bririto.core.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 在地图上查看一个地点（extras：jingDu、weiDu、diZhi、title），即没有附件的打卡详情界面
 */
public class BasicMapActivity extends CommonBaiFangDaKaXiangQingActivity {

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra("bootTitle", getTitle().toString());
		intent.putExtra("content", intent.getStringExtra("diZhi"));
		// The activity title and the diZhi address are put on the intent as bootTitle and content
		// first, so they are already there when the inherited setup runs.
		super.initActivity(savedInstanceState);
	}
}
