/*
 * An order detail with the user's own trip as a TripSBean and the matched trips as a list of
 * TripCBean rows.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class OrderSDData {
    public int status;
    public String info;
    public OrderSDBean data;

    public static class OrderSDBean {
        public TripSBean mytrip_info;
        public ArrayList<TripCBean> trip_info_list;
    }
}
