/*
 * Builds the daily-work menu screen. initActivity gets a list of row maps from initRiChangGongZuo
 * and hands it to packListItemFragment, which fills the listViewItemLayout container of the
 * common_list_view_process layout. Each entry row carries a title, the activity class to open
 * under "intent", the Context under "activity" and an empty "KEEP_ACTIVITY_KEY". Rows holding only
 * an empty title and no intent sit between groups of entries. initRiChangGongZuo is static, so the
 * same rows can be built from any Context.
 */
package com.bririto.emp.activies.riChang;

import android.content.Context;
import android.os.Bundle;

import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.emp.R;
import com.bririto.emp.activies.riChang.chuChai.ChuChaiGuanLiActivity;
import com.bririto.emp.activies.riChang.feiYong.FeiYongBaoXiaoGuanLiActivity;
import com.bririto.emp.activies.riChang.gongGao.GongGaoGuanLiActivity;
import com.bririto.emp.activies.riChang.qingJia.QingJiaGuanLiActivity;
import com.bririto.emp.activies.riChang.renWu.RenWuGuanLiActivity;
import com.bririto.emp.activies.riChang.riBao.RiBaoGuanLiActivity;
import com.bririto.emp.activies.riChang.riCheng.RiChengGuanLiActivity;
import com.bririto.emp.activies.riChang.shenQing.ShenQingGuanLiActivity;
import com.bririto.emp.activies.riChang.shouCang.ShouCangGuanLiActivity;
import com.bririto.emp.activies.riChang.tiXing.TiXingGuanLiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作日常
 */
public class RiChangGongZuoActivity extends BaseMenuSherlockActionBar {
    @Override
    public void setLayoutResID() {
        // The chosen layout must contain the listViewItemLayout container that initActivity fills.
        layoutResID = R.layout.common_list_view_process;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // This activity is passed as the Context, so every row stores it under "activity" next to
        // the class it targets.
        List<Map<String, Object>> list = initRiChangGongZuo(this);
        packListItemFragment(list, R.id.listViewItemLayout);
    }

    /**
     * 初始化工作日常
     */
    public static List<Map<String, Object>> initRiChangGongZuo(Context activity) {
        // List order is display order: blank, notices and reminders, blank, five work items,
        // blank, leave, trip and favourites, blank, for 14 entries in all.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // This one map instance is added three times (top, after reminders, at the end), so
        // changing it would change all three rows at once.
        Map<String, Object> blank = new HashMap<String, Object>();
        blank.put("title", "");
        list.add(blank);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "通知公告");
        map.put("intent", GongGaoGuanLiActivity.class);
        map.put("activity", activity);
        // Entry rows here leave KEEP_ACTIVITY_KEY empty, while the trip list rows set it to
        // "KEEP_ACTIVITY_KEY".
        map.put("KEEP_ACTIVITY_KEY", "");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "我的提醒");
        map.put("intent", TiXingGuanLiActivity.class);
        map.put("activity", activity);
        map.put("KEEP_ACTIVITY_KEY", "");
        list.add(map);

        list.add(blank);

        map = new HashMap<String, Object>();
        map.put("title", "工作日报");
        map.put("intent", RiBaoGuanLiActivity.class);
        map.put("activity", activity);
        map.put("KEEP_ACTIVITY_KEY", "");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "日程安排");
        map.put("intent", RiChengGuanLiActivity.class);
        map.put("activity", activity);
        map.put("KEEP_ACTIVITY_KEY", "");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "工作任务");
        map.put("intent", RenWuGuanLiActivity.class);
        map.put("activity", activity);
        map.put("KEEP_ACTIVITY_KEY", "");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "万用申请单");
        map.put("intent", ShenQingGuanLiActivity.class);
        map.put("activity", activity);
        map.put("KEEP_ACTIVITY_KEY", "");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "日常费用报销");
        map.put("intent", FeiYongBaoXiaoGuanLiActivity.class);
        map.put("activity", activity);
        map.put("KEEP_ACTIVITY_KEY", "");
        list.add(map);

        // A separate map with the same empty title is used for this blank row, with the same
        // content as the shared blank map.
        map = new HashMap<String, Object>();
        map.put("title", "");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "请假申请");
        map.put("intent", QingJiaGuanLiActivity.class);
        map.put("activity", activity);
        map.put("KEEP_ACTIVITY_KEY", "");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "出差申请");
        map.put("intent", ChuChaiGuanLiActivity.class);
        map.put("activity", activity);
        map.put("KEEP_ACTIVITY_KEY", "");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "我的收藏");
        map.put("intent", ShouCangGuanLiActivity.class);
        map.put("activity", activity);
        map.put("KEEP_ACTIVITY_KEY", "");
        list.add(map);

        list.add(blank);

        return list;
    }
}
