package com.bririto.emp.activies.liuCheng;

import com.bririto.emp.activies.common.WebViewActivity;

/**
 * 待办任务：显示待办事项页面（extra url），与已办、收件箱同用WebViewActivity
 */
public class DaiBanViewActivity extends WebViewActivity {
}
