/*
 * One entry: a display name paired with an int icon value.
 */
package com.eldero.ltcarpool.beans;

public class HomeBean {
    public String name;
    public int icon;
}
