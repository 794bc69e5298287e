/*
 * Vertical item picker that stores its scroll position as a selected index plus a pixel offset and
 * draws the adapter's views around the centre row. Touches go through a GestureDetector. Drags
 * call scrollBy directly, while flings run the Scroller through the step runnable about every 16
 * ms. When movement stops, snap animates the offset back to zero and then reports that scrolling
 * has finished. Changing listeners hear every index change, whether it comes from dragging,
 * flinging or setCurrentItem. Item views are created once per index and cached until a new adapter
 * is set.
 */
package com.eldero.ltcarpool.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.eldero.ltcarpool.views.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;

/**
 * Vertical picker: draws the adapter's item views with the current one centred, scrolls by drag
 * and fling, then settles on an item. The position is current * itemHeight + offset.
 */
public class WheelView extends View {

    /**
     * Number of rows the wheel asks for in onMeasure when its height is not fixed.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter adapter;
    private final SparseArray<View> items = new SparseArray<View>();
    private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /**
     * current is the selected index and offset is its pixel distance from the centred spot, which
     * scrollBy keeps within about half a row. itemHeight is the cached row height, where 0 means
     * not yet computed. lastY is the last Scroller value already applied.
     */
    private int current, offset, itemHeight, lastY;
    private boolean scrolling;
    private final Scroller scroller;
    private final GestureDetector gestures;
    private final Paint line = new Paint();

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // The Scroller reports absolute values counted from 0, so only the change since lastY
            // is applied. Hitting either end stops the fling at once.
            if (scrollBy(y - lastY)) {
                scroller.forceFinished(true);
            }
            lastY = y;
            if (scroller.isFinished()) {
                // When the Scroller is done, snap either starts a settle animation that reuses
                // this runnable or reports the end of the scroll.
                snap();
            } else {
                // Schedules the next frame about 16 ms later.
                postDelayed(this, 16);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        line.setColor(0xFFD0D0D0);
        line.setStrokeWidth(getResources().getDisplayMetrics().density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                startScrolling();
                // dy is the distance since the last scroll event. It is positive when the finger
                // moves up, which moves toward later items.
                scrollBy((int) dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                startScrolling();
                int range = getCount() * itemHeight();
                // Reset so that the first step measures its change from the fling's start at 0.
                lastY = 0;
                // The velocity is negated to match scrollBy's direction, and the fling is bounded
                // by the whole list's height either way. Clamping in scrollBy stops it earlier at
                // the real ends.
                scroller.fling(0, 0, 0, (int) -vy, 0, 0, -range, range);
                post(step);
                return true;
            }
        });
        gestures.setIsLongpressEnabled(false);
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        // The cached views belong to the old adapter, so they are dropped, and the row height is
        // measured again from the new item 0. current is left unchanged.
        items.clear();
        itemHeight = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * Ignores an index outside the adapter. Fires onChanged only when the item changes.
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getCount()) return;
        // Cancels any running fling or settle, so that its next step cannot move the wheel away
        // from the new index.
        scroller.forceFinished(true);
        removeCallbacks(step);
        offset = 0;
        setCurrent(index);
        invalidate();
        // Offset is already 0 here, so snap only reports a finish if a scroll was in progress.
        snap();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void setCurrent(int index) {
        if (index == current) return;
        int old = current;
        current = index;
        for (OnWheelChangedListener l : changingListeners) {
            l.onChanged(this, old, index);
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    /** Moves by d pixels (positive towards later items); returns true when an end was hit. */
    private boolean scrollBy(int d) {
        int count = getCount(), ih = itemHeight();
        // An empty wheel counts as hitting an end, which stops a fling immediately.
        if (count == 0) return true;
        // Example: with ih 100, current 2, offset 30 and d 40, p is 270. index becomes (270 + 50)
        // / 100 = 3 and offset 270 - 300 = -30, so the wheel sits 30 px before item 3. With 5
        // items, max is 400, so a p of 450 is clamped to 400 and reports true.
        int max = (count - 1) * ih, p = current * ih + offset + d;
        boolean clamped = p < 0 || p > max;
        p = Math.max(0, Math.min(max, p));
        int index = (p + ih / 2) / ih;
        offset = p - index * ih;
        setCurrent(index);
        invalidate();
        return clamped;
    }

    /** Settles on the nearest item, then reports the end of the scroll. */
    private void snap() {
        if (offset != 0) {
            lastY = 0;
            // Runs the Scroller from 0 to -offset over 200 ms, and step feeds those deltas into
            // scrollBy. For example, an offset of 30 scrolls by -30 in total and ends at 0, after
            // which step calls snap again to report the finish.
            scroller.startScroll(0, 0, 0, -offset, 200);
            post(step);
        } else if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
    }

    private View item(int index) {
        View v = items.get(index);
        if (v == null) {
            // Views are requested without a recycled view or a parent and are kept per index until
            // setViewAdapter clears them.
            v = adapter.getItem(index, null, null);
            items.put(index, v);
        }
        return v;
    }

    private int itemHeight() {
        if (itemHeight == 0) {
            // 40 dp is the minimum row height; item 0's natural height raises it when larger.
            itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
            if (getCount() > 0) {
                item(0).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                itemHeight = Math.max(itemHeight, item(0).getMeasuredHeight());
            }
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The preferred height is five rows, for example 5 × 120 = 600 px, limited by the parent's
        // spec through resolveSize.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount(), ih = itemHeight(), w = getWidth(), h = getHeight();
        // top is where the current row starts so that it sits centred. Other rows step by ih from
        // there and all shift by -offset.
        int top = (h - ih) / 2;
        for (int i = 0; i < count; i++) {
            int y = top + (i - current) * ih - offset;
            // Rows wholly outside the view are skipped, so their views are never created.
            View v = y + ih < 0 || y > h ? null : item(i);
            if (v == null) continue;
            // The item views are not attached children, so each one is measured and laid out at
            // full width and row height here, then drawn translated to y.
            v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
            v.layout(0, 0, w, ih);
            canvas.save();
            canvas.translate(0, y);
            v.draw(canvas);
            canvas.restore();
        }
        // Two lines frame the centre row.
        canvas.drawLine(0, top, w, top, line);
        canvas.drawLine(0, top + ih, w, top + ih, line);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or empty lets the touch go to other views.
        if (!isEnabled() || getCount() == 0) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch stops any fling or settle. The parent is told not to intercept, so a
            // surrounding scroller does not take the vertical drag.
            scroller.forceFinished(true);
            removeCallbacks(step);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        gestures.onTouchEvent(event);
        // On release with nothing running, the wheel settles now. A fling started by this same
        // release settles from step when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            snap();
        }
        return true;
    }
}
