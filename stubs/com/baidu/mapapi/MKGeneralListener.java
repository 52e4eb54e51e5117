/*
 * Stand-in for Baidu's map SDK (served by no registry): the engine listener type that
 * BMapManager.init takes; the stand-in reports nothing to it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
