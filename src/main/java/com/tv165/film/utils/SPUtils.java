/*
 * Each call fetches the private preferences file named tv165 through App.getContext and reads or
 * writes one string in it.
 */
package com.tv165.film.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tv165.film.App;

/**
 * String settings kept in the app's SharedPreferences.
 */
public class SPUtils {

    private static SharedPreferences preferences() {
        return App.getContext().getSharedPreferences("tv165", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once.
        preferences().edit().putString(key, value).apply();
    }

    /**
     * Null when nothing is stored under key.
     */
    public static String getString(String key) {
        return preferences().getString(key, null);
    }
}
