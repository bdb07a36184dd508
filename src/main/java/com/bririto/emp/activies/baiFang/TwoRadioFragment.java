/*
 * Fragment that inflates the common two-radio layout for a check result, labels the buttons normal
 * and abnormal, and selects normal. On any exception it logs, shows a toast and returns null.
 */
package com.bririto.emp.activies.baiFang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

/**
 * 检查结果
 */
public class TwoRadioFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.common_two_radio, container, false);
            TextView title = (TextView) view.findViewById(R.id.radioTitle);
            title.setText("检查结果：");

            RadioButton shi = (RadioButton) view.findViewById(R.id.radioShi);
            shi.setText("正常");

            RadioButton fou = (RadioButton) view.findViewById(R.id.radioFou);
            fou.setText("异常");

            // Both states are set explicitly, so the form opens with normal chosen and abnormal
            // cleared whatever the layout declares.
            shi.setChecked(true);
            fou.setChecked(false);
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "初始化失败", e);
            ToastUtil.show(getActivity(), "初始化失败");
            view = null;
        }
        return view;
    }
}
