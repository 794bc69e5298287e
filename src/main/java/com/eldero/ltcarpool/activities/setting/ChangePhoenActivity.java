/*
 * Changes the account phone number in two panels. In the first panel (change_ll1), an SMS code is
 * requested for the number in change_phone and verified with the login token. A reply with status
 * 0 hides that panel and shows the second (change_ll2). The second panel collects a phone number,
 * a new code and a password, and sends them to the change-phone endpoint. On success the number is
 * stored and the screen closes. Both panels share getcode and the flags isRegister, isSubmit and
 * isGetCode. startTask changes these flags from a background thread while it runs a 60-second
 * countdown on change_getcode.
 */
package com.eldero.ltcarpool.activities.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.DataData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.ObjectData;
import com.eldero.ltcarpool.utils.CommonUtils;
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

/**
 * 修改手机号
 *
 */
public class ChangePhoenActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;

	@ViewInject(R.id.change_code)
	EditText change_code;
	@ViewInject(R.id.change_phone)
	EditText change_phone;
	@ViewInject(R.id.change_getcode)
	TextView change_getcode;
	@ViewInject(R.id.change_submit1)
	TextView change_submit1;
	@ViewInject(R.id.signup_code)
	EditText signup_code;
	@ViewInject(R.id.signup_phone)
	EditText signup_phone;
	@ViewInject(R.id.signup_getcode)
	TextView signup_getcode;
	@ViewInject(R.id.signup_password1)
	EditText signup_password1;
	@ViewInject(R.id.signup_password2)
	EditText signup_password2;
	@ViewInject(R.id.signup_submit1)
	TextView signup_submit1;
	
	@ViewInject(R.id.change_ll1)
	LinearLayout change_ll1;
	@ViewInject(R.id.change_ll2)
	LinearLayout change_ll2;

	/** 获取验证码的方式：0:修改手机号/1:注册;2:倒计时中 */
	private int isRegister = 1;
	/** 是否可提交下一步 */
	private boolean isSubmit = false;
	/** 是否已成功获取验证码 */
	private boolean isGetCode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changephone);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
	}

	private void initView() {
		titlebar_text.setText("修改手机号");
		titlebar_left.setText("设置");
		titlebar_left.setOnClickListener(this);
		change_getcode.setOnClickListener(this);
		change_submit1.setOnClickListener(this);
		signup_getcode.setOnClickListener(this);
		signup_submit1.setOnClickListener(this);
		
		change_phone.addTextChangedListener(new MyTextWatcher());
		
		change_submit1.setBackgroundResource(R.color.main_grad);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.change_getcode:
			// During the countdown (isRegister 2), taps are ignored, so no second SMS is requested
			// for this panel.
			if (isRegister != 2) {
				isRegister = 0;
				getcode(change_phone, change_code);
			}
			break;
		case R.id.change_submit1:
			// Example: before any successful code request, isGetCode is false and the tap does
			// nothing. After a code was sent but the countdown has ended, isSubmit is false and
			// the user is told to request a code.
			if (isGetCode) {
				if (isSubmit) {
					submit1();
				} else {
					ToastUtil.showToast("请点击获取验证码");
				}
			}
			break;
		case R.id.signup_getcode:
			// This button does not check the countdown state; each tap sets mode 1 and requests a
			// code.
			isRegister = 1;
			getcode(signup_phone, signup_code);
			break;
		case R.id.signup_submit1:
			submit2();
			break;
		}
	}

	/**新手机号获取的验证码是否正确*/
	private void submit1() {
		// Only the token and the code are sent; the typed phone number is checked for emptiness
		// but not included in the map.
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		}
		String phone = change_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("请输入新手机号");
			return;
		}
		String code = change_code.getText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showToast("请获取验证码");
			return;
		}
		PopupUtil.showLoading(titlebar_text);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("verify_code", code);
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {

			@Override
			public void onSuccess(String response) {
				PopupUtil.closePopup();
				LogUtil.e("ssss", response);
				ObjectData data = JsonUtil.parseJsonToBean(response,
						ObjectData.class);
				// A reply with null info, or one that cannot be parsed, only closes the popup,
				// with no toast.
				if (data != null && data.info != null) {
					if (data.status == 0) {
						// INVISIBLE keeps the first panel's space in the layout, while the second
						// panel becomes visible.
						change_ll1.setVisibility(View.INVISIBLE);
						change_ll2.setVisibility(View.VISIBLE);
					}
					ToastUtil.showToast(data.info);
				}
			}

			@Override
			public void onError(String message) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
				LogUtil.e("ssss", message);
			}
		});
		hvUtil.putAndGetData(
				"http://api.service.example/api/uc/verify_phone_code", map);
	}

	/**获取验证码*/
	public void getcode(EditText phoneView, EditText codeView) {
		// Shared by both panels. The caller sets isRegister before calling, because its current
		// value is read into the request map here.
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
			public void onSuccess(String response) {
				PopupUtil.closePopup();
				LogUtil.e("ssss", response);
				DataData data = JsonUtil.parseJsonToBean(response,
						DataData.class);
				if (data != null && data.info != null) {
					// Status 0 starts the countdown. The countdown always runs on change_getcode,
					// whichever panel requested the code.
					if (data.status == 0) {
						isGetCode  = true;
						change_submit1.setBackgroundResource(R.color.main_button);
						startTask();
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
		hvUtil.putAndGetData("http://api.service.example/api/common/smsend", map);
	}

	private void startTask() {
		// The countdown runs on a plain thread so that sleep never blocks the UI. Every view
		// change is posted back through CommonUtils.runOnUIThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				isRegister = 2;
				isSubmit = true;
				CommonUtils.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						// Pinning the button to its current measured size keeps it from resizing
						// when its text changes to the shorter "60S" style labels.
						int width = change_getcode.getMeasuredWidth();
						int height = change_getcode.getMeasuredHeight();
						change_getcode.setLayoutParams(new LayoutParams(width, height));
						change_getcode.setBackgroundResource(R.color.main_grad);
					}
				});
				// Counts from 60 down to 1, one second per step, so the labels run 60S, 59S … 1S.
				// The loop stops early once the activity is finishing.
				for (int i = 60; i > 0 && !isFinishing(); i--) {
					final int secondsLeft = i;
					CommonUtils.runOnUIThread(new Runnable() {

						@Override
						public void run() {
							change_getcode.setText(secondsLeft + "S");
						}
					});
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Afterwards, isRegister returns to 0 (not the mode used before the countdown) and
				// isSubmit to false, so a new code request is needed before submit1 can run.
				isRegister = 0;
				isSubmit = false;
				CommonUtils.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						change_getcode.setText("获取验证码");
						change_getcode.setBackgroundResource(R.color.main_button);
					}
				});
			}
		}).start();
	}

	private void submit2() {
		// It is final because the success callback stores it after the request completes.
		final String phone = signup_phone.getText().toString();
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
		// The token is checked last, so field errors are reported before a login problem.
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		}
		PopupUtil.showLoading(titlebar_text);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("phone", phone);
		map.put("verify_code", code);
		map.put("password", password1);
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {

			@Override
			public void onSuccess(String response) {
				PopupUtil.closePopup();
				LogUtil.e("ssss", response);
				ObjectData data = JsonUtil.parseJsonToBean(response,
						ObjectData.class);
				if (data != null) {
					if (data.status == 0) {
						// The new number is saved locally only after the server confirms with
						// status 0.
						SharedpreUtil.putString(KeyBean.phone, phone);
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
		hvUtil.putAndGetData("https://api.service.example/api/uc/changephone", map);
	}

	/**
	 * 手机号改变的监听器
	 */
	public class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String phone = change_phone.getText().toString();
			String code = change_code.getText().toString();
			// Needs at least 7 phone characters and 6 code characters. For example, "1380013" with
			// "123456" turns the button to main_button, and one fewer character in either turns it
			// back to main_grad. This only sets the colour; it does not decide whether submit is
			// allowed.
			if (phone.length() >6 && code.length() > 5) {
				change_submit1.setBackgroundResource(R.color.main_button);
			}else {
				change_submit1.setBackgroundResource(R.color.main_grad);
			}
		}
	}
}
