/*
 * Shows the about screen. onCreate inflates the layout and binds the annotated view fields through
 * xUtils' ViewUtils. It then fills in the title bar and starts a GET request for the about
 * article. When the request succeeds, the loading popup is closed and the response is only logged.
 * When it fails, a network-error toast is shown. Tapping the left title-bar item finishes the
 * activity.
 */
package com.eldero.ltcarpool.activities.setting;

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
 * 关于我们
 *
 */
public class AboutActivity extends Activity implements OnClickListener{

	@ViewInject(R.id.about_text)
	TextView about_text;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Injection must follow setContentView so that each @ViewInject id resolves against the
		// inflated layout; until then the fields are null and initView would throw.
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
		initData();
	}

	private void initData() {
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {
			
			@Override
			public void onSuccess(String response) {
				PopupUtil.closePopup();
				LogUtil.e("ssss", response);
			}
			
			@Override
			public void onError(String message) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
			}
		});
		hvUtil.getDataFromHttp("http://api.service.example/api/article/index/flag/GYWM");
	}

	private void initView() {
		titlebar_text.setText("关于我们");
		titlebar_left.setText("设置");
		titlebar_left.setOnClickListener(this);
	}

	/**
	 * 返回
	 */
	@Override
	public void onClick(View v) {
		// Only titlebar_left registers this listener, so no other id reaches this switch.
		switch (v.getId()) {
			case R.id.titlebar_left:
				finish();
				break;
		}
	}
}
