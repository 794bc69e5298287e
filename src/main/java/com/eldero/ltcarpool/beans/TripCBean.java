/*
 * One trip row as TripSAdatper binds it. Every field is a string except the int status.
 */
package com.eldero.ltcarpool.beans;

public class TripCBean {
    public String trip_id, start_address, end_address, start_date, num, nick_name, head_pic, sex, phone, star;
    public int status;
}
