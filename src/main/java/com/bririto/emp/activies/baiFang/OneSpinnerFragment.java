/*
 * Fragment that inflates the common single-spinner layout and sets its title to the check-result
 * label; it adds no spinner entries.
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

public class OneSpinnerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.common_one_spinner, container, false);
            TextView title = (TextView) view.findViewById(R.id.textTitle);
            title.setText("检查结果：");
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "初始化失败", e);
            ToastUtil.show(getActivity(), "初始化失败");
            // An inflation or lookup failure is logged and shown as a toast, and the fragment
            // returns null, so the host gets no view.
            view = null;
        }
        return view;
    }
}
