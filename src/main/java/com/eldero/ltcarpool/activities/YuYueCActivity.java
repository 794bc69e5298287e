/*
 * Lets a passenger book a trip. The start point comes from AppBean's stored coordinates or from a
 * picked map input tip. The destination comes from the user's saved places, and the date, time and
 * party size come from bottom pickers. Typing in the start field clears the start coordinates and
 * queries AMap input tips, which appear in a drop-down popup; picking a tip restores the
 * coordinates. Submitting first asks AMap for a driving route, then posts the trip with the route
 * distance in metres, or with the straight-line distance if routing fails.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.ArrayData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.LocationBean;
import com.eldero.ltcarpool.beans.WayCData;
import com.eldero.ltcarpool.utils.CommonUtils;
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
import java.util.List;
import java.util.Map;

/**
 * 乘客端预约行程
 */
public class YuYueCActivity extends Activity implements OnClickListener,
		OnRouteSearchListener {
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.yuyuec_start)
	EditText yuyuec_start;
	@ViewInject(R.id.yuyuec_end)
	TextView yuyuec_end;
	@ViewInject(R.id.yuyuec_people)
	TextView yuyuec_people;
	@ViewInject(R.id.yuyuec_startdate)
	TextView yuyuec_startdate;
	@ViewInject(R.id.yuyuec_starttime)
	TextView yuyuec_starttime;
	@ViewInject(R.id.yuyuec_submit)
	TextView yuyuec_submit;
	/**
	 * Drop-down of input tips under the start field, drawn from startbeans through adapter; it is
	 * built once in initPopup and shown or dismissed as search results change.
	 */
	private PopupWindow popup;
	private ListView popup_list;
	/**
	 * Unique names of saved destinations for the destination wheel; beans holds the matching
	 * LocationBean for each name in the same order.
	 */
	private ArrayList<String> adds = new ArrayList<String>();
	private ArrayList<LocationBean> beans = new ArrayList<LocationBean>();
	/**
	 * Tips from the latest search that carry coordinates; list positions equal adapter rows, so a
	 * row click can index straight into it.
	 */
	private ArrayList<LocationBean> startbeans = new ArrayList<LocationBean>();
	/**
	 * Coordinates are kept as strings and parsed only when a route is needed; a null or empty
	 * start value means the start text has no picked coordinates.
	 */
	private String startLng, startLat, endLng, endLat, end;
	private AddressAdapter adapter;
	/**
	 * Set to true just before a programmatic setText on the start field, so the watcher skips
	 * exactly that one change and resets the flag.
	 */
	private boolean isClick = false;// 是否是点击的条目
	/**
	 * Name of the last picked tip; the adapter gives the matching row the plain background instead
	 * of the selector.
	 */
	private String lastStr = "";
	/**
	 * Text and uptime of the last handled edit; the watcher uses them to skip searches while the
	 * user is deleting quickly.
	 */
	private String lastInput = "";// 获取上次的s
	/**
	 * Extra left padding for tip rows, 25 dp converted to pixels and added to the start field's
	 * left edge so row text lines up under the field.
	 */
	private int left = CommonUtils.Dp2Px(25);
	private long lastInputTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyuec);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		initView();
		initPopup();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		titlebar_text.setText("预约行程");
		titlebar_left.setText("首页");
		titlebar_left.setOnClickListener(this);
		yuyuec_end.setOnClickListener(this);
		yuyuec_people.setOnClickListener(this);
		yuyuec_startdate.setOnClickListener(this);
		yuyuec_starttime.setOnClickListener(this);
		yuyuec_submit.setOnClickListener(this);

		startLng = AppBean.lon + "";// 起点经度
		startLat = AppBean.lat + "";// 起点纬度

		yuyuec_start.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A change caused by code only resets the flag, which keeps the coordinates just
				// set by initData or a tip click.
				if (isClick) {
					isClick = false;
				} else {
					// 手动输入的出发地没有坐标，需从提示中选择
					startLat = null;
					startLng = null;
					if (s.length() > 0) {
						// 一秒内连续删除时不搜索
						if (lastInput.length() > s.length()) {
							// Skipped edits do not update lastInput or lastInputTime, so the
							// one-second window counts from the last handled edit. Example: "abcd"
							// is searched at 0 ms, "abc" at 300 ms is skipped, and "ab" at 1200 ms
							// is searched because 1200 is not below 0 + 1000.
							if (SystemClock.uptimeMillis() < lastInputTime + 1000) {
								return;
							}
						}
						search();
					} else {
						// Clearing the field hides the tips without searching.
						popup.dismiss();
					}
					lastInput = s.toString();
					lastInputTime = SystemClock.uptimeMillis();
				}
			}
		});
	}

	private void initPopup() {
		View view = View.inflate(this, R.layout.view_popup_address, null);
		LinearLayout address_ll = (LinearLayout) view
				.findViewById(R.id.address_ll);
		popup_list = (ListView) view.findViewById(R.id.address_list);

		adapter = new AddressAdapter();
		popup_list.setAdapter(adapter);

		// Touching the list hides the keyboard; returning false lets the list still scroll and
		// receive clicks.
		popup_list.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
				return false;
			}
		});
		popup_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
				// Set before setText so the watcher does not wipe the coordinates assigned just
				// below or start another search.
				isClick = true;
				LocationBean bean = startbeans.get(position);

				startLat = bean.lat;
				startLng = bean.lng;

				yuyuec_start.setText(bean.name);
				yuyuec_start.setSelection(bean.name.length());
				// Remembered so the adapter can mark this tip's row the next time the list is
				// drawn.
				lastStr = yuyuec_start.getText().toString();
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
		// The popup is not focusable, so the start field keeps focus and typing continues while
		// tips are shown; INPUT_METHOD_NEEDED lets it sit alongside the open keyboard.
		popup = new PopupWindow(address_ll, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		popup.setBackgroundDrawable(new PaintDrawable(CommonUtils
				.getColor(R.color.main_white)));
		popup.setAnimationStyle(R.style.popupwidow_right_style);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Filling the start field below must not clear startLat and startLng taken from AppBean or
		// trigger a tip search, so the watcher is told to skip it.
		isClick = true;
		if (!TextUtils.isEmpty(AppBean.street)) {
			yuyuec_start.setText(AppBean.street);
			yuyuec_start.setSelection(AppBean.street.length());
		} else {
			yuyuec_start.setText(AppBean.address);
			yuyuec_start.setSelection(AppBean.address.length());
		}

		String token = SharedpreUtil.getString(KeyBean.token, "");
		// Without a token the saved places are not loaded, so adds stays empty and the destination
		// wheel has nothing to offer.
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);

		LogUtil.e("ssss", "url:https://api.server.example/api/uc/getmyway");

		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {
			@Override
			public void onSuccess(String json) {
				LogUtil.e("ssss", json);
				WayCData data = JsonUtil.parseJsonToBean(json, WayCData.class);
				// An empty or unparseable response leaves the earlier lists unchanged.
				if (data == null || data.data == null || data.data.size() <= 0) {
					return;
				}

				adds.clear();
				beans.clear();
				// Places sharing a name keep only the first entry, so the name lookup in
				// getDistance meets one entry per name; for example, names A, B, A give adds [A,
				// B].
				for (int i = 0; i < data.data.size(); i++) {
					if (!adds.contains(data.data.get(i).name)) {
						adds.add(data.data.get(i).name);
						beans.add(data.data.get(i));
					}
				}
			}

			@Override
			public void onError(String msg) {
				ToastUtil.showToast("网络连接失败");
				LogUtil.e("ssss", msg);
			}
		});
		hvUtil.putAndGetData("https://api.server.example/api/uc/getmyway", map);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any action so pickers and popups are not covered by it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);

		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.yuyuec_end:// 目的地
			PopupUtil.showWheelButtom(this, yuyuec_end, "选择目的地", adds);
			break;
		case R.id.yuyuec_people:// 同行人数
			ArrayList<String> nums = new ArrayList<String>();
			// The party-size wheel offers "1" to "10".
			for (int i = 1; i < 11; i++) {
				nums.add(i + "");
			}
			PopupUtil.showWheelButtom(this, yuyuec_people, "选择人数", nums);
			break;
		case R.id.yuyuec_startdate:// 日期
			PopupUtil.showDataButtom(this, yuyuec_startdate, false);
			break;
		case R.id.yuyuec_starttime:// 时间
			PopupUtil.showTimeButtom(this, yuyuec_starttime, false);
			break;
		case R.id.yuyuec_submit:// 提交
			// Submitting goes through route planning first; submit itself is called later from the
			// route callback.
			getDistance();
			break;
		}
	}

	/**
	 * Rows mirror startbeans; getItem and getItemId are not used, because the click handler reads
	 * startbeans by position.
	 */
	public class AddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return startbeans.size();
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
			View view = View.inflate(YuYueCActivity.this,
					R.layout.item_address_textview, null);
			view.setBackgroundResource(R.drawable.selector_list_item);
			// Row content starts at the start field's left edge plus the 25 dp offset.
			view.setPadding(yuyuec_start.getLeft() + left, 0, 0, 0);
			TextView name = (TextView) view.findViewById(R.id.address_name);
			TextView add = (TextView) view.findViewById(R.id.address_add);
			LocationBean bean = startbeans.get(position);
			name.setText(bean.name);
			add.setText(bean.add);
			if (bean.name.equals(lastStr)) {
				view.setBackgroundResource(R.color.main_none);
			}
			return view;
		}
	}

	/**
	 * 根据输入内容查询
	 */
	private void search() {
		String s = yuyuec_start.getText().toString();
		if (TextUtils.isEmpty(s)) {
			ToastUtil.showToast("请输入出发地址");
			return;
		}
		LogUtil.e("ssss", "正在查询");
		// 输入提示搜索
		InputtipsQuery inputquery = new InputtipsQuery(s, null);
		Inputtips inputTips = new Inputtips(YuYueCActivity.this, inputquery);
		inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {

			@Override
			public void onGetInputtips(List<Tip> tipList, int rCode) {
				// Non-success codes and empty tip lists leave the current list and popup as they
				// are.
				if (rCode == AMapException.CODE_AMAP_SUCCESS) {
					if (tipList == null || tipList.size() <= 0) {
						return;
					}
					startbeans.clear();
					for (int i = 0; i < tipList.size(); i++) {
						Tip tip = tipList.get(i);
						String district = tip.getDistrict();
						String name = tip.getName();
						String add = tip.getAddress();
						LatLonPoint point = tip.getPoint();

						if (TextUtils.isEmpty(name)) {
							continue;
						}
						LogUtil.e("ssss", "district:" + district);
						LogUtil.e("ssss", "name:" + name);

						LocationBean bean = new LocationBean();
						bean.name = name;
						bean.add = add;
						// Tips without a point are dropped, so every entry in startbeans can
						// supply coordinates when clicked.
						if (point != null) {
							bean.lat = point.getLatitude() + "";
							bean.lng = point.getLongitude() + "";
							startbeans.add(bean);
						}
					}

					if (startbeans.size() > 0) {
						adapter.notifyDataSetChanged();
						if (!popup.isShowing()) {
							// Shown just below the start field, shifted 3 px right and 5 px up.
							popup.showAsDropDown(yuyuec_start, 3, -5);
						}
					} else {
						if (popup.isShowing()) {
							popup.dismiss();
						}
					}
				}
			}
		});
		// 开启异步查询
		inputTips.requestInputtipsAsyn();
	}

	/**
	 * 提交(预约)
	 */
	private void submit(String distance) {
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		}
		String start_name = yuyuec_start.getText().toString();
		if (TextUtils.isEmpty(start_name)) {
			ToastUtil.showToast("定位出发地失败");
			return;
		}
		String num = yuyuec_people.getText().toString();
		if (TextUtils.isEmpty(num)) {
			ToastUtil.showToast("请选择与您同行的人数");
			return;
		}
		String startdata = yuyuec_startdate.getText().toString();
		if (TextUtils.isEmpty(startdata)) {
			ToastUtil.showToast("请选择您的出发日期");
			return;
		}
		String time = yuyuec_starttime.getText().toString();
		if (TextUtils.isEmpty(time)) {
			ToastUtil.showToast("请选择您的出发时间");
			return;
		}
		if (TextUtils.isEmpty(end)) {
			ToastUtil.showToast("请选择您的目的地");
			return;
		}
		if (TextUtils.isEmpty(endLng) || TextUtils.isEmpty(endLat)) {
			ToastUtil.showToast("请选择您的目的地");
			return;
		}
		// The loading popup is closed in both the success and the error callback.
		PopupUtil.showLoading(titlebar_text);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("start_name", start_name);
		map.put("s_lng", startLng);
		map.put("s_lat", startLat);
		map.put("end_name", end);
		map.put("e_lng", endLng);
		map.put("e_lat", endLat);
		map.put("num", num);
		// Date text and time text are joined with a single space.
		map.put("start_time", startdata + " " + time);
		map.put("distance", distance);
		map.put("is_yy", "1");
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new OnHttpListener() {
			@Override
			public void onSuccess(String json) {
				PopupUtil.closePopup();
				LogUtil.e("ssss", json);
				ArrayData data = JsonUtil.parseJsonToBean(json, ArrayData.class);
				// Status 0 opens the passenger trip screen with isLeft false and closes this one;
				// the server's info message is shown as a toast in every case.
				if (data.status == 0) {
					// 跳转到行程界面
					Intent intent = new Intent(YuYueCActivity.this,
							TripCActivity.class);
					intent.putExtra("isLeft", false);
					startActivity(intent);
					finish();
				}
				ToastUtil.showToast(data.info);
			}

			@Override
			public void onError(String msg) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
				LogUtil.e("ssss", msg);
			}
		});
		hvUtil.putAndGetData("https://api.server.example/api/trip/add", map);
	}

	/**
	 * 导航算距离（高德算路径规划）
	 */
	private void getDistance() {
		end = yuyuec_end.getText().toString();
		if (TextUtils.isEmpty(end)) {
			ToastUtil.showToast("请选择您的目的地");
			return;
		}
		// Matches the chosen wheel text against saved place names to get the destination
		// coordinates.
		for (int i = 0; i < beans.size(); i++) {
			LocationBean bean = beans.get(i);
			if (bean.name.equals(end)) {
				endLng = bean.lng;
				endLat = bean.lat;
			}
		}

		if (TextUtils.isEmpty(endLng) || TextUtils.isEmpty(endLat)) {
			ToastUtil.showToast("请选择您的目的地");
			return;
		}
		if (TextUtils.isEmpty(startLat) || TextUtils.isEmpty(startLng)) {
			ToastUtil.showToast("请选择出发地址");
			return;
		}

		// LatLonPoint takes latitude first, then longitude; parsing happens only after both points
		// were checked non-empty.
		LatLonPoint mStartPoint = new LatLonPoint(Double.parseDouble(startLat),
				Double.parseDouble(startLng));
		LatLonPoint mEndPoint = new LatLonPoint(Double.parseDouble(endLat),
				Double.parseDouble(endLng));

		RouteSearch mRouteSearch = new RouteSearch(this);

		mRouteSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				mStartPoint, mEndPoint);

		// Default driving strategy with no waypoints or avoid areas; the result arrives
		// asynchronously in onDriveRouteSearched on this activity.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, RouteSearch.DrivingDefault, null, null, "");
		mRouteSearch.calculateDriveRouteAsyn(query);
	}

	/**
	 * 以车的方式算距离完成
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

		if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getPaths() != null
				&& result.getPaths().size() > 0) {
			// Only the first path is used. Its float distance in metres is cut to an int, so
			// 12345.8 becomes "12345". The taxi cost is only logged.
			DrivePath drivePath = result.getPaths().get(0);
			int dis = (int) drivePath.getDistance();
			int taxiCost = (int) result.getTaxiCost();
			LogUtil.e("ssss", "距离：" + dis + "米，打车" + taxiCost + "元");
			// 提交
			submit(dis + "");
		} else {
			failed();
		}
	}

	/**
	 * 算距离失败，则用两点之间的直线距离替代
	 */
	private void failed() {
		// Straight-line fallback. The float is sent as is, so submit gets a decimal string such as
		// "1523.4" here, while a routed distance is a whole number.
		LatLng latLng1 = new LatLng(Double.parseDouble(startLat),
				Double.parseDouble(startLng));
		LatLng latLng2 = new LatLng(Double.parseDouble(endLat),
				Double.parseDouble(endLng));
		float meters = AMapUtils.calculateLineDistance(latLng1, latLng2);
		submit(meters + "");
	}

	/**
	 * Only driving routes are requested, so the bus, ride and walk callbacks receive nothing to
	 * handle.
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
