/*
 * Abstract serializable record of one flight offer: cabin name and code, flight number, airline,
 * departure and arrival date, time, city and airport, plane type, on-time rate, meals, code-share
 * data and stops. Its members are private fields with getters and setters that store and return
 * values unchanged, with no checks and no conversion. Dates, times and the on-time rate therefore
 * stay in whatever string form the caller supplies. Being abstract, it can only be created through
 * a subclass.
 */
package com.quavitia.plane2.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 航班信息单元的Model类
 *
 */
public abstract class FlightModel implements Serializable {
	
	/**
	 * 舱位等级
	 */
	private String cabinName;

	/**
	 * 舱位等级编码
	 */
	private String cabinCode;
	
	/**
	 * 飞机班次
	 */
	private String fn;

	/**
	 * 航空公司
	 */
	private AirCompanyModel airCompany;

	/**
	 * 出发日期
	 */
	private String departDate;

	/**
	 * 出发时间
	 */
	private String departTime;

	/**
	 * 到达日期
	 */
	private String arriveDate;

	/**
	 * 到达时间
	 */
	private String arriveTime;

	/**
	 * 出发城市
	 */
	private CityModel departCity;

	/**
	 * 到达城市
	 */
	private CityModel arriveCity;

	/**
	 * 出发机场
	 */
	private AirportModel departAirport;

	/**
	 * 到达机场
	 */
	private AirportModel arriveAirport;

	/**
	 * 机型名称
	 */
	private String planeTypeName;

	/**
	 * 机型编号
	 */
	private String planeTypeCode;

	/**
	 * 准点率
	 */
	private String timeRate;

	/**
	 * true-有餐 false-没有餐
	 */
	private boolean hasMeals;

	/**
	 * 是否有共享航班
	 */
	private boolean isShared;

	/**
	 * 共享航班
	 */
	private String shareFn;

	/**
	 * 经停次数（0：直飞航班 n：享有n个经停航班）
	 */
	private int stopTimes;

	/**
	 * 经停城市列表
	 */
	private ArrayList<CityDuringModel> stopCities;

	/**
	 * fn holds the flight number as a string, stored without any format check.
	 */
	public String getFn() {
		return fn;
	}

	public void setFn(String fn) {
		this.fn = fn;
	}

	public AirCompanyModel getAirCompany() {
		return airCompany;
	}

	public void setAirCompany(AirCompanyModel airCompany) {
		this.airCompany = airCompany;
	}

	public String getDepartDate() {
		return departDate;
	}

	public void setDepartDate(String departDate) {
		this.departDate = departDate;
	}

	public String getDepartTime() {
		return departTime;
	}

	public void setDepartTime(String departTime) {
		this.departTime = departTime;
	}

	public String getArriveDate() {
		return arriveDate;
	}

	public void setArriveDate(String arriveDate) {
		this.arriveDate = arriveDate;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public CityModel getDepartCity() {
		return departCity;
	}

	public void setDepartCity(CityModel departCity) {
		this.departCity = departCity;
	}

	public CityModel getArriveCity() {
		return arriveCity;
	}

	public void setArriveCity(CityModel arriveCity) {
		this.arriveCity = arriveCity;
	}

	public AirportModel getDepartAirport() {
		return departAirport;
	}

	public void setDepartAirport(AirportModel departAirport) {
		this.departAirport = departAirport;
	}

	public AirportModel getArriveAirport() {
		return arriveAirport;
	}

	public void setArriveAirport(AirportModel arriveAirport) {
		this.arriveAirport = arriveAirport;
	}

	public String getPlaneTypeName() {
		return planeTypeName;
	}

	public void setPlaneTypeName(String planeTypeName) {
		this.planeTypeName = planeTypeName;
	}

	public String getPlaneTypeCode() {
		return planeTypeCode;
	}

	public void setPlaneTypeCode(String planeTypeCode) {
		this.planeTypeCode = planeTypeCode;
	}

	public String getTimeRate() {
		return timeRate;
	}

	public void setTimeRate(String timeRate) {
		this.timeRate = timeRate;
	}

	public boolean isHasMeals() {
		return hasMeals;
	}

	public void setHasMeals(boolean hasMeals) {
		this.hasMeals = hasMeals;
	}

	/**
	 * The boolean getter is named isShared while its setter is setIsShared, unlike the isHasMeals
	 * and setHasMeals pair.
	 */
	public boolean isShared() {
		return isShared;
	}

	public void setIsShared(boolean isShared) {
		this.isShared = isShared;
	}

	public String getShareFn() {
		return shareFn;
	}

	public void setShareFn(String shareFn) {
		this.shareFn = shareFn;
	}

	/**
	 * Nothing ties stopTimes to stopCities: 0 marks a direct flight per the field's note, but the
	 * count and the list are set separately and can disagree.
	 */
	public int getStopTimes() {
		return stopTimes;
	}

	public void setStopTimes(int stopTimes) {
		this.stopTimes = stopTimes;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller also change this model; it is
	 * null until set.
	 */
	public ArrayList<CityDuringModel> getStopCities() {
		return stopCities;
	}

	/**
	 * Keeps the caller's list, not a copy.
	 */
	public void setStopCities(ArrayList<CityDuringModel> stopCities) {
		this.stopCities = stopCities;
	}

	public String getCabinName() {
		return cabinName;
	}

	public void setCabinName(String cabinName) {
		this.cabinName = cabinName;
	}

	public String getCabinCode() {
		return cabinCode;
	}

	public void setCabinCode(String cabinCode) {
		this.cabinCode = cabinCode;
	}
}
