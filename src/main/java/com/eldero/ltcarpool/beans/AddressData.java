/*
 * A reply holding one address. The inner bean is Serializable, so it can be put into an Intent or
 * Bundle.
 */
package com.eldero.ltcarpool.beans;

import java.io.Serializable;

public class AddressData {
    public int status;
    public String info;
    public AddressBean data;

    public static class AddressBean implements Serializable {
        public String name, area, address, phone;
    }
}
