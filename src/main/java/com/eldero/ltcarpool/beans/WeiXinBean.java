/*
 * Holds a single openid string and no other state.
 */
package com.eldero.ltcarpool.beans;

public class WeiXinBean {
    public String openid;
}
