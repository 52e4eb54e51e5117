/*
 * Models one passenger on a flight booking: identity, passenger type, ID card data, and the
 * counts, prices, ids and indexes of two insurance kinds, aai and fdi. A new passenger takes its
 * default insurance from the quote held by the CheckPriceSession singleton, so that session should
 * hold the chosen quote before passengers are created. Age is worked out from the ID card number
 * or the stored birthday. The static tables and label methods turn numeric codes into Chinese
 * text. Two passengers count as the same when their card type and card number match, and equals
 * and hashCode both follow that rule.
 */
package com.quavitia.plane2.bean;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.quavitia.apps.StringUtils;
import com.quavitia.framework.bean.response.BaseResponseBean;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.module.checkprice.CheckPriceSession;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PlanePassenger2 implements BaseResponseBean.ResponseData, Serializable {
    private String sid;
    private String name;
    private String cardnum;
    /**
     * Empty by default, so getAge finds no date here unless one is set, and it then leaves age
     * unchanged.
     */
    private String birthday = "";
    private int sex = 0;// 1=男，2=女
    private int type = 0;// 0=成人，1=儿童
    /**
     * Doubles as a cache: getAge writes it only when it can parse a three-part date, and otherwise
     * returns the value left here, which is 0 at first or whatever setAge stored.
     */
    private int age = 0;// 年龄
    private int cardtype = 0;// 0=身份证，1=护照， 2=港澳通行证 3=台胞证 4=回乡证 5=军人证 6=其他
    /**
     * Only setInsurancecount writes this; getInsurancecount ignores it and sums the aai and fdi
     * counts instead.
     */
    private int insurancecount = 1;// 旅客对应几份保险，默认一份
    private String msg;
    
    // 航意险(aai)和延误险(fdi)的购买信息
    private String insuranceaaiid = "";
    /**
     * A count of -1 means this insurance is not bought, the state that buyAaiInsurance(null)
     * restores; the index stays -1 until the constructor applies the quote's default. The fdi
     * fields below follow the same rules.
     */
    private int insuranceaaicount = -1;
    private int insuranceaaiprice = 0;
    private int insuranceaaiindex = -1;
    private String insurancefdiid = "";
    private int insurancefdicount = -1;
    private int insurancefdiprice = 0;
    private int insurancefdiindex = -1;
    
    private boolean isChecked = false;

    public static final String TYPE_ADULT_STRING = "成人（≥12岁）";
    public static final String TYPE_CHILD_STRING = "儿童（2-12岁）";
    public static final String CARD_TYPE_IDENT_STRING ="身份证";
    public static final String CARD_TYPE_PASSPORT_STRING ="护照";
    public static final String CARD_TYPE_HKAMP_STRING ="港澳通行证";
    public static final String CARD_TYPE_MTPS_STRING ="台胞证";
    public static final String CARD_TYPE_HVPS_STRING ="回乡证";
    public static final String CARD_TYPE_MILITARYID_STRING ="军人证";
    public static final String CARD_TYPE_OTHER_STRING ="其它";
    public static final String SEX_MALE_STRING = "男";
    public static final String SEX_FAMALE_STRING = "女";
    
    public final static String TYPE_ADULT_SHORT_STRING = "成人";
    public final static String TYPE_CHILD_SHORT_STRING = "儿童";
    
    public final static int CARD_TYPE_IDENT = 0;
    public final static int CARD_TYPE_PASSPORT = 1;
    public final static int CARD_TYPE_HKAMP = 2;
    public final static int CARD_TYPE_MTPS = 3;
    public final static int CARD_TYPE_HVPS = 4;
    public final static int CARD_TYPE_MILITARYID = 5;
    public final static int CARD_TYPE_OTHER = 6;
    public final static int TYPE_ADULT = 0;
    public final static int TYPE_CHILD = 1;
    public final static int SEX_MALE = 1;
    public final static int SEX_FAMALE = 2;
    public static final String Insurance_None_STRING = "0份";
    public static final String Insurance_One_STRING = "1份";
    public final static int Insurance_None = 0;
    public final static int Insurance_One = 1;
    
    /**
     * Lookup tables keyed by the code as a string, so TYPE_ARRAY.get("1") gives the child label;
     * the static block fills them once when the class loads.
     */
    public final static ArrayMap<String, String> TYPE_ARRAY = new ArrayMap<String, String>();
    public final static ArrayMap<String, String> CARDTYPE_ARRAY = new ArrayMap<String, String>();
    public final static ArrayMap<String, String> SEX_ARRAY = new ArrayMap<String, String>();
    static {
        TYPE_ARRAY.put(String.valueOf(TYPE_ADULT), TYPE_ADULT_STRING);
        TYPE_ARRAY.put(String.valueOf(TYPE_CHILD), TYPE_CHILD_STRING);
        
        SEX_ARRAY.put(String.valueOf(SEX_MALE) , SEX_MALE_STRING);
        SEX_ARRAY.put(String.valueOf(SEX_FAMALE) , SEX_FAMALE_STRING);
        
        CARDTYPE_ARRAY.put(String.valueOf(CARD_TYPE_IDENT) ,CARD_TYPE_IDENT_STRING);
        CARDTYPE_ARRAY.put(String.valueOf(CARD_TYPE_PASSPORT) ,CARD_TYPE_PASSPORT_STRING);
        CARDTYPE_ARRAY.put(String.valueOf(CARD_TYPE_HKAMP) ,CARD_TYPE_HKAMP_STRING);
        CARDTYPE_ARRAY.put(String.valueOf(CARD_TYPE_MTPS) ,CARD_TYPE_MTPS_STRING);
        CARDTYPE_ARRAY.put(String.valueOf(CARD_TYPE_HVPS) ,CARD_TYPE_HVPS_STRING);
        CARDTYPE_ARRAY.put(String.valueOf(CARD_TYPE_MILITARYID) ,CARD_TYPE_MILITARYID_STRING);
        CARDTYPE_ARRAY.put(String.valueOf(CARD_TYPE_OTHER) ,CARD_TYPE_OTHER_STRING);
    }

    // 按当前报价默认的保险初始化乘机人的保险
    public PlanePassenger2() {
        // With no quote in the session, both insurance kinds keep their not-bought defaults. For
        // each kind the quote supports, the quote's default insurance and count are bought and its
        // index is recorded.
        OTABean ota = CheckPriceSession.getInstance().getOtaBean();
        if (ota != null) {
        	if(ota.supportAaiInsurance())
        	{
        		buyAaiInsurance(ota.defaultAaiInsurance().getInsuranceNew(), ota.defaultAaiInsurance().getInsuranceCount());
        		insuranceaaiindex = ota.defaultAaiInsurance().getIndex();
        	}
        	if(ota.supportFdiInsurance())
        	{
        		buyFdiInsurance(ota.defaultFdiInsurance().getInsuranceNew(), ota.defaultFdiInsurance().getInsuranceCount());
        		insurancefdiindex = ota.defaultFdiInsurance().getIndex();
        	}
        }
    }
    
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
    
    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardnum() {
        return cardnum;
    }

    public void setCardnum(String cardnum) {
        this.cardnum = cardnum;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCardtype() {
        return cardtype;
    }

    public void setCardtype(int cardtype) {
        this.cardtype = cardtype;
    }

    public int getInsurancecount() {
        // Summed on each call, so with neither kind bought both counts are -1 and the result is
        // -2.
        return getInsuranceaaicount() + getInsurancefdicount();
    }

    public void setInsurancecount(int insurancecount) {
        this.insurancecount = insurancecount;
    }
    
    public int getInsuranceaaicount() {
         return insuranceaaicount;
    }
    
    public void setInsuranceaaicount(int insurancecount) {
        this.insuranceaaicount = insurancecount;
    }

    public int getInsurancefdicount() {
    	return this.insurancefdicount;
    }

    public void setInsurancefdicount(int insurancecount) {
       this.insurancefdicount = insurancecount;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getAge() {
        // Measures age against the current calendar from DateUtils.
        return getAge(null);
    }

    public int getAge(final Date useDate) {
        String birthday = "";
        // For an ID card the birth date is read from 0-based positions 6 to 13 of the number, so
        // 19900115 there gives 1990-01-15; the number needs at least 14 characters, or substring
        // throws StringIndexOutOfBoundsException. Other card types fall back to the birthday
        // field.
        if (cardtype == PlanePassenger2.CARD_TYPE_IDENT
                && !TextUtils.isEmpty(cardnum))
            birthday = cardnum.substring(6, 10) + "-"
                    + cardnum.substring(10, 12) + "-"
                    + cardnum.substring(12, 14);
        else if (!TextUtils.isEmpty(this.birthday))
            birthday = this.birthday;
        // An empty birthday splits into one element, so this branch is skipped and the cached age
        // is returned unchanged.
        String[] values = birthday.split("-");
        if (values.length == 3) {
            int by = StringUtils.parseIntSafe(values[0]);
            int bm = StringUtils.parseIntSafe(values[1]);
            int bd = StringUtils.parseIntSafe(values[2]);
            // GregorianCalendar counts months from 0, hence bm - 1.
            final Calendar PCCalendar = new GregorianCalendar(by, bm - 1, bd);
            final Calendar CurCalendar;
            if (useDate == null)
                CurCalendar = DateUtils.getCurrentCalendar();
            else {
                CurCalendar = Calendar.getInstance();
                CurCalendar.setTime(useDate);
            }
            int d = CurCalendar.get(Calendar.DAY_OF_MONTH)
                    - PCCalendar.get(Calendar.DAY_OF_MONTH);
            int m = CurCalendar.get(Calendar.MONTH)
                    - PCCalendar.get(Calendar.MONTH);
            int y = CurCalendar.get(Calendar.YEAR)
                    - PCCalendar.get(Calendar.YEAR);
            // Borrow a month when the current day is before the birth day, adding the length of
            // the month before the reference date. For example, born 1990-03-20 and measured on
            // 2024-03-10 gives d -10, m 0, y 34; the borrow makes m -1 and adds February 2024's 29
            // days, so d is 19.
            if (d < 0) {
                m--;
                CurCalendar.add(Calendar.MONTH, -1);
                d += CurCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            // Borrow a year when the month difference is negative; in the example above, m becomes
            // 11 and y becomes 33, the full age in years.
            if (m < 0) {
                m += 12;
                m = m % 12;
                y--;
            }
            // Every year count except exactly 12 is stored as is; at 12 any extra month or day
            // rounds up to 13, so 12 years and 1 day gives 13 while exactly 12 years gives 12.
            if (y <= 2
                    || y > 12
                    || (y > 2
                    && y < 12)) {
                age = y;
            } else if (y == 12) {
                if (m > 0 || d > 0) {
                    age = y + 1;
                } else {
                    age = y;
                }
            }
        }
        // The result also stays in the field, so a later call that cannot parse a date returns
        // this value.
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Maps card codes 0 to 6 to their labels; any other code gets a fixed fallback text instead of
     * an exception.
     */
    public static String getCardTypeStr(int cardType) {
        String stringCardType = "";
        switch (cardType) {
            case CARD_TYPE_IDENT:
                stringCardType = CARD_TYPE_IDENT_STRING;
                break;
            case CARD_TYPE_PASSPORT:
                stringCardType = CARD_TYPE_PASSPORT_STRING;
                break;
            case CARD_TYPE_HKAMP:
                stringCardType = CARD_TYPE_HKAMP_STRING;
                break;
            case CARD_TYPE_MTPS:
                stringCardType = CARD_TYPE_MTPS_STRING;
                break;
            case CARD_TYPE_HVPS:
                stringCardType = CARD_TYPE_HVPS_STRING;
                break;
            case CARD_TYPE_MILITARYID:
                stringCardType = CARD_TYPE_MILITARYID_STRING;
                break;
            case CARD_TYPE_OTHER:
                stringCardType = CARD_TYPE_OTHER_STRING;
                break;
            default:
                stringCardType = "没有该证件类型";
                break;
        }
        return stringCardType;
    }
    
    /**
     * Only counts 0 and 1 have labels; higher counts get the fallback text.
     */
    public static String getInsuranceStr(int insuranceCount){
        String stringInsurance = "";
        
        switch (insuranceCount) {
        case Insurance_None:
            stringInsurance = Insurance_None_STRING;
            break;
        case Insurance_One:
            stringInsurance = Insurance_One_STRING;
            break;

        default:
            stringInsurance = "没有其他保险状态";
            break;
        }
        
        return stringInsurance;
    }
    
    /**
     * Codes other than adult 0 and child 1 get a fallback text, as in getSexStr below.
     */
    public static String getTypeStr(int type){
        String stringType = "";
        
        switch (type) {
        case TYPE_ADULT:
            stringType = TYPE_ADULT_STRING;
            break;
        case TYPE_CHILD:
            stringType = TYPE_CHILD_STRING;
            break;
        default:
            stringType = "没有该状态";
            break;
        }
        return stringType;
    }
    
    public static String getSexStr(int sex){
        String stringSex = "";
        switch (sex) {
        case SEX_MALE:
            stringSex = SEX_MALE_STRING ;
            break;
        case SEX_FAMALE:
            stringSex = SEX_FAMALE_STRING;
            break;
        default:
            stringSex = "没有该性别";
            break;
        }
        return stringSex;
    }

	public String getInsuranceaaiid() {
		return insuranceaaiid;
	}

	public void setInsuranceaaiid(String insurnaceaaiid) {
		this.insuranceaaiid = insurnaceaaiid;
	}

	public int getInsuranceaaiprice() {
		return insuranceaaiprice;
	}

	public void setInsuranceaaiprice(int insuranceaaiprice) {
		this.insuranceaaiprice = insuranceaaiprice;
	}

	public String getInsurancefdiid() {
		return insurancefdiid;
	}

	public void setInsurancefdiid(String insurancefdiid) {
		this.insurancefdiid = insurancefdiid;
	}

	public int getInsurancefdiprice() {
		return insurancefdiprice;
	}

	public void setInsurancefdiprice(int insurancefdiprice) {
		this.insurancefdiprice = insurancefdiprice;
	}

	public int getInsurancefdiindex() {
		return insurancefdiindex;
	}

	public void setInsurancefdiindex(int insurancefdiindex) {
		this.insurancefdiindex = insurancefdiindex;
	}
	
	public int getInsuranceaaiindex() {
		return insuranceaaiindex;
	}

	public void setInsuranceaaiindex(int insuranceaaiindex) {
		this.insuranceaaiindex = insuranceaaiindex;
	}
	
	/**
	 * Builds a key from the passenger type plus each insurance's price and count, so passengers
	 * who match on all of these get equal keys. Type 0 with aai price 20, count 1 and fdi not
	 * bought gives 0_aai_20_1; adding fdi price 30, count 2 gives 0_aai_20_1_fdi_30_2; with
	 * neither count above 0 the key is 0_0.
	 */
	public String getInsurPriceKey() {
		String insurPriceKey = "";

		if(getInsuranceaaicount() > 0 || getInsurancefdicount() > 0) {
            insurPriceKey = getType() + "";
			// Once either count is positive, a kind whose count is 0 still adds its part, such as
			// _aai_20_0; only a count of -1 leaves it out.
			if(getInsuranceaaicount() >= 0)
                insurPriceKey = String.format(insurPriceKey + "_aai_%1$d_%2$d", getInsuranceaaiprice(), getInsuranceaaicount() );
			if(getInsurancefdicount() >= 0)
                insurPriceKey = String.format(insurPriceKey + "_fdi_%1$d_%2$d", getInsurancefdiprice(), getInsurancefdicount() );
		}else {
            insurPriceKey = getType() + "_" + 0;
		}
		return insurPriceKey;
	}

	/**
	 * Lists only the kinds the session's quote supports and shows an unbought -1 as 0; with no
	 * quote in the session the result is empty.
	 */
	public String getInsuranceDetail() {
		String insuranceDetail = "";
		
		OTABean ota = CheckPriceSession.getInstance().getOtaBean();
		if (ota != null) {
			if(ota.supportAaiInsurance())
				insuranceDetail += "航意险" + Math.max(insuranceaaicount, 0) +"份";
			if(ota.supportFdiInsurance())
				insuranceDetail += " 延误险" +  Math.max(insurancefdicount, 0) +"份";
		}
		
		return insuranceDetail;
	}
	
	/**
	 * A null insurance resets this kind to not bought, with the id set to null rather than the
	 * empty default. Otherwise the price text must parse as an int, or Integer.parseInt throws
	 * NumberFormatException, and a null order throws NullPointerException on unboxing. The index
	 * is not touched in either case.
	 */
	public void buyAaiInsurance(OTADetail.OTADetailInsuranceNew insur, Integer order){
		if(insur == null) {
            insuranceaaiid = null;
            insuranceaaicount = -1;
            insuranceaaiprice = 0;
		}else{
            insuranceaaiid = insur.getId();
            insuranceaaicount = order;
            insuranceaaiprice = Integer.parseInt(insur.getPrice());	
		}
	}

	/**
	 * Same rules as buyAaiInsurance, applied to the fdi fields.
	 */
	public void buyFdiInsurance(OTADetail.OTADetailInsuranceNew insur, Integer order){
		if(insur == null) {
            insurancefdiid = null;
            insurancefdicount = -1;
            insurancefdiprice = 0;
		}else{
            insurancefdiid = insur.getId();
            insurancefdicount = order;
            insurancefdiprice = Integer.parseInt(insur.getPrice());	
		}
	}

	// 复制另一乘机人的类型和保险信息
    public void equalInsuranceWithPassenger(PlanePassenger2 passenger) {
    	// Copies the type and all insurance fields, indexes included, but leaves name, card data
    	// and age alone.
    	this.type = passenger.type;
        insuranceaaiid = passenger.insuranceaaiid;
        insuranceaaicount = passenger.insuranceaaicount;
        insuranceaaiprice = passenger.insuranceaaiprice;
        insuranceaaiindex = passenger.insuranceaaiindex;
        insurancefdiid = passenger.insurancefdiid;
        insurancefdicount = passenger.insurancefdicount;
        insurancefdiprice = passenger.insurancefdiprice;
        insurancefdiindex = passenger.insurancefdiindex;
    }
    
    /**
     * Equal only when the card types match and both card numbers are non-empty; a passenger with
     * an empty card number equals no one, itself included.
     */
    @Override  
    public boolean equals(Object o) {  
        if (o == null) {  
            return false;
        }  

        if(!(o instanceof PlanePassenger2)) {  
            return false;  
        }else {  
        	String ocard = ((PlanePassenger2)o).getCardnum();
        	String scard = getCardnum();
        	
        	if(((PlanePassenger2)o).getCardtype() != getCardtype())
        		return false;
        	if(TextUtils.isEmpty(ocard) || TextUtils.isEmpty(scard))
        		return false;
        	// ID card numbers are compared with lowercase x treated as uppercase X; other card
        	// types are compared exactly.
        	if(getCardtype() == CARD_TYPE_IDENT)
        		return ocard.replace("x", "X").equals(scard.replace("x", "X"));
        	else
        		return ocard.equals(scard);
        }  
    }

    /**
     * Applies the same x normalisation as equals, so equal passengers get equal hashes; with an
     * empty card number only the card type code is returned.
     */
    @Override
    public int hashCode() {
        String card = getCardnum();
        if (TextUtils.isEmpty(card))
            return getCardtype();
        if (getCardtype() == CARD_TYPE_IDENT)
            card = card.replace("x", "X");
        return 31 * getCardtype() + card.hashCode();
    }
}
