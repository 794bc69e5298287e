/*
 * A pop-up wheel picker for year, month and day that reports the choice as a "year-MM-DD" string.
 * The constructor fills three string lists from a start date 30 minutes ahead, plus one day unless
 * isEvery is set. It wraps each list in a CalendarTextAdapter, attaches them to three WheelViews
 * and registers itself for change and scroll events. onChanged parses the selected text into year,
 * mouth and day; outside isEvery mode it also rebuilds the lower lists so that, in the start year
 * and month, they begin at the start date. getDate reads those fields, and cancel and done taps
 * are forwarded to the OnDateDoneListener.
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

public class PopupDateWheel extends FrameLayout implements View.OnClickListener,
		OnWheelChangedListener, OnWheelScrollListener {

	/**
	 * year, mouth and day hold the selection that getDate formats; they are assigned only in
	 * initYear and onChanged.
	 */
	private int year;// 当前年
	private int mouth = 1;
	private int day = 1;;// 当前天

	/**
	 * The previously selected year and month, compared in onChanged to tell when the selection
	 * moves into or out of the start year or month.
	 */
	private int lastYear;
	private int lastMouth;

	/**
	 * The start date computed in initYear; in isEvery mode the month and day are fixed at 1 so
	 * that the lists cover the whole year.
	 */
	private int currentYear;// 当前年
	private int currentMouth;
	private int currentDay;// 当前天

	/**
	 * Backing lists given to the adapters; initMouths and initDays clear and refill them in place
	 * before new adapters are built on them.
	 */
	private ArrayList<String> years = new ArrayList<String>();
	private ArrayList<String> mouths = new ArrayList<String>();
	private ArrayList<String> days = new ArrayList<String>();

	/**
	 * When true, the lists start at January 1 and a year change leaves the month and day wheels
	 * untouched.
	 */
	private boolean isEvery = false;

	private WheelView date_year;
	private CalendarTextAdapter yearAdapter;
	private WheelView date_mouth;
	private CalendarTextAdapter mouthAdapter;
	private WheelView date_day;
	private CalendarTextAdapter dayAdapter;

	private View datePopup;

	private OnDateDoneListener listener;

	/**
	 * Text sizes for the selected item and for all other items, read from dimension resources.
	 */
	private int maxSize;
	private int minSize;

	/**
	 * Order matters: initYear must fill the lists before initView builds adapters on them, and
	 * initView must find the wheels before initShow attaches those adapters.
	 */
	public PopupDateWheel(Context context, boolean isEvery) {
		super(context, null, 0);

		this.isEvery = isEvery;

		maxSize = (int) CommonUtils.getDimension(R.dimen.maxSize);
		minSize = (int) CommonUtils.getDimension(R.dimen.minSize);

		initYear();
		initView(context);
		initShow();
		addView(datePopup);
	}

	/**
	 * Appending the int 0 adds a "0" character, so mouth 3 and day 7 yield a string ending in
	 * "-03-07".
	 */
	public String getDate() {
		String result = year + "-";
		if (mouth < 10) {
			result += 0;
		}
		result += mouth + "-";

		if (day < 10) {
			result += 0;
		}
		result += day;

		return result;
	}

	private void initView(Context context) {
		datePopup = View.inflate(context, R.layout.popup_date, null);

		TextView date_cancel = (TextView) datePopup
				.findViewById(R.id.date_cancel);
		TextView date_done = (TextView) datePopup.findViewById(R.id.date_done);

		date_cancel.setOnClickListener(this);
		date_done.setOnClickListener(this);

		date_year = (WheelView) datePopup.findViewById(R.id.date_year);
		yearAdapter = new CalendarTextAdapter(getContext(), years, maxSize,
				minSize);

		date_mouth = (WheelView) datePopup.findViewById(R.id.date_mouth);
		mouthAdapter = new CalendarTextAdapter(getContext(), mouths, maxSize,
				minSize);

		date_day = (WheelView) datePopup.findViewById(R.id.date_day);
		dayAdapter = new CalendarTextAdapter(getContext(), days, maxSize,
				minSize);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The listener is called without a null check, so setOnDateDoneListener must be called
		// before either button can be tapped.
		case R.id.date_cancel: {
			onCancel();
			break;
		}
		case R.id.date_done: {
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

	public void setOnDateDoneListener(OnDateDoneListener l) {
		listener = l;
	}

	private void initShow() {
		initAdapter(date_year, yearAdapter, 0);
		initAdapter(date_mouth, mouthAdapter, 0);
		initAdapter(date_day, dayAdapter, 0);
	}

	/**
	 * Every wheel starts at index 0, the first entry of its list, which is the earliest selectable
	 * value.
	 */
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

	/**
	 * Re-highlights the item the wheel settled on once a drag or fling ends.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel == date_year) {
			String currentText = (String) yearAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, yearAdapter);
		}

		if (wheel == date_mouth) {
			String currentText = (String) mouthAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, mouthAdapter);
		}

		if (wheel == date_day) {
			String currentText = (String) dayAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, dayAdapter);
		}
	}

	/**
	 * Each branch parses the adapter text of the new current item, so list entries must be decimal
	 * strings.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		if (wheel == date_year) {
			CharSequence currentText = yearAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, yearAdapter);
			year = Integer.parseInt((String) currentText);

			if (isEvery) {// 如果是每天则不对下级时间进行刷新
			} else {
				// Leaving the start year for another year reopens the full range, with months from
				// 01 and days from 01.
				if (lastYear == currentYear && year != currentYear) {
					mouth = 1;
					day = 1;

					initMouths(mouth);
					initDays(mouth, day);

					mouthAdapter = new CalendarTextAdapter(getContext(),
							mouths, maxSize, minSize);
					date_mouth.setViewAdapter(mouthAdapter);
					date_mouth.setCurrentItem(0);

					dayAdapter = new CalendarTextAdapter(getContext(), days,
							maxSize, minSize);
					date_day.setViewAdapter(dayAdapter);
					date_day.setCurrentItem(0);
				} else if (year == currentYear && lastYear != currentYear) {
					mouth = currentMouth;
					day = currentDay;

					initMouths(mouth);
					initDays(mouth, day);

					mouthAdapter = new CalendarTextAdapter(getContext(),
							mouths, maxSize, minSize);
					date_mouth.setViewAdapter(mouthAdapter);
					date_mouth.setCurrentItem(0);

					dayAdapter = new CalendarTextAdapter(getContext(), days,
							maxSize, minSize);
					date_day.setViewAdapter(dayAdapter);
					date_day.setCurrentItem(0);
				}
			}

			// Stored only after the comparisons above, which need the year that was selected
			// before this change.
			lastYear = year;

		} else if (wheel == date_mouth) {
			CharSequence currentText = mouthAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, mouthAdapter);
			mouth = Integer.parseInt((String) currentText);

			if (isEvery) {
				day = 1;
			} else {
				// Days start at currentDay only when returning to the start month of the start
				// year; with a start day of 20, the list becomes 20 up to that month's last day.
				// Any other month starts from 01.
				if (year == currentYear && mouth == currentMouth
						&& lastMouth != currentMouth) {
					day = currentDay;
				} else {
					day = 1;
				}
			}

			// initDays reads the year field, which is why year is always assigned before any call
			// reaches this point.
			initDays(mouth, day);

			dayAdapter = new CalendarTextAdapter(getContext(), days, maxSize,
					minSize);
			date_day.setViewAdapter(dayAdapter);
			date_day.setCurrentItem(0);

			lastMouth = mouth;
		} else if (wheel == date_day) {
			CharSequence currentText = dayAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, dayAdapter);
			day = Integer.parseInt((String) currentText);
		}
	}

	/**
	 * Compares each view's text with the given text; the match gets maxSize and every other view
	 * gets minSize, all in the same color.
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

	public interface OnDateDoneListener {
		void onDoing();

		void onCancing();
	}

	/**
	 * Reads the date 30 minutes from now (30 * 60 * 1000 = 1,800,000 ms), or unless isEvery the day
	 * after it. The next year is offered only when that date falls in December.
	 */
	private void initYear() {

		long realTime = System.currentTimeMillis() + 30 * 60 * 1000 + (isEvery ? 0 : 24 * 60 * 60 * 1000);

		Date nowDate = new Date(realTime);
		year = MyDateUtils.getYear(nowDate);

		years.add(year + "");

		mouth = MyDateUtils.getMonth(nowDate);
		day = MyDateUtils.getDay(nowDate);
		currentYear = year;
		lastYear = year;

		// Only a December start date adds the next year; in any other month the year wheel holds a
		// single entry.
		if (mouth == 12) {
			years.add((year + 1) + "");
		}

		// Every-day mode offers the full year, so both lists start at 01.
		if (isEvery) {
			currentMouth = 1;
			lastMouth = 1;
			currentDay = 1;

			initMouths(1);
			initDays(1, 1);
		} else {
			// When not in every-day mode, the date read above is already the first selectable day.
			currentMouth = mouth;
			lastMouth = mouth;
			currentDay = day;

			initMouths(mouth);
			initDays(mouth, day);
		}
	}

	/**
	 * Builds two-digit month labels from the given month through 12; initMouths(11) gives "11" and
	 * "12".
	 */
	private void initMouths(int mouth) {
		mouths.clear();
		for (int i = mouth; i < 13; i++) {
			if (i < 10) {
				mouths.add("0" + i);
			} else {
				mouths.add(i + "");
			}
		}
	}

	/**
	 * Picks the month length (29 for February when year is divisible by 4, otherwise 28; 30 for
	 * April, June, September and November; 31 otherwise) and lists the days from day up to it,
	 * padded to two digits. For mouth 4 and day 28 the list is "28", "29", "30".
	 */
	private void initDays(int mouth, int day) {
		days.clear();
		int num = 31;

		if (mouth == 2) {
			if (year % 4 == 0) {
				if (num > 28) {
					num = 29;
				}
			} else {
				num = 28;
			}
		} else if (mouth == 4 || mouth == 6 || mouth == 9 || mouth == 11) {
			if (num > 30) {
				num = 30;
			}
		}
		for (int i = day; i < (num + 1); i++) {
			if (i < 10) {
				days.add("0" + i);
			} else {
				days.add(i + "");
			}
		}
	}

}
