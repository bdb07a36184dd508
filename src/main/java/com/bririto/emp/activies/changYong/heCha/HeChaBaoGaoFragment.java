/*
 * Shows check-up report items in a pull-to-refresh list, loaded page by page from the
 * checkup-item-list action, and attaches actions to each item. The base fragment gets its loader
 * from getAsyncTask. GetDataTask posts argsSearch with toPage and pageSize, then turns each JSON
 * item into a row map that CommonPicAdapter renders. Rows with no process instance, or in the
 * draft state, get a popup offering delete, view and submit; the other rows get a flow-chart link
 * and are passed to guiDang. Delete and submit each ask for confirmation in an AlertDialog, show a
 * blocking dialog, post the id from a background task, and on success restart
 * ShiChangHeChaActivity on tab "1".
 */
package com.bririto.emp.activies.changYong.heCha;

import android.app.Activity;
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
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.LiuChengTuActivity;
import com.bririto.emp.activies.common.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeChaBaoGaoFragment extends BaseLongClickFragment {

	public void onAttach(Activity activity) {
        Log.e(this.getClass().toString(), "onAttach");
        super.onAttach(activity);

    }

    public void onCreate(Bundle savedInstanceState) {
        Log.e(this.getClass().toString(), "onCreate");
        super.onCreate(savedInstanceState);
    }
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;

		// If inflating or list setup throws, the error is only logged and null is returned, so the
		// fragment shows no view.
		try {
			view = inflater
					.inflate(R.layout.common_pull_list, container, false);
			// The adapter reads this.data, the row list shared with the base fragment.
			CommonPicAdapter adapter = new CommonPicAdapter(getActivity(), this.data);
			initPullListView(view, adapter, R.id.pull_refresh_list);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "读取失败。", e);
			view = null;
		}
		return view;
	}
    
	/**
	 * Loads one page of items on a worker thread, then builds the row maps on the main thread.
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {

        protected String doInBackground(String... params) {
    	    String str = null;
    	    try {
        		Log.e(this.getClass().toString(), "getDataTask-加载数据");
        	
        		// The current page values are written into the shared argsSearch before every
        		// request, and any other keys already in that map are sent with them.
        		argsSearch.put("toPage", toPage.toString());
        		argsSearch.put("pageSize", pageSize.toString());
        	    // On any exception str stays null, and onPostExecute treats that as a failed load.
        	    str = (HttpUtils.httpPost("/app/checkup/checkup/checkup-item-list.action", argsSearch));
        	    
        	    LogUtil.logDebug(str + "");
    	    } catch (Exception e) {
    			Log.e(this.getClass().toString(), "getDataTask", e);
    		}
            return str;
        }

        protected void onPostExecute(String resultStr) {
            try {
                super.onPostExecute(resultStr);
                
                // The refresh indicator is stopped first, so it also ends when parsing fails
                // further down.
                finishPullRefresh();
                
                JSONObject result = JsonUtils.getJSONObject(getActivity(), resultStr);
        		// For a null or unparseable response, or a server-side error status,
        		// initButtonInfo("1") is called and the list is left unchanged.
        		if(result == null) {
        			initButtonInfo("1");
        			return ;
        		}	
        		if(!JsonUtils.isReturnRight(getActivity(), result)) {
        			initButtonInfo("1");
        			return ;
        		}

    		    List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    		    // getJSONArray throws if itemList is absent, which sends control to the catch
    		    // block and its 初始化失败 toast.
    		    JSONArray objArray = result.getJSONArray("itemList"); 
    		    refreshFinish();
    			for (int i = 0; i < objArray.length(); i++){
    				JSONObject obj = objArray.optJSONObject(i);
    				Map<String,Object> map0 = new HashMap<String,Object>();
    				map0.put("leftView1", obj.getString("number"));
    				
    				String stateName = obj.getString("stateName");
    				map0.put("leftView1Append", stateName);
    				
    				map0.put("leftView2", obj.getString("employee") + " " + obj.getString("date"));
    				// The title is prefixed with getItemNo(toPage, pageSize, i), which receives
    				// the page values as well as the in-page index.
    				map0.put("bottomView", getItemNo(toPage, pageSize, i) + obj.get("title"));
    				
    				Map<String,String> args = new HashMap<String,String>();
    				String proInsId=obj.getString("procInstId");
    				args.put("procInstId", proInsId);
    				args.put("id", obj.getString("id"));
    				args.put("number", obj.getString("number"));
    				
    				map0.put("args", args);
    				map0.put("url", obj.getString("viewUrl"));
    				
    				// Example: procInstId "" or "0", or stateName 草稿, takes the popup branch;
    				// procInstId "1024" in any other state gets the flow-chart link.
    				if(StringUtils.isEmpty(proInsId) || proInsId.equals("0")||stateName.equals("草稿")){
    					//无流程图
    					map0.put("rightView", "");
    					// These rows have empty rightView text and carry a per-row popup under the
    					// "popupWindow" key.
    					noLiuChengTuPop(map0,args,obj.getString("viewUrl"),obj.getString("id"),obj.getString("number"));
    				} else {
    					//有流程图
    					map0.put("rightView","流程图");
        				map0.put("rightViewIntent", LiuChengTuActivity.class);
        				guiDang(map0, args,obj.getString("viewUrl"),obj.getString("id"));
    				}
    				
    				
    				
    				// Every row, in either branch, also carries the hosting activity and
    				// WebViewActivity as its target, with viewUrl stored under "url".
    				map0.put("KEEP_ACTIVITY_KEY", "KEEP_ACTIVITY_KEY");
    				map0.put("activity", getActivity());
    				map0.put("intent", WebViewActivity.class);
    				
    				list.add(map0);
    			}
    			
    			// finishLoading receives the whole response together with the rows, so an empty
    			// itemList still reaches it with an empty list.
    			finishLoading(result, list);
    			
			} catch (Exception e) {
		    	// One malformed item, such as a missing field, throws here and abandons the whole
		    	// page.
		    	initButtonInfo("1");
                Log.e(this.getClass().toString(), "初始化失败", e); 
                ToastUtil.show(getActivity(), "初始化失败");
			}
        }
    }

    /**
	 * 无流程图时，为列表项设置删除、查看、提交的弹出框
	 */
	private void noLiuChengTuPop(Map<String,Object> map0,Map<String,String> args,String url,String id,String number) {
		// A fresh popup view is inflated for each row, using the application instance from
		// CrashApplication rather than the activity.
		View defalutCustomerView = LayoutInflater.from(CrashApplication.getInstance()).inflate(
				R.layout.view_view_edit_delete, null);
		// The width is fixed at 380 pixels and the height wraps the content.
		final PopupWindow popupWindow = new PopupWindow(defalutCustomerView, 380, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each listener captures this row's popup and id, so every action acts on its own record.
		itemDelete(defalutCustomerView,popupWindow,id);
		itemView(url,defalutCustomerView,popupWindow);
		itemTiJiao(defalutCustomerView,popupWindow,id);
		
		map0.put("popupWindow", popupWindow);
	}

	@Override
	public AsyncTask<String, ?, ?> getAsyncTask() {
		
		// A new task is returned on every call because an AsyncTask instance can execute only
		// once.
		return new GetDataTask();
	}

	/**
	 * Deletes one item by id, then reloads the list screen.
	 */
	private class DeleteAsyncTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            String str = null;
            try {
                Map<String,String> args=new HashMap<String, String>();
                // params[0] is the item id passed to execute by the confirmation handler.
                args.put("id", params[0]);               

                str = (HttpUtils.httpPost("/app/checkup/checkup/checkup-delete.action", args));          
            }catch (Exception e) {
				LogUtil.logError(getClass().toString(), "删除失败", e);
			}
            return str;
        }
        protected void onPostExecute(String result) {
            try {
            	super.onPostExecute(result);

            	JSONObject jobj = JsonUtils.getJSONObject(getActivity(), result);
            	// On a failed response it returns without a toast; the finally block still closes
            	// the blocking dialog.
            	if (jobj == null) {
            		return;
            	}	
            	if(!JsonUtils.isReturnRight(getActivity(), jobj)) {
            		return;
            	}	
            	
            	ToastUtil.show(jobj.getString("msg"));
            	 //重定向
                Map<String,String> argsIntent=new HashMap<String,String>();
                
                argsIntent.put("currentTab", "1");
                // startActivityClean reopens ShiChangHeChaActivity with currentTab "1".
                ActivityUtil.startActivityClean(getActivity(), ShiChangHeChaActivity.class, argsIntent);
            } catch (Exception e) {
            	LogUtil.logError(getClass().toString(), "删除失败", e); 
            	ToastUtil.show("删除失败");
            } finally {
            	// This closes the dialog opened by showAlertDialog before execute, on every path:
            	// success, early return or exception.
            	ActivityUtil.closeAlertDialog();
            }
        }
    }

	/**
	 * 删除
	 * @param defalutCustomerView
	 * @param popupWindow
	 * @param id
	 */
	private void itemDelete(View defalutCustomerView,
			final PopupWindow popupWindow, final String id) {
		TextView itemDelete = (TextView)defalutCustomerView.findViewById(R.id.itemDelete);
		itemDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The popup is dismissed before the confirmation appears, so it does not stay
					// on screen under the dialog.
					popupWindow.dismiss();
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("删除后不可再恢复，确定删除吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											try {
												// The blocking dialog is opened before the task
												// starts and closed in
												// DeleteAsyncTask.onPostExecute.
												ActivityUtil.showAlertDialog(getActivity());
												
												new DeleteAsyncTask().execute(id);
											} catch(Exception e) {
												LogUtil.logError(getClass().toString(), "删除失败", e); 
												ToastUtil.show("删除失败");
											}
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										// Choosing 否 only closes the dialog; nothing is sent.
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).show();
					
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "删除出错", e); 
					ToastUtil.show("删除出错");
				}
			}
		});
	}
	
	/**
	 * 提交工作流
	 * @param defalutCustomerView
	 * @param popupWindow
	 * @param id
	 */
	private void itemTiJiao(View defalutCustomerView,
			final PopupWindow popupWindow, final String id) {
		// Binds the itemTiJiao view from the same popup layout.
		TextView itemDelete = (TextView)defalutCustomerView.findViewById(R.id.itemTiJiao);
		itemDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					popupWindow.dismiss();
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("确定提交工作流吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											try {
												ActivityUtil.showAlertDialog(getActivity());
												
												new TiJiaoAsyncTask().execute(id);
											} catch(Exception e) {
												LogUtil.logError(getClass().toString(), "提交失败", e); 
												ToastUtil.show("提交失败");
											}
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).show();
					
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "删除出错", e); 
					ToastUtil.show("删除出错");
				}
			}
		});
	}
	/**
	 * Submits one item's workflow by id, with the same response handling, redirect and dialog
	 * closing as DeleteAsyncTask.
	 */
	private class TiJiaoAsyncTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            String str = null;
            try {
                Map<String,String> args=new HashMap<String, String>();
                args.put("id", params[0]);               

                // params[0] is the item id passed to execute by the confirmation handler.
                str = (HttpUtils.httpPost("/app/checkup/checkup/checkup-submit.action", args));          
            }catch (Exception e) {
				LogUtil.logError(getClass().toString(), "提交失败", e);
			}
            return str;
        }
        protected void onPostExecute(String result) {
            try {
            	super.onPostExecute(result);

            	
            	JSONObject jobj = JsonUtils.getJSONObject(getActivity(), result);
            	if (jobj == null) {
            		return;
            	}	
            	if(!JsonUtils.isReturnRight(getActivity(), jobj)) {
            		return;
            	}	
            	
            	// The toast text is the server's msg field; getString throws if it is missing,
            	// which leads to the catch block.
            	ToastUtil.show(jobj.getString("msg"));
            	
            	 //重定向
                Map<String,String> argsIntent=new HashMap<String,String>();
                
                argsIntent.put("currentTab", "1");
                ActivityUtil.startActivityClean(getActivity(), ShiChangHeChaActivity.class, argsIntent);
            } catch (Exception e) {
            	LogUtil.logError(getClass().toString(), "提交失败", e); 
            	ToastUtil.show("提交失败");
            } finally {
            	ActivityUtil.closeAlertDialog();
            }
        }
    }
}
