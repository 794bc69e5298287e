/*
 * Lets a user drag a scrollable child past its top or bottom edge to reveal a loading row and
 * trigger a refresh callback. startPull picks a direction once the finger passes the touch slop
 * and the subclass reports the child at that edge, pullTo scrolls this layout by half the finger
 * travel, and release either snaps back or holds the row open and calls the listener. While a
 * refresh runs every touch goes to the child, until onRefreshComplete ends it. Subclasses supply
 * the child and the two edge tests.
 */
package com.eldero.ltcarpool.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.eldero.ltcarpool.views.pulltorefresh.internal.LoadingLayout;

/**
 * Vertical LinearLayout of header, refreshable view and footer. Negative padding hides header and
 * footer; a pull scrolls this layout to reveal one, and a release past its height starts a
 * refresh that lasts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * start() and end() read the ordinal's bits, DISABLED 0 neither, PULL_FROM_START 1 start,
     * PULL_FROM_END 2 end, BOTH 3 both, so the order of the constants must not change.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean start() {
            return (ordinal() & 1) != 0;
        }

        boolean end() {
            return (ordinal() & 2) != 0;
        }
    }

    public static interface OnRefreshListenerBoth<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout header, footer;
    /**
     * size is both the header and footer height and the pull distance that arms a refresh.
     */
    private final int size, touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListenerBoth<T> listener;
    private float downY;
    private int direction; // 1 = pulling the header down, -1 = pulling the footer up, 0 = none
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels, for example 192 px at density 3.
        size = (int) (64 * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, false);
        footer = new LoadingLayout(context, true);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, size));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, size));
        // Negative padding of size on top and bottom pushes header and footer out of the visible
        // area; scrolling by size later brings one back in.
        setPadding(0, -size, 0, -size);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListenerBoth<T> listener) {
        this.listener = listener;
    }

    /** Hides the header or footer after a refresh; does nothing when no refresh runs. */
    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            reset();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The refreshable view fills this view; header and footer lie outside it.
        LayoutParams lp = (LayoutParams) refreshableView.getLayoutParams();
        int h = MeasureSpec.getSize(heightSpec);
        // An UNSPECIFIED spec leaves the child's earlier height in place.
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED && lp.height != h) {
            lp.height = h;
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled or refreshing, events pass through to the child untouched.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            direction = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && direction == 0) {
            startPull(event.getY());
        }
        // Intercepts from the first move that picks a direction; the child then gets a cancel and
        // this view handles the rest of the gesture.
        return direction != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            direction = 0;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (direction == 0) {
                startPull(event.getY());
            } else {
                pullTo(event.getY());
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (direction != 0) {
                pullTo(event.getY());
                // UP and CANCEL both end the pull, so a gesture taken by a parent still snaps back
                // or refreshes.
                release();
            }
            return true;
        }
        return false;
    }

    private void startPull(float y) {
        float dy = y - downY;
        // The finger must pass the touch slop in a direction the mode allows while the child is at
        // that edge; otherwise direction stays 0 and the next move tries again.
        if (dy > touchSlop && mode.start() && isReadyForPullStart()) {
            direction = 1;
        } else if (dy < -touchSlop && mode.end() && isReadyForPullEnd()) {
            direction = -1;
        } else {
            return;
        }
        pullTo(y);
    }

    private void pullTo(float y) {
        // d is half the finger travel in the pull direction and never negative: pulling down 300
        // px gives 150, moving back above the start gives 0.
        int d = (int) Math.max(0, (y - downY) * direction / 2);
        // A negative scroll reveals the header above, a positive one the footer below.
        scrollTo(0, -d * direction);
        LoadingLayout layout = direction > 0 ? header : footer;
        // At size or beyond the row shows its release state, below it the pull state.
        if (d >= size) {
            layout.releaseToRefresh();
        } else {
            layout.pullToRefresh();
        }
    }

    private void release() {
        int dir = direction;
        direction = 0;
        // A release short of size snaps back without refreshing: with size 192, a scrollY of -150
        // resets.
        if (Math.abs(getScrollY()) < size) {
            reset();
            return;
        }
        refreshing = true;
        // Holds the row exactly fully shown while refreshing, whatever distance the finger
        // reached.
        scrollTo(0, -size * dir);
        (dir > 0 ? header : footer).refreshing();
        if (listener != null) {
            if (dir > 0) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    private void reset() {
        // Scrolling back to 0 hides both rows again behind the negative padding.
        scrollTo(0, 0);
        header.reset();
        footer.reset();
    }
}
