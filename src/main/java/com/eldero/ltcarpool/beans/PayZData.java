/*
 * A reply whose data carries a single order_string.
 */
package com.eldero.ltcarpool.beans;

public class PayZData {
    public int status;
    public String info;
    public PayZ data;

    public static class PayZ {
        public String order_string;
    }
}
