/*
 * Abstract base class with no fields or methods of its own; PlaneBean extends it.
 */
package com.quavitia.model.plane.bean;

public abstract class PlaneBaseBean 
{

	public PlaneBaseBean()
	{
		super();
	}

}
