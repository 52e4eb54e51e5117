/*
 * Stand-in for dhroid's ContentView (the dhroid library is served by no registry).
 * An object that is no activity, fragment or view hands InjectUtil the view to look ids up in.
 */
package net.duohuo.dhroid.ioc;

import android.view.View;

public interface ContentView {
    View getContentView();
}
