/*
 * Shows the user's favorites as a pull-to-refresh list in which each row can be opened or deleted.
 * GetDataTask posts the current page and page size to the favorite-list endpoint and turns each
 * favoriteList entry into a row map for the CommonPicAdapter bound in onCreateView. Each row gets
 * its own PopupWindow offering view and delete. View opens the row's url in WebViewActivity, while
 * delete asks for confirmation and then runs DeleteAsyncTask. A successful delete restarts
 * ShouCangGuanLiActivity, so the list is rebuilt rather than edited in place.
 */
package com.bririto.emp.activies.riChang.shouCang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririto.core.activity.CrashApplication;
import com.bririto.core.adapter.CommonPicAdapter;
import com.bririto.core.fragment.BaseLongClickFragment;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.common.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShouCangGuanLiListFragment extends BaseLongClickFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=null;
		try {
			view = inflater.inflate(R.layout.common_pull_list, container,false);
			// The adapter is built over the inherited data list. If anything here throws, null is
			// returned and the fragment has no view.
			CommonPicAdapter commonPicAdapter=new CommonPicAdapter(getActivity(),data);
			initPullListView(view, commonPicAdapter, R.id.pull_refresh_list);
			return view;
		} catch (Exception e) {
			Log.e(getClass().toString(),"读取我的收藏数据失败。",e);
			return null;
		}
	}
	
	/**
	 * Builds one popup per row. It inflates the view/delete layout with the application context,
	 * fixes the width at 380 pixels with a wrapped height, and stores the popup in the row map
	 * under popupWindow. It then wires both actions to this row's id and map.
	 */
	private void noLiuChengTuPop(Map<String, Object> map, String id) {
		LayoutInflater inflater = LayoutInflater.from(CrashApplication.getInstance());
		View defalutCustomerView = inflater.inflate(R.layout.view_view_delete, null);
		PopupWindow popupWindow = new PopupWindow(defalutCustomerView, 380, ViewGroup.LayoutParams.WRAP_CONTENT);
		map.put("popupWindow", popupWindow);
		itemDelete(defalutCustomerView, popupWindow, id);
		itemView(map, defalutCustomerView, popupWindow);
	}

	private void itemDelete(View defalutCustomerView, final PopupWindow popupWindow, final String id) {
		TextView itemView = (TextView) defalutCustomerView.findViewById(R.id.itemDelete);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Nothing is sent until the user confirms. The negative button's handler is
					// empty, so choosing it only closes the dialog.
					new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除后不可再恢复，确定删除吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Shows a progress dialog before the request starts. It stays up
								// until DeleteAsyncTask posts its result.
								ActivityUtil.showAlertDialog(getActivity());
								new DeleteAsyncTask().execute(id);
							} catch (Exception e) {
								LogUtil.logError(getClass().toString(), "删除失败",e);
								ToastUtil.show("删除失败");
							}
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(),"删除出错",e);
					ToastUtil.show("删除出错");
				}
			}
		});
	}

	/**
	 * 查看
	 * @param map
	 * @param defalutCustomerView
	 * @param popupWindow
	 */
	protected void itemView(final Map<String, Object> map, View defalutCustomerView, final PopupWindow popupWindow) {
		TextView itemView = (TextView) defalutCustomerView.findViewById(R.id.itemView);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String,String> urlMap=new HashMap<String,String>();
				// The url stored by GetDataTask is cast to String and passed as the url extra. The
				// popup is dismissed after WebViewActivity is started.
				urlMap.put("url", (String) map.get("url"));
				ActivityUtil.startActivity(getActivity(), WebViewActivity.class, urlMap);
				popupWindow.dismiss();
			}
		});
	}
	
	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		return new GetDataTask();
	}

    /**
     * 异步请求数据
     */
    private class GetDataTask extends AsyncTask<String, Integer, String>{
        @Override
        protected String doInBackground(String... params) {
            try {
            	Log.e(getClass().toString(), "getDataTask-加载数据");
            	// The paging values are written into the shared argsSearch map before each
            	// request, so any other arguments already in that map are sent with them.
            	argsSearch.put("toPage", toPage.toString());
                argsSearch.put("pageSize", pageSize.toString());
                String json =HttpUtils.httpPost("/app/daily/personal/favorite/favorite-list.action", argsSearch);
                LogUtil.logDebug("", json);
                return json;
            } catch (Exception e) {
            	Log.e(getClass().toString(), "getDataTask", e);
            }
            return null;
        }

        /**
         * 获取内容
         */
		@Override
        protected void onPostExecute(String resultStr) {
        	try {
        		super.onPostExecute(resultStr);
        		finishPullRefresh();
            	JSONObject json=JsonUtils.getJSONObject(getActivity(), resultStr);
            	// A null parse result and a response rejected by isReturnRight end the same way:
            	// initButtonInfo("1") is called and no rows are added.
            	if(json==null){
            		initButtonInfo("1");
            		return;
            	}
            	if(!JsonUtils.isReturnRight(getActivity(), json)){
            		initButtonInfo("1");
            		return;
            	}
            	List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
            	JSONArray objArray=json.getJSONArray("favoriteList");
            	refreshFinish();
				// Each row map holds leftView1 (the creation time), bottomView (the getItemNo
				// number followed by the name), the url, the keys used for row clicks, and the
				// row's popup.
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj = objArray.optJSONObject(i);
					Map<String,Object> map=new HashMap<String, Object>();
					map.put("leftView1", obj.get("createTime"));
					// obj.get throws JSONException when a key is absent, and a null element
					// returned by optJSONObject fails here as well. In both cases the catch below
					// discards the whole page, not just that entry.
					map.put("bottomView", String.valueOf(getItemNo(toPage,pageSize,i))+obj.get("name").toString());
					map.put("url", obj.get("url"));
					
					//******************设置点击项单击事件*************************//
					map.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
					map.put("activity",getActivity());
					map.put("intent", WebViewActivity.class);
					
					//******************点击项长按事件*************************//
					noLiuChengTuPop(map, obj.get("id").toString());
					
					list.add(map);
				}
				finishLoading(json, list);
			} catch (Exception e) {
				initButtonInfo("1");
				Log.e(getClass().toString(), "初始化失败",e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
    }
	
    /**
     * 删除
     *
     */
    private class DeleteAsyncTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String,String> args=new HashMap<String,String>();
                // The server identifies the favorite by faUrlId, which is the id read from the
                // row's own JSON entry.
                args.put("faUrlId",params[0]);
                return HttpUtils.httpPost("/app/daily/personal/favorite/favorite-delete.action",args);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "删除失败",e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                JSONObject json=JsonUtils.getJSONObject(getActivity(),result);
                if(json==null){
                	return;
                }
                if(!JsonUtils.isReturnRight(getActivity(),json)){
                	return;
                }
                ToastUtil.show(json.getString("msg"));
                // Success is reported with the server's msg, and this activity is restarted clean,
                // so the list is rebuilt instead of the row being removed locally.
                ActivityUtil.startActivityClean(getActivity(), ShouCangGuanLiActivity.class, null);
            } catch (Exception e) {
                LogUtil.logError(getClass().toString(), "删除失败",e);
                ToastUtil.show("删除失败");
            }finally{
                // Runs on every path, including the silent returns for a null or rejected
                // response, so the progress dialog closes whatever the server answered.
                ActivityUtil.closeAlertDialog();
            }
        }
    }
}
