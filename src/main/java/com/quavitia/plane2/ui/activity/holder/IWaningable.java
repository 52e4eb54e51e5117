/*
 * Declares two no-argument callbacks, isWaning and reset.
 */
package com.quavitia.plane2.ui.activity.holder;

public interface IWaningable {

	public abstract void isWaning();

	public abstract void reset();

}
