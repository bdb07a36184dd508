/*
 * Hosts three tabs, each holding a fragment that accepts a search map, and drives them from the
 * action-bar menu. initActivity adds the tabs in a fixed order, so indices 0, 1 and 2 map to the
 * regular, irregular and entry fragments, and the menu handlers branch on the inherited currentTab
 * using the same indices. The add item opens a per-tab creation screen after a role check. The
 * search item lazily builds one popup per tab from a shared search layout, caches it in a field,
 * and on submit passes the entered text to that tab's fragment. onDestroy dismisses whichever
 * popups were built.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TableRow;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.ChangYongActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 市场费用
 */
public class ShiChangFeiYongActivity extends BaseMenuSherlockActionBar {
    /**
     * 常规促销
     */
    public static final String TAB_CHANG_GUI = "0";
    /**
     * 非常规促销
     */
    public static final String TAB_FEI_CHANG_GUI = "1";
    /**
     * 进场
     */
    public static final String TAB_JIN_CHANG = "2";

    /**
     * Read by the search popups' click handlers, which call search on the fragment of the matching
     * tab; reassigned from getTabFragment once the tab host is finished.
     */
    private ChangGuiShenQingFragment changGuiFragment;
    private FeiChangGuiShenQingFragment feiChangGuiFragment;
    private JinChangShenQingFragment jinChangFragment;
    /**
     * Holds the most recently inflated search layout; each window builder overwrites it before
     * passing it to createNewPopupWindow, so after several windows exist it refers only to the
     * last one inflated.
     */
    private View view;


    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_liu_cheng_ren_wu;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            // Tabs are built only when the base reports them as not yet set up; otherwise a saved
            // state goes to loadTabHost, and with no saved state nothing is done.
            if (!isInitTab()) {
                initTabHost();

                // The order of the addTabItem calls fixes the tab indices (regular 0, irregular 1,
                // entry 2) that the currentTab checks in onOptionsItemSelected rely on; each call
                // passes the same text for both label arguments.
                changGuiFragment = new ChangGuiShenQingFragment();
                addTabItem("常规促销", "常规促销", changGuiFragment);
                feiChangGuiFragment = new FeiChangGuiShenQingFragment();
                addTabItem("非常规促销", "非常规促销", feiChangGuiFragment);
                jinChangFragment = new JinChangShenQingFragment();
                addTabItem("进场", "进场", jinChangFragment);

                // Closes tab setup once all three tabs are added; each lookup that follows passes
                // a new fragment with its index 0, 1 or 2 and keeps whatever instance
                // getTabFragment returns, so later search calls target that instance.
                finishInitTabHost();
                // After a recreation the searches must reach the tabs the pager restored.
                changGuiFragment = getTabFragment(0, changGuiFragment);
                feiChangGuiFragment = getTabFragment(1, feiChangGuiFragment);
                jinChangFragment = getTabFragment(2, jinChangFragment);
            } else if (savedInstanceState != null) {
                // Reached only when the tabs already exist; with a null saved state they are left
                // as they are.
                loadTabHost(savedInstanceState);
            }
        } catch (Exception e) {
            // Any setup failure is logged and shown as a toast rather than rethrown, so the
            // activity stays open even if some tabs or fragment fields were never assigned.
            LogUtil.logError(this.getClass().toString(), "初始化失败。", e);
            ToastUtil.show("初始化失败");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // One menu resource supplies the add, search and back items handled below; the method
            // returns true even after a caught inflation failure.
            getSupportMenuInflater().inflate(R.menu.back_add_search, menu);
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "初始化菜单出错", e);
            ToastUtil.show("初始化菜单出错");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            int id = item.getItemId();
            if (id == R.id.menuAdd) {
                // The role check guards only the add item; on refusal a toast is shown and the
                // method returns early with the same super result it returns at the end.
                if(!CommonsUtil.isXiaoShouRenYuan()){
                    ToastUtil.show("很抱歉，只有销售人员才能使用该功能");
                    return super.onOptionsItemSelected(item);
                }

                // The map stays empty for tabs 0 and 1; only the entry tab adds a currentTab value
                // of "2" before starting its screen.
                Map<String ,String> args = new HashMap<String ,String>();
                if(currentTab==0){
                    ActivityUtil.startActivityClean(ShiChangFeiYongActivity.this, ChangGuiAddActivity.class,args);

                }else if(currentTab==1){
                    ActivityUtil.startActivityClean(ShiChangFeiYongActivity.this, FeiChangGuiAddActivity.class,args);

                }else if(currentTab==2){
                    args.put("currentTab","2");
                    ActivityUtil.startActivityClean(ShiChangFeiYongActivity.this, JinChangAddNewActivity.class,args);
                }

            } else if (id == R.id.menuSearch) {
                // Each tab opens its own cached popup; a currentTab outside 0 to 2 does nothing.
                if(currentTab==0){
                     showChangGuiSearchWindow();

                }else if(currentTab==1){
                    showFeiChangGuiSearchWindow();

                }else if(currentTab==2){
                    showJinChangSearchWindow();
                }

            } else if (id == R.id.menuBack) {
                // Back starts the parent screen through startActivityClean with a null argument
                // map instead of calling finish on this activity.
                ActivityUtil.startActivityClean(ShiChangFeiYongActivity.this, ChangYongActivity.class, null);
            }
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }
        // Both the normal path and the caught-exception path end here with the super result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created on the first search from tab 0 and reused afterwards, so typed criteria stay between
     * openings until cleared.
     */
    private PopupWindow popupWindowChangGui = null;
    /**
     * number, title, startDate and endDate belong only to the tab 0 popup; jinChangTitle and
     * feiChangGuiTitle hold the single title field of the other two. Each is assigned when its
     * window is first built, and the click handlers read it later.
     */
    private EditText number, title, startDate, endDate,jinChangTitle,feiChangGuiTitle;

    @Override
    protected void onDestroy() {
        try {
            // super.onDestroy runs first, then each popup built so far is dismissed; the null
            // checks skip tabs whose search was never opened.
            super.onDestroy();
            if (popupWindowChangGui != null) {
                popupWindowChangGui.dismiss();
            }
            if (popupWindowFeiChangGui != null) {
                popupWindowFeiChangGui.dismiss();
            }
            if(popupWindowJinChang!=null){
                popupWindowJinChang.dismiss();
            }
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "销毁出错", e);
            ToastUtil.show("销毁出错");
        }
    }

    /*
    * 非常规促销搜索窗口
    * */
    private PopupWindow popupWindowFeiChangGui = null;

    /**
     * Builds the tab 1 window on the first call only; later calls go straight to showPopupWindow
     * with the cached window, keeping any typed title.
     */
    private void showFeiChangGuiSearchWindow() {
        if (popupWindowFeiChangGui == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // All three windows inflate this same search layout; here the number and both date
            // rows are hidden, leaving only the title visible.
            view = layoutInflater.inflate(R.layout.search_chang_gui, null);
            feiChangGuiTitle = (EditText) view.findViewById(R.id.title);
            TableRow numberLayout = (TableRow) view.findViewById(R.id.numberLayout);
            numberLayout.setVisibility(View.GONE);
            TableRow startDateLayout = (TableRow) view.findViewById(R.id.startDateLayout);
            startDateLayout.setVisibility(View.GONE);
            TableRow endDateLayout = (TableRow) view.findViewById(R.id.endDateLayout);
            endDateLayout.setVisibility(View.GONE);
            // This local startDate shadows the field of the same name, so the picker goes onto the
            // field in the hidden row and the tab 0 fields stay untouched.
            EditText startDate = (EditText) view.findViewById(R.id.startDate);
            CommonsUtil.initDatePickerDialog(startDate, ShiChangFeiYongActivity.this);
            Button backButton = (Button) view.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindowFeiChangGui != null) {
                        popupWindowFeiChangGui.dismiss();
                    }
                }
            });
            Button cleanButton = (Button) view.findViewById(R.id.cleanButton);
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clear resets only the title, the one visible criterion.
                    feiChangGuiTitle.setText("");
                }
            });
            Button searchButton = (Button) view.findViewById(R.id.searchButton);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A fresh map is built on each click; an empty title is sent as an empty
                    // string under reportTitle rather than left out.
                    Map<String, String> argsFrom = new HashMap<String, String>();
                    argsFrom.put("reportTitle", feiChangGuiTitle.getText().toString());
                    // This runs on click, outside the try block of onOptionsItemSelected, so an
                    // exception thrown here is not caught there.
                    feiChangGuiFragment.search(argsFrom);
                    popupWindowFeiChangGui.dismiss();
                }
            });

            // Stored before the first show, so the handlers above, which read this field when
            // clicked, find it set.
            popupWindowFeiChangGui = createNewPopupWindow(view);
        }
        showPopupWindow(popupWindowFeiChangGui);
    }
/*
* 进场搜索窗口
* */
    private PopupWindow popupWindowJinChang = null;

    /**
     * Built the same way as the tab 1 window, differing only in its popup field, the title field
     * it fills and the query key it uses.
     */
    private void showJinChangSearchWindow() {
        if (popupWindowJinChang == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.search_chang_gui, null);
            jinChangTitle = (EditText) view.findViewById(R.id.title);
            TableRow numberLayout = (TableRow) view.findViewById(R.id.numberLayout);
            numberLayout.setVisibility(View.GONE);
            TableRow startDateLayout = (TableRow) view.findViewById(R.id.startDateLayout);
            startDateLayout.setVisibility(View.GONE);
            TableRow endDateLayout = (TableRow) view.findViewById(R.id.endDateLayout);
            endDateLayout.setVisibility(View.GONE);
            EditText startDate = (EditText) view.findViewById(R.id.startDate);
            CommonsUtil.initDatePickerDialog(startDate, ShiChangFeiYongActivity.this);
            Button backButton = (Button) view.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindowJinChang != null) {
                        popupWindowJinChang.dismiss();
                    }
                }
            });
            Button cleanButton = (Button) view.findViewById(R.id.cleanButton);
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jinChangTitle.setText("");
                }
            });
            Button searchButton = (Button) view.findViewById(R.id.searchButton);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> argsFrom = new HashMap<String, String>();
                    // For example, typing a title sends one pair, approachTitle mapped to that
                    // text, to the tab 2 fragment, then closes the window.
                    argsFrom.put("approachTitle", jinChangTitle.getText().toString());
                    jinChangFragment.search(argsFrom);
                    popupWindowJinChang.dismiss();
                }
            });

            popupWindowJinChang = createNewPopupWindow(view);
        }
        showPopupWindow(popupWindowJinChang);
    }
    /*
    * 常規促銷搜索窗口
    * */

    private void showChangGuiSearchWindow() {
        // The tab 0 window keeps all four rows visible and attaches a date picker to both date
        // fields.
        if (popupWindowChangGui == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.search_chang_gui, null);
            number = (EditText) view.findViewById(R.id.number);
            title = (EditText) view.findViewById(R.id.title);
            startDate = (EditText) view.findViewById(R.id.startDate);
            CommonsUtil.initDatePickerDialog(startDate, ShiChangFeiYongActivity.this);
            endDate = (EditText) view.findViewById(R.id.endDate);
            CommonsUtil.initDatePickerDialog(endDate, ShiChangFeiYongActivity.this);
            Button backButton = (Button) view.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindowChangGui != null) {
                        popupWindowChangGui.dismiss();
                    }
                }
            });
            Button cleanButton = (Button) view.findViewById(R.id.cleanButton);
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clear resets all four fields and logs a debug line with an empty tag.
                    number.setText("");
                    title.setText("");
                    startDate.setText("");
                    endDate.setText("");
                    LogUtil.logDebug("", "清空查询条件");
                }
            });
            Button searchButton = (Button) view.findViewById(R.id.searchButton);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All four keys are always sent, with empty strings for untouched fields; for
                    // example, typing only a number fills promotionNumber and leaves
                    // promotionTitle, beginDate and endDate as empty strings.
                    Map<String, String> argsFrom = new HashMap<String, String>();
                    argsFrom.put("promotionNumber", number.getText().toString());
                    argsFrom.put("promotionTitle", title.getText().toString());
                    argsFrom.put("beginDate", startDate.getText().toString());
                    argsFrom.put("endDate", endDate.getText().toString());
                    changGuiFragment.search(argsFrom);
                    popupWindowChangGui.dismiss();
                }
            });

            popupWindowChangGui = createNewPopupWindow(view);
        }
        // The window is shown on every call, whether it was just built or reused.
        showPopupWindow(popupWindowChangGui);
    }


}
