/*
 * Loads the current user's subordinates from the server on a background AsyncTask, then shows them
 * in an alphabetically indexed list with a letter side bar and a search box. Each JSON record
 * becomes a map that holds display fields and an Intent carrying the extras
 * TongXunLuXiangQingActivity reads. filledData wraps these maps in SortModel objects with a pinyin
 * initial, and filterData narrows and re-sorts them as the user types. All list, side-bar and
 * search wiring happens in onPostExecute, so those fields stay null until a response parses
 * successfully. The progress indicator shown in onCreateView is closed in the finally block on
 * every outcome.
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

/**
 * 下属员工
 */
public class XiaShuPullFragment extends BaseFragment {

    /**
     * The inflated root, kept so onPostExecute can look up child views after the task completes.
     */
    private View view;
    private CharacterParser characterParser;
    private SortAdapter adapter;
    private ClearSearchEditText mClearEditText;
    private SideBar sideBar;
    private TextView dialog;
    private ListView sortListView;
    private PinyinComparator pinyinComparator;
    /**
     * The full sorted list; every filter pass starts from it.
     */
    private List<SortModel> SourceDateList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // view is assigned before the task starts, so onPostExecute always finds it. On
            // failure the fragment returns no view.
            view = inflater.inflate(R.layout.activity_lian_xi_ren, container, false);
            this.showProcess(view);
            new TongXunLuAsynTask().execute();
            return view;
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "初始化失败。", e);
            return null;
        }
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<Map<String, Object>> date) {
        // Each entry's name comes from "leftView", and its section letter is the first character
        // of the name's pinyin spelling, uppercased. For example, a spelling starting "zhang"
        // gives "Z", and a spelling starting with a digit or symbol gives "#".
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = new SortModel();
            Map<String, Object> objs = date.get(i);
            String name = objs.get("leftView").toString();
            sortModel.setName(name);
            sortModel.setMap(objs);
            //汉字转换成拼音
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
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses the source list itself rather than a copy, so the sort below
            // runs on the source in place and leaves its already sorted order unchanged.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // An entry matches when its name contains the typed text anywhere, or when its
                // pinyin spelling starts with that text, so typing "li" matches every name whose
                // spelling begins with "li".
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter is given the new list, which replaces what is shown.
        adapter.updateListView(filterDateList);
    }

    private class TongXunLuAsynTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            String resultString = null;
            try {
                String url = "/app/daily/mysubordinate/mysubordinate-list.action";
                // Any request error is logged and leaves the result null, which onPostExecute
                // treats as an unparsable response.
                resultString = HttpUtils.httpGet(url);
            } catch (Exception e) {
                LogUtil.logError(this.getClass().toString(), "查询失败", e);
            }
            return resultString;
        }

        @Override
        protected void onPostExecute(String o) {
            try {
                JSONObject json = JsonUtils.getJSONObject(getActivity(), o);
                // A null parse result or a response that fails isReturnRight ends processing
                // early, and the finally block still closes the progress indicator.
                if (json == null) {
                    return;
                }
                if (!JsonUtils.isReturnRight(getActivity(), json)) {
                    return;
                }
                // getString throws JSONException when a key is missing, so a single incomplete
                // record aborts the whole list and shows the failure toast.
                JSONArray objArray = json.getJSONArray("mysubordinateList");
                List<Map<String, Object>> names = new ArrayList<Map<String, Object>>();
                for (int i=0;i<objArray.length();i++){
                    JSONObject obj = objArray.optJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("leftView", obj.getString("name"));
                    map.put("rightView", obj.getString("department"));
                    map.put("leftImage", obj.get("smallPicurl"));
                    map.put("KEEP_ACTIVITY_KEY", "");
                    // The Intent extras match the keys TongXunLuXiangQingActivity reads.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TongXunLuXiangQingActivity.class);
                    map.put("id", obj.getString("id"));
                    map.put("leftView", obj.getString("name"));
                    map.put("rightView", obj.getString("department"));
                    map.put("leftImage", obj.getString("smallPicurl"));
                    map.put("KEEP_ACTIVITY_KEY", "");
                    intent.putExtra("name", obj.getString("name"));
                    intent.putExtra("department", obj.getString("department"));
                    intent.putExtra("smallPicurl", obj.getString("smallPicurl"));
                    intent.putExtra("picurl", obj.getString("picurl"));
                    intent.putExtra("job", obj.getString("job"));
                    intent.putExtra("phone", obj.getString("phone"));
                    intent.putExtra("telephone", obj.getString("telephone"));
                    intent.putExtra("email", obj.getString("email"));
                    // The host activity and the ready Intent are stored in the map next to the
                    // display fields.
                    map.put("activity", getActivity());
                    map.put("intent", intent);
                    names.add(map);
                }
                //实例化汉字转拼音类
                characterParser = CharacterParser.getInstance();

                pinyinComparator = new PinyinComparator();

                sideBar = (SideBar) view.findViewById(R.id.sidrbar);
                dialog = (TextView) view.findViewById(R.id.dialog);
                sideBar.setTextView(dialog);
                sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {
                        //该字母首次出现的位置
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            sortListView.setSelection(position);
                        }

                    }
                });

                // The list view can be looked up after the side bar listener is registered,
                // because that listener only runs later when the side bar is touched.
                sortListView = (ListView) view.findViewById(R.id.country_lvcountry);

                SourceDateList = filledData(names);

                // 根据a-z进行排序源数据
                Collections.sort(SourceDateList, pinyinComparator);
                adapter = new SortAdapter(getActivity(), SourceDateList);
                sortListView.setAdapter(adapter);

                //根据输入框输入值的改变来过滤搜索
                mClearEditText = (ClearSearchEditText) view.findViewById(R.id.filter_edit);
                // Every text change filters the full list again, and clearing the box restores all
                // entries.
                mClearEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        filterData(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }
                });
            } catch (Exception e) {
                // Parsing or view-wiring errors end here with a log entry and a toast.
                LogUtil.logError(this.getClass().toString(), "查询信息失败", e);
                ToastUtil.show("查询信息失败");
            } finally {
                // The progress indicator closes whether the list loaded, returned early or failed.
                closeProcess();
            }
        }

    }
}
