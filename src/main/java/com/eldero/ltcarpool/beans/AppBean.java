/*
 * Process-wide static state shared across screens: the last location and address, the current
 * order, trip and item ids, two flags, and the navigation end point read by MapNaviActivity. All
 * of it lives only as long as the process. putLoginData copies a login reply into storage through
 * SharedpreUtil, under KeyBean keys.
 */
package com.eldero.ltcarpool.beans;

import com.eldero.ltcarpool.utils.SharedpreUtil;

public class AppBean {
    /**
     * These stay 0 until a location is stored, and MapNaviActivity treats a 0 coordinate as no
     * fix.
     */
    public static double lon, lat;
    /**
     * These start empty, not null.
     */
    public static String city = "", qu = "", street = "", address = "";
    public static String order_id = "", trip_id = "", thing_id = "", money = "";
    public static boolean isOver, isPay;
    public static double naviEndlat, naviEndlon;

    /**
     * A null bean writes nothing. Otherwise the user fields are always written, but the car fields
     * only when car_info is present, so an account without a car keeps whatever car values were
     * stored before.
     */
    public static void putLoginData(LoginData.LoginBean b) {
        if (b == null) {
            return;
        }
        SharedpreUtil.putString(KeyBean.token, b.token);
        SharedpreUtil.putString(KeyBean.uid, b.uid);
        SharedpreUtil.putString(KeyBean.user_type, b.user_type);
        SharedpreUtil.putString(KeyBean.name, b.name);
        SharedpreUtil.putString(KeyBean.sex, b.sex);
        SharedpreUtil.putString(KeyBean.score, b.score);
        SharedpreUtil.putString(KeyBean.balance, b.balance);
        SharedpreUtil.putString(KeyBean.head_pic, b.head_pic);
        SharedpreUtil.putString(KeyBean.id_no, b.id_no);
        // The phone is stored under KeyBean.phone, whose value is user_phone, not the phone key
        // the login form uses.
        SharedpreUtil.putString(KeyBean.phone, b.phone);
        SharedpreUtil.putString(KeyBean.hx_pass, b.hx_pass);
        LoginData.LoginCar c = b.car_info;
        if (c == null) {
            return;
        }
        SharedpreUtil.putString(KeyBean.driving_age, c.driving_age);
        SharedpreUtil.putString(KeyBean.car_code, c.car_code);
        SharedpreUtil.putString(KeyBean.car_brand, c.car_brand);
        SharedpreUtil.putString(KeyBean.car_model, c.car_model);
        SharedpreUtil.putString(KeyBean.car_color, c.car_color);
        SharedpreUtil.putString(KeyBean.car_year, c.car_year);
        SharedpreUtil.putString(KeyBean.is_insurance, c.is_insurance);
        // The five picture fields are saved under shorter keys: xingshizheng_pic under xingshi,
        // and likewise for the other four.
        SharedpreUtil.putString(KeyBean.xingshi, c.xingshizheng_pic);
        SharedpreUtil.putString(KeyBean.jiashi, c.jiashizheng_pic);
        SharedpreUtil.putString(KeyBean.renche, c.renche_pic);
        SharedpreUtil.putString(KeyBean.shangye, c.shangyebaoxian_pic);
        SharedpreUtil.putString(KeyBean.jiaoqiang, c.jiaoqiangbaoxian_pic);
    }
}
