/*
 * A reply with banner entries, each carrying only a pic string.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class BannerData {
    public int status;
    public String info;
    public ArrayList<BannerBean> data;

    public static class BannerBean {
        public String pic;
    }
}
