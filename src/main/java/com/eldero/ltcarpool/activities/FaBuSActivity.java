/*
 * Publishes a driver's trip: it shows a saved start and end point, lets the user swap them and
 * pick a passenger count and start time, then posts the trip to the server. Submitting first asks
 * the AMap route search for a driving route, and onDriveRouteSearched hands the route length in
 * meters to submit. If the search fails, failed falls back to the straight-line distance. The six
 * start/end fields are shared by every step and must hold numeric strings before getDistance runs.
 * After a successful post the server's is_santch_list decides whether to open the trip list
 * directly or ask() to show matched passengers first.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.FaBuSData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.HttpVolleyUtil.OnHttpListener;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//小司机发布出行
public class FaBuSActivity extends Activity implements OnClickListener,
		OnRouteSearchListener {
	@ViewInject(R.id.fabu_people)
	TextView fabu_people;
	@ViewInject(R.id.fabu_startdate)
	TextView fabu_startdate;
	@ViewInject(R.id.fabu_startCity)
	TextView fabu_startCity;
	@ViewInject(R.id.fabu_endCity)
	TextView fabu_endCity;
	@ViewInject(R.id.fabu_submit)
	TextView fabu_submit;
	@ViewInject(R.id.fabu_startQu)
	TextView fabu_startQu;
	@ViewInject(R.id.fabu_endQu)
	TextView fabu_endQu;
	/**
	 * Tapping this layout swaps start and end.
	 */
	@ViewInject(R.id.fabu_qihuan)
	LinearLayout fabu_qihuan;

	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;

	/**
	 * Start and end points are kept as strings read from preferences; an empty string means the
	 * point is unknown, and they are only parsed to doubles once getDistance has checked all four
	 * coordinates.
	 */
	private String startName, startLng, startLat;
	private String endName, endLng, endLat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabus);
		// Runs after setContentView so the annotated ids resolve against the inflated layout;
		// initView uses these fields immediately after.
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		titlebar_text.setText("发布出行");
		titlebar_left.setText("首页");
		titlebar_left.setOnClickListener(this);

		fabu_qihuan.setOnClickListener(this);
		fabu_people.setOnClickListener(this);
		fabu_startdate.setOnClickListener(this);
		fabu_submit.setOnClickListener(this);

		// Missing preference entries default to "", which later makes getDistance refuse to start
		// a route search.
		startName = SharedpreUtil.getString(KeyBean.startName, "");
		startLng = SharedpreUtil.getString(KeyBean.startLng, "");
		startLat = SharedpreUtil.getString(KeyBean.startLat, "");

		endName = SharedpreUtil.getString(KeyBean.endName, "");
		endLng = SharedpreUtil.getString(KeyBean.endLng, "");
		endLat = SharedpreUtil.getString(KeyBean.endLat, "");

		fabu_startCity.setText(startName);
		fabu_endCity.setText(endName);
		// Only warns; the screen stays open, and submitting is blocked later by getDistance's own
		// check.
		if (TextUtils.isEmpty(startName) || TextUtils.isEmpty(endName)) {
			ToastUtil.showToast("请联系客服为您规划路线");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fabu_submit:
			// Submitting does not post directly: the route distance must be found first, and the
			// search callback calls submit.
			getDistance();
			break;
		case R.id.fabu_qihuan:
			// All three values of a point move together so names and coordinates stay paired, e.g.
			// start A(lng1, lat1) and end B(lng2, lat2) become start B(lng2, lat2) and end A(lng1,
			// lat1); both labels are then refreshed.
			String tempName = startName;
			String tempLng = startLng;
			String tempLat = startLat;
			startName = endName;
			startLng = endLng;
			startLat = endLat;

			endName = tempName;
			endLng = tempLng;
			endLat = tempLat;
			fabu_startCity.setText(startName);
			fabu_endCity.setText(endName);
			break;
		case R.id.fabu_people:
			// Builds the choices "1" to "10" for the passenger count.
			ArrayList<String> nums = new ArrayList<String>();
			for (int i = 1; i < 11; i++) {
				nums.add(i + "");
			}
			PopupUtil.showWheelButtom(this, fabu_people, "选择人数", nums);
			break;
		case R.id.fabu_startdate:
			PopupUtil.showTimeButtom(this, fabu_startdate, true);
			break;
		case R.id.titlebar_left:
			finish();
			break;
		}
	}

	/**
	 * Validates in a fixed order and stops at the first failure with a toast, before the loading
	 * popup is shown; names come from the visible labels, coordinates from the fields, and
	 * distance is passed in already formatted by the route callback.
	 */
	private void submit(String distance) {
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		}
		String startCity = fabu_startCity.getText().toString();
		if (TextUtils.isEmpty(startCity)) {
			ToastUtil.showToast("定位出发地失败");
			return;
		}
		String endCity = fabu_endCity.getText().toString();
		if (TextUtils.isEmpty(endCity)) {
			ToastUtil.showToast("请选择您的目的地");
			return;
		}
		// The passenger count and start time are read back from the text of the views the pickers
		// were opened on.
		String people = fabu_people.getText().toString();
		if (TextUtils.isEmpty(people)) {
			ToastUtil.showToast("请选择与您同行的人数");
			return;
		}
		String date = fabu_startdate.getText().toString();
		if (TextUtils.isEmpty(date)) {
			ToastUtil.showToast("请选择您的出发时间");
			return;
		}
		if (TextUtils.isEmpty(endLng) || TextUtils.isEmpty(endLat)) {
			ToastUtil.showToast("请选择您的目的地");
			return;
		}

		// Both callbacks close this loading popup before doing anything else.
		PopupUtil.showLoading(titlebar_text);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("start_name", startCity);
		map.put("s_lng", startLng);
		map.put("s_lat", startLat);
		map.put("end_name", endCity);
		map.put("e_lng", endLng);
		map.put("e_lat", endLat);
		map.put("num", people);
		map.put("start_time", date);
		map.put("distance", distance);

		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {

			@Override
			public void onSuccess(String jsonString) {
				PopupUtil.closePopup();
				LogUtil.e("ssss", jsonString);
				JSONObject json;
				try {
					json = new JSONObject(jsonString);
					int status = json.optInt("status");
					// Status 0 means the trip was accepted; any other status shows the server's
					// info text, or nothing if it is empty.
					if (status == 0) {
						FaBuSData data = JsonUtil.parseJsonToBean(jsonString,
								FaBuSData.class);
						if (data != null) {
							// A value of 0 ends here with a success toast and the trip list; any
							// other value opens the prompt offering the matched passenger list.
							if (data.data.is_santch_list == 0) {
								ToastUtil.showToast("发布成功");
								startActivity(new Intent(FaBuSActivity.this,
										TripSActivity.class));
								finish();
							} else {
								ask();
							}
						} else {
							ToastUtil.showToast("服务器数据异常");
						}
					} else {
						String info = json.optString("info");
						if (!TextUtils.isEmpty(info)) {
							ToastUtil.showToast(info);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("服务器数据异常");
				}
			}

			@Override
			public void onError(String errorString) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
				LogUtil.e("ssss", errorString);
			}

		});
		hvUtil.putAndGetData("http://carpool.example/api/trip/add", map);
	}

	/**
	 * Builds a yes/no popup; both answers close it and finish this screen, yes opening the
	 * reservation screen in matched mode and no opening the trip list.
	 */
	public void ask() {
		View update = View.inflate(LtApplication.getContext(),
				R.layout.popup_update, null);
		TextView update_des = (TextView) update.findViewById(R.id.update_des);
		TextView update_yes = (TextView) update.findViewById(R.id.update_yes);
		TextView update_no = (TextView) update.findViewById(R.id.update_no);
		update_des.setText("是否跳转已匹配乘客列表？");
		update_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				Intent intent = new Intent(FaBuSActivity.this,
						YuYueSActivity.class);
				// Flag the reservation screen reads to show matched passengers.
				intent.putExtra("pipei", true);
				startActivity(intent);
				finish();
			}
		});
		update_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				startActivity(new Intent(FaBuSActivity.this, TripSActivity.class));
				finish();
			}
		});
		PopupUtil.showViewEvery(update, titlebar_text, Gravity.CENTER, false);
	}

	/**
	 * Requires all four coordinates; parsing happens only after this check so empty strings never
	 * reach Double.parseDouble.
	 */
	private void getDistance() {
		if (TextUtils.isEmpty(startLat) || TextUtils.isEmpty(startLng)
				|| TextUtils.isEmpty(endLat) || TextUtils.isEmpty(endLng)) {
			ToastUtil.showToast("请联系客服为您规划路线");
			return;
		}
		PopupUtil.showLoading(titlebar_text);
		// LatLonPoint takes latitude first, then longitude.
		LatLonPoint mStartPoint = new LatLonPoint(Double.parseDouble(startLat),
				Double.parseDouble(startLng));
		LatLonPoint mEndPoint = new LatLonPoint(Double.parseDouble(endLat),
				Double.parseDouble(endLng));
		RouteSearch mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);
		FromAndTo fromAndTo = new FromAndTo(mStartPoint, mEndPoint);
		// Default driving strategy with no waypoints or avoided areas; the result arrives in
		// onDriveRouteSearched on this listener.
		DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
				RouteSearch.DrivingDefault, null, null, "");
		mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// Closes the search's loading popup; submit opens a new one if its checks pass.
		PopupUtil.closePopup();
		if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				DrivePath drivePath = result.getPaths().get(0);
				// The first path's length in meters is truncated, e.g. 12345.8 becomes 12345 and
				// is sent as "12345".
				int dis = (int) drivePath.getDistance();
				int taxiCost = (int) result.getTaxiCost();
				LogUtil.e("ssss", "距离：" + dis + "米，打车" + taxiCost + "元");
				submit(dis + "");
			} else {
				failed();
			}
		} else {
			failed();
		}
	}

	/**
	 * Fallback when no driving route is returned: the straight-line distance in meters is sent
	 * instead, as a float string such as "12345.6".
	 */
	private void failed() {
		LatLng latLng1 = new LatLng(Double.parseDouble(startLat),
				Double.parseDouble(startLng));
		LatLng latLng2 = new LatLng(Double.parseDouble(endLat),
				Double.parseDouble(endLng));
		float distance = AMapUtils.calculateLineDistance(latLng1, latLng2);
		submit(distance + "");
	}

	/**
	 * Only driving routes are requested, so the other route callbacks do nothing.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult arg0, int arg1) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
	}

}
