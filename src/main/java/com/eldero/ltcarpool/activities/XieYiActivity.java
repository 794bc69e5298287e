/*
 * Shows one of three server article pages in a WebView, chosen by the integer "webview" intent
 * extra, and lets the left title-bar button close the screen. onCreate inflates the layout and
 * binds the annotated fields with xUtils, then initView picks the page, the title and the
 * back-button label.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 协议（注册协议、关于我们、乘客须知）
 */
public class XieYiActivity extends Activity implements OnClickListener {
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.web_webview)
	WebView webview;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieyi);
		// Injection runs after setContentView because it finds the annotated view ids in the
		// inflated layout.
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		titlebar_left.setOnClickListener(this);

		// If the extra is missing it defaults to 0, so callers that pass nothing get the first
		// case.
		int tag = getIntent().getIntExtra("webview", 0);

		switch (tag) {
		case 0:
			webview.loadUrl("http://api.server.example/api/article/index/flag/ZCXY");
			titlebar_text.setText("注册协议");
			titlebar_left.setText("个人信息");
			break;
		case 1:
			webview.loadUrl("http://api.server.example/api/article/index/flag/GYWM");
			titlebar_text.setText("关于我们");
			titlebar_left.setText("设置");
			break;
		case 2:
			webview.loadUrl("http://api.server.example/api/article/index/flag/CKXZ");
			titlebar_text.setText("乘客须知");
			titlebar_left.setText("首页");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title-bar button acts as back: finishing the activity removes it and returns to
		// the previous screen.
		case R.id.titlebar_left:
			finish();
			break;
		}
	}
}
