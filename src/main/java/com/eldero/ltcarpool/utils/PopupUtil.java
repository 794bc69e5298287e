/*
 * Builds and shows popups through one static PopupWindow. Each show method inflates or assembles a
 * content view, then calls getPopupWindow to replace any popup still open. It then anchors the new
 * popup either just below a view or at the bottom of the window. Pickers write the chosen value
 * straight into a TextView that the caller passes in, then dismiss. showPhone chains into
 * showLoading, startCall, the permission check and call, and closePopup clears the loading popup
 * once the dial intent starts or permission has to be asked for.
 */
package com.eldero.ltcarpool.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.application.LtApplication;
import com.eldero.ltcarpool.beans.KeyBean;
import com.eldero.ltcarpool.views.wheel.PopupAddressWheel;
import com.eldero.ltcarpool.views.wheel.PopupDateWheel;
import com.eldero.ltcarpool.views.wheel.PopupTimeWheel;
import com.eldero.ltcarpool.views.wheel.PopupWheel1;
import com.eldero.ltcarpool.views.wheel.PopupWheel2;

import java.util.ArrayList;
import java.util.Map;

/**
 * 用来统一管理popup
 */
public class PopupUtil {
    /**
     * Only popup this class tracks. Each show method overwrites it, so at most one popup created
     * here is live at a time. Every dismiss handler below acts on whatever this field holds when
     * it runs, not on the popup that registered it.
     */
    private static PopupWindow popup;

    /**
     * 统一获取popup
     */
    public static PopupWindow getPopupWindow(View popup_view) {
        // Dismissing before replacing keeps an older popup from staying on screen once the field
        // no longer references it, because closePopup could never reach it afterwards.
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
            popup = null;
        }
        // Full-screen size lets the content view act as a backdrop whose own click listener can
        // dismiss. The last argument makes the window focusable, so it receives key events such as
        // back.
        popup = new PopupWindow(popup_view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        // A non-null background is what lets PopupWindow handle back-key and outside-touch
        // dismissal on older platform versions; without it the popup could only close through the
        // listeners.
        popup.setBackgroundDrawable(new BitmapDrawable());
        return popup;
    }

    /**
     * Returns null until the first show call. After a dismiss it still returns the dismissed
     * window, since only getPopupWindow replaces the field.
     */
    public static PopupWindow getPopup() {
        return popup;
    }

    /**
     * 显示view从上面往下
     */
    public static void showViewMDown(Activity context, View whoView, View whereView) {
        // whoView becomes the content view as-is, so it must not already have a parent. No dismiss
        // listener is attached here, which leaves closing to the caller, closePopup or the back
        // key.
        getPopupWindow(whoView);
        // The animation style has to be set before showAsDropDown, because it is read when the
        // window is shown.
        popup.setAnimationStyle(R.style.mypopwindow_anim_top_style);
        popup.showAsDropDown(whereView);
    }

    /**
     * 使用list往下覆盖
     */
    public static void showListMDown(Activity context, final ArrayList<String> list, final TextView whereView) {
        View popup_view = View.inflate(context, R.layout.popup_down, null);
        getPopupWindow(popup_view);
        ListView popup_list = (ListView) popup_view.findViewById(R.id.popup_down_list);
        // Each string is bound to the item_popup_text view of item_popu_textview in list order, so
        // a row position maps directly to list.get(position).
        ArrayAdapter adpter = new ArrayAdapter(context, R.layout.item_popu_textview, R.id.item_popup_text, list);
        popup_list.setAdapter(adpter);
        popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built on, so it picks the tapped
                // string as long as the caller does not change the list while the popup is open.
                whereView.setText(list.get(position));
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        // A click on the popup root that no list row consumes closes the popup without touching
        // whereView.
        popup_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        popup.setAnimationStyle(R.style.mypopwindow_anim_top_style);
        popup.showAsDropDown(whereView);
    }

    /**
     * 使用list往下覆盖
     */
    public static void showListWDown(Activity context, final ArrayList<String> list, final TextView whereView) {
        View popup_view = View.inflate(context, R.layout.popup_down, null);
        // The transparent root keeps the screen under the dropdown visible. No root click listener
        // is set, so only a row choice or the back key closes it.
        popup_view.setBackgroundColor(CommonUtils.getColor(R.color.transparent));
        getPopupWindow(popup_view);
        ListView popup_list = (ListView) popup_view.findViewById(R.id.popup_down_list);
        // The cast requires the list's parent in popup_down to be a LinearLayout; otherwise this
        // throws ClassCastException.
        LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) popup_list.getLayoutParams();
        // Measured width is 0 if whereView has not been laid out yet, and then the list gets zero
        // width. Example: whereView 200 px wide at left 40 px gives a 200 px list shifted 40 px
        // right.
        int width = whereView.getMeasuredWidth();
        margin.width = width;
        margin.setMargins(whereView.getLeft(), 0, 0, 0);
        popup_list.setLayoutParams(margin);
        ArrayAdapter adpter = new ArrayAdapter(context, R.layout.item_popu_textview, R.id.item_popup_text, list);
        popup_list.setAdapter(adpter);
        popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                whereView.setText(list.get(position));
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        popup.setAnimationStyle(R.style.mypopwindow_anim_top_style);
        popup.showAsDropDown(whereView);
    }

    /**
     * 地区选择器
     */

    public static void showAddressSelecter(Activity context, final TextView showView) {
        // The full-screen LinearLayout acts as backdrop. Gravity.BOTTOM pins the wheel, which is
        // added with wrap-content height, to the bottom edge.
        LinearLayout ll = new LinearLayout(context);
        LayoutParams ll_p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        ll.setLayoutParams(ll_p);
        ll.setBackgroundResource(R.color.main_popup);
        ll.setGravity(Gravity.BOTTOM);
        final PopupAddressWheel popupWheel = new PopupAddressWheel(context);
        popupWheel.setOnAddressDoneListener(new PopupAddressWheel.OnAddressDoneListener() {
            @Override
            public void onDoing() {
                // Whatever string the wheel's getDate returns is written to showView unchanged
                // before closing.
                String address = popupWheel.getDate();
                showView.setText(address);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }

            @Override
            public void onCancing() {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        // A tap on the backdrop outside the wheel cancels without changing showView.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        popupWheel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ll.addView(popupWheel);

        // getPopupWindow must come after the view tree is built and before popup is used, since it
        // is what assigns the field read on the next line.
        getPopupWindow(ll);
        // showView only supplies the window token; because the popup is full-screen, the gravity
        // and zero offsets make it cover the whole window.
        popup.showAtLocation(showView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * 一个确认和取消按钮+datawheel的wheel,在底部显示，年月日的
     */
    public static void showDataButtom(Activity context, final TextView showView, final boolean isEvery) {
        LinearLayout ll = new LinearLayout(context);
        LayoutParams ll_p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        ll.setLayoutParams(ll_p);
        ll.setBackgroundResource(R.color.main_popup);
        ll.setGravity(Gravity.BOTTOM);
        // isEvery is passed straight to PopupDateWheel and is not otherwise used in this method.
        final PopupDateWheel popupWheel = new PopupDateWheel(context, isEvery);
        popupWheel.setOnDateDoneListener(new PopupDateWheel.OnDateDoneListener() {
            @Override
            public void onDoing() {
                String date = popupWheel.getDate();
                showView.setText(date);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }

            @Override
            public void onCancing() {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        popupWheel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ll.addView(popupWheel);
        getPopupWindow(ll);
        // No animation style is set for the wheel popups, so they use the PopupWindow default.
        popup.showAtLocation(showView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 一个确认和取消按钮+datawheel的wheel,在底部显示，时分的
     */
    public static void showTimeButtom(Activity context, final TextView showView, final boolean isToday) {
        LinearLayout ll = new LinearLayout(context);
        LayoutParams ll_p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        ll.setLayoutParams(ll_p);
        ll.setBackgroundResource(R.color.main_popup);
        ll.setGravity(Gravity.BOTTOM);
        // isToday goes both to the wheel and, below, decides whether a date prefix is added.
        final PopupTimeWheel popupWheel = new PopupTimeWheel(context, isToday);
        popupWheel.setOnTimeDoneListener(new PopupTimeWheel.OnTimeDoneListener() {
            @Override
            public void onDoing() {
                String time = popupWheel.getDate();
                if (isToday) {
                    // Example: if the wheel returns T, showView reads today's date formatted
                    // yyyy-MM-dd, a space, then T. With isToday false it reads just T.
                    String todayDate = MyDateUtils.getCurrentDate("yyyy-MM-dd");
                    showView.setText(todayDate + " " + time);
                } else
                    showView.setText(time);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }

            @Override
            public void onCancing() {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        popupWheel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ll.addView(popupWheel);
        getPopupWindow(ll);
        popup.showAtLocation(showView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * showWheelButtom，显示只有一个列表的数据
     */
    public static void showWheelButtom(Activity context, final TextView whereView, String title, final ArrayList<String> list) {
        LinearLayout ll = new LinearLayout(context);
        LayoutParams ll_p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        ll.setLayoutParams(ll_p);
        ll.setBackgroundResource(R.color.main_popup);
        ll.setGravity(Gravity.BOTTOM);
        // title and list go to PopupWheel1 unchanged, and the string read back through getDate is
        // written to whereView.
        final PopupWheel1 popupWheel = new PopupWheel1(context, title, list);
        popupWheel.setOnWheel1DoneListener(new PopupWheel1.OnWheel1DoneListener() {
            @Override
            public void onDoing() {
                String choice = popupWheel.getDate();
                whereView.setText(choice);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }

            @Override
            public void onCancing() {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        popupWheel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ll.addView(popupWheel);
        getPopupWindow(ll);
        popup.showAtLocation(whereView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 承载两个列表的popup wheel 城市 和 区
     */
    public static void showAddressButtom(Activity context, final TextView cityView, final TextView quView, String title, final ArrayList<String> citys, final Map<String, ArrayList<String>> list) {
        LinearLayout ll = new LinearLayout(context);
        LayoutParams ll_p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        ll.setLayoutParams(ll_p);
        // No background resource is set on this container, unlike the other bottom wheels, so the
        // backdrop keeps the LinearLayout default.
        ll.setGravity(Gravity.BOTTOM);
        // citys and the map are handed to PopupWheel2 unchanged; what the two columns offer is
        // decided inside that class.
        final PopupWheel2 popupWheel = new PopupWheel2(context, title, citys, list);
        popupWheel.setOnWheel2DoneListener(new PopupWheel2.OnWheel2DoneListener() {
            @Override
            public void onDoing() {
                String city = popupWheel.getCity();
                cityView.setText(city);
                String qu = popupWheel.getQu();
                // Example: getQu returning X shows "(X)" in quView, while cityView gets the city
                // text without brackets.
                quView.setText("(" + qu + ")");
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }

            @Override
            public void onCancing() {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        popupWheel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ll.addView(popupWheel);
        getPopupWindow(ll);
        popup.showAtLocation(quView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 使用list往上覆盖
     */
    public static void showListButtom(Activity context, final ArrayList<String> list, final TextView whereView) {
        // Inflates popup_buttom and shows it at the bottom with the non-top animation style. The
        // pick and root-click handlers behave as in showListMDown.
        View popup_view = View.inflate(context, R.layout.popup_buttom, null);
        getPopupWindow(popup_view);
        ListView popup_list = (ListView) popup_view.findViewById(R.id.popup_buttom_list);
        ArrayAdapter adpter = new ArrayAdapter(context, R.layout.item_popu_textview, R.id.item_popup_text, list);
        popup_list.setAdapter(adpter);
        popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                whereView.setText(list.get(position));
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        popup_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        popup.setAnimationStyle(R.style.mypopwindow_anim_style);
        popup.showAtLocation(whereView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 用来展示一个textView的文本
     */
    public static void showTextCenter(Activity context, String text, View whereView) {
        View popup_view = View.inflate(context, R.layout.popup_text, null);
        getPopupWindow(popup_view);
        TextView popup_text = (TextView) popup_view.findViewById(R.id.popup_text_text);
        // The text is shown as given, and a click on the popup root closes it.
        popup_text.setText(text);
        popup_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        popup.setAnimationStyle(R.style.mypopwindow_anim_style);
        popup.showAtLocation(whereView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Wraps any caller view in a full-screen backdrop laid out with the given gravity, built from
     * LtApplication.getContext() rather than an Activity. clickDis decides whether tapping the
     * backdrop closes the popup.
     */
    public static void showViewEvery(final View whoView, View whereView, int gravity, final boolean clickDis) {
        LinearLayout ll = new LinearLayout(LtApplication.getContext());
        LayoutParams ll_p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        ll.setLayoutParams(ll_p);
        ll.setGravity(gravity);
        ll.setBackgroundResource(R.color.main_popup);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With clickDis false, backdrop taps do nothing, so the popup must be closed
                // through closePopup, the back key or a control inside whoView.
                if (popup != null && popup.isShowing() && clickDis) {
                    popup.dismiss();
                }
            }
        });
        // Replacing the layout params discards any width or height the caller set on whoView.
        // whoView must not already have a parent, or addView throws.
        whoView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ll.addView(whoView);
        getPopupWindow(ll);
        popup.showAtLocation(whereView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * No click listener is set, so the loading popup stays until closePopup, the back key or the
     * next show call replaces it.
     */
    public static void showLoading(View whereView) {
        View ll = View.inflate(LtApplication.getContext(), R.layout.activity_http, null);
        ImageView http_loading = (ImageView) ll.findViewById(R.id.http_loading);
        // Glide loads the drawable resource into the ImageView; DiskCacheStrategy.ALL lets Glide
        // cache both the source and the transformed result on disk.
        Glide.with(LtApplication.getContext()).load(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(http_loading);
        getPopupWindow(ll);
        popup.showAtLocation(whereView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Does nothing when no popup has been created or it is already hidden, so callers may invoke
     * it unconditionally. The field keeps its reference.
     */
    public static void closePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Lists numbers stored through SharedpreUtil under keys KeyBean.kefu followed by 0 to 9, shown
     * in a bottom sheet through showViewEvery.
     */
    public static void showPhone(final Activity context, final View whereView) {
        final ArrayList<String> phones = new ArrayList<String>();
        // Reading stops at the first empty value, so numbers after a gap are never shown. Example:
        // keys ending 0 and 1 set, 2 empty and 3 set give two entries.
        for (int i = 0; i < 10; i++) {
            String phone = SharedpreUtil.getString(KeyBean.kefu + i, "");
            if (TextUtils.isEmpty(phone)) {
                break;
            } else {
                phones.add(phone);
            }
        }
        View view = View.inflate(context, R.layout.popup_kefu, null);
        TextView cancel = (TextView) view.findViewById(R.id.popup_kefu_cancel);
        ListView list = (ListView) view.findViewById(R.id.popup_kefu_list);
        list.setAdapter(new ArrayAdapter(context, R.layout.item_popu_textview, R.id.item_popup_text, phones));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picker is closed, then showLoading puts up the loading popup. The permission
                // path or call later closes that popup through closePopup.
                closePopup();
                // phones never holds empty strings, because the loop above stops before adding
                // one.
                String phone = phones.get(position);
                showLoading(whereView);
                startCall(context, phone);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
        // clickDis true lets a backdrop tap close the list the same way the cancel text does.
        showViewEvery(view, whereView, Gravity.BOTTOM, true);

    }


    public static void startCall(final Activity context, final String phone) {
        // From API 23 the CALL_PHONE runtime permission must be held before ACTION_CALL. Earlier
        // versions grant it at install, so the call goes straight out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPersimmions(context, phone);
        } else {
            call(context, phone);
        }
    }

    //拨打电话
    public static void call(final Activity context, String phone) {
        // A null phone shows a toast instead of dialing; an empty but non-null string still builds
        // a tel: URI.
        if (phone != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            // startActivity with ACTION_CALL throws SecurityException if CALL_PHONE is not
            // granted, which is why startCall routes through the permission check on API 23 and
            // later.
            context.startActivity(intent);
        } else {
            ToastUtil.showToast("此号码异常");
        }
        // Runs on both branches, closing the loading popup shown by showPhone or any other popup
        // currently held.
        closePopup();
    }

    //授权操作

    @TargetApi(Build.VERSION_CODES.M)
    private static void getPersimmions(Activity context, String phone) {
        // Repeats the version guard around the API 23 calls; below that level this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();


            if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }

            // When the permission is missing, the loading popup is closed and the system request
            // runs with request code 127. phone is not kept, so dialing after a grant has to be
            // started again from the Activity's result handling.
            if (permissions.size() > 0) {
                closePopup();
                context.requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
            } else {
                call(context, phone);
            }
        }
    }

}
