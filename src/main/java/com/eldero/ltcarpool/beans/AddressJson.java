/*
 * Holds one string list, p, and two maps, c and a, each from a string key to a string list.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;
import java.util.Map;

public class AddressJson {
    public ArrayList<String> p;
    public Map<String, ArrayList<String>> c;
    public Map<String, ArrayList<String>> a;
}
