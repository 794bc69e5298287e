/*
 * A reply whose data holds a single integer flag, is_santch_list.
 */
package com.eldero.ltcarpool.beans;

public class FaBuSData {
    public int status;
    public String info;
    public FaBuS data;

    public static class FaBuS {
        public int is_santch_list;
    }
}
