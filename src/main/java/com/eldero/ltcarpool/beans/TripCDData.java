/*
 * A reservation detail reply: the trip's money, addresses, start_date, num and status, plus a
 * passenger_list of TripCDBean rows that YuYueCDAdatper binds. There, each row's int status
 * chooses its buttons, and star must be empty or numeric.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class TripCDData {
    public int status;
    public String info;
    public TripCD data;

    public static class TripCD {
        public String money, start_address, end_address, start_date, num;
        public int status;
        public ArrayList<TripCDBean> passenger_list;
    }

    public static class TripCDBean {
        public int status;
        public String trip_id, sex, start, star, head_pic, nick_name, start_address, end_address, start_date;
        public String num, car_model, car_code, phone;
    }
}
