/*
 * Lets a passenger publish a carpool trip. The screen shows a map centred on the stored location,
 * and tapping the map picks a new start point, whose address is looked up and shown as a label.
 * Destinations come from the server into the parallel lists `adds` and `beans`. On submit,
 * `getDistance` resolves the end coordinates and starts an asynchronous driving-route search.
 * `onDriveRouteSearched` (or `failed`, with a straight-line distance) then calls `submit`, which
 * validates the form and posts the trip. The start and end coordinates are kept as strings in
 * fields shared by these steps.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.ArrayData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.LocationBean;
import com.eldero.ltcarpool.beans.WayCData;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//发布乘客端
public class FaBuCActivity extends Activity implements View.OnClickListener,
		RouteSearch.OnRouteSearchListener {
	/**
	 * Start coordinates come from `showMap` (stored location) or from a map tap after a successful
	 * address lookup. End coordinates are copied from the matching destination in `getDistance`.
	 * All are sent to the server as decimal strings.
	 */
	private String startLng, endLng;// 起始坐标
	private String startLat, endLat;// 起始坐标
	/**
	 * Destination name read from `fabuc_endQu` at submit time; it is both sent as end_name and
	 * used to find the destination's coordinates in `beans`.
	 */
	private String endQu;
	/**
	 * `adds` and `beans` are filled together: `adds` holds the unique destination names shown in
	 * the wheel, and `beans` holds the first record for each of those names.
	 */
	private ArrayList<String> adds = new ArrayList<String>();
	private ArrayList<LocationBean> beans = new ArrayList<LocationBean>();
	/**
	 * Obtained in `initView`; `showMap` uses it without a null check, so `initView` must run
	 * first.
	 */
	private AMap aMap;
	@ViewInject(R.id.map)
	MapView mapView;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.fabuc_ll)
	LinearLayout fabuc_ll;
	@ViewInject(R.id.fabuc_end)
	LinearLayout fabuc_end;
	@ViewInject(R.id.fabu_submit)
	TextView fabu_submit;
	@ViewInject(R.id.fabuc_people)
	TextView fabuc_people;
	@ViewInject(R.id.fabuc_start)
	TextView fabuc_start;
	@ViewInject(R.id.fabuc_endQu)
	TextView fabuc_endQu;
	@ViewInject(R.id.fabuc_startdate)
	TextView fabuc_startdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: views must be injected before use, and `mapView.onCreate` must run before
		// `getMap` in `initView`.
		setContentView(R.layout.activity_fabuc);
		ViewUtils.inject(this);
		// Keeps the keyboard hidden on entry and lets the layout resize when it opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mapView.onCreate(savedInstanceState);
		initView();
		showMap();
		initData();
	}

	private void initView() {
		titlebar_text.setText("发布行程");
		titlebar_left.setText("首页");
		titlebar_left.setOnClickListener(this);
		fabuc_ll.setOnClickListener(this);
		fabuc_end.setOnClickListener(this);
		fabuc_people.setOnClickListener(this);
		fabuc_startdate.setOnClickListener(this);
		fabu_submit.setOnClickListener(this);
		if (aMap == null) {
			aMap = mapView.getMap();
			// 设置地图点击事件监听器
			aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latlon) {
					// Clearing removes the previous picked marker and the own-location marker. The
					// own-location marker is redrawn so only it and the new pick remain.
					aMap.clear();
					LatLng myLatlon = new LatLng(AppBean.lat, AppBean.lon);
					aMap.addMarker(new MarkerOptions()
							.position(myLatlon)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.gps_point)));
					aMap.addMarker(new MarkerOptions().position(latlon).icon(
							BitmapDescriptorFactory.defaultMarker(180)));
					// Each tap creates its own geocoder and listener, which captures the tapped
					// `latlon`.
					GeocodeSearch geocoderSearch = new GeocodeSearch(
							FaBuCActivity.this);
					GeocodeSearch.OnGeocodeSearchListener listener = new GeocodeSearch.OnGeocodeSearchListener() {

						@Override
						public void onRegeocodeSearched(RegeocodeResult result,
								int rCode) {
							LogUtil.e("ssss", "经纬度获取地址");
							// Start coordinates change only on a successful lookup. If the lookup
							// fails, the new marker shows but the label and coordinates keep the
							// previous point.
							if (rCode == AMapException.CODE_AMAP_SUCCESS) {
								startLat = latlon.latitude + "";
								startLng = latlon.longitude + "";
								RegeocodeAddress regeocodeAddress = result
										.getRegeocodeAddress();
								LogUtil.e("ssss",
										regeocodeAddress.getFormatAddress());
								String building = regeocodeAddress
										.getBuilding();
								String neighborhood = regeocodeAddress
										.getNeighborhood();
								List<AoiItem> aoiItems = regeocodeAddress
										.getAois();
								List<PoiItem> poiItems = regeocodeAddress
										.getPois();
								List<RegeocodeRoad> roads = regeocodeAddress
										.getRoads();

								// Label precedence: building, neighbourhood, first AOI name, first
								// POI province name, first road name plus direction, then the full
								// formatted address.
								if (!TextUtils.isEmpty(building)) {
									fabuc_start.setText(building);
									LogUtil.e("ssss", "building:" + building);
								} else if (!TextUtils.isEmpty(neighborhood)) {
									fabuc_start.setText(neighborhood);
									LogUtil.e("ssss", "neighborhood:"
											+ neighborhood);
								} else if (aoiItems != null
										&& aoiItems.size() > 0
										&& !TextUtils.isEmpty(aoiItems.get(0)
												.getAoiName())) {
									fabuc_start.setText(aoiItems.get(0)
											.getAoiName());
									LogUtil.e("ssss",
											"getAoiName:"
													+ aoiItems.get(0)
															.getAoiName());
								} else if (poiItems != null
										&& poiItems.size() > 0
										&& !TextUtils.isEmpty(poiItems.get(0)
												.getProvinceName())) {
									fabuc_start
											.setText(poiItems.get(0)
													.getProvinceName());
									LogUtil.e("ssss",
											"getProvinceName:"
													+ poiItems.get(0)
															.getProvinceName());
								} else if (roads != null && roads.size() > 0
										&& !TextUtils.isEmpty(roads.get(0)
												.getName())) {
									// Name and direction are joined with no separator.
									fabuc_start.setText(roads.get(0).getName()
											+ roads.get(0).getDirection());
									LogUtil.e("ssss", "roads:"
											+ roads.get(0).getName());
								} else {
									fabuc_start.setText(regeocodeAddress
											.getFormatAddress());
								}

							}
						}

						@Override
						public void onGeocodeSearched(GeocodeResult result,
								int rCode) {
							LogUtil.e("ssss", "地址获取经纬度");
						}
					};

					geocoderSearch.setOnGeocodeSearchListener(listener);
					// Searches within 200 metres of the tap, with the point given in AMap
					// coordinates.
					geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(
							new LatLonPoint(latlon.latitude, latlon.longitude),
							200, GeocodeSearch.AMAP));

				}
			});
		}
	}

	public void showMap() {// 显示地图
		// A zero latitude or longitude counts as no fix. In that case nothing is drawn and the
		// start coordinates stay null until the user taps the map.
		if (AppBean.lat != 0 && AppBean.lon != 0l) {
			startLng = AppBean.lon + "";
			startLat = AppBean.lat + "";
			LatLng latlon = new LatLng(AppBean.lat, AppBean.lon);
			// Zoom 16, tilt 30, bearing 30.
			CameraPosition cameraPosition = new CameraPosition(latlon, 16, 30,
					30);
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			aMap.clear();
			aMap.addMarker(new MarkerOptions().position(latlon).icon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.gps_point)));
		}
	}

	private void initData() {
		// The initial label comes from the stored street, or the address if the street is empty.
		// It does not depend on whether coordinates were set.
		if (!TextUtils.isEmpty(AppBean.street)) {
			fabuc_start.setText(AppBean.street);
		} else {
			fabuc_start.setText(AppBean.address);
		}
		String token = SharedpreUtil.getString(KeyBean.token, "");
		// Without a token, destinations are never loaded, so the destination wheel shows an empty
		// list.
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		String url = "https://api.carpool.example/api/uc/getmyway";
		LogUtil.e("ssss", "url:" + url);

		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e("ssss", result);
				WayCData json = JsonUtil.parseJsonToBean(result, WayCData.class);
				// Status 0 means success. Any other reply leaves the lists as they were.
				if (json != null && json.status == 0 && json.data != null
						&& json.data.size() > 0) {
					// Duplicate names are dropped, keeping the first. Example: names A, B, A give
					// `adds` [A, B] and `beans` holding the first A and B.
					adds.clear();
					beans.clear();
					for (int i = 0; i < json.data.size(); i++) {
						if (!adds.contains(json.data.get(i).name)) {
							adds.add(json.data.get(i).name);
							beans.add(json.data.get(i));
						}
					}
				}
			}

			@Override
			public void onError(String result) {
				ToastUtil.showToast("网络连接失败");
				LogUtil.e("ssss", result);
			}
		});
		// The request is asynchronous, so the destination wheel is empty if opened before the
		// reply arrives.
		hvUtil.putAndGetData(url, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.fabuc_end:
			// The wheel writes the chosen name into `fabuc_endQu`, which `getDistance` reads back.
			PopupUtil.showWheelButtom(this, fabuc_endQu, "选择目的地", adds);
			break;
		case R.id.fabuc_people:
			ArrayList<String> nums = new ArrayList<String>();
			// Offers passenger counts 1 through 10.
			for (int i = 1; i < 11; i++) {
				nums.add(i + "");
			}
			PopupUtil.showWheelButtom(this, fabuc_people, "选择人数", nums);
			break;
		case R.id.fabuc_startdate:
			PopupUtil.showTimeButtom(this, fabuc_startdate, true);
			break;
		case R.id.fabu_submit:
			// Submitting goes through the route search first; `submit` runs from its callback.
			getDistance();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the token, start label, passenger count and time. The destination and coordinates
	 * were already checked in `getDistance`. The loading popup opened here is closed in both HTTP
	 * callbacks.
	 */
	private void submit(String distance) {
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		}
		String start = fabuc_start.getText().toString();
		if (TextUtils.isEmpty(start)) {
			ToastUtil.showToast("定位出发地失败");
			return;
		}

		String num = fabuc_people.getText().toString();
		if (TextUtils.isEmpty(num)) {
			ToastUtil.showToast("请选择与您同行的人数");
			return;
		}

		String time = fabuc_startdate.getText().toString();
		if (TextUtils.isEmpty(time)) {
			ToastUtil.showToast("请选择您的出发时间");
			return;
		}
		PopupUtil.showLoading(titlebar_text);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("start_name", start);
		map.put("s_lng", startLng);
		map.put("s_lat", startLat);
		map.put("end_name", endQu);
		map.put("e_lng", endLng);
		map.put("e_lat", endLat);
		map.put("num", num);
		map.put("start_time", time);
		// Distance in metres: an integer string from the driving route (e.g. "12345"), or a float
		// string from `failed` (e.g. "12345.6").
		map.put("distance", distance);

		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			@Override
			public void onSuccess(String result) {
				PopupUtil.closePopup();
				LogUtil.e("ssss", result);
				ArrayData json = JsonUtil.parseJsonToBean(result,
						ArrayData.class);
				if (json != null) {
					// On success, opens the trip list with isLeft true and closes this screen.
					// Otherwise the server's info text is shown.
					if (json.status == 0) {
						ToastUtil.showToast("发布成功");
						Intent intent = new Intent(FaBuCActivity.this,
								TripCActivity.class);
						intent.putExtra("isLeft", true);
						startActivity(intent);
						finish();
					} else {
						ToastUtil.showToast(json.info);
					}
				} else {
					ToastUtil.showToast("服务器响应失败");
				}
			}

			@Override
			public void onError(String result) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
				LogUtil.e("ssss", result);
			}
		});
		hvUtil.putAndGetData("https://api.carpool.example/api/trip/add", map);
	}

	// 计算距离
	private void getDistance() {
		endQu = fabuc_endQu.getText().toString();
		if (TextUtils.isEmpty(endQu)) {
			ToastUtil.showToast("请选择您的目的地");
			return;
		}
		// Because `beans` has unique names, at most one record matches. If none matches, `endLng`
		// and `endLat` keep their values from an earlier attempt, which may be null.
		for (int i = 0; i < beans.size(); i++) {
			LocationBean bean = beans.get(i);
			if (bean.name.equals(endQu)) {
				endLng = bean.lng;
				endLat = bean.lat;
			}
		}
		// Start coordinates are null when there was no stored fix and no successful map tap.
		if (TextUtils.isEmpty(startLat) || TextUtils.isEmpty(startLng)) {
			ToastUtil.showToast("定位出发地失败");
			return;
		}
		if (!TextUtils.isEmpty(endLng) && !TextUtils.isEmpty(endLat)) {
			LatLonPoint mStartPoint = new LatLonPoint(
					Double.parseDouble(startLat), Double.parseDouble(startLng));
			LatLonPoint mEndPoint = new LatLonPoint(Double.parseDouble(endLat),
					Double.parseDouble(endLng));
			RouteSearch mRouteSearch = new RouteSearch(this);
			mRouteSearch.setRouteSearchListener(this);
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
					mStartPoint, mEndPoint);
			final RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, RouteSearch.DrivingDefault, null, null, "");
			mRouteSearch.calculateDriveRouteAsyn(query);
		} else {
			ToastUtil.showToast("请选择您的目的地");
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Uses the first returned path. Its metre distance is truncated to an int; the taxi cost
		// is only logged.
		if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getPaths() != null
				&& result.getPaths().size() > 0) {
			DrivePath drivePath = result.getPaths().get(0);
			int distance = (int) drivePath.getDistance();
			int taxiCost = (int) result.getTaxiCost();
			LogUtil.e("ssss", "距离：" + distance + "米，打车" + taxiCost + "元");
			submit(distance + "");
		} else {
			// Any failed or empty route result falls back to the straight-line distance.
			failed();
		}

	}

	/**
	 * Parses the four coordinate strings, which `getDistance` confirmed non-empty before starting
	 * the search. Example: points about 1.5 km apart give a string like "1523.4" metres.
	 */
	public void failed() {
		LatLng latlng1 = new LatLng(Double.parseDouble(startLat),
				Double.parseDouble(startLng));
		LatLng latlng2 = new LatLng(Double.parseDouble(endLat),
				Double.parseDouble(endLng));
		float distance = AMapUtils.calculateLineDistance(latlng1, latlng2);
		submit(distance + "");
	}

	/**
	 * Only driving routes are requested, so the other route callbacks do nothing.
	 */
	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// `MapView` needs each lifecycle call forwarded to render and release map resources.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
