/*
 * Concrete subclass that adds nothing to PlaneBaseBean; constructing it only runs the base
 * constructor.
 */
package com.quavitia.model.plane.bean;

public class PlaneBean extends PlaneBaseBean {

	public PlaneBean() {
		super();
	}

}
