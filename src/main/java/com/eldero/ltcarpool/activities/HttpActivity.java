/*
 * Shows an animated loading image while running one request chosen by intent extras, then returns.
 * Type "0" just waits one second and closes; type "1" fetches http_url; any other type sends the
 * HttpMap extra to http_url. A successful response is handed back to the caller with over(); a
 * failed request shows a toast and closes without setting a result.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.HttpMap;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.HttpVolleyUtil.OnHttpListener;
import com.eldero.ltcarpool.utils.ToastUtil;

// 网络请求中
public class HttpActivity extends Activity {
	private String http_type;
	private String http_url;
	private HttpMap http_map;
	/**
	 * Holds the response text until over() packs it into the result intent.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_http);

		ImageView http_loading = (ImageView) findViewById(R.id.http_loading);
		Glide.with(this).load(R.drawable.loading)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(http_loading);

		http_type = getIntent().getStringExtra(KeyBean.http_type);
		http_url = getIntent().getStringExtra(KeyBean.http_url);
		// Compares from the constant side, so a missing type extra falls through to the send
		// branch instead of throwing here.
		if ("0".equals(http_type)) {
			noThing();
		} else if ("1".equals(http_type)) {
			getHttp();
		} else {
			Bundle bundle = this.getIntent().getExtras();
			// The send branch expects an HttpMap under KeyBean.http_map in the intent extras.
			http_map = (HttpMap) bundle.get(KeyBean.http_map);
			putHttp();
		}
	}

	/**
	 * Keeps the loading screen visible for one second without a request, then closes with no
	 * result.
	 */
	private void noThing() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finish();
			}
		}).start();
	}

	/**
	 * Returns the response under KeyBean.http_result with result code 10000, which the caller
	 * checks before reading it.
	 */
	protected void over() {
		Intent data = new Intent();
		data.putExtra(KeyBean.http_result, result);
		setResult(10000, data);
		finish();
	}

	private void getHttp() {
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {

			@Override
			public void onSuccess(String jsonString) {
				result = jsonString;
				over();
			}

			@Override
			public void onError(String errorString) {
				// Closes without a result, so the caller only gets the default result code.
				ToastUtil.showToast("服务器连接失败");
				finish();
			}

		});
		hvUtil.getDataFromHttp(http_url);
	}

	private void putHttp() {
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {

			@Override
			public void onSuccess(String jsonString) {
				result = jsonString;
				over();
			}

			@Override
			public void onError(String errorString) {
				ToastUtil.showToast("服务器连接失败");
				finish();
			}
		});
		hvUtil.putAndGetData(http_url, http_map.getMap());
	}

}
