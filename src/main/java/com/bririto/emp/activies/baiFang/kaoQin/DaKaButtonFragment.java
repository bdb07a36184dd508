/*
 * Shows the locate buttons for the clock-in screen and forwards a tap to the DingWeiFragment
 * placed under R.id.daKaMap. A tap calls dingWei or dingWeiGPS on that fragment, then sets the
 * activity's daKaDiZhi text to 定位中... The second button is hidden, so only dingWei can be
 * triggered from here.
 */
package com.bririto.emp.activies.baiFang.kaoQin;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bririto.core.fragment.BaseFragment;
import com.bririto.emp.R;
import com.bririto.emp.activies.common.DingWeiFragment;

public class DaKaButtonFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 不销毁重新生成fragment
		this.setRetainInstance(true);
		View v = inflater.inflate(R.layout.common_two_button, container, false);
		Button bt = (Button) v.findViewById(R.id.daKaDingWei);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If no fragment with that id exists, the call throws before setText runs, the
					// catch logs it, and the address text stays unchanged.
					DingWeiFragment fragmentRight = (DingWeiFragment) getFragmentManager().findFragmentById(R.id.daKaMap);
					fragmentRight.dingWei();
					((TextView) getActivity().findViewById(R.id.daKaDiZhi)).setText("定位中..");
				} catch (Exception e) {
					Log.e("初始化定位失败。", e.toString(), e);
				}
			}
		});
		Button bt2 = (Button) v.findViewById(R.id.daKaDingWeiGPS);
		
		// The GPS button stays in the layout but hidden, and its listener below is still attached.
		bt2.setVisibility(View.GONE);
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DingWeiFragment fragmentRight = (DingWeiFragment) getFragmentManager().findFragmentById(R.id.daKaMap);
					fragmentRight.dingWeiGPS();
					((TextView) getActivity().findViewById(R.id.daKaDiZhi)).setText("定位中..");
				} catch (Exception e) {
					Log.e("初始化定位失败。", e.toString(), e);
				}
			}
		});
		return v;
	}
}
