package com.cydelor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over SharedPreferences. Values go by their type (String, Integer, Long, Float,
 * Boolean); a read picks the getter from the type of the default value. Calls without a file name
 * use the "app_data" file, so {@code get(ctx, key, def)} reads what
 * {@code putToSp(ctx, "app_data", key, v)} wrote. A null context falls back to the application
 * context.
 */
public final class SpUtils {

    public static final String FILE_NAME = "app_data";

    private SpUtils() {
    }

    private static SharedPreferences prefs(Context context, String fileName) {
        Context ctx = context != null ? context : AppContextHolder.getContext();
        return ctx.getSharedPreferences(fileName != null ? fileName : FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        putToSp(context, FILE_NAME, key, value);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return getFromSp(context, FILE_NAME, key, defaultValue);
    }

    public static Object getValue(Context context, String key, Object defaultValue) {
        return getFromSp(context, FILE_NAME, key, defaultValue);
    }

    public static Object getValue(Context context, String fileName, String key, Object defaultValue) {
        return getFromSp(context, fileName, key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        putToSp(context, FILE_NAME, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context, FILE_NAME).getString(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        putToSp(context, FILE_NAME, key, value);
    }

    /** A null value removes the key. */
    public static void putToSp(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, fileName).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** A missing key gives the default value. */
    public static Object getFromSp(Context context, String fileName, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context, fileName);
        if (!sp.contains(key)) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        }
        return sp.getAll().get(key);
    }
}
