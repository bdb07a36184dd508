/*
 * Hosts two tabs, 我的任务 at index 0 and 我分派的任务 at index 1, and lets a search popup filter the
 * current tab. initActivity builds both tab fragments on first start, or reloads the tab host from
 * saved state. The action bar menu depends on currentTab, and only tab 1 gets an add item.
 * Choosing search inflates a new search form and points the title, startDate and endDate fields at
 * its inputs. The form's search button then passes a map of conditions to the matching fragment's
 * search method. Any open popup is dismissed when the activity is destroyed.
 */
package com.bririto.emp.activies.riChang.renWu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.riChang.RiChangGongZuoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务管理(日常工作)
 */
public class RenWuGuanLiActivity extends BaseMenuSherlockActionBar {

	// 定义查询参数
	private View view;
	private PopupWindow popupWindowFenPai = null;
	/**
	 * Holds the search popup for whichever tab opened one last, because both search methods assign
	 * it. Each search call drops the previous window and stores a newly built one.
	 */
	private PopupWindow popupWindowWoDe = null;
	/**
	 * Assigned in initActivity and then replaced by the fragment the tab host reports for that
	 * index; the search button of the 我的任务 form calls search on it.
	 */
	private WoDeRenWuListFragment woDeRenWuFragment;// 我的任务
	/**
	 * Counterpart of the field above for tab 1; the search button of the 我分派的任务 form calls search
	 * on it.
	 */
	private FenPaiRenWuListFragment fenPaiRenWuFragment;// 分派的任务
	private Button backButton;
	// 我的任务
	public static final String TAB_Wo_De_Ren_WU = "0";
	// 分派任务
	public static final String TAB_FEN_PAI_REN_WU = "1";
	// 查询表单
	private EditText title;// 主题/标题
	private Spinner state;// 状态
	/**
	 * These date fields and title are reassigned each time a form is built. The clean and search
	 * listeners read the fields when clicked, so they act on the most recently built form.
	 */
	private EditText startDate;// 起始日期
	private EditText endDate;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Tab 1 inflates the menu that includes add; any other tab value gets back and search
			// only, so the add branch below can only be reached from tab 1.
			if (currentTab == 1) {
				this.getSupportMenuInflater().inflate(
						R.menu.back_add_search, menu);
			} else {
				this.getSupportMenuInflater().inflate(R.menu.back_search, menu);
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化菜单出错", e);
			ToastUtil.show("初始化菜单出错");
		}
		// True is returned even when inflation throws, after the error is logged and shown.
		return true;
	}

	/**
	 * 监听menu的点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();

			// Add opens FenPaiRenWuAddActivity with an empty argument map, and only while tab 1 is
			// current.
			if (id == R.id.menuAdd) {
				Map<String, String> args = new HashMap<String, String>();
				if (currentTab == 1) {
					ActivityUtil.startActivityClean(RenWuGuanLiActivity.this,
							FenPaiRenWuAddActivity.class, args);
				}
			} else if (id == R.id.menuSearch) {
				// Search picks the form by tab: 0 filters the 我的任务 fragment and 1 filters the
				// 我分派的任务 fragment. Any other value does nothing.
				if (currentTab == 0) {
					showWoDeSearchWindow();
				} else if (currentTab == 1) {
					showFenPaiRenWuSearchWindow();
				}
			} else if (id == R.id.menuBack) {
				// Back starts RiChangGongZuoActivity with no arguments instead of finishing this
				// activity.
				ActivityUtil.startActivityClean(RenWuGuanLiActivity.this,
						RiChangGongZuoActivity.class, null);
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// The super result is returned for every item, including those handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Runs after super.onDestroy so that a popup still showing does not outlive the
			// activity window. The null checks cover a popup that was never built.
			if (popupWindowFenPai != null) {
				popupWindowFenPai.dismiss();
			}
			if (popupWindowWoDe != null) {
				popupWindowWoDe.dismiss();
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁出错", e);
			ToastUtil.show("销毁出错");
		}
	}

	/**
	 * 分派任务查询条件设置
	 */
	private void showFenPaiRenWuSearchWindow() {
		try {
			// 初始化popupWindow子视图
			if (popupWindowWoDe != null) {// 防止出现多个子视图指向问题
				popupWindowWoDe = null;
				backButton = null;
			}
			if (popupWindowWoDe == null) {

				LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService("layout_inflater");
				view = mLayoutInflater.inflate(R.layout.search_ren_wu, null);

				title = (EditText) view.findViewById(R.id.title);
				startDate = (EditText) view.findViewById(R.id.startDate);
				View renWu_TR = view.findViewById(R.id.renWu_TR);
				renWu_TR.setVisibility(View.GONE);
				CommonsUtil.initDatePickerDialog(startDate,
						RenWuGuanLiActivity.this);
				endDate = (EditText) view.findViewById(R.id.endDate);
				CommonsUtil.initDatePickerDialog(endDate,
						RenWuGuanLiActivity.this);
				// 返回按钮
				backButton = (Button) view.findViewById(R.id.backButton);
				backButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupWindowWoDe != null) {
							popupWindowWoDe.dismiss();
						}
					}
				});
				// 清空按钮
				Button cleanButton = (Button) view.findViewById(R.id.cleanButton);
				cleanButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						title.setText("");
						startDate.setText("");
						endDate.setText("");
						LogUtil.logDebug("", "清空查询条件");
					}
				});
				// 查询按钮
				Button searchButton = (Button) view.findViewById(R.id.searchButton);
				searchButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 保存查询的条件
						Map<String, String> argsFrom = new HashMap<String, String>();
						// A blank title is left out of the map. A date range is sent only when
						// both ends are filled: if the start is filled and the end is blank, a
						// toast is shown and the method returns, with no search and the popup left
						// open.
						if (!StringUtils.isEmpty(title.getText().toString())) {
							argsFrom.put("subject", title.getText().toString());// 主题
						}
						if (!StringUtils.isEmpty(startDate.getText().toString())) {
							if (StringUtils.isEmpty(endDate.getText().toString())) {
								ToastUtil.show("请输入完整的日期区间");
								return;
							}
							argsFrom.put("alStart", startDate.getText()
									.toString());// 起始日期
						}
						if (!StringUtils.isEmpty(endDate.getText().toString())) {
							if (StringUtils.isEmpty(startDate.getText().toString())) {
								ToastUtil.show("请输入完整的日期区间");
								return;
							}
							argsFrom.put("alEnd", endDate.getText().toString());// 结束日期
						}

						// Searches the 我分派的任务 fragment with the collected conditions, then closes
						// the popup. With every field blank, the map is empty.
						fenPaiRenWuFragment.search(argsFrom);
						popupWindowWoDe.dismiss();
					}
				});

				// The window is built from this form's view and is then shown by the call below.
				popupWindowWoDe = createNewPopupWindow(view);
			}
			showPopupWindow(popupWindowWoDe);
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "查询出错", e);
			ToastUtil.show("查询出错");
		}
	}

	/**
	 * 我的任务查询条件设置
	 */
	private void showWoDeSearchWindow() {
		try {
			// 初始化popupWindow子视图
			if (popupWindowWoDe != null) {// 防止出现多个子视图指向问题
				// As in the other search method, the previous window is discarded, so a new form
				// is inflated each time.
				popupWindowWoDe = null;
				backButton = null;
			}

			if (popupWindowWoDe == null) {
				System.out.println("我的任务查询窗口");
				LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService("layout_inflater");
				view = mLayoutInflater.inflate(R.layout.search_ren_wu, null);

				title = (EditText) view.findViewById(R.id.title);
				View renWu_TR = view.findViewById(R.id.renWu_TR);
				renWu_TR.setVisibility(View.GONE);
				startDate = (EditText) view.findViewById(R.id.startDate);
				CommonsUtil.initDatePickerDialog(startDate,
						RenWuGuanLiActivity.this);
				endDate = (EditText) view.findViewById(R.id.endDate);
				CommonsUtil.initDatePickerDialog(endDate,
						RenWuGuanLiActivity.this);

				// 返回按钮
				Button backButton = (Button) view.findViewById(R.id.backButton);
				backButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindowWoDe != null) {
							popupWindowWoDe.dismiss();
						}
					}
				});
				// 清空按钮
				Button cleanButton = (Button) view.findViewById(R.id.cleanButton);
				cleanButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						title.setText("");
						startDate.setText("");
						endDate.setText("");
						LogUtil.logDebug("", "清空查询条件");
					}
				});
				// 查询按钮
				Button searchButton = (Button) view.findViewById(R.id.searchButton);
				searchButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 保存查询的条件
						Map<String, String> argsFrom = new HashMap<String, String>();
						// Same validation and keys as the other form (subject, alStart, alEnd),
						// but the conditions go to the 我的任务 fragment.
						if (!StringUtils.isEmpty(title.getText().toString())) {
							argsFrom.put("subject", title.getText().toString());// 主题
						}
						if (!StringUtils.isEmpty(startDate.getText().toString())) {
							if (StringUtils.isEmpty(endDate.getText().toString())) {
								ToastUtil.show("请输入完整的日期区间");
								return;
							}
							argsFrom.put("alStart", startDate.getText()
									.toString());// 起始日期
						}
						if (!StringUtils.isEmpty(endDate.getText().toString())) {
							if (StringUtils.isEmpty(startDate.getText().toString())) {
								ToastUtil.show("请输入完整的日期区间");
								return;
							}
							argsFrom.put("alEnd", endDate.getText().toString());// 结束日期
						}

						woDeRenWuFragment.search(argsFrom);
						popupWindowWoDe.dismiss();
					}
				});

				popupWindowWoDe = createNewPopupWindow(view);
			}
			showPopupWindow(popupWindowWoDe);
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "查询出错", e);
			ToastUtil.show("查询出错");
		}
	}

	/**
	 * @throws JSONException
	 * @Description: 初始化状态下拉
	 */
	private void initState() throws JSONException {
		// 初始化类型
		JSONArray jsonArray = JsonUtils
				.getJSONArray(
						"{\"types\":[{\"id\":\"-1\",name:\"全部\"},{\"id\":\"0\",name:\"尚未开始\"},{\"id\":\"1\",name:\"正在进行\"},{\"id\":\"2\",name:\"已经完成\"},{\"id\":\"3\",name:\"已延期\"}]}",
						"types", null);
		// Each array entry becomes a map with title taken from name and value taken from id, in
		// array order, so index 0 holds the id -1 entry.
		List<Map<String, Object>> listTypeArgs = new ArrayList<Map<String, Object>>();
		// Never changed in the loop, so the spinner starts on the first entry, 全部.
		Integer select = 0;
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", obj.get("name"));
			String id = obj.getString("id");
			map.put("value", id);
			listTypeArgs.add(map);
		}
		CommonsSpinnerAdapter adapter = new CommonsSpinnerAdapter(this,
				listTypeArgs);
		state.setAdapter(adapter);
		state.setSelection(select);

	}

	@Override
	protected void setLayoutResID() {
		// Supplies the content layout through the inherited layoutResID field.
		this.layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// 选项卡
			if (!isInitTab()) {
				// On first start the tabs are added in this order, so the 我的任务 fragment sits at
				// index 0 and the other at index 1, matching TAB_Wo_De_Ren_WU and
				// TAB_FEN_PAI_REN_WU.
				initTabHost();

				/** tab1: 我的任务 */
				woDeRenWuFragment = new WoDeRenWuListFragment();
				addTabItem("我的任务", "我的任务", woDeRenWuFragment);

				/** tab2: 我分派的任务 */
				fenPaiRenWuFragment = new FenPaiRenWuListFragment();
				addTabItem("我分派的任务", "我分派的任务", fenPaiRenWuFragment);

				finishInitTabHost();
				// After a recreation the searches must reach the tabs the pager restored.
				woDeRenWuFragment = getTabFragment(0, woDeRenWuFragment);
				fenPaiRenWuFragment = getTabFragment(1, fenPaiRenWuFragment);
			} else {
				// When the tab host already exists, state is reloaded only if a saved bundle is
				// present; the two fragment fields are not assigned on this path.
				if (savedInstanceState != null) {
					loadTabHost(savedInstanceState);
				}
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化失败。", e);
			ToastUtil.show("初始化失败");
		}
	}

}
