/*
 * Airport list item that can also act as a section header with a title and an uppercase first
 * letter. Its pinyin, city, code, cy and name accessors all go to a wrapped PlaneAirport2, not to
 * the fields it inherits.
 */
package com.quavitia.plane2.bean;

import com.j256.ormlite.table.DatabaseTable;
import com.quavitia.apps.StringUtils;

@DatabaseTable(tableName = "airports")
public class PlaneAirport2Select extends PlaneAirport2 {
	private String title;
	private String headZimu;
	private boolean isTitle;
	public boolean isFindAirport =false;

	/**
	 * Starts as a fresh airport so the accessors work right after the no-argument constructor; the
	 * bean constructor stores the given object itself, so setters change the caller's airport.
	 */
	private PlaneAirport2 airport = new PlaneAirport2();

	public PlaneAirport2Select() {

	}

	public PlaneAirport2Select(PlaneAirport2 bean) {
		this.airport = bean;
	}

	/**
	 * Computed once from the pinyin and then cached: pinyin "beijing" gives "B"; a later pinyin
	 * change does not update it unless it is first set to null.
	 */
	public String getHeadZimu() {

		if (headZimu == null && (!StringUtils.isEmpty(getPinyin()))) {
			if (getPinyin().length() > 0) {
				headZimu = getPinyin().substring(0, 1).toUpperCase();
			}
		}
		return headZimu;
	}

	public void setHeadZimu(String headZimu) {
		this.headZimu = headZimu;
	}

	public boolean isTitle() {
		return isTitle;
	}

	public void setIsTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAirport(PlaneAirport2 airport) {
		this.airport = airport;
	}

	public PlaneAirport2 getAirport() {
		return airport;
	}

	/**
	 * These overrides write to the wrapped airport, leaving the inherited fields untouched, and
	 * the getters below read back from the same wrapped object.
	 */
	@Override
	public void setPinyin(String pinyin) {
		airport.setPinyin(pinyin);
	}

	@Override
	public void setCity(String city) {
		airport.setCity(city);
	}

	@Override
	public void setCode(String code) {
		airport.setCode(code);
	}

	@Override
	public void setCy(int cy) {
		airport.setCy(cy);
	}

	@Override
	public void setName(String name) {
		airport.setName(name);
	}

	@Override
	public String getPinyin() {
		return airport.getPinyin();
	}

	@Override
	public String getCity() {
		return airport.getCity();
	}

	@Override
	public String getCode() {
		return airport.getCode();
	}

	@Override
	public int getCy() {
		return airport.getCy();
	}

	@Override
	public String getName() {
		return airport.getName();
	}

}
