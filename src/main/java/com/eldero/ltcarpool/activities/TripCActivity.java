/*
 * Shows the user's own trips as two paged lists under two tabs in one pull-to-refresh scroll view:
 * list1 holds requests sent with is_yy=0 and list2 holds those sent with is_yy=1. The flag suo
 * lets only one request run at a time. suoLeft records which tab a request was for, so showData
 * and stopRefresh act on that tab even if the user has switched since. Every onResume reloads the
 * visible tab from page 1. Tapping an item puts its trip_id in the static AppBean.trip_id and
 * opens a detail screen.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.adapters.TripCAdatper;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.TripCData;
import com.eldero.ltcarpool.service.MyReceiver;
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
 * 我的行程
 * 
 */
public class TripCActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	// 标题
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;

	@ViewInject(R.id.xingchengc_fabu)
	TextView xingchengc_fabu;
	@ViewInject(R.id.xingchengc_yuyue)
	TextView xingchengc_yuyue;
	@ViewInject(R.id.xingchengc_scroll)
	PullToRefreshScrollView xingchengc_scroll;
	@ViewInject(R.id.xingchengc_list1)
	ListView xingchengc_list1;
	@ViewInject(R.id.xingchengc_list2)
	ListView xingchengc_list2;

	private TripCAdatper adapter1;
	private TripCAdatper adapter2;
	/**
	 * Both lists are handed to their adapters once in initView and are only changed in place
	 * later, so each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<TripCData.TripListBean> list1 = new ArrayList<TripCData.TripListBean>();
	private ArrayList<TripCData.TripListBean> list2 = new ArrayList<TripCData.TripListBean>();
	/**
	 * true selects the left tab (list1, xingchengc_fabu); false selects the right tab (list2,
	 * xingchengc_yuyue).
	 */
	private boolean isLeft = true;
	/**
	 * Set while a request is in flight. initData skips any call made while it is set, and pull-up
	 * stops early.
	 */
	boolean suo;
	private boolean suoLeft;// 加载中的是否是左边
	/**
	 * Page numbers start at 1. They go back to 1 on pull-down or on a fresh load of a tab, and go
	 * up by one on each pull-up.
	 */
	private int page1 = 1;
	private int page2 = 1;
	/**
	 * Copied from the server's is_end_page flag; once true, pull-up on that tab only closes the
	 * indicator.
	 */
	private boolean isEnd1 = false;
	private boolean isEnd2 = false;
	/**
	 * When true, the next showLeft/showRight clears that tab and loads page 1; showCurrent sets it
	 * again on every resume.
	 */
	private boolean isNone1 = true;
	private boolean isNone2 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xingchengc);
		ViewUtils.inject(TripCActivity.this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// If the extra is missing, the left tab is used.
		isLeft = getIntent().getBooleanExtra("isLeft", true);
		initView();
	}

	private void initView() {
		titlebar_text.setText("行程列表");
		titlebar_left.setText("首页");
		titlebar_left.setOnClickListener(this);
		xingchengc_fabu.setOnClickListener(this);
		xingchengc_yuyue.setOnClickListener(this);
		// Only the first state; showCurrent in onResume sets the tab highlight again from isLeft.
		xingchengc_fabu.setSelected(true);
		xingchengc_yuyue.setSelected(false);
		adapter1 = new TripCAdatper(this, list1);
		xingchengc_list1.setAdapter(adapter1);
		xingchengc_list1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TripCData.TripListBean bean = list1.get(position);
				Intent intent = new Intent(TripCActivity.this, TripCDActivity.class);
				// trip_type true marks a list1 trip; the trip id goes through AppBean.trip_id, not
				// the intent, and TripCDActivity reads it there.
				intent.putExtra("trip_type", true);
				AppBean.trip_id = bean.trip_id;
				startActivity(intent);
			}
		});
		adapter2 = new TripCAdatper(this, list2);
		xingchengc_list2.setAdapter(adapter2);
		xingchengc_list2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TripCData.TripListBean bean = list2.get(position);
				// Right-tab items open a different detail screen and send trip_type false.
				Intent intent = new Intent(TripCActivity.this, YuYueCDActivity.class);
				intent.putExtra("trip_type", false);
				AppBean.trip_id = bean.trip_id;
				startActivity(intent);
			}
		});

		// BOTH turns on pull-down (reload) and pull-up (next page) on the shared scroll view.
		xingchengc_scroll.setMode(Mode.BOTH);
		xingchengc_scroll
				.setOnRefreshListener(new OnRefreshListenerBoth<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Only the visible tab is cleared and set back to page 1; the other tab
						// keeps its rows and page.
						if (isLeft) {
							page1 = 1;
							list1.clear();
							adapter1.notifyDataSetChanged();
						} else {
							page2 = 1;
							list2.clear();
							adapter2.notifyDataSetChanged();
						}
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (isLeft) {
							// On the last page or while busy, only the indicator is closed.
							// Otherwise, for example, page1 2 becomes 3 and the third page is
							// requested.
							if (isEnd1 || suo) {
								xingchengc_scroll.onRefreshComplete();
								return;
							}
							page1++;
						} else {
							if (isEnd2 || suo) {
								xingchengc_scroll.onRefreshComplete();
								return;
							}
							page2++;
						}
						initData();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyReceiver.removeonReceiverListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// finish only schedules the close, so showCurrent below still runs.
		if (AppBean.isOver) {
			finish();
		}
		showCurrent();
	}

	// 加载当前页面
	private void showCurrent() {
		if (isLeft) {
			isNone1 = true;
			showLeft();
		} else {
			isNone2 = true;
			showRight();
		}
	}

	// 数据加载
	private void initData() {
		// A second call while a request is pending is dropped without any message.
		if (!suo) {
			suo = true;
			// Keeps the target tab for this request, since isLeft may change before the response
			// comes back.
			suoLeft = isLeft;
			String token = SharedpreUtil.getString(KeyBean.token, "");
			if (TextUtils.isEmpty(token)) {
				// No token means no request: the lock and the refresh indicator are released at
				// once.
				suo = false;
				stopRefresh();
				ToastUtil.showToast("当前登录状态异常，请重新登陆");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				// The tab decides both the page counter and is_yy: 0 for left, 1 for right.
				if (isLeft) {
					map.put("page", page1 + "");
					map.put("is_yy", 0 + "");
				} else {
					map.put("page", page2 + "");
					map.put("is_yy", 1 + "");
				}
				LogUtil.e("ssss", "page:" + page1 + ","
						+ "is_yy" + 0);
				LogUtil.e("ssss", "http://api.carpool.example/api/trip/mytrip");
				HttpVolleyUtil hvUtil = new HttpVolleyUtil();
				hvUtil.setOnHttpListener(new OnHttpListener() {

					@Override
					public void onSuccess(String response) {
						// The lock is released before stopRefresh, so a showCurrent reached from
						// there can start the next request.
						suo = false;
						LogUtil.e("ssss", response);
						TripCData data = JsonUtil.parseJsonToBean(response,
								TripCData.class);
						// Only status 0 counts as success; otherwise the server's info text is
						// shown, or a fixed message if parsing gave null.
						if (data != null && data.status == 0) {
							showData(data);
						} else {
							ToastUtil.showToast(data == null ? "服务器响应失败" : data.info);
						}
						stopRefresh();
					}

					@Override
					public void onError(String message) {
						suo = false;
						ToastUtil.showToast("网络连接失败");
						LogUtil.e("ssss", message);
						stopRefresh();
					}
				});
				hvUtil.putAndGetData("http://api.carpool.example/api/trip/mytrip", map);
			}
		}
	}

	// 数据刷新
	protected void showData(TripCData data) {
		// The rows go to the list picked by suoLeft, not isLeft. A left-tab request that returns
		// after a switch to the right tab still fills list1.
		boolean is_end = data.data.is_end_page;
		ArrayList<TripCData.TripListBean> list = data.data.list;
		if (suoLeft) {
			list1.addAll(list);
			isEnd1 = is_end;
		} else {
			list2.addAll(list);
			isEnd2 = is_end;
		}
	}

	// 停止刷新
	private void stopRefresh() {
		// The adapter that is refreshed belongs to the tab that made the request.
		if (suoLeft) {
			if (adapter1 != null) {
				adapter1.notifyDataSetChanged();
				xingchengc_scroll.onRefreshComplete();
			}
		} else {
			if (adapter2 != null) {
				adapter2.notifyDataSetChanged();
				xingchengc_scroll.onRefreshComplete();
			}
		}
		// 加载中切换了页面，则加载当前页面
		if (suoLeft != isLeft) {
			// A tab switch during loading had its own initData call dropped by the lock, so the
			// now-visible tab is marked again and loaded from page 1.
			showCurrent();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected does nothing; only a real switch loads data.
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.xingchengc_fabu:
			if (!isLeft) {
				showLeft();
			}
			break;
		case R.id.xingchengc_yuyue:
			if (isLeft) {
				showRight();
			}
			break;
		default:
			break;
		}
	}

	// 显示左边
	private void showLeft() {
		isLeft = true;
		xingchengc_fabu.setSelected(true);
		xingchengc_yuyue.setSelected(false);
		xingchengc_list1.setVisibility(View.VISIBLE);
		xingchengc_list2.setVisibility(View.INVISIBLE);
		xingchengc_scroll.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
		// A tab clears its rows and asks for page 1 only when it is marked; switching back and
		// forth otherwise keeps the loaded pages.
		if (isNone1) {
			page1 = 1;
			list1.clear();
			initData();
			isNone1 = false;
		}
	}

	// 显示右边
	private void showRight() {
		isLeft = false;
		xingchengc_fabu.setSelected(false);
		xingchengc_yuyue.setSelected(true);
		xingchengc_list1.setVisibility(View.INVISIBLE);
		xingchengc_list2.setVisibility(View.VISIBLE);
		xingchengc_scroll.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
		if (isNone2) {
			page2 = 1;
			list2.clear();
			initData();
			isNone2 = false;
		}
	}
}
