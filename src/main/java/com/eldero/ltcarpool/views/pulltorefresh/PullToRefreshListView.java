/*
 * Wraps a ListView in the pull-to-refresh base, which gets the inner list from
 * createRefreshableView and asks isReadyForPullStart and isReadyForPullEnd whether a drag may pull
 * the header or the footer. setAdapter and setOnItemClickListener forward to the list that
 * getRefreshableView returns.
 */
package com.eldero.ltcarpool.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldero.ltcarpool.views.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh around a ListView; the adapter and item clicks are passed to the inner list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView view = new InternalListView(context, attrs);
        // With this platform id, findViewById(android.R.id.list) on this view or an ancestor finds
        // the inner list.
        view.setId(android.R.id.list);
        return view;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView view = getRefreshableView();
        // An empty list is always ready. Otherwise the first row must be showing with its top not
        // above the top padding: with paddingTop 8, a row top of 8 is ready, but a top of 3 means
        // the row is scrolled up 5 px.
        return view.getChildCount() == 0
                || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView view = getRefreshableView();
        int n = view.getChildCount();
        // This mirrors the start check: the last adapter position must be visible and the last
        // child's bottom must stay inside the bottom padding. With a height of 500 and
        // paddingBottom 10, a bottom of 490 is ready and 495 is not.
        return n == 0 || (view.getLastVisiblePosition() == view.getCount() - 1
                && view.getChildAt(n - 1).getBottom() <= view.getHeight() - view.getPaddingBottom());
    }

    /**
     * Implements EmptyViewMethodAccessor by calling ListView's own setEmptyView through super.
     */
    static class InternalListView extends ListView implements EmptyViewMethodAccessor {

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
