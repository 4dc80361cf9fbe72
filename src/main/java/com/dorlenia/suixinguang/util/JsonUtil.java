package com.dorlenia.suixinguang.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each getter swallows JSONException and returns a fixed default ("", 0, false, 0.0), so a missing
 * or unconvertible key looks the same as a stored default. A null jo is not caught and throws
 * NullPointerException.
 */
public class JsonUtil {
    public static String getString(JSONObject jo, String key) {
        String result = "";
        try {
            result = jo.getString(key);
        } catch (JSONException ex) {
            // missing or mistyped key: keep the default
        }
        return result;
    }

    public static int getInt(JSONObject jo, String key) {
        int result = 0;
        try {
            result = jo.getInt(key);
        } catch (JSONException ex) {
            // missing or mistyped key: keep the default
        }
        return result;
    }

    public static boolean getBoolean(JSONObject jo, String key) {
        boolean result = false;
        try {
            result = jo.getBoolean(key);
        } catch (JSONException ex) {
            // missing or mistyped key: keep the default
        }
        return result;
    };

    public static double getDouble(JSONObject jo, String key) {
        double result = 0.0;
        try {
            result = jo.getDouble(key);
        } catch (JSONException ex) {
            // missing or mistyped key: keep the default
        }
        return result;
    }

}
