/*
 * Holds status, info and a list of entries that each pair a start LocationBean with an end
 * LocationBean.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class WaySData {
    public int status;
    public String info;
    public ArrayList<WaySBean> data;

    public static class WaySBean {
        public LocationBean start, end;
    }
}
