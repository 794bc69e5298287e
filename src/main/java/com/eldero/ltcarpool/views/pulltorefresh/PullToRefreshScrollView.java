/*
 * Wraps a ScrollView in the pull-to-refresh base and redirects addView into it, so children
 * declared in XML land inside the scrolling view. The inner ScrollView measures its child against
 * a large AT_MOST height. The two readiness checks compare scrollY with the top and with the first
 * child's overflow.
 */
package com.eldero.ltcarpool.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.eldero.ltcarpool.R;

/**
 * Pull-to-refresh around a ScrollView (id R.id.scrollview). Children added from XML go into the
 * ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView view = new ScrollView(context, attrs) {
            /** At most instead of unspecified, so that wrap_content lists and grids inside measure all their rows. */
            @Override
            protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                    int parentHeightMeasureSpec, int heightUsed) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // Width follows the normal child spec after padding, horizontal margins and used
                // width. Height is AT_MOST of Integer.MAX_VALUE >> 2, which still fits in a
                // MeasureSpec's size bits, so the child reports its full content height.
                child.measure(getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin
                        + lp.rightMargin + widthUsed, lp.width), MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        view.setId(R.id.scrollview);
        return view;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other ViewGroup.addView overloads all route through this signature, so inflated
        // children go into the ScrollView rather than beside it.
        getRefreshableView().addView(child, index, params);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready only when the view is scrolled fully to the top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView view = getRefreshableView();
        View child = view.getChildAt(0);
        // With no child there is nothing to scroll, so it is ready. Otherwise it is ready once
        // scrollY covers the child's overflow: a child of 1200 in a view of 800 is ready at
        // scrollY 400. A child shorter than the view gives a negative bound, so it is always
        // ready.
        return child == null || view.getScrollY() >= child.getHeight() - view.getHeight();
    }
}
