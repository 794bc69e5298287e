/*
 * Shows a row of network images in a ViewPager, steps it every three seconds on the main thread
 * and keeps a row of dots and an optional caption in step. setImagesUrl builds one ImageView and
 * one dot per URL, and the adapter serves those views directly. Every page change, swiped or
 * automatic, goes through select, which marks the dot and updates the caption. The tick runnable
 * is the one timer: play removes it before reposting, so at most one is pending, and detaching
 * from the window stops it while attaching restarts it.
 */
package com.eldero.ltcarpool.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home banner: a ViewPager of network images that plays in a loop, with a row of dots and an
 * optional notice TextView that changes along with the pages.
 */
public class FlyBanner extends RelativeLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Milliseconds between automatic steps.
     */
    private static final long DELAY = 3000;

    private final ViewPager pager;
    private final LinearLayout points;
    /**
     * Adapter contents; position i holds the image for URL i and matches dot i in points.
     */
    private final ArrayList<ImageView> pages = new ArrayList<ImageView>();
    private final ArrayList<String> texts = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView textView;
    /**
     * Index of the caption last shown; with one or no page the tick advances it to cycle captions
     * on their own.
     */
    private int textPosition;
    private OnItemClickListener listener;

    /**
     * Each tick moves to the next page or, with fewer than two pages, to the next caption, then
     * schedules itself again through play.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                // Wraps to 0 after the last page, and that jump is made without animation so the
                // pager does not scroll back across every page: with 3 pages at item 2, next is 0
                // and smoothScroll is false.
                int next = (pager.getCurrentItem() + 1) % pages.size();
                pager.setCurrentItem(next, next != 0);
            } else {
                // showText takes the index modulo the text count, so textPosition may keep growing
                // here.
                showText(textPosition + 1);
            }
            play();
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored ImageView itself is the page, so each view exists once and is only added
            // and removed, never recreated.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, needed because
        // setImagesUrl puts new views at the same positions.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        points = new LinearLayout(context);
        int pad = CommonUtils.Dp2Px(6);
        points.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(points, lp);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlyBanner);
        // points_visibility defaults to shown and points_position to 0, which centres the dots.
        points.setVisibility(a.getBoolean(R.styleable.FlyBanner_points_visibility, true) ? VISIBLE : GONE);
        setPoinstPosition(a.getInt(R.styleable.FlyBanner_points_position, 0));
        Drawable background = a.getDrawable(R.styleable.FlyBanner_points_container_background);
        if (background != null) {
            points.setBackgroundDrawable(background);
        }
        a.recycle();
    }

    /** Replaces the pages with one per URL (the list is copied) and restarts at the first. */
    public void setImagesUrl(List<String> urls) {
        // Old pages and dots are cleared first, so a second call replaces rather than appends.
        pages.clear();
        points.removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            // Each click listener keeps its own copy of i, so the reported index is the image's
            // place in urls.
            final int position = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            Glide.with(getContext()).load(urls.get(i)).into(image);
            pages.add(image);

            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.selector_bgabanner_point);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(CommonUtils.Dp2Px(8), CommonUtils.Dp2Px(8));
            dotParams.setMargins(CommonUtils.Dp2Px(3), 0, CommonUtils.Dp2Px(3), 0);
            points.addView(dot, dotParams);
        }
        // setCurrentItem does not fire onPageSelected when the pager already sits at 0, so
        // select(0) is called directly to mark the first dot and caption.
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        select(0);
        // Restarts the three-second countdown from now.
        play();
    }

    /** The TextView then shows the text of the current page (or the next text on each tick). */
    public void setTexts(TextView textView, ArrayList<String> texts) {
        this.textView = textView;
        this.texts.clear();
        this.texts.addAll(texts);
        // With no pages the caption starts at the first text; otherwise it follows the page now
        // shown.
        showText(pages.isEmpty() ? 0 : pager.getCurrentItem());
        // Two or more texts are enough to start the timer even with a single page.
        play();
    }

    /** 0 = centre, 1 = left, 2 = right (the points_position enum). */
    public void setPoinstPosition(int position) {
        // Any value other than 1 or 2, not only 0, centres the dots.
        int gravity = position == 1 ? Gravity.LEFT : position == 2 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        points.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < points.getChildCount(); i++) {
            // Exactly the dot at position is selected, and its selector drawable shows that state.
            points.getChildAt(i).setSelected(i == position);
        }
        showText(position);
    }

    private void showText(int position) {
        textPosition = position;
        if (textView != null && !texts.isEmpty()) {
            // Captions cycle modulo their count: with 2 texts, page 3 shows texts.get(1).
            textView.setText(texts.get(position % texts.size()));
        }
    }

    private void play() {
        // Removing first keeps a single tick pending, so repeated calls restart the delay instead
        // of speeding up the loop.
        handler.removeCallbacks(tick);
        // With at most one image and at most one text there is nothing to change, so no tick is
        // posted.
        if (pages.size() > 1 || texts.size() > 1) {
            handler.postDelayed(tick, DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so the pager stops stepping while off screen; onAttachedToWindow
        // resumes it.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
