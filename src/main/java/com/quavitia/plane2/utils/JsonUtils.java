/*
 * Wraps one shared Gson instance in an eagerly created singleton that turns objects into JSON and
 * back.
 */
package com.quavitia.plane2.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {

    private static JsonUtils jsonUtils = new JsonUtils();

    private JsonUtils() {
    }

    public static JsonUtils getInstance() {
        return jsonUtils;
    }

    private static Gson gson = new GsonBuilder().create();

    /**
     * TypeToken keeps the full generic type, so lists and maps parse into their element types.
     */
    public <T> T parse2Object(String jsonStr, TypeToken<T> type) {
        return gson.fromJson(jsonStr, type.getType());
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
