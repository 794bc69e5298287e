/*
 * Builds the header or footer shown while pulling. The constructor inflates a shared layout into
 * this FrameLayout, chooses the top or bottom label strings and resets to the idle pull state. The
 * owner moves between states with pullToRefresh, releaseToRefresh, refreshing and reset. These
 * change only the main text and whether the image or the spinner is visible. The ILoadingLayout
 * label setters only store new text, which appears at the next state call.
 */
package com.eldero.ltcarpool.views.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.views.pulltorefresh.ILoadingLayout;

/**
 * Header (pull down) or footer (pull up) of a pull-to-refresh view: an arrow, a spinner and the
 * label of the current state.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final TextView text, subText;
    private final ImageView image;
    private final ProgressBar progress;
    private CharSequence pullLabel, releaseLabel, refreshingLabel;

    public LoadingLayout(Context context, boolean footer) {
        super(context);
        // Inflating with this view as root attaches the layout's views, so the findViewById calls
        // below can find them.
        View.inflate(context, R.layout.pull_to_refresh_header_vertical, this);
        text = (TextView) findViewById(R.id.pull_to_refresh_text);
        subText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
        image = (ImageView) findViewById(R.id.pull_to_refresh_image);
        progress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        image.setImageResource(R.drawable.default_ptr_rotate);
        if (footer) {
            // The footer uses the same image turned by 180 degrees.
            image.setRotation(180);
        }
        pullLabel = context.getString(footer ? R.string.pull_to_refresh_from_bottom_pull_label
                : R.string.pull_to_refresh_pull_label);
        releaseLabel = context.getString(footer ? R.string.pull_to_refresh_from_bottom_release_label
                : R.string.pull_to_refresh_release_label);
        refreshingLabel = context.getString(footer ? R.string.pull_to_refresh_from_bottom_refreshing_label
                : R.string.pull_to_refresh_refreshing_label);
        // Starts in the idle state: the pull label, the image showing and no spinner.
        reset();
    }

    public void pullToRefresh() {
        text.setText(pullLabel);
    }

    public void releaseToRefresh() {
        text.setText(releaseLabel);
    }

    public void refreshing() {
        text.setText(refreshingLabel);
        // INVISIBLE rather than GONE keeps the image's space in the layout while the spinner
        // shows.
        image.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    public void reset() {
        // Returns to the pull label, including one set through setPullLabel.
        text.setText(pullLabel);
        image.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        subText.setText(label);
        // A null or empty label hides the sub-text line instead of leaving a blank gap.
        subText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    @Override
    public void setPullLabel(CharSequence label) {
        // Only stored; the visible text changes at the next pullToRefresh or reset.
        pullLabel = label;
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        // Only the main label gets the typeface; the sub-text keeps its own.
        text.setTypeface(tf);
    }
}
