/*
 * Shows the login form, checks that both fields are filled, sends the phone number and password to
 * the server and, when the reply's status is 0, records the logged-in state, stores the returned
 * user data and registers the returned uid with JPush before closing. Push is stopped at creation
 * unless a stored flag says a user is already logged in; setJpush resumes it after a successful
 * login. The forget link opens its own screen. Signup is started for a result, so this screen also
 * closes when signup comes back with result code 9904. Touching the password field and every
 * layout pass scroll the form down by an amount derived from the screen height.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.LoginData;
import com.eldero.ltcarpool.utils.CommonUtils;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 类    名：LoginActivity
 * 描    述：登陆页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.login_ll)
    LinearLayout login_ll;//整体
    @ViewInject(R.id.login_scroll)
    ScrollView login_scroll;
    @ViewInject(R.id.login_icon)
    ImageView login_icon;//头像
    @ViewInject(R.id.login_username)
    EditText login_username;//用户名
    @ViewInject(R.id.login_password)
    EditText login_password;//密码
    @ViewInject(R.id.login_signup)
    TextView login_signup;//注册
    @ViewInject(R.id.login_forget)
    TextView login_forget;//忘记密码
    @ViewInject(R.id.login_login)
    TextView login_login;//登陆
    /**
     * Screen height in pixels, read from the default display in onCreate and passed through Dp2Px
     * by both scroll listeners.
     */
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Read once here. The listeners set up in initView use this value on every touch and every
        // layout pass.
        height = wm.getDefaultDisplay().getHeight();
        boolean login = SharedpreUtil.getBoolean(KeyBean.loginState, false);
        // With no stored login, push stays stopped until setJpush resumes it after a successful
        // login.
        if (!login) {
            JPushInterface.stopPush(LtApplication.getContext());
        }
        initView();
    }

    private void initView() {
        login_ll.setOnClickListener(this);
        login_forget.setOnClickListener(this);
        login_login.setOnClickListener(this);
        login_signup.setOnClickListener(this);
        login_password.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scrolls before focusing the field. Returning false lets the EditText still
                // handle the touch itself, placing the cursor and opening the keyboard.
                login_scroll.scrollBy(0, CommonUtils.Dp2Px(height));
                login_password.requestFocus();
                return false;
            }
        });
        // onGlobalLayout fires on every layout pass of the view tree, including when the window
        // resizes, so this scroll is repeated each time.
        login_password.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                login_scroll.scrollBy(0, CommonUtils.Dp2Px(height));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled. A tap on the background login_ll has
        // no case in the switch, so it only dismisses the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(login_forget.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.login_forget:
                //忘记密码
                Intent forgetIntent = new Intent(LoginActivity.this, ForgetActivity.class);
                startActivity(forgetIntent);
                break;
            case R.id.login_login:
                //登陆
                login();
                break;
            case R.id.login_signup:
                //注册
                Intent signupIntent = new Intent(LoginActivity.this, SignupActivity.class);
                // The number 9904 is the request code here, and onActivityResult compares the
                // returned result code with the same number.
                startActivityForResult(signupIntent, 9904);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is compared, not the request code. When it is 9904 the login screen
        // finishes as well.
        if (resultCode == 9904) {
            finish();
        }
    }

    private void login() {
        final String username = login_username.getText().toString();
        final String password = login_password.getText().toString();
        // The phone number is checked first, so with both fields empty only the phone-number toast
        // shows and nothing is sent.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast("请输入您的手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("请输入您的密码");
            return;
        }
        // The loading popup is anchored to the login button and closed in both callbacks before
        // anything else runs.
        PopupUtil.showLoading(login_login);
        Map<String, String> map = new HashMap<>();
        map.put(KeyBean.Username, username);
        map.put(KeyBean.Password, password);
        // A fixed client value of "2" goes with every login request.
        map.put("user_client", "2");
        HttpVolleyUtil hvUtil = new HttpVolleyUtil();
        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                PopupUtil.closePopup();
                LogUtil.e("ssss", response);
                LoginData data = JsonUtil.parseJsonToBean(response, LoginData.class);
                if (data != null) {
                    // Any other status keeps the screen open. In both cases the server's info text
                    // is toasted.
                    if (data.status == 0) {
                        //登陆成功
                        SharedpreUtil.putBoolean(KeyBean.loginState, true);
                        if (data.data != null) {
                            SharedpreUtil.putString(KeyBean.Username, username);
                            AppBean.putLoginData(data.data);
                            setJpush(data.data.uid);
                        }
                        finish();
                    }
                    ToastUtil.showToast(data.info);
                }
            }

            @Override
            public void onError(String message) {
                PopupUtil.closePopup();
                ToastUtil.showToast("网络连接失败");
            }
        });
        hvUtil.putAndGetData("https://carpool.example/api/login/index", map);
    }

    /**
     * Resumes push if it is stopped, then registers name as the alias and as the only tag, with
     * one callback shared by both calls. Whenever the callback gets a non-zero code it calls
     * setAliasAndTags with the same name, set and callback. A failure therefore repeats the
     * registration until a call reports 0.
     */
    public void setJpush(final String name) {
        LogUtil.e("ssss","设置别名:"+name);
        if (JPushInterface.isPushStopped(LtApplication.getContext())) {
            JPushInterface.resumePush(LtApplication.getContext());
        }
        final Set<String> names = new HashSet<String>();
        names.add(name);
        final TagAliasCallback callBack = new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                if (code != 0) {
                    JPushInterface.setAliasAndTags(LtApplication.getContext(), name, names, this);
                }
                // Logged on every result, including each retry.
                LogUtil.e("ssss",code+"为0才是成功:"+alias);
            }
        };
        JPushInterface.setAlias(LtApplication.getContext(), name, callBack);
        JPushInterface.setTags(LtApplication.getContext(), names, callBack);
    }
}
