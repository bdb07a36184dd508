/*
 * Runs a paged list inside a pull-to-refresh list view. A footer under the list switches between a
 * progress row and a text button, and each page comes from the AsyncTask that a subclass returns
 * from getAsyncTask. initPullListView wires the pull gesture and the last-item-visible event, then
 * initListView builds the footer and starts the first load. When a load finishes, the caller uses
 * refreshFinish, finishLoading and finishPullRefresh to append rows to the shared data list, store
 * paging numbers from the JSON and update the footer. The isLoading and isLast flags gate further
 * page requests, and initToFirstPage resets them before a refresh or a new search.
 */
package com.bririto.core.fragment;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririto.core.R;
import com.bririto.core.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下拉刷新、上拉加载基类
 */
public abstract class BasePullFragment extends BaseFragment{
	//**************************上拉加载*********************************
	protected BaseAdapter adapter;
	/**
	 * Shared by every view added into the footer; initListView gives it 6-pixel top and bottom
	 * margins.
	 */
	protected LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * The footer is checked for these view ids with findViewById to tell whether it currently
	 * holds the progress row or the button.
	 */
	protected final static int PROCESS_BAR_ID = 20090808;
	protected final static int PROCESS_BUTTON_ID = 20090809;
	private TextView button;
	private LinearLayout layout;
	private LinearLayout progressLayout;
	private LinearLayout loadingLayout;
	/**
	 * False until the first initListView call; after that, a rebuilt footer shows the button from
	 * the stored isLastPage instead of starting another load.
	 */
	private Boolean isCreate = false ;
	/**
	 * Last-page flag as received from the server, where "1" means no more pages.
	 */
	private String isLastPage = "0";
	/**
	 * Starts true, so no load-more request fires before the first page has finished; initPull
	 * checks it together with isLast.
	 */
	private Boolean isLoading = true ;
	private Boolean isLast = false ;
	protected String noMoreMsg ; 
	/**
	 * 根据是否是最后一页，来更新显示显示更多按钮显示"已加载全部"的按扭。在要显示更多区域数据区域完成后调用
	 * @param isLastPageArgs "1"表示最后一页
	 * @param noDataMsg 最后一页时按钮显示的文字
	 */
	public void initButtonInfo(String isLastPageArgs, String noDataMsg){
		isLastPage  = isLastPageArgs;
		// Any value other than "1" takes the else branch and offers a further page.
		if(isLastPage.equals("1")){
			isLast = true ;
			button.setText(noDataMsg);
			// The click listener is replaced with a no-op, so a tap on the final message starts no
			// request.
			button.setOnClickListener(new  View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					/*最后一页时按钮不响应点击。*/
				}
			});
		}else{
			button.setText("显示更多");
			button.setOnClickListener(new  View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					Log.e(getClass().toString(), "点击");
					// Marks a request as running so that initPull, reached from the
					// last-item-visible event, cannot start a second one.
					isLoading = true ;
					layout.removeView(button);
					layout.addView(progressLayout, mLayoutParams);
					// A fresh task is taken on each click, since an AsyncTask instance can be
					// executed only once.
					getAsyncTask().execute("");
				}
			});
		}
		// If the progress row is showing, a load has just ended, so it is swapped for the button;
		// if the button is already shown, nothing is added twice.
		if(layout.findViewById(BasePullFragment.PROCESS_BAR_ID) != null){
			layout.removeView(progressLayout);
			layout.addView(button,mLayoutParams);
		}
	}
	
	/**
	 * Uses the default all-loaded text.
	 */
	public void initButtonInfo(String isLastPageArgs){
		initButtonInfo( isLastPageArgs, "已加载全部");
	}


	/**
	 * Builds the footer, puts it under list and attaches adapter; only the first call runs task to
	 * fetch a page.
	 */
	public void initListView(ListView list,AsyncTask<String, ?, ?> task, BaseAdapter adapter, Integer textColorId) {
		// Runs on every call but always sets the same values, so repeated calls leave the margins
		// unchanged.
		this.mLayoutParams.setMargins(0, 6, 0, 6);
		
		layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);

		// The button is recreated on each call, unlike progressLayout, which is built once and
		// reused when the view is recreated.
		button = new TextView(getActivity());
		button.setId(PROCESS_BUTTON_ID);
		button.setTextColor( getResources().getColor(textColorId ));
		
		if( ! isCreate ){
			Log.e("第一次创建","第一次创建");
			progressLayout = new LinearLayout(getActivity());
			progressLayout.setId( BasePullFragment.PROCESS_BAR_ID);
			ProgressBar progressBarInner = new ProgressBar(getActivity());
			// Gives the label a fixed height of 40 pixels and weight 1, so it takes the width left
			// beside the spinner.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 40, 1);
			lp.gravity = Gravity.CENTER_VERTICAL;
			
			progressLayout.addView(progressBarInner);
			
	        TextView progressText = new TextView(getActivity());
	        progressText.setTextColor( getResources().getColor(textColorId) );
	        progressText.setText(getResources().getString(R.string.common_process_text));
	        progressText.setLayoutParams(lp);
	        progressText.setGravity(Gravity.LEFT| Gravity.CENTER);
	
	        progressLayout.addView(progressText);
	        // On the first creation the footer stacks its children vertically, replacing the
	        // horizontal setting made above.
	        layout.setOrientation(LinearLayout.VERTICAL);
	        layout.addView(progressLayout,mLayoutParams);
	        
	        // The first page is requested only here, and isCreate keeps later calls from loading
	        // again.
	        task.execute("");
	        isCreate = true ;
		}else{
			Log.e("不是第一次创建","不是第一次创建");
			// On later calls the button takes its text and click action from the stored
			// isLastPage, so the footer matches the last known paging state without a request.
			initButtonInfo(isLastPage);
			layout.addView(button,mLayoutParams);
		}
        loadingLayout = new LinearLayout(getActivity());
        // Lets a subclass hide the whole footer before it is built.
        if(! isShowButtonMsg){
        	loadingLayout.setVisibility(View.GONE);
        }
        loadingLayout.addView(layout, mLayoutParams);
        loadingLayout.setGravity(Gravity.CENTER);
        list.addFooterView(loadingLayout);
        list.setAdapter(adapter);
        this.adapter = adapter;
        // isCreate is true by this point on every call, so the list always redraws from data.
        if (isCreate) adapter.notifyDataSetChanged();
    }
	
	public void finishLoading(JSONObject json, List<Map<String, Object>> newList, String noMoreDataMsg)
			throws NumberFormatException, JSONException {
		if(json.has("isLastPage")){
			initButtonInfo(json.getString("isLastPage") );
		}else{
			initButtonInfo( "1", "已加载全部");
		}
		if(json.has("startOfPage")){
			// The value goes through toString before parseInt, so a JSON number 3 and a string "3"
			// both give 3; a non-numeric value throws NumberFormatException to the caller.
			this.startOfPage = Integer.parseInt(json.get("startOfPage").toString());
		}
		if(json.has("toPage")){
			this.toPage = Integer.parseInt(json.get("toPage").toString());
		}
		// Rows are appended only when data, newList and adapter all exist; a null newList leaves
		// the list unchanged but still ends the load.
		if(data != null && newList != null && adapter != null){
			data.addAll(newList);
			if (!data.isEmpty() && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// Clearing isLoading lets the next last-item-visible event request another page.
		isLoading = false ;
		// An empty list overrides the footer with the no-data text and sets isLast, which blocks
		// further loads.
		if(data == null || data.size() <= 0){
			initButtonInfo( "1", "暂无数据");
		}
	}
	
	public void finishLoading(JSONObject json, List<Map<String, Object>> newList)
			throws NumberFormatException, JSONException {
		finishLoading( json, newList, "已加载全部");
	}
	
	/**
	 * Starts task only when no request is running and the last page has not been reached;
	 * otherwise the task is never executed.
	 */
	public void initPull(AsyncTask<String, ?,?> task){
		if(! isLoading && ! isLast){
			isLoading = true ;
			layout.removeView(button);
			layout.addView(progressLayout, mLayoutParams);
			task.execute("");
		}
	}
	
	/**
	 * 初始化查询回到第一页
	 */
	public void initToFirstPage(){
		// Resets paging to page 1 and sets isRefresh, so refreshFinish clears data when the first
		// new page arrives; isLoading stays true until finishLoading.
		this.isLastPage = "0" ;
		this.isLoading = true ;
		this.isLast = false ;
		this.toPage = 1;
		this.startOfPage=0;
		this.isRefresh = true ;
	}
	
	public void refreshFinish(){
		// Clears data only once after a reset, and must run before finishLoading appends the new
		// rows, or the new page would be wiped as well.
		if(isRefresh){
			isRefresh = false ;
			data.clear();
		}
	}
	//****************************加载页面公共代码***********************
    protected PullToRefreshListView mPullRefreshListView;
	/**
	 * toPage and startOfPage are overwritten from each reply in finishLoading; SearchPullFragment
	 * sends toPage and pageSize with each request.
	 */
	protected Integer toPage = 1;
	protected Integer startOfPage = 0;
	protected Integer pageSize = 20;
	/**
	 * The rows the adapter shows; finishLoading appends to it, and clearData and refreshFinish
	 * empty it.
	 */
	protected List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	protected Boolean isRefresh = false;
	
	
	public void initPullListView( View view, 
			BaseAdapter adapter,int pullRefreshListId ,Integer textColorId){
		// The pull-to-refresh view is found by id, its two listeners are wired, and its inner
		// ListView goes to initListView with a fresh task.
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(pullRefreshListId);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The refresh header shows the time of this pull as an abbreviated date and time.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
                // Rows and button text are cleared before the page-1 request, so the old rows
                // disappear at once.
                clearData();

                initToFirstPage();
                getAsyncTask().execute();
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            	// A new task object is made each time the bottom is reached; initPull decides
            	// whether it runs.
            	initPull(getAsyncTask());
            }
        });
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        
        initListView( actualListView,  getAsyncTask(), adapter, textColorId);
	}
	
	public void initPullListView( View view, 
			BaseAdapter adapter,int pullRefreshListId){
		// The footer text colour defaults to the platform white.
		initPullListView( view,adapter, pullRefreshListId, android.R.color.white);
	}
	
	public void finishPullRefresh(){
		// Does nothing if initPullListView has not run.
		if(mPullRefreshListView != null){
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	
	/**
	 * Read when initListView builds the footer; later changes go through isShowBottomMsg.
	 */
	protected Boolean isShowButtonMsg = true ;
	protected void isShowBottomMsg(Boolean isShow){
		this.isShowButtonMsg = isShow ;
		if( isShowButtonMsg ){
			if(loadingLayout != null)
				loadingLayout.setVisibility(View.VISIBLE);
		}else{
			if(loadingLayout != null)
				loadingLayout.setVisibility(View.GONE);
		}
	}
	protected void showProcess(){
		// Swaps the button for the progress row only if the row is not already shown, then makes
		// the footer visible.
		if(layout.findViewById(BasePullFragment.PROCESS_BAR_ID) == null){
			layout.removeView(button);
			layout.addView(progressLayout,mLayoutParams);
		}
		isShowBottomMsg(true);
	}
	@Override
	protected void closeProcess(){
		// Checks for the button's id rather than the progress id, so the button is added whenever
		// it is absent, even when neither view is in layout.
		if(layout.findViewById(BasePullFragment.PROCESS_BUTTON_ID) == null){
			layout.removeView(progressLayout);
			layout.addView(button,mLayoutParams);
		}
		isShowBottomMsg(true);
	}
	
	protected void clearData(){
		// Does nothing until an adapter is attached, which also means initListView has built the
		// button.
		if(data != null && adapter != null){
			data.clear();
			adapter.notifyDataSetChanged();
			button.setText("");
		}
	}

	protected Map<String, String> argsSearch = new HashMap<String, String>();
	/**
	 * 查询数据，查询后将显示进度条。
	 */
	public void search(Map<String, String> argsFrom) {
		try{
			this.clearData();
			showProcess();
			// When a different map is passed, the old one is emptied before it is replaced;
			// passing the same map keeps its entries.
			if(argsSearch != argsFrom){
				argsSearch.clear();
			}
			argsSearch = argsFrom;
			this.initToFirstPage();
			getAsyncTask().execute();
		}catch(Exception e){
			// Any exception is logged and not rethrown, so the caller sees no error.
			LogUtil.logError(getClass().toString(), "查询错误", e);
		}
	}
	
	public Map<String, String> getArgsSearch() {
		return argsSearch;
	}

	/**
	 * Must return a new, unexecuted task on every call, because callers execute the result
	 * straight away.
	 */
	public abstract AsyncTask<String, ?, ?> getAsyncTask() ;	

}
