/*
 * Carries the data for a second price-check request: session, site and seat code, the passengers,
 * the contact person, the receiver of mailed papers, static data from the first check and the
 * agency mode. Plane2stPassenger copies a passenger from either of two source types and builds a
 * map of Plane2stRequestInsurance entries under the keys "aai" and "fdi", each priced as count
 * times unit price. Plane2stReceiver keeps the mailing address and two need flags that convert to
 * and from a single express type code, and its city and county setters look up a region code in
 * the cache. The Gson annotation renames the passenger insurance map to "insurance" in JSON.
 */
package com.quavitia.plane2.bean;

import android.support.v4.util.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.plane2.controller.ModuleRegistry;
import com.quavitia.plane2.db.CacheDao;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.model.InsuranceItem;
import com.quavitia.plane2.model.PassengerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No abstract methods are declared here; the fields are protected so subclasses read and fill them
 * directly, and the nested types are static so they can be built without a request instance.
 */
public abstract class Plane2stCheckPriceRequestBase {
	/**
	 * 座位代码 见 seatspacecode
	 */
	protected String dm;
	protected String sessid;
	protected String siteno;

	/**
	 * Each entry carries its own insurance map, so the insurance bought is stated per passenger.
	 */
	protected List<Plane2stPassenger> passengerinfo;

	/** 联系人信息 */
	protected Plane2stLinkMan linkmaninfo;
	/** 收件人 */
	protected Plane2stReceiver receiverinfo;

	/**
	 * STATICDATA
	 */
	protected Plane1stCheckPriceBase.StaticData staticdata;

	/** 代理商模式 and the insurance kind it bundles, as the first check gave them. */
	protected int otamode;
	protected String otainsurancetypeid;

	public void setOtamode(int otamode) {
		this.otamode = otamode;
	}

	public void setOtainsurancetypeid(String otainsurancetypeid) {
		this.otainsurancetypeid = otainsurancetypeid;
	}

	public String getSessid() {
		return sessid;
	}

	public void setSessid(String sessid) {
		this.sessid = sessid;
	}

	public Plane1stCheckPriceBase.StaticData getStaticdata() {
		return staticdata;
	}

	public void setStaticdata(Plane1stCheckPriceBase.StaticData staticdata) {
		this.staticdata = staticdata;
	}

	public String getSiteno() {
		return siteno;
	}

	public void setSiteno(String siteno) {
		this.siteno = siteno;
	}

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public List<Plane2stPassenger> getPassengerinfo() {
		return passengerinfo;
	}

	public void setPassengerinfo(List<Plane2stPassenger> passengerinfo) {
		this.passengerinfo = passengerinfo;
	}

	public Plane2stLinkMan getLinkmaninfo() {
		return linkmaninfo;
	}

	public void setLinkmaninfo(Plane2stLinkMan linkmaninfo) {
		this.linkmaninfo = linkmaninfo;
	}

	public com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase.Plane2stReceiver getReceiverinfo() {
		return receiverinfo;
	}

	public void setReceiverinfo(
			com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase.Plane2stReceiver receiverinfo) {
		this.receiverinfo = receiverinfo;
	}

	/**
	 * Passenger in request form; both constructors copy the same identity fields and differ only
	 * in where they read insurance from.
	 */
	public static class Plane2stPassenger extends PlanePassenger2 implements
			BaseResponseBean.ResponseData, Serializable {

		/**
		 * Keys are "aai" and "fdi"; a key is present only when the source count for that kind is
		 * above zero, so an empty map means no insurance.
		 */
		@SerializedName("insurance")
		private Map<String, Plane2stRequestInsurance> plane2stRequestInsuranceMap;

		/** The insurance the agency bundles with the ticket (price, id, name). */
		private String insuranceamount;
		private String insuranceid;
		private String insurancename;

		public void setInsuranceamount(String insuranceamount) {
			this.insuranceamount = insuranceamount;
		}

		public void setInsuranceid(String insuranceid) {
			this.insuranceid = insuranceid;
		}

		public void setInsurancename(String insurancename) {
			this.insurancename = insurancename;
		}

		public Plane2stPassenger(PlanePassenger2 bean) {
			setSid(bean.getSid());
			setName(bean.getName());
			setType(bean.getType());
			setSex(bean.getSex());
			setBirthday(bean.getBirthday());
			setCardtype(bean.getCardtype());
			setCardnum(bean.getCardnum());
			plane2stRequestInsuranceMap = new HashMap<String, Plane2stRequestInsurance>();

			// The inherited buy methods are called with null and 0 for both kinds before any count
			// is checked; the blocks below then set id, count and price and add a map entry only
			// for a kind whose count is positive.
			buyAaiInsurance(null, 0);
			buyFdiInsurance(null, 0);

			if (bean.getInsuranceaaicount() > 0) {
				Plane2stRequestInsurance r = new Plane2stRequestInsurance();
				r.setInsuranceid(bean.getInsuranceaaiid());
				r.setInsurancecount(bean.getInsuranceaaicount());
				// Example: count 2 and unit price 30 give insuranceprice "30" and insuranceamount
				// 60; the price is kept as text, the amount as an int.
				r.setInsuranceprice(bean.getInsuranceaaiprice() + "");
				r.setInsuranceamount(bean.getInsuranceaaicount()
						* bean.getInsuranceaaiprice());
				plane2stRequestInsuranceMap.put("aai", r);
				setInsuranceaaiid(bean.getInsuranceaaiid());
				setInsuranceaaicount(bean.getInsuranceaaicount());
				setInsuranceaaiprice(bean.getInsuranceaaiprice());
			}

			if (bean.getInsurancefdicount() > 0) {
				Plane2stRequestInsurance r = new Plane2stRequestInsurance();
				r.setInsuranceid(bean.getInsurancefdiid());
				r.setInsurancecount(bean.getInsurancefdicount());
				r.setInsuranceprice(bean.getInsurancefdiprice() + "");
				r.setInsuranceamount(bean.getInsurancefdicount()
						* bean.getInsurancefdiprice());
				plane2stRequestInsuranceMap.put("fdi", r);
				setInsurancefdiid(bean.getInsurancefdiid());
				setInsurancefdicount(bean.getInsurancefdicount());
				setInsurancefdiprice(bean.getInsurancefdiprice());
			}
		}
		
		/**
		 * Reads insurance from the price entries of a PassengerInfo instead of flat fields; the
		 * result has the same shape as the other constructor's.
		 */
		public Plane2stPassenger(PassengerInfo bean) {
			setSid(bean.getSid());
			setName(bean.getName());
			setType(bean.getType());
			setSex(bean.getSex());
			setBirthday(bean.getBirthday());
			setCardtype(bean.getCardType());
			setCardnum(bean.getCardNum());
			plane2stRequestInsuranceMap = new HashMap<String, Plane2stRequestInsurance>();

			buyAaiInsurance(null, 0);
			buyFdiInsurance(null, 0);

			if (bean.getPriceCount("aai") > 0) {
				PassengerInfo.PriceEntry entry = bean.getPriceEntry("aai");
				InsuranceItem item = entry.getPrice();
				// The int cast drops any fractional part before both the price text and the amount
				// are computed, so a price of 29.9 with count 2 yields "29" and 58.
				int price = (int) item.getPrice();
				Plane2stRequestInsurance r = new Plane2stRequestInsurance();
				r.setInsuranceid(item.getInsuranceId());
				r.setInsurancecount(entry.getCount());
				r.setInsuranceprice(price + "");
				r.setInsuranceamount(r.getInsurancecount()* price);
				plane2stRequestInsuranceMap.put("aai", r);
				setInsuranceaaiid(r.getInsuranceid());
				setInsuranceaaicount(r.getInsurancecount());
				setInsuranceaaiprice(price);
			}

			// Same steps as for "aai"; both kinds may be present together, each in its own map
			// entry.
			if (bean.getPriceCount("fdi") > 0) {
				PassengerInfo.PriceEntry entry = bean.getPriceEntry("fdi");
				InsuranceItem item = entry.getPrice();
				int price = (int) item.getPrice();
				Plane2stRequestInsurance r = new Plane2stRequestInsurance();
				r.setInsuranceid(item.getInsuranceId());
				r.setInsurancecount(entry.getCount());
				r.setInsuranceprice(price + "" );
				r.setInsuranceamount(r.getInsurancecount()* price);
				plane2stRequestInsuranceMap.put("fdi", r);
				setInsurancefdiid(r.getInsuranceid());
				setInsurancefdicount(r.getInsurancecount());
				setInsurancefdiprice(price);
			}
		}

		public Map<String, Plane2stRequestInsurance> getPlane2stRequestInsuranceMap() {
			return plane2stRequestInsuranceMap;
		}

		public void setPlane2stRequestInsuranceMap(
				Map<String, Plane2stRequestInsurance> plane2stRequestInsuranceMap) {
			this.plane2stRequestInsuranceMap = plane2stRequestInsuranceMap;
		}
	}

	/**
	 * Name and phone come from the order detail through config; the four deprecated fields start
	 * as empty strings.
	 */
	public static class Plane2stLinkMan extends LinkMan {
		@Deprecated
		private String sign = "";
		@Deprecated
		private String owner = "";

		@Deprecated
		private String syncflag = "";
		@Deprecated
		private String cid = "";

		
		/** 联系人信息 */
		public void config(NewGetOrderDetailEvent.PlaneOrderDetail orderdetail) {
			// The order detail and its contact info must be non-null, or this throws a
			// NullPointerException.
			NewGetOrderDetailEvent.Contact info = orderdetail.getContactsinfo();
			setName(info.getName());
			setPhonenum(info.getPhonenum());
			// Any earlier address list is replaced by a new empty one, so the link man carries
			// name and phone only.
			setAddress(new ArrayList<>());
		}
	}

	/**
	 * Receiver of the mailed papers; the two need flags drive the express type code, and equality
	 * depends on phone number and address text only.
	 */
	public static class Plane2stReceiver implements Serializable {

		public static final String EXPRESS_TYPE_INSURANCEINVOICE = "1";
		public static final String EXPRESS_TYPE_POST = "2";
		public static final String EXPRESS_TYPE_ALL = "3";
		/**
		 * The label map below has no entry for this code, so looking up "4" in EXPRESSTYPE returns
		 * null.
		 */
		public static final String EXPRESS_TYPE_NONE = "4";

		public static final String EXPRESS_TYPE_INSURANCEINVOICE_STR = "保险发票";
		public static final String EXPRESS_TYPE_POST_STR = "行程单";
		public static final String EXPRESS_TYPE_ALL_STR = "行程单+保险发票";

		// 获得快递类型对应的文字
		// 1.2.3
		public static ArrayMap<String, String> EXPRESSTYPE = new ArrayMap<String, String>();
		static {
			EXPRESSTYPE.put(EXPRESS_TYPE_ALL, EXPRESS_TYPE_ALL_STR);
			EXPRESSTYPE.put(EXPRESS_TYPE_POST, EXPRESS_TYPE_POST_STR);
			EXPRESSTYPE.put(EXPRESS_TYPE_INSURANCEINVOICE,
					EXPRESS_TYPE_INSURANCEINVOICE_STR);
		}

		private String postpayway;

		/** 是否需要行程单，"1" 需要，"0" 不需要 */
		private String needpost = "1";
		/** 是否需要保险发票，"1" 需要，"0" 不需要 */
		private String needinsuranceinvoice = "1";

		/** 金额 */
		private int amount = 20;

		/** 地区ID */
		private String regioncode;
		private String contactscide;
		private String postid;

		private String postcode;

		/** 联系人地址 */
		private String addother;

		/** 真实的联系人地址 */
		private String address;
		/** 省 */
		private String addsheng;

		/** 市 */
		private String addshi;
		/** 县区 */
		private String addxian;

		/** 联系人名称 */
		private String name;
		/** 联系人手机号码 */
		private String phonenum;

		/** 邮寄方式 */
		private String way;
		/** 如：圆通速递 */
		private String wayname;

		private boolean isChecked = false;

		public Plane2stReceiver() {
		}

		/**
		 * setAddshi runs before setAddxian and each can overwrite regioncode, so a county found in
		 * the cache wins over its city; if neither is found regioncode stays null. The address
		 * text joins city, county and other part and leaves out the province.
		 */
		public Plane2stReceiver(PlaneContact2 contact, PlaneContact2.Address address) {
			setName(contact.getName());
			setPhonenum(contact.getPhonenum());
			setAddsheng(address.getAddsheng());
			setAddshi(address.getAddshi());
			setAddxian(address.getAddxian());
			setAddother(address.getAddother());
			setPostcode(address.getPostcode());
			setAddress(address.getAddshi() + address.getAddxian()
					+ address.getAddother());

		}
		/**
		 * Same mapping as the other constructor, from a ContactModel; its address must be non-null
		 * here, since its fields are read without a check.
		 */
		public Plane2stReceiver(ContactModel contact) {
			setName(contact.getName());
			setPhonenum(contact.getPhone());
			ContactModel.ContactAddress address = contact.getAddress();
			setAddsheng(address.getProvince());
			setAddshi(address.getCity());
			setAddxian(address.getCounty());
			setAddother(address.getOther());
			setPostcode(address.getPostcode());
			setAddress(address.getCity() + address.getCounty() + address.getOther());
		}
		/**
		 * The address is attached only when a province is set; regioncode, the need flags and the
		 * delivery way are not carried into the model.
		 */
		public ContactModel toContactModel(){
			ContactModel contact=new ContactModel(getName(),getPhonenum());
			if(getAddsheng()!=null){
				ContactModel.ContactAddress address=new ContactModel.ContactAddress();
				address.setProvince(getAddsheng());
				address.setCity(getAddshi());
				address.setCounty(getAddxian());
				address.setOther(getAddother());
				address.setPostcode(getPostcode());
				contact.setAddress(address);
			}
			return contact;
		}

		public String getPostpayway() {
			return postpayway;
		}

		public void setPostpayway(String postpayway) {
			this.postpayway = postpayway;
		}

		/**
		 * 返回是否需要快递 依据
		 */
		public String getExpressType() {
			// Only the exact text "1" counts as needed; with both flags at their default "1" the
			// result is "3", and values such as null or "0" count as not needed.
			if ("1".equals(needpost) && "1".equals(needinsuranceinvoice)) {
				return EXPRESS_TYPE_ALL;
			} else if ("1".equals(needpost)) {
				return EXPRESS_TYPE_POST;
			} else if ("1".equals(needinsuranceinvoice)) {
				return EXPRESS_TYPE_INSURANCEINVOICE;
			} else {
				return EXPRESS_TYPE_NONE;
			}
		}

		/**
		 * 快递需求类型
		 */
		public void setExpressType(int expressType) {

			// Codes 1 to 3 match the string codes; any other number, 4 or 0 included, clears both
			// flags. Example: setExpressType(2) sets needpost "1" and needinsuranceinvoice "0",
			// and getExpressType then returns "2".
			if (expressType == 1) {
				setNeedpost("0");
				setNeedinsuranceinvoice("1");
			} else if (expressType == 2) {
				setNeedpost("1");
				setNeedinsuranceinvoice("0");
			} else if (expressType == 3) {
				setNeedpost("1");
				setNeedinsuranceinvoice("1");
			} else {
				setNeedpost("0");
				setNeedinsuranceinvoice("0");
			}
		}

		/**
		 * 快递需求类型
		 */
		public void setExpressType(String expressType) {
			// Null or an unknown code clears both flags, the same as "4", so getExpressType then
			// returns "4".
			if (EXPRESS_TYPE_ALL.equals(expressType)) {
				setNeedpost("1");
				setNeedinsuranceinvoice("1");
			} else if (EXPRESS_TYPE_POST.equals(expressType)) {
				setNeedpost("1");
				setNeedinsuranceinvoice("0");
			} else if (EXPRESS_TYPE_INSURANCEINVOICE.equals(expressType)) {
				setNeedpost("0");
				setNeedinsuranceinvoice("1");
			} else {
				setNeedpost("0");
				setNeedinsuranceinvoice("0");
			}
		}

		public String getNeedpost() {
			return needpost;
		}

		public void setNeedpost(String needpost) {
			this.needpost = needpost;
		}

		public String getNeedinsuranceinvoice() {
			return needinsuranceinvoice;
		}

		public void setNeedinsuranceinvoice(String needinsuranceinvoice) {
			this.needinsuranceinvoice = needinsuranceinvoice;
		}

		public String getRegioncode() {
			return regioncode;
		}

		public void setRegioncode(String regioncode) {
			this.regioncode = regioncode;
		}

		public String getContactscide() {
			return contactscide;
		}

		public void setContactscide(String contactscide) {
			this.contactscide = contactscide;
		}

		public String getPostid() {
			return postid;
		}

		public void setPostid(String postid) {
			this.postid = postid;
		}

		public String getPostcode() {
			return postcode;
		}

		public void setPostcode(String postcode) {
			this.postcode = postcode;
		}

		public int getAmount() {
			return amount;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}

		public String getAddother() {
			return addother;
		}

		public void setAddother(String addother) {
			this.addother = addother;
		}

		public String getAddress() {
			return this.address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getAddshi() {
			return addshi;
		}

		public void setAddshi(String addshi) {
			this.addshi = addshi;
			// Each call runs a cache query for a level-2 region whose name equals the city
			// exactly; the first match supplies regioncode, and no match leaves the previous
			// regioncode in place.
			CacheDao module = ModuleRegistry.getModule(CacheDao.class);
			Map<String, Object> fields = new HashMap<String, Object>();
			fields.put("name", addshi);
			fields.put("level", 2);
			List<TableRegion> query = module.query(CacheDao.REGION_TYPE,
					TableRegion.class, fields);
			if (query != null && query.size() > 0) {
				this.setRegioncode(query.get(0).getRegionCode());
			}
		}

		public String getAddsheng() {
			return addsheng;
		}

		public void setAddsheng(String addsheng) {
			this.addsheng = addsheng;
		}

		public String getAddxian() {
			return addxian;
		}

		public void setAddxian(String addxian) {
			this.addxian = addxian;
			// Level 3 is queried here; since the constructors call this after setAddshi, a
			// matching county's code replaces the city's.
			CacheDao module = ModuleRegistry.getModule(CacheDao.class);
			Map<String, Object> fields = new HashMap<String, Object>();
			fields.put("name", addxian);
			fields.put("level", 3);
			List<TableRegion> query = module.query(CacheDao.REGION_TYPE,
					TableRegion.class, fields);
			if (query != null && query.size() > 0) {
				this.setRegioncode(query.get(0).getRegionCode());
			}
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhonenum() {
			return phonenum;
		}

		public void setPhonenum(String phonenum) {
			this.phonenum = phonenum;
		}

		public String getWay() {
			return way;
		}

		public void setWay(String way) {
			this.way = way;
		}

		public String getWayname() {
			return wayname;
		}

		public void setWayname(String wayname) {
			this.wayname = wayname;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		@Override
		public boolean equals(Object o) {
			// Both phone numbers must be non-null, or the result is false, even for the same
			// instance. When the phones match, the addresses must match too, two null addresses
			// counting as equal. Otherwise the result falls back to identity.
			if (o == null) {
				return false;
			}
			if (!(o instanceof Plane2stReceiver)) {
				return false;
			}
			Plane2stReceiver r = (Plane2stReceiver) o;
			if (r.getPhonenum() != null&&this.getPhonenum()!=null) {
				if (r.getPhonenum().equals(this.getPhonenum())
						&&(r.getAddress() == null ? getAddress() == null : r.getAddress().equals(getAddress()))) {
					return true;
				}
				return super.equals(o);
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			// Equal receivers always share a non-null phone, so hashing the phone alone gives
			// equal objects the same hash; receivers with the same phone but different addresses
			// share a hash without being equal.
			return phonenum == null ? 0 : phonenum.hashCode();
		}
	}

	/**
	 * One insurance kind for one passenger as sent in the request; the passenger constructors set
	 * amount to count times unit price and keep the unit price as text.
	 */
	public static class Plane2stRequestInsurance implements Serializable {
		private static final long serialVersionUID = 1L;
		private int insuranceamount;
		private String insuranceid;
		private int insurancecount;
		private String insurancename;
		private String insuranceprice;

		public int getInsuranceamount() {
			return insuranceamount;
		}

		public void setInsuranceamount(int insuranceamount) {
			this.insuranceamount = insuranceamount;
		}

		public String getInsuranceid() {
			return insuranceid;
		}

		public void setInsuranceid(String insuranceid) {
			this.insuranceid = insuranceid;
		}

		public int getInsurancecount() {
			return insurancecount;
		}

		public void setInsurancecount(int insurancecount) {
			this.insurancecount = insurancecount;
		}

		public String getInsurancename() {
			return insurancename;
		}

		public void setInsurancename(String insurancename) {
			this.insurancename = insurancename;
		}

		public String getInsuranceprice() {
			return insuranceprice;
		}

		public void setInsuranceprice(String insuranceprice) {
			this.insuranceprice = insuranceprice;
		}

	}

}
