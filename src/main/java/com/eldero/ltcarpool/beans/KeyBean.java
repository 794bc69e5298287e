/*
 * String constants used as storage keys and form field names across the app. Some constants differ
 * from their values: Username is "phone" while phone is "user_phone", so the login phone and the
 * stored user phone never share a key. xingshi, jiashi, renche, shangye and jiaoqiang are the
 * short keys under which AppBean.putLoginData stores the car picture fields.
 */
package com.eldero.ltcarpool.beans;

public class KeyBean {
    public static final String loginState = "loginState";
    /** Login form field name and SharedPreferences key. */
    public static final String Username = "phone";
    /** Login form field name. */
    public static final String Password = "password";
    public static final String token = "token";
    public static final String uid = "uid";
    public static final String user_type = "user_type";
    public static final String head_pic = "head_pic";
    public static final String name = "name";
    public static final String sex = "sex";
    public static final String score = "score";
    public static final String balance = "balance";
    public static final String id_no = "id_no";
    /**
     * This value differs from Username's "phone", so saving the user's phone never overwrites the
     * login phone.
     */
    public static final String phone = "user_phone";
    public static final String hx_pass = "hx_pass";
    public static final String kefu = "kefu";
    /**
     * The start and end points each use three keys: a name, a lng and a lat.
     */
    public static final String startName = "startName";
    public static final String startLng = "startLng";
    public static final String startLat = "startLat";
    public static final String endName = "endName";
    public static final String endLng = "endLng";
    public static final String endLat = "endLat";
    public static final String driving_age = "driving_age";
    public static final String car_code = "car_code";
    public static final String car_brand = "car_brand";
    public static final String car_model = "car_model";
    public static final String car_color = "car_color";
    public static final String car_year = "car_year";
    public static final String is_insurance = "is_insurance";
    public static final String xingshi = "xingshi";
    public static final String jiashi = "jiashi";
    public static final String renche = "renche";
    public static final String shangye = "shangye";
    public static final String jiaoqiang = "jiaoqiang";
    public static final String http_type = "http_type";
    public static final String http_url = "http_url";
    public static final String http_map = "http_map";
    public static final String http_result = "http_result";
}
