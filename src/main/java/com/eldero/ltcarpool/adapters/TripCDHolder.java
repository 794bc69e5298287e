/*
 * Looks up the child views of a trip info row once and keeps them in package-private fields that
 * TripCDAdatper reads and writes directly. getholder stores the holder in the row view's tag, so a
 * recycled row reuses these lookups instead of calling findViewById on every bind.
 */
package com.eldero.ltcarpool.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.views.MyStarView;

class TripCDHolder {
	ImageView dianhua;
	ImageView touxiang;
	ImageView weizhi;
	ImageView fukuan;
	MyStarView stars;
	LinearLayout tripshow;
	LinearLayout yushow;
	TextView yuyes;
	TextView yuno;
	TextView name;
	TextView xinghao;
	TextView carnum;
	TextView start;
	TextView end;
	TextView date;
	TextView queren;
	TextView zhifu;
	TextView peoplem;
	TextView people;
	TextView quxiao;
	
	/**
	 * 构造方法里初始化控件
	 */
	public TripCDHolder(View convertView){
		dianhua = (ImageView) convertView.findViewById(R.id.infos_dianhua);
		touxiang = (ImageView) convertView.findViewById(R.id.infos_touxiang);
		weizhi = (ImageView) convertView.findViewById(R.id.infos_weizhi);
		fukuan = (ImageView) convertView.findViewById(R.id.infos_fukuan);
		stars = (MyStarView) convertView.findViewById(R.id.infos_stars);
		tripshow = (LinearLayout) convertView.findViewById(R.id.infos_tripshow);
		yushow = (LinearLayout) convertView.findViewById(R.id.infos_yushow);
		yuyes = (TextView) convertView.findViewById(R.id.infos_yuyes);
		yuno = (TextView) convertView.findViewById(R.id.infos_yuno);
		name = (TextView) convertView.findViewById(R.id.infos_name);
		xinghao = (TextView) convertView.findViewById(R.id.infos_xinghao);
		carnum = (TextView) convertView.findViewById(R.id.infos_carnum);
		start = (TextView) convertView.findViewById(R.id.infos_startCity);
		end = (TextView) convertView.findViewById(R.id.infos_endCity);
		date = (TextView) convertView.findViewById(R.id.infos_date);
		queren = (TextView) convertView.findViewById(R.id.infos_queren);
		zhifu = (TextView) convertView.findViewById(R.id.infos_zhifu);
		
		peoplem = (TextView) convertView.findViewById(R.id.infos_peoplem);
		people = (TextView) convertView.findViewById(R.id.infos_people);
		quxiao = (TextView) convertView.findViewById(R.id.infos_quxiao);
	}
	/**
	 * 从convertView的tag中获取holder，没有则创建
	 */
	public static TripCDHolder getholder(View convertView){
		// The tag must be empty or a TripCDHolder, because any other tag object makes this cast
		// throw. The first call for a view creates and stores the holder, and later calls return
		// that same holder.
		TripCDHolder holder = (TripCDHolder) convertView.getTag();
		if(null == holder)	{
			holder = new TripCDHolder(convertView);
			convertView.setTag(holder);
		}	
		return holder;
	}
}
