/*
 * Builds a bottom sheet of tappable text rows above a separate cancel row, inside a plain Dialog
 * whose window spans the screen width and sits at the bottom. builder() creates every view and the
 * dialog, so it must be called before setTitle, addSheetItem, the cancelable setters or show.
 * Items are appended in call order and report their 1-based position to their listener after the
 * dialog is dismissed. The setters return this so calls can be chained.
 */
package com.bririto.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 底部弹出的操作选择框（如 拍照 / 去相册选择） */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout content;
    private TextView title;
    private LinearLayout items;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.parseColor("#F2F2F2"));

        // The title row exists from the start but stays hidden until setTitle is called.
        title = newText("", Color.GRAY, 13);
        title.setVisibility(View.GONE);
        content.addView(title);

        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        content.addView(items);

        TextView cancel = newText("取消", Color.BLACK, 18);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 8 dp gap lets the grey background show between the item list and the cancel row.
        lp.topMargin = dp(8);
        content.addView(cancel, lp);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // The transparent window background means only the views themselves are drawn. With
        // MATCH_PARENT width and bottom gravity, the sheet fills the bottom edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        return this;
    }

    public ActionSheetDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The position is fixed when the item is added: the first call gives 1 and the second
        // gives 2, whatever is added later.
        final int which = items.getChildCount() + 1;
        // Red uses #FD4A2E; Blue and a null color both use #037BFF.
        TextView item = newText(text, Color.parseColor(color == SheetItemColor.Red ? "#FD4A2E" : "#037BFF"), 18);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the listener runs, and a null listener just closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 1 px top margin lets the grey background appear as a thin divider above each item.
        lp.topMargin = 1;
        items.addView(item, lp);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView newText(String text, int color, int sp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        tv.setPadding(0, dp(12), 0, dp(12));
        return tv;
    }

    private int dp(int value) {
        // Rounds dp to pixels: 8 dp at density 1.5 gives 12 + 0.5 = 12.5, truncated to 12 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public enum SheetItemColor {
        Blue, Red
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
