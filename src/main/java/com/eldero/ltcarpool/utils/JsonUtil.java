/*
 * Converts between JSON text and Java objects, using a new Gson instance on every call, and also
 * reads a single field through org.json. The Gson conversions catch every exception and return
 * null instead of throwing, so callers must check for null.
 */
package com.eldero.ltcarpool.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String parseMapToJson(Map<?, ?> map) {

        try {
            Gson gson = new Gson();
            return gson.toJson(map);

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Json to Bean
     */
    public static <T> T parseJsonToBean(String data, Class<T> cls) {
        // A parse failure is logged through LogUtil and returns null.
        Gson gson = new Gson();
        T t = null;
        try {
           
            t = gson.fromJson(data, cls);
        } catch (Exception e) {
            LogUtil.e("JsonUtil", e.getMessage());
        }

        return t;
    }

    public static Map<String, String> parseJsonToMap(String data) {
        Gson gson = new Gson();
        // The TypeToken keeps the generic type so Gson builds a HashMap<String, String>. A value
        // that is a nested object or array makes parsing fail, and null is returned.
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        Map<String, String> map = null;
        try {
            map = gson.fromJson(data, type);

        } catch (Exception e) {

        }

        return map;

    }

    /**
     * type must describe a List, for example one obtained from a TypeToken.
     */
    public static List<?> parseJsonToList(String data, Type type) {
        Gson gson = new Gson();
        List<?> list = null;
        try {
            list = gson.fromJson(data, type);
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Bean to Json
     */
    public static String parseBeanToJson(Object data) {

        try {
            Gson gson = new Gson();
            return gson.toJson(data);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * get the value of a field from json
     */
    public static String getFieldValue(String result, String key) {
        // Returns null for empty input and "" when key appears nowhere in the text. The substring
        // check is loose: for {"a":"key"} and key "key", contains succeeds, getString throws, and
        // null is returned.
        String value = null;
        if (TextUtils.isEmpty(result)) {
            return value;
        }
        // 鉴定是否有该字段
        if (!result.contains(key)) {
            return "";
        }
        try {
            JSONObject jo = new JSONObject(result);
            value = jo.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

}
