/*
 * Collects a delivery address and submits an exchange request for the item whose id is held in
 * AppBean.thing_id. onCreate injects the annotated views, reads an optional address passed in the
 * intent under "address", and prefills the form from it. Each click first hides the keyboard. It
 * then either closes the screen, opens the area picker that writes into address_city, or runs
 * duihuan. duihuan validates the login token, the item id and the four fields, sends them, and on
 * a successful reply caches the new score and finishes.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.AddressData;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.ScoreData;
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

public class AddressActivity extends Activity implements View.OnClickListener {

    // 上个页面传过来的数据
    private AddressData.AddressBean extra;

    @ViewInject(R.id.titlebar_left)
    // 标题栏
    TextView titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.address_name)
    // 收货人
    TextView address_name;
    @ViewInject(R.id.address_phone)
    // 手机
    TextView address_phone;
    @ViewInject(R.id.address_city)
    TextView address_city;
    @ViewInject(R.id.address_des)
    // 详细地址
    TextView address_des;

    @ViewInject(R.id.address_submit)
    // 提交
    TextView address_submit;
    @ViewInject(R.id.address_ll)
    LinearLayout address_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // Must run after setContentView so the @ViewInject fields can be resolved from the
        // inflated layout; every later method relies on them being set.
        ViewUtils.inject(this);
        // Resizes the window when the keyboard appears and keeps the keyboard hidden on entry, so
        // the form and submit button stay reachable while typing.
        getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        extra = (AddressData.AddressBean) getIntent().getSerializableExtra("address");

        initView();
    }

    // 初始化
    private void initView() {
        titlebar_text.setText("收货地址");
        titlebar_left.setText("商品详情");
        titlebar_left.setOnClickListener(this);
        address_city.setOnClickListener(this);
        address_submit.setOnClickListener(this);

        // Fields are prefilled only when an address was passed; each value is copied as is, so a
        // null member leaves its view blank.
        if (extra != null) {
            address_name.setText(extra.name);
            address_city.setText(extra.area);
            address_des.setText(extra.address);
            address_phone.setText(extra.phone);
        }
    }

    @Override
    public void onClick(View v) {
        // The title view's window token is used because all these views share one window, so one
        // call dismisses the keyboard whichever view was tapped.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.address_city:
                PopupUtil.showAddressSelecter(this, address_city);
                break;
            case R.id.address_submit:
                // 提交兑换
                duihuan();
                break;
            default:
                break;
        }
    }

    // 兑换
    private void duihuan() {
        // Checks run in a fixed order and stop at the first failure with a toast, so at most one
        // message shows per tap. For example, with a token and an item id but an empty name, the
        // phone, area and detail fields are never read.
        String token = SharedpreUtil.getString(KeyBean.token, "");
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showToast("当前登录状态异常，请重新登陆");
            return;
        }
        if (TextUtils.isEmpty(AppBean.thing_id)) {
            ToastUtil.showToast("信息读取错误，请返回重新打开");
            return;
        }
        String name = address_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入您的姓名");
            return;
        }
        String phone = address_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入您的手机号");
            return;
        }
        String city = address_city.getText().toString();
        if (TextUtils.isEmpty(city)) {
            ToastUtil.showToast("请选择您所在的地址");
            return;
        }
        String des = address_des.getText().toString();
        if (TextUtils.isEmpty(des)) {
            ToastUtil.showToast("请输入您的详细地址");
            return;
        }

        // 准备请求
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        // Quantity is fixed at one item per exchange.
        map.put("id", AppBean.thing_id + "");
        map.put("num", "1");
        map.put("name", name);
        map.put("phone", phone);
        map.put("area", city);
        map.put("address", des);
        // The loading popup is anchored to the title, and both callbacks close it, so it comes
        // down once a reply or an error arrives.
        PopupUtil.showLoading(titlebar_text);
        HttpVolleyUtil hvUtil = new HttpVolleyUtil();
        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

            @Override
            public void onSuccess(String response) {
                PopupUtil.closePopup();
                LogUtil.e("ssss", response);
                ScoreData data = JsonUtil.parseJsonToBean(response,
                        ScoreData.class);
                // A reply that fails to parse is dropped silently: no toast, and the screen stays
                // open.
                if (data != null) {
                    // Status 0 means the exchange went through. The returned current score is
                    // cached as a string under KeyBean.score and the screen closes. Any other
                    // status keeps the form open for another try.
                    if (data.status == 0) {
                        // 兑换成功
                        SharedpreUtil.putString(KeyBean.score,
                                data.data.cur_score + "");
                        finish();
                    }
                    // The server's info message is shown for success and failure alike.
                    ToastUtil.showToast(data.info);
                }
            }

            @Override
            public void onError(String message) {
                PopupUtil.closePopup();
                LogUtil.e("ssss", message);
                ToastUtil.showToast("网络连接失败");
            }
        });
        hvUtil.putAndGetData("https://carpool-api.example/api/mall/exchange", map);
    }
}
