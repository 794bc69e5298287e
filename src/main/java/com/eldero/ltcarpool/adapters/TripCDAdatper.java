/*
 * Binds each TripCDBean in the supplied list to a recycled row view, choosing from the bean's
 * numeric status which action buttons appear and what they do, and filling in the rating, avatar,
 * addresses, date, seat count and car details. Button taps lead to confirmation popups, a
 * PayActivity launch, a phone call, or network requests that join or cancel a trip using the
 * stored login token. The phone field is shared state: tapping the phone icon writes the row's
 * number into it, startCall either dials at once or first asks for CALL_PHONE, and call() clears
 * the number after dialing.
 */
package com.eldero.ltcarpool.adapters;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.activities.PayActivity;
import com.eldero.ltcarpool.activities.TripCDActivity;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.ArrayData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.TripCDData;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.eldero.ltcarpool.views.CircleTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TripCDAdatper extends BaseAdapter {

	/**
	 * Host activity used to start activities, load images, anchor popups and check permissions;
	 * queren() also casts it to TripCDActivity, so join requests need that activity as host.
	 */
	private Activity content;
	private ArrayList<TripCDData.TripCDBean> list;
	/**
	 * True binds rows as trip orders (rating from bean.start, tripshow panel shown); false binds
	 * them as reservation orders (rating from bean.star, yushow panel shown).
	 */
	private boolean type = true;
	/**
	 * Number waiting to be dialed. The phone icon's listener sets it and call() clears it after
	 * dialing, so it holds a value only between a tap and a dial.
	 */
	private String phone;

	public TripCDAdatper(Activity content, ArrayList<TripCDData.TripCDBean> list, boolean type) {
		this.content = content;
		this.list = list;
		this.type = type;
		LogUtil.e("ssss", "TripCDAdatper "+list.size());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; its holder is then built once
		// and kept in the view's tag.
		if (convertView == null) {
			convertView = View.inflate(LtApplication.getContext(), R.layout.view_info_s, null);
		}
		final TripCDHolder holder = TripCDHolder.getholder(convertView);
		
		final TripCDData.TripCDBean bean = list.get(position);
		// 默认隐藏部分按钮，显示电话按钮
		holder.weizhi.setVisibility(View.INVISIBLE);
		// Rows are recycled, so every button's visibility and queren's listener are reset here
		// before the status branch. Without this, a view last used for a status 3 row would still
		// show zhifu and quxiao when reused for a status 0 row.
		holder.zhifu.setVisibility(View.INVISIBLE);
		holder.fukuan.setVisibility(View.GONE);
		holder.quxiao.setVisibility(View.GONE);
		holder.dianhua.setVisibility(View.VISIBLE);
		holder.queren.setVisibility(View.VISIBLE);
		holder.queren.setOnClickListener(null);
		holder.stars.setVisibility(View.VISIBLE);
		// 状态
		if (0 == bean.status) {
			// Status 0 is the only case that attaches a listener to queren, and that listener
			// sends a join request for this row's trip. Status 1 keeps only a label, because the
			// listener was cleared above.
			holder.queren.setSelected(false);
			holder.queren.setText("加入行程");
			holder.queren.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					queren(holder.queren, bean.trip_id);
				}
			});
		} else if (1 == bean.status) {
			holder.queren.setText("确认加入");
		} else if (2 == bean.status) {
			// The selected state marks the button as waiting for confirmation.
			holder.queren.setSelected(true);
			holder.queren.setText("等待确认");
		} else if (3 == bean.status) {
			// Status 3 hides queren and shows the pay and cancel buttons; cancel goes through a
			// confirmation popup before any request is sent.
			holder.queren.setVisibility(View.INVISIBLE);
			holder.zhifu.setVisibility(View.VISIBLE);
			holder.zhifu.setBackgroundResource(R.color.main_button);
			holder.quxiao.setVisibility(View.VISIBLE);
			holder.zhifu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zhifu();
				}
			});
			holder.quxiao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quxiao(holder.queren, holder.quxiao, bean.trip_id, holder.zhifu);
				}
			});
		} else if (4 == bean.status) {
			// Status 4 reuses zhifu as a cancel-order button with its own background; a tap opens
			// a popup that offers to call customer service instead of cancelling directly.
			holder.queren.setVisibility(View.INVISIBLE);
			holder.zhifu.setVisibility(View.VISIBLE);
			holder.zhifu.setBackgroundResource(R.drawable.quxiao_dingdan);
			holder.zhifu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quxiaoPay(holder.queren);
				}
			});
		} else if (5 == bean.status) {
			// Status 5 hides the stars; status 6 and any other value keep the defaults set above.
			holder.stars.setVisibility(View.GONE);
		} else if (6 == bean.status) {
		} else {
		}
		// 性别
		holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_sex, 0);
		// The sex drawable is a selector whose selected state picks the icon: "女" selects it, "男"
		// deselects it, and any other value, including null, removes all compound drawables.
		if ("女".equals(bean.sex)) {
			holder.name.setSelected(true);
		} else if ("男".equals(bean.sex)) {
			holder.name.setSelected(false);
		} else {
			holder.name.setCompoundDrawables(null, null, null, null);
		}
		// 评分
		if (type) { // 行程单
			// The rating field must hold a decimal integer string, since Integer.parseInt throws
			// NumberFormatException on null, empty or non-numeric text.
			holder.stars.setProgress(Integer.parseInt(bean.start));
			holder.tripshow.setVisibility(View.VISIBLE);
			holder.yushow.setVisibility(View.INVISIBLE);
		} else {  // 预约单
			holder.stars.setProgress(Integer.parseInt(bean.star));
			holder.tripshow.setVisibility(View.INVISIBLE);
			holder.yushow.setVisibility(View.VISIBLE);
		}
		// 头像
		Glide.with(content).load(bean.head_pic).error(R.drawable.geren_touxiang).transform(new CircleTransform(content)).into(holder.touxiang);
		
		holder.name.setText(bean.nick_name);
		holder.start.setText(bean.start_address);
		holder.end.setText(bean.end_address);
		holder.date.setText(bean.start_date);
		holder.peoplem.setText("可载人数：");
		// The unit 人 is appended to the count, e.g. num 3 is shown as "3人".
		holder.people.setText(bean.num+"人");
		holder.xinghao.setText(bean.car_model);
		holder.carnum.setText(bean.car_code);
		
		// The listener copies this row's phone into the shared field at tap time, not at bind
		// time, so the number dialed is that of the row tapped last.
		holder.dianhua.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = bean.phone;
				startCall();
			}
		});
		
		return convertView;
	}
	
	/**
	 * 取消订单的方法
	 * @param queren	弹窗依附的控件
	 */
	protected void quxiaoPay(final TextView queren) {
		// Reuses the popup_update layout with its own texts. The yes button closes this popup and
		// then opens the phone popup anchored on the same view; the no button only closes it.
		View view = View.inflate(LtApplication.getContext(), R.layout.popup_update, null);
		TextView update_des = (TextView) view.findViewById(R.id.update_des);
		TextView update_yes = (TextView) view.findViewById(R.id.update_yes);
		TextView update_no = (TextView) view.findViewById(R.id.update_no);
		update_des.setText("取消订单有可能帐号被封禁或者扣除少量费用，请联系客服。");
		update_yes.setText("拨打");
		update_no.setText("取消");
		update_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				PopupUtil.showPhone(content, queren);
			}
		});
		update_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
			}
		});
		PopupUtil.showViewEvery(view , queren, Gravity.CENTER, false);
		
	}

	/**
	 * 加入行程  联网请求
	 */
	protected void queren(final TextView queren, String trip_id) {
		// 读取token
		String token = SharedpreUtil.getString(KeyBean.token, "");
		// An empty or missing token stops here with a re-login toast, and no loading popup is
		// shown.
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
		} else {
			PopupUtil.showLoading(queren);
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			// trip_id is the user's own current trip from AppBean; to_trip_id is the trip of the
			// tapped row.
			map.put("trip_id", AppBean.trip_id);
			map.put("to_trip_id", trip_id);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
				@Override
				public void onSuccess(String result) {
					// The loading popup is closed first; if the reply does not parse, nothing else
					// is shown.
					PopupUtil.closePopup();
					LogUtil.e("ssss", result);
					// 解析
					ArrayData data = JsonUtil.parseJsonToBean(result, ArrayData.class);
					if (null != data) {
						// Status 0 reloads the list through TripCDActivity.initData, so the new
						// row states come from the server. The server's info text is toasted for
						// success and failure alike.
						if (data.status == 0) {
							// 刷新页面
							((TripCDActivity) content).initData();
						}
						ToastUtil.showToast(data.info);
					}
				}

				@Override
				public void onError(String error) {
					PopupUtil.closePopup();
					ToastUtil.showToast("网络连接失败");
					LogUtil.e("ssss", error);
				}
			});
			hvUtil.putAndGetData("https://carpool.example/api/trip/req_trip", map);
		}
	}
	
	/**
	 * 立即支付的方法
	 */
	protected void zhifu() {
		// No extras are put in the intent, so PayActivity receives no trip data from here.
		Intent intent = new Intent(content, PayActivity.class);
		content.startActivity(intent);
	}
	
	/**
	 * 取消行程前的确认弹窗
	 * 
	 * @param zhifu 支付按钮
	 */
	protected void quxiao(final TextView queren , final TextView quxiao, final String trip_id, final TextView zhifu) {
		View view = View.inflate(LtApplication.getContext(), R.layout.popup_update, null);
		TextView update_des = (TextView) view.findViewById(R.id.update_des);
		TextView update_yes = (TextView) view.findViewById(R.id.update_yes);
		TextView update_no = (TextView) view.findViewById(R.id.update_no);
		update_des.setText("每天只可取消三次，是否执行？");
		// cancelTrip runs only after the popup has been closed; the no button just closes it.
		update_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				cancelTrip(queren, quxiao, trip_id, zhifu);
			}
		});
		update_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
			}
		});
		PopupUtil.showViewEvery(view, quxiao, Gravity.CENTER, false);
	}
	/**
	 * 联网取消行程
	 * 
	 * @param zhifu 支付按钮
	 */
	protected void cancelTrip(final TextView queren, final TextView quxiao, String trip_id, final TextView zhifu) {
		// 读取token
		String token = SharedpreUtil.getString(KeyBean.token, "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("当前登录状态异常，请重新登陆");
		} else {
			PopupUtil.showLoading(queren);
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("id", trip_id);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
				@Override
				public void onSuccess(String result) {
					PopupUtil.closePopup();
					LogUtil.e("ssss", result);
					// 解析
					ArrayData data = JsonUtil.parseJsonToBean(result, ArrayData.class);
					if (null != data) {
						// On status 0 only the passed views change back to the join state: queren
						// shown and unselected, pay hidden, cancel gone. The bean's status is left
						// as it was, so binding the row again redraws it from the list data.
						if (data.status == 0) {
							queren.setVisibility(View.VISIBLE);
							zhifu.setVisibility(View.INVISIBLE);
							quxiao.setVisibility(View.GONE);
							queren.setSelected(false);
							queren.setText("加入行程");
						}
						ToastUtil.showToast(data.info);
					}
				}

				@Override
				public void onError(String error) {
					PopupUtil.closePopup();
					ToastUtil.showToast("网络连接失败");
					LogUtil.e("ssss", error);
				}
			});
			hvUtil.putAndGetData("https://carpool.example/api/trip/cancel_trip", map);
		}
	
	}

	/** 拨打电话*/
	public void startCall(){
		// Before Android 6.0 (API 23), CALL_PHONE is granted at install, so the call is placed
		// directly; from 6.0 on, the runtime permission is checked first.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			getPersimmions();
		}else{
			call();
		}
	}
	
	public void call(){
		// A null phone means no number has been set since the last dial, so a toast is shown
		// instead. Clearing phone after startActivity means each tap dials once.
		if(phone!=null){
			Intent intent=new Intent();
			// ACTION_CALL places the call without going through the dialer, which is why
			// CALL_PHONE is required.
			intent.setAction("android.intent.action.CALL");
			intent.setData(Uri.parse("tel:"+phone));
			content.startActivity(intent);
			phone=null;
		}else{
			ToastUtil.showToast("此号码异常");
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void getPersimmions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permissions = new ArrayList<>();
			// 拨打电话权限
			if (content.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CALL_PHONE);
			}
			if (permissions.size() > 0) {
				// If the permission is missing, it is requested with request code 0x7f and no call
				// is placed here; phone stays set, so it is still there if call() runs later. If
				// it is already granted, call() dials at once.
				content.requestPermissions(permissions.toArray(new String[permissions.size()]), 0x7f);
			} else {
				call();
			}
		}
	}
}
