/*
 * Resets a forgotten password in two steps: request an SMS code for a phone number, then send the
 * phone, code and new password. A successful code request sets isGetCode, which unlocks the submit
 * button, and starts a 60-second countdown on the code button. During the countdown isRegister is
 * 2 and further code requests are ignored; otherwise it is 0 and is sent as the is_register
 * parameter. A successful reset finishes the screen.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.ArrayData;
import com.eldero.ltcarpool.beans.DataData;
import com.eldero.ltcarpool.utils.CommonUtils;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.HttpVolleyUtil.OnHttpListener;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

//忘记密码修改页面
public class ForgetActivity extends Activity implements OnClickListener {
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;

	@ViewInject(R.id.signup_getcode)
	TextView signup_getcode;
	@ViewInject(R.id.signup_submit1)
	TextView signup_submit1;

	@ViewInject(R.id.signup_phone)
	EditText signup_phone;
	@ViewInject(R.id.signup_code)
	EditText signup_code;
	@ViewInject(R.id.signup_password1)
	EditText signup_password1;
	@ViewInject(R.id.signup_password2)
	EditText signup_password2;

	/**
	 * Doubles as the is_register request value (always 0 when sent) and as the countdown flag (2
	 * while the countdown runs).
	 */
	private int isRegister = 0;
	/**
	 * Becomes true after the first successful code request and is never reset, so a later submit
	 * needs no new code request.
	 */
	private boolean isGetCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpass);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		titlebar_text.setText("忘记密码");
		titlebar_left.setText("设置");
		titlebar_left.setOnClickListener(this);

		signup_getcode.setOnClickListener(this);
		signup_submit1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard before any button action so toasts and popups are not covered.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.signup_getcode:
			// Ignored while the countdown runs, preventing repeated SMS requests.
			if (isRegister != 2) {
				isRegister = 0;
				getcode(signup_phone, signup_code);
			}
			break;
		case R.id.signup_submit1:
			if (isGetCode) {
				submit2();
			} else {
				ToastUtil.showToast("请点击获取验证码");
			}
			break;
		case R.id.titlebar_left:
			finish();
			break;
		}
	}

	// 获取验证码
	public void getcode(final EditText phoneView, final EditText codeView) {
		String phone = phoneView.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("请输入手机号");
			return;
		}
		PopupUtil.showLoading(titlebar_text);
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("is_register", isRegister + "");

		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {

			@Override
			public void onSuccess(String jsonString) {
				PopupUtil.closePopup();
				LogUtil.e("ssss", jsonString);
				DataData data = JsonUtil.parseJsonToBean(jsonString,
						DataData.class);
				if (data != null) {
					if (data.status == 0) {
						isGetCode = true;
						startTask();
					}
					ToastUtil.showToast(data.info);
				} else {
					ToastUtil.showToast("服务器数据异常");
				}
			}

			@Override
			public void onError(String errorString) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
				LogUtil.e("ssss", errorString);
			}
		});
		hvUtil.putAndGetData("http://carpool.example/api/common/smsend", map);
	}

	// 开启重新获取验证码的倒计时
	private void startTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				isRegister = 2;
				CommonUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						// Pins the button to its current size so the shorter countdown text does
						// not shrink it.
						int width = signup_getcode.getWidth();
						int height = signup_getcode.getHeight();
						signup_getcode.setLayoutParams(new LinearLayout.LayoutParams(width,
								height));
						signup_getcode.setBackgroundResource(R.color.main_grad);
					}
				});
				// Shows "60S" down to "1S", one step per second, so the button is locked about 60
				// seconds.
				for (int i = 60; i > 0; i--) {
					final int temp = i;
					CommonUtils.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							signup_getcode.setText(temp + "S");
						}
					});
					// An interrupt only skips the rest of that second's wait; the loop continues.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Re-enables code requests and restores the button's text and color.
				isRegister = 0;
				CommonUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						signup_getcode.setText("获取验证码");
						signup_getcode
								.setBackgroundResource(R.color.main_button);
					}
				});
			}
		}).start();
	}

	// 提交修改密码
	private void submit2() {
		String phone = signup_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("请输入手机号");
			return;
		}
		String code = signup_code.getText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showToast("请输入验证码");
			return;
		}
		String password1 = signup_password1.getText().toString();
		if (TextUtils.isEmpty(password1)) {
			ToastUtil.showToast("请输入密码");
			return;
		}
		String password2 = signup_password2.getText().toString();
		if (TextUtils.isEmpty(password2)) {
			ToastUtil.showToast("请再次输入密码");
			return;
		}
		if (!TextUtils.equals(password1, password2)) {
			ToastUtil.showToast("两次输入的密码不一致");
			return;
		}

		PopupUtil.showLoading(titlebar_text);
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("verify_code", code);
		map.put("password", password1);

		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {

			@Override
			public void onSuccess(String jsonString) {
				PopupUtil.closePopup();
				LogUtil.e("ssss", jsonString);
				ArrayData data = JsonUtil
						.parseJsonToBean(jsonString, ArrayData.class);
				if (data == null) {
					ToastUtil.showToast("服务器数据异常");
					return;
				}
				// On status 0 the screen finishes; the server's info is toasted in either case.
				if (data.status == 0) {
					finish();
				}
				ToastUtil.showToast(data.info);
			}

			@Override
			public void onError(String errorString) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
				LogUtil.e("ssss", errorString);
			}
		});
		hvUtil.putAndGetData("https://carpool.example/api/login/resetpwd", map);
	}

}
