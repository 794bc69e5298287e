/*
 * Text source for a wheel: item count, string at an index, longest item length.
 */
package com.eldero.ltcarpool.views.wheel;

public interface WheelAdapter {
	
	int getItemsCount();
	String getItem(int index);
	
	int getMaximumLength();
}
