/*
 * A reply with only status and info, and no data payload.
 */
package com.eldero.ltcarpool.beans;

public class DataData {
    public int status;
    public String info;
}
