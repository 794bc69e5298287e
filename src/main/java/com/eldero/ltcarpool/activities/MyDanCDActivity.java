/*
 * Shows the details of one carpool order. It posts the saved token and AppBean.order_id to the
 * order-view endpoint, then fills three sections from the reply: the user's own trip, the other
 * party's profile and trip, and a review form. Each section stays hidden until a successful reply
 * reveals it. initData runs on every onResume, on pull-down refresh and whenever MyReceiver calls
 * back, and the isNone flag lets only one request run at a time. Cancel buttons open a confirm
 * popup that leads to a phone popup, and submit posts a star rating and comment, then reloads the
 * details.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.ArrayData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.OrderCDData;
import com.eldero.ltcarpool.beans.TripCBean;
import com.eldero.ltcarpool.beans.TripSBean;
import com.eldero.ltcarpool.service.MyReceiver;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.eldero.ltcarpool.views.CircleTransform;
import com.eldero.ltcarpool.views.MyStarView;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshBase;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class MyDanCDActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.titlebar_left)
    TextView titlebar_left;

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.dancd_scroll)
    PullToRefreshScrollView dancd_scroll;

    @ViewInject(R.id.infos_touxiang)
    ImageView infos_touxiang;

    @ViewInject(R.id.infos_name)
    TextView infos_name;

    @ViewInject(R.id.dancd_top)
    LinearLayout dancd_top;

    @ViewInject(R.id.dancd_info)
    LinearLayout dancd_info;

    @ViewInject(R.id.dancd_review)
    LinearLayout dancd_review;

    @ViewInject(R.id.dancd_ll)
    LinearLayout dancd_ll;

    @ViewInject(R.id.infos_stars)
    MyStarView infos_stars;

    @ViewInject(R.id.infos_xinghao)
    TextView infos_xinghao;

    @ViewInject(R.id.infos_carnum)
    TextView infos_carnum;

    @ViewInject(R.id.infos_startCity)
    TextView infos_startCity;

    @ViewInject(R.id.infos_endCity)
    TextView infos_endCity;

    @ViewInject(R.id.infos_date)
    TextView infos_date;

    @ViewInject(R.id.infos_peoplem)
    TextView infos_peoplem;

    @ViewInject(R.id.infos_people)
    TextView infos_people;

    @ViewInject(R.id.infos_queren)
    TextView infos_queren;

    @ViewInject(R.id.infos_zhifu)
    TextView infos_zhifu;

    @ViewInject(R.id.topc_start)
    TextView topc_start;

    @ViewInject(R.id.topc_del)
    TextView topc_del;

    @ViewInject(R.id.topc_end)
    TextView topc_end;

    @ViewInject(R.id.topc_date)
    TextView topc_date;

    @ViewInject(R.id.topc_people)
    TextView topc_people;

    @ViewInject(R.id.topc_peoplem)
    TextView topc_peoplem;

    @ViewInject(R.id.dancd_stars)
    MyStarView dancd_stars;

    @ViewInject(R.id.dancd_submit)
    TextView dancd_submit;

    @ViewInject(R.id.dancd_content)
    EditText dancd_content;

    @ViewInject(R.id.infos_yushow)
    LinearLayout infos_yushow;

    @ViewInject(R.id.infos_yuyes)
    TextView infos_yuyes;

    @ViewInject(R.id.infos_yuno)
    TextView infos_yuno;

    @ViewInject(R.id.infos_tripshow)
    LinearLayout infos_tripshow;

    /**
     * True while an order-view request is outstanding; only initData and its callbacks read or
     * reset it.
     */
    private boolean isNone = false;
    /**
     * Recomputed from each reply that has othertrip_info: true when the other party has no start
     * address, end address or seat count. It picks which cancel button appears, and it keeps its
     * old value when a reply has no othertrip_info.
     */
    private boolean isYY = false;
    /**
     * Own trip id from the last successful load; delete refuses to send while it is empty, so it
     * only works after a load has filled it.
     */
    private String trip_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, because injection looks up each
        // annotated id in the content view.
        setContentView(R.layout.activity_mydancd);
        ViewUtils.inject(this);
        // The window resizes for the keyboard so the review field stays reachable, and the
        // keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
    }

    private void initView() {
        titlebar_text.setText("订单详情");
        titlebar_left.setText("我的订单");
        titlebar_left.setOnClickListener(this);
        dancd_submit.setOnClickListener(this);
        dancd_ll.setOnClickListener(this);

        topc_peoplem.setText("乘车人数：");
        // All data sections start invisible so empty placeholders never show; onSuccess reveals
        // dancd_top and dancd_info, and the order status decides dancd_review.
        dancd_top.setVisibility(View.INVISIBLE);
        dancd_info.setVisibility(View.INVISIBLE);
        dancd_review.setVisibility(View.INVISIBLE);
        infos_queren.setVisibility(View.INVISIBLE);
        infos_zhifu.setVisibility(View.INVISIBLE);
        // Nothing in this class makes topc_del visible again.
        topc_del.setVisibility(View.INVISIBLE);

        // Only pull-down is enabled, which matches the empty pull-up callback below.
        dancd_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        dancd_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListenerBoth() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });

        // A push through MyReceiver reloads the details in place; the listener is removed in
        // onDestroy so callbacks stop once the activity is gone.
        MyReceiver.setonReceiverListener(new MyReceiver.onReceiverListener() {
            @Override
            public void onreceive() {
                initData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load happens here rather than in onCreate, because onResume also runs after
        // onCreate. Every return to the foreground refreshes the order.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver callback registered in initView.
        MyReceiver.removeonReceiverListener();
    }

    /**
     * 获取订单详情
     */
    public void initData() {
        // Re-entry guard: while one detail request is in flight, further calls from
        // pull-to-refresh, onResume or the push receiver are ignored. onSuccess, onError and the
        // early returns clear the flag so the next call can go out.
        if (!isNone) {
            isNone = true;
            // An empty default means no token was stored, which the check below treats as a login
            // problem.
            String token = SharedpreUtil.getString(KeyBean.token, "");
            if (TextUtils.isEmpty(token)) {
                ToastUtil.showToast("当前登录状态异常，请重新登陆");
                isNone = false;
                // The spinner must be stopped on each early return too, or a pull-down refresh
                // would stay stuck.
                dancd_scroll.onRefreshComplete();
                return;
            }
            if (TextUtils.isEmpty(AppBean.order_id)) {
                ToastUtil.showToast("信息读取错误，请返回重新打开");
                isNone = false;
                dancd_scroll.onRefreshComplete();
                return;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            map.put("order_id", AppBean.order_id);
            HttpVolleyUtil hvUtil = new HttpVolleyUtil();
            hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    isNone = false;
                    LogUtil.e("ssss", response);

                    // A reply that cannot be parsed gives null. No view is updated, but the
                    // refresh still completes below.
                    OrderCDData data = JsonUtil.parseJsonToBean(response, OrderCDData.class);
                    if (data != null) {
                        if (data.status == 0) {
                            OrderCDData.OrderCDBean bean = data.data;
                            /** 自己发布的行程 */
                            if (bean.mytrip_info != null) {
                                TripCBean mybean = bean.mytrip_info;

                                // Kept for delete, which sends this trip id rather than the order
                                // id.
                                trip_id = mybean.trip_id;
                                topc_start.setText(mybean.start_address);
                                topc_end.setText(mybean.end_address);
                                topc_date.setText(mybean.start_date);
                                // The seat count gets a suffix, so num "3" shows as "3人".
                                topc_people.setText(mybean.num + "人");

                                dancd_top.setVisibility(View.VISIBLE);
                            }

                            /** 对方的信息 */
                            if (bean.othertrip_info != null) {
                                TripSBean otherBean = bean.othertrip_info;

                                // Loads the avatar as a circle and uses the default head image if
                                // loading fails.
                                Glide.with(MyDanCDActivity.this)
                                        .load(otherBean.head_pic)
                                        .error(R.drawable.geren_touxiang)
                                        .transform(new CircleTransform(MyDanCDActivity.this))
                                        .into(infos_touxiang);
                                // The name view's selected state follows the sex field: selected
                                // for 女, not selected for 男. Any other value removes the name's
                                // compound drawables instead.
                                if ("女".equals(otherBean.sex)) {
                                    infos_name.setSelected(true);
                                } else if ("男".equals(otherBean.sex)) {
                                    infos_name.setSelected(false);
                                } else {
                                    infos_name.setCompoundDrawables(null, null, null, null);
                                }
                                infos_name.setText(otherBean.nick_name);
                                // star is parsed as a whole number, and that value becomes the
                                // star view's progress.
                                infos_stars.setProgress(Integer.parseInt(otherBean.star));
                                infos_xinghao.setText(otherBean.car_model);
                                infos_carnum.setText(otherBean.car_code);

                                // isYY is true only when all three fields are empty. For example,
                                // start "" with end "" and num "2" gives false, so the trip row is
                                // shown.
                                if (TextUtils.isEmpty(otherBean.start_address) && TextUtils.isEmpty(otherBean.end_address) &&
                                        TextUtils.isEmpty(otherBean.num)) {
                                    isYY = true;
                                } else {
                                    isYY = false;
                                }
                                // The reservation row is hidden first and shown again only in the
                                // isYY branch for status below 5, so a refresh clears any earlier
                                // state.
                                infos_yushow.setVisibility(View.GONE);
                                if (isYY) { // 对方没有行程信息
                                    infos_tripshow.setVisibility(View.GONE);
                                } else {
                                    infos_tripshow.setVisibility(View.VISIBLE);
                                    infos_startCity.setText(otherBean.start_address);
                                    infos_endCity.setText(otherBean.end_address);
                                    infos_date.setText(otherBean.start_date);
                                    infos_peoplem.setText("可载人数：");
                                    infos_people.setText(otherBean.num + "人");
                                }
                            }
                            // Status 5 means the order can be reviewed: the other party's stars
                            // give way to the review form. Any other status, or no own trip, hides
                            // the form.
                            if (bean.mytrip_info != null && bean.mytrip_info.status == 5) {
                                infos_stars.setVisibility(View.GONE);
                                dancd_review.setVisibility(View.VISIBLE);
                            } else {
                                infos_stars.setVisibility(View.VISIBLE);
                                dancd_review.setVisibility(View.GONE);
                            }
                            // Cancelling is offered only below status 5. With no other-party trip
                            // (isYY) the button inside infos_yushow is used; otherwise it is
                            // infos_zhifu. For example, status 3 with isYY false shows
                            // infos_zhifu.
                            if (bean.mytrip_info != null && bean.mytrip_info.status < 5) {

                                if (isYY) {
                                    infos_yuyes.setVisibility(View.INVISIBLE);
                                    infos_yuno.setVisibility(View.VISIBLE);
                                    infos_yuno.setBackgroundResource(R.drawable.quxiao_dingdan);
                                    // setOnClickListener replaces the previous listener, so
                                    // repeated refreshes do not stack click handlers.
                                    infos_yuno.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            quxiao(infos_yuno);
                                        }
                                    });
                                    infos_yushow.setVisibility(View.VISIBLE);
                                } else {
                                    infos_zhifu.setVisibility(View.VISIBLE);
                                    infos_zhifu.setBackgroundResource(R.drawable.quxiao_dingdan);
                                    infos_zhifu.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            quxiao(infos_zhifu);
                                        }
                                    });
                                }
                            } else {
                                // Status 5 and above, or no own trip, hide the cancel button used
                                // for the trip case.
                                infos_zhifu.setVisibility(View.INVISIBLE);
                            }

                            // The info section is revealed only when the status is 0, even if some
                            // of the fields above were not filled.
                            dancd_info.setVisibility(View.VISIBLE);
                        } else {
                            // A nonzero status shows the server's info text, and the existing
                            // views are left as they were.
                            ToastUtil.showToast(data.info);
                        }
                    }
                    // Runs after every reply, parsed or not, ending the refresh and scrolling back
                    // to the top.
                    dancd_scroll.onRefreshComplete();
                    dancd_scroll.getRefreshableView().fullScroll(View.FOCUS_UP);
                }

                @Override
                public void onError(String message) {
                    // Clearing the flag on failure lets the next pull, resume or push retry.
                    isNone = false;

                    dancd_scroll.onRefreshComplete();
                    ToastUtil.showToast("网络连接失败");
                    LogUtil.e("ssss", message);
                }
            });

            hvUtil.putAndGetData("https://api.carpool.example/api/order/view", map);
        }
    }

    /**
     * Builds a confirm dialog from popup_update and anchors it to the tapped cancel button.
     * Confirming does not cancel anything; it hands off to PopupUtil.showPhone with the same
     * anchor.
     */
    public void quxiao(TextView anniu) {
        // Inflated with the application context, not the activity.
        View update = View.inflate(LtApplication.getContext(), R.layout.popup_update, null);
        TextView update_des = (TextView) update.findViewById(R.id.update_des);
        TextView update_yes = (TextView) update.findViewById(R.id.update_yes);
        TextView update_no = (TextView) update.findViewById(R.id.update_no);

        update_des.setText("取消订单有可能帐号被封禁或者扣除少量费用，请联系客服。");
        update_yes.setText("拨打");
        update_no.setText("取消");
        update_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the confirm popup first, then opens the phone popup on the same anchor.
                PopupUtil.closePopup();
                PopupUtil.showPhone(MyDanCDActivity.this, anniu);
            }
        });
        update_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
            }
        });

        PopupUtil.showViewEvery(update, anniu, Gravity.CENTER, false);
    }

    /**
     * 删除订单
     */
    public void delete() {
        // Needs both a token and the trip_id from a successful load; either missing gives a toast
        // and no request.
        String token = SharedpreUtil.getString(KeyBean.token, "");
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showToast("当前登录状态异常，请重新登陆");
            return;
        }
        if (TextUtils.isEmpty(trip_id)) {
            ToastUtil.showToast("当前详情异常，请刷新页面");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("trip_id", trip_id);

        HttpVolleyUtil hvUtil = new HttpVolleyUtil();
        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

            @Override
            public void onSuccess(String response) {
                LogUtil.e("ssss", response);
                ArrayData data = JsonUtil.parseJsonToBean(response, ArrayData.class);
                if (data != null) {
                    if (data.status == 0) {
                        // Success closes the activity; the server's info text is toasted whether
                        // the status is 0 or not.
                        finish();
                    }
                    ToastUtil.showToast(data.info);
                }
            }

            @Override
            public void onError(String message) {
                // A network failure only shows a toast, so the activity stays open.
                ToastUtil.showToast("网络连接失败");
                LogUtil.e("ssss", message);
            }
        });

        hvUtil.putAndGetData("https://api.carpool.example/api/order/cannel_order", map);
    }

    /**
     * 提交评论
     */
    public void submit() {
        // Before posting, checks the token, the current order id and that the comment is not
        // empty.
        String token = SharedpreUtil.getString(KeyBean.token, "");
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showToast("当前登录状态异常，请重新登陆");
            return;
        }
        if (TextUtils.isEmpty(AppBean.order_id)) {
            ToastUtil.showToast("当前数据异常，请返回重新打开");
            return;
        }
        String content = dancd_content.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请填写评价内容，至少10个字");
            return;
        }
        // The rating is the review star view's progress, sent as a decimal string: progress 4
        // becomes "4".
        int star = dancd_stars.getProgress();

        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("content", content);
        map.put("star", star + "");
        map.put("order_id", AppBean.order_id);

        HttpVolleyUtil hvUtil = new HttpVolleyUtil();
        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

            @Override
            public void onSuccess(String response) {
                LogUtil.e("ssss", response);
                ArrayData data = JsonUtil.parseJsonToBean(response, ArrayData.class);
                if (data != null) {
                    if (data.status == 0) {
                        // A successful comment reloads the details so the view matches the new
                        // status. If a load is already in flight, isNone makes this call a no-op.
                        initData();
                    }
                    // The server's info text is shown for both success and failure statuses; a
                    // reply that cannot be parsed shows nothing.
                    ToastUtil.showToast(data.info);
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast("网络连接失败");
                LogUtil.e("ssss", message);
            }
        });

        hvUtil.putAndGetData("https://api.carpool.example/api/order/comment", map);
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the keyboard, using the title bar's window token, which belongs
        // to the same window as the review field.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); //强制隐藏键盘

        // dancd_ll is registered as a click target but has no case here, so tapping it only
        // dismisses the keyboard.
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.dancd_submit:
                submit();
                break;
        }

    }

}
