/*
 * Holds the detail of a round-trip flight order as one Serializable bean that Gson fills from
 * JSON. Each @SerializedName key is read into the matching field. Nested types reuse shapes from
 * other bean and event classes and add round-trip handling. The outbound and return legs are kept
 * separately, and the per-direction prices are split under the keys "1" and "2". Most members only
 * get and set fields. The non-trivial logic is the passenger insurance totals summed over both
 * legs, the "1"-string flags turned into booleans, and a reset that clears every passenger's
 * checked state in place.
 */
package com.quavitia.plane2.bean.round;

import com.google.gson.annotations.SerializedName;
import com.quavitia.plane2.bean.Plane1stCheckPriceBase;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.common.round.RoundFlightInfo;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.eventbus.PlaneDetailInsurance;
import com.quavitia.plane2.utils.Direction;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 飞机往返订单详情
 */
public class PlaneRoundOrderDetail implements Serializable{

	/**
	 * Fixed serialVersionUID keeps Java serialization stable across builds; changing it makes
	 * previously serialized instances fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -5406233340956678024L;

	/**
	 * The annotation value is the JSON key Gson reads, so the Java field can be renamed freely but
	 * the key must keep matching the payload or the field stays null.
	 */
	@SerializedName("adultpricetext")
	private String adultPriceText;
	
	@SerializedName("childpricetext")
	private String childPriceText;
	
	@SerializedName("insurancetext")
	private String insuranceText;
	
	@SerializedName("orderid")
	private String orderId;
	
	@SerializedName("ordertype")
	private String orderType;
	
	/**
	 * Typed as the round-trip subclass so Gson builds that subclass here; a missing "contactsinfo"
	 * key leaves the field null.
	 */
	@SerializedName("contactsinfo")
	private PlaneRoundOrderDetailContact contact;
	
	/**
	 * Null when the payload has no "passengerinfo" key, which is why clearPassengerSelect checks
	 * for null before iterating; each element is the round-trip passenger subclass, so its
	 * insurance counts cover both legs.
	 */
	@SerializedName("passengerinfo")
	private List<PlaneRoundOrderDetailPassenger> passengers;
	
	@SerializedName("otainfo")
	private PlaneRoundOrderDetailOTA ota;
	
	/**
	 * Outbound leg; shares its type with backwardFlight, and either may be null if its key is
	 * absent from the JSON.
	 */
	@SerializedName("forward")
	private PlaneRoundOrderDetailFlight forwardFlight;
	
	@SerializedName("backward")
	private PlaneRoundOrderDetailFlight backwardFlight;
	
	/**
	 * Holds the overall prices plus per-direction price data read from the nested keys "1" and
	 * "2"; see PlaneRoundOrderDetailStaticPrice.
	 */
	@SerializedName("staticprice")
	private PlaneRoundOrderDetailStaticPrice staticPrice;
	
	@SerializedName("staticdata")
	private PlaneRoundOrderDetailStaticData staticData;

	@SerializedName("receiverinfo")
	private PlaneRoundOrderDetailReceiver receiver;
	
	@SerializedName("siteno")
	private String siteNo;
	
	@SerializedName("expresstext")
	private String expressText;
	
	/**
	 * Kept as a raw int as received, unlike needPost and needInsuranceInvoice, which are strings
	 * turned into booleans by their getters.
	 */
	@SerializedName("canpost")
	private int canPost;
	
	@SerializedName("postinfo")
	private String postInfo;
	
	/**
	 * The numeric status and the text in orderStatus are stored independently as received; nothing
	 * here keeps them consistent.
	 */
	@SerializedName("orderstatusno")
	private int orderStatusNo;
	
	@SerializedName("orderstatus")
	private String orderStatus;
	
	/**
	 * Stored as the raw string; getNeedPost reports true only for exactly "1", so null, "0" or
	 * "true" all read as false.
	 */
	@SerializedName("needpost")
	private String needPost;
	
	@SerializedName("needinsuranceinvoice")
	private String needInsuranceInvoice;
	
	/**
	 * Amount fields are plain ints with no unit conversion or rounding here, so callers get
	 * whatever scale the server sends.
	 */
	@SerializedName("orderrealamount")
	private int orderRealAmount;
	
	@SerializedName("orderamount")
	private int orderAmount;
	
	@SerializedName("payamount")
	private int payAmount;
	
	/**
	 * sessid, otaei and pnr carry no annotation, so Gson looks them up under the key given by its
	 * field naming policy applied to the Java name; renaming these fields changes the expected
	 * key.
	 */
	private String sessid;

	private String otaei;

	private String pnr;
	
	/**
	 * Adds only its own serialVersionUID to the receiver shape; as a non-static inner class each
	 * instance references its enclosing order detail, which Java serialization writes along with
	 * it.
	 */
	public class PlaneRoundOrderDetailReceiver extends Plane2stCheckPriceRequestBase.Plane2stReceiver implements Serializable{

		private static final long serialVersionUID = -108604464098380870L;
	}
	
	public class PlaneRoundOrderDetailContact extends NewGetOrderDetailEvent.Contact implements Serializable{
		private static final long serialVersionUID = 6400779282650288489L;
		}

	/**
	 * Passenger whose AAI and FDI insurance objects hold separate forward and backward entries, so
	 * the overridden counts add up both legs instead of using a single annotated count.
	 */
	public class PlaneRoundOrderDetailPassenger extends NewGetOrderDetailEvent.Passenger implements Serializable{
		
		private static final long serialVersionUID = -3572548360103171312L;

		/**
		 * 需要对AAI取回的多次count做处理，此处不使用Annotation
		 */
		@Override
		public int getInsuranceaaicount() {
			// Both lookups go through getAaiInsurance(Direction), which returns null when the
			// passenger has no AAI data at all or when that leg's entry is missing.
			PlaneDetailInsurance.PlaneRoundDetailInsurance aaiForward = getAaiInsurance(Direction.FORWARD);
			PlaneDetailInsurance.PlaneRoundDetailInsurance aaiBackward = getAaiInsurance(Direction.BACKWARD);
			int aaiCount = 0;
			// A missing leg adds 0; e.g. forward count 1 and backward count 2 give 3, while
			// forward 1 with no backward entry gives 1.
			aaiCount += (aaiForward != null ? aaiForward.getInsuranceCount() : 0);
			aaiCount += (aaiBackward != null ? aaiBackward.getInsuranceCount() : 0);
			return aaiCount;
		}
		
		/**
		 * 需要对FDI取回的多次count做处理，此处不使用Annotation
		 */
		@Override
		public int getInsurancefdicount() {
			// Same summing as the AAI count but over the FDI insurance; with no FDI data both
			// lookups are null and the result is 0.
			PlaneDetailInsurance.PlaneRoundDetailInsurance fdiForward = getFdiInsurance(Direction.FORWARD);
			PlaneDetailInsurance.PlaneRoundDetailInsurance fdiBackward = getFdiInsurance(Direction.BACKWARD);
			int fdiCount = 0;
			fdiCount += (fdiForward != null ? fdiForward.getInsuranceCount() : 0);
			fdiCount += (fdiBackward != null ? fdiBackward.getInsuranceCount() : 0);
			return fdiCount;
		}
		
		
		/**
		 * Picks one leg from the parent's combined AAI insurance; only FORWARD selects the forward
		 * entry, so BACKWARD, any other value and null all return the backward entry.
		 */
		public PlaneDetailInsurance.PlaneRoundDetailInsurance getAaiInsurance(Direction direction) {
			PlaneDetailInsurance insurances = super.getAaiInsurance();
			// Without this guard the direction lookup would dereference a null insurance object
			// for passengers bought without AAI cover.
			if(insurances == null) {
				return null;
			} else if(Direction.FORWARD == direction) {
				return insurances.getForwardInsurance();
			} else {
				return insurances.getBackwardInsurance();
			}
		}

		/**
		 * Mirrors getAaiInsurance for FDI cover, with the same null handling and the same rule
		 * that anything other than FORWARD means backward.
		 */
		public PlaneDetailInsurance.PlaneRoundDetailInsurance getFdiInsurance(Direction direction) {
			PlaneDetailInsurance insurances = super.getFdiInsurance();
			if(insurances == null) {
				return null;
			} else if(Direction.FORWARD == direction) {
				return insurances.getForwardInsurance();
			} else {
				return insurances.getBackwardInsurance();
			}
		}
		
	}
	
	/**
	 * Adds only a serialVersionUID to the inherited OTA shape and declares no interface of its
	 * own.
	 */
	public class PlaneRoundOrderDetailOTA extends NewGetOrderDetailEvent.OTA {
		private static final long serialVersionUID = 6126539258295993144L;}
	
	public class PlaneRoundOrderDetailFlight implements RoundFlightInfo, Serializable{
		
		private static final long serialVersionUID = -6370886868318464048L;
		private String pkid;
		/**
		 * The segment index is kept as the string received, with no parsing to a number here.
		 */
		@SerializedName("segmentindex")
		private String segmentIndexString;
		private String ei;
		private String pnr;
		/**
		 * Read as a long with no annotation, so the JSON key follows the field name and an absent
		 * key leaves 0.
		 */
		private long flight;
		@SerializedName("flightdate")
		private String flightDate;
		private String depart;
		private String arrive;
		@SerializedName("departtime")
		private String departTime;
		@SerializedName("arrivetime")
		private String arriveTime;
		@SerializedName("departairportname")
		private String departAirportName;
		@SerializedName("arriveairportname")
		private String arriveAirportName;
		@SerializedName("departairport")
		private String departAirport;
		@SerializedName("arriveairport")
		private String arriveAirport;
		@SerializedName("departstation")
		private String departStation;
		@SerializedName("arrivestation")
		private String arriveStation;
		private String company;
		/**
		 * The key must match the payload's spelling exactly; writing it differently would leave
		 * companyName null after parsing.
		 */
		@SerializedName("copanyname")
		private String companyName;
		@SerializedName("flightno")
		private String flightNo;
		@SerializedName("planetype")
		private String planeType;
		@SerializedName("planecode")
		private String planeCode;
		private String pd;
		@SerializedName("seatspacecode")
		private String seatSpaceCode;
		@SerializedName("seatspace")
		private String seatSpace;
		@SerializedName("flighttime")
		private String flightTime;
		@SerializedName("flightdistance")
		private String flightDistance;
		@SerializedName("ismeals")
		private String isMeals;
		/**
		 * Parsed as an int; a missing key leaves 0, which cannot be told apart from a real rate of
		 * 0.
		 */
		@SerializedName("punctualrate")
		private int punctualRate;
		/**
		 * Stop cities, with the key taken from the field name; null when the leg has no "stops"
		 * entry, and returned as the same list reference.
		 */
		private List<PlaneFlight2.DuringCity> stops;
		
		@SerializedName("sharefn")
		private String shareFn;
		
		public String getPkid() {
			return pkid;
		}

		public void setPkid(String pkid) {
			this.pkid = pkid;
		}

		public String getSegmentIndexString() {
			return segmentIndexString;
		}

		public void setSegmentIndexString(String segmentIndexString) {
			this.segmentIndexString = segmentIndexString;
		}
		
		public String getEi() {
			return ei;
		}
		public void setEi(String ei) {
			this.ei = ei;
		}
		
		public String getPnr() {
			return pnr;
		}

		public void setPnr(String pnr) {
			this.pnr = pnr;
		}

		public long getFlight() {
			return flight;
		}
		public void setFlight(long flight) {
			this.flight = flight;
		}
		public String getFlightDate() {
			return flightDate;
		}
		public void setFlightDate(String flightDate) {
			this.flightDate = flightDate;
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
		@Override
		public String getDepartTime() {
			return departTime;
		}
		public void setDepartTime(String departTime) {
			this.departTime = departTime;
		}
		@Override
		public String getArriveTime() {
			return arriveTime;
		}
		public void setArriveTime(String arriveTime) {
			this.arriveTime = arriveTime;
		}
		@Override
		public String getDepartAirportName() {
			return departAirportName;
		}
		public void setDepartAirportName(String departAirportName) {
			this.departAirportName = departAirportName;
		}
		@Override
		public String getArriveAirportName() {
			return arriveAirportName;
		}
		public void setArriveAirportName(String arriveAirportName) {
			this.arriveAirportName = arriveAirportName;
		}
		public String getDepartAirport() {
			return departAirport;
		}
		public void setDepartAirport(String departAirport) {
			this.departAirport = departAirport;
		}
		public String getArriveAirport() {
			return arriveAirport;
		}
		public void setArriveAirport(String arriveAirport) {
			this.arriveAirport = arriveAirport;
		}
		@Override
		public String getDepartStation() {
			return departStation;
		}
		public void setDepartStation(String departStation) {
			this.departStation = departStation;
		}
		@Override
		public String getArriveStation() {
			return arriveStation;
		}
		public void setArriveStation(String arriveStation) {
			this.arriveStation = arriveStation;
		}
		public String getCompany() {
			return company;
		}
		public void setCompany(String company) {
			this.company = company;
		}
		@Override
		public String getCompanyName() {
			return companyName;
		}
		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}
		@Override
		public String getFlightNo() {
			return flightNo;
		}
		public void setFlightNo(String flightNo) {
			this.flightNo = flightNo;
		}
		@Override
		public String getPlaneType() {
			return planeType;
		}
		public void setPlaneType(String planeType) {
			this.planeType = planeType;
		}
		@Override
		public String getPlaneCode(){
			return planeCode;
		}
		public void setPlaneCode(String planeCode){
			this.planeCode=planeCode;
		}
		public String getPd() {
			return pd;
		}
		public void setPd(String pd) {
			this.pd = pd;
		}
		public String getSeatSpaceCode() {
			return seatSpaceCode;
		}
		public void setSeatSpaceCode(String seatSpaceCode) {
			this.seatSpaceCode = seatSpaceCode;
		}
		public String getSeatSpace() {
			return seatSpace;
		}
		public void setSeatSpace(String seatSpace) {
			this.seatSpace = seatSpace;
		}
		public String getFlightTime() {
			return flightTime;
		}
		public void setFlightTime(String flightTime) {
			this.flightTime = flightTime;
		}
		public String getFlightDistance() {
			return flightDistance;
		}

		public void setFlightDistance(String flightDistance) {
			this.flightDistance = flightDistance;
		}

		/**
		 * Returns the raw string, unlike the outer order's flags, which are converted to booleans.
		 */
		@Override
		public String getIsMeals() {
			return isMeals;
		}
		public void setIsMeals(String isMeals) {
			this.isMeals = isMeals;
		}
		
		public String getShareFn() {
			return shareFn;
		}

		public void setShareFn(String shareFn) {
			this.shareFn = shareFn;
		}
		
		@Override
		public int getPunctualRate() {
			return punctualRate;
		}

		public void setPunctualRate(int punctualRate) {
			this.punctualRate = punctualRate;
		}
			
		@Override
		public List<PlaneFlight2.DuringCity> getStops() {
			return stops;
		}

		public void setStops(List<PlaneFlight2.DuringCity> stops) {
			this.stops = stops;
		}
	}
	
	/**
	 * Price summary whose nested "1" and "2" objects carry per-leg prices, while the remaining
	 * fields hold overall adult and child amounts as strings.
	 */
	public class PlaneRoundOrderDetailStaticPrice implements Serializable{
		private static final long serialVersionUID = -4094131393768447371L;
		
		/**
		 * Gson binds the JSON member literally named "1" here and "2" to backwardData; either is
		 * null if the payload omits it.
		 */
		@SerializedName("1")
		private PlaneRoundOrderDetailStaticPriceData forwardData;
		
		@SerializedName("2")
		private PlaneRoundOrderDetailStaticPriceData backwardData;
		
		@SerializedName("adultprice")
		private String adultPrice;
		
		@SerializedName("childprice")
		private String childPrice;
		
		@SerializedName("adultairportfee")
		private String adultAirportFee;
		@SerializedName("childairportfee")
		private String childAirportFee;
		
		@SerializedName("adultfueltax")
		private String adultFuelTax;
		@SerializedName("childfueltax")
		private String childFuelTax;
		
		@SerializedName("adultnopackageprice")
		private String adultNoPackagePrice;
		@SerializedName("childnopackageprice")
		private String childNoPackagePrice;
		
		/**
		 * Map from string keys to integers built by Gson from a JSON object; its keys are not
		 * interpreted anywhere in this class.
		 */
		@SerializedName("pricedata")
		private Map<String, Integer> priceData;

		public PlaneRoundOrderDetailStaticPriceData getForwardData() {
			return forwardData;
		}

		public void setForwardData(PlaneRoundOrderDetailStaticPriceData forwardData) {
			this.forwardData = forwardData;
		}

		public PlaneRoundOrderDetailStaticPriceData getBackwardData() {
			return backwardData;
		}

		public void setBackwardData(PlaneRoundOrderDetailStaticPriceData backwardData) {
			this.backwardData = backwardData;
		}

		public String getAdultPrice() {
			return adultPrice;
		}

		public void setAdultPrice(String adultPrice) {
			this.adultPrice = adultPrice;
		}

		public String getChildPrice() {
			return childPrice;
		}

		public void setChildPrice(String childPrice) {
			this.childPrice = childPrice;
		}

		public String getAdultAirportFee() {
			return adultAirportFee;
		}

		public void setAdultAirportFee(String adultAirportFee) {
			this.adultAirportFee = adultAirportFee;
		}

		public String getChildAirportFee() {
			return childAirportFee;
		}

		public void setChildAirportFee(String childAirportFee) {
			this.childAirportFee = childAirportFee;
		}

		public String getAdultFuelTax() {
			return adultFuelTax;
		}

		public void setAdultFuelTax(String adultFuelTax) {
			this.adultFuelTax = adultFuelTax;
		}

		public String getChildFuelTax() {
			return childFuelTax;
		}

		public void setChildFuelTax(String childFuelTax) {
			this.childFuelTax = childFuelTax;
		}

		public String getAdultNoPackagePrice() {
			return adultNoPackagePrice;
		}

		public void setAdultNoPackagePrice(String adultNoPackagePrice) {
			this.adultNoPackagePrice = adultNoPackagePrice;
		}

		public String getChildNoPackagePrice() {
			return childNoPackagePrice;
		}

		public void setChildNoPackagePrice(String childNoPackagePrice) {
			this.childNoPackagePrice = childNoPackagePrice;
		}
		
		public Map<String, Integer> getPriceData() {
			return priceData;
		}

		public void setPriceData(Map<String, Integer> priceData) {
			this.priceData = priceData;
		}

		/**
		 * Per-leg price data; the diff-price fields are kept as strings, so any arithmetic on them
		 * needs parsing by the caller.
		 */
		public class PlaneRoundOrderDetailStaticPriceData implements Serializable {
			
			private static final long serialVersionUID = 2676284315471664538L;

			@SerializedName("adultprice")
			private String adultPrice;
			
			@SerializedName("childprice")
			private String childPrice;
			
			@SerializedName("adultairportfee")
			private String adultAirportFee;
			@SerializedName("childairportfee")
			private String childAirportFee;
			
			@SerializedName("adultfueltax")
			private String adultFuelTax;
			@SerializedName("childfueltax")
			private String childFuelTax;

			@SerializedName("seatspacecode")
			private String seatSpaceCode;
			@SerializedName("seatspace")
			private String seatSpace;
			@SerializedName("dualdiffprice")
			private String dualDiffPrice;
			@SerializedName("perdiffpriceadult")
			private String perDiffPriceAdult;
			@SerializedName("perdiffpricechild")
			private String perDiffPriceChild;
			@SerializedName("channeldiffpriceadult")
			private String channelDiffPriceAdult;
			@SerializedName("channeldiffpricechild")
			private String channelDiffPriceChild;
			
			public String getAdultPrice() {
				return adultPrice;
			}

			public void setAdultPrice(String adultPrice) {
				this.adultPrice = adultPrice;
			}

			public String getChildPrice() {
				return childPrice;
			}

			public void setChildPrice(String childPrice) {
				this.childPrice = childPrice;
			}

			public String getAdultAirportFee() {
				return adultAirportFee;
			}

			public void setAdultAirportFee(String adultAirportFee) {
				this.adultAirportFee = adultAirportFee;
			}

			public String getChildAirportFee() {
				return childAirportFee;
			}

			public void setChildAirportFee(String childAirportFee) {
				this.childAirportFee = childAirportFee;
			}

			public String getAdultFuelTax() {
				return adultFuelTax;
			}

			public void setAdultFuelTax(String adultFuelTax) {
				this.adultFuelTax = adultFuelTax;
			}

			public String getChildFuelTax() {
				return childFuelTax;
			}

			public void setChildFuelTax(String childFuelTax) {
				this.childFuelTax = childFuelTax;
			}
			
			public String getSeatSpaceCode() {
				return seatSpaceCode;
			}
			public void setSeatSpaceCode(String seatSpaceCode) {
				this.seatSpaceCode = seatSpaceCode;
			}
			public String getSeatSpace() {
				return seatSpace;
			}
			public void setSeatSpace(String seatSpace) {
				this.seatSpace = seatSpace;
			}
			
			public String getDualDiffPrice() {
				return dualDiffPrice;
			}

			public void setDualDiffPrice(String dualDiffPrice) {
				this.dualDiffPrice = dualDiffPrice;
			}

			public String getPerDiffPriceAdult() {
				return perDiffPriceAdult;
			}

			public void setPerDiffPriceAdult(String perDiffPriceAdult) {
				this.perDiffPriceAdult = perDiffPriceAdult;
			}

			public String getPerDiffPriceChild() {
				return perDiffPriceChild;
			}

			public void setPerDiffPriceChild(String perDiffPriceChild) {
				this.perDiffPriceChild = perDiffPriceChild;
			}

			public String getChannelDiffPriceAdult() {
				return channelDiffPriceAdult;
			}

			public void setChannelDiffPriceAdult(String channelDiffPriceAdult) {
				this.channelDiffPriceAdult = channelDiffPriceAdult;
			}

			public String getChannelDiffPriceChild() {
				return channelDiffPriceChild;
			}

			public void setChannelDiffPriceChild(String channelDiffPriceChild) {
				this.channelDiffPriceChild = channelDiffPriceChild;
			}
			
		}
	}
	
	/**
	 * The only static nested type here, so its instances hold no reference to an enclosing order
	 * detail; it adds only a serialVersionUID to the inherited static data.
	 */
	public static class PlaneRoundOrderDetailStaticData extends Plane1stCheckPriceBase.StaticData implements Serializable {

		private static final long serialVersionUID = 6013530255427810535L;}
	
	public String getAdultPriceText() {
		return adultPriceText;
	}

	public void setAdultPriceText(String adultPriceText) {
		this.adultPriceText = adultPriceText;
	}

	public String getChildPriceText() {
		return childPriceText;
	}

	public void setChildPriceText(String childPriceText) {
		this.childPriceText = childPriceText;
	}

	public String getInsuranceText() {
		return insuranceText;
	}

	public void setInsuranceText(String insuranceText) {
		this.insuranceText = insuranceText;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getSessid() {
		return sessid;
	}

	public void setSessid(String sessid) {
		this.sessid = sessid;
	}

	public String getSiteNo() {
		return siteNo;
	}

	public void setSiteNo(String siteNo) {
		this.siteNo = siteNo;
	}

	public int getCanPost() {
		return canPost;
	}

	public void setCanPost(int canPost) {
		this.canPost = canPost;
	}

	public String getPostInfo() {
		return postInfo;
	}

	public void setPostInfo(String postInfo) {
		this.postInfo = postInfo;
	}

	public String getOtaei() {
		return otaei;
	}

	public void setOtaei(String otaei) {
		this.otaei = otaei;
	}

	public String getPnr() {
		return pnr;
	}

	public void setPnr(String pnr) {
		this.pnr = pnr;
	}
	
	public int getOrderStatusNo() {
		return orderStatusNo;
	}

	public void setOrderStatusNo(int orderStatusNo) {
		this.orderStatusNo = orderStatusNo;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	
	/**
	 * True only when needPost equals "1"; using "1".equals also yields false instead of throwing
	 * when the field is null.
	 */
	public boolean getNeedPost() {
		return "1".equals(needPost);
	}

	public void setNeedPost(String needPost) {
		this.needPost = needPost;
	}

	/**
	 * Same rule as getNeedPost: only the string "1" reads as true.
	 */
	public boolean getNeedInsuranceInvoice() {
		return "1".equals(needInsuranceInvoice);
	}

	public void setNeedInsuranceInvoice(String needInsuranceInvoice) {
		this.needInsuranceInvoice = needInsuranceInvoice;
	}

	/**
	 * Outbound leg as parsed, returned by reference, so changes made by a caller show up in this
	 * order detail.
	 */
	public PlaneRoundOrderDetailFlight getForwardFlight() {
		return forwardFlight;
	}

	public void setForwardFlight(PlaneRoundOrderDetailFlight forwardFlight) {
		this.forwardFlight = forwardFlight;
	}

	public PlaneRoundOrderDetailFlight getBackwardFlight() {
		return backwardFlight;
	}

	public void setBackwardFlight(PlaneRoundOrderDetailFlight backwardFlight) {
		this.backwardFlight = backwardFlight;
	}

	public PlaneRoundOrderDetailStaticPrice getStaticPrice() {
		return staticPrice;
	}

	public void setStaticPrice(PlaneRoundOrderDetailStaticPrice staticPrice) {
		this.staticPrice = staticPrice;
	}

	public PlaneRoundOrderDetailStaticData getStaticData() {
		return staticData;
	}

	public void setStaticData(PlaneRoundOrderDetailStaticData staticData) {
		this.staticData = staticData;
	}

	public PlaneRoundOrderDetailContact getContact() {
		return contact;
	}

	public void setContact(PlaneRoundOrderDetailContact contact) {
		this.contact = contact;
	}
	
	public PlaneRoundOrderDetailReceiver getReceiver() {
		return receiver;
	}

	public void setReceiver(PlaneRoundOrderDetailReceiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * Returns the list itself, not a copy, so clearPassengerSelect and callers act on the same
	 * passenger objects.
	 */
	public List<PlaneRoundOrderDetailPassenger> getPassengers() {
		return passengers;
	}
	
	public void setPassengers(List<PlaneRoundOrderDetailPassenger> passengers) {
		this.passengers = passengers;
	}

	/**重置 乘机人列表*/
	public void clearPassengerSelect() {
		// Does nothing on a null or empty list; otherwise sets every passenger's checked flag to
		// false in place without changing the list, so any view holding these passengers sees the
		// reset.
		if(this.passengers != null){
			for(PlaneRoundOrderDetailPassenger p:this.passengers){
				p.setChecked(false);
			}
		}
	}
	
	public PlaneRoundOrderDetailOTA getOta() {
		return ota;
	}

	public void setOta(PlaneRoundOrderDetailOTA ota) {
		this.ota = ota;
	}

	public String getExpressText() {
		return expressText;
	}

	public void setExpressText(String expressText) {
		this.expressText = expressText;
	}

	public int getOrderRealAmount() {
		return orderRealAmount;
	}

	public void setOrderRealAmount(int orderRealAmount) {
		this.orderRealAmount = orderRealAmount;
	}
	
	public int getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(int orderAmount) {
		this.orderAmount = orderAmount;
	}

	public int getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}
	
}
