/*
 * Fragment holding a single text view for the clock-in address, which shows a locating placeholder
 * until the address is written into it.
 */
package com.bririto.emp.activies.baiFang.kaoQin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririto.core.fragment.BaseFragment;
import com.bririto.emp.R;

/**
 * 打卡地址：TextView daKaDiZhi，定位（DingWeiFragment）和宿主界面把地址写入其中
 */
public class DaKaDiZhiFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 不销毁重新生成fragment
		this.setRetainInstance(true);
		View v = inflater.inflate(R.layout.common_one_text_view, container, false);
		((TextView) v.findViewById(R.id.daKaDiZhi)).setText("定位中..");
		return v;
	}
}
