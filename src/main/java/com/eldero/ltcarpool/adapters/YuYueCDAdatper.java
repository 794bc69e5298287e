/*
 * Binds TripCDBean rows of a reservation detail into the view_info_s layout. Every control is
 * reset on each bind, then the status turns on the controls that row allows. Join, agree and
 * reject reuse TripSAdatper's reqTrip and cancelTrip, passing a refresh that reloads
 * YuYueCDActivity so the refilled list is shown. Cancelling a status-3 row and the status-4 order
 * action both go through the confirm dialog first.
 */
package com.eldero.ltcarpool.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.activities.PayActivity;
import com.eldero.ltcarpool.activities.YuYueCDActivity;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.TripCDData;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.eldero.ltcarpool.views.CircleTransform;

import java.util.ArrayList;

/**
 * Binds the driver rows of the passenger's reservation detail (YuYueCDActivity): view_info_s
 * through TripCDHolder, rating from bean.star, the infos_yushow row instead of the trip row.
 * Status 0 "加入行程" and 1 (a driver took the reservation) 同意 → req_trip, 1 拒绝 → cancel_trip,
 * 3 支付/取消, 4 cancel by calling customer service.
 */
public class YuYueCDAdatper extends BaseAdapter {

    private Activity content;
    private ArrayList<TripCDData.TripCDBean> list;
    /**
     * The cast has no check, so the host must be a YuYueCDActivity; any other host throws
     * ClassCastException on the first successful request.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            ((YuYueCDActivity) content).initData();
        }
    };

    /** Keeps the list reference: the host clears and refills that same list. */
    public YuYueCDAdatper(Activity content, ArrayList<TripCDData.TripCDBean> list) {
        this.content = content;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(LtApplication.getContext(), R.layout.view_info_s, null);
        }
        final TripCDHolder holder = TripCDHolder.getholder(convertView);
        final TripCDData.TripCDBean bean = list.get(position);
        // 默认隐藏部分按钮，显示电话按钮
        holder.weizhi.setVisibility(View.INVISIBLE);
        // Rows are recycled, so every control is reset here, and each status branch below turns on
        // only what it needs.
        holder.zhifu.setVisibility(View.INVISIBLE);
        holder.fukuan.setVisibility(View.GONE);
        holder.quxiao.setVisibility(View.GONE);
        holder.dianhua.setVisibility(View.VISIBLE);
        holder.stars.setVisibility(View.VISIBLE);
        // queren is visible for statuses below 3. From status 3 on it is hidden but keeps its
        // space, and zhifu, quxiao or yuno take its place.
        holder.queren.setVisibility(bean.status < 3 ? View.VISIBLE : View.INVISIBLE);
        holder.queren.setSelected(false);
        holder.queren.setOnClickListener(null);
        holder.yuyes.setVisibility(View.INVISIBLE);
        holder.yuno.setVisibility(View.INVISIBLE);
        holder.tripshow.setVisibility(View.INVISIBLE);
        // The reservation row replaces the trip row for every status.
        holder.yushow.setVisibility(View.VISIBLE);
        // 状态
        if (0 == bean.status) {
            // Status 0 sends req_trip from the user's AppBean.trip_id to this row's trip.
            holder.queren.setText("加入行程");
            holder.queren.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TripSAdatper.reqTrip(holder.queren, bean.trip_id, refresh);
                }
            });
        } else if (1 == bean.status) {
            // queren keeps the null listener set by the reset, so here it is only a label; the
            // actions sit on yuyes and yuno.
            holder.queren.setText("确认加入");
            holder.yuyes.setVisibility(View.VISIBLE);
            holder.yuyes.setText("同意");
            holder.yuyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TripSAdatper.reqTrip(holder.yuyes, bean.trip_id, refresh);
                }
            });
            holder.yuno.setVisibility(View.VISIBLE);
            holder.yuno.setText("拒绝");
            holder.yuno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TripSAdatper.cancelTrip(holder.yuno, bean.trip_id, refresh);
                }
            });
        } else if (2 == bean.status) {
            // Status 2 shows a selected label and nothing can be tapped.
            holder.queren.setSelected(true);
            holder.queren.setText("等待确认");
        } else if (3 == bean.status) {
            holder.zhifu.setVisibility(View.VISIBLE);
            holder.zhifu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries no extras.
                    content.startActivity(new Intent(content, PayActivity.class));
                }
            });
            holder.quxiao.setVisibility(View.VISIBLE);
            holder.quxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel_trip runs only after the dialog's yes button. Passing null keeps the
                    // layout's own button texts.
                    confirm(holder.quxiao, "每天只可取消三次，是否执行？", null, new Runnable() {
                        @Override
                        public void run() {
                            TripSAdatper.cancelTrip(holder.quxiao, bean.trip_id, refresh);
                        }
                    });
                }
            });
        } else if (4 == bean.status) {
            // 取消订单只能联系客服
            holder.yuno.setVisibility(View.VISIBLE);
            holder.yuno.setText("取消订单");
            holder.yuno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the yes button is relabelled 拨打 and opens the phone popup; no request
                    // is sent.
                    confirm(holder.yuno, "取消订单有可能帐号被封禁或者扣除少量费用，请联系客服。", "拨打", new Runnable() {
                        @Override
                        public void run() {
                            PopupUtil.showPhone(content, holder.yuno);
                        }
                    });
                }
            });
        } else if (5 == bean.status) {
            // Status 5 hides the rating. Any other status not handled above keeps only the reset
            // defaults.
            holder.stars.setVisibility(View.GONE);
        }
        // 性别
        if ("女".equals(bean.sex)) {
            holder.name.setSelected(true);
        } else if ("男".equals(bean.sex)) {
            holder.name.setSelected(false);
        } else {
            holder.name.setCompoundDrawables(null, null, null, null);
        }
        // 预约单的评分
        holder.stars.setProgress(TextUtils.isEmpty(bean.star) ? 0 : Integer.parseInt(bean.star));
        Glide.with(content).load(bean.head_pic).error(R.drawable.geren_touxiang).transform(new CircleTransform(content)).into(holder.touxiang);
        holder.name.setText(bean.nick_name);
        holder.start.setText(bean.start_address);
        holder.end.setText(bean.end_address);
        holder.date.setText(bean.start_date);
        // Driver rows show seats offered, where TripSAdatper shows how many passengers are riding.
        holder.peoplem.setText("可载人数：");
        holder.people.setText(bean.num + "人");
        holder.xinghao.setText(bean.car_model);
        holder.carnum.setText(bean.car_code);
        holder.dianhua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.startCall(content, bean.phone);
            }
        });
        return convertView;
    }

    /** A popup_update dialog on anchor; yes closes it and runs onYes, no only closes it. */
    private void confirm(View anchor, String des, String yes, final Runnable onYes) {
        View view = View.inflate(LtApplication.getContext(), R.layout.popup_update, null);
        ((TextView) view.findViewById(R.id.update_des)).setText(des);
        TextView update_yes = (TextView) view.findViewById(R.id.update_yes);
        // When yes is null, both buttons keep the layout's text. Otherwise yes takes the given
        // text and no becomes 取消.
        if (yes != null) {
            update_yes.setText(yes);
            ((TextView) view.findViewById(R.id.update_no)).setText("取消");
        }
        update_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before onYes runs, since onYes may open a popup of its own,
                // such as the loading popup or the phone popup.
                PopupUtil.closePopup();
                onYes.run();
            }
        });
        view.findViewById(R.id.update_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
            }
        });
        // Gravity.CENTER centres the dialog relative to the anchor's window.
        PopupUtil.showViewEvery(view, anchor, Gravity.CENTER, false);
    }
}
