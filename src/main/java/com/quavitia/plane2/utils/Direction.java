package com.quavitia.plane2.utils;

/**
 * 方向
 */
public enum Direction {
  /**
   * Each of the two constants returns its own name from toString.
   */
  FORWARD("FORWARD"), BACKWARD("BACKWARD");

  private String value;
  Direction(String value){
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }
}
