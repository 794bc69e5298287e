/*
 * Caches the avatar, name, route, date and money views of one trip list row; getholder keeps this
 * cache in the row view's tag so a recycled view reuses it.
 */
package com.eldero.ltcarpool.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.ltcarpool.R;

class TripListHolder {
	ImageView touxiang;
	TextView name;
	TextView start;
	TextView end;
	TextView date;
	TextView money;

	
	/**
	 * 构造方法里初始化控件
	 */
	public TripListHolder(View convertView){
		touxiang = (ImageView) convertView.findViewById(R.id.trip_touxiang);
		name = (TextView) convertView.findViewById(R.id.trip_name);
		start = (TextView) convertView.findViewById(R.id.trip_start);
		end = (TextView) convertView.findViewById(R.id.trip_end);
		date = (TextView) convertView.findViewById(R.id.trip_date);
		money = (TextView) convertView.findViewById(R.id.trip_money);
	}
	/**
	 * 从convertView的tag中获取holder，没有则创建
	 */
	public static TripListHolder getholder(View convertView){
		// A tag holding anything other than a TripListHolder makes this cast throw; a null tag
		// leads to a new holder being created and stored.
		TripListHolder holder = (TripListHolder) convertView.getTag();
		if(null == holder)	{
			holder = new TripListHolder(convertView);
			convertView.setTag(holder);
		}	
		return holder;
	}
}
