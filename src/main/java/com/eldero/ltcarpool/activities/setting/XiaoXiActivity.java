/*
 * Shows the server's message list in a pull-down-to-refresh list. onCreate binds the annotated
 * views, and initView sets up the title bar, the refresh listener and the inner adapter. Both
 * onResume and a pull-down clear the shared list and call initData, which sends the stored token
 * (if there is one) and AppBean.thing_id. On success, initData appends the parsed messages to the
 * list and notifies the adapter. The adapter reads that same list, so the list is the one piece of
 * state shared between the network callback and the rows.
 */
package com.eldero.ltcarpool.activities.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.MessageData;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshBase;
import com.eldero.ltcarpool.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XiaoXiActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.xiaoxi_list)
	PullToRefreshListView xiaoxi_list;
	private MyBaseAdapter adapter;
	private ArrayList<MessageData.MessageBean> list = new ArrayList<MessageData.MessageBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaoxi);
		// This must run after setContentView so the annotated fields bind to views in this layout;
		// initView relies on them being set.
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}
	private void initView(){
		titlebar_text.setText("消息");
		titlebar_left.setText("设置");
		titlebar_left.setOnClickListener(this);
		// This mode enables only the pull-down gesture, so the pull-up handler just ends any
		// refresh state.
		xiaoxi_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		xiaoxi_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListenerBoth() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The list is cleared first because onSuccess appends with addAll; without this a
				// refresh would duplicate every message.
				list.clear();
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				xiaoxi_list.onRefreshComplete();
			}
		});
		xiaoxi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		adapter=new MyBaseAdapter();
		xiaoxi_list.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the messages each time the screen comes back to the front, not
		// only on first creation.
		list.clear();
		initData();
	}
	private void initData(){
		Map<String, String> map=new HashMap<String, String>();
		String token=SharedpreUtil.getString(KeyBean.token, "");
		// An empty string is the default for a missing token, so the token parameter is only sent
		// when one is stored.
		if (!TextUtils.isEmpty(token)) {
			map.put("token", token);
		}
		map.put("id", AppBean.thing_id+"");
		HttpVolleyUtil hvUtil=new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			
			@Override
			public void onSuccess(String response) {
				MessageData m_data=JsonUtil.parseJsonToBean(response, MessageData.class);
				if (m_data!=null) {
					// If either the parsed object or its data is null, nothing is appended, but
					// the adapter is still notified and the refresh indicator is still ended.
					if (m_data.data!=null) {
						list.addAll(m_data.data.list);
					}
				}
				// The adapter is created in initView during onCreate, which runs before onResume
				// calls initData, so this check normally passes.
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
					xiaoxi_list.onRefreshComplete();
				}
			}
			
			@Override
			public void onError(String message) {
				// Ending the refresh on failure too keeps the list from staying in its refreshing
				// state; the list stays empty after the earlier clear.
				xiaoxi_list.onRefreshComplete();
				LogUtil.e("ssss", message);
			}
		});
		hvUtil.putAndGetData("http://api.example/api/uc/msglist", map);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebar_left:
			finish();
			break;
		}
	}
	public class MyBaseAdapter extends BaseAdapter{

		@Override
		public int getCount() 
		{
			// The count follows the shared list directly, so any change to that list must be
			// followed by notifyDataSetChanged, as onSuccess does.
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
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A new row is inflated on every call, and convertView is ignored.
			View view=View.inflate(XiaoXiActivity.this, R.layout.item_xiaoxi_list, null);
			TextView content=(TextView) view.findViewById(R.id.item_content);
			TextView des=(TextView) view.findViewById(R.id.item_des);
			MessageData.MessageBean bean=list.get(position);
			content.setText(bean.content);
			des.setText(bean.add_time);
			return view;
		}
		
	}

}
