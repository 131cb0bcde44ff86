/*
 * Keeps one process-wide Gson in an eagerly built singleton, and getBean turns JSON into the given
 * class, logging any JsonParseException or IllegalStateException through ExceptionLogger and
 * returning null, as it also does for null input.
 */
package com.raldalix.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * One shared plain Gson.
 */
public class XJsonUtils {

    private static final XJsonUtils instance = new XJsonUtils();
    private final Gson gson = new Gson();

    private XJsonUtils() {
    }

    public static XJsonUtils getInstance() {
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * null for null or malformed JSON.
     */
    public <T> T getBean(String json, Class<T> type) {
        if (json == null) return null;
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            ExceptionLogger.log(e, "XJsonUtils");
            return null;
        }
    }
}
