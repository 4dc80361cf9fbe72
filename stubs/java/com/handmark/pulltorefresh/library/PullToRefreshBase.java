// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), whose only served build
// never calls the refresh listener from setRefreshing(). It wraps a refreshable view: a pull down
// that starts at the top calls onPullDownToRefresh, a pull up that starts at the bottom calls
// onPullUpToRefresh, and the view stays refreshing until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The callers only ask for both pulls. */
    public enum Mode {
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T refreshableView;
    private final int pullDistance;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    private boolean readyForPullStart;
    private boolean readyForPullEnd;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows whether a refresh is under way. */
    protected abstract void onRefreshing(boolean refreshing);

    public void setMode(Mode mode) {
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setRefreshing() {
        refresh(true);
    }

    public void onRefreshComplete() {
        refreshing = false;
        onRefreshing(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            readyForPullStart = isReadyForPullStart();
            readyForPullEnd = isReadyForPullEnd();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > pullDistance && readyForPullStart) {
                refresh(true);
            } else if (-dy > pullDistance && readyForPullEnd) {
                refresh(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refresh(boolean down) {
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        onRefreshing(true);
        if (down) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
    }
}
