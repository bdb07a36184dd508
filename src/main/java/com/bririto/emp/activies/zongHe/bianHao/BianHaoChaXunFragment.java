/*
 * Runs the number lookup for its host activity and displays the reply. Each call to search starts
 * a new AsyncTask, which fetches a relative URL through HttpUtils on a background thread. Back on
 * the UI thread, the task parses the JSON, fills six TextViews and shows the view, or hides the
 * view on any failure. The host must implement SearchFinish, which onAttach checks, and it is
 * notified once per search when the task ends.
 */
package com.bririto.emp.activies.zongHe.bianHao;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririto.core.exception.MessageException;
import com.bririto.core.fragment.BaseFragment;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import org.json.JSONObject;

/**
 * 综合查询
 */
public class BianHaoChaXunFragment extends BaseFragment {
    private View view;

    /**
     * 查询完成标志接口,activity必须实现
     */
    interface SearchFinish {
        void searchFinish();
    }

    private SearchFinish searchFinish;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that lacks SearchFinish fails at attach time with MessageException, rather than
        // later when the callback is needed.
        if (!(activity instanceof SearchFinish)) {
            throw new MessageException("必须实现SearchFinish接口");
        }
        this.searchFinish = (SearchFinish) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.activity_zong_he_cha_xun_info, container,
                false);
        // The result view starts hidden and becomes visible only after a reply has filled every
        // field.
        view.setVisibility(View.GONE);
        return view;
    }

    public void search(String number) {
        // Each call builds a fresh task because an AsyncTask instance can run only once. Two quick
        // searches run two tasks, and the one that finishes later sets the view last.
        new MyAsyncTask().execute(number);
    }

    private class MyAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The number is appended to the query string as given, so a 12-character input
                // yields the path followed by ?number= and those 12 characters.
                String url = "/app/report/decision/form/form-number.action?number=" + params[0];
                String data = HttpUtils.httpGet(url);
                return data;
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询错误。", e);
            }
            // A failed request returns null, which is handed to JsonUtils.getJSONObject like any
            // other reply.
            return null;
        }

        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
                if (json == null) {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    return;
                }
                // JsonUtils.isReturnRight judges whether the reply is an error. This early return
                // still runs the finally block, so the host is still notified.
                if (!JsonUtils.isReturnRight(getActivity(), json)) {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    return;
                }

                // 编号
                TextView bianHao = (TextView) view.findViewById(R.id.bianHao);
                // getString throws JSONException when a key is absent, which lands in the catch
                // below, hides the view and shows a toast.
                bianHao.setText(json.getString("number"));

                // 主题
                TextView zhuTi = (TextView) view.findViewById(R.id.zhuTi);
                zhuTi.setText(json.getString("title"));

                // 类型
                TextView leiXing = (TextView) view.findViewById(R.id.leiXing);
                leiXing.setText(json.getString("type"));

                // 申请人
                TextView shenQingRen = (TextView) view.findViewById(R.id.shenQingRen);
                shenQingRen.setText(json.getString("employee"));

                // 申请部门
                TextView shenQingBuMen = (TextView) view.findViewById(R.id.shenQingBuMen);
                shenQingBuMen.setText(json.getString("deptName"));

                // 申请时间
                TextView shenQingShiJian = (TextView) view.findViewById(R.id.shenQingShiJian);
                shenQingShiJian.setText(json.getString("date"));

                // 设置显示
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询错误。", e);
                ToastUtil.show(getActivity(), "查询错误。");
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            } finally {
                // This runs on every path, including the early returns, so searchFinish is called
                // exactly once per task.
                BianHaoChaXunFragment.this.searchFinish.searchFinish();
            }
        }

    }

}
