/*
 * A Serializable wrapper around a string map, so the map can go into an Intent or Bundle. getMap
 * returns the live map, not a copy.
 */
package com.eldero.ltcarpool.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HttpMap implements Serializable {
    public HashMap<String, String> map = new HashMap<String, String>();

    public Map<String, String> getMap() {
        return map;
    }
}
