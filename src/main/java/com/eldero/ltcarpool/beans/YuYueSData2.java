/*
 * Holds status, info and an unpaged list of TripCBean entries.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class YuYueSData2 {
    public int status;
    public String info;
    public ArrayList<TripCBean> data;
}
