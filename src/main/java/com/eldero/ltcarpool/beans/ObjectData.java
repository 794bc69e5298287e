/*
 * A reply with only status and info, the same shape as DataData.
 */
package com.eldero.ltcarpool.beans;

public class ObjectData {
    public int status;
    public String info;
}
