/*
 * Builds the static menu for this screen as a list of maps, which packListItemFragment renders
 * into R.id.listViewItemLayout. Each entry holds a title, and three of them also hold the activity
 * class to open, the hosting activity and a KEEP_ACTIVITY_KEY value. Nothing is kept between
 * calls, because initActivity rebuilds the whole list, and any failure while building it is logged
 * and shown as a toast.
 */
package com.bririto.emp.activies.zongHe;

import android.os.Bundle;

import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.zongHe.bianHao.BianHaoChaXunActivity;
import com.bririto.emp.activies.zongHe.chanPin.PinPaiActivity;
import com.bririto.emp.activies.zongHe.fuJin.yaoYiYao.YaoYiYaoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZongHeChaXunActivity extends BaseMenuSherlockActionBar {

    @Override
    public void setLayoutResID() {
        this.layoutResID = R.layout.common_list_view_process;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // This runs on every start, so a recreated activity builds its list again.
        try {
            // 建立要显示的菜单项内容列表
            List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

            // The first entry sets only a title, with no intent or activity, unlike the three
            // entries after it.
            Map<String, Object> listItem1 = new HashMap<String, Object>();
            listItem1.put("title", "");
            listItems.add(listItem1);

            Map<String, Object> listItem2 = new HashMap<String, Object>();
            listItem2.put("title", "编号查询");
            listItem2.put("intent", BianHaoChaXunActivity.class);
            listItem2.put("activity", this);
            listItem2.put("KEEP_ACTIVITY_KEY", "");
            listItems.add(listItem2);

            Map<String, Object> listItem4 = new HashMap<String, Object>();
            listItem4.put("title", "产品信息查询");
            listItem4.put("intent", PinPaiActivity.class);
            listItem4.put("activity", this);
            listItem4.put("KEEP_ACTIVITY_KEY", "");
            listItems.add(listItem4);

            Map<String, Object> listItem5 = new HashMap<String, Object>();
            listItem5.put("title", "摇一摇");
            listItem5.put("intent", YaoYiYaoActivity.class);
            listItem5.put("activity", this);
            listItem5.put("KEEP_ACTIVITY_KEY", "");
            listItems.add(listItem5);

            // Entries keep the order in which they were added, so moving an add call moves that
            // row on screen.
            packListItemFragment(listItems, R.id.listViewItemLayout);
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "初始化失败", e);
            ToastUtil.show(this, "初始化失败");
        }
    }

}
