/*
 * An order detail pairing the user's own trip, as a TripCBean, with the other side's trip, as a
 * TripSBean.
 */
package com.eldero.ltcarpool.beans;

public class OrderCDData {
    public int status;
    public String info;
    public OrderCDBean data;

    public static class OrderCDBean {
        public TripCBean mytrip_info;
        public TripSBean othertrip_info;
    }
}
