/*
 * Fragment that inflates the common one-input layout and sets its title to the remark label.
 */
package com.bririto.emp.activies.baiFang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

/**
 * 备注
 */
public class OneInputTextMultiFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while inflating or labeling is logged and shown as a toast, and null is
        // returned.
        View view = null;
        try {
            view = inflater.inflate(R.layout.common_one_input, container, false);
            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
            textTitle.setText("备注：");
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "初始化失败", e);
            ToastUtil.show(getActivity(), "初始化失败");
            // Returning null leaves the host with no view for this fragment.
            view = null;
        }
        return view;
    }
}
