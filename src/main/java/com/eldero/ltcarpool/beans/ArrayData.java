/*
 * A generic reply whose data list is untyped; TripSAdatper reads only its status and info.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class ArrayData {
    public int status;
    public String info;
    public ArrayList<Object> data;
}
