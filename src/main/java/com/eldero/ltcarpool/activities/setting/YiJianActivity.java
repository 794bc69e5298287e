/*
 * Lets the user send feedback text to the server. Every click first hides the soft keyboard; the
 * title-bar button then closes the screen, and the submit button calls submit. submit checks that
 * the text is non-empty and at least 10 characters long and that a login token is stored. It then
 * shows a loading popup and posts the token and content. Both callbacks close the popup; a status
 * of 0 finishes the screen, and the server's info message is toasted either way.
 */
package com.eldero.ltcarpool.activities.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.ObjectData;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class YiJianActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.yijian_content)
	EditText yijian_content;
	@ViewInject(R.id.yijian_submit)
	TextView yijian_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijian);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}
	private void initView(){
		titlebar_text.setText("意见反馈");
		titlebar_left.setText("设置");
		titlebar_left.setOnClickListener(this);
		yijian_submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);  
        // Any view attached to this window supplies a usable token; titlebar_text is used here.
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); 
		switch(v.getId()){
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.yijian_submit:
			submit();
			break;
		}
	}
	private void submit(){
		// The text is not trimmed, so spaces count toward the length check below.
		String content=yijian_content.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast("请输入您的反馈意见");
			return;
		}
		// length() counts UTF-16 chars, so 9 Chinese characters give 9 and are rejected, while 10
		// pass.
		if (content.length()<10) {
			ToastUtil.showToast("请输入至少10个字");
			return;
		}
		String token=SharedpreUtil.getString(KeyBean.token, "");
		// An empty token means no login is stored, so the request is not sent and the user is
		// asked to log in again.
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		}
		// The popup is closed in both onSuccess and onError, so each request path ends the loading
		// state.
		PopupUtil.showLoading(titlebar_text);
		Map<String, String> map=new HashMap<String, String>();
		map.put("token", token);
		map.put("content", content);
		HttpVolleyUtil hvUtil=new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			
			@Override
			public void onSuccess(String response) {
				PopupUtil.closePopup();
				LogUtil.e("ssss", response);
				ObjectData data=JsonUtil.parseJsonToBean(response, ObjectData.class);
				if (data!=null) {
					// finish() does not return early, so the info toast below is still shown after
					// a successful submission.
					if (data.status==0) {
						//返回前页
						finish();
					}
					ToastUtil.showToast(data.info);
				}else{
					// A null result means the response could not be parsed into ObjectData.
					ToastUtil.showToast("服务器数据错误");
				}
			}
			
			@Override
			public void onError(String message) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
				LogUtil.e("ssss", message);
			}
		});
		hvUtil.putAndGetData("http://api.example/api/feedback/index", map);
	}

}
