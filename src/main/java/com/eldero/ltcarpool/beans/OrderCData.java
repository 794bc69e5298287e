/*
 * A reply listing orders. Each order holds its order_id, addresses, start_date and num as strings,
 * and its status as an int.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class OrderCData {
    public int status;
    public String info;
    public ArrayList<OrderCBean> data;

    public static class OrderCBean {
        public String order_id, start_address, end_address, start_date, num;
        public int status;
    }
}
