/*
 * Shows one trip's details: start, end, date and rider count in a header, with the passenger list
 * below. The data comes from the trip_list endpoint for the id held in AppBean.trip_id. initData
 * reloads it on every resume, on pull-down and whenever MyReceiver calls its listener, and the
 * isNone flag lets only one request run at a time. A successful load also saves the header values
 * to shared preferences. It shows a delete button while the trip status is below 3, and that
 * button calls delete, which closes the screen once the server accepts.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.adapters.YuYueCDAdatper;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.ArrayData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.TripCDData;
import com.eldero.ltcarpool.beans.TripCDData.TripCD;
import com.eldero.ltcarpool.beans.TripCDData.TripCDBean;
import com.eldero.ltcarpool.service.MyReceiver;
import com.eldero.ltcarpool.service.MyReceiver.onReceiverListener;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.HttpVolleyUtil.OnHttpListener;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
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

public class YuYueCDActivity extends Activity implements OnClickListener {
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.tripcd_scroll)
	PullToRefreshScrollView tripcd_scroll;
	@ViewInject(R.id.tripcd_list)
	ListView tripcd_list;
	@ViewInject(R.id.tripcd_ll)
	LinearLayout tripcd_ll;
	@ViewInject(R.id.topc_start)
	TextView topc_start;
	@ViewInject(R.id.topc_end)
	TextView topc_end;
	@ViewInject(R.id.topc_date)
	TextView topc_date;
	@ViewInject(R.id.topc_peoplem)
	TextView topc_peoplem;
	@ViewInject(R.id.topc_people)
	TextView topc_people;
	@ViewInject(R.id.topc_del)
	TextView topc_del;

	private YuYueCDAdatper adapter;
	/**
	 * The same list instance the adapter draws from; it is cleared and refilled in place, so
	 * notifyDataSetChanged shows the new rows without a new adapter.
	 */
	private ArrayList<TripCDBean> list = new ArrayList<TripCDBean>();
	private boolean tripType = true;
	/**
	 * True while a trip request is running, so overlapping triggers (resume, pull-down, broadcast)
	 * cannot start a second one; every return path and both callbacks reset it.
	 */
	private boolean isNone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tripcd);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		tripType = intent.getBooleanExtra("trip_type", true);
		initView();
	}

	private void initView() {
		titlebar_text.setText("我的行程");
		titlebar_left.setText("行程列表");
		titlebar_left.setOnClickListener(this);

		topc_peoplem.setText("乘车人数：");

		adapter = new YuYueCDAdatper(this, list);
		tripcd_list.setAdapter(adapter);

		// Only pull-down is enabled, so the empty pull-up handler below is never reached.
		tripcd_scroll.setMode(Mode.PULL_FROM_START);
		tripcd_scroll.setOnRefreshListener(new OnRefreshListenerBoth() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			}
		});

		// The header stays hidden until the first successful load makes it visible.
		tripcd_ll.setVisibility(View.INVISIBLE);
		// Registers a broadcast callback that reloads the trip; onDestroy removes it again.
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
		if (AppBean.isOver) {
			finish();
		}
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyReceiver.removeonReceiverListener();
	}

	public void initData() {
		if (isNone)
			return;
		isNone = true;
		// An empty token means no login state, so the request is abandoned and the flag released.
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			isNone = false;
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		} else {
			// The trip id is the only key for the request, so without it there is nothing to load.
			if (TextUtils.isEmpty(AppBean.trip_id)) {
				isNone = false;
				ToastUtil.showToast("信息读取错误，请返回重新打开");
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("id", AppBean.trip_id);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new OnHttpListener() {
				@Override
				public void onSuccess(String response) {
					isNone = false;
					LogUtil.e("ssss", response);
					TripCDData data = JsonUtil.parseJsonToBean(response,
							TripCDData.class);
					if (data != null) {
						if (data.status == 0) {
							// The list is cleared only on a status 0 reply, so a failed reload
							// leaves the old passengers on screen.
							list.clear();
							final TripCD bean = data.data;
							AppBean.money = bean.money;
							topc_start.setText(bean.start_address);
							topc_end.setText(bean.end_address);
							topc_date.setText(bean.start_date);
							topc_people.setText(bean.num + "人");
							// The header values are also kept under the pay* keys; for example,
							// num 3 is stored as "3人".
							SharedpreUtil.putString("paystart",
									bean.start_address);
							SharedpreUtil.putString("payend", bean.end_address);
							SharedpreUtil
									.putString("paydate", bean.start_date);
							SharedpreUtil.putString("paynum", bean.num + "人");
							if (bean.passenger_list != null) {
								list.addAll(bean.passenger_list);
							}
							// Status 0 to 2 shows the delete button and 3 or higher hides it; the
							// click listener is attached either way.
							if (bean.status < 3) {
								topc_del.setVisibility(View.VISIBLE);
							} else {
								topc_del.setVisibility(View.INVISIBLE);
							}
							topc_del.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									delete();
								}
							});
							tripcd_ll.setVisibility(View.VISIBLE);
						} else {
							ToastUtil.showToast(data.info);
						}
					}

					// Runs after the success, server-error and unparsable cases alike, so the
					// refresh spinner always stops; fullScroll then jumps the scroll view to its
					// bottom.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						tripcd_scroll.onRefreshComplete();
						tripcd_scroll.getRefreshableView().fullScroll(
								ScrollView.FOCUS_DOWN);
					}
				}

				@Override
				public void onError(String message) {
					isNone = false;
					tripcd_scroll.onRefreshComplete();
					ToastUtil.showToast("网络连接失败");
					LogUtil.e("ssss", message);
				}
			});
			hvUtil.putAndGetData("https://api.carpool.example/api/trip/trip_list", map);
		}
	}

	/**
	 * Sends the token and trip id to delete_trip; it has no in-flight guard, so repeated taps send
	 * repeated requests.
	 */
	public void delete() {
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("id", AppBean.trip_id);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new OnHttpListener() {
				@Override
				public void onSuccess(String response) {
					LogUtil.e("ssss", response);
					ArrayData data = JsonUtil.parseJsonToBean(response,
							ArrayData.class);
					if (data != null) {
						if (data.status == 0) {
							// A status 0 reply closes the screen, and the server's info text is
							// shown whether or not the delete succeeded.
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
			hvUtil.putAndGetData("https://api.carpool.example/api/trip/delete_trip", map);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;

		default:
			break;
		}
	}
}
