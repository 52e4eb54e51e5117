/*
 * City model whose two constructors pass code and name, or name alone, to CityModel and then set
 * type 1.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;

public class CityDomesticModel extends CityModel implements Serializable {

	public CityDomesticModel(String code, String name) {
		super(code, name);
		setType(1);
	}

	public CityDomesticModel(String name) {
		super(name);
		setType(1);
	}

}
