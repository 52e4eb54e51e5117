/*
 * Holds the state of a flight order being filled in: the request, passengers, contact options,
 * price detail and insurance choices, with helpers to rebuild prices and to persist the model.
 * Price data arrives through fillFromDetail or fillFromPrice into priceDetail, and insurance lists
 * arrive through fillInsurance into insuranceMap. applyInsuranceType and applyInsuranceToAll then
 * reconcile each passenger's choices against those lists. buildSummary writes fee info into every
 * passenger, groups fares and insurance counts into a PriceSummary and stores the total in
 * totalFee. Several methods read priceDetail without a null check, so it must be set first.
 */
package com.quavitia.plane2.model;

import android.content.Context;

import com.quavitia.plane2.app.MainApplication;
import com.quavitia.plane2.bean.OTADetail;
import com.quavitia.plane2.bean.Plane1stCheckPriceBase;
import com.quavitia.plane2.bean.Plane2stCheckPriceBase;
import com.quavitia.plane2.model.PassengerInfo.FeeBreakdown;
import com.quavitia.plane2.model.PassengerInfo.PriceEntry;
import com.quavitia.plane2.model.PriceSummary.FareGroup;
import com.quavitia.plane2.utils.ParseUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 该Model用于填写订单相关的类
 */
public abstract class OrderModel implements Serializable{
	protected PlaneRequestBase order; // 约定的请求Model
	/**
	 * fillFromDetail updates this object in place, so it must be non-null by then.
	 */
	protected OtaInfo contact;

	protected boolean editable;
	protected float totalFee; // 订单总价

	protected boolean insuranceChosen; // 航意险选择状态
	protected ArrayList<PassengerInfo> segments; // 乘机人信息
	protected ContactModel serviceOptions; // 联系人信息

	/**
	 * Carries the selected index, checked flag, contact and threshold; only the two-argument
	 * constructor creates it.
	 */
	protected SearchConfig checkState;

	protected int adultCount; // 成人数量
	protected int childCount; // 儿童数量

	protected FirstCheckPriceModel orderSession; // 第一次预定返回的session
	protected HashMap<String, ArrayList<InsuranceItem>> insuranceMap; // 新的航意险信息

	protected OrderMessage orderMessage; // 第二次提交返回的订单信息
	protected String orderId; // 订单号

	protected PassengerFormData priceDetail; // 服务费的价格信息

	/**
	 * Leaves order, contact and checkState null; the round-trip saveTo uses this form for its
	 * stripped copy.
	 */
	public OrderModel() {
		this.insuranceChosen = false;
		this.editable = true;
		this.totalFee = 0;
		this.adultCount = 0;
		this.childCount = 0;
	}

	public OrderModel(PlaneRequestBase order, OtaInfo otaContact) {
		this();
		this.order = order;
		this.contact = otaContact;
		this.checkState = new SearchConfig();
	}

	public PlaneRequestBase getOrder() {
		return order;
	}

	public OtaInfo getContact() {
		return contact;
	}

	public PassengerFormData getPriceDetail() {
		return priceDetail;
	}

	/**
	 * Returns null when either the type or insuranceMap is null, which is the case until
	 * fillInsurance has run with a non-null map.
	 */
	public ArrayList<InsuranceItem> getInsuranceList(String insuranceType) {
		return (insuranceType == null || insuranceMap == null) ? null : insuranceMap.get(insuranceType);
	}

	/**
	 * 是否有航意险可以选择
	 * @param type 航意险类别
	 */
	public boolean hasInsurance(String type) {
		ArrayList<InsuranceItem> insuranceList = getInsuranceList(type);
		return insuranceList != null && insuranceList.size() > 0;
	}

	public ArrayList<PassengerInfo> getSegments() {
		return segments;
	}

	public void setSegments(ArrayList<PassengerInfo> segments) {
		this.segments = segments;
	}

	/**
	 * Removes only the first element equal to segment. The break is needed because removing from
	 * the list inside the for-each loop would throw ConcurrentModificationException on the next
	 * step.
	 */
	public void removeSegment(PassengerInfo segment) {
		if (segments != null && segment != null) {
			for (PassengerInfo info : segments) {
				if (info.equals(segment)) {
					this.segments.remove(info);
					break;
				}
			}
		}
	}

	/**
	 * 获取乘机人数
	 */
	public int getTicketCount() {
		// Sums getTotalCount() over all passengers; the result is 0 when segments is null.
		int count = 0;
		if (segments != null) {
			for (PassengerInfo info : segments) {
				count += info.getTotalCount();
			}
		}
		return count;
	}

	public ContactModel getServiceOptions() {
		return serviceOptions;
	}

	public void setServiceOptions(ContactModel serviceOptions) {
		this.serviceOptions = serviceOptions;
	}

	public boolean isInsuranceChosen() {
		return insuranceChosen;
	}

	public void setInsuranceChosen(boolean insuranceChosen) {
		this.insuranceChosen = insuranceChosen;
	}

	public void setCheckState(SearchConfig checkState) {
		this.checkState = checkState;
	}

	/**
	 * Requires priceDetail to be set. Returns true when the fee rule is selected or at least one
	 * ticket is counted.
	 */
	public boolean isPayable() {
		return priceDetail.isSelected() || getTicketCount() > 0;
	}

	public SearchConfig getCheckState() {
		return checkState;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	public float getTotalFee() {
		return totalFee;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getAdultCount() {
		return adultCount;
	}

	public void setAdultCount(int adultCount) {
		this.adultCount = adultCount;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public FirstCheckPriceModel getSession() {
		return orderSession;
	}

	public OrderMessage getMessage() {
		return orderMessage;
	}

	public abstract Date getOrderDate();

	public abstract void saveTo(Context context);

	public abstract void fillFromFirstCheck(Plane1stCheckPriceBase checkBase);

	public abstract void fillFromSecondCheck(Plane2stCheckPriceBase checkBase);

	/**
	 * Applies "aai" and then "fdi" to every passenger, overwriting any earlier choice with the
	 * first default item of each type.
	 */
	public void applyDefaultInsurance() {
		if (segments != null) {
			applyInsurance(segments, "aai");
			applyInsurance(segments, "fdi");
		}
	}

	/**
	 * 为所有乘机人选择航意险
	 * @param segments 乘机人项
	 * @param type 航意险分类
	 */
	public void applyInsurance(ArrayList<PassengerInfo> segments, String type) {
		// When no item of the type has a positive default count, the passengers are left
		// untouched.
		InsuranceItem firstInsurance = firstInsuranceOfType(type);
		if (firstInsurance != null) {
			for (PassengerInfo info : segments) {
				info.putPrice(type, firstInsurance, firstInsurance.getDefaultCount());
			}
		}
	}

	/**
	 * 选取第一个符合要求的航意险
	 * @param insuranceType 保险类别
	 */
	public InsuranceItem firstInsuranceOfType(String insuranceType) {
		// Skips items whose getDefaultCount() is 0 or less. For counts [0, 2, 1] the item at index
		// 1 is returned, and null when none qualifies.
		if (hasInsurance(insuranceType)) {
			ArrayList<InsuranceItem> list = getInsuranceList(insuranceType);
			for (InsuranceItem insuranceItem : list) {
				if (insuranceItem.getDefaultCount() > 0) {
					return insuranceItem;
				}
			}
		}
		return null;
	}

	/**
	 * Starts from a copy of the name map and drops keys by rule: "2" needs priceDetail selected,
	 * "1" needs a ticket, and "3" needs both. With selected false and two tickets, only "1" and
	 * any keys outside these three are left.
	 */
	public android.support.v4.util.ArrayMap<String, String> availableInsuranceTypes() {
		android.support.v4.util.ArrayMap<String, String> names = SearchConfig.InvoiceTypes.copyNames();
		if (!priceDetail.isSelected()) {
			names.remove("3");
			names.remove("2");
		}
		if (getTicketCount() <= 0) {
			names.remove("3");
			names.remove("1");
		}
		return names;
	}

	/**
	 * 将乘机人及其选择的信息汇总成价格信息
	 */
	public PriceSummary buildSummary() {
		// fare collects each passenger's fee total plus getTotalPrice(); extra holds the threshold
		// that is added at the end.
		float fare = 0.0f;
		float extra = 0.0f;
		// Stays null when segments is null. insuranceGroups stays null until some passenger has an
		// entry with a non-null getPrice().
		HashMap<Integer, HashMap<Integer, FareGroup>> priceGroups = null;
		HashMap<String, HashMap<Integer, Integer>> insuranceGroups = null;
		if (segments != null) {
			priceGroups = new HashMap<Integer, HashMap<Integer, FareGroup>>();

			// applyPriceDetail overwrites each passenger's fee info before it is read, so building
			// a summary changes the passengers themselves.
			for (PassengerInfo info : segments) {
				// 首先根据服务费和乘机人的选择更新价格信息
				applyPriceDetail(priceDetail, info);
				// 然后根据乘机人的信息计算总票价以及费用
				fare = info.getFeeInfo().getTotal() + fare + info.getTotalPrice();

				// Passengers are grouped first by type, then by fee code. Each FareGroup is built
				// from the first passenger's fee info and gains one count per passenger, so two
				// adults with CODE_FIRST give one group with count 2.
				int passengerType = info.getType();
				int fareType = info.getFeeInfo().getCode();
				HashMap<Integer, FareGroup> passengerPriceGroup = priceGroups.get(passengerType);
				if (passengerPriceGroup == null) {
					passengerPriceGroup = new HashMap<Integer, FareGroup>();
					priceGroups.put(passengerType, passengerPriceGroup);
				}
				FareGroup fareGroup = passengerPriceGroup.get(fareType);
				if (fareGroup == null) {
					fareGroup = new FareGroup(info.getFeeInfo());
					passengerPriceGroup.put(fareType, fareGroup);
				}
				fareGroup.setCount(fareGroup.getCount() + 1);

				// Insurance counts are grouped by type and by price truncated to int: two
				// passengers each holding one item at 30.5 give {30: 2} for that type.
				HashMap<String, PriceEntry> pricesMap = info.getPriceMap();
				if (pricesMap != null) {
					Set<String> keySet = pricesMap.keySet();
					for (String key : keySet) {
						PriceEntry entry = pricesMap.get(key);
						if (entry != null && entry.getPrice() != null) {
							if (insuranceGroups == null) {
								insuranceGroups = new HashMap<String, HashMap<Integer, Integer>>();
							}
							HashMap<Integer, Integer> insuranceGroup = insuranceGroups.get(key);
							if (insuranceGroup == null) {
								insuranceGroup = new HashMap<Integer, Integer>();
								insuranceGroups.put(key, insuranceGroup);
							}
							int price = (int) entry.getPrice().getPrice();
							Integer insuranceCount = insuranceGroup.get(price);
							if (insuranceCount == null) {
								insuranceCount = 0;
							}
							insuranceCount += entry.getCount();
							insuranceGroup.put(price, insuranceCount);
						}
					}
				}
			}
			// Where a passenger type has both a CODE_FIRST and a CODE_SECOND group at the same
			// base price, they merge into the CODE_SECOND group; 2 at 1000 plus 1 at 1000 leaves
			// one group of 3. The float comparison is exact.
			Set<Integer> passengerKeys = priceGroups.keySet();
			for (Integer passengerType : passengerKeys) { // 合并同价的Fare组
				FareGroup fare1st = null, fare2nd = null;
				if (priceGroups.get(passengerType) != null) {
					fare1st = priceGroups.get(passengerType).get(PassengerFormData.CODE_FIRST);
					fare2nd = priceGroups.get(passengerType).get(PassengerFormData.CODE_SECOND);
				}
				if (fare1st != null && fare2nd != null && fare1st.getPrice() == fare2nd.getPrice()) {
					fare2nd.setCount(fare1st.getCount() + fare2nd.getCount());
					priceGroups.get(passengerType).remove(PassengerFormData.CODE_FIRST);
				}
			}
		}
		// The check-state threshold is added only when insurance is chosen and the order is
		// payable, and it is also reported separately as the extra fee.
		if (isInsuranceChosen() && isPayable()) {
			extra = getCheckState().getThreshold();
			fare += extra;
		}
		// totalFee is refreshed only here, so getTotalFee reflects the last buildSummary call.
		totalFee = fare;
		PriceSummary summary = new PriceSummary();
		summary.setFareMap(priceGroups);
		summary.setInsuranceMap(insuranceGroups);
		summary.setExtraFee(extra);
		return summary;
	}

	/**
	 * Copies references, not copies, of the segments and service options. The check-state contact
	 * is copied only when the source has a check state, and in that case this model's checkState
	 * must be non-null.
	 */
	public void mergeFrom(OrderModel model) {
		if (model != null) {
			setSegments(model.getSegments());
			setServiceOptions(model.getServiceOptions());
			setInsuranceChosen(model.isInsuranceChosen());

			SearchConfig state = model.getCheckState();
			if (state != null) {
				getCheckState().setContact(state.getContact());
			}
		}
	}

	/**
	 * 根据从OTADetail获得的priceDetail更新OtaCheckState
	 */
	public void updateCheckState() {
		// Keeps the current index only if the state is checked and its index is still among the
		// available keys. Otherwise it picks 3 when both the fee rule and tickets allow, 2 for the
		// fee rule alone, and 1 in every other case, even with no tickets, and it clears a check
		// that was set. Example: checked with index 2, the fee rule now unselected and one ticket
		// give index 1 with checked false.
		boolean invoiceAvailable = false;
		final boolean oldStoreCheck = checkState.isChecked();
		if (oldStoreCheck) {
			android.support.v4.util.ArrayMap<String, String> types = availableInsuranceTypes();
			if (types.containsKey("" + checkState.getIndex())) {
				invoiceAvailable = true;
			}
		}
		if (!invoiceAvailable) {
			boolean canPayFee = priceDetail.isSelected();
			boolean canPayTicket = getTicketCount() > 0;
			if (canPayFee && canPayTicket) {
				checkState.setIndex(3);
			} else if (canPayFee) {
				checkState.setIndex(2);
			} else {
				checkState.setIndex(1);
			}
			if (oldStoreCheck) {
				checkState.setChecked(false);
			}
		}
	}

	/**
	 * 向乘机人填入服务费价格信息详细
	 * @param priceDetail 价格详细信息
	 */
	public static void applyPriceDetail(PassengerFormData priceDetail, PassengerInfo segment) {
		// Picks the fee code by whether the passenger has any "aai" count. Type 0 gets CODE_SECOND
		// with the baggage value or CODE_FIRST with the insurance value, followed by total and
		// service fee. Type 1 gets CODE_SECOND with tax or CODE_FIRST with price, followed by fee
		// and discount. Other types and null arguments leave the passenger unchanged.
		if (priceDetail != null && segment != null) {
			int insuranceCount = segment.getPriceCount("aai");
			if (segment.getType() == 0) {
				if (insuranceCount > 0) {
					segment.setFeeInfo(new FeeBreakdown(PassengerFormData.CODE_SECOND, priceDetail.getBaggage(),
								priceDetail.getTotal(), priceDetail.getServiceFee()));
				} else {
					segment.setFeeInfo(new FeeBreakdown(PassengerFormData.CODE_FIRST, priceDetail.getInsurance(),
							priceDetail.getTotal(), priceDetail.getServiceFee()));
				}
			} else if (segment.getType() == 1) {
				if (insuranceCount > 0) {
					segment.setFeeInfo(new FeeBreakdown(PassengerFormData.CODE_SECOND, priceDetail.getTax(), 
							priceDetail.getFee(), priceDetail.getDiscount()));
				} else {
					segment.setFeeInfo(new FeeBreakdown(PassengerFormData.CODE_FIRST, priceDetail.getPrice(), 
							priceDetail.getFee(), priceDetail.getDiscount()));
				}
			}
		}
	}

	/**
	 * A non-null map replaces insuranceMap entirely, while a null map keeps the previous one. The
	 * outer keys are ignored: items are regrouped by getInsType(), keeping only those with
	 * getType() above 0, in iteration order.
	 */
	protected void fillInsurance(Map<String, List<OTADetail.OTADetailInsuranceNew>> newInsuranceMap) {
		if (newInsuranceMap != null) {
			insuranceMap = new HashMap<String, ArrayList<InsuranceItem>>();
			Set<Map.Entry<String, List<OTADetail.OTADetailInsuranceNew>>> entries = newInsuranceMap.entrySet();
			for (Map.Entry<String, List<OTADetail.OTADetailInsuranceNew>> entry : entries) {
				List<OTADetail.OTADetailInsuranceNew> items = entry.getValue();
				if (items != null) {
					for (OTADetail.OTADetailInsuranceNew item : items) {
						if (item != null && item.getType() > 0) {
							String insuranceType = item.getInsType();
							ArrayList<InsuranceItem> value = insuranceMap.get(insuranceType);
							if (value == null) {
								value = new ArrayList<InsuranceItem>();
							}
							value.add(new InsuranceItem(item));
							insuranceMap.put(insuranceType, value);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a fresh priceDetail. The detail's child fields fill price, tax, fee and discount, and
	 * its adult fields fill insurance, baggage, total and service fee, matching what
	 * applyPriceDetail reads for types 1 and 0. The seat count passes -1 as the fallback, while
	 * the amounts pass 0.
	 */
	private void fillPriceDetail(OTADetail detail) {
		PassengerFormData priceDetail = new PassengerFormData();
		priceDetail.setPassengerName(detail.getPd());
		priceDetail.setSeatCount(ParseUtils.parseInt(detail.getTicket(), -1));
		fillRule(priceDetail, detail.getRule());
		priceDetail.setPrice(ParseUtils.parseFloat(detail.getChildnopackageprice(), 0));
		priceDetail.setTax(ParseUtils.parseFloat(detail.getChildprice(), 0));
		priceDetail.setFee(ParseUtils.parseFloat(detail.getChildfueltax(), 0));
		priceDetail.setDiscount(ParseUtils.parseFloat(detail.getChildairportfee(), 0));
		priceDetail.setInsurance(ParseUtils.parseFloat(detail.getAdultnopackageprice(), 0));
		priceDetail.setBaggage(ParseUtils.parseFloat(detail.getAdultprice(), 0));
		priceDetail.setTotal(ParseUtils.parseFloat(detail.getAdultfueltax(), 0));
		priceDetail.setServiceFee(ParseUtils.parseFloat(detail.getAdultairportfee(), 0));
		this.priceDetail = priceDetail;
	}

	public void fillFromDetail(OTADetail detail) {
		// priceDetail must be built before anything reads it. The contact is updated in place, so
		// contact must be non-null.
		fillPriceDetail(detail);
		fillInsurance(detail.getInsuranceNewMap());
		contact.fromDetail(detail);
	}

	public void fillFromPrice(Plane1stCheckPriceBase.Plane1stOTA ota, Plane1stCheckPriceBase.Plane1stPrice price, int ticketCount) {
		// Updates the existing priceDetail in place, so fillFromDetail must have run first. A null
		// price keeps the earlier amounts and a null ota keeps the earlier name and rule, while
		// the seat count is always replaced.
		if (price != null) {
			priceDetail.setInsurance(ParseUtils.parseFloat(price.getAdultnopackageprice(), 0));
			priceDetail.setBaggage(ParseUtils.parseFloat(price.getAdultprice(), 0));
			priceDetail.setServiceFee(ParseUtils.parseFloat(price.getAdultairportfee(), 0));
			priceDetail.setTotal(ParseUtils.parseFloat(price.getAdultfueltax(), 0));
			priceDetail.setPrice(ParseUtils.parseFloat(price.getChildnopackageprice(), 0));
			priceDetail.setTax(ParseUtils.parseFloat(price.getChildprice(), 0));
			priceDetail.setDiscount(ParseUtils.parseFloat(price.getChildairportfee(), 0));
			priceDetail.setFee(ParseUtils.parseFloat(price.getChildfueltax(), 0));
		}
		if (ota != null) {
			priceDetail.setPassengerName(ota.getPd());
			fillRule(priceDetail, ota.getRule());
		}
		priceDetail.setSeatCount(ticketCount);
	}

	private void fillRule(PassengerFormData priceDetail, OTADetail.Rule rule) {
		// A null rule resets the limits to 0 and selected to false, which makes isPayable depend
		// only on ticket counts.
		if (rule != null) {
			priceDetail.setAge(rule.getBuyLimit());
			priceDetail.setChild(rule.hasAgeLimit());
			priceDetail.setInfantCount(rule.getMaxAge());
			priceDetail.setChildAge(rule.getMinAge());
			priceDetail.setSelected(rule.hasItinerary());
		} else {
			priceDetail.setAge(0);
			priceDetail.setChild(false);
			priceDetail.setInfantCount(0);
			priceDetail.setChildAge(0);
			priceDetail.setSelected(false);
		}
	}

	private static void applyInsuranceType(OrderModel model, String insuranceType,
			PassengerInfo passenger) {
		PriceEntry existing = passenger.getPriceEntry(insuranceType);
		// The first call picks the first available item. An existing entry with getCount() of 0
		// marks the passenger as having opted out and is left alone.
		if (existing == null) {
			// 第一次选择，选择第一个可用保险
			InsuranceItem firstInsurance = model.firstInsuranceOfType(insuranceType);
			if (firstInsurance != null) {
				passenger.putPrice(insuranceType, firstInsurance, firstInsurance.getDefaultCount());
			}
		} else {
			if (existing.getCount() == 0) {
				// 该乘机人不选择该航意险
				return;
			}
			// 已选择同航意险，比较是否在最新选择中
			InsuranceItem insurance = existing.getPrice();
			// A selection survives only if the latest list has an item at exactly the same price,
			// and the entry then points to that new item. Otherwise it is cleared to price null
			// and count 0, which later calls treat as opted out.
			boolean same = false;
			ArrayList<InsuranceItem> insuranceList = model.getInsuranceList(insuranceType);
			if (insuranceList != null) {
				for (InsuranceItem item : insuranceList) {
					if (insurance.getPrice() == item.getPrice()) {
						same = true;
						existing.setPrice(item);
						break;
					}
				}
			}
			if (!same) {
				existing.setPrice(null);
				existing.setCount(0);
			}
		}
	}

	/**
	 * Uses the same two types in the same order as applyDefaultInsurance, but keeps choices that
	 * still match the current list.
	 */
	public static void applyInsuranceTo(OrderModel model, PassengerInfo passenger) {
		if (passenger != null) {
			applyInsuranceType(model, "aai", passenger); // 每位乘机人
			applyInsuranceType(model, "fdi", passenger);
		}
	}

	public static void applyInsuranceToAll(OrderModel model, ArrayList<PassengerInfo> passengers) {
		if (passengers != null) {
			for (PassengerInfo passenger : passengers) {
				applyInsuranceType(model, "aai", passenger); // 每位乘机人
				applyInsuranceType(model, "fdi", passenger);
			}
		}
	}

	// 对乘机人信息进行持久化
	private static final String CACHE_ORDER_MODEL_STRING = "OrderModelCache";

	public static OrderModel getCached() {
		// The same key names both the in-memory extra and the private file.
		Object obj = MainApplication.getInstance().getExtra(CACHE_ORDER_MODEL_STRING);
		return obj == null ? null : (OrderModel) obj;
	}

	public static void cache(OrderModel model) {
		MainApplication.getInstance().putExtra(CACHE_ORDER_MODEL_STRING, model);
	}

	public static void clearCache() {
		MainApplication.getInstance().removeExtra(CACHE_ORDER_MODEL_STRING);
	}

	public static OrderModel restore() {
		// Prefers the in-memory copy. Otherwise it reads the file, deletes it only after
		// readObject returns, and puts the object back in memory. Any exception yields null.
		OrderModel cached = getCached();
		if (cached == null) {
			FileInputStream fis = null;
			try {
				fis = MainApplication.getInstance().openFileInput(CACHE_ORDER_MODEL_STRING);
				ObjectInputStream ois = new ObjectInputStream(fis);
				Object obj = ois.readObject();
				ois.close();
				MainApplication.getInstance().deleteFile(CACHE_ORDER_MODEL_STRING);
				if (obj == null) {
					cached = null;
				} else {
					cached = (OrderModel) obj;
					cache(cached);
				}
			} catch (Exception e) {
				cached = null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
		return cached;
	}

	public void persist() {
		// Writes on a new thread and returns at once. The model is serialized when the thread
		// runs, so changes made in between may be included, and any exception is caught and
		// ignored.
		new Thread() {

			@Override
			public void run() {
				try {
					FileOutputStream fos = MainApplication.getInstance().openFileOutput(CACHE_ORDER_MODEL_STRING,
							Context.MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(OrderModel.this);
					oos.close();
				} catch (Exception e) {
				}
			}

		}.start();
	}
}
