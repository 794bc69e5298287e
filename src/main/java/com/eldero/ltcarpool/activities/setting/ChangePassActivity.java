/*
 * Lets a logged-in user change their password. Tapping submit checks the three fields and the
 * stored login token locally. It then sends the token, the current password and the new password
 * in one request through HttpVolleyUtil. The server's JSON reply decides the outcome: status 0
 * closes the screen. Every reply, successful or not, shows the server's info text. A loading popup
 * is shown while the request runs and is closed by both callbacks.
 */
package com.eldero.ltcarpool.activities.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.ArrayData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.HttpVolleyUtil.OnHttpListener;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class ChangePassActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.change_passnow)
	EditText change_passnow;
	@ViewInject(R.id.change_password1)
	EditText change_password1;
	@ViewInject(R.id.change_password2)
	EditText change_password2;
	@ViewInject(R.id.change_submit)
	TextView change_submit;
	
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepass);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
	}

	private void initView() {
		titlebar_text.setText("修改密码");
		titlebar_left.setText("设置");
		titlebar_left.setOnClickListener(this);
		
		change_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any button action, whichever view was clicked.
		// titlebar_text only supplies a token for the shared window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
			case R.id.titlebar_left:
				finish();
				break;
			case R.id.change_submit:
				submit();
				break;
		}
	}

	/**
	 * Each check returns at the first failure, so at most one toast is shown and no request is
	 * sent until every field is filled and the two new entries match.
	 */
	private void submit() {
		String passnow = change_passnow.getText().toString();
		if (TextUtils.isEmpty(passnow)) {
			ToastUtil.showToast("请输入当前密码");
			return;
		}
		String password1 = change_password1.getText().toString();
		if (TextUtils.isEmpty(password1)) {
			ToastUtil.showToast("请输入密码");
			return;
		}
		String password2 = change_password2.getText().toString();
		if (TextUtils.isEmpty(password2)) {
			ToastUtil.showToast("请再次输入密码");
			return;
		}
		// TextUtils.equals compares the text content, so "abc" and "abc" pass while "abc" and
		// "abcd" stop here.
		if (!TextUtils.equals(password1, password2)) {
			ToastUtil.showToast("两次输入的密码不一致");
			return;
		}
		// The empty default means a missing token reads as empty and is treated as not logged in.
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		}
		// The popup is anchored on the title bar; each callback below closes it first, so it never
		// outlives the request.
		PopupUtil.showLoading(titlebar_text);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("password", passnow);
		map.put("new_password", password1);
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {
			
			@Override
			public void onSuccess(String response) {
				PopupUtil.closePopup();
				LogUtil.e("ssss", response);
				// A null result means the reply could not be parsed into ArrayData, and a generic
				// server-data error is shown instead.
				ArrayData data = JsonUtil.parseJsonToBean(response, ArrayData.class);
				if (data != null) {
					// Status 0 is the success code: the activity finishes, and the server's info
					// message is still toasted afterwards.
					if (data.status == 0) {
						finish();
					}
					ToastUtil.showToast(data.info);
				}else {
					ToastUtil.showToast("服务器数据异常");
				}
			}
			
			@Override
			public void onError(String message) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
				LogUtil.e("ssss", message);
			}
		});
		hvUtil.putAndGetData("https://api.service.example/api/uc/modifypwd", map);
	}
}
