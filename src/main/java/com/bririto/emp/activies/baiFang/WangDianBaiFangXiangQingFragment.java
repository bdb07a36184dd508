/*
 * Shows the checklist of steps for one outlet visit as a pull-to-refresh list. When the base class
 * asks for a load, getAsyncTask supplies a task that posts the visit-log id, read from the host
 * activity's intent, to the server. The task then turns the JSON reply into one row map per step,
 * from sign-in through summary to sign-out. Each row carries a title, a done-or-not marker, a
 * target activity class and an args map, and most rows after sign-in share one args map. The host
 * activity must implement XiangQingInterface, which gets the visit goal and outlet name after each
 * successful load.
 */
package com.bririto.emp.activies.baiFang;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.core.exception.MessageException;
import com.bririto.core.fragment.BasePullFragment;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.common.ListItemFragmentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网点拜访界面
 */
public class WangDianBaiFangXiangQingFragment extends BasePullFragment{
	/**
	 * Read from the host intent in onCreateView, so it stays null until the view is created; while
	 * it is empty the task sends no request.
	 */
	private String visitDailyId;//拜访日志id
	
	/**
	 * Host activity cast in onAttach; called only after a successful load, to show the goal line
	 * and outlet name.
	 */
	private XiangQingInterface xiangQingInterface;
	
	/**
	 * Throws MessageException when the host does not implement XiangQingInterface, so
	 * onPostExecute always has a listener to call once attach has succeeded.
	 */
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    if(activity instanceof XiangQingInterface){
	    	xiangQingInterface = (XiangQingInterface)activity;
		}else{
			throw new MessageException("必须实现XiangQingInterface接口");
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(getClass().toString(), "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try{
			// Re-read on each view creation; the task reads this field when it runs rather than
			// taking it as a parameter.
			visitDailyId = this.getActivity().getIntent().getStringExtra("visitDailyId");
			View view = inflater.inflate(R.layout.common_pull_list, container, false);
			// Binds the inherited data list; rows built in onPostExecute are handed to
			// finishLoading together with the parsed reply.
			ListItemFragmentAdapter adapter = new ListItemFragmentAdapter(this.getActivity(), data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
			return view;
		}catch(Exception e){
			Log.e(getClass().toString(), "读取待办流程失败。", e);
		}
		// Any failure while inflating or binding is logged and the fragment is left without a
		// view.
		return null;
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		// A fresh task on every call, because an AsyncTask instance can execute only once.
		return new BaiFangInfoAsyncTask();
	}
	/**
	 * Fetches the visit details off the UI thread, then builds the list rows on the UI thread.
	 */
	private class BaiFangInfoAsyncTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			try{
				// With no visit id, no request is made and null goes on to onPostExecute.
				if(!StringUtils.isEmpty(visitDailyId)){
					String url = "/app/daily/customervisit/customervisitdaily/customervisitdaily-app-view.action";
					Map<String, String> args = new HashMap<String, String>();
					args.put("id", visitDailyId);
					
					// Only the id is posted; network or server errors are logged and also yield
					// null.
					String result = HttpUtils.httpPost(url, args);
					LogUtil.logDebug("网点拜访详情aaaaaaaaaa", result);
					return result;
				}
			}catch(Exception e){
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			try{
				super.onPostExecute(result);
				// Ends the pull-refresh state first, so it still runs on the early returns below.
				finishPullRefresh();
				JSONObject obj = JsonUtils.getJSONObject(WangDianBaiFangXiangQingFragment.this.getActivity(), result);
				// A reply that does not parse, or one the server marks as failed, calls
				// initButtonInfo with "1" and returns without building any rows.
				if(obj == null){
					initButtonInfo("1");
					return;
				}
				if(!JsonUtils.isReturnRight(WangDianBaiFangXiangQingFragment.this.getActivity(), obj)){
					initButtonInfo("1");
					return;
				}
				refreshFinish();
				// getString throws JSONException on a missing key, so a reply lacking this or any
				// key read the same way below (wangdianName, the is* flags, wangdianId, the outlet
				// fields) drops the whole load into the catch block.
				String muBiao = obj.getString("bencimobiao");
				// An empty goal falls back to 无, so the host receives 本次拜访目标：无.
				if(StringUtils.isEmpty(muBiao)){
					muBiao = "无";
				}
				xiangQingInterface.setMuBiao("本次拜访目标："+muBiao, obj.getString("wangdianName"));
				List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
				final Activity activity = WangDianBaiFangXiangQingFragment.this.getActivity();
				
				//签到
				Map<String, Object> map = new HashMap<String, Object>();
				// Every row has the same shape: a title, either img with a checkmark or noImg, the
				// activity and target class to open, and a string args map; finished sign-in and
				// sign-out rows get noClick and clickMsg instead of a target.
				map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				Map<String, String> map2 = new HashMap<String, String>();
				map.put("args", map2);
				// daKaType 0 marks the sign-in punch; the sign-out row sends 1 and opens a
				// different activity.
				map2.put("daKaType", "0");
				map2.put("visitDailyId", visitDailyId);
				map2.put("currentTab", WangDianBaiFangXiangQingFragment.this.getActivity().getIntent().getStringExtra("currentTab"));
				String isQiandao = obj.getString("isQiandao");
				String qiandaoDate = obj.optString("qiandaoDate");
				// optString gives an empty string for a missing key, so the suffix appears only
				// when the key exists and is non-empty, e.g. 拜访签到(<time>) rather than plain 拜访签到.
				if(obj.has("qiandaoDate") && !StringUtils.isEmpty(qiandaoDate)){
					map.put("title", "拜访签到("+qiandaoDate+")");
				}else{
					map.put("title", "拜访签到");
				}
				// Flag "1" means already signed in: checkmark, no click and a message, with no
				// target set; any other value opens BaiFangDaKaActivity.
				if(isQiandao.equals("1")){
					map.put("img",  R.drawable.checkmark);
					map.put("noClick", "noClick");
					map.put("clickMsg",  "您已经签到。");
				}else{
					map.put("intent", BaiFangDaKaActivity.class);
					map.put("activity", activity);
					map.put("noImg", "noImg");
				}
				dataList.add(map);
				
				//广宣物料检查，其参数也供后续各项共用
				Map<String, Object> guangXuan = new HashMap<String, Object>();
				guangXuan.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				// This map is shared by reference with the activity, product, stock, sales, order,
				// competitor, info and summary rows, so keys put into it later (wangdianId and the
				// outlet fields) also appear in every one of those rows, including the rows added
				// before them.
				Map<String, String> guangxuanMap2 = new HashMap<String, String>();
				guangxuanMap2.put("visitDailyId", visitDailyId);
				guangxuanMap2.put("currentTab", WangDianBaiFangXiangQingFragment.this.getActivity().getIntent().getStringExtra("currentTab"));
				// Optional keys are copied only when present; absent ones are simply left out of
				// the extras.
				if(obj.has("wuliaoState")){
					guangxuanMap2.put("wuliaoState", obj.getString("wuliaoState"));
				}
				if(obj.has("wuliao")){
					guangxuanMap2.put("wuliao", obj.getString("wuliao"));
				}
				//广宣物料图片
				if(obj.has("wuliaoImgs")){
					guangxuanMap2.put("wuliaoImgs", JsonUtils.getString(obj, "wuliaoImgs", null));
				}
				guangXuan.put("args", guangxuanMap2);
				
				String isGuangxuan = obj.getString("isGuangxuan");
				guangXuan.put("title", "广宣物料检查");
				guangXuan.put("activity", activity);
				guangXuan.put("intent", GuangXuanWuLiaoActivity.class);
				// The flag only picks the icon; the row opens GuangXuanWuLiaoActivity whether or
				// not the check is done.
				if(isGuangxuan.equals("1")){
					guangXuan.put("img",  R.drawable.checkmark);
				}else{
					guangXuan.put("noImg", "noImg");
				}
				dataList.add(guangXuan);
				
				//货架陈列
				Map<String, Object> chenlie = new HashMap<String, Object>();
				// Shelf display gets its own args map, so it carries its own chenlie fields and
				// none of the outlet fields added to the shared map later.
				Map<String, String> chenliemap2 = new HashMap<String, String>();
				chenlie.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				chenliemap2.put("visitDailyId", visitDailyId);
				chenliemap2.put("currentTab", WangDianBaiFangXiangQingFragment.this.getActivity().getIntent().getStringExtra("currentTab"));
				if(obj.has("chenlie")){
					chenliemap2.put("chenlie", obj.getString("chenlie"));
				}
				if(obj.has("chenlieState")){
					chenliemap2.put("chenlieState", obj.getString("chenlieState"));
				}
				//陈列状态图片
				if(obj.has("chenlieImgs")){
					chenliemap2.put("chenlieImgs", JsonUtils.getString(obj, "chenlieImgs", null));
				}
				chenlie.put("args", chenliemap2);
				
				String isChenlie = obj.getString("isChenlie");
				chenlie.put("title", "货架，陈列检查");
				chenlie.put("activity", activity);
				chenlie.put("intent", HuoJiaChenLieActivity.class);
				
				if(isChenlie.equals("1")){
					chenlie.put("img",  R.drawable.checkmark);
				}else{
					chenlie.put("noImg", "noImg");
				}
				dataList.add(chenlie);
				
				//活动检查
				Map<String, Object> huodong = new HashMap<String, Object>();
				huodong.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				huodong.put("args", guangxuanMap2);
				huodong.put("title", "活动检查");
				huodong.put("activity", activity);
				huodong.put("intent", WangDianBaiFangHuoDongActivity.class);
				// The activity row has no is* flag in the reply, so it always shows noImg; the
				// competitor and info rows do the same.
				huodong.put("noImg", "noImg");
				dataList.add(huodong);
				
				//产品检查
				Map<String, Object> chanpin = new HashMap<String, Object>();
				chanpin.put("args", guangxuanMap2);
				
				String isChanpin = obj.getString("isChanpin");
				chanpin.put("title", "产品检查");
				chanpin.put("intent", ChanPinJianChaActivity.class);
				chanpin.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				chanpin.put("activity", activity);
				if(isChanpin.equals("1")){
					chanpin.put("img",  R.drawable.checkmark);
				}else{
					chanpin.put("noImg",  "noImg");
				}
				dataList.add(chanpin);
				
				//库存检查
				Map<String, Object> kucun = new HashMap<String, Object>();
				kucun.put("args", guangxuanMap2);
				kucun.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				
				String isKucun = obj.getString("isKucun");
				kucun.put("title", "库存检查");
				kucun.put("activity", activity);
				kucun.put("intent", KuCunJianChaActivity.class);
				if(isKucun.equals("1")){
					kucun.put("img",  R.drawable.checkmark);
				}else{
					kucun.put("noImg", "noImg");
				}
				dataList.add(kucun);
				
				//销量汇报
				Map<String, Object> xiaoliang = new HashMap<String, Object>();
				xiaoliang.put("args", guangxuanMap2);
				xiaoliang.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				
				String isXiaoliang = obj.getString("isXiaoliang");
				xiaoliang.put("title", "销量汇报");
				xiaoliang.put("activity", activity);
				xiaoliang.put("intent", XiaoLiangHuiBaoActivity.class);
				if(isXiaoliang.equals("1")){
					xiaoliang.put("img",  R.drawable.checkmark);
				}else{
					xiaoliang.put("noImg", "noImg");
				}
				dataList.add(xiaoliang);
				
				//订单汇报
				Map<String, Object> dingdan = new HashMap<String, Object>();
				dingdan.put("args", guangxuanMap2);
				dingdan.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				
				String isDingdan = obj.getString("isDingdan");
				dingdan.put("title", "订单汇报");
				dingdan.put("activity", activity);
				dingdan.put("intent", DingDanHuiBaoActivity.class);
				if(isDingdan.equals("1")){
					dingdan.put("img",  R.drawable.checkmark);
				}else{
					dingdan.put("noImg", "noImg");
				}
				dataList.add(dingdan);
				
				//竞品汇报
				Map<String, Object> jingpin = new HashMap<String, Object>();
				// Added to the shared map at this point, so earlier rows that hold the same map
				// carry wangdianId too; the info row below puts the same value again.
				guangxuanMap2.put("wangdianId", obj.getString("wangdianId"));
				jingpin.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				jingpin.put("args", guangxuanMap2);
				jingpin.put("title", "竞品汇报");
				jingpin.put("activity", activity);
				jingpin.put("intent", JingPinHuiBaoActivity.class);
				jingpin.put("noImg",  "noImg");
				dataList.add(jingpin);
				
				//网点信息修改
				Map<String, Object> xinxi = new HashMap<String, Object>();
				xinxi.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				// Copies the outlet's editable fields into the shared map for the info-edit
				// screen; each getString here also throws on a missing key.
				guangxuanMap2.put("wangdianName", obj.getString("wangdianName"));
				guangxuanMap2.put("wangdianId", obj.getString("wangdianId"));
				guangxuanMap2.put("levelId", obj.getString("levelId"));
				guangxuanMap2.put("typeId", obj.getString("typeId"));
				guangxuanMap2.put("dealerSystemName", obj.getString("dealerSystemName"));
				guangxuanMap2.put("dealerSystemId", obj.getString("dealerSystemId"));
				guangxuanMap2.put("address", obj.getString("address"));
				guangxuanMap2.put("suozaiCityName", obj.getString("suozaiCityName"));
				guangxuanMap2.put("suozaiCityId", obj.getString("suozaiCityId"));
				
				xinxi.put("args", guangxuanMap2);
				xinxi.put("title", "信息修改");
				xinxi.put("activity", activity);
				xinxi.put("intent", WangDianXinXiXiuGaiActivity.class);
				xinxi.put("noImg",  "noImg");
				dataList.add(xinxi);
				
				//拜访小结
				Map<String, Object> xiaojie = new HashMap<String, Object>();
				xiaojie.put("args", guangxuanMap2);
				xiaojie.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				
				String isXiaojie = obj.getString("isXiaojie");
				xiaojie.put("title", "拜访小结");
				xiaojie.put("activity", activity);
				xiaojie.put("intent", BaiFangXiaoJieActivity.class);
				if(isXiaojie.equals("1")){
					xiaojie.put("img",  R.drawable.checkmark);
				}else{
					xiaojie.put("noImg", "noImg");
				}
				dataList.add(xiaojie);
				
				//签退
				Map<String, Object> qiantui = new HashMap<String, Object>();
				qiantui.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				// Sign-out uses its own args map with daKaType 1, so it gets none of the shared
				// outlet fields.
				Map<String, String> qiantuimap2 = new HashMap<String, String>();
				qiantuimap2.put("daKaType", "1");
				qiantuimap2.put("visitDailyId", visitDailyId);
				qiantuimap2.put("currentTab", WangDianBaiFangXiangQingFragment.this.getActivity().getIntent().getStringExtra("currentTab"));
				qiantuimap2.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
				qiantui.put("args", qiantuimap2);
				String isQiantui = obj.getString("isQiantui");
				String qiantuiDate = obj.optString("qiantuiDate");
				if(obj.has("qiantuiDate") && !StringUtils.isEmpty(qiantuiDate)){
					qiantui.put("title", "离店签退("+qiantuiDate+")");
				}else{
					qiantui.put("title", "离店签退");
				}
				// Once signed out, the row becomes checked and unclickable with a message;
				// otherwise it opens BaiFangQianTuiActivity.
				if(isQiantui.equals("1")){
					qiantui.put("img", R.drawable.checkmark);
					qiantui.put("noClick", "noClick");
					qiantui.put("clickMsg", "您已经签退。");
				}else{
					qiantui.put("noImg", "noImg");
					qiantui.put("activity", activity);
					qiantui.put("intent", BaiFangQianTuiActivity.class);
				}
				dataList.add(qiantui);
				
				// Hands the parsed reply and all twelve rows to the base class.
				finishLoading(obj, dataList);
				
				if(!dataList.isEmpty()){
					isShowBottomMsg(false);
				}
			}catch(Exception e){
				// Any exception while building rows, including a missing JSON key, is logged,
				// shown as 初始化失败。 and followed by closing the shared alert dialog.
				Log.e(getClass().toString(), "初始化失败", e);
				ToastUtil.show(WangDianBaiFangXiangQingFragment.this.getActivity(), "初始化失败。");
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	 /**
	  * Implemented by the host activity; setMuBiao receives the goal line, already prefixed and
	  * defaulted, plus the outlet name.
	  */
	 interface XiangQingInterface {
         public void setMuBiao(String muBiao, String wangdianName);
    }
}
