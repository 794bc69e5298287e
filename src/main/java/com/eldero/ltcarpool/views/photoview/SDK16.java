/*
 * Posts a runnable to run on the view's next animation frame, using the API 16 View method.
 */
package com.eldero.ltcarpool.views.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View imageView, Runnable compatPostOnAnimation) {
		imageView.postOnAnimation(compatPostOnAnimation);
	}
}
