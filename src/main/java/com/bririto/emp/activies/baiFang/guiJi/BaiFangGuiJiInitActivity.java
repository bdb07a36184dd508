/*
 * Lets the user pick a date and, for Type "2" or "3", a person, then fetches that day's visit
 * sign-ins and opens BasicMapGuiJiActivity with them. initActivity reads the Type extra once and
 * fixes both the title and the list endpoint stored in url; InitAsyncTask later posts to that url.
 * Typing in xiaShuRenYuan starts SearchWianDianAsyncTask, which shows matching people in
 * popupWindow; choosing one calls itemClick, the only place renYuanId is set. The confirm button
 * refuses to run until a date, and for types 2 and 3 a person, are present. The blocking dialog
 * opened before InitAsyncTask is closed in its onPostExecute finally block.
 */
package com.bririto.emp.activies.baiFang.guiJi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.BasicMapGuiJiActivity;
import com.bririto.core.adapter.AutoCompleteAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.DateUtils;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaiFangGuiJiInitActivity extends BaseMenuSherlockActionBar {

	private TextView xuanZeRenYuan;
	private EditText xiaShuRenYuan, guiJiRiQi;
	private Button fanHui, queDing;
	private ProgressBar searchProcess;
	private LinearLayout yinCang;
	// 轨迹查看类型，1:我的拜访轨迹 2：下属拜访轨迹 3：所有拜访轨迹
	private String type = null;
	/**
	 * Stays null when Type is anything other than "1", "2" or "3".
	 */
	private String url = null;
	/**
	 * Only itemClick assigns this, so it stays null until the user picks a popup entry; typing a
	 * name alone does not set it.
	 */
	private String renYuanId;

	/**
	 * One popup at a time: each new search result dismisses the previous one before replacing it.
	 */
	private PopupWindow popupWindow;

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_qian_dao_xia_shu_gui_ji_ri_qi;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			this.searchProcess = (ProgressBar) this
					.findViewById(R.id.searchProcess);
			this.xuanZeRenYuan = (TextView) this.findViewById(R.id.xuanZeRenYuan);
			this.xiaShuRenYuan = (EditText) this.findViewById(R.id.xiaShuRenYuan);
			yinCang = (LinearLayout) findViewById(R.id.yinCang);
			TextView tv_xiaShuRenYuan = (TextView) this
					.findViewById(R.id.tv_xiaShuRenYuan);
			TextView tv_guiJiRiQi=(TextView) this
					.findViewById(R.id.tv_guiJiRiQi);
			tv_guiJiRiQi.setText("签到日期: ");
			tv_xiaShuRenYuan.setText("签到人: ");
			// Every edit to the person field can start a network search, see afterTextChanged.
			xiaShuRenYuan.addTextChangedListener(wdTextWatcher);

			guiJiRiQi = (EditText) this.findViewById(R.id.guiJiRiQi);
			// Defaults to today in DateUtils' pattern; the date picker then lets the user change
			// it.
			guiJiRiQi.setText(DateUtils.DATE_PATTERN_FORMAT.format(new Date()));
			CommonsUtil.initDatePickerDialog(guiJiRiQi, this);

			Intent intent = getIntent();
			System.out.println("类型；；；" + intent.getStringExtra("Type"));
			this.type = intent.getStringExtra("Type");
			if ("1".equals(type)) {
				getSupportActionBar().setTitle("我的拜访轨迹");
				// Own-track mode sends no empId, so the yinCang section is hidden.
				yinCang.setVisibility(View.GONE);
				url = "/app/yiDongYingXiao/qiandaoguiji/qiandaoguiji/guiji-list-my.action"; // 我的轨迹
			} else if ("2".equals(type)) {
				getSupportActionBar().setTitle("下属拜访轨迹");
				url = "/app/yiDongYingXiao/qiandaoguiji/qiandaoguiji/guiji-list-xiashu.action"; // 下属轨迹
			} else if ("3".equals(type)) {
				getSupportActionBar().setTitle("所有拜访轨迹");
				url = "/app/yiDongYingXiao/qiandaoguiji/qiandaoguiji/guiji-list-all.action"; // 所有轨迹
			}

			this.fanHui = (Button) this.findViewById(R.id.fanHui);
			this.fanHui.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						finishActivity();
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "返回失败", e);
						ToastUtil.show("返回失败");
					}

				}
			});

			this.queDing = (Button) this.findViewById(R.id.queDing);
			this.queDing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String riQi = guiJiRiQi.getText().toString();
						if (StringUtils.isEmpty(riQi)) {
							ToastUtil.show("请选择日期");
							return;
						}
						// Types 2 and 3 post renYuanId as empId, so a missing selection is
						// rejected here rather than sent to the server.
						if (("2".equals(type) || "3".equals(type))
								&& StringUtils.isEmpty(renYuanId)) {
							ToastUtil.show("请选择签到人员");
							return;
						}
						// The dialog opened here is closed by ActivityUtil.closeAlertDialog in
						// InitAsyncTask's finally block, on every path through onPostExecute.
						ActivityUtil.showAlertDialog(BaiFangGuiJiInitActivity.this);
						new InitAsyncTask().execute();
					} catch (Exception e) {
						LogUtil.logError(getClass().toString(), "返回失败", e);
						ToastUtil.show("返回失败");
					}

				}
			});
		} catch (Exception e) {
			LogUtil.logError(BaiFangGuiJiInitActivity.class.toString(), "查看详情失败。", e);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		try {
			if (item.getItemId() == R.id.menuBack) {
				ActivityUtil.startActivityClean(this, BaiFangGuiJiGuanLiActivity.class,
						new HashMap<String, Object>());
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}

	// 初始化
	private class InitAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Map<String, String> args = new HashMap<String, String>();
				String riQi = guiJiRiQi.getText().toString();
				args.put("qianDaoDate", riQi);
				// Same type rule as the confirm check: empId is added only for subordinate or
				// all-staff queries.
				if ("2".equals(type) || "3".equals(type)) {
					args.put("empId", renYuanId);
				}

				result = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("拜访类型为：" + type, result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "读取出错", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(
						BaiFangGuiJiInitActivity.this, resultStr);
				if (json == null) {
					return;
				}
				if (!JsonUtils.isReturnRight(BaiFangGuiJiInitActivity.this, json)) {
					return;
				}
				// A response without guiJiInfo is treated as no visits for the chosen date.
				if (!json.has("guiJiInfo")) {
					ToastUtil.show("没有" + guiJiRiQi.getText().toString() + "的拜访信息");
					return;
				}
				JSONArray guiJiList = json.getJSONArray("guiJiInfo");
				// 地址集
				if (guiJiList != null && guiJiList.length() > 0) {
					ArrayList<String> jingDus = new ArrayList<String>();
					ArrayList<String> weiDus = new ArrayList<String>();
					ArrayList<String> dingWeiShiJians = new ArrayList<String>();

					// 轨迹地址
					ArrayList<String> diZhis = new ArrayList<String>();
					// 轨迹对象姓名
					ArrayList<String> duiXiangName = new ArrayList<String>();

					// Fills five lists index by index, so entry i of every list describes the same
					// sign-in; any missing key throws and aborts the whole batch into the catch
					// below.
					for (int i = 0; i < guiJiList.length(); i++) {
						JSONObject obj = guiJiList.optJSONObject(i);
						jingDus.add(obj.getString("longitude"));
						weiDus.add(obj.getString("latitude"));

						diZhis.add(obj.getString("qianDaoAdr"));

						duiXiangName.add(obj.getString("type") + ":"
								+ obj.getString("duiXiangName"));
						System.out
								.println("jingDu=aa" + obj.getString("longitude"));
						System.out.println("weiDu==bb" + obj.getString("latitude"));
						// 定位时间
						dingWeiShiJians.add(i + 1 + "." + duiXiangName.get(i)
								+ "  " + obj.getString("qianDaoTime"));
					}
					// The map screen receives the parallel lists as string-list extras under the
					// keys below.
					Intent intent = new Intent(BaiFangGuiJiInitActivity.this,
							BasicMapGuiJiActivity.class);
					intent.putStringArrayListExtra("titles", dingWeiShiJians);
					intent.putStringArrayListExtra("jingDus", jingDus);
					intent.putStringArrayListExtra("weiDus", weiDus);
					intent.putStringArrayListExtra("diZhis", diZhis);
					intent.putStringArrayListExtra("duiXiangName", duiXiangName);
					intent.putExtra("hiddenCurrentWeiZhi", "");
					ActivityUtil.startActivity(BaiFangGuiJiInitActivity.this, intent);
				} else {
					ToastUtil.show("没有" + guiJiRiQi.getText().toString() + "的拜访信息");
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化拜访轨迹失败", e);
				ToastUtil.show("初始化拜访轨迹详情失败。");
			} finally {
				// Runs even after the early returns above, so the dialog opened by the confirm
				// button is always closed.
				ActivityUtil.closeAlertDialog();
			}

		}
	}

	// 人员查询监听
	TextWatcher wdTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String name = xiaShuRenYuan.getText().toString();
				if (!StringUtils.isEmpty(name)) {
					// Shown here and hidden again in onPostExecute when results, an empty list or
					// an error arrive.
					searchProcess.setVisibility(View.VISIBLE);
					new SearchWianDianAsyncTask().execute();
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询拜访信息出错", e);
				ToastUtil.show("查询拜访信息出错");
			}

		}
	};

	// 人员查询
	private class SearchWianDianAsyncTask extends
			AsyncTask<String, String, String> implements
			AutoCompleteAdapter.OnAutoCompleteItemClickListener {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				String wdName = xiaShuRenYuan.getText().toString();
				// A local url that hides the field: it picks the people-lookup endpoint by type,
				// and stays null for any type other than "2" or "3".
				String url = null;
				if ("3".equals(type)) {
					url = "/app/common/common/employee-all.action"; // 所有
				} else if ("2".equals(type)) {
					url = "/app/common/common/employee-xia-shu.action"; // 我的一级下属
				}
				Map<String, String> args = new HashMap<String, String>();
				args.put("name", wdName);
				String rs = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("人员信息", rs);
				return rs;
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "查询下属信息失败", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				JSONObject json = JsonUtils.getJSONObject(
						BaiFangGuiJiInitActivity.this, resultStr);
				if (json == null)
					return;
				if (JsonUtils
						.isReturnRight(BaiFangGuiJiInitActivity.this, json)) {
					// Closes the popup from an earlier search before building a new one.
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					JSONArray objArray = json.getJSONArray("list");
					if (objArray.length() > 0) {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < objArray.length(); i++) {
							JSONObject obj = objArray.optJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							String key = obj.getString("label"); // 他们的name
							String val = obj.getString("id"); // 他们的id
							map.put("title", key);
							map.put("value", val);
							// This task instance is the listener, so a click in this popup reaches
							// this task's itemClick.
							map.put("onAutoCompleteItemClickListener", this);
							list.add(map);
						}
						popupWindow = AutoCompleteAdapter.initPopupWindow(
								BaiFangGuiJiInitActivity.this, list, xiaShuRenYuan);
						searchProcess.setVisibility(View.GONE);
					} else {
						searchProcess.setVisibility(View.GONE);
						// An empty match list shows an info popup instead, which also becomes the
						// current popupWindow.
						popupWindow = AutoCompleteAdapter.initPopupWindowInfo(
								BaiFangGuiJiInitActivity.this,
								xiaShuRenYuan,
								"没有符合条件的人员信息,请输入空格或人员名称进行查询。");
						return;
					}
				}
			} catch (Exception e) {
				searchProcess.setVisibility(View.GONE);
				LogUtil.logError(getClass().toString(), "查询人员信息失败", e);
				ToastUtil.show("查询人员信息失败");
			}
		}

		@Override
		public void itemClick(String name, String val) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			renYuanId = val;
			xuanZeRenYuan.setText(name);
		}
	}

}
