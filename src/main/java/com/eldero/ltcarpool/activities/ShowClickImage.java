/*
 * Full-screen viewer for a single image, taken from the "url" extra. The "isNet" extra, true by
 * default, chooses whether url is loaded as a network address or as a local file path. A tap on
 * the photo or anywhere else on the view closes the screen. If the image fails to load,
 * default_image is shown in its place.
 */
package com.eldero.ltcarpool.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.views.photoview.PhotoView;
import com.eldero.ltcarpool.views.photoview.PhotoViewAttacher;

import java.io.File;

public class ShowClickImage extends Activity {

	private boolean isNet;
	private PhotoView yulan_photo;
	/**
	 * 加载中
	 */
	private ImageView yulan_load;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_show_big_image);
		super.onCreate(savedInstanceState);
		yulan_photo = (PhotoView) findViewById(R.id.yulan_photo);
		yulan_load = (ImageView) findViewById(R.id.yulan_load);
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("url");
		isNet = getIntent().getBooleanExtra("isNet", true);

		// Loads the loading drawable into the separate yulan_load image view.
		Glide.with(this).load(R.drawable.loading).into(yulan_load);

		yulan_photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
		// The photo tap covers touches on the image; this view tap covers touches outside it, so
		// any tap closes.
		yulan_photo.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
		if (isNet) {
			Glide.with(this).load(url).error(R.drawable.default_image).into(yulan_photo);
		} else {
			Glide.with(this).load(new File(url)).error(R.drawable.default_image).into(yulan_photo);
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
