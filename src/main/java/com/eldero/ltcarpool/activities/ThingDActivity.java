/*
 * Shows the detail of one mall item and starts its exchange. The item id comes from the static
 * AppBean.thing_id, which must be set before this screen opens. onResume fetches the detail again
 * each time and reveals the content area only after a successful parse. The submit button runs
 * can(), which checks the stored token and id, then calls the exchange_check endpoint with a
 * quantity of one. Depending on the response it shows the popup built by show() or opens
 * AddressActivity, passing an address when the response carries one.
 */
package com.eldero.ltcarpool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.AddressData;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.ArrayData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.ThingDData;
import com.eldero.ltcarpool.beans.ThingsData;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the title bar's left button and the submit button
 * share one onClick that dispatches by view id.
 */
public class ThingDActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;

	@ViewInject(R.id.thingd_image)
	ImageView thingd_image;//图片
	@ViewInject(R.id.thingd_name)
	TextView thingd_name;//名称
	@ViewInject(R.id.thingd_num)
	TextView thingd_num;//销量
	@ViewInject(R.id.thingd_point)
	TextView thingd_point;//积分
	@ViewInject(R.id.thingd_des)
	TextView thingd_des;//详情

	@ViewInject(R.id.thingd_ll)
	LinearLayout thingd_ll;//显示区域

	@ViewInject(R.id.fabu_submit)
	TextView fabu_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thingd);
		// Injection must come after setContentView so the @ViewInject fields find their views;
		// initView relies on them being filled.
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		titlebar_text.setText("商品详情");
		titlebar_left.setText("积分商城");

		titlebar_left.setOnClickListener(this);

		fabu_submit.setOnClickListener(this);

		// INVISIBLE keeps the area's layout space but hides it until initData has filled the
		// fields, so empty placeholders never show.
		thingd_ll.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the detail every time the screen returns
		// to the foreground, for example after coming back from AddressActivity.
		initData();
	}

	protected void initData() {
		Map<String, String> map = new HashMap<String, String>();
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
		}
		// Token and id are put into the request even when empty.
		map.put("token", token);
		// Concatenating with "" turns a null thing_id into the text "null" rather than throwing,
		// so the request is still sent.
		map.put("id", AppBean.thing_id + "");
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e("ssss", result);
				ThingDData data = JsonUtil.parseJsonToBean(result,
						ThingDData.class);
				// If the body fails to parse or has no data, the area stays invisible and nothing
				// else happens.
				if (data != null && data.data != null) {
					ThingsData.ThingsBean bean = data.data;
					Glide.with(ThingDActivity.this).load(bean.cover_img)
							.error(R.drawable.default_image)
							.into(thingd_image);
					thingd_name.setText(bean.title);
					thingd_num.setText("已售" + bean.sale_num + "件");
					thingd_point.setText(bean.score);
					// Content is treated as HTML only when it holds both a '<' and a '>':
					// "<p>x</p>" goes through Html.fromHtml, while "a < b" stays plain text.
					if(bean.content.contains("<")&&bean.content.contains(">")){
						thingd_des.setText(Html.fromHtml(bean.content));
					}else{
						thingd_des.setText(bean.content);
					}

					thingd_ll.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(String result) {
				// Errors are only logged, so the content area stays invisible.
				LogUtil.e("ssss", result);
			}
		});
		hvUtil.putAndGetData("http://api.carpool.example/api/mall/view", map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.fabu_submit:
			can();
			break;
		}
	}

	//兑换检测
	private void can() {
		// Checks run in order, token first and then id; the request is sent only when both are
		// non-empty.
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
		} else if (TextUtils.isEmpty(AppBean.thing_id)) {
			ToastUtil.showToast("信息读取错误，请返回重新打开");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("id", AppBean.thing_id + "");
			map.put("num", "1");
			// The loading popup is anchored on the title text, and each callback closes it before
			// doing anything else.
			PopupUtil.showLoading(titlebar_text);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
				@Override
				public void onSuccess(String result) {
					PopupUtil.closePopup();
					LogUtil.e("ssss", result);
					try {
						JSONObject json = new JSONObject(result);
						// optInt returns 0 when status is absent, so only an explicit 3 opens the
						// popup and returns. A body that is not JSON falls through to the bean
						// parsing below.
						if (json.optInt("status") == 3) {
							show();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The response shape is picked by a raw text match. A body with an empty data
					// array is parsed as ArrayData and opens AddressActivity without extras. Any
					// other body is parsed as AddressData, and its data is passed under "address".
					if (result.contains("data\":[]")) {
						ArrayData data = JsonUtil.parseJsonToBean(result,
								ArrayData.class);
						// Status 0 opens the address screen, any other status shows the server's
						// info as a toast, and a failed parse shows nothing.
						if (data != null && data.status == 0) {
							Intent intent = new Intent(ThingDActivity.this,
									AddressActivity.class);
							startActivity(intent);
						} else if (data != null) {
							ToastUtil.showToast(data.info);
						}
					} else {
						AddressData data = JsonUtil.parseJsonToBean(result,
								AddressData.class);
						if (data != null && data.status == 0) {
							Intent intent = new Intent(ThingDActivity.this,
									AddressActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("address", data.data);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (data != null) {
							ToastUtil.showToast(data.info);
						}
					}

				}

				@Override
				public void onError(String result) {
					PopupUtil.closePopup();
					LogUtil.e("ssss", result);
					ToastUtil.showToast("网络连接失败");
				}
			});
			hvUtil.putAndGetData("http://api.carpool.example/api/mall/exchange_check", map);
		}
	}
	/**
	 * Reuses the popup_update layout with replaced texts. The confirm button closes the popup and
	 * finishes this screen, going back to the list. The other button only closes the popup.
	 */
	protected void show(){
		// Inflated with the application context rather than the activity.
		View update = View.inflate(LtApplication.getContext(),
				R.layout.popup_update, null);
		TextView update_des = (TextView) update.findViewById(R.id.update_des);
		TextView update_yes = (TextView) update.findViewById(R.id.update_yes);
		TextView update_no = (TextView) update.findViewById(R.id.update_no);
		
		update_des.setText("您的积分不足，无法兑换商品");
		update_yes.setText("看看别的");
		update_no.setText("取消");
		
		update_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				finish();
			}
		});
		update_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
			}
		});
		PopupUtil.showViewEvery(update, titlebar_text, Gravity.CENTER,
				false);
	}
}
