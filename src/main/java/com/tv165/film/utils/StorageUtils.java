/*
 * The whole list lives as one JSON string, so every append reads, parses, extends and rewrites all
 * of it.
 */
package com.tv165.film.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tv165.film.bean.SPBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The download list, kept as JSON through SPUtils so that it lasts across launches.
 */
public class StorageUtils {

    private static final Gson GSON = new Gson();

    /**
     * The stored list, or null when none is stored.
     */
    public static List<SPBean> get(String key) {
        String json = SPUtils.getString(key);
        if (json == null) {
            return null;
        }
        // The TypeToken gives Gson the element type; without it the list would hold maps, not
        // SPBean objects.
        return GSON.fromJson(json, new TypeToken<List<SPBean>>() {}.getType());
    }

    public static void put(String key, List<SPBean> list) {
        SPUtils.put(key, GSON.toJson(list));
    }

    /**
     * Appends one new entry, not ticked for deletion.
     */
    public static void put(String key, String frimName, String number, String imageUrl, String videoUrl, String status, String downloadFileName) {
        List<SPBean> list = get(key);
        // When nothing is stored yet, the first entry starts a new list.
        if (list == null) {
            list = new ArrayList<>();
        }
        // There is no duplicate check: an entry for a video already in the list is added again.
        list.add(new SPBean(frimName, number, imageUrl, videoUrl, status, false, downloadFileName));
        put(key, list);
    }
}
