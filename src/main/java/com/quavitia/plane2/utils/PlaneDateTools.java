/*
 * Declares an empty class with no fields or methods.
 */
package com.quavitia.plane2.utils;

public class PlaneDateTools {

}
