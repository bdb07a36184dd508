/*
 * Lists the products already entered at one outlet, each with an editable price, a remark and a
 * three-way status, and hands the rows to the host activity. onCreateView reads the outlet, visit
 * and tab ids from the host intent, opens an alert dialog and starts AddInitAsyncTask, which
 * fetches the outlet's list. The task's UI-thread part builds one row per product and collects the
 * product ids, in the same order, as a comma-terminated string. It then passes both to
 * SetBackData.setViews, so the host can read the inputs later. The host must implement
 * SetBackData, which onAttach enforces.
 */
package com.bririto.emp.activies.baiFang;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.fragment.BaseFragment;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YiJinChanPullFragment extends BaseFragment {

    private SetBackData callBack;
    private LinearLayout linearLayout;
    private TextView empty_view;
    /**
     * Extras for returning to WangDianBaiFangXiangQingActivity when loading fails.
     */
    private Map<String, String> argsFrom = new HashMap<String, String>();
    /**
     * Rows in server order. The host receives this list together with wdproIds, and entry i of
     * each describes the same product.
     */
    private List<View> views = new ArrayList<View>();
    private String wdproIds = "";

    /**
     * Implemented by the host activity. setViews is called after a successful load, with an empty
     * list and "" when no products come back.
     */
    public interface SetBackData {
        void setViews(List<View> views, String wdproIds);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here ensures callBack is set before the load task can reach setViews.
        if (!(activity instanceof SetBackData)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        this.callBack = (SetBackData) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.common_scroll, container, false);
            this.linearLayout = (LinearLayout) rootView.findViewById(R.id.scrollLayout);
            this.empty_view = (TextView) rootView.findViewById(R.id.empty_view);

            this.argsFrom.put("wangdianId", this.getActivity().getIntent().getStringExtra("wangdianId"));
            this.argsFrom.put("visitDailyId", this.getActivity().getIntent().getStringExtra("visitDailyId"));
            this.argsFrom.put("currentTab", this.getActivity().getIntent().getStringExtra("currentTab"));

            // Closed in the load task's finally block, on success and on failed loads alike.
            ActivityUtil.showAlertDialog(this.getActivity());

            AddInitAsyncTask t = new AddInitAsyncTask();
            t.execute();
        } catch (Exception e) {
            // On a setup failure the fragment returns a null view.
            Log.e(this.getClass().toString(), "读取已进场条码失败。", e);
            rootView = null;
        }
        return rootView;
    }

    private class AddInitAsyncTask extends AsyncTask<String, String, String> {
        @Override
        //连网读取的部分
        protected String doInBackground(String... strings) {
            String resultStr = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", YiJinChanPullFragment.this.getActivity().getIntent().getStringExtra("wangdianId"));
                map.put("isPage", "false");
                String url = "/app/sale/dealer/wangdian/wangdian-tiaoMa.action";
                resultStr = HttpUtils.httpPost(url, map);
                LogUtil.logDebug("",resultStr);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "读取数据出错", e);
                resultStr = null;
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                JSONObject re = JsonUtils.getJSONObject(YiJinChanPullFragment.this.getActivity(), resultStr);
                // A missing or rejected reply returns to the detail screen with the same outlet,
                // report and tab, and setViews is not called.
                if (re == null) {
                    ActivityUtil.startActivityClean(YiJinChanPullFragment.this.getActivity(), WangDianBaiFangXiangQingActivity.class, argsFrom);
                    return;
                }
                if (!JsonUtils.isReturnRight(YiJinChanPullFragment.this.getActivity(), re)) {
                    ActivityUtil.startActivityClean(YiJinChanPullFragment.this.getActivity(), WangDianBaiFangXiangQingActivity.class, argsFrom);
                    return;
                }
                JSONArray ja = re.getJSONArray("list");
                // An empty list shows the empty view. The loop then adds nothing, and setViews
                // still runs with no rows.
                if (ja.length() <= 0) {
                    empty_view.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    wdproIds = wdproIds + jo.getString("id") + ",";

                    View view = YiJinChanPullFragment.this.getActivity().getLayoutInflater().inflate(R.layout.view_chan_pin_jian_cha, null);
                    TextView leftViewShang = (TextView) view.findViewById(R.id.chanPinMing);
                    leftViewShang.setText(jo.getString("name"));

                    final EditText jiaGe = (EditText) view.findViewById(R.id.jiaGe);
                    // The watcher is attached before the setText below, so the server's price also
                    // passes through setFormatFeiYong, not only typed input.
                    jiaGe.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {


                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            CommonsUtil.setFormatFeiYong(jiaGe);

                        }
                    });

                    jiaGe.setText(jo.getString("productPrice"));
                    EditText beiZhu = (EditText) view.findViewById(R.id.productRemark);
                    String bz = "";
                    // Remark and state are optional in each item; when absent, both default to "".
                    if (jo.has("wolkoffReason")) {
                        bz = jo.getString("wolkoffReason");
                    }
                    beiZhu.setText(bz);
                    Spinner spinner = (Spinner) view.findViewById(R.id.zhuangTai);
                    String state = "";
                    if (jo.has("state")) {
                        state = jo.getString("state");
                    }
                    List<Map<String, Object>> spinnerDatas = new ArrayList<Map<String, Object>>();
                    // Spinner options are fixed in the order 正常, 缺货, 锁码, with values 0, 1, 2. The
                    // server's state text picks the index: for example, "缺货" selects 1, and any
                    // other text leaves 0.
                    Integer so = 0;
                    Map<String, Object> m1 = new HashMap<String, Object>();
                    m1.put("title", "正常");
                    m1.put("value", "0");
                    spinnerDatas.add(m1);
                    if (state.equals("正常")) {
                        so = 0;
                    }

                    Map<String, Object> m2 = new HashMap<String, Object>();
                    m2.put("title", "缺货");
                    m2.put("value", "1");
                    spinnerDatas.add(m2);
                    if (state.equals("缺货")) {
                        so = 1;
                    }

                    Map<String, Object> m3 = new HashMap<String, Object>();
                    m3.put("title", "锁码");
                    m3.put("value", "2");
                    spinnerDatas.add(m3);
                    if (state.equals("锁码")) {
                        so = 2;
                    }
                    CommonsSpinnerAdapter spinnerAdapter = new CommonsSpinnerAdapter(YiJinChanPullFragment.this.getActivity(), spinnerDatas);
                    spinner.setAdapter(spinnerAdapter);
                    if (so != null) {
                        spinner.setSelection(so, true);
                    }

                    YiJinChanPullFragment.this.linearLayout.addView(view);
                    views.add(view);
                }
                // Reached only when every row was built. An exception mid-list skips this call, so
                // the host never receives a partial list.
                callBack.setViews(views, wdproIds);
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "初始化出错", e);
                ToastUtil.show(YiJinChanPullFragment.this.getActivity(), "初始化出错");
                ActivityUtil.startActivityClean(YiJinChanPullFragment.this.getActivity(), WangDianBaiFangXiangQingActivity.class, null);
            } finally {
                ActivityUtil.closeAlertDialog();
            }
        }
    }

}
