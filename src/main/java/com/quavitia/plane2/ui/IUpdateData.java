/*
 * Lets a view receive a replacement item list and whether to animate the change.
 */
package com.quavitia.plane2.ui;

import java.util.ArrayList;

public interface IUpdateData<T> {
    public void setData(ArrayList<T> list,boolean needAnimation);
}
