/*
 * A pop-up single-wheel picker over a caller-supplied list of strings, with an optional title. The
 * constructor inflates the layout, wires the cancel and done buttons, wraps the list in a
 * CalendarTextAdapter and attaches it to the wheel at index 0. onChanged stores the text of each
 * new selection in result, which getDate returns. Cancel and done taps go to the
 * OnWheel1DoneListener if one is set.
 */
package com.eldero.ltcarpool.views.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.utils.CommonUtils;
import com.eldero.ltcarpool.views.wheel.adapter.CalendarTextAdapter;

import java.util.ArrayList;

public class PopupWheel1 extends FrameLayout implements View.OnClickListener,
		OnWheelChangedListener, OnWheelScrollListener {

	private WheelView wheel_con;
	private CalendarTextAdapter conAdapter;

	private View datePopup;

	private OnWheel1DoneListener listener;

	/**
	 * The last selected text; it stays null until the wheel changes or getDate falls back to the
	 * first item.
	 */
	private String result;

	private ArrayList<String> list;
	private String title;

	private int maxSize;
	private int minSize;

	/**
	 * Falls back to the first list item when nothing has been selected, so an untouched wheel
	 * reports what it shows at index 0; with an empty list and no selection, it returns result
	 * unchanged.
	 */
	public String getDate() {
		if (TextUtils.isEmpty(result) && list.size() > 0) {
			result = list.get(0);
		}

		return result;
	}

	/**
	 * Needs datePopup to be inflated already, which the constructor does first.
	 */
	private void initView(Context context) {

		TextView wheel_cancel = (TextView) datePopup
				.findViewById(R.id.wheel_cancel);
		TextView wheel_title = (TextView) datePopup
				.findViewById(R.id.wheel_title);
		TextView wheel_done = (TextView) datePopup.findViewById(R.id.wheel_done);

		// An empty or null title keeps the layout's own title text.
		if (!TextUtils.isEmpty(title)) {
			wheel_title.setText(title);
		}

		wheel_cancel.setOnClickListener(this);
		wheel_done.setOnClickListener(this);

		wheel_con = (WheelView) datePopup.findViewById(R.id.wheel_con);

		conAdapter = new CalendarTextAdapter(getContext(), list, maxSize,
				minSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wheel_cancel: {
			onCancel();
			break;
		}
		case R.id.wheel_done: {
			onDone();
			break;
		}
		}
	}

	/**
	 * Listener calls are skipped while no listener is set.
	 */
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

	public void setOnWheel1DoneListener(OnWheel1DoneListener l) {
		listener = l;
	}

	private void initShow() {
		initAdapter(wheel_con, conAdapter, 0);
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
		if (wheel == wheel_con) {
			String currentText = (String) conAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, conAdapter);
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wheel_con) {
			CharSequence currentText = conAdapter.getItemText(wheel
					.getCurrentItem());
			setTextviewSize(currentText, conAdapter);

			// Stores the text itself rather than the index, so getDate returns an item from the
			// list.
			result = (String) currentText;
		}
	}

	/**
	 * Enlarges the view whose text equals the given text to maxSize and shrinks the others to
	 * minSize.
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

	public interface OnWheel1DoneListener {
		void onDoing();

		void onCancing();
	}

	/**
	 * The caller's list object is stored as given and is what both the adapter and getDate read.
	 */
	public PopupWheel1(Context context, String title, ArrayList<String> list) {
		super(context, null, 0);

		this.title = title;
		this.list = list;

		maxSize = (int) CommonUtils.getDimension(R.dimen.maxSize);
		minSize = (int) CommonUtils.getDimension(R.dimen.minSize);

		datePopup = View.inflate(context, R.layout.popup_wheel1, null);

		initView(context);
		initShow();
		addView(datePopup);

	}
}
