/*
 * Order list screen that pages through the user's orders from the server: pull down to reload,
 * pull up to load the next page. Results are appended to one list shared with OrderAdatper, and
 * each resume and each pull-down clears it and starts again from page 1. isNone marks a request in
 * flight. It is cleared in both callbacks and on the missing-token path, so only one request runs
 * at a time. Tapping an order stores its id in AppBean.order_id and opens MyDanCDActivity when the
 * stored user type is "1" (the default), otherwise MyDanSDActivity.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.adapters.OrderAdatper;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.OrderCData;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshBase;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类    名：MyDanActivity
 * 描    述：订单列表页面
 */
public class MyDanActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.titlebar_left)
    TextView titlebar_left;//返回
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;//标题
    @ViewInject(R.id.yuyue_scroll)
    PullToRefreshScrollView yuyue_scroll;
    @ViewInject(R.id.yuyue_list)
    ListView yuyue_list;
    private OrderAdatper adapter;
    /**
     * Page sent to the server. It starts at 1, pull-up advances it, resume and pull-down reset it,
     * and onError steps it back after a failed later page.
     */
    private int page = 1;
    /**
     * The adapter is built on this same list instance, so appended orders show after
     * notifyDataSetChanged.
     */
    private ArrayList<OrderCData.OrderCBean> list = new ArrayList<>();
    /**
     * True while a request is in flight. initData sends nothing while it is set.
     */
    private boolean isNone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyues);
        ViewUtils.inject(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
    }

    private void initView() {
        titlebar_text.setText("我的订单");
        titlebar_left.setText("首页");
        titlebar_left.setOnClickListener(this);
        adapter = new OrderAdatper(list);
        yuyue_list.setAdapter(adapter);
        // BOTH enables pull-down and pull-up on the same scroll view.
        yuyue_scroll.setMode(PullToRefreshBase.Mode.BOTH);
        yuyue_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListenerBoth() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down drops the list before requesting page 1 again; the reply refills it.
                list.clear();
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // A request in flight ends this refresh; the page advances only when one goes out.
                if (isNone) return;
                page++;
                initData();
            }
        });
        yuyue_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderCData.OrderCBean bean = list.get(position);
                // With no stored type the default "1" applies, so MyDanCDActivity opens.
                String type = SharedpreUtil.getString(KeyBean.user_type, "1");
                if ("1".equals(type)) {
                    Intent intent = new Intent(MyDanActivity.this, MyDanCDActivity.class);
                    // The order id is handed over through the shared AppBean field, not as an
                    // intent extra.
                    AppBean.order_id = bean.order_id;
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MyDanActivity.this, MyDanSDActivity.class);
                    AppBean.order_id = bean.order_id;
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so this is the first load too. Returning from a
        // detail screen reloads from page 1.
        super.onResume();
        list.clear();
        page = 1;
        initData();
    }

    private void initData() {
        if (!isNone) {
            // Set before the token check and reset on every path that ends the attempt.
            isNone = true;
            String token = SharedpreUtil.getString(KeyBean.token, "");
            // Without a token nothing is requested. The flag is cleared and the refresh is ended
            // so the pull indicator does not stay shown.
            if (TextUtils.isEmpty(token)) {
                ToastUtil.showToast("当前登录状态异常，请重新登陆");
                isNone = false;
                yuyue_scroll.onRefreshComplete();
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            // Example: after two pull-ups from a fresh load, page is 3 and "3" is sent.
            map.put("page", page + "");
            HttpVolleyUtil hvUtil = new HttpVolleyUtil();
            hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    isNone = false;
                    LogUtil.e("ssss", response);
                    OrderCData data = JsonUtil.parseJsonToBean(response, OrderCData.class);
                    if (data != null) {
                        if (data.status == 0) {
                            // A null or empty page appends nothing, and the list stays as it was.
                            if (data.data != null && data.data.size() > 0) {
                                list.addAll(data.data);
                            }
                        } else {
                            ToastUtil.showToast(data.info);
                        }
                    }
                    // onRefreshComplete runs only inside this check. adapter is set in initView,
                    // so the check holds for any reply after onCreate.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        yuyue_scroll.onRefreshComplete();
                    }

                }

                @Override
                public void onError(String message) {
                    isNone = false;
                    if (page > 1) page--; // a failed page is asked again on the next pull-up
                    ToastUtil.showToast("网络连接失败");
                    yuyue_scroll.onRefreshComplete();
                    LogUtil.e("ssss", message);
                }
            });
            hvUtil.putAndGetData("https://carpool.example/api/order/index", map);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }
}
