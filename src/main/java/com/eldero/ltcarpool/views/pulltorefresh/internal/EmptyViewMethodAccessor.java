package com.eldero.ltcarpool.views.pulltorefresh.internal;

import android.view.View;

/**
 * Lets the pull-to-refresh wrapper pass an empty view through to the AdapterView it wraps.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Suggests an empty view for the wrapped AdapterView.
	 * 
	 * @param emptyView - Empty View to suggest.
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * Sets the empty view, as AdapterView.setEmptyView(View) does.
	 * 
	 * @param emptyView - Empty View to suggest.
	 */
	public void setEmptyView(View emptyView);

}
