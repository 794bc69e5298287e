/*
 * Shows a two-tab trip screen inside one pull-to-refresh scroll view: the left tab loads the
 * current trip's summary and passenger rows into list1, and the right tab loads a paged list into
 * list2. The isLeft flag decides which loader runs on pull-down, on pull-up, on resume and when
 * the MyReceiver callback fires. isNone1 and isNone2 keep each loader to one request at a time,
 * while page2 and isEnd drive right-tab paging. Every response path ends the refresh spinner, and
 * the receiver listener set in initView is removed in onDestroy.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.adapters.TripSAdatper;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.TripCBean;
import com.eldero.ltcarpool.beans.TripSData;
import com.eldero.ltcarpool.beans.YuYueSData;
import com.eldero.ltcarpool.service.MyReceiver;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TripSActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.xingcheng_scroll)
	PullToRefreshScrollView xingcheng_scroll;
	@ViewInject(R.id.xingcheng_show)
	LinearLayout xingcheng_show;
	@ViewInject(R.id.xingcheng_miss)
	LinearLayout xingcheng_miss;
	@ViewInject(R.id.tops_startdate)
	TextView xingcheng_startdate;
	@ViewInject(R.id.tops_startCity)
	TextView xingcheng_startCity;
	@ViewInject(R.id.tops_endCity)
	TextView xingcheng_endCity;
	@ViewInject(R.id.tops_people)
	TextView tops_people;
	@ViewInject(R.id.tops_peoplem)
	TextView tops_peoplem;
	@ViewInject(R.id.xingcheng_ll1)
	LinearLayout xingcheng_ll1;
	@ViewInject(R.id.xingcheng_ll2)
	LinearLayout xingcheng_ll2;
	@ViewInject(R.id.xingcheng_list1)
	ListView xingcheng_list1;
	@ViewInject(R.id.xingcheng_list2)
	ListView xingcheng_list2;
	@ViewInject(R.id.xingcheng_xingcheng)
	ImageView xingcheng_xingcheng;
	@ViewInject(R.id.xingcheng_qiangdan)
	ImageView xingcheng_qiangdan;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_right_text)
	TextView titlebar_right_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_right)
	FrameLayout titlebar_right;
	@ViewInject(R.id.tops_qihuan)
	LinearLayout xingcheng_qihuan;

	/**
	 * list1 holds the passenger rows of the left tab and list2 collects right-tab pages; both are
	 * changed in place and the adapters are then notified.
	 */
	private ArrayList<TripCBean> list1 = new ArrayList<TripCBean>();
	private ArrayList<TripCBean> list2 = new ArrayList<TripCBean>();

	private TripSAdatper adapter1;
	private TripSAdatper adapter2;

	/**
	 * page2 is the 1-based page sent to the server, isEnd comes from the server's last-page flag,
	 * and isNone1/isNone2 are true while a request for that tab is running.
	 */
	private int page2 = 1;
	private boolean isEnd = false;
	private boolean isLeft = true;
	private boolean isNone1 = false;
	private boolean isNone2 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xingchengs);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
	}

	private void initView() {
		titlebar_text.setText("行程列表");
		titlebar_left.setText("首页");
		titlebar_right_text.setText("导航");
		titlebar_right_text.setVisibility(View.VISIBLE);

		titlebar_left.setOnClickListener(this);
		titlebar_right.setOnClickListener(this);
		xingcheng_xingcheng.setOnClickListener(this);
		xingcheng_qiangdan.setOnClickListener(this);

		// Each adapter is built over its own list with a different int argument (0 or 2), so clear
		// and addAll on the list followed by notifyDataSetChanged are how rows change.
		adapter1 = new TripSAdatper(TripSActivity.this, 0, list1);
		xingcheng_list1.setAdapter(adapter1);
		adapter2 = new TripSAdatper(TripSActivity.this, 2, list2);
		xingcheng_list2.setAdapter(adapter2);

		// BOTH turns on both gestures: pull-down reloads the current tab from scratch, while
		// pull-up only pages the right tab.
		xingcheng_scroll.setMode(PullToRefreshBase.Mode.BOTH);
		xingcheng_scroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListenerBoth() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						if (isLeft) {
							list1.clear();
							initLeft();
						} else {
							page2 = 1;
							list2.clear();
							initRight();
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// The left tab has no paging, and after the last right page there is
						// nothing more to ask for, so the spinner is just stopped.
						if (isLeft || isEnd) {
							xingcheng_scroll.onRefreshComplete();
						} else if (!isNone2) { // a request in flight ends this refresh
							// For example, after page 1 has loaded, page2 becomes 2, initRight
							// sends page=2, and the new rows are appended to list2.
							page2 = page2 + 1;
							initRight();
						}
					}
				});

		//初始化行程信息
		xingcheng_show.setVisibility(View.INVISIBLE);
		// Both sections stay hidden until a successful response makes them visible.
		xingcheng_miss.setVisibility(View.INVISIBLE);
		// A receiver event reloads whichever tab is showing; this registration is undone in
		// onDestroy.
		MyReceiver.setonReceiverListener(new MyReceiver.onReceiverListener() {
			@Override
			public void onreceive() {
				initData();
			}
		});
	}

	/**
	 * showLeft and showRight both clear their list before loading, so a call here replaces the
	 * rows instead of adding to them.
	 */
	public void initData() {
		if (isLeft) showLeft();
		else showRight();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first load happens here rather than in onCreate, and the current tab is reloaded
		// each time the activity comes back to the foreground.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyReceiver.removeonReceiverListener();
	}

	//初始化行程详细信息
	private void initLeft() {
		// If a request is already running, the call does nothing. The flag is cleared in
		// onSuccess, in onError and when no token is stored.
		if (!isNone1) {
			isNone1 = true;
			// An empty token is treated as not logged in; the flag is reset and the spinner
			// stopped so that a later pull can try again.
			String token = SharedpreUtil.getString(KeyBean.token, "");
			if (TextUtils.isEmpty(token)) {
				ToastUtil.showToast("当前登录状态异常，请重新登陆");
				isNone1 = false;
				xingcheng_scroll.onRefreshComplete();
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				HttpVolleyUtil hvUtil = new HttpVolleyUtil();
				hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
					@Override
					public void onSuccess(String response) {
						isNone1 = false;
						LogUtil.e("ssss", response);
						try {
							JSONObject json = new JSONObject(response);
							// A status of 0 marks success; any other status hides the trip section
							// and shows the server's info text if there is any.
							if (json.optInt("status") == 0) {
								TripSData data = JsonUtil.parseJsonToBean(
										response, TripSData.class);
								if (data != null) {
									xingcheng_show.setVisibility(View.VISIBLE);
									TripSData.TripS bean = data.data;
									xingcheng_startCity.setText(bean.start_address);
									xingcheng_endCity.setText(bean.end_address);
									xingcheng_startdate.setText(bean.start_date);
									tops_peoplem.setText("可载人数：");
									tops_people.setText(bean.num + "人");
									// The trip id is kept in AppBean only when a passenger list is
									// present, and those rows are appended to list1, which the
									// caller has already cleared.
									if (bean.passenger_list != null) {
										AppBean.trip_id = bean.trip_id;
										list1.addAll(bean.passenger_list);
									}
								} else {
									ToastUtil.showToast("服务器数据异常");
								}
							} else {
								xingcheng_show.setVisibility(View.INVISIBLE);
								
								String info = json.optString("info");
								if (!TextUtils.isEmpty(info)) {
									ToastUtil.showToast(info);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast("服务器数据异常");
						}
						// This runs after every success path, including a non-zero status and a
						// parse failure, so the spinner stops and the view returns to the top.
						if (adapter1 != null) {
							adapter1.notifyDataSetChanged();
							xingcheng_scroll.onRefreshComplete();
							xingcheng_scroll.getRefreshableView().fullScroll(
									ScrollView.FOCUS_UP);
						}
					}
					
					@Override
					public void onError(String message) {
						isNone1 = false;
						ToastUtil.showToast("网络连接失败");
						xingcheng_scroll.onRefreshComplete();
						LogUtil.e("ssss", message);
					}
				});
				hvUtil.putAndGetData("https://carpool.example/api/trip/trip_list", map);
			}
		}
	}

	private void initRight() {
		// This uses the same in-flight guard as initLeft, so a pull-down during a page load does
		// nothing.
		if (!isNone2) {
			isNone2 = true;
			String token = SharedpreUtil.getString(KeyBean.token, "");
			if (TextUtils.isEmpty(token)) {
				ToastUtil.showToast("当前登录状态异常，请重新登陆");
				isNone2 = false;
				xingcheng_scroll.onRefreshComplete();
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				// The page goes as a decimal string, starting at 1 after showRight or a pull-down.
				map.put("page", page2 + "");
				HttpVolleyUtil hvUtil = new HttpVolleyUtil();
				hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
					@Override
					public void onSuccess(String response) {
						isNone2 = false;
						LogUtil.e("ssss", response);
						try {
							JSONObject json = new JSONObject(response);
							if (json.optInt("status") == 0) {
								YuYueSData data = JsonUtil.parseJsonToBean(
										response, YuYueSData.class);
								if (data != null) {
									// isEnd is refreshed with every page; once it is true,
									// onPullUpToRefresh only ends the refresh.
									isEnd = data.data.is_end_page;
									// An empty page leaves list2 and the section's visibility as
									// they were.
									if (data.data.list.size() > 0) {
										list2.addAll(data.data.list);
										xingcheng_miss
												.setVisibility(View.VISIBLE);
									}
								} else {
									ToastUtil.showToast("服务器数据异常");
								}
							} else {
								xingcheng_miss
										.setVisibility(View.INVISIBLE);
								String info = json.optString("info");
								if (!TextUtils.isEmpty(info)) {
									ToastUtil.showToast(info);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast("服务器数据异常");
						}
						if (adapter2 != null) {
							adapter2.notifyDataSetChanged();
							xingcheng_scroll.onRefreshComplete();
							xingcheng_scroll.getRefreshableView().fullScroll(
									ScrollView.FOCUS_UP);
						}
					}

					@Override
					public void onError(String message) {
						isNone2 = false;
						if (page2 > 1) page2--; // a failed page is asked again on the next pull-up
						ToastUtil.showToast("网络连接失败");
						xingcheng_scroll.onRefreshComplete();
						LogUtil.e("ssss", message);
					}
				});
				hvUtil.putAndGetData("https://carpool.example/api/trip/snatch_list", map);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			this.finish();
			break;
		case R.id.titlebar_right:
			//开始导航
			String endLng = SharedpreUtil.getString(KeyBean.endLng, "");
			String endLat = SharedpreUtil.getString(KeyBean.endLat, "");
			if (TextUtils.isEmpty(endLng) || TextUtils.isEmpty(endLat)) {
				ToastUtil.showToast("请联系客服为您规划路线");
			}
			else {
				AppBean.naviEndlat = Double.parseDouble(endLat);
				AppBean.naviEndlon = Double.parseDouble(endLng);
				Intent intent = new Intent(TripSActivity.this,MapNaviActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.xingcheng_xingcheng:
			// A tab button acts only when the other tab is showing, so tapping the active tab does
			// not reload it.
			if(!isLeft) showLeft();
			break;
		case R.id.xingcheng_qiangdan:
			if(isLeft) showRight();
			break;
		default:
			break;
		}
	}

	/**
	 * The order matters: isLeft is set before initLeft so that pull gestures route to this tab,
	 * and list1 is cleared before initLeft because onSuccess appends.
	 */
	private void showLeft() {
		isLeft = true;
		xingcheng_xingcheng.setSelected(true);
		xingcheng_qiangdan.setSelected(false);
		xingcheng_ll1.setVisibility(View.VISIBLE);
		xingcheng_ll2.setVisibility(View.INVISIBLE);
		xingcheng_scroll.getRefreshableView().fullScroll(
				ScrollView.FOCUS_UP);
		list1.clear();
		initLeft();
	}

	private void showRight() {
		isLeft = false;
		xingcheng_xingcheng.setSelected(false);
		xingcheng_qiangdan.setSelected(true);
		xingcheng_ll1.setVisibility(View.INVISIBLE);
		xingcheng_ll2.setVisibility(View.VISIBLE);
		xingcheng_scroll.getRefreshableView().fullScroll(
				ScrollView.FOCUS_UP);
		// Resetting page2 makes the right list start again from its first page.
		page2 = 1;
		list2.clear();
		initRight();
	}
}
