/*
 * Account screen that shows the stored balance and opens BalanceActivity from the withdraw button.
 * The balance is read from shared preferences on every resume, so a value stored while another
 * screen was on top shows on return. "0.00" shows when nothing is stored.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 类    名：MyCardActivity
 * 描    述：我的账户界面
 */
public class MyCardActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.titlebar_left)
    TextView titlebar_left;//返回
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;//标题
    @ViewInject(R.id.mycard_tixian)
    TextView mycard_tixian;//提现
    @ViewInject(R.id.mycard_money)
    TextView mycard_money;//余额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard);
        ViewUtils.inject(this);
        // Keeps the keyboard hidden on entry and lets the window resize for it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
    }

    private void initView() {
        titlebar_text.setText("我的账户");
        titlebar_left.setText("首页");
        titlebar_left.setOnClickListener(this);
        mycard_tixian.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate also refreshes the figure after returning from
        // BalanceActivity.
        initData();
    }

    private void initData() {
        // The balance is stored and shown as a string, without formatting.
        String balance = SharedpreUtil.getString(KeyBean.balance, "0.00");
        mycard_money.setText(balance);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.mycard_tixian:
                Intent intent = new Intent(MyCardActivity.this, BalanceActivity.class);
                startActivity(intent);
                break;
        }

    }
}
