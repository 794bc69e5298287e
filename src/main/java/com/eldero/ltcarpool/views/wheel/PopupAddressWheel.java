/*
 * Three linked wheel pickers for an address, filled from the address.json asset. The shi wheel
 * lists shis, the qu wheel lists shiCqu's entry for the chosen shi, and the xian wheel lists
 * quCxian's entry under the key "shi-qu". The constructor loads the data before building views,
 * because the adapters are created over the shis, qus and xians lists. Moving an upper wheel
 * rebuilds the lists below it and resets those wheels to their first item. The chosen texts are
 * kept in shi, qu and xian, which getDate joins, and cancel and done taps go to the registered
 * listener.
 */
package com.eldero.ltcarpool.views.wheel;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.AddressJson;
import com.eldero.ltcarpool.utils.CommonUtils;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.views.wheel.adapter.CalendarTextAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PopupAddressWheel extends FrameLayout implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener{
	
	public interface OnAddressDoneListener{
		void onCancing();
		void onDoing();
	}
	/**
	 * Must be set before either button is tapped, because onCancel and onDone call it without a
	 * null check.
	 */
	private OnAddressDoneListener listener;
	
	private ArrayList<String> shis = new ArrayList<String>();
	private Map<String, ArrayList<String>> shiCqu = new HashMap<String, ArrayList<String>>();
	private Map<String, ArrayList<String>> quCxian = new HashMap<String, ArrayList<String>>();
	private ArrayList<String> qus = new ArrayList<String>();
	private ArrayList<String> xians = new ArrayList<String>();

	/**
	 * Current selection at each level; an empty string marks a level with no entries and adds
	 * nothing in getDate.
	 */
	private String shi;
	private String qu;
	private String xian;
	
	private View addressPopup;
	private WheelView address_qu;
	private WheelView address_shi;
	private WheelView address_xian;

	/**
	 * Text sizes read from dimension resources: the item matching the current selection gets
	 * maxSize, and every other item gets minSize.
	 */
	private int maxSize = (int) CommonUtils.getDimension(R.dimen.maxSize);
	private int minSize = (int) CommonUtils.getDimension(R.dimen.minSize);

	private CalendarTextAdapter shiAdapter;
	private CalendarTextAdapter quAdapter;
	private CalendarTextAdapter xianAdapter;
	
	public PopupAddressWheel(Context context) {
		super(context, null, 0);
		initJsonData();
		initView(context);
		initShow();
		addView(addressPopup);
	}
	
	public String getDate(){
		// Plain concatenation with no separator; for example, shi A, qu B and xian C give ABC.
		return shi + qu + xian;
	}

	private void initView(Context context) {
		addressPopup = View.inflate(context, R.layout.popup_address, null);

		TextView address_cancel = (TextView) addressPopup.findViewById(R.id.address_cancel);
		TextView address_done = (TextView) addressPopup.findViewById(R.id.address_done);

		address_cancel.setOnClickListener(this);
		address_done.setOnClickListener(this);

//		设置itme字体
		address_shi = (WheelView) addressPopup.findViewById(R.id.address_shi);
		this.shiAdapter = new CalendarTextAdapter(getContext(), shis, maxSize, minSize);
		address_qu = (WheelView) addressPopup.findViewById(R.id.address_qu);
		this.quAdapter = new CalendarTextAdapter(getContext(), qus, maxSize, minSize);
		address_xian = (WheelView) addressPopup.findViewById(R.id.address_xian);
		this.xianAdapter = new CalendarTextAdapter(getContext(), xians, maxSize, minSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_cancel:
			onCancel();
			break;
		case R.id.address_done:
			onDone();
			break;
		default:
			break;
		}
	}

	private void onCancel(){
		listener.onCancing();
	}
	
	private void onDone(){
		listener.onDoing();
	}
	
	public void setOnAddressDoneListener(OnAddressDoneListener listener){
		this.listener = listener;
	}

	private void initShow(){
		// Each wheel starts at item 0 and gets this view as its change and scroll listener.
		initAdapter(address_shi, shiAdapter, 0);
		initAdapter(address_qu, quAdapter, 0);
		initAdapter(address_xian, xianAdapter, 0);
	}
	
	private void initAdapter(WheelView wheel, CalendarTextAdapter adapter, int cur){
		wheel.setWheelBackground(R.color.main_white);
		wheel.setViewAdapter(adapter);
		wheel.addChangingListener(this);
		wheel.addScrollingListener(this);
		wheel.setCurrentItem(cur);
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == address_shi) {
			// A new shi refreshes qus and xians through initQu. Both lower wheels then get fresh
			// adapters over those lists and go back to item 0.
			CharSequence currentText = shiAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, shiAdapter);
			shi = (String) currentText;
			initQu(shi);
			quAdapter = new CalendarTextAdapter(getContext(), qus, maxSize, minSize);
			address_qu.setViewAdapter(quAdapter);
			address_qu.setCurrentItem(0);
			xianAdapter = new CalendarTextAdapter(getContext(), xians, maxSize, minSize);
			address_xian.setViewAdapter(xianAdapter);
			address_xian.setCurrentItem(0);
		} else if (wheel == address_qu) {
			CharSequence currentText = quAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, quAdapter);
			qu = (String) currentText;
			// Only the xian level depends on qu; the lookup key is the current shi joined to qu
			// with a hyphen.
			initXian(shi, qu);
			xianAdapter = new CalendarTextAdapter(getContext(), xians, maxSize, minSize);
			address_xian.setViewAdapter(xianAdapter);
			address_xian.setCurrentItem(0);
		} else if (wheel == address_xian) {
			CharSequence currentText = xianAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, xianAdapter);
			xian = (String) currentText;
		}
	}
	
	@Override
	public void onScrollingStarted(WheelView wheel) {
	}
	
	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel == address_shi) {
			String currentText = (String) shiAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, shiAdapter);
		} if (wheel == address_qu) {
			String currentText = (String) quAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, quAdapter);
		} if (wheel == address_xian) {
			String currentText = (String) xianAdapter.getItemText(wheel.getCurrentItem());
			setTextviewSize(currentText, xianAdapter);
		}
	}
	
	/**
	 * Compares each view the adapter reports with text by equals; if two items have the same text,
	 * both get maxSize. Both branches set the same color, so only the size marks the selection.
	 */
	public void setTextviewSize(CharSequence text, CalendarTextAdapter adapter) {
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
	
	/**
	 * 解析地区json文件
	 */
	private void initJsonData(){
		try {//获取assets资源管理器
			StringBuffer sb = new StringBuffer();
			InputStream inputStream = LtApplication.getContext().getAssets().open("address.json");
			// The buffer is sized from available(); the loop keeps reading while bytes remain and
			// decodes each chunk as gb2312.
			byte buf[] = new byte[inputStream.available()];
			int len = -1;
			while ((len = inputStream.read(buf)) != -1) {
				sb.append(new String(buf, 0, len, "gb2312"));
			}
			inputStream.close();
			// If parsing gives null, the lists stay as they were; any exception is only printed,
			// and the selection fields stay unset.
			AddressJson data = JsonUtil.parseJsonToBean(sb.toString(), AddressJson.class);
			if (data != null) {
				shis.clear();
				shiCqu.clear();
				quCxian.clear();
				shis.addAll(data.p);
				shiCqu.putAll(data.c);
				quCxian.putAll(data.a);
				// An empty top list gets one blank entry at each level so the wheels have
				// something to show, while the fields become empty strings.
				if (shis.size() > 0) {
					shi = shis.get(0);
					initQu(shi);
				} else {
					shi = "";
					qu = "";
					xian = "";
					shis.add(" ");
					qus.add(" ");
					xians.add(" ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initQu(String shi){
		// Rebuilds qus in place from this shi's list and moves on to initXian with the first qu;
		// an empty list gets blank placeholders, as the top level does.
		ArrayList<String> list = shiCqu.get(shi);
		qus.clear();
		qus.addAll(list);
		if (qus.size() > 0) {
			this.qu = qus.get(0);
			initXian(shi, qu);
		} else {
			this.qu = "";
			this.xian = "";
			qus.add(" ");
			xians.clear();
			xians.add(" ");
		}
	}
	
	private void initXian(String shi, String qu){
		LogUtil.e("ssss", shi+"-"+qu);
		// A missing key or an empty list leaves one blank entry and an empty xian.
		ArrayList<String> list = quCxian.get(shi + "-" + qu);
		xians.clear();
		if (list == null || list.size() <= 0) {
			this.xian = "";
			xians.add(" ");
		} else {
			xians.addAll(list);
			this.xian = xians.get(0);
		} 
	}
}
