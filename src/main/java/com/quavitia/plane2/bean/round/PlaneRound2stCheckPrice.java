/*
 * Adds round-trip data to the second-step check-price result that Plane2stCheckPriceBase
 * describes. Gson keys map the JSON "price" object to a round-trip order-detail price, and map
 * "forward" and "backward" to one seat-space pair per leg. All fields are plain get/set properties
 * with no logic.
 */
package com.quavitia.plane2.bean.round;

import com.google.gson.annotations.SerializedName;
import com.quavitia.plane2.bean.Plane2stCheckPriceBase;

import java.io.Serializable;

public class PlaneRound2stCheckPrice extends Plane2stCheckPriceBase implements
		Serializable {
	private static final long serialVersionUID = -7778493905521967202L;

	/**
	 * Reuses the static price type nested in PlaneRoundOrderDetail rather than a type of its own.
	 */
	@SerializedName(value = "price")
	private PlaneRoundOrderDetail.PlaneRoundOrderDetailStaticPrice staticPrice;
	/**
	 * The outbound and return legs share one type and differ only by their JSON key.
	 */
	@SerializedName(value = "forward")
	private PlaneRound2stSeatSpace forwardSeatSpace;
	@SerializedName(value = "backward")
	private PlaneRound2stSeatSpace backwardSeatSpace;

	public PlaneRoundOrderDetail.PlaneRoundOrderDetailStaticPrice getStaticPrice() {
		return staticPrice;
	}

	public void setStaticPrice(PlaneRoundOrderDetail.PlaneRoundOrderDetailStaticPrice staticPrice) {
		this.staticPrice = staticPrice;
	}

	public PlaneRound2stSeatSpace getForwardSeatSpace() {
		return forwardSeatSpace;
	}

	public void setForwardSeatSpace(PlaneRound2stSeatSpace forwardSeatSpace) {
		this.forwardSeatSpace = forwardSeatSpace;
	}

	public PlaneRound2stSeatSpace getBackwardSeatSpace() {
		return backwardSeatSpace;
	}

	public void setBackwardSeatSpace(PlaneRound2stSeatSpace backwardSeatSpace) {
		this.backwardSeatSpace = backwardSeatSpace;
	}

	/**
	 * A non-static inner class, so each instance references an enclosing PlaneRound2stCheckPrice.
	 * Java serialization of a seat space therefore also writes that enclosing object, which is why
	 * the outer class is Serializable as well.
	 */
	public class PlaneRound2stSeatSpace implements Serializable {

		private static final long serialVersionUID = -1707379211164337068L;

		@SerializedName(value = "seatspacecode")
		private String seatSpaceCode;

		@SerializedName(value = "seatspace")
		private String seatSpace;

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
	}
}
