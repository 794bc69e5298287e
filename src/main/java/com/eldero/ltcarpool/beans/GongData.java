/*
 * A reply with a list of entries, each holding one content string.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class GongData {
    public int status;
    public String info;
    public ArrayList<GongBean> data;

    public static class GongBean {
        public String content;
    }
}
