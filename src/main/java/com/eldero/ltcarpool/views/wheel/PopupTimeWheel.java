/*
 * A pop-up wheel picker for hour and minute that reports the choice as "HH:mm". The constructor
 * builds the hour and minute lists, wraps them in CalendarTextAdapters on two WheelViews and
 * listens to both. onChanged parses the chosen text into hour and min, and getDate formats those
 * fields. When isToday is set, both lists begin 30 minutes after the current time, and changing
 * the hour rebuilds the minute list so that only the start hour keeps its minute limit. Cancel and
 * done taps go to the OnTimeDoneListener.
 */
package com.eldero.ltcarpool.views.wheel;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.utils.CommonUtils;
import com.eldero.ltcarpool.utils.MyDateUtils;
import com.eldero.ltcarpool.views.wheel.adapter.CalendarTextAdapter;

import java.util.ArrayList;
import java.util.Date;

public class PopupTimeWheel extends FrameLayout implements View.OnClickListener,
		OnWheelChangedListener, OnWheelScrollListener {

	/**
	 * hour and min hold the selection that getDate reads; both stay 0 until initTime or onChanged
	 * sets them.
	 */
	private int hour = 0;// 当前
	private int min = 0;

	/**
	 * lastHour is the hour selected before the latest change; currentHour and currentMin are the
	 * start time, set only when isToday is true.
	 */
	private int lastHour = 0;
	private int currentHour = 0;
	private int currentMin = 0;

	private ArrayList<String> hours = new ArrayList<String>();
	private ArrayList<String> mins = new ArrayList<String>();

	/**
	 * When false, the lists cover the whole day, 00 to 23 and 00 to 59, and hour changes never
	 * rebuild the minute list.
	 */
	private boolean isToday = false;

	private WheelView date_hour;
	private CalendarTextAdapter hourAdapter;
	private WheelView date_min;
	private CalendarTextAdapter minAdapter;

	private View timePopup;

	private OnTimeDoneListener listener;

	private int maxSize;
	private int minSize;

	/**
	 * initTime fills the lists before initView wraps them in adapters, and initView finds the
	 * wheels before initShow attaches them.
	 */
	public PopupTimeWheel(Context context, boolean isToday) {
		super(context, null, 0);

		this.isToday = isToday;

		maxSize = (int) CommonUtils.getDimension(R.dimen.maxSize);
		minSize = (int) CommonUtils.getDimension(R.dimen.minSize);

		initTime();
		initView(context);
		initShow();
		addView(timePopup);
	}

	/**
	 * Pads each part to two digits by appending the int 0; hour 9 and min 5 give "09:05".
	 */
	public String getDate() {
		String result = "";

		if (hour < 10) {
			result += 0;
		}
		result += hour + ":";

		if (min < 10) {
			result += 0;
		}
		result += min;

		return result;
	}

	private void initView(Context context) {
		timePopup = View.inflate(context, R.layout.popup_time, null);

		TextView date_cancel = (TextView) timePopup
				.findViewById(R.id.time_cancel);
		TextView date_done = (TextView) timePopup.findViewById(R.id.time_done);
		TextView title = (TextView) timePopup.findViewById(R.id.time_text);

		title.setText("选择时间");

		date_cancel.setOnClickListener(this);
		date_done.setOnClickListener(this);

		date_hour = (WheelView) timePopup.findViewById(R.id.time_hour);
		hourAdapter = new CalendarTextAdapter(getContext(), hours, maxSize,
				minSize);

		date_min = (WheelView) timePopup.findViewById(R.id.time_min);
		minAdapter = new CalendarTextAdapter(getContext(), mins, maxSize,
				minSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// listener is used without a null check, so setOnTimeDoneListener must be called before
		// any tap.
		case R.id.time_cancel: {
			onCancel();
			break;
		}
		case R.id.time_done: {
			onDone();
			break;
		}
		}
	}

	private void onCancel() {
		listener.onCancing();
	}

	private void onDone() {
		listener.onDoing();
	}

	public void setOnTimeDoneListener(OnTimeDoneListener l) {
		listener = l;
	}

	private void initShow() {
		initAdapter(date_hour, hourAdapter, 0);
		initAdapter(date_min, minAdapter, 0);
	}

	private void initAdapter(WheelView wheel, CalendarTextAdapter adapter,
			int current) {
		wheel.setWheelBackground(R.color.main_white);
		wheel.setViewAdapter(adapter);
		wheel.addChangingListener(this);
		wheel.addScrollingListener(this);
		wheel.setCurrentItem(current);
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel == date_hour) {
			String currentText = (String) hourAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, hourAdapter);
		}

		if (wheel == date_min) {
			String currentText = (String) minAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, minAdapter);
		}

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		// With a start time of 14:45, the hours run 14 to 23 and the minutes 45 to 59; choosing 15
		// rebuilds the minutes as 00 to 59, and going back to 14 restores 45 to 59.
		if (wheel == date_hour) {
			CharSequence currentText = hourAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, hourAdapter);
			hour = Integer.parseInt((String) currentText);

			if (isToday) {
				// Moving off the start hour lifts the minute limit and resets the minute list to
				// begin at 00.
				if (lastHour == currentHour && hour != currentHour) {
					min = 0;

					initMins(min);

					minAdapter = new CalendarTextAdapter(getContext(), mins,
							maxSize, minSize);
					date_min.setViewAdapter(minAdapter);
					date_min.setCurrentItem(0);
				} else if (lastHour != currentHour && hour == currentHour) {
					min = currentMin;

					initMins(min);

					minAdapter = new CalendarTextAdapter(getContext(), mins,
							maxSize, minSize);
					date_min.setViewAdapter(minAdapter);
					date_min.setCurrentItem(0);
				}
			}

			// Updated only after the comparisons, which need the hour that was selected before
			// this change.
			lastHour = hour;
		} else if (wheel == date_min) {
			CharSequence currentText = minAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, minAdapter);
			min = Integer.parseInt((String) currentText);
		}
	}

	/**
	 * The item whose text matches is sized maxSize, and every other listed view gets minSize.
	 */
	public void setTextviewSize(CharSequence text,
			CalendarTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (text.equals(currentText)) {
				textvew.setTextSize(maxSize);
				textvew.setTextColor(CommonUtils.getColor(R.color.main_black));
			} else {
				textvew.setTextSize(minSize);
				textvew.setTextColor(CommonUtils.getColor(R.color.main_black));
			}
		}
	}

	public interface OnTimeDoneListener {
		void onDoing();

		void onCancing();
	}

	private void initTime() {

		if (isToday) {
			// The start time is 30 minutes from now; its hour and minute become the first entries
			// of their lists.
			long realTime = System.currentTimeMillis() + 30 * 60 * 1000;

			Date nowDate = new Date(realTime);
			hour = MyDateUtils.getHour24(nowDate);
			currentHour = hour;
			lastHour = hour;
			min = MyDateUtils.getMinute(nowDate);
			currentMin = min;
		}

		initHours(hour);
		initMins(min);

	}

	/**
	 * Builds two-digit hour labels from the given hour through 23.
	 */
	private void initHours(int hour) {
		hours.clear();
		for (int i = hour; i < 24; i++) {
			if (i < 10) {
				hours.add("0" + i);
			} else {
				hours.add(i + "");
			}
		}
	}

	/**
	 * Builds two-digit minute labels from the given minute through 59; initMins(45) yields 15
	 * entries, "45" to "59".
	 */
	private void initMins(int min) {
		mins.clear();
		for (int i = min; i < 60; i++) {
			if (i < 10) {
				mins.add("0" + i);
			} else {
				mins.add(i + "");
			}
		}
	}

}
