/*
 * Vertical index strip that draws A to Z and # in equal rows and reports the letter under the
 * finger while it is touched. Touches map to a row index stored in choose, which onDraw uses to
 * highlight that letter, and lifting the finger clears the highlight. An optional listener
 * receives each newly touched letter, and an optional TextView shows it during the touch.
 */
package com.bririto.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** 通讯录右侧 A-Z 索引 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    /**
     * Index of the highlighted letter, or -1 when no touch is active.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView textDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The row height is an integer: a 550 px view gives 20 px rows, and the 10 px remainder is
        // left blank at the bottom.
        int singleHeight = getHeight() / LETTERS.length;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < LETTERS.length; i++) {
            // The paint is reset for each row so settings from the previous letter never carry
            // over.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(12 * density);
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.GRAY);
            float x = getWidth() / 2 - paint.measureText(LETTERS[i]) / 2;
            // The text baseline sits at the bottom of row i, so row 0 is drawn at y =
            // singleHeight.
            float y = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps the touch height to a row: in a 540 px view, y = 100 gives 100 / 540 * 27 = 5,
        // which is F. Touches dragged above or below the strip give indexes outside 0 to 26 and
        // are ignored.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < LETTERS.length) {
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (textDialog != null) {
                textDialog.setText(LETTERS[c]);
                textDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
        }
        invalidate();
        // Returning true keeps the whole gesture, moves included, coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
