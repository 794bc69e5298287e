/*
 * Holds a trip's fields plus profile and car fields; only status is numeric.
 */
package com.eldero.ltcarpool.beans;

public class TripSBean {
    public String trip_id, start_address, end_address, start_date, num;
    public String head_pic, sex, nick_name, star, car_model, car_code;
    public int status;
}
