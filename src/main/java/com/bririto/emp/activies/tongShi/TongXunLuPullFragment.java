/*
 * Shows the company address book as an alphabetically sorted, searchable list with a letter index
 * bar. onCreateView inflates the layout, shows a progress indicator and starts TongXunLuAsynTask.
 * The task downloads the list, builds one row map per person, then creates the pinyin helpers and
 * wires the side bar, adapter and search box. filledData turns the row maps into SortModel items
 * keyed by the first pinyin letter. filterData narrows SourceDateList by the typed text, re-sorts
 * and pushes the result to the adapter. Every widget and helper field stays null until the task's
 * onPostExecute gets past the JSON checks, and the listeners that use them are registered only
 * there.
 */
package com.bririto.emp.activies.tongShi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bririto.core.fragment.BaseFragment;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.core.util.tongXunLu.CharacterParser;
import com.bririto.core.util.tongXunLu.PinyinComparator;
import com.bririto.core.util.tongXunLu.SortAdapter;
import com.bririto.core.util.tongXunLu.SortModel;
import com.bririto.core.view.ClearSearchEditText;
import com.bririto.core.view.SideBar;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TongXunLuPullFragment extends BaseFragment {

    /**
     * 联系人显示列表
     */
    private ListView sortListView;
    /**
     * 右边字母索引
     */
    private SideBar sideBar;
    /**
     * 字母点击对话框
     */
    private TextView dialog;

    /**
     * 汉字转拼音帮助类
     */
    private CharacterParser characterParser;
    /**
     * 联系人数据
     */
    private List<SortModel> SourceDateList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * 联系人显示适配器
     */
    private SortAdapter adapter;
    /**
     * 搜索
     */
    private ClearSearchEditText mClearEditText;

    /**
     * Holds the inflated layout so the task can find widgets after onCreateView has returned.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This local copy stays null on failure, so a null view is returned while the field may
        // still be set.
        View view = null;
        try {
            this.view = inflater.inflate(R.layout.activity_lian_xi_ren, container, false);
            showProcess(this.view);
            // The task starts as soon as the layout is inflated, and its finally block closes the
            // progress indicator opened just above.
            new TongXunLuAsynTask().execute();
            view = this.view;
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "初始化失败。", e);
        }
        return view;
    }

    /**
     * 为ListView填充数据
     *
     * @param date
     * @return
     */
    private List<SortModel> filledData(List<Map<String, Object>> date) {
        // Builds one SortModel per row, keeping the row map so the adapter still has the full
        // data. For example, pinyin "wang" gives "W", while pinyin starting with a digit such as
        // "3m" gives "#". An empty pinyin string makes substring throw, which the caller's catch
        // handles.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.size(); i++) {
            // 汉字转换成拼音
            SortModel sortModel = new SortModel();
            Map<String, Object> objs = date.get(i);
            String name = objs.get("leftView").toString();
            sortModel.setName(name);
            sortModel.setMap(objs);
            String pinyin = characterParser.getSelling(name);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);

        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Matches a name when it contains the typed text or when its pinyin starts with it. Both
        // tests are case-sensitive, so "Zh" and "zh" can match different people.
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // The empty-filter case reuses SourceDateList itself, so the sort below works on the
            // source list in place.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The filtered or full list replaces what the adapter shows.
        adapter.updateListView(filterDateList);
    }

    /**
     * 查询信息
     */
    private class TongXunLuAsynTask extends AsyncTask<String, String, String> {

        /**
         * 联系人地址。
         */
        private final static String URL = "/app/daily/companyaddressbook/companyaddressbook-list.action";

        @Override
        protected String doInBackground(String... arg0) {
            // A failed request is logged and null is returned to onPostExecute.
            String info = null;
            try {
                info = HttpUtils.httpGet(URL);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "查询失败", e);
            }
            return info;
        }

        @Override
        protected void onPostExecute(String resultStr) {

            try {
                JSONObject json = JsonUtils.getJSONObject(getActivity(),
                        resultStr);
                // 权限配置
                if (json == null) {
                    // A null or rejected response returns silently without a toast. The widgets
                    // and search box then stay unwired, and finally still closes the progress
                    // indicator.
                    return;
                }
                if (!JsonUtils.isReturnRight(getActivity(), json)) {

                    return;
                }
                // Any missing key or null entry throws, and the catch shows "查询信息失败" with no list
                // at all.
                JSONArray objArray = json.getJSONArray("companyAddressBookList");
                List<Map<String, Object>> names = new ArrayList<Map<String, Object>>();

                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.optJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("leftView", obj.getString("name"));
                    map.put("rightView", obj.getString("department"));
                    // The image keeps its raw JSON type here, while the Intent extra reads it with
                    // getString.
                    map.put("leftImage", obj.get("smallPicurl"));
                    map.put("KEEP_ACTIVITY_KEY", "");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TongXunLuXiangQingActivity.class);
                    intent.putExtra("name", obj.getString("name"));
                    intent.putExtra("department", obj.getString("department"));
                    intent.putExtra("smallPicurl", obj.getString("smallPicurl"));
                    intent.putExtra("picurl", obj.getString("picurl"));
                    intent.putExtra("job", obj.getString("job"));
                    intent.putExtra("phone", obj.getString("phone"));
                    intent.putExtra("telephone", obj.getString("telephone"));
                    intent.putExtra("email", obj.getString("email"));
                    map.put("activity", getActivity());
                    map.put("intent", intent);
                    names.add(map);
                }

                // 实例化汉字转拼音类
                characterParser = CharacterParser.getInstance();

                pinyinComparator = new PinyinComparator();

                sideBar = (SideBar) view.findViewById(R.id.sidrbar);
                dialog = (TextView) view.findViewById(R.id.dialog);
                sideBar.setTextView(dialog);

                // 设置右侧触摸监听
                sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // 该字母首次出现的位置
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            sortListView.setSelection(position);
                        }

                    }
                });

                sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
                // Sorted once here; filterData sorts its own result again after each keystroke.
                SourceDateList = filledData(names);
                // 根据a-z进行排序源数据
                Collections.sort(SourceDateList, pinyinComparator);
                adapter = new SortAdapter(getActivity(), SourceDateList);
                sortListView.setAdapter(adapter);
                mClearEditText = (ClearSearchEditText) view.findViewById(R.id.filter_edit);

                // 根据输入框输入值的改变来过滤搜索
                mClearEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                        filterData(s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "查询信息失败", e);
                ToastUtil.show("查询信息失败");
            } finally {
                // Runs on success, on an early return and on an exception, so the progress
                // indicator always closes.
                closeProcess();
            }

        }

    }
}
