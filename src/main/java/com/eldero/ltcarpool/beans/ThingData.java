/*
 * A paged reply: list holds the items and is_end_page marks the last page. Every item field, score
 * and num included, is a string.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class ThingData {
    public int status;
    public String info;
    public Thing data;

    public static class Thing {
        public boolean is_end_page;
        public ArrayList<ThingBean> list;
    }

    public static class ThingBean {
        public String logo, description, score, num, name, phone, address;
    }
}
