/*
 * Builds a price-check model from an order detail. config copies the order's flight info into a
 * nested Plane1stFlight. It then fills the inherited fields from the same data: an OTA part, a
 * price part, the session id and static data. getFlight returns null until config has run.
 * Plane1stFlight holds the trip's flight fields and turns the stored trip time into a calendar
 * date string.
 */
package com.quavitia.plane2.bean;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class Plane1stCheckPrice extends Plane1stCheckPriceBase {
	private Plane1stFlight flight;

	public Plane1stFlight getFlight() {
		return flight;
	}

	public void setFlight(Plane1stFlight flight) {
		this.flight = flight;
	}

	/**
	 * Every field is replaced with a fresh object on each call, so a second call discards all
	 * earlier state. The insurance map restarts empty and the message restarts as "". A null data
	 * throws NullPointerException on its first use.
	 */
	@Override
	public void config(NewGetOrderDetailEvent.PlaneOrderDetail data) {

		flight = new Plane1stFlight();
		flight.config(data.getFlightinfo());

		insuranceMap = new HashMap<>();

		msg = "";

		ota = new Plane1stOTA();
		ota.config(data);

		price = new Plane1stPrice();
		price.config(data.getStaticprice());

		sessid = data.getSessid();
		staticdata = data.getStaticdata();

	}

	/**
	 * A non-static inner class, so each instance keeps a reference to, and is created through, its
	 * enclosing Plane1stCheckPrice.
	 */
	public class Plane1stFlight {
		/**
		 * Epoch milliseconds, as getFormatDate passes the value to setTimeInMillis.
		 */
		private long date; // 行程日期
		private String depart;// 出发城市
		private String arrive;// 到达城市
		private String departtime;// 出发时间
		private String arrivetime;//到达时间
		private String departairport;// 出发机场
		private String arriveairport;// 到达机场
		private String departstation;// 出发航站楼
		private String arrivestation;// 到达航站楼
		private String coname;// 航空公司简称
		private String fn;// 航班号
		private String planecode;// 机型代码
		private String seatspacecode;// 舱位代码
		private String seatspace;// 舱位
		/**
		 * config does not copy this field, so it stays null unless setTicket is called.
		 */
		private String ticket;// 可出票数
		private String flighttime;// 飞行时间
		private String flightdistance;// 里程
		private int hasfood;// 可选择配餐
		private List<PlaneFlight2.DuringCity> stops;

		
		public long getDate() {
			return date;
		}

		/**
		 * Copies every flight field from data except ticket. hasfood goes through Integer.valueOf
		 * into an int.
		 */
		public void config(NewGetOrderDetailEvent.Flight data) {
			arrive = data.getArrive();
			arriveairport = data.getArriveairport();
			arrivestation = data.getArrivestation();
			arrivetime = data.getArrivetime();
			coname = data.getConame();
			date = data.getDate();
			depart = data.getDepart();
			departairport = data.getDepartairport();
			departstation = data.getDepartstation();
			departtime = data.getDeparttime();
			flightdistance = data.getFlightdistance();
			flighttime = data.getFlighttime();
			fn = data.getFn();
			hasfood = Integer.valueOf(data.getHasfood());
			planecode = data.getPlanecode();
			seatspace = data.getSeatspace();
			seatspacecode = data.getSeatspacecode();
			stops = data.getStops();

		}

		/**
		 * The calendar only carries the instant. SimpleDateFormat applies its own default time
		 * zone, so the day shown follows the device zone. For example, 0 ms shows as "1970-01-01"
		 * in a UTC+8 zone. A new formatter is made on each call, so no SimpleDateFormat instance
		 * is shared between threads.
		 */
		public String getFormatDate() {
			Calendar tmpcalendar = DateUtils.getCalendar();
			tmpcalendar.setTimeInMillis(date);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			return df.format(tmpcalendar.getTime());
		}

		public void setDate(long date) {
			this.date = date;
		}

		public String getDepart() {
			return depart;
		}

		public void setDepart(String depart) {
			this.depart = depart;
		}

		public String getArrive() {
			return arrive;
		}

		public void setArrive(String arrive) {
			this.arrive = arrive;
		}

		public String getDeparttime() {
			return departtime;
		}

		public void setDeparttime(String departtime) {
			this.departtime = departtime;
		}

		public String getArrivetime() {
			return arrivetime;
		}

		public void setArrivetime(String arrivetime) {
			this.arrivetime = arrivetime;
		}

		public String getDepartairport() {
			return departairport;
		}

		public void setDepartairport(String departairport) {
			this.departairport = departairport;
		}

		public String getArriveairport() {
			return arriveairport;
		}

		public void setArriveairport(String arriveairport) {
			this.arriveairport = arriveairport;
		}

		public String getDepartstation() {
			return departstation;
		}

		public void setDepartstation(String departstation) {
			this.departstation = departstation;
		}

		public String getArrivestation() {
			return arrivestation;
		}

		public void setArrivestation(String arrivestation) {
			this.arrivestation = arrivestation;
		}

		public String getConame() {
			return coname;
		}

		public void setConame(String coname) {
			this.coname = coname;
		}

		public String getFn() {
			return fn;
		}

		public void setFn(String fn) {
			this.fn = fn;
		}

		public String getPlanecode() {
			return planecode;
		}

		public void setPlanecode(String planecode) {
			this.planecode = planecode;
		}

		public String getSeatspacecode() {
			return seatspacecode;
		}

		public void setSeatspacecode(String seatspacecode) {
			this.seatspacecode = seatspacecode;
		}

		public String getSeatspace() {
			return seatspace;
		}

		public void setSeatspace(String seatspace) {
			this.seatspace = seatspace;
		}

		public String getTicket() {
			return ticket;
		}

		public void setTicket(String ticket) {
			this.ticket = ticket;
		}

		public String getFlighttime() {
			return flighttime;
		}

		public void setFlighttime(String flighttime) {
			this.flighttime = flighttime;
		}

		public String getFlightdistance() {
			return flightdistance;
		}

		public void setFlightdistance(String flightdistance) {
			this.flightdistance = flightdistance;
		}

		public int getHasfood() {
			return hasfood;
		}

		public void setHasfood(int hasfood) {
			this.hasfood = hasfood;
		}

		public List<PlaneFlight2.DuringCity> getStops() {
			return stops;
		}

		public void setStops(List<PlaneFlight2.DuringCity> stops) {
			this.stops = stops;
		}

	}

}
