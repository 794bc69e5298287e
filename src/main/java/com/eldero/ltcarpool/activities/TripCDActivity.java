/*
 * Shows one trip's details and passenger list for the id in AppBean.trip_id. Pull-down, every
 * onResume, and the MyReceiver callback all reload it through initData. The field isNone serves as
 * an in-flight lock there. A successful load fills the header views and the adapter's list, stores
 * the route, date and seat count in AppBean.money and SharedpreUtil, and shows the delete button
 * while the trip status is below 3. delete posts the same token and id to a separate endpoint and
 * closes the screen when status is 0.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.adapters.TripCDAdatper;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.ArrayData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.TripCDData;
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

/**
 * 行程详情
 * 
 */
public class TripCDActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	// 标题
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;

	@ViewInject(R.id.tripcd_scroll)
	PullToRefreshScrollView tripcd_scroll;
	@ViewInject(R.id.topc_del)
	TextView topc_del;
	@ViewInject(R.id.topc_start)
	TextView topc_start;
	@ViewInject(R.id.topc_end)
	TextView topc_end;
	@ViewInject(R.id.topc_date)
	TextView topc_date;
	@ViewInject(R.id.topc_people)
	TextView topc_people;
	@ViewInject(R.id.topc_peoplem)
	TextView topc_peoplem;
	@ViewInject(R.id.tripcd_ll)
	LinearLayout tripcd_ll;
	@ViewInject(R.id.tripcd_list)
	ListView tripcd_list;

	private TripCDAdatper adapter;
	private ArrayList<TripCDData.TripCDBean> list = new ArrayList<TripCDData.TripCDBean>();
	/**
	 * Read once from the intent, default true, and passed to the adapter when it is built.
	 */
	private boolean tripType = true;
	/**
	 * Despite its name, this is true while a detail request is pending; initData does nothing
	 * while it is set.
	 */
	private boolean isNone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tripcd);
		ViewUtils.inject(TripCDActivity.this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		tripType = getIntent().getBooleanExtra("trip_type", true);
		initView();
	}

	private void initView() {
		titlebar_text.setText("我的行程");
		titlebar_left.setText("首页");
		titlebar_left.setOnClickListener(this);
		topc_peoplem.setText("乘车人数：");
		adapter = new TripCDAdatper(this, list, tripType);
		tripcd_list.setAdapter(adapter);

		// Only pull-down is turned on; the pull-up callback below is empty.
		tripcd_scroll.setMode(Mode.PULL_FROM_START);
		tripcd_scroll
				.setOnRefreshListener(new OnRefreshListenerBoth<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});
		// The detail block stays hidden until the first successful response.
		tripcd_ll.setVisibility(View.INVISIBLE);

		// The listener is removed again in onDestroy.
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
		// Runs on every resume, so returning from another screen always fetches the trip again.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyReceiver.removeonReceiverListener();
	}

	// 数据加载
	public void initData() {
		if (!isNone) {
			isNone = true;
			String token = SharedpreUtil.getString(KeyBean.token, "");
			if (TextUtils.isEmpty(token)) {
				isNone = false;
				tripcd_scroll.onRefreshComplete();
				ToastUtil.showToast("当前登录状态异常，请重新登陆");
			} else if (TextUtils.isEmpty(AppBean.trip_id)) {
				isNone = false;
				tripcd_scroll.onRefreshComplete();
				ToastUtil.showToast("信息读取错误，请返回重新打开");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				map.put("id", AppBean.trip_id);
				HttpVolleyUtil hvUtil = new HttpVolleyUtil();
				hvUtil.setOnHttpListener(new OnHttpListener() {

					@Override
					public void onSuccess(String response) {
						// The lock is released first, so a later pull or broadcast can reload even
						// if parsing fails.
						isNone = false;
						LogUtil.e("ssss", response);
						TripCDData data = JsonUtil.parseJsonToBean(response,
								TripCDData.class);
						if (data != null) {
							if (data.status == 0) {
								// Rows are cleared only on status 0, so a failed response keeps
								// the passengers shown before.
								list.clear();
								TripCDData.TripCD bean = data.data;
								AppBean.money = bean.money;
								topc_start.setText(bean.start_address);
								topc_end.setText(bean.end_address);
								topc_date.setText(bean.start_date);
								topc_people.setText(bean.num + "人");
								SharedpreUtil.putString("paystart",
										bean.start_address);
								SharedpreUtil.putString("payend",
										bean.end_address);
								SharedpreUtil.putString("paydate",
										bean.start_date);
								// The count is stored with "人" added; a num of 3 becomes "3人".
								SharedpreUtil.putString("paynum", bean.num
										+ "人");
								// A null passenger_list leaves the list empty instead of failing.
								if (bean.passenger_list != null) {
									list.addAll(bean.passenger_list);
								}
								// Status 0, 1 or 2 shows the delete button; 3 and above hide it.
								if (bean.status < 3) {
									topc_del.setVisibility(View.VISIBLE);
								} else {
									topc_del.setVisibility(View.INVISIBLE);
								}
								// The click listener is set again on each successful load and
								// replaces the old one.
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
						// Also runs when data is null or status is not 0, so every success
						// callback closes the indicator and scrolls to the top.
						if (adapter != null) {
							LogUtil.e("ssss", "initData " + list.size());
							adapter.notifyDataSetChanged();
							tripcd_scroll.onRefreshComplete();
							tripcd_scroll.getRefreshableView().fullScroll(
									ScrollView.FOCUS_UP);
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
				hvUtil.putAndGetData("http://api.carpool.example/api/trip/trip_list", map);
			}
		}
	}

	public void delete() {
		// delete has no in-flight lock, so each tap sends its own request.
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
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
						// Status 0 closes the screen; the server's info text is shown in both
						// cases.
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
			hvUtil.putAndGetData("http://api.carpool.example/api/trip/delete_trip", map);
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
