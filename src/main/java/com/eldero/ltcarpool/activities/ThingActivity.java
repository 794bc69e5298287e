/*
 * Shows the user's exchange records, a paged list loaded from the server into a one-column grid
 * inside a pull-to-refresh scroll view. Pull-down and onResume clear the list and reload from page
 * 1. Pull-up asks for the next page unless the server reported the last page. initData() appends
 * each returned page to list, which the adapter reads directly, and stores the end-of-pages flag
 * in isEnd.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.ThingData;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshBase;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThingActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.things_scroll)
	PullToRefreshScrollView things_scroll;
	@ViewInject(R.id.things_grid)
	GridView things_grid;
	private MyBaseAdapter adapter;
	/**
	 * Holds every page loaded so far, in order; the adapter reads it by position.
	 */
	ArrayList<ThingData.ThingBean> list = new ArrayList<ThingData.ThingBean>();
	/**
	 * Number of the last page requested, starting at 1.
	 */
	private int page = 1;
	/**
	 * Copied from the server's is_end_page and checked by pull-up before it asks for more.
	 */
	private boolean isEnd = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_things);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
	}

	private void initView() {
		titlebar_text.setText("兑换记录");
		titlebar_left.setText("积分商城");
		titlebar_left.setOnClickListener(this);

		things_scroll.setBackgroundResource(R.color.main_white);
		// A single column with no spacing makes the grid lay out like a plain list.
		things_grid.setNumColumns(1);
		things_grid.setVerticalSpacing(0);
		things_grid.setHorizontalSpacing(0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		things_grid.setLayoutParams(layoutParams);

		adapter = new MyBaseAdapter();
		things_grid.setAdapter(adapter);

		// BOTH turns on pull-down (reload) and pull-up (next page).
		things_scroll.setMode(PullToRefreshBase.Mode.BOTH);
		things_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListenerBoth() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The list is cleared and the adapter notified before the request, so old rows
				// disappear at once instead of being kept under the new page 1.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// At the last page no request is sent; only the refresh indicator is stopped.
				if (isEnd) {
					things_scroll.onRefreshComplete();
				} else {
					// Example: with pages 1 and 2 loaded and isEnd false, page becomes 3; if that
					// request fails, onError sets it back to 2, so the next pull-up asks for 3
					// again.
					page++;
					initData();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		// Also runs right after onCreate, so the first load happens here, and each return to the
		// screen reloads from page 1.
		super.onResume();
		list.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		initData();
	}

	protected void initData() {
		// The token is sent only when one is stored; the page number is always sent.
		Map<String, String> map = new HashMap<String, String>();
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (!TextUtils.isEmpty(token)) {
			map.put("token", token);
		}
		map.put("page", page + "");

		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

			@Override
			public void onSuccess(String response) {
				LogUtil.e("ssss", "http://server.example/api/mall/index" + response);
				ThingData data = JsonUtil.parseJsonToBean(response, ThingData.class);
				// An unparsed response or a missing data object leaves the list unchanged, but the
				// adapter is still notified and the refresh indicator stopped.
				if (data != null) {
					if (data.data != null) {
						ThingData.Thing thing = data.data;
						isEnd = thing.is_end_page;
						if (thing.list.size() > 0) {
							list.addAll(thing.list);
						}
					}
				}
				// The refresh indicator is stopped only here, after the new rows are shown.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					things_scroll.onRefreshComplete();
				}
			}

			@Override
			public void onError(String message) {
				if (page > 1) page--; // a failed page is asked again on the next pull-up
				things_scroll.onRefreshComplete();
				LogUtil.e("ssss", message);
			}

		});
		hvUtil.putAndGetData("https://server.example/api/mall/exchangelog", map);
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

	/**
	 * Builds each row from list by position; getItem and getItemId are not used to find the data.
	 */
	public class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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

			// A new row view is inflated on every call; convertView is not reused.
			View view = View.inflate(ThingActivity.this, R.layout.item_grid_thing, null);
			ImageView icon = (ImageView) view.findViewById(R.id.thing_grid_icon);
			TextView title = (TextView) view.findViewById(R.id.thing_grid_title);
			TextView point = (TextView) view.findViewById(R.id.thing_grid_point);
			TextView num = (TextView) view.findViewById(R.id.thing_grid_num);
			TextView name = (TextView) view.findViewById(R.id.thing_grid_name);
			TextView phone = (TextView) view.findViewById(R.id.thing_grid_phone);
			TextView address = (TextView) view.findViewById(R.id.thing_grid_address);

			ThingData.ThingBean bean = list.get(position);
			Glide.with(ThingActivity.this).load(bean.logo).error(R.drawable.default_image).into(icon);
			title.setText(bean.description);
			// Score is shown with the 积分 unit appended; the lines below add a Chinese label before
			// each value.
			point.setText(bean.score + "积分");

			num.setText("数量：" + bean.num + "个");
			name.setText("姓名：" + bean.name);
			phone.setText("手机号：" + bean.phone);
			address.setText("收货地址：" + bean.address);

			return view;
		}

	}

}
