// Stand-in for the pull-to-refresh library's list: a ListView with one header row, which shows the
// refresh state and shifts item positions by one.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The header row is plain text that only switches between two labels, whereas the library shows
 * animated loading views while it refreshes.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    // set by createRefreshableView, which the super constructor calls, so it has no initializer
    private TextView header;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 16, 0, 16);
        header.setText("下拉刷新");
        list.addHeaderView(header, null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        View first = refreshableView.getChildAt(0);
        return refreshableView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        return refreshableView.getLastVisiblePosition() >= refreshableView.getCount() - 1
                && (last == null || last.getBottom() <= refreshableView.getHeight());
    }

    @Override
    protected void onRefreshing(boolean refreshing) {
        header.setText(refreshing ? "正在加载..." : "下拉刷新");
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }
}
