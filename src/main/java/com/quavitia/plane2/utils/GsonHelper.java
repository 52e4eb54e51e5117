/*
 * Wraps one shared Gson, built once in a static block, behind a singleton. fromJson takes a
 * TypeToken so that generic types keep their element types, and parse errors reach the caller
 * unhandled.
 */
package com.quavitia.plane2.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * Gson帮助类,解析是否正常由上次调用者处理
 */
public class GsonHelper {
  private static GsonHelper INSTANCE = new GsonHelper();
  private static Gson gson;

  static {
    gson = new GsonBuilder().create();
  }

  private GsonHelper() {

  }

  public static GsonHelper getInstance() {
    return INSTANCE;
  }

  public <T> T fromJson(String json, TypeToken<T> clazz) {
    return gson.fromJson(json, clazz.getType());
  }

  public String toJson(Object obj) {
    return gson.toJson(obj);
  }
}
