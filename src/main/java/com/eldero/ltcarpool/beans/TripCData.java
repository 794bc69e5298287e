/*
 * Holds a status code, an info text and a page of trip summaries whose is_end_page flag marks the
 * last page.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class TripCData {
    public int status;
    public String info;
    public Page data;

    public static class Page {
        public boolean is_end_page;
        public ArrayList<TripListBean> list;
    }

    public static class TripListBean {
        public String trip_id, sex, start_address, end_address, start_date, money;
    }
}
