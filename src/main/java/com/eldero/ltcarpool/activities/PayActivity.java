/*
 * Shows a trip summary and its fare, then takes payment for the trip through either the Alipay SDK
 * or the WeChat SDK. Both paths post the login token, a pay_type and AppBean.trip_id to the same
 * order pay endpoint. Alipay gets back an order string and runs PayTask on a worker thread, which
 * hands its result map to mHandler on the UI thread. WeChat gets signed fields back and sends them
 * as a PayReq through api. onResume reads the static flags AppBean.isPay (start a WeChat payment,
 * then clear it) and AppBean.isOver (report success and close).
 */
package com.eldero.ltcarpool.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.DataData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.PayResult;
import com.eldero.ltcarpool.beans.PayWData;
import com.eldero.ltcarpool.beans.PayZData;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.tops_qihuan)
	LinearLayout tops_qihuan;
	@ViewInject(R.id.tops_startCity)
	TextView tops_startCity;
	@ViewInject(R.id.tops_endCity)
	TextView tops_endCity;
	@ViewInject(R.id.tops_startdate)
	TextView tops_startdate;
	@ViewInject(R.id.tops_people)
	TextView tops_people;
	@ViewInject(R.id.pay_money)
	TextView pay_money;
	@ViewInject(R.id.pay_ll)
	LinearLayout pay_ll;
	@ViewInject(R.id.pay_zhifubao)
	ImageView pay_zhifubao;
	@ViewInject(R.id.pay_weixin)
	ImageView pay_weixin;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Created and registered lazily by pay() or weixin(); payw() and getOpenId() call it directly,
	 * so one of those must have run first.
	 */
	private IWXAPI api;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			@SuppressWarnings("unchecked")
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);

			payResult.getResult();// 同步返回需要验证的信息

			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				ToastUtil.showToast("支付成功");
				// Static flag also read by onResume, which reports success and finishes when it is
				// true.
				AppBean.isOver = true;
				finish();
			} else {
				ToastUtil.showToast("支付失败");
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Fills the @ViewInject fields; initView() must run after this or every view field is
		// still null.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		titlebar_text.setText("支付");
		titlebar_left.setText("行程列表");
		titlebar_left.setOnClickListener(this);
		pay_zhifubao.setOnClickListener(this);
		pay_weixin.setOnClickListener(this);

		// The panel stays hidden while the trip fields are filled and is shown again once they are
		// set.
		pay_ll.setVisibility(View.INVISIBLE);
		// Trip details are read from shared preferences under the pay* keys; a missing key shows
		// an empty string.
		String start_address = SharedpreUtil.getString("paystart", "");
		String end_address = SharedpreUtil.getString("payend", "");
		String start_date = SharedpreUtil.getString("paydate", "");
		String num = SharedpreUtil.getString("paynum", "");
		tops_startCity.setText(start_address);
		tops_endCity.setText(end_address);
		tops_startdate.setText(start_date);
		tops_people.setText(num);
		pay_ll.setVisibility(View.VISIBLE);
		// The amount comes from the static AppBean.money, not from preferences.
		pay_money.setText(AppBean.money);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared after starting the payment, so a later resume does not send a second
		// pay request.
		if (AppBean.isPay) {
			pay();
			AppBean.isPay = false;
		}

		if (AppBean.isOver) {
			ToastUtil.showToast("支付成功");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The left title button closes the screen, the Alipay button runs zhifubao(), and the
		// WeChat button runs pay().
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.pay_zhifubao:
			zhifubao();
			break;
		case R.id.pay_weixin:
			pay();
			break;

		default:
			break;
		}
	}

	private void zhifubao() {
		String token = SharedpreUtil.getString(KeyBean.token, "");
		// With no stored token no request is sent; the user is only asked to log in again.
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			// pay_type "1" selects Alipay; pay() sends "2" for WeChat to the same endpoint.
			map.put("pay_type", "1");
			map.put("trip_id", AppBean.trip_id);
			// The loading popup is anchored on the title view and is closed in both onSuccess and
			// onError.
			PopupUtil.showLoading(titlebar_text);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

				@Override
				public void onSuccess(String response) {
					PopupUtil.closePopup();
					LogUtil.e("ssss", response);
					PayZData data = JsonUtil.parseJsonToBean(response, PayZData.class);
					// Status 0 means the server created the order; its order_string goes to
					// payz(), and any other status shows the server's info text.
					if (data.status == 0) {
						payz(data.data.order_string);
					} else {
						ToastUtil.showToast(data.info);
					}

				}

				@Override
				public void onError(String message) {
					PopupUtil.closePopup();
					ToastUtil.showToast("网络连接失败");
					LogUtil.e("ssss", message);
				}
			});
			hvUtil.putAndGetData("https://server.example/api/order/pay", map);
		}
	}

	// 支付宝
	protected void payz(final String orderInfo) {
		// payV2 blocks until the Alipay flow ends, so it runs on a new thread and its result
		// reaches the UI only through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);

		payThread.start();
	}

	// 微信
	private void pay() {

		if (api == null) {
			// Creation and registration happen once per activity instance; later calls reuse api.
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			api.registerApp("YOUR_WECHAT_APP_ID");
		}

		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("pay_type", "2");
			map.put("trip_id", AppBean.trip_id);

			PopupUtil.showLoading(titlebar_text);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

				@Override
				public void onSuccess(String response) {
					PopupUtil.closePopup();
					LogUtil.e("ssss", response);
					PayWData data = JsonUtil.parseJsonToBean(response, PayWData.class);
					if (data.status == 0) {
						// data.data carries the signed prepay fields that payw() copies into the
						// request.
						payw(data.data);
					} else {
						ToastUtil.showToast(data.info);
					}

				}

				@Override
				public void onError(String message) {
					PopupUtil.closePopup();
					ToastUtil.showToast("网络连接失败");
					LogUtil.e("ssss", message);
				}

			});
			hvUtil.putAndGetData("https://server.example/api/order/pay", map);
		}
	}

	protected void payw(PayWData.PayW data) {
		// Maps the server's prepay fields onto a WeChat PayReq with a fixed app id and
		// packageValue "Sign=WXPay", carries trade_type in extData, and sends it. api is set here
		// because pay() creates it before its request returns.
		PayWData.PayWBean result = data.result;
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = result.mch_id;
		req.prepayId = result.prepay_id;
		req.nonceStr = result.nonce_str;
		req.timeStamp = result.timeStamp;
		req.packageValue = "Sign=WXPay";
		req.sign = result.sign;
		req.extData = result.trade_type;
		api.sendReq(req);
	}
	private void getOpenId() {
		// Sends a WeChat authorization request with the snsapi_userinfo scope through api.
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
	}

	private void weixin() {

		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			api.registerApp("YOUR_WECHAT_APP_ID");
			
		}

		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);

			PopupUtil.showLoading(titlebar_text);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

				@Override
				public void onSuccess(String response) {
					PopupUtil.closePopup();
					LogUtil.e("ssss", response);
					DataData data = JsonUtil.parseJsonToBean(response, DataData.class);
					if (data.status == 0) {
						pay();
					} else {
						getOpenId();
					}

				}

				@Override
				public void onError(String message) {
					PopupUtil.closePopup();
					ToastUtil.showToast("网络连接失败");
					LogUtil.e("ssss", message);
				}

			});
			hvUtil.putAndGetData("https://server.example/api/uc/is_bind_wx", map);
		}
	}

}
