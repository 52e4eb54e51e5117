/*
 * Subclass of Plane3stCheckPriceEvent with no members; only its type differs.
 */
package com.quavitia.plane2.eventbus;

public class Plane3stWXCheckPriceEvent extends Plane3stCheckPriceEvent {
}
