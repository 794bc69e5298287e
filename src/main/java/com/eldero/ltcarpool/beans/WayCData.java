/*
 * Holds status, info and, as data, a list of LocationBean entries.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class WayCData {
    public int status;
    public String info;
    public ArrayList<LocationBean> data;
}
