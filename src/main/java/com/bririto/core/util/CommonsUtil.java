/*
 * Shared UI helpers. They read login data from the package-named SharedPreferences through the
 * CrashApplication instance, attach date pickers and start/end checks to EditTexts, confirm phone
 * calls, trim money input, and record a pressed view with its restore background in Constants.
 */
package com.bririto.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.bririto.core.activity.CrashApplication;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class CommonsUtil {

    /** 读取登录时保存的信息（以包名命名的 SharedPreferences） */
    public static String getSharedPreferencesVal(String key, String defValue) {
        // CrashApplication.onCreate must have run first, since the instance supplies the context.
        return CrashApplication.getInstance()
                .getSharedPreferences(CrashApplication.getInstance().getPackageName(), Context.MODE_PRIVATE)
                .getString(key, defValue);
    }

    /** 当前登录人姓名 */
    public static String getCurrentEmp() {
        return getSharedPreferencesVal(Constants.EMP_NAME_KEY, "");
    }

    /** 当前登录人ID */
    public static String getCurrentEmpId() {
        return getSharedPreferencesVal(Constants.EMP_ID_KEY, "");
    }

    /** 是否销售人员：只有销售人员才有销售部门 */
    public static boolean isXiaoShouRenYuan() {
        String sellDept = getSharedPreferencesVal(Constants.SELL_DEPT_KEY, "");
        // An empty value and the literal text "null" both count as no department.
        return !StringUtils.isEmpty(sellDept) && !"null".equals(sellDept);
    }

    public static void setFocus(EditText et) {
        // Undoes the setFocusable(false) that initPicker applies, so the field can take keyboard
        // focus again.
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
    }

    /** 点击输入框弹出日期选择，选中后写入 yyyy-MM-dd */
    public static void initDatePickerDialog(EditText et, Activity activity) {
        // With no default date, the picker opens on today unless the field already holds a date.
        initDatePickerDialog(et, activity, null, null, null);
    }

    /** month 为 1-12 */
    public static void initDatePickerDialog(EditText et, Activity activity, Integer year, Integer month, Integer day) {
        // Pass year, month and day together, or all null; initPicker converts the month to
        // Calendar's 0-based form, so 3 becomes 2.
        initPicker(et, activity, year, month, day, DateUtils.DATE_PATTERN_FORMAT);
    }

    /** 点击输入框弹出日期选择，选中后写入 yyyy-MM */
    public static void initDatePickerDialogYearMonth(EditText et, Activity activity) {
        initDatePickerDialogYearMonth(et, activity, null, null, null);
    }

    public static void initDatePickerDialogYearMonth(EditText et, Activity activity, Integer year, Integer month, Integer day) {
        initPicker(et, activity, year, month, day, DateUtils.YEAR_MONTH_FORMAT);
    }

    private static void initPicker(final EditText et, final Activity activity, final Integer year, final Integer month,
                                   final Integer day, final SimpleDateFormat format) {
        // Turning focus off makes a tap open the picker instead of the keyboard.
        et.setFocusable(false);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The starting date is chosen in this order: the date in the field, then the given
                // year, month and day, then today.
                Calendar c = Calendar.getInstance();
                if (year != null) {
                    // Calendar months are 0-based, so a 1-12 month is shifted down by one.
                    c.set(year, month - 1, day);
                }
                try {
                    // A yyyy-MM value parses to the first day of that month.
                    c.setTime(format.parse(et.getText().toString()));
                } catch (Exception e) {
                    // 输入框没有日期时用默认日期
                }
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        Calendar selected = Calendar.getInstance();
                        // The picker's month is already 0-based, like Calendar's, so it is passed
                        // straight through; the year-month format then drops the day.
                        selected.set(y, m, d);
                        et.setText(format.format(selected.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /** 开始日期不能大于结束日期，否则清空刚修改的输入框 */
    public static void compareDate(final EditText start, final EditText end) {
        // Each watcher is told which field it belongs to, so only the field just edited is
        // cleared.
        start.addTextChangedListener(new DateCompareWatcher(start, end, start));
        end.addTextChangedListener(new DateCompareWatcher(start, end, end));
    }

    private static class DateCompareWatcher implements TextWatcher {
        private final EditText start, end, edited;

        DateCompareWatcher(EditText start, EditText end, EditText edited) {
            this.start = start;
            this.end = end;
            this.edited = edited;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Both fields are parsed as yyyy-MM-dd; text in another format ends in the catch and is
         * only logged.
         */
        public void afterTextChanged(Editable s) {
            String startStr = start.getText().toString();
            String endStr = end.getText().toString();
            if (StringUtils.isEmpty(startStr) || StringUtils.isEmpty(endStr)) {
                return;
            }
            try {
                Date startDate = DateUtils.DATE_PATTERN_FORMAT.parse(startStr);
                Date endDate = DateUtils.DATE_PATTERN_FORMAT.parse(endStr);
                if (startDate.after(endDate)) {
                    // Clearing the field fires this watcher again, but the empty-field check
                    // returns early, so there is no loop.
                    edited.setText("");
                    ToastUtil.show("开始时间不能大于结束时间");
                }
            } catch (Exception e) {
                LogUtil.logError(CommonsUtil.class.toString(), "比较日期出错", e);
            }
        }
    }

    /** 把 obj 中 key 的值放入 args（列表行跳转时的参数），没有时为 "" */
    public static void initArgs(Map<String, Object> row, JSONObject obj, Map<String, String> args, String key) {
        // optString falls back to "" when the key is missing.
        args.put(key, obj.optString(key, ""));
    }

    /** 确认后拨打电话 */
    public static void initCallAlert(final Activity activity, String name, final String phone) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定呼叫" + name + "：" + phone + "？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call directly, without the dialer, and needs the
                        // CALL_PHONE permission.
                        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                    }
                }).setNegativeButton("取消", null).show();
    }

    /** 金额输入：最多两位小数，"." 开头时补 0 */
    public static void setFormatFeiYong(EditText et) {
        // Examples: "." becomes "0.", ".5" becomes "0.5", and "12.345" becomes "12.34".
        String temp = et.getText().toString();
        String formatted = temp;
        if (".".equals(temp)) {
            formatted = "0.";
        } else if (temp.startsWith(".")) {
            formatted = "0" + temp;
        }
        int posDot = formatted.indexOf(".");
        if (posDot >= 0 && formatted.length() - posDot - 1 > 2) {
            formatted = formatted.substring(0, posDot + 3);
        }
        // Text is only written back when it changed, so calling this from a text-change listener
        // settles after one extra pass.
        if (!formatted.equals(temp)) {
            et.setText(formatted);
            // Moves the cursor to the end after the rewrite.
            et.setSelection(formatted.length());
        }
    }

    /** 点击时改变背景，下一个界面 onStart 时恢复为 restoreRes */
    public static void changeBackgroud(View v, int pressedRes, int restoreRes) {
        // Constants holds a single pending view, so a later call replaces the earlier one.
        v.setBackgroundResource(pressedRes);
        Constants.needChangeBackgroundView = v;
        Constants.backgroundInt = restoreRes;
    }
}
