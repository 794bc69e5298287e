package com.eldero.ltcarpool.views.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text and image settings for a pull-to-refresh loading header or footer. Implementations apply
 * each value to the labels or icon they show for the pull, release and refreshing states.
 */
public interface ILoadingLayout {

	/**
	 * Set the last update label
	 * 
	 * @param label Label to set
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set the drawable used in pull-to-Refresh Views.
	 * 
	 * @param drawable - Drawable to display
	 */
	public void setLoadingDrawable(Drawable drawable);
	
	/**
	 * Set the text to display while the user is pulling
	 * 
	 * @param pullLabel - Label to set
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the text to display when refreshing the data
	 * 
	 * @param refreshingLabel - Label to set
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the Text to display when the user has pulled the Loading View to the
	 * correct length and can release to refresh.
	 * 
	 * @param releaseLabel - Label to set
	 */
	public void setReleaseLabel(CharSequence releaseLabel);
	
    /**
     * Set the typeface of the labels.
     *
     * @param tf - Typeface to use
     */
    public void setTextTypeface(Typeface tf);

}
