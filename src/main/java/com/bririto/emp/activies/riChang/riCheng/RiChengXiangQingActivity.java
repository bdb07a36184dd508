/*
 * Shows one work-plan entry read entirely from Intent string extras: start and end time, subject,
 * contents with tags stripped, state and sort. The state code is turned into the same four labels
 * the list screen uses. The back menu item reopens RiChengGuanLiActivity. filterHtml is static and
 * needs no instance.
 */
package com.bririto.emp.activies.riChang.riCheng;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.riChang.renWu.FenPaiRenWuXiangQingActivity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RiChengXiangQingActivity extends BaseMenuSherlockActionBar {

  private TextView kaiShiShiJian;
  private TextView jieShuShiJian;
  private TextView zhuTi;
  private TextView neiRong;
  private TextView state;
  private TextView sortName;

  protected void setLayoutResID() {
    layoutResID = R.layout.activity_ri_cheng_xiang_qing;
  }

  /**
   * Any missing extra comes back as null. filterHtml turns a null contents into "". An exception
   * anywhere is logged and shown as a toast, leaving the remaining fields unset.
   */
  protected void initActivity(Bundle savedInstanceState) {
    try {
      final Intent intent = getIntent();
      kaiShiShiJian = (TextView) findViewById(R.id.kaiShiShiJian);
      jieShuShiJian = (TextView) findViewById(R.id.jieShuShiJian);
      zhuTi = (TextView) findViewById(R.id.zhuTi);
      neiRong = (TextView) findViewById(R.id.neiRong);
      state = (TextView) findViewById(R.id.state);
      // The sort value is shown in the view with id leiXing.
      sortName = (TextView) findViewById(R.id.leiXing);
      String stateName = "";
      // Only "0" to "3" get a label. A missing or other state leaves the state view blank.
      if ("0".equals(intent.getStringExtra("state"))) {
        stateName = "尚未开始";
      } else if ("1".equals(intent.getStringExtra("state"))) {
        stateName = "正在进行";
      } else if ("2".equals(intent.getStringExtra("state"))) {
        stateName = "已经完成";
      }else if ("3".equals(intent.getStringExtra("state"))) {
        stateName = "已延期";
      }
      kaiShiShiJian.setText(intent.getStringExtra("startTime"));
      jieShuShiJian.setText(intent.getStringExtra("endTime"));
      zhuTi.setText(intent.getStringExtra("subject"));
      neiRong.setText(RiChengXiangQingActivity.filterHtml(intent.getStringExtra("contents")));
      state.setText(stateName);
      sortName.setText(intent.getStringExtra("sort"));
    } catch (Exception e) {
      LogUtil.logError(FenPaiRenWuXiangQingActivity.class.toString(), "初始化失败", e);
      ToastUtil.show("初始化失败");
    }

  }

  /**
   * Inflates the menu that holds the back item. Returning true makes the menu shown.
   */
  public boolean onCreateOptionsMenu(final Menu menu) {
    getSupportMenuInflater().inflate(R.menu.back, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    try {
      if (item.getItemId() == R.id.menuBack) {
        // Only the back item navigates, passing an empty extras map. Every item, including back,
        // still falls through to the superclass handler, whose result is returned.
        ActivityUtil.startActivityClean(this, RiChengGuanLiActivity.class,
            new HashMap());
      }
    } catch (Exception e) {
      LogUtil.logError(getClass().toString(), "操作失败", e);
      ToastUtil.show("操作失败");
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Returns "" for null or empty input. It removes every <...> span and keeps the text between, so
   * "<p>a<b>b</b></p>" becomes "ab". A "<" with no closing ">" and entities such as "&amp;" are
   * left unchanged.
   */
  public static String filterHtml(String str) {
    // [^>]* stops at the first ">", so tags are never nested. A ">" with no "<" before it is kept
    // as text.
    String regxpForHtml = "<([^>]*)>"; // 过滤所有以<开头以>结尾的标签

    if (!StringUtils.isEmpty(str)) {
      // The pattern is compiled again on every call.
      Pattern pattern = Pattern.compile(regxpForHtml);
      Matcher matcher = pattern.matcher(str);
      StringBuffer sb = new StringBuffer();
      boolean result1 = matcher.find();
      while (result1) {
        // The empty replacement has no "$" or "\" for appendReplacement to interpret. It copies
        // the text before the match and drops the tag itself.
        matcher.appendReplacement(sb, "");
        result1 = matcher.find();
      }
      matcher.appendTail(sb); // 把剩余的余下后面的
      return sb.toString();
    }
    return "";
  }
}
