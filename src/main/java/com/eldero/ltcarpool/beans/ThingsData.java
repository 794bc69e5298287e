/*
 * A paged reply of items whose fields are all strings; is_end_page marks the last page. ThingDData
 * reuses ThingsBean for a single item.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class ThingsData {
    public int status;
    public String info;
    public Things data;

    public static class Things {
        public boolean is_end_page;
        public ArrayList<ThingsBean> list;
    }

    public static class ThingsBean {
        public String id, cover_img, title, sale_num, score, content;
    }
}
