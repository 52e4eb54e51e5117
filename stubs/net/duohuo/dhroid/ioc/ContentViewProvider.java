/*
 * Stand-in for dhroid's ContentViewProvider (the dhroid library is served by no registry).
 * Gives Injector the view to look ids up in.
 */
package net.duohuo.dhroid.ioc;

import android.view.View;

public interface ContentViewProvider {
    View getContentView();
}
