/*
 * Lists nearby market activities for the coordinates passed in its arguments. onCreateView parses
 * those coordinates and binds a pull-to-refresh list to a CommonPicAdapter over the base class's
 * data. The base class gets its loader from getAsyncTask, and GetDataTask posts the coordinates to
 * the server. Each returned item becomes one row map for the adapter, plus one entry in each of
 * four parallel lists (longitudes, latitudes, titles, addresses). Those lists reach the host
 * through CurrentZuoBiao, which onAttach requires the activity to implement. When the coordinates
 * are missing, the user is sent to ZongHeChaXunActivity instead.
 */
package com.bririto.emp.activies.baiFang.shiChangHuoDong;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BaseLongClickFragment;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.shiChang.ChangGuiHuoDongQingKuangActivity;
import com.bririto.emp.activies.changYong.shiChang.FeiChangGuiHuoDongQingKuangActivity;
import com.bririto.emp.activies.changYong.shiChang.JinChangHuoDongQingKuangActivity;
import com.bririto.emp.activies.zongHe.ZongHeChaXunActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 市场活动拜访数据列表
 */
public class ShiChangHuoDongListFragment extends BaseLongClickFragment{
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked at attach time so a host that does not implement the callback fails at once,
        // instead of failing when the first load succeeds.
        if (!(activity instanceof CurrentZuoBiao)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        this.currentYaoYiYaoIndex = (CurrentZuoBiao) activity;       
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View view = null;
    	try {
	        // Both values are expected as strings from the host's argument Bundle; a missing key
	        // reads as null and counts as empty below.
	        String jingDu = this.getArguments().getString("currentJingDu");
	        String weiDu = this.getArguments().getString("currentWeiDu");
	        if(!StringUtils.isEmpty(jingDu) && !StringUtils.isEmpty(weiDu)){
	        	this.currentJingDu = Double.parseDouble(jingDu);
	        	this.currentWeiDu = Double.parseDouble(weiDu);
	        }else{
	        	ToastUtil.show("无法获取位置信息，请重新尝试");
	            //跳转到综合查询
	        	ActivityUtil.startActivityClean(this.getActivity(), ZongHeChaXunActivity.class, new HashMap<String, Object>());
	        	return null;
	        }
	        view = inflater.inflate(R.layout.common_pull_list, container, false);
	        // The adapter shares the base class's data list, which finishLoading later fills.
	        CommonPicAdapter adapter = new CommonPicAdapter(this.getActivity(),this.data);
	        // The pull-to-refresh wiring presumably starts GetDataTask through getAsyncTask.
	        initPullListView(view, adapter,R.id.pull_refresh_list);
    	} catch (Exception e) {
            Log.e(this.getClass().toString(),"读取市场活动拜访数据失败。",e);
            view = null;
        }
    	return view;
    }
    
    @Override
    public AsyncTask<String, ?, ?> getAsyncTask() {
    	// 从服务器加载附近活动
        return new GetDataTask();
    }
    
    /**
     * The only way results reach the host; the activity stores the map for its map menu item.
     */
    interface CurrentZuoBiao {
        public void setFuJinMap(Map<String,List<String>> fuJinMap);
    }
    
    private CurrentZuoBiao currentYaoYiYaoIndex;
    
    /**
     * Set only in onCreateView when both arguments are present, and read by GetDataTask as request
     * parameters.
     */
    private Double currentJingDu;
    private Double currentWeiDu;
    
    private class GetDataTask extends AsyncTask<String, Integer, String>{
    	/**
    	 * Returns null when the request throws, and onPostExecute then takes its null-JSON branch.
    	 */
    	protected String doInBackground(String... arg) {
        	String str = null;
            String url = "/app/daily/baiFang/huoDong/huoDong-list.action";
            try {
                Log.e(this.getClass().toString(), "getDataTask-加载数据");
                // Each run rewrites the same two keys in argsSearch, so a refresh always sends the
                // current coordinates.
                ShiChangHuoDongListFragment.this.argsSearch
    					.put("currentJingDu", "" + String.valueOf(currentJingDu));
    			ShiChangHuoDongListFragment.this.argsSearch
    					.put("currentWeiDu", "" + String.valueOf(currentWeiDu));
                str = HttpUtils.httpPost(url, ShiChangHuoDongListFragment.this.argsSearch);
                LogUtil.logDebug("市场活动拜访list", str);
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "getDataTask", e);
            }
            return str;
        }
        @Override
        protected void onPostExecute(String result) {
        	try {
                super.onPostExecute(result);
                // The refresh indicator is stopped before parsing, so it also stops on the failure
                // paths below.
                ShiChangHuoDongListFragment.this.finishPullRefresh();
                // 得到json数据
                JSONObject jsonObject = JsonUtils.getJSONObject(ShiChangHuoDongListFragment.this
    					.getActivity(), result);
                // JsonUtils gives null for a result it cannot parse, including a null result from
                // doInBackground.
                if(jsonObject==null){
                    ShiChangHuoDongListFragment.this.initButtonInfo("1");
                    return;
                }
                Boolean isSuccess = JsonUtils.isReturnRight(ShiChangHuoDongListFragment.this
    					.getActivity(), jsonObject);
                if (isSuccess) {
                	// Keeps at most two decimals and drops trailing zeros: 1.256 becomes "1.26"
                	// and 2.0 becomes "2".
                	DecimalFormat dc = new DecimalFormat("##.##");
                    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                    Map<String, List<String>> fuJinMap = new HashMap<String, List<String>>();
                    List<String> jingDus = new ArrayList<String>();
                    List<String> weiDus = new ArrayList<String>();
                    List<String> titles = new ArrayList<String>();
                    List<String> diZhis = new ArrayList<String>();
                    // 直接得到数据列表
                    JSONArray mapArray = jsonObject.getJSONArray("list");
                    // 得到每一个活动的数据
                    for (int i = 0; i < mapArray.length(); i++) {
                        Map<String, Object> oneMap = new HashMap<String, Object>();
                        JSONObject oneObject = mapArray.optJSONObject(i);
                        oneMap.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
                        // getString throws when a key is missing, and the outer catch then drops
                        // the whole result, not just this item.
                        String jingDu = oneObject.getString("jingDu");
                        String weiDu = oneObject.getString("weiDu");
                        String title = oneObject.getString("name");
                        String diZhi = oneObject.getString("diZhi");
                        jingDus.add(jingDu);
                        weiDus.add(weiDu);
                        titles.add(title);
                        // The map gets the address with a " 附近" suffix, while the row's bottom
                        // text uses the bare address.
                        diZhis.add(diZhi+" 附近");
                        // 名称
                        oneMap.put("leftView1",title);
                        // 活动类型
                        String strHuoDongLeiXing = oneObject.getString("leiXing");
                        oneMap.put("leftView2",strHuoDongLeiXing +"   "+ oneObject.getString("feiYongLeiXing"));
                        // 距离
                        try {
                        	oneMap.put("rightView", "距"+dc.format(oneObject.getDouble("juLi"))+"公里");
						} catch (Exception e) {
							oneMap.put("rightView", oneObject.getString("juLi"));
						}
                        oneMap.put("bottomView", oneObject.getString("product")+"\n"+oneObject.getString("riQi")+
                        		"\n"+oneObject.getString("diZhi"));
                        LogUtil.logDebug("活动类型=="+strHuoDongLeiXing);
                        // 附带参数
                        Map<String, String> counts = new HashMap<String, String>();
                        counts.put("id", oneObject.getString("id"));
                        counts.put("wdName", oneObject.getString("name"));
                        oneMap.put("args", counts);
                        oneMap.put("activity", getActivity());
                        // 根据活动类型进入选择不同的活动
                        if(strHuoDongLeiXing.equals("活动类型：常规促销")){
                        	oneMap.put("intent", ChangGuiHuoDongQingKuangActivity.class);
                        }else if(strHuoDongLeiXing.equals("活动类型：进场")){
                        	oneMap.put("intent", JinChangHuoDongQingKuangActivity.class);
                        }else{
                        	oneMap.put("intent", FeiChangGuiHuoDongQingKuangActivity.class);
                        }
                        data.add(oneMap);
                    }
                    // The list is filled before the host is told, and the host's map is updated
                    // only on success, so failed loads keep the previous map.
                    ShiChangHuoDongListFragment.this.finishLoading(jsonObject, data);
                    fuJinMap.put("jingDus", jingDus);
                    fuJinMap.put("weiDus", weiDus);
                    fuJinMap.put("titles", titles);
                    fuJinMap.put("diZhis", diZhis);
                    currentYaoYiYaoIndex.setFuJinMap(fuJinMap);
                } else {
                    ShiChangHuoDongListFragment.this.initButtonInfo("1");
                }
            } catch (Exception e) {
            	// Any JSON or callback error lands here. The list keeps its earlier contents and
            	// the host's map is not changed.
            	Log.e(this.getClass().toString(), "初始化失败", e);
	            ToastUtil.show(ShiChangHuoDongListFragment.this.getActivity(),"初始化失败");
            }
        }        
    }

}
