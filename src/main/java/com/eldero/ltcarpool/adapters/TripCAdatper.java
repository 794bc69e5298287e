/*
 * Fills trip rows from TripListBean items. The constructor reads the stored avatar URL and name
 * once, and every row shows them. Per item, the row shows the trip's sex icon, addresses, date and
 * fee. getView reuses convertView, gets cached views through TripListHolder, and loads the avatar
 * with Glide as a circle, falling back to a default image on error.
 */
package com.eldero.ltcarpool.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.TripCData;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.views.CircleTransform;

import java.util.ArrayList;

public class TripCAdatper extends BaseAdapter {
	private ArrayList<TripCData.TripListBean> list=new ArrayList<TripCData.TripListBean>();
	private String head_pic;
	private String name;
	private String sex;
	private Activity content;
	public TripCAdatper(Activity content,ArrayList<TripCData.TripListBean> list){
		this.content=content;
		this.list=list;
		// These values are read only once, so profile changes made later appear only in a newly
		// created adapter.
		head_pic=SharedpreUtil.getString(KeyBean.head_pic, "");
		name=SharedpreUtil.getString(KeyBean.name, "");
		sex=SharedpreUtil.getString(KeyBean.sex, "0");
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
			convertView=View.inflate(LtApplication.getContext(), R.layout.item_tripc_list, null);
			// The background is set only on new inflations; recycled rows already carry it.
			convertView.setBackgroundResource(R.drawable.selector_list_item);
		}

		TripListHolder holder=TripListHolder.getholder(convertView);
		Glide.with(content) 
		.load(head_pic)//网络地址
		.error(R.drawable.geren_touxiang)//加载出错图片
		.transform(new CircleTransform(content))  //转换
		.into(holder.touxiang);
		//性别设置
		holder.name.setText(name);
		TripCData.TripListBean bean=list.get(position);
		// The sex drawable is restored on every call because the "0" case below removes it from a
		// row that may be recycled.
		holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_sex, 0);
		// "0" shows no icon, "1" shows the unselected state and any other value the selected state
		// of the same drawable.
		if ("0".equals(bean.sex)) {
			holder.name.setCompoundDrawables(null, null, null, null);
		}else if ("1".equals(bean.sex)) {
			holder.name.setSelected(false);
		}else{
			holder.name.setSelected(true);
		}
		//起始地
		holder.start.setText(bean.start_address);
		holder.end.setText(bean.end_address);
		holder.date.setText(bean.start_date);
		//支付费用
		holder.money.setText(bean.money);
		
		return convertView;
	}
}
