/*
 * Models a round-trip flight for Gson mapping. The JSON objects "forward" and "backward" become
 * two PlaneRoundFlight2Segment instances, while the other flight data stay in fields inherited
 * from PlaneFlight2. Each segment exposes its codes through RoundFlightInfo. It turns airline and
 * airport codes into short names on demand by looking them up in the CacheDao obtained from
 * ModuleRegistry, and keeps each name it finds in a field. The copy constructor and the
 * newInstance factories build a new outer object that shares the source's segment objects.
 */
package com.quavitia.plane2.bean.round;

import com.google.gson.annotations.SerializedName;
import com.quavitia.plane2.bean.PlaneAirlines2;
import com.quavitia.plane2.bean.PlaneAirport2;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.common.round.RoundFlightInfo;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.db.CacheDao;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaneRoundFlight2 extends PlaneFlight2 {

	private static final long serialVersionUID = 8879862059798439006L;
	public class PlaneRoundFlight2Segment implements RoundFlightInfo,
			Serializable {
		private static final long serialVersionUID = -5168372665982589329L;

		@SerializedName(value = "flightno")
		private String flightNo;

		@SerializedName(value = "seatspace")
		private String seatSpace;

		private String cb;

		@SerializedName(value = "departstation")
		private String departStation;

		@SerializedName(value = "departairport")
		private String departAirport;

		@SerializedName(value = "departtime")
		private String departTime;

		@SerializedName(value = "arrivestation")
		private String arriveStation;

		@SerializedName(value = "arriveairport")
		private String arriveAirport;

		@SerializedName(value = "arrivetime")
		private String arriveTime;

		@SerializedName(value = "planetype")
		private String planeType;

		private String company;

		private String image;

		@SerializedName(value = "planecode")
		private String planeCode;

		@SerializedName(value = "stoptimes")
		private int stopTimes;

		@SerializedName(value = "isshared")
		private int isShared;

		@SerializedName(value = "ismeals")
		private String isMeals;
		@SerializedName(value = "sharefn")
		private String shareFn;

		@SerializedName(value="punctualrate")
		private int punctualRate;

		// Lazily resolved display names
		private String companyName;
		/**
		 * These three fields are not transient, so once filled they are also written when a
		 * segment is serialized.
		 */
		private String departAirportName;
		private String arriveAirportName;

		/**
		 * Returns the same String as getShareFn_2, typed as CharSequence. The matching setter is
		 * setShareFn.
		 */
		public CharSequence getShareFn() {
			return getShareFn_2();
		}

		@Override
		public String getFlightNo() {
			return flightNo;
		}

		public void setFlightNo(String flightNo) {
			this.flightNo = flightNo;
		}

		public String getSeatSpace() {
			return seatSpace;
		}

		public void setSeatSpace(String seatSpace) {
			this.seatSpace = seatSpace;
		}

		public String getCb() {
			return cb;
		}

		public void setCb(String cb) {
			this.cb = cb;
		}

		@Override
		public String getDepartStation() {
			return departStation;
		}

		public void setDepartStation(String departStation) {
			this.departStation = departStation;
		}

		public String getDepartAirport() {
			return departAirport;
		}

		public void setDepartAirport(String departAirport) {
			this.departAirport = departAirport;
		}

		@Override
		public String getDepartTime() {
			return departTime;
		}

		public void setDepartTime(String departTime) {
			this.departTime = departTime;
		}

		@Override
		public String getArriveStation() {
			return arriveStation;
		}

		public void setArriveStation(String arriveStation) {
			this.arriveStation = arriveStation;
		}

		public String getArriveAirport() {
			return arriveAirport;
		}

		public void setArriveAirport(String arriveAirport) {
			this.arriveAirport = arriveAirport;
		}

		@Override
		public String getArriveTime() {
			return arriveTime;
		}

		public void setArriveTime(String arriveTime) {
			this.arriveTime = arriveTime;
		}

		@Override
		public String getPlaneType() {
			return planeType;
		}

		public void setPlaneType(String planeType) {
			this.planeType = planeType;
		}

		public String getCompany() {
			return company;
		}

		public void setCompany(String company) {
			this.company = company;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public int getStopTimes() {
			return stopTimes;
		}

		public void setStopTimes(int stopTimes) {
			this.stopTimes = stopTimes;
		}

		public int getIsShared() {
			return isShared;
		}

		public void setIsShared(int isShared) {
			this.isShared = isShared;
		}

		public String getShareFn_2() {
			return shareFn;
		}

		public void setShareFn(String shareFn) {
			this.shareFn = shareFn;
		}

		@Override
		public String getIsMeals() {
			return isMeals;
		}

		public void setIsMeals(String isMeals) {
			this.isMeals = isMeals;
		}

		/**
		 * Set only from outside, and getStops returns this same list object.
		 */
		private ArrayList<DuringCity> stops;

		@Override
		public ArrayList<DuringCity> getStops() {
			return stops;
		}

		public void setStops(ArrayList<DuringCity> stops) {
			this.stops = stops;
		}

		@Override
		public int getPunctualRate() {
			return punctualRate;
		}

		public void setPunctualRate(int punctualRate) {
			this.punctualRate = punctualRate;
		}

		@Override
		public String getPlaneCode() {
			return planeCode;
		}

		public void setPlaneCode(String planeCode) {
			this.planeCode = planeCode;
		}

		/**
		 * The name is looked up once and then cached. Changing company later through setCompany
		 * does not clear it, so the old name stays.
		 */
		@Override
		public String getCompanyName() {
			if (companyName == null) {
				CacheDao cacheDao = ModuleRegistry
						.getModule(CacheDao.class);
				// With no CacheDao registered, null is returned and nothing is cached, so the next
				// call tries the lookup again.
				if (cacheDao != null) {
					try {
						companyName = cacheDao.find(
								CacheDao.TABLE_AIRLINE,
								PlaneAirlines2.class, company)
								.getShortname();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return companyName;
		}

		@Override
		public String getDepartAirportName() {
			// Uses the same pattern as getCompanyName, keyed by departAirport in TABLE_AIRPORT. A
			// later setDepartAirport does not refresh a cached name.
			if (departAirportName == null) {
				CacheDao cacheDao = ModuleRegistry
						.getModule(CacheDao.class);
				if (cacheDao != null) {
					try {
						departAirportName = cacheDao.find(
								CacheDao.TABLE_AIRPORT,
								PlaneAirport2.class, departAirport)
								.getShortname();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return departAirportName;
		}

		@Override
		public String getArriveAirportName() {
			// Uses the same pattern as getCompanyName, keyed by arriveAirport in TABLE_AIRPORT. A
			// later setArriveAirport does not refresh a cached name.
			if (arriveAirportName == null) {
				CacheDao cacheDao = ModuleRegistry
						.getModule(CacheDao.class);
				if (cacheDao != null) {
					try {
						arriveAirportName = cacheDao.find(
								CacheDao.TABLE_AIRPORT,
								PlaneAirport2.class, arriveAirport)
								.getShortname();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return arriveAirportName;
		}
	}

	private String timegroup;

	@SerializedName(value = "forward")
	private PlaneRoundFlight2Segment forwardSegment;

	@SerializedName(value = "backward")
	private PlaneRoundFlight2Segment backwardSegment;

	/**
	 * goDate, backDate, depart and arrive are set only through their setters. The copy constructor
	 * leaves them null.
	 */
	private String goDate;

	private String backDate;

	private PlaneCity2 depart;

	private PlaneCity2 arrive;
	
	public PlaneRoundFlight2(){
		
	}
	
	/**
	 * Copies the segments by reference, so editing a segment of the copy also changes the source.
	 * The remaining values go through the inherited setters, and hasMeals is turned into a flag
	 * where true becomes 1 and false becomes 0.
	 */
	public PlaneRoundFlight2(PlaneRoundFlight2 flight) {
		this.forwardSegment = flight.getForwardSegment();
		this.backwardSegment = flight.getBackwardSegment();
		this.timegroup = flight.getTimegroup();
		this.setaAirport(flight.getaAirport());
		this.setaStation(flight.getaStation());
		this.setaTime(flight.getaTime());
		this.setsAirport(flight.getsAirport());
		this.setsStation(flight.getsStation());
		this.setsTime(flight.getsTime());
		this.setShareFn(flight.getShareFn());
		this.setCo(flight.getCo());
		this.setDis(flight.getDis());
		this.setFn(flight.getFn());
		this.setPlaneCode(flight.getPlaneCode());
		this.setPlaneType(flight.getPlaneType());
		this.setPunctualRate(flight.getPunctualRate());
		this.setStops(flight.getStops());
		this.setStopTimes(flight.getStopTimes());
		this.setHasMeals(flight.hasMeals() ? 1 : 0);
	}

	/**
	 * Both factories only call the matching constructor and add no other setup.
	 */
	public static PlaneRoundFlight2 newInstance() {
		return new PlaneRoundFlight2();
	}

	public static PlaneRoundFlight2 newInstance(PlaneRoundFlight2 flight){
		return new PlaneRoundFlight2(flight);
	}

	public String getTimegroup() {
		return timegroup;
	}

	public void setTimegroup(String timegroup) {
		this.timegroup = timegroup;
	}

	public PlaneRoundFlight2Segment getForwardSegment() {
		return forwardSegment;
	}

	public void setForwardSegment(PlaneRoundFlight2Segment forwardSegment) {
		this.forwardSegment = forwardSegment;
	}

	public PlaneRoundFlight2Segment getBackwardSegment() {
		return backwardSegment;
	}

	public void setBackwardSegment(PlaneRoundFlight2Segment backwardSegment) {
		this.backwardSegment = backwardSegment;
	}

	public String getGoDate() {
		return goDate;
	}

	public void setGoDate(String goDate) {
		this.goDate = goDate;
	}

	public String getBackDate() {
		return backDate;
	}

	public void setBackDate(String backDate) {
		this.backDate = backDate;
	}

	public PlaneCity2 getDepart() {
		return depart;
	}

	public void setDepart(PlaneCity2 depart) {
		this.depart = depart;
	}

	public PlaneCity2 getArrive() {
		return arrive;
	}

	public void setArrive(PlaneCity2 arrive) {
		this.arrive = arrive;
	}
}
