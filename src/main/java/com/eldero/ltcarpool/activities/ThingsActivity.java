/*
 * Lists mall items in a two-column grid inside a pull-to-refresh scroll view, loading them page by
 * page from the mall index endpoint. The list, page and isEnd fields are shared by the refresh
 * callbacks, onResume and the HTTP listener. A pull-down or a resume clears the list and restarts
 * at page 1; a pull-up moves to the next page unless the server has reported the last one. Tapping
 * an item stores its id in AppBean.thing_id and opens ThingDActivity, which reads that id. The
 * title bar's right button opens ThingActivity.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.ThingsData;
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

public class ThingsActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_right)
	FrameLayout titlebar_right;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_right_image)
	ImageView image;
	@ViewInject(R.id.things_grid)
	GridView things_grid;

	@ViewInject(R.id.things_scroll)
	PullToRefreshScrollView things_scroll;

	/**
	 * Backs the adapter, and grid positions index straight into it. Each successful page is
	 * appended; refresh and resume clear it.
	 */
	ArrayList<ThingsData.ThingsBean> list = new ArrayList<ThingsData.ThingsBean>();
	private MyBaseAdapter adapter;
	/**
	 * Number of the page most recently requested, starting at 1.
	 */
	private int page=1;
	/**
	 * Copied from the server's is_end_page after each parsed response and checked on pull-up.
	 */
	private boolean isEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_things);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		titlebar_text.setText("积分商城");
		titlebar_left.setText("首页");

		titlebar_left.setOnClickListener(this);
		titlebar_right.setOnClickListener(this);

		image.setVisibility(View.VISIBLE);
		Glide.with(this).load(R.drawable.liebiao)
				.error(R.drawable.liebiao).into(image);
		
		things_grid.setNumColumns(2);
		adapter = new MyBaseAdapter();
		things_grid.setAdapter(adapter);
		
		// BOTH enables pulling down and pulling up, which reach the two callbacks below.
		things_scroll.setMode(PullToRefreshBase.Mode.BOTH);
		things_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListenerBoth() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Notifying right after clear keeps the grid's count in step with the emptied list
				// while the new first page loads.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// On the last page no request is made, but onRefreshComplete is still needed to
				// end the pull indicator.
				if (isEnd) {
					things_scroll.onRefreshComplete();
				} else {
					// With pages 1 and 2 loaded, page becomes 3 and initData sends page=3; the
					// results are appended after the existing items.
					page++;
					initData();
				}
			}
		});
		
		things_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ThingsData.ThingsBean bean = list.get(position);
				// The id must be stored before startActivity, because ThingDActivity reads it in
				// its onResume.
				AppBean.thing_id = bean.id;
				
				Intent intent = new Intent(ThingsActivity.this,ThingDActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including a return from the detail screen, drops all loaded pages and
		// reloads page 1.
		list.clear();
		adapter.notifyDataSetChanged();
		page=1;
		initData();
	}

	protected void initData() {
		String token = SharedpreUtil.getString(KeyBean.token,"");
		// Without a token no request is sent; the refresh indicator is still ended so a pull does
		// not hang.
		if(TextUtils.isEmpty(token)){
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
			things_scroll.onRefreshComplete();
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("page", page+"");
			
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
				@Override
				public void onSuccess(String result) {
					LogUtil.e("ssss","http://api.carpool.example/api/mall/index"+result);
					
					ThingsData data = JsonUtil.parseJsonToBean(result, ThingsData.class);
					if(data!=null&&data.data!=null){
						ThingsData.Things things = data.data;
						isEnd = things.is_end_page;
						// An empty page adds nothing, but isEnd has already been recorded from it.
						if(things.list.size()>0){
							list.addAll(things.list);
						}
					}
					// The refresh indicator is ended inside this check, on both successful and
					// unparsable responses.
					if(adapter!=null){
						adapter.notifyDataSetChanged();
						things_scroll.onRefreshComplete();
					}
				}
				@Override
				public void onError(String result) {
					if (page > 1) page--; // a failed page is asked again on the next pull-up
					things_scroll.onRefreshComplete();
					LogUtil.e("ssss", result);
				}
			});
			hvUtil.putAndGetData("http://api.carpool.example/api/mall/index", map);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_right:
			Intent intent = new Intent(this,ThingActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * getView inflates a new row on every call. getItem and getItemId return null and 0, so the
	 * item click handler reads list directly.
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
			convertView = View.inflate(ThingsActivity.this, R.layout.item_grid_things,
					null);
			
			ImageView icon = (ImageView) convertView.findViewById(R.id.tinghs_grid_icon);
			TextView name =  (TextView) convertView.findViewById(R.id.things_grid_name);
			TextView num =  (TextView) convertView.findViewById(R.id.things_grid_num);
			TextView point =  (TextView) convertView.findViewById(R.id.things_grid_point);
			
			ThingsData.ThingsBean bean = list.get(position);
			Glide.with(ThingsActivity.this).load(bean.cover_img)
					.error(R.drawable.default_image).into(icon);
			name.setText(bean.title);
			// The sale count is wrapped in the same fixed text as on the detail screen.
			num.setText("已售"+bean.sale_num+"件");
			point.setText(bean.score);
			return convertView;
		}
	}
}
