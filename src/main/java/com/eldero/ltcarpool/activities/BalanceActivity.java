/*
 * Lets the user request a withdrawal to a bank card. onCreate starts fetching the bank list into
 * the shared list field and wires the clicks. The bank button opens a popup whose BankAdatper rows
 * come from that list, and picking a row fills balance_bank and sets bank_id. The submit button
 * runs submit, which checks the token, bank_id, card number and amount before sending them. The
 * screen closes when the reply has status 0.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.BankData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.ObjectData;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.eldero.ltcarpool.views.CircleTransform;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BalanceActivity extends Activity implements View.OnClickListener {

    /**
     * Id of the chosen bank; it stays null until a row in the bank popup is tapped, and submit
     * refuses to send while it is empty.
     */
    private String bank_id;
    /**
     * Backing data for both BankAdatper and the popup's item click handler. It is filled only by
     * initBank's reply, so both index it by the same position.
     */
    private ArrayList<BankData.BankBean> list = new ArrayList<BankData.BankBean>();

    @ViewInject(R.id.titlebar_left)
    TextView titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.balance_bank)
    TextView balance_bank;// 发卡银行
    @ViewInject(R.id.balance_number)
    EditText balance_number;// 银行卡号
    @ViewInject(R.id.balance_money)
    EditText balance_money; // 提现金额
    @ViewInject(R.id.balance_submit)
    TextView balance_submit;
    @ViewInject(R.id.balance_ll)
    LinearLayout balance_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        ViewUtils.inject(this);
        getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The bank list request starts before the views are wired and finishes asynchronously;
        // until its reply arrives, the list is empty.
        initBank();
        initView();
    }

    private void initBank() {
        // 初始化
        HttpVolleyUtil hvUtil = new HttpVolleyUtil();
        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

            @Override
            public void onSuccess(String response) {
                BankData data = JsonUtil.parseJsonToBean(response,
                        BankData.class);
                // The list is replaced only when the reply parses and carries data, so a failed or
                // empty reply keeps any earlier entries.
                if (data != null && data.data != null) {
                    list.clear();
                    list.addAll(data.data);
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast("网络连接失败");
                LogUtil.e("ssss", message);
            }
        });
        hvUtil.getDataFromHttp("http://carpool-api.example/api/withdraw/getbanklist");
    }

    private void initView() {
        titlebar_text.setText("提现");
        titlebar_left.setText("我的账户");
        titlebar_left.setOnClickListener(this);

        balance_bank.setOnClickListener(this);
        balance_submit.setOnClickListener(this);
        // balance_ll has no case in onClick, so tapping the background only hides the keyboard,
        // which onClick does first for every click.
        balance_ll.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void submit() {
        String token = SharedpreUtil.getString(KeyBean.token, "");
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showToast("当前登录状态异常，请重新登陆");
            return;
        }
        // Fields are validated in order, and the first empty one stops the submit with a toast.
        // For example, with no bank picked, the card number and amount are never checked. The
        // amount is sent exactly as typed, with no numeric parsing.
        if (TextUtils.isEmpty(bank_id)) {
            ToastUtil.showToast("请选择发卡银行");
            return;
        }
        String bank_no = balance_number.getText().toString();
        if (TextUtils.isEmpty(bank_no)) {
            ToastUtil.showToast("请输入银行卡号");
            return;
        }
        String money = balance_money.getText().toString();
        if (TextUtils.isEmpty(money)) {
            ToastUtil.showToast("请输入提现金额");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("bank_id", bank_id);
        map.put("bank_no", bank_no);
        map.put("money", money);
        HttpVolleyUtil hvUtil = new HttpVolleyUtil();
        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

            @Override
            public void onSuccess(String response) {
                LogUtil.e("ssss", response);
                ObjectData data = JsonUtil.parseJsonToBean(response,
                        ObjectData.class);
                // Status 0 closes the screen. The server's info text is toasted either way, while
                // a reply that fails to parse shows nothing.
                if (data != null) {
                    if (data.status == 0) {
                        finish();
                    }
                    ToastUtil.showToast(data.info);
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast("网络连接失败");
                LogUtil.e("ssss", message);
            }
        });
        hvUtil.putAndGetData("https://carpool-api.example/api/withdraw/index", map);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.balance_bank:// 选择银行卡
                // The popup is inflated anew on each tap, and its adapter reads the list as it
                // stands when the ListView lays out. If it is opened before initBank's reply
                // arrives, it shows no rows.
                View bank = View.inflate(this, R.layout.popup_bank, null);
                TextView cancel = (TextView) bank
                        .findViewById(R.id.popup_bank_cancel);
                ListView bank_list = (ListView) bank
                        .findViewById(R.id.popup_bank_list);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PopupUtil.closePopup();
                    }
                });
                bank_list.setAdapter(new BankAdatper());
                bank_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // The position maps straight into the list because the adapter builds its
                        // rows from the same list in the same order.
                        BankData.BankBean bean = list.get(position);
                        balance_bank.setText(bean.name);
                        bank_id = bean.id;
                        PopupUtil.closePopup();
                    }
                });
                // The popup is shown centred and anchored to the title bar; both the cancel button
                // and a row tap close it through PopupUtil.closePopup.
                PopupUtil.showViewEvery(bank, titlebar_left,
                        Gravity.CENTER, true);
                break;
            case R.id.balance_submit:// 提交申请
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the rows for the bank popup, one per entry of the activity's list.
     */
    public class BankAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the list size at the moment the ListView asks, not when the
            // adapter was created.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh rather than reusing convertView, and shows the bank's
            // name and its icon.
            View view = View.inflate(BalanceActivity.this,
                    R.layout.item_bank_list, null);
            ImageView image = (ImageView) view.findViewById(R.id.item_bank_image);
            TextView text = (TextView) view.findViewById(R.id.item_bank_text);

            BankData.BankBean bean = list.get(position);
            text.setText(bean.name);
            // Glide loads the icon with the application context and crops it to a circle via
            // CircleTransform. If loading fails, it shows the error404 drawable instead.
            Glide.with(LtApplication.getContext()).load(bean.ico)
                    .error(R.drawable.error404)
                    .transform(new CircleTransform(BalanceActivity.this))
                    .into(image);

            return view;
        }

    }
}
