/*
 * Has no fields: an instance carries nothing beyond its type.
 */
package com.quavitia.plane2.eventbus;

public class BaiDuLocaltionEvent {

}
