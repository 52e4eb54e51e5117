/*
 * Stand-in for dhroid's Injector (the dhroid library is served by no registry).
 * Sets the annotated view fields of an object; see InjectUtil.
 */
package net.duohuo.dhroid.ioc;

public class Injector {
    public static void inject(Object target) {
        InjectUtil.inject(target);
    }
}
