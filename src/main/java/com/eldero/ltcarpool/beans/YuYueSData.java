/*
 * Holds status, info and a page of TripCBean entries, with is_end_page marking the last page.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class YuYueSData {
    public int status;
    public String info;
    public Page data;

    public static class Page {
        public boolean is_end_page;
        public ArrayList<TripCBean> list;
    }
}
