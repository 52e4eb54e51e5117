package com.quavitia.plane2.utils;

/**
 * 请求API类型
 */
public enum ApiType {
  /**
   * Names the backend a request targets, and each toString equals its constant name, so valueOf
   * reverses it.
   */
  MAIN("MAIN"), CASHIER("CASHIER");

  private String value;
  ApiType(String value){
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }
}
