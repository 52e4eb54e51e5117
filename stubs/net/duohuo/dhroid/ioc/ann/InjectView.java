/*
 * Stand-in for dhroid's InjectView annotation (the dhroid library is served by no registry).
 * Marks a field that InjectUtil sets to the view with the given id; click names a method of the
 * same object, taking a View or nothing, that becomes the view's click listener.
 */
package net.duohuo.dhroid.ioc.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int id();

    String click() default "";
}
