/*
 * Shows the location-update panel; tapping its map image asks the DingWeiFragment in the daKaMap
 * container to locate, then sets the host activity's daKaDiZhi text to a placeholder until a
 * result replaces it.
 */
package com.bririto.emp.activies.baiFang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririto.emp.R;
import com.bririto.emp.activies.common.DingWeiFragment;

public class weiZhiUpdateFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment instance is kept across configuration changes instead of being recreated.
		this.setRetainInstance(true);
		View view = inflater.inflate(R.layout.common_wei_zhi_update,
				container, false);

	    ImageView imageView = (ImageView) view.findViewById(R.id.diZhiDiTu);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拜访信息定位
				try {
					// The cast assumes the fragment in daKaMap is a DingWeiFragment; a missing or
					// different fragment throws and is only logged.
					DingWeiFragment fragmentRight = (DingWeiFragment) getFragmentManager()
							.findFragmentById(R.id.daKaMap); 
					// The placeholder text is set only after dingWei returns without throwing.
					fragmentRight.dingWei();
					((TextView) getActivity().findViewById(R.id.daKaDiZhi))
							.setText("定位中..");
				} catch (Exception e) {
					Log.e("初始化定位失败。", e.toString(), e);
				}
			}
		});
		return view;
	}
}
