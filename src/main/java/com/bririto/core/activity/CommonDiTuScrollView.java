/*
 * A ScrollView that intercepts a touch only when both its own interception check and a
 * GestureDetector-driven test agree, leaving other touches to child views such as a map. The
 * canScroll flag is set back to true on every finger lift.
 */
package com.bririto.core.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView屏蔽Y滚动事件，自定义用于可能和地图事件冲突
 */
public class CommonDiTuScrollView extends ScrollView {

    View.OnTouchListener mGestureListener;

    private GestureDetector mGestureDetector = new GestureDetector(
            new YScrollDetector());

    // Returns false (gesture not intercepted) while canScroll is set
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (canScroll) {
                // Both distances are absolute, so the angle lies between 0 and 90 degrees. For
                // example, distanceX 3 and distanceY 4 give about 53 degrees, which is below 180,
                // so this returns false.
                double radio = Math.atan2(Math.abs(distanceY),
                        Math.abs(distanceX));
                if (180.0 * radio / Math.PI < 180) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    private boolean canScroll = true;

    public CommonDiTuScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            canScroll = true;
        }

        // The && short-circuits, so the detector only sees an event after the ScrollView's own
        // check has returned true for it.
        return super.onInterceptTouchEvent(ev)
                && mGestureDetector.onTouchEvent(ev);
    }

}
