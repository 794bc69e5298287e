/*
 * Fills order rows in the trip list from OrderCBean items. getView reuses convertView when one is
 * given and gets its cached views through OrderHolder. It then sets a status badge, the addresses,
 * the date and the passenger count. The count's label depends on the stored user type.
 */
package com.eldero.ltcarpool.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.OrderCData;
import com.eldero.ltcarpool.utils.SharedpreUtil;

import java.util.ArrayList;

public class OrderAdatper extends BaseAdapter {
	private ArrayList<OrderCData.OrderCBean> list=new ArrayList<OrderCData.OrderCBean>();
	public OrderAdatper(ArrayList<OrderCData.OrderCBean> list){
		// The caller's list object itself is kept, so the caller can add to it and call
		// notifyDataSetChanged to update the rows.
		this.list=list;
	}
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
		if (convertView == null) {
			convertView=View.inflate(LtApplication.getContext(), R.layout.view_top_s, null);
		}

		OrderHolder holder=OrderHolder.getholder(convertView);
		// Visibility is set on every call so that a recycled row always shows the badge.
		holder.queren.setVisibility(View.VISIBLE);
		OrderCData.OrderCBean bean=list.get(position);
		// Example: status 3 gives the unselected in-progress badge, while status 5 or higher gives
		// the selected completed badge.
		if (bean.status<5) {
			holder.queren.setSelected(false);
			holder.queren.setText("进行中");
		}else{
			holder.queren.setSelected(true);
			holder.queren.setText("已完成");
		}
		holder.start.setText(bean.start_address);
		holder.end.setText(bean.end_address);
		holder.date.setText(bean.start_date);
		holder.people.setText(bean.num+"人");
		//用户类型为 1 时显示乘车人数，否则显示可载人数
		String type=SharedpreUtil.getString(KeyBean.user_type, "1");
		if ("1".equals(type)) {
			holder.peoplem.setText("乘车人数：");
		}else{
			holder.peoplem.setText("可载人数：");
		}
		return convertView;
	}

}
