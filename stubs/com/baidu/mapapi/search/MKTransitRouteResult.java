/*
 * Stand-in for Baidu's map search SDK (served by no registry): a result type MKSearchListener
 * names; the stand-in MKSearch never produces one.
 */
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
