/*
 * Shows a driver's single-trip order details and lets the driver end the trip or open navigation.
 * initData posts the stored token and the shared AppBean.order_id to the order view endpoint. It
 * fills the header from the driver's own trip and refills the row list behind TripSAdatper. It
 * runs on every onResume, on pull-down refresh and whenever MyReceiver calls back, with isNone
 * keeping only one request pending at a time. over posts the order id and the current AppBean
 * position to the finish endpoint and closes the screen when the server answers with status 0.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.adapters.TripSAdatper;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.ArrayData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.OrderSDData;
import com.eldero.ltcarpool.beans.OrderSDData.OrderSDBean;
import com.eldero.ltcarpool.beans.TripCBean;
import com.eldero.ltcarpool.beans.TripSBean;
import com.eldero.ltcarpool.service.MyReceiver;
import com.eldero.ltcarpool.service.MyReceiver.onReceiverListener;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.HttpVolleyUtil.OnHttpListener;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshBase;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshBase.Mode;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshBase.OnRefreshListenerBoth;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//我的单程司的订单详情
public class MyDanSDActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_right)
	FrameLayout titlebar_right;
	@ViewInject(R.id.titlebar_right_text)
	TextView titlebar_right_text;

	@ViewInject(R.id.dansd_ll)
	LinearLayout dansd_ll;
	@ViewInject(R.id.tops_startCity)
	TextView tops_startCity;
	@ViewInject(R.id.tops_endCity)
	TextView tops_endCity;
	@ViewInject(R.id.tops_startdate)
	TextView tops_startdate;
	@ViewInject(R.id.tops_peoplem)
	TextView tops_peoplem;
	@ViewInject(R.id.tops_people)
	TextView tops_people;
	@ViewInject(R.id.tops_queren)
	TextView tops_queren;

	@ViewInject(R.id.dansd_list)
	ListView dansd_list;
	@ViewInject(R.id.dansd_scroll)
	PullToRefreshScrollView dansd_scroll;
	@ViewInject(R.id.dansd_over)
	TextView dansd_over;

	private String other_trip_id;
	private String trip_id;
	private TripSAdatper adapter;
	/**
	 * Rows shown by the adapter. The same instance is passed to TripSAdatper, so it is cleared and
	 * refilled in place rather than replaced, and notifyDataSetChanged then redraws the list.
	 */
	private ArrayList<TripCBean> list = new ArrayList<>();
	/**
	 * True while an order view request is pending. initData does nothing while it is set. Every
	 * exit path resets it to false: missing token, missing order id, success and error.
	 */
	private boolean isNone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydansd);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		titlebar_text.setText("订单详情");
		titlebar_left.setText("我的订单");
		titlebar_right_text.setText("导航");
		titlebar_right_text.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		titlebar_right.setOnClickListener(this);
		dansd_over.setOnClickListener(this);

		adapter = new TripSAdatper(this, 3, list);
		dansd_list.setAdapter(adapter);

		// Only pull-down is enabled, so the pull-up callback below is left empty.
		dansd_scroll.setMode(Mode.PULL_FROM_START);
		dansd_scroll.setOnRefreshListener(new OnRefreshListenerBoth() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			}
		});

		// The header stays hidden until a response carries the driver's own trip info.
		dansd_ll.setVisibility(View.INVISIBLE);

		// The listener is registered through a static setter, so any MyReceiver callback reloads
		// the order. It is removed in onDestroy so no callback reaches this activity after it is
		// gone.
		MyReceiver.setonReceiverListener(new onReceiverListener() {
			@Override
			public void onreceive() {
				initData();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen returns to the foreground, including the first start,
		// since onCreate itself does not fetch.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyReceiver.removeonReceiverListener();
	}

	// 初始化数据
	public void initData() {
		// Stops overlapping fetches: for example, a pull-down during a pending resume fetch is
		// ignored.
		if (!isNone) {
			isNone = true;
			String token = SharedpreUtil.getString(KeyBean.token, "");
			if (TextUtils.isEmpty(token)) {
				ToastUtil.showToast("当前登录状态异常，请重新登陆");
				isNone = false;
				return;
			}
			if (TextUtils.isEmpty(AppBean.order_id)) {
				ToastUtil.showToast("信息读取错误，请返回重新打开");
				isNone = false;
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("order_id", AppBean.order_id);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new OnHttpListener() {
				@Override
				public void onSuccess(String response) {
					isNone = false;
					LogUtil.e("ssss", response);
					OrderSDData data = JsonUtil.parseJsonToBean(response, OrderSDData.class);
					if (data != null) {
						if (data.status == 0) {
							OrderSDBean bean = data.data;
							if (bean.mytrip_info != null) {
								TripSBean mybean = bean.mytrip_info;
								trip_id = mybean.trip_id;
								tops_startCity.setText(mybean.start_address);
								tops_endCity.setText(mybean.end_address);
								tops_startdate.setText(mybean.start_date);
								tops_peoplem.setText("可载人数：");
								tops_people.setText(mybean.num + "人");
								dansd_ll.setVisibility(View.VISIBLE);
								// A trip status below 5 shows the finish button and 5 or higher
								// hides it. For example, status 3 shows the button and status 5
								// hides it.
								if (mybean.status < 5) {
									dansd_over.setVisibility(View.VISIBLE);
								} else {
									dansd_over.setVisibility(View.INVISIBLE);
								}
							}
							// An empty list from the server empties the rows.
							list.clear();
							if (bean.trip_info_list.size() > 0) {
								list.addAll(bean.trip_info_list);
							}
						} else {
							ToastUtil.showToast(data.info);
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							dansd_scroll.onRefreshComplete();
						}
					}
					// Runs even when parsing returns null, so the refresh spinner stops on an
					// unreadable reply too.
					dansd_scroll.onRefreshComplete();
				}

				@Override
				public void onError(String message) {
					isNone = false;
					dansd_scroll.onRefreshComplete();
					ToastUtil.showToast("网络连接失败");
					LogUtil.e("ssss", message);
				}
			});
			hvUtil.putAndGetData("https://api.carpool.example/api/order/view", map);
		}
	}

	// 结束订单
	public void over() {
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		}
		if (TextUtils.isEmpty(AppBean.order_id)) {
			ToastUtil.showToast("信息读取错误，请返回重新打开");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("order_id", AppBean.order_id);
		// The current position is read from AppBean at the moment of the tap and sent as text.
		map.put("lat", AppBean.lat + "");
		map.put("lng", AppBean.lon + "");
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {
			@Override
			public void onSuccess(String response) {
				LogUtil.e("ssss", response);
				ArrayData data = JsonUtil.parseJsonToBean(response, ArrayData.class);
				if (data != null) {
					// Status 0 shows the server message and closes the screen. Status 20 opens the
					// reach-the-end-first dialog. Any other status only shows the message. A null
					// parse result does nothing.
					if (data.status == 0) {
						ToastUtil.showToast(data.info);
						finish();
					} else if (data.status == 20) {
						show();
					} else {
						ToastUtil.showToast(data.info);
					}
				}
			}

			@Override
			public void onError(String message) {
				ToastUtil.showToast("网络连接失败");
				LogUtil.e("ssss", message);
			}
		});
		hvUtil.putAndGetData("https://api.carpool.example/api/order/order_finish", map);
	}

	/**
	 * Builds a one-message dialog from popup_update, anchored on the finish button. Both buttons
	 * only close it, so the order stays open.
	 */
	protected void show() {
		View update = View.inflate(LtApplication.getContext(), R.layout.popup_update, null);
		TextView update_des = (TextView) update.findViewById(R.id.update_des);
		TextView update_yes = (TextView) update.findViewById(R.id.update_yes);
		TextView update_no = (TextView) update.findViewById(R.id.update_no);
		update_des.setText("请到达终点后，再结束行程。");
		update_yes.setText("确认");
		update_no.setText("取消");
		update_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
			}
		});
		update_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
			}
		});
		PopupUtil.showViewEvery(update, dansd_over, Gravity.CENTER, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_right:
			// The destination coordinates come from stored strings. Navigation starts only when
			// both are non-empty, after they are copied as doubles into AppBean's navigation
			// fields.
			String endLng = SharedpreUtil.getString(KeyBean.endLng, "");
			String endLat = SharedpreUtil.getString(KeyBean.endLat, "");
			if (!TextUtils.isEmpty(endLng) && !TextUtils.isEmpty(endLat)) {
				AppBean.naviEndlat = Double.parseDouble(endLat);
				AppBean.naviEndlon = Double.parseDouble(endLng);
				Intent intent = new Intent(MyDanSDActivity.this, MapNaviActivity.class);
				startActivity(intent);
			} else {
				ToastUtil.showToast("请联系客服为您规划路线");
			}
			break;
		case R.id.dansd_over:
			over();
			break;
		}
	}
}
