/*
 * Binds TripCBean rows into the view_info_c layout for several host screens. The adapter's mode
 * and each row's status decide which action button the row shows. Clicks go through the static
 * helpers reqTrip, cancelTrip and send. These post a form with the stored login token and, when
 * the reply's status is 0, run the shared refresh Runnable, which makes the host reload and refill
 * the same list. reqTrip and cancelTrip are package-visible, so YuYueCDAdatper sends its requests
 * the same way.
 */
package com.eldero.ltcarpool.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.activities.MyDanSDActivity;
import com.eldero.ltcarpool.activities.TripSActivity;
import com.eldero.ltcarpool.activities.YuYueSActivity;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.AppBean;
import com.eldero.ltcarpool.beans.ArrayData;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.beans.TripCBean;
import com.eldero.ltcarpool.utils.HttpVolleyUtil;
import com.eldero.ltcarpool.utils.JsonUtil;
import com.eldero.ltcarpool.utils.LogUtil;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.utils.SharedpreUtil;
import com.eldero.ltcarpool.utils.ToastUtil;
import com.eldero.ltcarpool.views.CircleTransform;
import com.eldero.ltcarpool.views.MyStarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The driver's rows of passenger trips (view_info_c). mode 0: passengers of the driver's current
 * trip (TripSActivity), a waiting one (status 2) can be confirmed or rejected; 1: reservations
 * and 4: matched list (YuYueSActivity), 2: grab list (TripSActivity), each with one take action;
 * 3: an order's passengers (MyDanSDActivity), paid mark and call only.
 */
public class TripSAdatper extends BaseAdapter {

    /**
     * The host activity. It also serves as the Glide context, the target of refresh and the
     * context for the call popup.
     */
    private Activity content;
    /**
     * Set once in the constructor; getView branches on it for every row.
     */
    private int mode;
    private ArrayList<TripCBean> list;
    /**
     * Dispatches on the host's concrete class. For a host of any other class the refresh does
     * nothing, so the list is not reloaded after a successful request.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (content instanceof TripSActivity) {
                ((TripSActivity) content).initData();
            } else if (content instanceof YuYueSActivity) {
                ((YuYueSActivity) content).refresh();
            } else if (content instanceof MyDanSDActivity) {
                ((MyDanSDActivity) content).initData();
            }
        }
    };

    /** Keeps the list reference: the hosts clear and refill that same list. */
    public TripSAdatper(Activity content, int mode, ArrayList<TripCBean> list) {
        this.content = content;
        this.mode = mode;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The view is inflated with the application context and a null parent. The Holder is
            // cached in the view's tag, so a recycled view skips the findViewById calls.
            convertView = View.inflate(LtApplication.getContext(), R.layout.view_info_c, null);
            convertView.setTag(new Holder(convertView));
        }
        final Holder holder = (Holder) convertView.getTag();
        final TripCBean bean = list.get(position);

        // Rows are recycled, so every button's visibility, selection and listener is reset first.
        // Without this, a reused row could keep the confirm or reject button, or a click target,
        // from the trip it showed before.
        holder.queren.setVisibility(View.GONE);
        holder.jujue.setVisibility(View.GONE);
        holder.fukuan.setVisibility(View.GONE);
        holder.queren.setSelected(false);
        holder.queren.setOnClickListener(null);
        // Example: mode 0 with status 2 shows 确认, which sends req_trip from AppBean.trip_id, and
        // 拒绝, which cancels this row's trip. Mode 0 with any other status falls through to the
        // next branch.
        if (mode == 0 && bean.status == 2) {
            holder.queren.setVisibility(View.VISIBLE);
            holder.queren.setText("确认");
            holder.queren.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reqTrip(holder.queren, bean.trip_id, refresh);
                }
            });
            holder.jujue.setVisibility(View.VISIBLE);
            holder.jujue.setText("拒绝");
            holder.jujue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelTrip(holder.jujue, bean.trip_id, refresh);
                }
            });
        } else if (mode == 0 || mode == 3) {
            // 已支付
            if (bean.status >= 4) {
                // Status 4 or above shows the paid mark. Status 3 shows a selected 待支付 label with
                // no listener. Statuses below 3 show no action button at all.
                holder.fukuan.setVisibility(View.VISIBLE);
            } else if (bean.status == 3) {
                holder.queren.setVisibility(View.VISIBLE);
                holder.queren.setSelected(true);
                holder.queren.setText("待支付");
            }
        } else {
            // Any mode other than 0 and 3 lands here. Only mode 1 gets the 接单 label and is_yy "1";
            // every other mode, 2 and 4 included, sends is_yy "0" under the 抢单 label.
            holder.queren.setVisibility(View.VISIBLE);
            holder.queren.setText(mode == 1 ? "接单" : "抢单");
            holder.queren.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 抢单 fills the driver's current trip (the server's); 接单 takes a reservation as an order of its own
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("to_trip_id", bean.trip_id);
                    map.put("is_yy", mode == 1 ? "1" : "0");
                    send(holder.queren, "req_trip", map, refresh);
                }
            });
        }
        // 性别
        if ("女".equals(bean.sex)) {
            // An empty or unrecognised sex removes the name's compound drawables instead of
            // toggling its selected state.
            holder.name.setSelected(true);
        } else if ("男".equals(bean.sex)) {
            holder.name.setSelected(false);
        } else {
            holder.name.setCompoundDrawables(null, null, null, null);
        }
        // A null or empty star becomes 0. A non-numeric star makes parseInt throw
        // NumberFormatException, and binding of the row stops.
        holder.stars.setProgress(TextUtils.isEmpty(bean.star) ? 0 : Integer.parseInt(bean.star));
        // On a load failure the default avatar drawable is shown. The image is made round through
        // CircleTransform, and Glide.with(content) ties the load to the host activity.
        Glide.with(content).load(bean.head_pic).error(R.drawable.geren_touxiang).transform(new CircleTransform(content)).into(holder.touxiang);
        holder.name.setText(bean.nick_name);
        holder.start.setText(bean.start_address);
        holder.end.setText(bean.end_address);
        holder.date.setText(bean.start_date);
        holder.peoplem.setText("乘车人数：");
        holder.people.setText(bean.num + "人");
        // A new listener is set on every bind, so a call goes to the row shown now, not the row
        // the view was first created for.
        holder.dianhua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.startCall(content, bean.phone);
            }
        });
        return convertView;
    }

    /** req_trip from AppBean.trip_id to toTripId (a passenger's request, or the driver's confirmation of one); also used by
     *  YuYueCDAdatper. */
    static void reqTrip(View anchor, String toTripId, Runnable onOk) {
        Map<String, String> map = new HashMap<String, String>();
        // The caller's own trip comes from the static AppBean.trip_id, so that field must be set
        // before any join or confirm button is tapped.
        map.put("trip_id", AppBean.trip_id);
        map.put("to_trip_id", toTripId);
        send(anchor, "req_trip", map, onOk);
    }

    /** cancel_trip: drops the match with trip tripId; also used by YuYueCDAdatper. */
    static void cancelTrip(View anchor, String tripId, Runnable onOk) {
        Map<String, String> map = new HashMap<String, String>();
        // This request sends the trip under the key id, not trip_id.
        map.put("id", tripId);
        send(anchor, "cancel_trip", map, onOk);
    }

    /** Posts to /api/trip/path with the token; toasts the reply's info and runs onOk on status 0. */
    private static void send(View anchor, String path, Map<String, String> map, final Runnable onOk) {
        // Every request needs the saved login token. When none is stored, the method toasts and
        // returns before the loading popup appears, and onOk never runs.
        String token = SharedpreUtil.getString(KeyBean.token, "");
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showToast("当前登录状态异常，请重新登陆");
            return;
        }
        // The loading popup is shown before the request, and both callbacks close it.
        PopupUtil.showLoading(anchor);
        // The token is written into the caller's own map, which is then posted as the request
        // form.
        map.put("token", token);
        HttpVolleyUtil hvUtil = new HttpVolleyUtil();
        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
            @Override
            public void onSuccess(String result) {
                PopupUtil.closePopup();
                LogUtil.e("ssss", result);
                // If parsing yields null, no toast is shown and onOk is skipped; only the popup
                // closes.
                ArrayData data = JsonUtil.parseJsonToBean(result, ArrayData.class);
                if (null != data) {
                    // onOk runs before the toast, and only when status is 0. Any other status just
                    // toasts the server's info.
                    if (data.status == 0) {
                        onOk.run(); // 刷新页面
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
        // The path argument is appended to the trip API base, for example req_trip or cancel_trip.
        hvUtil.putAndGetData("https://carpool.example/api/trip/" + path, map);
    }

    /** The view_info_c ids this adapter binds. */
    static class Holder {
        ImageView touxiang;
        /**
         * These two are only shown, hidden or clicked, so they stay plain Views.
         */
        View dianhua, fukuan;
        MyStarView stars;
        TextView name, start, end, date, peoplem, people, queren, jujue;

        Holder(View v) {
            touxiang = (ImageView) v.findViewById(R.id.infoc_touxiang);
            dianhua = v.findViewById(R.id.infoc_dianhua);
            fukuan = v.findViewById(R.id.infoc_fukuan);
            stars = (MyStarView) v.findViewById(R.id.infoc_stars);
            name = (TextView) v.findViewById(R.id.infoc_name);
            start = (TextView) v.findViewById(R.id.infoc_start);
            end = (TextView) v.findViewById(R.id.infoc_end);
            date = (TextView) v.findViewById(R.id.infoc_date);
            peoplem = (TextView) v.findViewById(R.id.infoc_peoplem);
            people = (TextView) v.findViewById(R.id.infoc_people);
            queren = (TextView) v.findViewById(R.id.infoc_queren);
            jujue = (TextView) v.findViewById(R.id.infoc_jujue);
        }
    }
}
