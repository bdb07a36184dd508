// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served by any registry): a vertical
// layout of a header text above the refreshable view. Pulling down while the view is at its top (or calling
// setRefreshing()) shows "正在刷新…" and calls the OnRefreshListener; onRefreshComplete() hides the header again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T refreshableView;
	private final TextView header;
	private final int touchSlop;
	private final float pullDistance;
	private OnRefreshListener<T> onRefreshListener;
	private CharSequence state;
	private CharSequence lastUpdatedLabel;
	private boolean refreshing;
	private float downY;

	private final ILoadingLayout loadingLayout = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
			showHeader(state);
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = 60 * getResources().getDisplayMetrics().density;
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, touchSlop, 0, touchSlop);
		header.setVisibility(GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** The wrapped view, built from the same XML attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the wrapped view shows its top, so that a downward drag is a pull. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return loadingLayout;
	}

	/** What a finished pull does: shows the refreshing header and calls the OnRefreshListener. */
	public final void setRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		showHeader("正在刷新…");
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		state = null;
		header.setVisibility(GONE);
	}

	private void showHeader(CharSequence text) {
		state = text;
		if (text == null) {
			return;
		}
		header.setText(lastUpdatedLabel == null ? text : text + "\n最后更新：" + lastUpdatedLabel);
		header.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return event.getY() - downY > touchSlop && isReadyForPull();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		float pulled = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (pulled > 0) {
				showHeader(pulled >= pullDistance ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pulled >= pullDistance) {
				setRefreshing();
				return true;
			}
			// fall through: a short pull springs back
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			return true;
		}
		return false;
	}
}
