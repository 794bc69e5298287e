package com.eldero.ltcarpool.beans;

public class TripCBean {
    public String trip_id, order_id, is_yy, start_address, end_address, start_date, num, money, distance;
    public String uid, nick_name, head_pic, sex, phone, star;
    public int status;
}
