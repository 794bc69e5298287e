/*
 * A login reply. AppBean.putLoginData saves LoginBean's fields and its nested LoginCar; car_info
 * may be null, and then no car fields are saved.
 */
package com.eldero.ltcarpool.beans;

public class LoginData {
    public int status;
    public String info;
    public LoginBean data;

    public static class LoginBean {
        public String token, uid, user_type, name, sex, score, balance, head_pic, id_no, phone, hx_pass;
        public LoginCar car_info;
    }

    public static class LoginCar {
        public String driving_age, car_code, car_brand, car_model, car_color, car_year, is_insurance;
        public String xingshizheng_pic, jiashizheng_pic, renche_pic, shangyebaoxian_pic, jiaoqiangbaoxian_pic;
    }
}
