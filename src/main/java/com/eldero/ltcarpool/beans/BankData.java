/*
 * A reply listing banks, each with id, name and ico strings.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class BankData {
    public int status;
    public String info;
    public ArrayList<BankBean> data;

    public static class BankBean {
        public String id, name, ico;
    }
}
