/*
 * Stand-in for dhroid's InjectUtil (the dhroid library is served by no registry).
 * Sets each field annotated with @InjectView or @ViewInject (in the object's class and its
 * superclasses) to the view found by id in the object's views: an activity's window, a
 * fragment's view, a view itself, or a ContentView/ContentViewProvider's content view. An
 * @InjectView click names a method of the object that becomes the view's click listener.
 */
package net.duohuo.dhroid.ioc;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.duohuo.dhroid.ioc.ann.InjectView;
import net.duohuo.dhroid.ioc.ann.ViewInject;

public class InjectUtil {

    public static void inject(Object target) {
        inject(target, true);
    }

    /** With injectViews false nothing is looked up (the fields keep the views already set). */
    public static void inject(Object target, boolean injectViews) {
        if (target == null || !injectViews) return;
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getName().startsWith("android.")) break;
            for (Field field : c.getDeclaredFields()) {
                int id;
                String click = "";
                InjectView iv = field.getAnnotation(InjectView.class);
                ViewInject vi = field.getAnnotation(ViewInject.class);
                if (iv != null) {
                    id = iv.id();
                    click = iv.click();
                } else if (vi != null) {
                    id = vi.id();
                } else {
                    continue;
                }
                View view = findView(target, id);
                if (view == null) continue;
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (click.length() > 0) {
                    view.setOnClickListener(clickListener(target, click));
                }
            }
        }
    }

    private static View findView(Object target, int id) {
        View root = null;
        if (target instanceof Activity) {
            return ((Activity) target).findViewById(id);
        } else if (target instanceof Dialog) {
            return ((Dialog) target).findViewById(id);
        } else if (target instanceof ContentView) {
            root = ((ContentView) target).getContentView();
        } else if (target instanceof ContentViewProvider) {
            root = ((ContentViewProvider) target).getContentView();
        } else if (target instanceof android.support.v4.app.Fragment) {
            root = ((android.support.v4.app.Fragment) target).getView();
        } else if (target instanceof android.app.Fragment) {
            root = ((android.app.Fragment) target).getView();
        } else if (target instanceof View) {
            root = (View) target;
        }
        return root == null ? null : root.findViewById(id);
    }

    private static View.OnClickListener clickListener(final Object target, String name) {
        Method withView = null;
        Method plain = null;
        for (Class<?> c = target.getClass(); c != null && withView == null && plain == null; c = c.getSuperclass()) {
            try {
                withView = c.getDeclaredMethod(name, View.class);
            } catch (NoSuchMethodException e) {
                try {
                    plain = c.getDeclaredMethod(name);
                } catch (NoSuchMethodException e2) {
                    // look in the superclass
                }
            }
        }
        if (withView == null && plain == null) {
            throw new IllegalArgumentException("no click method " + name + " in " + target.getClass().getName());
        }
        final Method method = withView != null ? withView : plain;
        method.setAccessible(true);
        return new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (method.getParameterTypes().length == 1) method.invoke(target, v);
                    else method.invoke(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }
}
