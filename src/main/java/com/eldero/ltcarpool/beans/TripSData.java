/*
 * Holds status, info and one trip whose passenger_list carries TripCBean entries alongside the
 * trip's own text fields.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class TripSData {
    public int status;
    public String info;
    public TripS data;

    public static class TripS {
        public String trip_id, start_address, end_address, start_date, num;
        public ArrayList<TripCBean> passenger_list;
    }
}
