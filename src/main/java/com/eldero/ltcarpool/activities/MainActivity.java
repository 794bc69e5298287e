/*
 * Drives the home screen of a carpool app: it builds a grid of feature entries whose contents
 * depend on the stored login state and user type, shows a banner of images with rotating notices,
 * and fills a side drawer with profile details. onCreate injects the views, wires the listeners,
 * starts continuous AMap location updates that write into static AppBean fields, fetches
 * customer-service numbers, and routes an optional push payload to a detail screen. Every onResume
 * rereads the login state and user type from SharedpreUtil, then refreshes the grid, banner,
 * notices and drawer. The asynchronous HttpVolleyUtil requests it starts update views and stored
 * values later, from their callbacks. Two back presses within one second finish the activity.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.activities.setting.SettingActivity;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.ArrayData;
import com.eldero.ltcarpool.beans.BannerData;
import com.eldero.ltcarpool.beans.GongData;
import com.eldero.ltcarpool.beans.HomeBean;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.LocationBean;
import com.eldero.ltcarpool.beans.LoginData;
import com.eldero.ltcarpool.beans.WaySData;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.eldero.ltcarpool.views.CircleTransform;
import com.eldero.ltcarpool.views.FlyBanner;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields annotated with ViewInject stay null until ViewUtils.inject runs in onCreate, so any view
 * access must come after that call.
 */
public class MainActivity extends Activity implements View.OnClickListener
{
	@ViewInject(R.id.home_header)
	FlyBanner				home_header;

	@ViewInject(R.id.home_advert)
	TextView				home_advert;
	@ViewInject(R.id.home_grid)
	GridView				home_grid;
	@ViewInject(R.id.home_left)
	ImageView				home_left;
	@ViewInject(R.id.home_title)
	TextView				home_title;
	@ViewInject(R.id.home_login)
	ImageView				home_login;
	@ViewInject(R.id.home_ll2)
	LinearLayout			home_ll2;
	@ViewInject(R.id.home_icon)
	ImageView				home_icon;
	@ViewInject(R.id.home_statu)
	ImageView				home_statu;
	@ViewInject(R.id.home_myinfo)
	TextView				home_myinfo;
	@ViewInject(R.id.home_jifen)
	TextView				home_jifen;
	@ViewInject(R.id.home_setting)
	TextView				home_setting;
	@ViewInject(R.id.home_drawer)
	DrawerLayout			home_drawer;
	@ViewInject(R.id.home_carinfo)
	TextView				home_carinfo;
	@ViewInject(R.id.home_mycard)
	TextView				home_mycard;
	@ViewInject(R.id.home_mydan)
	TextView				home_mydan;
	@ViewInject(R.id.home_ll)
	LinearLayout			home_ll;
	@ViewInject(R.id.home_logout)
	ImageView				home_logout;
	@ViewInject(R.id.home_sjshow)
	LinearLayout			home_sjshow;
	@ViewInject(R.id.home_ckshow)
	LinearLayout			home_ckshow;

	/**
	 * Tracks whether the drawer is open, so the back key can close the drawer instead of counting
	 * toward exit; both the drawer listener and the home_left click set it.
	 */
	private boolean					isOpen	= false;
	/**
	 * Refreshed from SharedpreUtil in every onResume; the grid click handler and onClick gate
	 * their navigation on this cached value, not on the stored preference.
	 */
	private boolean					login	= false;
	/**
	 * False only when the stored user_type is "1" (the default); any other stored value makes it
	 * true, which switches the grid list, banner request, drawer section and target activities.
	 */
	private boolean					isSj	= false;
	/**
	 * Reused buffer of banner image URLs; it is cleared and refilled only when a banner response
	 * carries at least one entry.
	 */
	private ArrayList<String>		images	= new ArrayList<>();
	/**
	 * Reused buffer of notice contents; it is cleared and refilled only when a notice response
	 * carries at least one entry.
	 */
	private ArrayList<String>		texts	= new ArrayList<>();
	/**
	 * Backing list for MyBaseAdapter; after changing it, call notifyDataSetChanged so the GridView
	 * redraws.
	 */
	private ArrayList<HomeBean>		homeList	= new ArrayList<>();
	private MyBaseAdapter			adapter;

	/**
	 * Non-null only between initLocation and destroyLocation; startLocation and stopLocation
	 * dereference it without a check.
	 */
	private AMapLocationClient locationClient = null;
	/**
	 * Copies every non-null fix into static AppBean fields, so other screens see the latest
	 * position; a null fix leaves the previous values in place.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			if (null != loc) {
				//解析定位结果
				AppBean.lon = loc.getLongitude();
				AppBean.lat = loc.getLatitude();
				AppBean.city = loc.getCity();
				AppBean.qu = loc.getDistrict();
				// Picks the most specific place name available, in the order AOI name, POI name,
				// street; if all three are empty, AppBean.street keeps its previous value, while
				// city, district and address are always overwritten.
				if(!TextUtils.isEmpty(loc.getAoiName())){
					AppBean.street = loc.getAoiName();
				} else if(!TextUtils.isEmpty(loc.getPoiName())){
					AppBean.street = loc.getPoiName();
				} else if(!TextUtils.isEmpty(loc.getStreet())){
					AppBean.street = loc.getStreet();
				}
				AppBean.address = loc.getAddress();
			}
		}
	};

	/**
	 * Each label array is paired with the icon array below it by index, so both must have the same
	 * length; the grid click handler dispatches on the icon resource, not on the label or
	 * position.
	 */
	private String[] gridsWei = { "发布出行", "预约行程", "行程列表" };
	private int[] iconsWei = { R.drawable.fabuchuxing, R.drawable.yuyue_one,
			R.drawable.xingchengliebiao };
	private String[] gridsCk = { "发布出行", "积分商城", "预约行程", "行程列表", "我的订单", "乘客须知" };
	private int[] iconsCk = { R.drawable.fabuchuxing, R.drawable.shangcheng_one,
			R.drawable.yuyue_one, R.drawable.xingchengliebiao,
			R.drawable.dingdan_one, R.drawable.xuzhi_one };
	private String[] gridsSj = { "发布出行", "行程列表", "预约行程" };
	private int[] iconsSj = { R.drawable.fabuchuxing, R.drawable.xingchengliebiao,
			R.drawable.yuyue_one };

	/**
	 * Sliding window of the last two back-press times in uptime milliseconds, used by onKeyDown to
	 * detect a second press within one second.
	 */
	private long times[] = new long[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before initView, which dereferences the injected view fields.
		ViewUtils.inject(this);
		initView();
		initLocation();
		initPhone();
		// Runs once per activity creation, using the intent that created it; onResume does not
		// repeat the push routing.
		initMessage();
	}

	/** 根据推送消息跳转到对应页面 */
	private void initMessage() {
		// The extra holds a JSON string; an absent or empty extra skips all routing.
		String message = getIntent().getStringExtra("pushMain");
		if(!TextUtils.isEmpty(message)){
			LogUtil.e("pushMain",message);
			try {
				JSONObject json = new JSONObject(message);
				String typeSer = json.optString("userType");
				// A userType of "0" suppresses navigation entirely; any other value, including a
				// missing key (optString returns ""), goes on to dispatch by type.
				if(!"0".equals(typeSer)) {
					String typeMsg = json.optString("type");
					if("8".equals(typeMsg)){
						// The order id is stored in AppBean before the activity starts, so it is
						// in place by the time the new screen is created.
						AppBean.order_id = json.optString("order_id");
						Intent intentSD = new Intent(MainActivity.this,MyDanSDActivity.class);
						// NEW_TASK with CLEAR_TOP brings an existing instance of the target to the
						// top instead of stacking a duplicate; every branch below uses the same
						// flags.
						intentSD.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentSD);
					}else  if("1".equals(typeMsg)) {
						Intent intentSTR = new Intent(MainActivity.this,TripSActivity.class);
						intentSTR.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentSTR);
					}else  if("7".equals(typeMsg)) {
						Intent intentYS = new Intent(MainActivity.this,YuYueSActivity.class);
						intentYS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentYS);
					}else  if("3".equals(typeMsg)) {
						AppBean.order_id = json.optString("order_id");
						String isyy = json.optString("is_YY");
						if("0".equals(isyy)) {
							Intent intentSD = new Intent(MainActivity.this,MyDanSDActivity.class);
							intentSD.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intentSD);
						}else {
							Intent intentYYC = new Intent(MainActivity.this,YuYueCDActivity.class);
							intentYYC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intentYYC);
						}
					}else  if("2".equals(typeMsg)||"5".equals(typeMsg)) {
						AppBean.trip_id = json.optString("trip_id");
						Intent intentCD = new Intent(MainActivity.this,TripCDActivity.class);
						intentCD.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentCD);
					}else  if("6".equals(typeMsg)) {
						AppBean.trip_id = json.optString("trip_id");
						Intent intentYYC = new Intent(MainActivity.this,YuYueCActivity.class);
						intentYYC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentYYC);
					}else  if("4".equals(typeMsg)) {
						// 类型4不做跳转
					}
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged, so the home screen stays visible with no
				// navigation.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the AppBean flag each time the home screen comes to the front.
		if(AppBean.isOver){
			AppBean.isOver = false;
		}
		JPushInterface.onResume(getBaseContext());
		// login and isSj must be settled before initHomeList, initBanner and initData run below,
		// since all three branch on them.
		login = SharedpreUtil.getBoolean(KeyBean.loginState, false);
		String type = SharedpreUtil.getString(KeyBean.user_type, "1");
		if ("1".equals(type)) {
			isSj = false;
		} else {
			isSj = true;
			// The way request runs only for a logged-in user whose stored type is not "1".
			if(login) {
				initEnd();
			}
		}
		if (login) {
			initUser();
			// Push is resumed here if it was stopped, which the logout path in onClick does, so
			// logging in again restores notifications.
			if (JPushInterface.isPushStopped(LtApplication.getContext())) {
				JPushInterface.resumePush(LtApplication.getContext());
			}
		}
		// These four calls run on every resume; initHomeList and initData update views at once,
		// while initGong and initBanner only start requests whose callbacks update the views
		// later.
		initHomeList();
		initGong();
		initBanner();
		initData();
	}

	/**
	 * Stores each element of the response's data list under the key KeyBean.kefu followed by its
	 * index, for example two numbers go to kefu+"0" and kefu+"1"; keys beyond the new list length
	 * are left as they were.
	 */
	private void initPhone() {
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			@Override
			public void onSuccess(String response) {
				LogUtil.e("ssss", "http://carpool-api.example/api/common/getbanner"
						+ response);
				// A failed parse or a null data list stores nothing.
				ArrayData data = JsonUtil.parseJsonToBean(response,
						ArrayData.class);
				if (data != null && data.data != null) {
					ArrayList<Object> list = data.data;
					for (int i = 0; i < list.size(); i++) {
						String kefu = list.get(i).toString();
						SharedpreUtil.putString(KeyBean.kefu + i, kefu);
					}
				}
			}

			@Override
			public void onError(String message) {
				LogUtil.e("ssss", message);
			}
		});
		hvUtil.getDataFromHttp("http://carpool-api.example/api/common/getcustomermobile");
	}

	/**
	 * Creates the client, applies the options and starts continuous updates; called once from
	 * onCreate, and stopped by the back-exit path or released in onDestroy.
	 */
	private void initLocation(){
		//初始化client
		locationClient = new AMapLocationClient(getApplicationContext());
		//设置定位参数
		locationClient.setLocationOption(getDefaultOption());
		// 设置定位监听
		locationClient.setLocationListener(locationListener);
		startLocation();
	}

	/**
	 * Builds options for continuous high-accuracy updates with reverse-geocoded addresses, which
	 * the listener needs for the city, district and street fields.
	 */
	private AMapLocationClientOption getDefaultOption(){
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
		mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
		// Network timeout of 30000 ms, i.e. 30 seconds.
		mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
		// Continuous updates every 5000 ms, so the listener rewrites AppBean roughly every 5
		// seconds while the client runs.
		mOption.setInterval(5000);//可选，设置定位间隔。默认为5秒
		mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
		mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
		mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
		// The protocol is set through a static method on the option class, not on mOption, so it
		// applies beyond this one option instance.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
		return mOption;
	}

	/**
	 * Requires initLocation to have created locationClient.
	 */
	private void startLocation() {
		// 启动定位
		locationClient.startLocation();
	}

	/**
	 * Called only from the back-exit path, before finish; the client itself is released later in
	 * onDestroy.
	 */
	private void stopLocation() {
		// 停止定位
		locationClient.stopLocation();
	}

	/**
	 * 销毁定位
	 */
	private void destroyLocation(){
		// The null check makes a repeat call harmless, because the first call nulls the field.
		if (null != locationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的，
			 * 单次定位结束后，在离开当前Activity之前需要调用该方法的，
			 * 否则会出现内存泄露
			 */
			locationClient.onDestroy();
			locationClient = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyLocation();
	}

	/**
	 * Asks for banner images for the current user type and hands the returned picture URLs to the
	 * FlyBanner.
	 */
	private void initBanner() {
		Map<String, String> map = new HashMap<>();
		// user_type "2" for isSj users and "1" otherwise, matching the stored-type test in
		// onResume.
		if (isSj) {
			map.put("user_type", "2");
		} else {
			map.put("user_type", "1");
		}
		String token = SharedpreUtil.getString(KeyBean.token, "");
		// The token is optional here, so logged-out users still get a banner.
		if (!TextUtils.isEmpty(token)) {
			map.put("token", token);
		}
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			@Override
			public void onSuccess(String response) {
				LogUtil.e("ssss", "http://carpool-api.example/api/common/getbanner"
						+ response);
				BannerData data = JsonUtil.parseJsonToBean(response,
						BannerData.class);
				// An empty or unparsable response leaves the current images and banner untouched
				// instead of clearing them.
				if (data != null) {
					if (data != null && data.data != null
							&& data.data.size() > 0) {
						images.clear();
						for (int i = 0; i < data.data.size(); i++) {
							BannerData.BannerBean bean = data.data.get(i);
							images.add(bean.pic);
						}
						// Called only after images was fully rebuilt, so the banner never gets a
						// partly filled list.
						home_header.setImagesUrl(images);
					}
				}
			}

			@Override
			public void onError(String message) {
				LogUtil.e("ssss", message);
			}
		});
		hvUtil.putAndGetData("http://carpool-api.example/api/common/getbanner", map);
	}

	/**
	 * Fetches notice texts and shows them in home_advert, which the banner then rotates through.
	 */
	private void initGong() {
		Map<String, String> map = new HashMap<>();
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (!TextUtils.isEmpty(token)) {
			map.put("token", token);
		}
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			@Override
			public void onSuccess(String response) {
				LogUtil.e("ssss", response);
				GongData data = JsonUtil.parseJsonToBean(response,
						GongData.class);
				if (data != null) {
					if (data != null && data.data != null
							&& data.data.size() > 0) {
						texts.clear();
						for (int i = 0; i < data.data.size(); i++) {
							GongData.GongBean bean = data.data.get(i);
							texts.add(bean.content);
						}
						// Safe because the size check above guarantees at least one notice; the
						// first one is shown before the banner takes over the rotation.
						home_advert.setText(texts.get(0));
						home_header.setTexts(home_advert, texts);
					}
				}
			}

			@Override
			public void onError(String message) {
				LogUtil.e("ssss", message);
			}
		});
		hvUtil.putAndGetData("http://carpool-api.example/api/common/getnotice", map);
	}

	/**
	 * Refreshes the current user's profile through AppBean.putLoginData; does nothing without a
	 * stored token, and its result arrives after initData has already drawn the drawer from stored
	 * values.
	 */
	private void initUser() {
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (!TextUtils.isEmpty(token)) {
			Map<String, String> map = new HashMap<>();
			map.put("token", token);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
				@Override
				public void onSuccess(String response) {
					LogUtil.e("ssss", response);
					try {
						JSONObject json = new JSONObject(response);
						// The raw status is checked before full bean parsing so that error
						// responses only show their info text; a status of 0 is then checked again
						// on the parsed bean.
						if (json.optInt("status") == 0) {
							LoginData data = JsonUtil.parseJsonToBean(
									response, LoginData.class);
							if (data != null && data.status == 0) {
								if (data.data != null) {
									AppBean.putLoginData(data.data);
								}
							}
						} else {
							// An error response with no info text fails silently.
							String info = json.optString("info");
							if (!TextUtils.isEmpty(info)) {
								ToastUtil.showToast(info);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String message) {
					LogUtil.e("ssss", message);
				}
			});
			hvUtil.putAndGetData("http://carpool-api.example/api/uc/getcuruserinfo", map);
		}
	}

	/**
	 * Loads the user's saved ways and stores the first way's start and end names and coordinates
	 * in SharedpreUtil; does nothing without a stored token.
	 */
	private void initEnd() {
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (!TextUtils.isEmpty(token)) {
			Map<String, String> map = new HashMap<>();
			map.put("token", token);
			LogUtil.e("ssss", "url:http://carpool-api.example/api/uc/getmyway");
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
				@Override
				public void onSuccess(String response) {
					LogUtil.e("ssss", response);
					WaySData data = JsonUtil.parseJsonToBean(response, WaySData.class);
					if(data!=null) {
						if (data != null && data.data != null && data.data.size() > 0) {
							// Only the first way is used; the code expects both start and end on
							// it to be present.
							WaySData.WaySBean waySBean = data.data.get(0);
							LocationBean start = waySBean.start;
							SharedpreUtil.putString(KeyBean.startName,
									start.name);
							// The start coordinates are turned into strings by appending "", while
							// the end coordinates below are passed as they are.
							SharedpreUtil.putString(KeyBean.startLng,
									start.lng+"");
							SharedpreUtil.putString(KeyBean.startLat,
									start.lat+"");
							LocationBean end = waySBean.end;
							SharedpreUtil.putString(KeyBean.endName,
									end.name);
							SharedpreUtil.putString(KeyBean.endLng,
									end.lng);
							SharedpreUtil.putString(KeyBean.endLat,
									end.lat);
						}
					}
				}

				@Override
				public void onError(String message) {
					LogUtil.e("ssss", message);
				}
			});
			hvUtil.putAndGetData("http://carpool-api.example/api/uc/getmyway", map);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getBaseContext());
	}

	/** 各控件初始化操作 */
	private void initView() {
		home_title.setText("乐途拼车");
		// Fills the grid with the three-entry default list so it has content before onResume's
		// initHomeList picks the list for the user's state.
		homeList.clear();
		for (int i = 0; i < gridsWei.length; i++) {
			HomeBean bean = new HomeBean();
			bean.name = gridsWei[i];
			bean.icon = iconsWei[i];
			homeList.add(bean);
		}
		// GridView加载数据
		home_grid.setNumColumns(3);
		adapter = new MyBaseAdapter();
		home_grid.setAdapter(adapter);
		// GridView设置item监听
		home_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				if(!login){
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				}else {
					// Dispatching on the icon means reordering the paired arrays never breaks
					// navigation, but two entries sharing an icon would open the same screen.
					int id = homeList.get(position).icon;
					switch (id) {
						case R.drawable.dingdan_one:
							startActivity(new Intent(MainActivity.this,
									MyDanActivity.class));
							break;
						case R.drawable.fabuchuxing:
							if (isSj) {
								startActivity(new Intent(MainActivity.this,
										FaBuSActivity.class));
							} else {
								startActivity(new Intent(MainActivity.this,
										FaBuCActivity.class));
							}
							break;
						case R.drawable.shangcheng_one:
							startActivity(new Intent(MainActivity.this,
									ThingsActivity.class));
							break;
						case R.drawable.xingchengliebiao:
							if (isSj) {
								startActivity(new Intent(MainActivity.this,
										TripSActivity.class));
							} else {
								startActivity(new Intent(MainActivity.this,
										TripCActivity.class));
							}
							break;
						case R.drawable.xuzhi_one:
							Intent intent = new Intent(MainActivity.this, XieYiActivity.class);
							intent.putExtra("webview", 2);
							startActivity(intent);
							break;
						case R.drawable.yuyue_one:
							if (isSj) {
								startActivity(new Intent(MainActivity.this,
										YuYueSActivity.class));
							} else {
								startActivity(new Intent(MainActivity.this,
										YuYueCActivity.class));
							}
							break;
						default:
							break;
					}
				}

			}
		});
		// 设置各个监听
		home_left.setOnClickListener(this);
		home_ll.setOnClickListener(this);
		home_icon.setOnClickListener(this);
		home_myinfo.setOnClickListener(this);
		home_setting.setOnClickListener(this);
		home_carinfo.setOnClickListener(this);
		home_mycard.setOnClickListener(this);
		home_mydan.setOnClickListener(this);
		home_login.setOnClickListener(this);
		home_logout.setOnClickListener(this);
		// Passes 2 to the banner's indicator placement.
		home_header.setPoinstPosition(2);

		home_header.setOnItemClickListener(new FlyBanner.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
			}
		});

		// Only open and close events matter here; they keep isOpen in step with swipe gestures,
		// which bypass the home_left click.
		home_drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				isOpen = true;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				isOpen = false;
			}
		});
	}

	/** 数据初始化 */
	private void initData() {

		// INVISIBLE keeps a view's space in the layout while hiding it; GONE removes the space, so
		// the two role sections collapse completely.
		if (login) {
			home_login.setVisibility(View.INVISIBLE);
			home_ll2.setVisibility(View.VISIBLE);
			home_logout.setVisibility(View.VISIBLE);
			home_statu.setSelected(isSj);
			if (isSj) {
				home_ckshow.setVisibility(View.GONE);
				home_sjshow.setVisibility(View.VISIBLE);
			} else {
				home_ckshow.setVisibility(View.VISIBLE);
				home_sjshow.setVisibility(View.GONE);
			}
			// When no picture is stored, Glide loads the default string "1" instead of a URL; the
			// error drawables cover any failed load, and CircleTransform crops the result to a
			// circle.
			String pic = SharedpreUtil.getString(KeyBean.head_pic, "1");
			Glide.with(LtApplication.getContext()).load(pic).error(R.drawable.denglu_touxiang)
					.transform(new CircleTransform(this))
					.into(home_icon);
			Glide.with(LtApplication.getContext()).load(pic).error(R.drawable.biaoti_touxiang)
					.transform(new CircleTransform(this))
					.into(home_left);
			String jifen = SharedpreUtil.getString(KeyBean.score, "1");
			home_jifen.setText("积分：" + jifen);
		} else {
			home_login.setVisibility(View.VISIBLE);
			home_ll2.setVisibility(View.INVISIBLE);
			home_logout.setVisibility(View.INVISIBLE);
			home_sjshow.setVisibility(View.GONE);
			home_ckshow.setVisibility(View.GONE);
			Glide.with(LtApplication.getContext()).load(R.drawable.denglu_touxiang)
					.transform(new CircleTransform(this))
					.into(home_icon);
			Glide.with(LtApplication.getContext()).load(R.drawable.biaoti_touxiang)
					.transform(new CircleTransform(this))
					.into(home_left);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_left:
			// Setting isOpen here as well as in the drawer listener lets the back key close the
			// drawer even before the open animation completes.
			isOpen = true;
			home_drawer.openDrawer(home_ll);
			break;
		case R.id.home_icon:
			if (login) {
				String url = SharedpreUtil.getString(KeyBean.head_pic, "1");
				Intent imageShow = new Intent(MainActivity.this,
						ShowClickImage.class);
				imageShow.putExtra("url", url);
				imageShow.putExtra("isNet", true);
				startActivity(imageShow);
			}
			break;
		case R.id.home_login:
			if (!login) {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
			break;
		case R.id.home_myinfo:
			if (login) {
				startActivity(new Intent(MainActivity.this,
						MyInfoActivity.class));
			} else {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
			break;
		case R.id.home_carinfo:
			// These three drawer entries respond only for logged-in isSj users; for anyone else
			// the tap does nothing.
			if (login && isSj) {
				startActivity(new Intent(MainActivity.this,
						CarInfoActivity.class));
			}
			break;
		case R.id.home_mycard:
			if (login && isSj) {
				startActivity(new Intent(MainActivity.this,
						MyCardActivity.class));
			}
			break;
		
		case R.id.home_mydan:
			if (login && isSj) {
				startActivity(new Intent(MainActivity.this, MyDanActivity.class));
			}
			break;
		
		case R.id.home_setting:
			if (login) {
				startActivity(new Intent(MainActivity.this, SettingActivity.class));
			} else {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
			break;
		
		// Logout clears the stored session values and resets user_type to "1"; the login field is
		// left as is and is reread from storage on the next onResume.
		case R.id.home_logout:
			if (login) {
				SharedpreUtil.putBoolean(KeyBean.loginState,false);
				SharedpreUtil.putString(KeyBean.Username, "");
				SharedpreUtil.putString(KeyBean.token, "");
				SharedpreUtil.putString(KeyBean.uid, "");
				SharedpreUtil.putString(KeyBean.head_pic, "");
				SharedpreUtil.putString(KeyBean.name, "");
				SharedpreUtil.putString(KeyBean.sex, "");
				SharedpreUtil.putString(KeyBean.user_type, "1");
				SharedpreUtil.putString(KeyBean.hx_pass, "");
				// Push is stopped on logout and resumed by onResume after the next login.
				JPushInterface.stopPush(LtApplication.getContext());
				// Passes http_type "0" to HttpActivity, which takes over after logout.
				Intent intent = new Intent(MainActivity.this, HttpActivity.class);
				intent.putExtra(KeyBean.http_type, "0");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/** 根据登录状态和用户类型刷新网格数据 */
	private void initHomeList() {
		// Starts from the three-entry default list; only a logged-in user switches to the isSj
		// list or the six-entry list.
		homeList.clear();
		String[] grids = { "发布出行", "预约行程", "行程列表" };
		int[] icons = { R.drawable.fabuchuxing, R.drawable.yuyue_one,
				R.drawable.xingchengliebiao };
		if (login) {
			if (isSj) {
				grids = gridsSj;
				icons = iconsSj;
			} else {
				grids = gridsCk;
				icons = iconsCk;
			}
		}
		// Indexes both arrays with the same i, so an icon array shorter than its label array would
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < grids.length; i++) {
			HomeBean bean = new HomeBean();
			bean.name = grids[i];
			bean.icon = icons[i];
			homeList.add(bean);
		}
		// The adapter is null only if this runs before initView; in the normal order onCreate has
		// already created it.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** GridView自定义适配器 */
	public class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return homeList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values, so click handlers must look items up in
			// homeList by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is not reused; with at most six
			// items this stays small.
			View view = View.inflate(MainActivity.this,
					R.layout.item_grid_home, null);
			LinearLayout featureList_ll = (LinearLayout) view
					.findViewById(R.id.home_grid_ll);
			ImageView me_grid_icon = (ImageView) view
					.findViewById(R.id.home_grid_icon);
			TextView me_grid_text = (TextView) view
					.findViewById(R.id.home_grid_text);
			TextView  numberView = (TextView) view.findViewById(R.id.home_grid_number);
			HomeBean bean = homeList.get(position);
			me_grid_icon.setBackgroundResource(bean.icon);
			me_grid_text.setText(bean.name);
			return view;
		}
	}

	/** 按两次退出应用程序 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here: it closes an open drawer or counts toward the
		// double-press exit, and never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isOpen) {
				home_drawer.closeDrawer(home_ll);
				isOpen = false;
			} else {
				// Shifts the previous press into times[0] and records this one in times[1]; for
				// example, presses at 5000 and 5600 give [5000, 5600], and 5600 is not past 5000 +
				// 1000, so the app exits.
				System.arraycopy(times, 1, times, 0, 1);
				times[1] = SystemClock.uptimeMillis();
				// A first press at 5000 compares against 0 and shows the toast; a second press at
				// 6200 after one at 5000 is past 6000, so it shows the toast again and becomes the
				// new reference.
				if (SystemClock.uptimeMillis() > times[0] + 1000) {
					ToastUtil.showToast("再按一次退出");
				} else {
					stopLocation();
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the server's info text as a toast when the response status is non-zero, the same
	 * handling as the error branch of initUser; malformed JSON is only logged.
	 */
	public void noUse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("status") != 0) {
				String info = json.optString("info");
				if (!TextUtils.isEmpty(info)) {
					ToastUtil.showToast(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
