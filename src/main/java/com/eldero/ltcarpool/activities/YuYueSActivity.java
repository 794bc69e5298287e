/*
 * Lists the user's booked trips, or with the pipei extra the orders from getsnatchorder, in a
 * pull-to-refresh list loaded page by page. Pull-down, resume and MyReceiver broadcasts reset page
 * to 1 and clear the list before loading, while pull-up raises page and appends. isNone blocks a
 * second request while one is running, and isEnd stops pull-up once the last page has arrived.
 * Both callbacks finish through stopRefresh, which redraws the list and closes the spinner.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.adapters.TripSAdatper;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.TripCBean;
import com.eldero.ltcarpool.beans.YuYueSData;
import com.eldero.ltcarpool.beans.YuYueSData2;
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

import org.json.JSONException;
import org.json.JSONObject;

public class YuYueSActivity extends Activity implements OnClickListener {
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.yuyue_scroll)
	PullToRefreshScrollView yuyue_scroll;
	@ViewInject(R.id.yuyue_list)
	ListView yuyue_list;

	private TripSAdatper adapter;
	/**
	 * One-based page number sent with each request; raised by pull-up and reset to 1 by refreshes.
	 */
	private int page = 1;
	/**
	 * Chooses both the adapter mode and the endpoint, fixed for the activity's life from the
	 * intent extra.
	 */
	private boolean isPipei = false;
	private boolean isNone = false;
	/**
	 * Set from the server's is_end_page, or always true in pipei mode, so pull-up stops asking
	 * once set.
	 */
	private boolean isEnd = false;
	private ArrayList<TripCBean> list = new ArrayList<TripCBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyues);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		isPipei = getIntent().getBooleanExtra("pipei", false);
		initView();
	}

	private void initView() {
		titlebar_text.setText("预约行程");
		titlebar_left.setText("首页");
		titlebar_left.setOnClickListener(this);

		if (isPipei) {
			// The adapter is given 4 in pipei mode and 1 otherwise, over the same shared list.
			adapter = new TripSAdatper(this, 4, list);
		} else {
			adapter = new TripSAdatper(this, 1, list);
		}
		yuyue_list.setAdapter(adapter);

		// BOTH enables pull-up, which is how later pages are requested.
		yuyue_scroll.setMode(Mode.BOTH);
		yuyue_scroll.setOnRefreshListener(new OnRefreshListenerBoth() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (isNone)
					return; // the request in flight ends this refresh
				page = 1;
				list.clear();
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (isEnd) {
					// At the last page the pull is closed at once without a request.
					yuyue_scroll.onRefreshComplete();
				} else if (!isNone) { // a request in flight ends this refresh
					page++;
					initData();
				}
			}
		});

		MyReceiver.setonReceiverListener(new onReceiverListener() {
			@Override
			public void onreceive() {
				page = 1;
				list.clear();
				initData();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Same reset as pull-down, but without the isNone check, so the list is cleared even when
	 * initData then returns because a request is running.
	 */
	public void refresh() {
		page = 1;
		list.clear();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyReceiver.removeonReceiverListener();
	}

	private void initData() {
		if (isNone)
			return;
		isNone = true;
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			isNone = false;
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			return;
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			// The page goes as a string form field, e.g. page 2 becomes "2".
			map.put("page", page + "");
			LogUtil.e("ssss", "https://api.carpool.example/api/trip/appointment_list");
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new OnHttpListener() {
				@Override
				public void onSuccess(String response) {
					isNone = false;
					LogUtil.e("ssss", response);
					try {
						JSONObject json = new JSONObject(response);
						// The status is read from the raw JSON first so an error reply's info can
						// be shown without parsing the full bean.
						if (json.optInt("status") == 0) {
							if (isPipei) {
								YuYueSData2 data = JsonUtil.parseJsonToBean(response, YuYueSData2.class);
								if (data != null) {
									list.addAll(data.data);
									// The pipei reply is treated as a single page, so one load
									// ends paging.
									isEnd = true;
								} else {
									ToastUtil.showToast("服务器数据异常");
								}
							} else {
								YuYueSData data = JsonUtil.parseJsonToBean(response, YuYueSData.class);
								if (data != null) {
									list.addAll(data.data.list);
									// e.g. is_end_page false on page 1 lets the next pull-up ask
									// for page 2.
									isEnd = data.data.is_end_page;
								} else {
									ToastUtil.showToast("服务器数据异常");
								}
							}
						} else {
							String info = json.optString("info");
							// An empty info string on an error status shows no toast.
							if (!TextUtils.isEmpty(info)) {
								ToastUtil.showToast(info);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showToast("服务器数据异常");
					}
					stopRefresh();
				}

				@Override
				public void onError(String message) {
					isNone = false;
					if (page > 1) page--; // a failed page is asked again on the next pull-up
					ToastUtil.showToast("网络连接失败");
					LogUtil.e("ssss", message);
					stopRefresh();
				}
			});
			// The same parameters go to either endpoint; only the URL depends on isPipei.
			if (isPipei) {
				hvUtil.putAndGetData("https://api.carpool.example/api/trip/getsnatchorder", map);
			} else {
				hvUtil.putAndGetData("https://api.carpool.example/api/trip/appointment_list", map);
			}
		}
	}

	/**
	 * Guarded on the adapter so a callback arriving before initView has run does not touch it.
	 */
	private void stopRefresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			yuyue_scroll.onRefreshComplete();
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
