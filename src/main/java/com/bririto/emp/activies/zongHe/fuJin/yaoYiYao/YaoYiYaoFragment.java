/*
 * Runs a "shake to search" screen that queries a server for customers or activities near a
 * latitude/longitude passed in the fragment arguments, then fills a pull-to-refresh list with the
 * results. A tap on the status text, or a completed JiaJiAsynctask, calls startChaXun, which
 * resets paging and loads data through GetDataTask. GetDataTask posts the coordinates and paging
 * values, and the host activity's getCurrentIndex picks the endpoint and how each JSON item is
 * turned into a row. Each row carries the detail activity class and the arguments it opens with.
 * The host activity also receives four parallel lists of coordinates, titles and addresses through
 * setFuJinMap.
 */
package com.bririto.emp.activies.zongHe.fuJin.yaoYiYao;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BaseYaoYiYaoFragment;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.shiChang.ChangGuiHuoDongQingKuangActivity;
import com.bririto.emp.activies.changYong.shiChang.FeiChangGuiHuoDongQingKuangActivity;
import com.bririto.emp.activies.changYong.shiChang.JinChangHuoDongQingKuangActivity;
import com.bririto.emp.activies.keHu.jingXiaoShang.JingXiaoShangXiangQingActivity;
import com.bririto.emp.activies.keHu.wangDian.WoDeWangDianXiangQingActivity;
import com.bririto.emp.activies.keHu.xiTong.WoDeXiTongXiangQingActivity;
import com.bririto.emp.activies.zongHe.ZongHeChaXunActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YaoYiYaoFragment extends BaseYaoYiYaoFragment {

    /**
     * Found in the host activity's layout, not in the inflated fragment view; startChaXun hides it
     * once results are requested.
     */
    private LinearLayout yaoYiYaoTuBiao;
    /**
     * Also looked up in the activity's layout; startChaXun makes it visible so the result list
     * replaces the shake icon.
     */
    private LinearLayout liuChengTuList;
    private TextView text;
    /**当前页面的index*/
    private CurrentYaoYiYaoIndex currentYaoYiYaoIndex;
    private View view;
    /**
     * Built in onCreateView over the inherited data list, then handed to initPullListView on the
     * first startChaXun, so startChaXun must not run before onCreateView.
     */
    private CommonPicAdapter adapter;
    /**
     * Lets only the first query call initPullListView; every later query runs a fresh GetDataTask
     * instead.
     */
    private Boolean isFirstCreate = true;
    /**
     * Parsed once from the "currentJingDu" argument and sent as a request parameter on every page
     * load.
     */
    private Double currentJingDu;
    private Double currentWeiDu;

    /**
     * Contract the host activity must implement; onAttach rejects any activity that does not.
     */
    interface CurrentYaoYiYaoIndex{
        /**
         * Receives parallel lists keyed "jingDus", "weiDus", "titles" and "diZhis", built from the
         * latest successful response.
         */
        public void setFuJinMap(Map<String, List<String>> fuJinMap);
        /**
         * 0 selects nearby customers and 1 selects nearby activities, both for the request URL and
         * for how results are parsed.
         */
        public Integer getCurrentIndex();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here throws IllegalStateException during attach, so a wrong host activity fails
        // right away rather than on the first query.
        if (activity instanceof CurrentYaoYiYaoIndex) {
            currentYaoYiYaoIndex = (CurrentYaoYiYaoIndex) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        try {
            //获得传入的参数
            String currentJingDuStr = getArguments().getString("currentJingDu");
            String currentWeiDuStr = getArguments().getString("currentWeiDu");
            // Both coordinates are required. Without them the user is sent back to
            // ZongHeChaXunActivity and no view is returned.
            if(StringUtils.isEmpty(currentJingDuStr) || StringUtils.isEmpty(currentWeiDuStr)){
                //不能获取位置信息，退出
                ToastUtil.show("无法获取位置信息，请重新尝试");
                ActivityUtil.startActivityClean(getActivity(), ZongHeChaXunActivity.class, new HashMap());
                return null;
            }
            // A non-numeric argument throws NumberFormatException, which the outer catch turns
            // into the "初始化失败。" toast and a null view.
            currentJingDu = Double.parseDouble(currentJingDuStr);
            currentWeiDu = Double.parseDouble(currentWeiDuStr);
            LogUtil.logDebug("currentJingDu="+currentJingDu+",currentWeiDu="+currentWeiDu);
            //初始化摇一摇图标
            yaoYiYaoTuBiao = (LinearLayout) getActivity().findViewById(R.id.yaoYiYaoTuBiao);
            //初始化内容列表
            liuChengTuList = (LinearLayout) getActivity().findViewById(R.id.LiuChengTuList);
            //查询按钮
            text = (TextView) getActivity().findViewById(R.id.stateText);

            // The dialog shown here is closed only in GetDataTask.onPostExecute's finally block.
            // If startChaXun throws before a task runs, the catch shows a toast instead.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //写一个查询
                        ActivityUtil.showAlertDialog(getActivity());
                        startChaXun();
                    }catch (Exception e) {
                        LogUtil.logError(getClass().toString(), "查询失败", e);
                        ToastUtil.show( "查询失败");
                    }
                }
            });

            //初始化摇一摇
            initYaoYiYao();

            // The inflated list layout becomes the fragment's view, while the icon, list container
            // and status text above come from the activity's own layout.
            view = inflater.inflate(R.layout.common_pull_list, container, false);
            adapter = new CommonPicAdapter(getActivity(), data);
            return view;
        }catch (Exception e) {
            Log.e(getClass().toString(), "初始化失败。", e);
            ToastUtil.show(getActivity(), "初始化失败。");
            return null;
        }
    }

    /**
     * Both branches clear data, go back to the first page and swap the icon for the list. They
     * differ only in how loading starts: list setup the first time, a direct task run afterwards.
     */
    private void startChaXun() {
        if(isFirstCreate){
            clearData();
            initToFirstPage();
            liuChengTuList.setVisibility(View.VISIBLE);
            yaoYiYaoTuBiao.setVisibility(View.GONE);
            initPullListView(view, adapter, R.id.pull_refresh_list);
            isFirstCreate = false;
        }else{
            clearData();
            initToFirstPage();
            liuChengTuList.setVisibility(View.VISIBLE);
            yaoYiYaoTuBiao.setVisibility(View.GONE);
            getAsyncTask().execute();
        }
    }


    /**
     * A new task is returned on every call because an AsyncTask instance can be executed only
     * once.
     */
    @Override
    public AsyncTask<String, ?, ?> getYaoYiYaoAsyncTask() {
        return new JiaJiAsynctask();
    }

    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
        return new GetDataTask();
    }


    /**
     * Loads one page: doInBackground posts the request off the UI thread, and onPostExecute parses
     * it and updates the list on the UI thread.
     */
    private class GetDataTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String urlV = null;
                // These parameters are written into the shared argsSearch map, which this class
                // does not declare, so each page request overwrites the previous values.
                argsSearch.put("currentJingDu", "" + String.valueOf(currentJingDu));
                argsSearch.put("currentWeiDu", "" + String.valueOf(currentWeiDu));
                argsSearch.put("toPage", toPage.toString());
                argsSearch.put("pageSize", pageSize.toString());
                // The index is read again in onPostExecute. Both reads must agree for the response
                // to be parsed in the form the endpoint returned.
                if (currentYaoYiYaoIndex.getCurrentIndex() == 0) {
                    //打开附近客户
                    urlV = "/app/zongHe/fuJin/fuJin/fuJin-keHu.action";
                }
                else if (currentYaoYiYaoIndex.getCurrentIndex() == 1) {
                    //打开附近活动
                    urlV = "/app/zongHe/fuJin/fuJin/fuJin-huoDong.action";
                }
                String response = HttpUtils.httpPost(urlV, argsSearch);
                LogUtil.logDebug(response);
                return response;
            } catch (Exception e) {
                Log.e(getClass().toString(), "初始化失败", e);
            }
            // Reached only when the request throws. The null result then goes to
            // JsonUtils.getJSONObject in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // Called before any early return, so it runs for error responses and empty lists
                // as well.
                finishPullRefresh();
                JSONObject json = JsonUtils.getJSONObject(getActivity(), result);
                // A null or rejected response shows a message through initButtonInfo and returns.
                // refreshFinish, finishLoading and setFuJinMap are then skipped, but the finally
                // block still closes the dialog.
                if (json == null) {
                    initButtonInfo("1", "服务器返回错误数据");
                    return;
                }
                if (!JsonUtils.isReturnRight(getActivity(), json)) {
                    initButtonInfo("1", "服务器返回错误数据");
                    return;
                }

                refreshFinish();//下拉刷新完毕
                //银行四舍五入
                DecimalFormat df = new DecimalFormat("##.##");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                Map<String,List<String>> fuJinMap = new HashMap<String,List<String>>();
                List<String> jingDus = new ArrayList<String>();
                List<String> weiDus = new ArrayList<String>();
                List<String> titles = new ArrayList<String>();
                List<String> diZhis = new ArrayList<String>();
                // jingDus, weiDus and diZhis gain one entry for every JSON item in both branches.
                // diZhis always gets " 附近" appended, even when the address is empty.
                if (currentYaoYiYaoIndex.getCurrentIndex() == 0) {
                    JSONArray objArray = json.getJSONArray("list");
                    if (objArray.length() <= 0) {
                        initButtonInfo("1", "附近10公里没有客户");
                        return;
                    }
                    for (int i = 0; i < objArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        JSONObject obj = objArray.optJSONObject(i);
                        //传入一个标识记录这是哪个Activity的调用
                        map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                        // getString and getInt throw if a key is missing. One bad item aborts the
                        // whole page through the outer catch, and setFuJinMap is then not called.
                        String jingDu = obj.getString("jingDu");
                        String weiDu = obj.getString("weiDu");
                        String dealerName = obj.getString("name");
                        String diZhi = obj.getString("diZhi");
                        jingDus.add(jingDu); weiDus.add(weiDu);
                        diZhis.add(diZhi+" 附近");
                        map.put("leftView1", dealerName);
                        map.put("rightView", "距" + df.format(obj.getDouble("juLi")) + "公里");
                        String leiXingName = "";
                        // The label is built by concatenation. For example, shiFouZhongDian 1 with
                        // leiXing 2 gives "重点网点", and shiFouZhongDian 0 with leiXing 0 gives
                        // "经销商".
                        if (obj.getInt("shiFouZhongDian") == 1) {
                            leiXingName += "重点";
                        }
                        int leiXing = obj.getInt("leiXing");
                        // Each of the types 0, 1 and 2 gets its own detail activity and its own
                        // set of empty hidden* flags. Only the dealer type adds hiddenJiaGe. Any
                        // other leiXing leaves the row without args or intent, and titles gets no
                        // entry for it.
                        if (leiXing == 0) {
                            leiXingName += "经销商";
                            titles.add("经销商："+dealerName);
                            Map<String, String> args = new HashMap<String, String>();
                            CommonsUtil.initArgs(map, obj, args, "id");
                            args.put("hiddenJiaGe", "");
                            args.put("hiddenUpdate", "");
                            args.put("hiddenCaiJi", "");
                            map.put("args", args);
                            map.put("intent", JingXiaoShangXiangQingActivity.class);
                        }
                        else if (leiXing == 1) {
                            leiXingName += "系统";
                            titles.add("系统："+dealerName);
                            Map<String, String> args = new HashMap<String, String>();
                            CommonsUtil.initArgs(map, obj, args, "id");
                            args.put("hiddenUpdate", "");
                            args.put("hiddenCaiJi", "");
                            map.put("args", args);
                            map.put("intent", WoDeXiTongXiangQingActivity.class);
                        } else if (leiXing == 2) {
                            leiXingName += "网点";
                            titles.add("网点："+dealerName);
                            Map<String, String> args = new HashMap<String, String>();
                            CommonsUtil.initArgs(map, obj, args, "id");
                            args.put("hiddenUpdate", "");
                            args.put("hiddenCaiJi", "");
                            map.put("args", args);
                            map.put("intent", WoDeWangDianXiangQingActivity.class);
                        }
                        map.put("leftView2", leiXingName);
                        // An empty address shows "地址：暂无" in the row, while diZhis still records
                        // the raw empty value followed by " 附近".
                        if (StringUtils.isEmpty(diZhi)) {
                            map.put("bottomView", "地址：暂无");
                        } else {
                            map.put("bottomView", "地址：" + diZhi);
                        }
                        map.put("activity", getActivity());
                        list.add(map);
                    }
                } else if (currentYaoYiYaoIndex.getCurrentIndex() == 1) {
                    JSONArray objArray = json.getJSONArray("list");
                    if (objArray.length() <= 0) {
                        initButtonInfo("1", "附近10公里没有活动");
                        return;
                    }
                    for (int i = 0; i < objArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        JSONObject obj = objArray.optJSONObject(i);
                        //传入一个标识记录这是哪个Activity的调用
                        map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                        String jingDu = obj.getString("jingDu");
                        String weiDu = obj.getString("weiDu");
                        String name = obj.getString("name");
                        String diZhi = obj.getString("diZhi");
                        jingDus.add(jingDu); weiDus.add(weiDu);
                        titles.add(name); diZhis.add(diZhi+" 附近");
                        map.put("leftView1", name);
                        // For activities, leiXing is a display string. The exact text decides
                        // which detail activity opens.
                        String leiXing = obj.getString("leiXing");
                        map.put("leftView2", leiXing + "   " + obj.getString("feiYongLeiXing"));
                        map.put("rightView", "距" + df.format(obj.getDouble("juLi")) + "公里");
                        // The bottom text joins listNumber, product, riQi and diZhi with newlines,
                        // so each activity row spans four lines.
                        map.put("bottomView", "活动编号："+obj.getString("listNumber")+"\n"+
                                obj.getString("product")+"\n"+obj.getString("riQi")+"\n"+obj.getString("diZhi"));
                        LogUtil.logDebug("活动类型=="+leiXing);
                        Map<String, String> args = new HashMap<String, String>();
                        args.put("id", obj.getString("id"));
                        args.put("wdName", obj.getString("name"));
                        map.put("args", args);
                        map.put("activity", getActivity());
                        // Only exact matches pick the regular or entry activity screens. Every
                        // other label, including an unexpected one, falls through to
                        // FeiChangGuiHuoDongQingKuangActivity.
                        if (leiXing.equals("活动类型：常规促销")) {
                            map.put("intent", ChangGuiHuoDongQingKuangActivity.class);
                        }
                        else if (leiXing.equals("活动类型：进场")) {
                            map.put("intent", JinChangHuoDongQingKuangActivity.class);
                        } else {
                            map.put("intent", FeiChangGuiHuoDongQingKuangActivity.class);
                        }
                        list.add(map);
                    }
                }
                // The rows are handed over first, so the list is filled even if the following
                // setFuJinMap call throws.
                finishLoading(json, list); //完成加载
                fuJinMap.put("jingDus", jingDus);
                fuJinMap.put("weiDus", weiDus);
                fuJinMap.put("titles", titles);
                fuJinMap.put("diZhis", diZhis);
                // Sent only after a full page parses without error. An empty result, a bad
                // response or an exception leaves the host activity with its previous lists.
                currentYaoYiYaoIndex.setFuJinMap(fuJinMap);
            } catch (Exception e) {
                Log.e(getClass().toString(), "初始化失败", e);
                ToastUtil.show(getActivity(), "初始化失败。");
            } finally{
                // The finally block closes the dialog on every path out of onPostExecute,
                // including the early returns.
                ActivityUtil.closeAlertDialog();
            }
        }
    }

    /**
     * Does no background work. It exists so that its onPostExecute runs startChaXun on the UI
     * thread and then re-arms the shake handling.
     */
    private class JiaJiAsynctask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // No loading dialog is shown on this path, though GetDataTask still calls
                // closeAlertDialog when it finishes.
                startChaXun();
            }catch (Exception e) {
                LogUtil.logError(getClass().toString(), "查询失败", e);
                ToastUtil.show(getActivity(), "查询失败");
            } finally {
                // Runs in finally, so the shake handling is set up again whether or not the query
                // started.
                initYaoYiYao();
            }
        }
    }
}
