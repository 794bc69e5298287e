/*
 * Caches the TextViews of one order row so each view is looked up only once. getholder returns the
 * holder stored in the row's tag, or creates one and attaches it the first time.
 */
package com.eldero.ltcarpool.adapters;

import android.view.View;
import android.widget.TextView;

import com.eldero.ltcarpool.R;

/**
 *   我的行程里面每个订单适配器holder
 *
 */
class OrderHolder {
	TextView queren;
	TextView start;
	TextView end;
	TextView date;
	TextView peoplem;
	TextView people;
	public OrderHolder(View convertView) {
		start=(TextView) convertView.findViewById(R.id.tops_startCity);
		end=(TextView) convertView.findViewById(R.id.tops_endCity);
		date=(TextView) convertView.findViewById(R.id.tops_startdate);
		peoplem=(TextView) convertView.findViewById(R.id.tops_peoplem);
		people=(TextView) convertView.findViewById(R.id.tops_people);
		queren=(TextView) convertView.findViewById(R.id.tops_queren);
		
	}
	public static OrderHolder getholder(View convertView){
		OrderHolder holder=(OrderHolder) convertView.getTag();
		// A freshly inflated row has no tag, which triggers the one-time lookup.
		if (holder==null) {
			holder=new OrderHolder(convertView);
			convertView.setTag(holder);
		}
		return holder;
	}
}
