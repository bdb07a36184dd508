/*
 * Screen for filling in a business-trip form and submitting it. The form has header fields
 * (subject, trip type, customer type, agent, purpose) plus detail rows held in ten parallel string
 * lists. On start it restores the form from either the launching intent or saved state, rebuilds
 * the row views, and runs InitAsyncTask to fetch the form number and vehicle options; those
 * options must arrive before a row can be added. Adding a row hands the whole form to
 * ChuChaiListAddActivity as intent extras under the same keys this screen reads on a fresh start.
 * The agent field is filled from a popup search list fed by YuanGongInfoAsyncTask, and saving
 * validates, confirms, posts everything through AddAsyncTask, then starts ChuChaiGuanLiActivity on
 * success.
 */
package com.bririto.emp.activies.riChang.chuChai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.HttpPostUtil;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日常/出差/添加
 */
public class ChuChaiAddActivity  extends BaseLiuChengSherlockActionBar{
	/**
	 * Search box inside the agent-picker popup; every text change in it starts a new employee
	 * query.
	 */
	private AutoCompleteTextView nameView; // 模糊查询的输入框
	/**
	 * Popup content view, inflated once in initYuanGong and reused by every popup the select
	 * button creates.
	 */
	private View  view;
	private EditText zhuTi;// 主题

	/**
	 * zhouBian and chuChai are the two trip-type choices. zhouBian checked is encoded as "1" in
	 * extras, saved state and the busType parameter; otherwise the code is "0".
	 */
	private RadioButton  zhouBian;   // 出差类型
	private RadioButton  chuChai;   // 出差类型
	
	/**
	 * jingXiao checked is encoded as keHuLeiXing "1" and sent as style=1, style2=0; otherwise the
	 * flags are reversed.
	 */
	private CheckBox   jingXiao;
	private CheckBox   zhiYing;// 客户类型
	
	private EditText  daiLiRen;  //代理人
	private Button    xuanZhe,addListItem;
	
	private EditText  content;  //行程目的
	/**
	 * Form number read from the InitAsyncTask response and posted unchanged on submit; null until
	 * that response is parsed.
	 */
	private String    number;    //出差单号

	private Integer   itemNum=0;  //子列表个数
	private PopupWindow popupWindowYuanGong = null;
	private ListView   mlistView; 
	/**
	 * Employee search results shared by several parts of the screen: YuanGongInfoAsyncTask
	 * appends, MyAdapter reads, and clearYuanGongList and the row click clear. Each entry holds
	 * "name" and "id" strings.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Latest search task. A finished task that no longer equals this field discards its result, so
	 * a slow earlier query cannot overwrite a newer one.
	 */
	private YuanGongInfoAsyncTask yuanGongTask; // 最近一次员工查询

	/**
	 * The ten lists below are parallel: index i in each is one field of detail row i. Every remove
	 * and every loop touches them together, and kaiShiShiJians.size() is taken as the row count
	 * for all of them.
	 */
	private ArrayList<String> kaiShiShiJians = new ArrayList<String>(); // 开始时间
	private ArrayList<String> jieShuShiJians = new ArrayList<String>(); // 结束时间
	private ArrayList<String> chuFaDis = new ArrayList<String>();       // 出发地
	private ArrayList<String> muDiDis = new ArrayList<String>();        // 目的地
	private ArrayList<String> tianShus = new ArrayList<String>();      // 出差天数
	private ArrayList<String> gongLiShus = new ArrayList<String>();     // 公里数
	private ArrayList<String> faCheShiJians = new ArrayList<String>();  // 发车时间
	private ArrayList<String> jiaoTongGongJus = new ArrayList<String>();// 交通工具
	private ArrayList<String> chenCheShiJians = new ArrayList<String>();// 乘车时间
	private ArrayList<String> peiTongRens  = new ArrayList<String>();    //陪同人	
	/**
	 * Vehicle options parsed from the init response; while it is null the add-row button only
	 * shows a wait message.
	 */
	private String[] vehicle;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back_save, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menuBack) {
			back();
		} else if (itemId == R.id.menuSave) {
			// On a validation failure the event goes to the superclass without the confirm dialog;
			// isCanSubmit has already shown the reason.
			if (! isCanSubmit()) return super.onOptionsItemSelected(item);
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("保存后将直接提交流程审批，确定提交吗？")
			.setPositiveButton("是", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					try{
						// The progress dialog opened here is closed in the finally block of
						// AddAsyncTask.onPostExecute, whether or not the submit succeeds.
						ActivityUtil.showAlertDialog(ChuChaiAddActivity.this);
						new AddAsyncTask().execute();
					}catch(Exception e){
						LogUtil.logError(getClass().toString(), "提交失败", e);
						ToastUtil.show("提交失败");
					}
				}
			})  
			.setNegativeButton("否",   new DialogInterface.OnClickListener(){   
				public void onClick(DialogInterface dialog, int which){ 
				} 
			})
			.show();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void back() {
		// Starts the trip list screen with an empty argument map; used both by the back menu item
		// and after a successful submit.
		Class<ChuChaiGuanLiActivity> activityClass = ChuChaiGuanLiActivity.class;
		Map<String, String> args = new HashMap<String, String>();
		ActivityUtil.startActivityClean(this, activityClass, args);
	}
	
	/**
	 * 是否可以提交
	 */
	private Boolean isCanSubmit(){
		// Checks run in a fixed order and stop at the first failure, so the user sees one toast at
		// a time. The order is subject, trip type, customer type, purpose, at least one detail
		// row, then a role-dependent check.
		if(StringUtils.isEmpty(zhuTi.getText().toString())){
			ToastUtil.show("主题不能为空.");
			CommonsUtil.setFocus(zhuTi);
			return false;
		}
		if(!zhouBian.isChecked()&&!chuChai.isChecked()){
			ToastUtil.show("请选择出差类型!");
			return false;
		}
		if(!jingXiao.isChecked()&&!zhiYing.isChecked()){
			ToastUtil.show("请选择拜访客户类型!");
			return false;
		}
		if(StringUtils.isEmpty(content.getText().toString())){
			ToastUtil.show("行程目的不能为空。");
			return false;
		}
		 // Row count is read from kaiShiShiJians alone, relying on the parallel lists having equal
		 // sizes.
		 if(kaiShiShiJians.size()<=0){
		   ToastUtil.show("必须添加一条明细。");
		   return false;
		 }
		 // InitAsyncTask uses the same role test to choose initLiuCheng or initBuMen, so the
		 // completion check matches whichever setup ran.
		 if(CommonsUtil.isXiaoShouRenYuan()){
		   if(!jueSeShiFouWanCheng()){
			   return false;
		   }
		 }else{
		   if(!buMenShiFouWanCheng()){
			   return false;
		   }
		 }
		return true;
	}
	
	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_chu_chai_add;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			zhuTi         = (EditText) findViewById(R.id.zhuTi);
			zhouBian      = (RadioButton) findViewById(R.id.zhouBian_RB);
			chuChai       = (RadioButton) findViewById(R.id.chuChai_RB);
			jingXiao      = (CheckBox) findViewById(R.id.jingXiao_CB);
			zhiYing       = (CheckBox) findViewById(R.id.zhiYing_CB);
			daiLiRen	  = (EditText) findViewById(R.id.daiLiRen);	
			xuanZhe       = (Button) findViewById(R.id.xuanZhe);
			content	      = (EditText) findViewById(R.id.content);	
			
			// These listeners make the two checkboxes mutually exclusive. Clicking either one
			// checks it and unchecks the other, even if it was already checked, so after any click
			// exactly one is set.
			jingXiao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jingXiao.setChecked(true);
					zhiYing.setChecked(false);
				}
			});
			zhiYing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jingXiao.setChecked(false);
					zhiYing.setChecked(true);
				}
			});

			// A fresh start reads the form from intent extras, the same keys the add-row handler
			// below writes. A recreation reads from the bundle written by onSaveInstanceState.
			if(null == savedInstanceState){
   			// Images passed as picPathList are copied into the intent's fileList extra before
   			// initFileList(this) is called further down; an empty list is not copied.
   			if(getIntent().hasExtra("picPathList")){ 
    			ArrayList<String> chenlieImgs = getIntent().getStringArrayListExtra("picPathList");   			
    			if(chenlieImgs.size()>0){
    				getIntent().putStringArrayListExtra("fileList", chenlieImgs);
    			}
   			}
				if(getIntent().hasExtra("zhuTi")){
					zhuTi.setText(getIntent().getStringExtra("zhuTi"));
				}
				if(getIntent().hasExtra("content")){
					content.setText(getIntent().getStringExtra("content"));
				}
				if(getIntent().hasExtra("daiLiRen")){
					daiLiRen.setText(getIntent().getStringExtra("daiLiRen"));
				}
				// A missing or non-"1" extra falls through to the defaults: chuChai and zhiYing
				// checked.
				if(getIntent().hasExtra("chuChaiLeiXing")&&"1".equals(getIntent().getStringExtra("chuChaiLeiXing"))){
					zhouBian.setChecked(true);
					chuChai.setChecked(false);
				}else{
					zhouBian.setChecked(false);
					chuChai.setChecked(true);
				}
				if(getIntent().hasExtra("keHuLeiXing")&&"1".equals(getIntent().getStringExtra("keHuLeiXing"))){
					zhiYing.setChecked(false);
					jingXiao.setChecked(true);
				}else{
					zhiYing.setChecked(true);
					jingXiao.setChecked(false);
				}
				// Each list is replaced only when its extra is present; otherwise the empty list
				// from the field initializer stays.
				if(getIntent().hasExtra("kaiShiShiJians")){
					kaiShiShiJians = getIntent().getStringArrayListExtra("kaiShiShiJians");
				}
				if(getIntent().hasExtra("jieShuShiJians")){
					jieShuShiJians = getIntent().getStringArrayListExtra("jieShuShiJians");
				}
				if(getIntent().hasExtra("chuFaDis")){
					chuFaDis = getIntent().getStringArrayListExtra("chuFaDis");
				}
				if(getIntent().hasExtra("muDiDis")){
					muDiDis = getIntent().getStringArrayListExtra("muDiDis");
				}
				if(getIntent().hasExtra("tianShus")){
					tianShus = getIntent().getStringArrayListExtra("tianShus");
				}
				if(getIntent().hasExtra("gongLiShus")){
					gongLiShus = getIntent().getStringArrayListExtra("gongLiShus");
				}
				if(getIntent().hasExtra("faCheShiJians")){
					faCheShiJians = getIntent().getStringArrayListExtra("faCheShiJians");
				}
				if(getIntent().hasExtra("jiaoTongGongJus")){
					jiaoTongGongJus = getIntent().getStringArrayListExtra("jiaoTongGongJus");
				}
				if(getIntent().hasExtra("chenCheShiJians")){
					chenCheShiJians = getIntent().getStringArrayListExtra("chenCheShiJians");
				}
				if(getIntent().hasExtra("peiTongRens")){
					peiTongRens = getIntent().getStringArrayListExtra("peiTongRens");
				}
				
				LogUtil.logDebug("明细数=", ""+itemNum);
			}else{
				zhuTi.setText(savedInstanceState.getString("zhuTi"));
				daiLiRen.setText(savedInstanceState.getString("daiLiRen"));
				content.setText(savedInstanceState.getString("content"));
				// onSaveInstanceState writes the type keys only when zhouBian or jingXiao was
				// checked. An absent key therefore leaves the buttons as the layout set them, and
				// the else branches run only for a non-empty value other than "1".
				if(!StringUtils.isEmpty(savedInstanceState.getString("chuChaiLeiXing"))){
				if("1".equals(savedInstanceState.getString("chuChaiLeiXing"))){
					zhouBian.setChecked(true);
					chuChai.setChecked(false);
				}else{
					zhouBian.setChecked(false);
					chuChai.setChecked(true);
				  }
				}
				if(!StringUtils.isEmpty(savedInstanceState.getString("keHuLeiXing"))){
				if("1".equals(savedInstanceState.getString("keHuLeiXing"))){
					zhiYing.setChecked(false);
					jingXiao.setChecked(true);
				}else{
					zhiYing.setChecked(true);
					jingXiao.setChecked(false);
				}
				}

			  // onSaveInstanceState writes every one of these keys, and each restored list
			  // replaces the field list as a whole.
			  kaiShiShiJians = savedInstanceState.getStringArrayList("kaiShiShiJians");
			  jieShuShiJians = savedInstanceState.getStringArrayList("jieShuShiJians");
			  chuFaDis       = savedInstanceState.getStringArrayList("chuFaDis");
			  muDiDis        = savedInstanceState.getStringArrayList("muDiDis");
			  tianShus       = savedInstanceState.getStringArrayList("tianShus");
			  gongLiShus     = savedInstanceState.getStringArrayList("gongLiShus");
			  faCheShiJians  = savedInstanceState.getStringArrayList("faCheShiJians");
			  jiaoTongGongJus= savedInstanceState.getStringArrayList("jiaoTongGongJus");
			  chenCheShiJians= savedInstanceState.getStringArrayList("chenCheShiJians");
			  peiTongRens    = savedInstanceState.getStringArrayList("peiTongRens");
			  ArrayList<String> chenlieImgs = savedInstanceState.getStringArrayList("picPathList"); 
  			if(chenlieImgs.size()>0){
  				getIntent().putStringArrayListExtra("fileList", chenlieImgs);
  			}
			}
			// Row views are built only after the lists have been filled from extras or the bundle,
			// so the rows show the restored data.
			initListItemLayout();
			initListItem();
			initFileList(this);
			addListItem = (Button) findViewById(R.id.addListItem);
			addListItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// vehicle is set only in InitAsyncTask.onPostExecute, so this gate holds
						// until the init request has answered with a vehicle key.
						if(vehicle==null){
							ToastUtil.show("正在加载，请稍后...");
						}else{
						// The whole form travels in extras under the keys that initActivity reads
						// on a fresh start, with vehicle passed as the parsed option array.
						Intent intent = new Intent(ChuChaiAddActivity.this, ChuChaiListAddActivity.class); 
				        intent.putStringArrayListExtra("picPathList", picPathList);
						intent.putExtra("zhuTi", zhuTi.getText().toString());
						if(zhouBian.isChecked()){							
							intent.putExtra("chuChaiLeiXing", "1");
						}else{
							intent.putExtra("chuChaiLeiXing", "0");
						}
						if(jingXiao.isChecked()){							
							intent.putExtra("keHuLeiXing", "1");
						}else{
							intent.putExtra("keHuLeiXing", "0");
						}
						intent.putExtra("daiLiRen", daiLiRen.getText().toString());
						intent.putExtra("content",  content.getText().toString());
						intent.putExtra("vehicle",  vehicle);
						
						intent.putStringArrayListExtra("kaiShiShiJians", kaiShiShiJians);
						intent.putStringArrayListExtra("jieShuShiJians", jieShuShiJians);
						intent.putStringArrayListExtra("chuFaDis",  	 chuFaDis);	 
						intent.putStringArrayListExtra("muDiDis",  		 muDiDis);		 
						intent.putStringArrayListExtra("tianShus",       tianShus);	 
						intent.putStringArrayListExtra("gongLiShus",     gongLiShus);
						intent.putStringArrayListExtra("faCheShiJians",  faCheShiJians); 
						intent.putStringArrayListExtra("jiaoTongGongJus",jiaoTongGongJus);
						intent.putStringArrayListExtra("chenCheShiJians",chenCheShiJians);
						intent.putStringArrayListExtra("peiTongRens",    peiTongRens);
						setIntentRoleParam(intent);
						ActivityUtil.startActivityClean(ChuChaiAddActivity.this, intent);
						}
					}catch(Exception e){
						String msg = "添加失败。";
						LogUtil.logError(getClass().toString(), msg, e);
						ToastUtil.show(msg);
					}
				}
			});
			
			// Shown before InitAsyncTask starts and closed in its onPostExecute finally block.
			ActivityUtil.showAlertDialog(ChuChaiAddActivity.this);
			// Must run after xuanZhe is looked up above, because initYuanGong attaches the picker
			// listener to that button.
			initYuanGong();
			new InitAsyncTask().execute();
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(ChuChaiAddActivity.this, "初始化失败");
		}

	}

	/**
	 * 生成明细子列表
	 */
	private void initListItem(){
		// The first view is a header built from the same row layout, with a tinted background and
		// its delete button hidden; real rows follow, one per index of kaiShiShiJians.
		View viewHead = getLayoutInflater().inflate(R.layout.view_chu_chai_add_item,null);
		viewHead.setBackgroundColor(getResources().getColor(R.color.blue_qian));
		Button b0 = (Button) viewHead.findViewById(R.id.shanChu);  
		b0.setVisibility(View.GONE);
		addListItem(viewHead);
		
		for (int i = 0; i < kaiShiShiJians.size(); i++) {
			// idx is captured per row. The delete handler removes that index from all ten lists,
			// then clears and rebuilds every row view so each handler is bound to its new index.
			final int idx = i;
			View view = getLayoutInflater().inflate(R.layout.view_chu_chai_add_item,null);
			final Button b = (Button) view.findViewById(R.id.shanChu);  
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						new android.app.AlertDialog.Builder(ChuChaiAddActivity.this)
						.setTitle("提示")
						.setMessage("删除后不可再恢复，确定删除吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								try{
									kaiShiShiJians.remove(idx);
									jieShuShiJians.remove(idx);
									chuFaDis.remove(idx);
									muDiDis.remove(idx);
									tianShus.remove(idx);
									gongLiShus.remove(idx);
									faCheShiJians.remove(idx);
									jiaoTongGongJus.remove(idx);
									chenCheShiJians.remove(idx);
									peiTongRens.remove(idx);
									// A full rebuild is needed because the other rows' captured
									// idx values go stale after a remove. For example, deleting
									// row 0 of three shifts rows 1 and 2 down to 0 and 1, and the
									// rebuild rebinds their buttons to those indices.
									removeAllListItemView();
									initListItem();
								}catch(Exception e){
									LogUtil.logError(getClass().toString(), "删除失败", e);
									ToastUtil.show("删除失败");
								}
							}
						})  
						.setNegativeButton("否",   new DialogInterface.OnClickListener(){   
							public void onClick(DialogInterface dialog, int which){ 
							} 
						})
						.show();
					}catch(Exception e){
						LogUtil.logError(getClass().toString(), "删除失败", e);
						ToastUtil.show("删除失败");
					}
				}  
			});
			// Each text view shows the value at the same index i of its own list, so every list
			// must hold more than i entries.
			TextView kaiShiShiJian = (TextView) view.findViewById(R.id.kaiShiShiJian);  
			kaiShiShiJian.setText(kaiShiShiJians.get(i));  
			
			TextView jieShuShiJian = (TextView) view.findViewById(R.id.jieShuShiJian);  
			jieShuShiJian.setText(jieShuShiJians.get(i));  
			
			TextView chuFaDi = (TextView) view.findViewById(R.id.chuFaDi);  
			chuFaDi.setText(chuFaDis.get(i));  
			
			TextView muDiDi = (TextView) view.findViewById(R.id.muDiDi);  
			muDiDi.setText(muDiDis.get(i)); 

			TextView tianShu = (TextView) view.findViewById(R.id.tianShu);  
			tianShu.setText(tianShus.get(i));
			
			TextView gongLiShu = (TextView) view.findViewById(R.id.gongLiShu);  
			gongLiShu.setText(gongLiShus.get(i)); 

			TextView faCheShiJian = (TextView) view.findViewById(R.id.faCheShiJian);  
			faCheShiJian.setText(faCheShiJians.get(i));
			
			TextView jiaoTongGongJu = (TextView) view.findViewById(R.id.jiaoTongGongJu);  
			jiaoTongGongJu.setText(jiaoTongGongJus.get(i));
			
			TextView chengCheShiJian = (TextView) view.findViewById(R.id.chenCheShiJian);  
			chengCheShiJian.setText(chenCheShiJians.get(i));
			
			TextView peiTongRen = (TextView) view.findViewById(R.id.peiTongRen);  
			peiTongRen.setText(peiTongRens.get(i));
			
			addListItem(view);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initYuanGong(){
		try {
			// Views and listeners are wired only while no popup has been created. Each press of
			// xuanZhe then builds a new popup around the same inflated view.
			if (null == popupWindowYuanGong) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (View) inflater.inflate(R.layout.list_yuan_gong_item, null);

				nameView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteContent);
				mlistView = (ListView) view.findViewById(R.id.listInfo);	
                //------员工
				xuanZhe.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						// Opens the popup, empties the previous results and starts a query with an
						// empty name.
						popupWindowYuanGong = createNewPopupWindow(view);
						showPopupWindow(popupWindowYuanGong);
						clearYuanGongList();
						yuanGongTask = new YuanGongInfoAsyncTask();
						yuanGongTask.execute("");
					}
				});

				nameView.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						// Each edit clears the results and starts a fresh query. Reassigning
						// yuanGongTask makes any still-running earlier query ignore its own
						// result.
						clearYuanGongList();
						String serachName = nameView.getText().toString();
						yuanGongTask = new YuanGongInfoAsyncTask();
						yuanGongTask.execute(serachName);
					}
				});

			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(ChuChaiAddActivity.this, "初始化失败");
		}
	}
	
	private void clearYuanGongList() {
		// The adapter is notified after clearing so the ListView does not keep a row count larger
		// than the emptied list. No adapter exists until the first result arrives.
		if (list != null) {
			list.clear();
		}
		if (mlistView.getAdapter() != null) {
			((BaseAdapter) mlistView.getAdapter()).notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("zhuTi", zhuTi.getText().toString());
		outState.putString("daiLiRen", daiLiRen.getText().toString());
		outState.putString("content", content.getText().toString());
		// Type codes are stored only as "1"; the restore path leaves the buttons unchanged when a
		// key is missing.
		if(zhouBian.isChecked()){							
			outState.putString("chuChaiLeiXing", "1");
		}
		if(jingXiao.isChecked()){							
			outState.putString("keHuLeiXing", "1");
		}
		// setIntentRoleParam is applied to the activity's own intent here, as it is to the
		// outgoing intent in the add-row handler.
		Intent intrent = getIntent();
		setIntentRoleParam(intrent);
		outState.putStringArrayList("kaiShiShiJians", kaiShiShiJians);
		outState.putStringArrayList("jieShuShiJians", jieShuShiJians);
		outState.putStringArrayList("chuFaDis", chuFaDis);
		outState.putStringArrayList("muDiDis",  muDiDis);
		outState.putStringArrayList("tianShus", tianShus);
		outState.putStringArrayList("gongLiShus", gongLiShus);
		outState.putStringArrayList("faCheShiJians", faCheShiJians);
		outState.putStringArrayList("jiaoTongGongJus", jiaoTongGongJus);
		outState.putStringArrayList("chenCheShiJians", chenCheShiJians);
		outState.putStringArrayList("peiTongRens", peiTongRens);
		// picPathList is read back under the same key on recreation and copied into the fileList
		// extra.
		outState.putStringArrayList("picPathList", picPathList);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 保存并提交流程
	 */
	private class AddAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// Posts the header fields, the type codes and toType "toSubmit", then one set of
				// row parameters per detail row.
				HttpPostUtil httpPostUtil = new HttpPostUtil("/app/daily/businesstrip/businesstrip-add.action");
				httpPostUtil.addTextParameter("title", zhuTi.getText().toString());
				httpPostUtil.addTextParameter("daili", daiLiRen.getText().toString());
				httpPostUtil.addTextParameter("content", content.getText().toString());
				httpPostUtil.addTextParameter("number", number);
				// The customer type becomes a pair of flags that are always opposite: style=1 with
				// style2=0 for jingXiao, otherwise style=0 with style2=1.
				if(jingXiao.isChecked()){
					httpPostUtil.addTextParameter("style", "1");
					httpPostUtil.addTextParameter("style2", "0");
				}else{
					httpPostUtil.addTextParameter("style", "0");
					httpPostUtil.addTextParameter("style2", "1");
				}
				if(zhouBian.isChecked()){
					httpPostUtil.addTextParameter("busType", "1");
				}else{
					httpPostUtil.addTextParameter("busType", "0");
				}
				httpPostUtil.addTextParameter("toType", "toSubmit");
				// Rows are sent as repeated parameters with the same names in index order, so
				// values line up by position across names. With two rows, beginDate appears twice,
				// the first row's value first.
				for (int i = 0; i < kaiShiShiJians.size(); i++) {
					httpPostUtil.addTextParameter("beginDate", kaiShiShiJians.get(i).toString());
					httpPostUtil.addTextParameter("endDate", jieShuShiJians.get(i).toString());
					httpPostUtil.addTextParameter("starting", chuFaDis.get(i).toString());
					httpPostUtil.addTextParameter("destination", muDiDis.get(i).toString());
					httpPostUtil.addTextParameter("dianDays", tianShus.get(i).toString());
					httpPostUtil.addTextParameter("kms", gongLiShus.get(i).toString());
					httpPostUtil.addTextParameter("startTime", faCheShiJians.get(i).toString());
					httpPostUtil.addTextParameter("vehicle", jiaoTongGongJus.get(i).toString());
					httpPostUtil.addTextParameter("ridingTime", chenCheShiJians.get(i).toString());
					httpPostUtil.addTextParameter("esccort", peiTongRens.get(i).toString());
				}
				setLiuChengParam(httpPostUtil, "fileName");
				return httpPostUtil.send();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(ChuChaiAddActivity.this, resultStr);
				// Stops on a missing JSON object or a non-success reply, leaving the user on the
				// form; only a good reply navigates back.
				if (null == json) return;
				if (!JsonUtils.isReturnRight(ChuChaiAddActivity.this, json)) return;
				back();
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "保存失败", e);
				ToastUtil.show("保存失败");
			} finally {
				// Runs in every outcome, closing the dialog opened before execute.
				ActivityUtil.closeAlertDialog();
			}
		}
	}
	
	/**
	 * 页面初始化
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
					// Requests the add-form setup with an empty parameter map.
					result = HttpUtils.httpPost("/app/daily/businesstrip/businesstrip-add-ui.action", new HashMap<String, String>());
				LogUtil.logDebug(result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				super.onPostExecute(resultStr);
				JSONObject json = JsonUtils.getJSONObject(ChuChaiAddActivity.this, resultStr);
				if (null == json) return;
				if (!JsonUtils.isReturnRight(ChuChaiAddActivity.this, json)) return;
				// number is read before vehicle. Because JSONObject.get throws on a missing key, a
				// reply without number skips everything after it, including the role setup.
				number = json.get("number").toString();
				
				if(json.has("vehicle")){
				// Turns the vehicle string into an array in three steps: delete every double
				// quote, drop the first and last character, then split on commas. For example
				// ["A","B"] becomes [A,B], then A,B, then {"A","B"}.
				String value =  (String) json.getString("vehicle");
				//过滤"(双引号)
				Pattern pattern = Pattern.compile("\"");
				Matcher m = pattern.matcher(value);
				StringBuffer sb = new StringBuffer();
				boolean result1 = m.find();
				while (result1) { 
					m.appendReplacement(sb, "");
					result1 = m.find();
				}
				value=m.appendTail(sb).toString();
				//去掉字符串开始和末尾的括号
				value=value.substring(1, value.length()-1);
				//拆成数组
				vehicle = value.split(",");
				}
				
				// The role decides which inherited setup consumes the response; isCanSubmit
				// applies the matching completion check.
				if (CommonsUtil.isXiaoShouRenYuan()) {
						initLiuCheng(json);
				} else
				{
					initBuMen(json);
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "初始化失败", e);
				ToastUtil.show(ChuChaiAddActivity.this, "初始化失败。");
			} finally {
				// Closes the dialog opened in initActivity in every outcome.
				ActivityUtil.closeAlertDialog();
			}
		}
	}

	/**
	 * 员工自动补全
	 */
	private class YuanGongInfoAsyncTask extends	AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String url = "/app/common/common/employee-all.action";
				HashMap<String, String> args = new HashMap<String, String>();
				// The search text is sent as "name"; the select button passes an empty string.
				if (params.length > 0) {
					args.put("name", params[0]);
				}
				result = HttpUtils.httpPost(url, args);
				LogUtil.logDebug("ChuChariAddActivity...", result);
			} catch (Exception e) {
				Log.e(getClass().toString(), "初始化失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// Drops the result of any task that a newer query has replaced.
				if (this != yuanGongTask) return;
				JSONObject json = JsonUtils.getJSONObject(ChuChaiAddActivity.this, result);
				if (!JsonUtils.isReturnRight(ChuChaiAddActivity.this, json))	return;
				JSONArray objArray = json.getJSONArray("list");
				// Appends to list, which the starter of this task cleared beforehand. A new
				// adapter is then set so the ListView reloads.
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject obj = objArray.optJSONObject(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("name", obj.getString("name"));
					item.put("id", obj.getString("id"));
					list.add(item);
				}
				mlistView.setAdapter(new MyAdapter());
			}catch (Exception e) {
				Log.e(getClass().toString(), "初始化错误。", e);
			}
		}
	}

	
	/**
	 * Lists the shared search results by name; tapping a row copies that name into the agent
	 * field.
	 */
	private class MyAdapter extends BaseAdapter {

		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// New row views cache their title and clickable container as tags keyed by view id, so
			// a recycled view skips the lookups.
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(),R.layout.list_tong_shi, null);
				convertView.setTag(R.id.tongShiMainTitle,convertView.findViewById(R.id.tongShiMainTitle));
				convertView.findViewById(R.id.woDeTongShiMainList);
				convertView.setTag(R.id.woDeTongShiMainList,convertView.findViewById(R.id.woDeTongShiMainList));
			}
			final Map<String, Object> map = list.get(position);
			((TextView) convertView.getTag(R.id.tongShiMainTitle)).setText(map.get("name").toString());
			   View  listLayout =  (View) convertView.getTag(R.id.woDeTongShiMainList);
			   // The listener is set again on every bind, so a recycled view acts on the map for
			   // its current position.
			   listLayout.setOnClickListener(new OnClickListener() {
				   public void onClick(View v) {
					   // Copies the name into daiLiRen, empties the shared results and dismisses
					   // the popup.
					   if (popupWindowYuanGong != null) {
						   daiLiRen.setText(map.get("name").toString());
							list.clear();
							popupWindowYuanGong.dismiss();
					   }
				   }
			   });
			return convertView;
		}
	}

	}
