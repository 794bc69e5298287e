/*
 * Shows a passenger-notice screen with a fixed title and a back button, and requests one article
 * from the server when it is created. The request goes through HttpVolleyUtil, and the result
 * comes back only through the listener. On success the raw JSON is only logged. On error a
 * network-failure toast appears. Both paths close any popup that PopupUtil is showing.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.HttpVolleyUtil.OnHttpListener;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 乘客须知界面
 */
public class XuZhiActivity extends Activity implements OnClickListener {
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuzhi);
		ViewUtils.inject(this);
		// Keeps the keyboard hidden when the screen opens and lets the window resize if the
		// keyboard is shown later.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		initView();
		initData();
	}

	private void initData() {
		// A fresh helper is made for this one request, and the listener is registered before the
		// GET starts.
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {

			@Override
			public void onSuccess(String json) {
				PopupUtil.closePopup();
				LogUtil.e("ssss", json);
			}

			@Override
			public void onError(String msg) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
			}
		});
		hvUtil.getDataFromHttp("http://api.server.example/api/article/index/flag/CKXZ");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		titlebar_text.setText("乘客须知");
		titlebar_left.setText("首页");
		titlebar_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the left title-bar button has this listener, so the only action is to finish the
		// activity.
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		}
	}
}
