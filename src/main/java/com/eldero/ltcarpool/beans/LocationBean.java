/*
 * A place with a name, an address text and coordinates kept as lng and lat strings, not doubles.
 */
package com.eldero.ltcarpool.beans;

public class LocationBean {
    public String name, lng, lat, add;
}
