/*
 * Carries one OTA quote for a flight, with Gson mapping some JSON keys onto differently named
 * fields. After setOtaQuotation attaches an OTADetail, updateInsuranceData turns its two insurance
 * lists (aai and fdi) into pick-lists. Each pick-list has parallel display strings, show objects
 * carrying counts, and a default pick, which the getters near the end expose. setOtaQuotation must
 * run before any support or update method, since each of them dereferences the attached detail.
 * The three insurance-price formatters all hide an absent price or one equal to "0".
 */
package com.quavitia.plane2.bean;

import android.support.v4.util.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OTABean implements Serializable {
	/**
	 * Gson reads JSON key "ota" into name, and likewise "insurance" and "seatspace" below.
	 * Renaming the Java fields leaves the mapping intact, but the annotation values must match the
	 * JSON keys.
	 */
	@SerializedName("ota")
	private String name;
	private String price;
	private String dis;
	@SerializedName("insurance")
	private String insurancePrice;
	private String cb;
	@SerializedName("seatspace")
	private String seatspaceType;
	private String sign;

	private String flightTime;

	/**
	 * Null until setOtaQuotation is called. Every insurance method below reads it without a null
	 * check.
	 */
	private OTADetail mOtaDetail;

	/**
	 * These six fields are filled only by updateAaiInsurance and updateFdiInsurance. They go stale
	 * if a new detail is attached without rerunning updateInsuranceData.
	 */
	private OTADetail.OTAInsuranceShow defaultAaiInsurance;
	private OTADetail.OTAInsuranceShow defaultFdiInsurance;
	
	/**
	 * Each choice list holds the display strings of the matching show list, in the same order. The
	 * index set on each show object equals its position in both lists.
	 */
	private List<String> aaiInsuranceChoiceList;
	private List<String> fdiInsuranceChoiceList;
	
	private List<OTADetail.OTAInsuranceShow> aaiInsuranceList;
	private List<OTADetail.OTAInsuranceShow> fdiInsuranceList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDis() {
		return dis;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	/**
	 * Null becomes "" so the three formatters below can call isEmpty and equals without a null
	 * check.
	 */
	public String getInsurancePrice() {
		return insurancePrice == null ? "" : insurancePrice;
	}

	/**
	 * Only the exact string "0" or an absent price hides it. For "20" this gives "+20", and the two getters
	 * below give "保险￥20(可选)" and "￥20".
	 */
	public String getPlusInsurancePrice() {
		return !getInsurancePrice().isEmpty() && !getInsurancePrice().equals("0") ? "+" + getInsurancePrice() : "";
	}

	public String getPrefixInsurancePrice() {
		return !getInsurancePrice().isEmpty() && !getInsurancePrice().equals("0") ? "保险￥" + getInsurancePrice() + "(可选)" : "";
	}

	public String getRMBInsurancePrice() {
		return !getInsurancePrice().isEmpty() && !getInsurancePrice().equals("0") ? "￥" + getInsurancePrice() : "";
	}

	public void setInsurancePrice(String insurancePrice) {
		this.insurancePrice = insurancePrice;
	}

	public String getCb() {
		return cb;
	}

	public void setCb(String cb) {
		this.cb = cb;
	}

	/**
	 * 舱位类型
	 */
	public String getSeatspaceType() {
		return seatspaceType;
	}

	public void setSeatspaceType(String seatspaceType) {
		this.seatspaceType = seatspaceType;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void config(NewGetOrderDetailEvent.PlaneOrderDetail data){
	}
	
	public OTADetail getOtaDetail() {
		return mOtaDetail;
	}

	/**
	 * Attaching a detail does not rebuild the insurance pick-lists. Call updateInsuranceData
	 * afterwards.
	 */
	public void setOtaQuotation(OTADetail otaDetail) {
		mOtaDetail = otaDetail;
	}

	public String getFlightTime() {
		return flightTime;
	}

	public void setFlightTime(String flightTime) {
		this.flightTime = flightTime;
	}
	
	public void updateInsuranceData(){
		updateAaiInsurance();
		updateFdiInsurance();
	}
	
	/**
	 * True as soon as one aai entry has a type above 0. A null list, an empty list, or only types
	 * of 0 or below give false.
	 */
	public boolean supportAaiInsurance(){
		Boolean ret = false;
		List<OTADetail.OTADetailInsuranceNew> aaiinsurance = mOtaDetail.getAaiInsuranceList();
		if (aaiinsurance != null){
			for (OTADetail.OTADetailInsuranceNew ins : aaiinsurance){
				if (ins.getType() > 0){
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
	
	public boolean supportFdiInsurance(){
		Boolean ret = false;
		List<OTADetail.OTADetailInsuranceNew> fdiinsurance = mOtaDetail.getFdiInsuranceList();
		if (fdiinsurance != null){
			for (OTADetail.OTADetailInsuranceNew ins : fdiinsurance){
				if (ins.getType() > 0){
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Both checks run before the OR, so a missing detail throws even if one kind would have
	 * answered.
	 */
	public boolean supportInsurance(){
		Boolean aai = supportAaiInsurance();
		Boolean fdi = supportFdiInsurance();
		return aai || fdi;
	}
	
	/**
	 * Example: one entry with type 1, price "20", counts [0,1,2] and default count 2 yields "0份"
	 * at index 0, "1份(￥20元/份)" at 1 and "2份(￥20元/份)" at 2. The default is the index-2 item. If no
	 * count matched any default count, the default would be the index-1 item, the first positive
	 * count.
	 */
	public void updateAaiInsurance(){
		List<OTADetail.OTADetailInsuranceNew> aaiins = mOtaDetail.getAaiInsuranceList();
		int num = 0;
		OTADetail.OTAInsuranceShow defaultShow = null;

		// A null source clears all three fields, so choices from an earlier detail do not linger.
		if (aaiins == null){
			defaultAaiInsurance = null;
			aaiInsuranceList = null;
			aaiInsuranceChoiceList = null;
		} else {
			OTADetail.OTAInsuranceShow tmp = null;
			Boolean isDefaultExisted = false;
			
			ArrayMap<String, OTADetail.OTAInsuranceShow> insuranceMap = new ArrayMap<>();
			List<OTADetail.OTAInsuranceShow> insuranceList = new ArrayList<>();
			List<String> choiceList = new ArrayList<>();
			
			// A "0份" (none) choice always comes first at index 0. It carries no count or entry and
			// is never picked as the default.
			tmp = new OTADetail.OTAInsuranceShow();
			String key = "0份";
			tmp.setShowText(key);
			tmp.setIndex(num++);
			insuranceMap.put(key, tmp);
			insuranceList.add(tmp);
			choiceList.add(key);

			for (OTADetail.OTADetailInsuranceNew ins : aaiins){
				// Entries with a type of 0 or below add no choices. If every entry is skipped,
				// only "0份" remains and the default stays null.
				if (0 < ins.getType()){
					for (Integer count : ins.getCount()) {
						// A count of 0 is skipped because "0份" already offers none. A negative
						// count is still listed but cannot become the fallback default.
						if (count != 0) {
							tmp = new OTADetail.OTAInsuranceShow();
							String currentKey = count + "份(￥" + ins.getPrice() + "元/份)";
							
							tmp.setShowText(currentKey);
							tmp.setIndex(num++);
							tmp.setInsuranceCount(count);
							tmp.setInsuranceNew(ins);
							
							// the first positive count is the fallback default
							if (defaultShow == null && count > 0){
								defaultShow = tmp;
							}
							
							// Only the first count that equals its entry's default count, across
							// all entries, becomes the default. It replaces the fallback, and
							// later matches are ignored.
							if (count == ins.getDefaultCount() && isDefaultExisted == false){
								isDefaultExisted = true;
								defaultShow = tmp;
							}
							
							insuranceMap.put(currentKey, tmp);
							insuranceList.add(tmp);
							choiceList.add(currentKey);
						}
					}
				}
			}
			
			defaultAaiInsurance = defaultShow;
			aaiInsuranceList = insuranceList;
			aaiInsuranceChoiceList = choiceList;
		}
	}
	
	/**
	 * Runs the same steps as updateAaiInsurance over getFdiInsuranceList and writes the fdi
	 * fields. A change to one method's choice rules needs the same change in the other.
	 */
	public void updateFdiInsurance(){
		List<OTADetail.OTADetailInsuranceNew> fdiins = mOtaDetail.getFdiInsuranceList();
		int num = 0;
		OTADetail.OTAInsuranceShow defaultShow = null;
		if (fdiins == null){
			defaultFdiInsurance = null;
			fdiInsuranceList = null;
			fdiInsuranceChoiceList = null;
		} else {
			OTADetail.OTAInsuranceShow tmp = null;
			Boolean isDefaultExisted = false;
			
			ArrayMap<String, OTADetail.OTAInsuranceShow> insuranceMap = new ArrayMap<>();
			List<OTADetail.OTAInsuranceShow> insuranceList = new ArrayList<>();
			List<String> choiceList = new ArrayList<>();
			
			tmp = new OTADetail.OTAInsuranceShow();
			String key = "0份";
			tmp.setShowText(key);
			tmp.setIndex(num++);
			insuranceMap.put(key, tmp);
			insuranceList.add(tmp);
			choiceList.add(key);
			
			for (OTADetail.OTADetailInsuranceNew ins : fdiins){
				if (0 < ins.getType()){
					for (Integer count : ins.getCount()) {
						if (count != 0) {
							tmp = new OTADetail.OTAInsuranceShow();
							String currentKey = count + "份" + "(￥" + ins.getPrice() + "元/份)";
							
							tmp.setShowText(currentKey);
							tmp.setIndex(num++);
							tmp.setInsuranceCount(count);
							tmp.setInsuranceNew(ins);
							
							// the first positive count is the fallback default
							if (defaultShow == null && count > 0){
								defaultShow = tmp;
							}
							
							if (count == ins.getDefaultCount() && isDefaultExisted == false){
								isDefaultExisted = true;
								defaultShow = tmp;
							}
							
							insuranceMap.put(currentKey, tmp);
							insuranceList.add(tmp);
							choiceList.add(currentKey);
						}
					}
				}
			}
			
			defaultFdiInsurance = defaultShow;
			fdiInsuranceList = insuranceList;
			fdiInsuranceChoiceList = choiceList;
		}
	}
	
	/**
	 * Null when the source list was null or no listed count is positive.
	 */
	public OTADetail.OTAInsuranceShow defaultAaiInsurance(){
		return defaultAaiInsurance;
	}
	
	public OTADetail.OTAInsuranceShow defaultFdiInsurance(){
		return defaultFdiInsurance;
	}
	
	/**
	 * Null before updateInsuranceData has run, or when the detail's list is null.
	 */
	public List<OTADetail.OTAInsuranceShow> getAaiInsuranceList(){
		return aaiInsuranceList;
	}
	
	public List<OTADetail.OTAInsuranceShow> getFdiInsuranceList(){
		return fdiInsuranceList;
	}
	
	public List<String> getAaiInsuranceChoiceList(){
		return aaiInsuranceChoiceList;
	}
	
	public List<String> getFdiInsuranceChoiceList(){
		return fdiInsuranceChoiceList;
	}
}
