/*
 * A reply whose data is a page object wrapping the message list. Each message has a content text
 * and an add_time string.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class MessageData {
    public int status;
    public String info;
    public Page data;

    public static class Page {
        public ArrayList<MessageBean> list;
    }

    public static class MessageBean {
        public String content, add_time;
    }
}
