/*
 * Stand-in for dhroid's ViewInject annotation (the dhroid library is served by no registry).
 * Marks a field that Injector/InjectUtil sets to the view with the given id.
 */
package net.duohuo.dhroid.ioc.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int id();
}
