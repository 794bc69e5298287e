/*
 * Builds a two-column picker inside a FrameLayout: the first wheel lists cities and the second
 * lists the districts that cityMap gives for the chosen city. The constructor inflates the layout
 * and builds both adapters in initView, then initShow attaches them and registers this object as
 * change and scroll listener, so initView must run before initShow. A city change makes onChanged
 * swap in a fresh district adapter reset to item 0, and both changes and finished scrolls call
 * setTextviewSize to enlarge the selected row. Cancel and done clicks go to an optional
 * OnWheel2DoneListener, which reads the picks through getCity and getQu.
 */
package com.eldero.ltcarpool.views.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.utils.CommonUtils;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.views.wheel.adapter.CalendarTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PopupWheel2 extends FrameLayout implements View.OnClickListener,OnWheelChangedListener, OnWheelScrollListener{

	private String title;
	private View datePopup;
	private WheelView wheel_city;
	
	/**
	 * Keyed by city text; each value is the district list the second wheel shows for that city.
	 */
	private Map<String, ArrayList<String>> cityMap = new HashMap<String, ArrayList<String>>();
	private CalendarTextAdapter cityAdapter;
	private CalendarTextAdapter quAdapter;
	private ArrayList<String> citys = new ArrayList<String>();
	/**
	 * Always the list behind the current quAdapter; onChanged reassigns it from cityMap whenever
	 * the city changes.
	 */
	private ArrayList<String> qus = new ArrayList<String>();
	
	private WheelView wheel_qu;
	/**
	 * Row text sizes for the selected and unselected entries, read once from dimension resources
	 * and passed to every adapter.
	 */
	private int maxSize,minSize;
	/**
	 * Neither callback carries the selection; the receiver reads getCity and getQu itself.
	 */
	public interface OnWheel2DoneListener{
		public void onDoing();
		public void onCancing();
	}
	private OnWheel2DoneListener listener;
	
	/**
	 * Set only by onChanged, so both stay null until the user moves a wheel.
	 */
	private String city,qu;
	/**
	 * An untouched wheel sits on item 0, so the first city is cached as the answer; with an empty
	 * list this returns null.
	 */
	public String getCity() {
		if (TextUtils.isEmpty(city) && citys.size()>0) {
			city = citys.get(0);
		}
		return city;
	}
	/**
	 * Same fallback for districts, taken from whichever list qus holds at the time of the call.
	 */
	public String getQu() {
		if (TextUtils.isEmpty(qu) && qus.size()>0) {
			qu = qus.get(0);
		}
		return qu;
	}
	public PopupWheel2(Context context, String title,
			ArrayList<String> citys, Map<String, ArrayList<String>> citymap) {
		super(context, null, 0);
		this.title = title;
		this.citys = citys;
		this.cityMap = citymap;
		maxSize = (int)CommonUtils.getDimension(R.dimen.maxSize);
		minSize = (int)CommonUtils.getDimension(R.dimen.minSize);
		// initView needs datePopup inflated first, and initShow needs the wheels and adapters
		// initView creates.
		datePopup = View.inflate(context, R.layout.popup_wheel2, null);
		initView(context);
		initShow();
		addView(datePopup);
	}
	
	private void initView(Context context) {
		TextView wheel_cancel = (TextView)datePopup.findViewById(R.id.wheel_cancel);
		TextView wheel_title = (TextView)datePopup.findViewById(R.id.wheel_title);
		TextView wheel_done = (TextView)datePopup.findViewById(R.id.wheel_done);
		if (!TextUtils.isEmpty(title)) {
			wheel_title.setText(title);
		}
		wheel_cancel.setOnClickListener(this);
		wheel_done.setOnClickListener(this);
		
		//初始化城市与区的选择条
		wheel_city = (WheelView) datePopup.findViewById(R.id.wheel_con1);
		cityAdapter = new CalendarTextAdapter(getContext(), citys,maxSize,minSize);
		
		// The district wheel starts on the first city's list, matching the city wheel's initial
		// item 0.
		if (citys.size()>0) {
			qus = cityMap.get(citys.get(0));
		}
		if (citys.size()>0) {
			LogUtil.e("ssss", citys.get(0)+qus.size());
		}
		wheel_qu = (WheelView) datePopup.findViewById(R.id.wheel_con2);
		quAdapter = new CalendarTextAdapter(getContext(), qus,maxSize,minSize);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wheel_cancel:
			onCancel();
			break;
		case R.id.wheel_done:
			onDone();
			break;

		default:
			break;
		}
	}
	
	private void onCancel() {
		if (listener != null) {
			listener.onCancing();
		}
	}
	private void onDone() {
		if (listener != null) {
			listener.onDoing();
		}
	}
	
	public void setOnWheel2DoneListener(OnWheel2DoneListener listener) {
		this.listener = listener;
	}
	private void initShow() {
		initAdapter(wheel_city, cityAdapter, 0);
		initAdapter(wheel_qu, quAdapter, 0);
	}
	/**
	 * Each wheel reports both changes and scroll ends to this object; the start item is set after
	 * the listeners are attached.
	 */
	private void initAdapter(WheelView wheel,CalendarTextAdapter adapter,int current){
		wheel.setWheelBackground(R.color.main_white);
		wheel.setViewAdapter(adapter);
		wheel.addChangingListener(this);
		wheel.addScrollingListener(this);
		wheel.setCurrentItem(current);
	}

	@Override
	public void onScrollingFinished(final WheelView wheel) {

		// Recomputes the row sizes once a fling has settled, using the item the wheel stopped on.
		if (wheel == wheel_city) {
			String currentText = (String) cityAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, cityAdapter);
		}
		if (wheel == wheel_qu) {
			String currentText = (String) quAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, quAdapter);
		}
		
	}

	/**
	 * 设置字体大小
	 * 
	 * @param text
	 * @param adapter
	 */
	public void setTextviewSize(CharSequence text,
			CalendarTextAdapter adapter) {
		// Compares each adapter row's text with the selection: every matching row gets maxSize and
		// all others minSize, so duplicate labels are all enlarged; the colour is black either
		// way.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (text.equals(currentText)) {
				textvew.setTextSize(maxSize);
				textvew.setTextColor(CommonUtils.getColor(R.color.main_black));
			} else {
				textvew.setTextSize(minSize);
				textvew.setTextColor(CommonUtils.getColor(R.color.main_black));
			}

		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
		if (wheel == wheel_city) {
			CharSequence currentText = cityAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText,cityAdapter);

			// A new city replaces the district data: a fresh adapter over the mapped list goes
			// into the second wheel, which jumps to item 0, and quAdapter is reassigned so later
			// callbacks read the new list.
			city = (String) currentText;
			qus = cityMap.get(city);
			quAdapter =new CalendarTextAdapter(getContext(), qus,maxSize,minSize);
			wheel_qu.setViewAdapter(quAdapter);
			wheel_qu.setCurrentItem(0);
		}else if (wheel == wheel_qu) {
			CharSequence currentText = quAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText,quAdapter);
			qu = (String) currentText;
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		
	}
}
