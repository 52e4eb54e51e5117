/*
 * Stand-in for Baidu's map search SDK (served by no registry): the address parts of a result.
 */
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
    public String city;
}
