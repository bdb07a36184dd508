/*
 * Shows a pull-to-refresh, paged list of reminder messages fetched from the server, and lets the
 * user open or delete each one. onCreateView binds the inherited data list to a CommonPicAdapter.
 * GetDataTask, returned from getAsyncTask, posts the current page and turns each JSON entry into
 * two maps: a row map for display and a string map of arguments for the detail screen. Each row
 * also gets a popup with view and delete actions. Deleting asks for confirmation, runs
 * DeleteAsyncTask behind a progress dialog, and on success restarts TiXingGuanLiActivity.
 */
package com.bririto.emp.activies.riChang.tiXing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiXingGuanLiListFragment extends BaseLongClickFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			View view=null;
			try {
				// If inflation or list setup throws, the error is logged and null is returned as
				// the view.
				view = inflater.inflate(R.layout.common_pull_list, container, false);
				CommonPicAdapter adapter= new CommonPicAdapter(getActivity(),data);
				initPullListView(view, adapter,R.id.pull_refresh_list);
			} catch (Exception e) {
				Log.e(this.getClass().toString(), "读取待办流程失败。", e);
			}
			return view;
		}
		
		/**
		 * 弹出长按时的PopupWindow
		 */
		private void noLiuChengTuPop(Map<String, Object> item, final Map<String, String> args,String itemType,final String id,final String categoryId)
		{
			// The popup is built from the application context at a fixed width of 380 pixels. It
			// is only wired here, not shown, and travels with the row under the popupWindow key.
			View popView = LayoutInflater.from(CrashApplication.getInstance()).inflate(R.layout.view_view_delete, null);//加载布局
			final PopupWindow popupWindow=new PopupWindow(popView, 380, WindowManager.LayoutParams.WRAP_CONTENT);//设置宽高
			item.put("popupWindow", popupWindow);
			// Delete is bound to the entry id, while view opens the detail screen with the args
			// map filled for this row.
			itemDelete(popView, popupWindow, id);
			itemView(popView, args);
		}

		@Override
		public AsyncTask<String, ?, ?> getAsyncTask()
		{
			return new GetDataTask();
		}
	/**
	 * 删除
	 */
	private void itemDelete(View popView,final PopupWindow popupWindow,final String id) {
		TextView itemDelete=(TextView) popView.findViewById(R.id.itemDelete);
		itemDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The popup is dismissed before the confirmation dialog appears, so the two
					// are not on screen together.
					popupWindow.dismiss();
					AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除后不可再恢复，确定删除吗？").setPositiveButton("是", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							try
							{
								// The progress dialog opened here is closed in DeleteAsyncTask's
								// finally block, whether the delete succeeds, throws or gets an
								// error reply.
								ActivityUtil.showAlertDialog(getActivity());
								new DeleteAsyncTask().execute(id);
							}
							catch(Exception e)
							{
								LogUtil.logError(getClass().toString(), "删除失败", e);
								ToastUtil.show("删除失败");
							}
						}
					});
					// Choosing 否 only closes the dialog, and nothing is sent.
					b.setNegativeButton("否", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							
						}
					}).show();
				} catch (Exception e) {
					LogUtil.logError(this.getClass().toString(), "删除出错",e);
					ToastUtil.show("删除出错");
				}
			}
		});
	}
	
	/**
	 * item查看
	 */
	private void itemView(View popView,final Map<String, String> args) {
		TextView itemView=(TextView) popView.findViewById(R.id.itemView);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					// args carries id, leftView1, bottomView, contents and, for unread entries,
					// isJiaji. These are the extras TiXingXiangQingActivity reads.
					ActivityUtil.startActivityClean(getActivity(),TiXingXiangQingActivity.class, args);
				} catch (Exception e) {
					LogUtil.logError(this.getClass().toString(), "查看出错",e);
					ToastUtil.show("查看出错");
				}
			}
		});
	}
	// end查看
		
	private class GetDataTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... arg0) 
		{
			String resultStr=null;
			try
			{
				Log.e(this.getClass().toString(), "getDataTask-加载数据");
				// The inherited page counters are written into the shared search map on every run,
				// so each request carries the current toPage and pageSize.
				argsSearch.put("toPage", toPage.toString());
				argsSearch.put("pageSize", pageSize.toString());
				resultStr = HttpUtils.httpPost("/app/daily/alertmessagebox/alertmessagebox/alertMessageBox-list.action", argsSearch);
			}
			catch(Exception e)
			{
				// On failure the task returns null, and onPostExecute treats that as a failed
				// load.
				Log.e(this.getClass().toString(), "getDataTask", e);
			}
			return resultStr;
		}
		@Override
		protected void onPostExecute(String resultStr) 
		{
			try 
			{
				super.onPostExecute(resultStr);
				// The refresh indicator is stopped before parsing, so it also ends when the reply
				// is empty or invalid.
				finishPullRefresh();
				JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
				if(json == null)
				{
					// initButtonInfo("1") is called on every failure path, including the catch
					// below.
					initButtonInfo("1");
					return;
				}
				else if(!JsonUtils.isReturnRight(getActivity(), json))
				{
					initButtonInfo("1");
					return;
				}
					List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
					// A reply without alertMessageBoxList throws here and falls to the catch,
					// which shows 初始化失败.
					JSONArray objArray = json.getJSONArray("alertMessageBoxList");
					refreshFinish();
					// 加载数据
					String typeName="";
					for(int i = 0; i < objArray.length(); i++)
					{
						JSONObject obj = objArray.optJSONObject(i);
						Map<String, Object> item = new HashMap<String, Object>();
						Map<String, String> args = new HashMap<String, String>();
						String isRead=obj.getString("isRead");
						// Unread entries get isJiaji "1" in both maps. The detail activity uses
						// that flag to post the entry to the server.
						if (isRead.equals("false")) {
							item.put("isJiaji", "1");
							args.put("isJiaji", "1");
							typeName="未读";
						}else if(isRead.equals("true")){
							typeName="已读";
						}
						// HTML is stripped from the contents once, and the same text goes to both
						// the row and the detail arguments.
						String  contents= StringUtils.filterHtml(""+obj.get("contents"));
						item.put("leftView1",obj.get("alertDate"));//日期
						item.put("leftView2",typeName);//类型
						// Rows are numbered across pages. With toPage 2 and pageSize 10, the first
						// entry (i = 0) is shown as 11、 followed by its subject.
						item.put("bottomView", (i + 1 + (toPage - 1) * pageSize) + "、" + obj.get("subject"));//标题
						item.put("contents", contents);//内容
						args.put("id", obj.getString("id"));
						args.put("leftView1", "" + obj.get("alertDate"));
						args.put("bottomView", "" + obj.get("subject"));//标题
						args.put("contents", contents);
						item.put("args", args);
						String itemType = ""+ obj.getString("id");
						// Each row gets its own popup, bound to its own id and args.
						noLiuChengTuPop(item, args, itemType, obj.getString("id"),null);
						item.put("KEEP_ACTIVITY_KEY", "");//标识不删除,获取列表数据时需要
						item.put("activity", getActivity());
						item.put("intent",TiXingXiangQingActivity.class);
						list.add(item);
					}
					// finishLoading receives both the whole reply and the rows built above.
					finishLoading(json, list);
			}
			catch(Exception e)
			{
				initButtonInfo("1");
				Log.e(this.getClass().toString(), "初始化失败", e);
				ToastUtil.show(getActivity(), "初始化失败");
			}
		}
	}
		
	private class DeleteAsyncTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... ids) 
		{
			String resultStr=null;
			try
			{
				Map<String, String> args = new HashMap<String, String>();
				// Only the first id passed to execute is sent, under the deleteIds key.
				args.put("deleteIds", ids[0]);
				resultStr = HttpUtils.httpPost("/app/daily/alertmessagebox/alertmessagebox/alertMessageBox-delete.action", args);
			}
			catch(Exception e)
			{
				LogUtil.logError(this.getClass().toString(), "删除失败", e);
			}
			return resultStr;
		}
		
		@Override
		protected void onPostExecute(String resultStr) 
		{
			try
			{
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(getActivity(), resultStr);
				if(json == null)
				{
					// A null or unsuccessful reply returns without a message here, but the finally
					// block still closes the progress dialog.
					return;
				}
				else if(!JsonUtils.isReturnRight(getActivity(), json))
				{
					return;
				}
				ToastUtil.show(json.getString("msg"));
				// On success the server's msg is shown, and the list activity is restarted with no
				// arguments.
				ActivityUtil.startActivityClean(getActivity(), TiXingGuanLiActivity.class, null);
			}
			catch(Exception e)
			{
				LogUtil.logError(this.getClass().toString(), "删除失败", e);
				ToastUtil.show("删除失败");
			}
			finally
			{
				ActivityUtil.closeAlertDialog();
			}
		}
	}

}
