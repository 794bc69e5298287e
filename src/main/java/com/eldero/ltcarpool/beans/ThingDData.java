/*
 * A single-item reply that reuses ThingsData.ThingsBean for its data.
 */
package com.eldero.ltcarpool.beans;

public class ThingDData {
    public int status;
    public String info;
    public ThingsData.ThingsBean data;
}
