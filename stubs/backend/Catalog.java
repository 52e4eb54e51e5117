package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The backend stand-in's own small data set: cities with airports, airlines, agencies, banks, and
 * the rules that derive a day's flights, fares, statuses, buses, phones and weather from them.
 * Everything is computed from these tables and the date asked for, so the same question always
 * gets the same answer.
 */
final class Catalog {
    static final TimeZone TZ = TimeZone.getTimeZone("GMT+8");
    /** Version of the code tables (cities, airports, airlines) the server hands out. */
    static final int TABLE_VERSION = 1;

    static final class City {
        final String code, name, pinyin;
        final boolean hot;
        final List<Airport> airports = new ArrayList<>();

        City(String code, String name, String pinyin, boolean hot) {
            this.code = code;
            this.name = name;
            this.pinyin = pinyin;
            this.hot = hot;
        }
    }

    static final class Airport {
        final String code, name, shortName, pinyin;
        final City city;
        final double lat, lon;
        final String[] terminals;

        Airport(City city, String code, String name, String shortName, String pinyin, double lat, double lon, String... terminals) {
            this.city = city;
            this.code = code;
            this.name = name;
            this.shortName = shortName;
            this.pinyin = pinyin;
            this.lat = lat;
            this.lon = lon;
            this.terminals = terminals;
        }
    }

    static final class Airline {
        final String code, shortName, fullName, phone;

        Airline(String code, String shortName, String fullName, String phone) {
            this.code = code;
            this.shortName = shortName;
            this.fullName = fullName;
            this.phone = phone;
        }
    }

    /** A ticket agency: its fare offset from the airline's fare and its service data. */
    static final class Agency {
        final String code, name, siteNo, phone, emergencyPhone, iata;
        final int offset, cashBack;

        Agency(String code, String name, String siteNo, String phone, String emergencyPhone, String iata, int offset, int cashBack) {
            this.code = code;
            this.name = name;
            this.siteNo = siteNo;
            this.phone = phone;
            this.emergencyPhone = emergencyPhone;
            this.iata = iata;
            this.offset = offset;
            this.cashBack = cashBack;
        }
    }

    static final class Bank {
        final String code, name;
        final boolean credit, debit;

        Bank(String code, String name, boolean credit, boolean debit) {
            this.code = code;
            this.name = name;
            this.credit = credit;
            this.debit = debit;
        }
    }

    static final Map<String, City> CITIES = new LinkedHashMap<>();
    static final Map<String, Airport> AIRPORTS = new LinkedHashMap<>();
    static final Map<String, Airline> AIRLINES = new LinkedHashMap<>();
    static final Map<String, Agency> AGENCIES = new LinkedHashMap<>();
    static final List<Bank> BANKS = new ArrayList<>();
    /** Plane type code to display name. */
    static final String[][] PLANES = {{"738", "波音737-800"}, {"320", "空客A320"}, {"333", "空客A330-300"}, {"789", "波音787-9"}};
    /** Cabin code, cabin name and the share of the full fare it sells at on a normal day. */
    static final String[][] CABINS = {{"Y", "经济舱"}, {"C", "公务舱"}, {"F", "头等舱"}};
    /** Public holidays the calendar marks, as month-day and name. */
    static final String[][] HOLIDAYS = {{"01-01", "元旦"}, {"05-01", "劳动节"}, {"10-01", "国庆节"}, {"12-25", "圣诞节"}, {"02-14", "情人节"}, {"06-01", "儿童节"}};

    /**
     * Cities: code, name, pinyin, hot; then its airports: code, name, short name, latitude,
     * longitude, terminals. The names follow the app's bundled code tables.
     */
    private static final Object[][] CITY_TABLE = {
            {"BJS", "北京", "BEIJING", true, "PEK", "首都机场", "首都", 40.08, 116.58, "T2,T3", "PKX", "大兴机场", "大兴", 39.51, 116.41, "T1"},
            {"SHA", "上海", "SHANGHAI", true, "SHA", "虹桥机场", "虹桥", 31.20, 121.34, "T1,T2", "PVG", "浦东机场", "浦东", 31.14, 121.80, "T1,T2"},
            {"CAN", "广州", "GUANGZHOU", true, "CAN", "白云机场", "白云", 23.39, 113.30, "T1,T2"},
            {"SZX", "深圳", "SHENZHEN", true, "SZX", "宝安机场", "宝安", 22.64, 113.81, "T3"},
            {"CTU", "成都", "CHENGDU", true, "CTU", "双流机场", "双流", 30.58, 103.95, "T1,T2"},
            {"HGH", "杭州", "HANGZHOU", true, "HGH", "萧山机场", "萧山", 30.23, 120.43, "T3"},
            {"SIA", "西安", "XIAN", true, "XIY", "咸阳机场", "咸阳", 34.45, 108.75, "T2,T3"},
            {"CKG", "重庆", "CHONGQING", true, "CKG", "江北机场", "江北", 29.72, 106.64, "T2,T3"},
            {"KMG", "昆明", "KUNMING", false, "KMG", "长水机场", "长水", 25.10, 102.93, "T1"},
            {"XMN", "厦门", "XIAMEN", false, "XMN", "高崎机场", "高崎", 24.54, 118.13, "T3,T4"},
            {"NKG", "南京", "NANJING", false, "NKG", "禄口机场", "禄口", 31.74, 118.86, "T1,T2"},
            {"WUH", "武汉", "WUHAN", false, "WUH", "天河机场", "天河", 30.78, 114.21, "T3"},
            {"CSX", "长沙", "CHANGSHA", false, "CSX", "黄花机场", "黄花", 28.19, 113.22, "T2"},
            {"TAO", "青岛", "QINGDAO", false, "TAO", "胶东机场", "胶东", 36.36, 120.09, "T1"},
            {"DLC", "大连", "DALIAN", false, "DLC", "周水子机场", "周水子", 38.97, 121.54, "T1"},
            {"SYX", "三亚", "SANYA", false, "SYX", "凤凰机场", "凤凰", 18.30, 109.41, "T1"},
            {"HAK", "海口", "HAIKOU", false, "HAK", "美兰机场", "美兰", 19.93, 110.46, "T1,T2"},
            {"TSN", "天津", "TIANJIN", false, "TSN", "滨海机场", "滨海", 39.12, 117.35, "T2"},
            {"SHE", "沈阳", "SHENYANG", false, "SHE", "桃仙机场", "桃仙", 41.64, 123.48, "T3"},
            {"HRB", "哈尔滨", "HAERBIN", false, "HRB", "太平机场", "太平", 45.62, 126.25, "T2"},
            {"CGO", "郑州", "ZHENGZHOU", false, "CGO", "新郑机场", "新郑", 34.52, 113.84, "T2"},
            {"TNA", "济南", "JINAN", false, "TNA", "遥墙机场", "遥墙", 36.86, 117.22, "T1"},
            {"FOC", "福州", "FUZHOU", false, "FOC", "长乐机场", "长乐", 25.93, 119.66, "T1"},
            {"KWE", "贵阳", "GUIYANG", false, "KWE", "龙洞堡机场", "龙洞堡", 26.54, 106.80, "T2"},
            {"NNG", "南宁", "NANNING", false, "NNG", "吴圩机场", "吴圩", 22.61, 108.17, "T2"},
            {"URC", "乌鲁木齐", "WULUMUQI", false, "URC", "地窝堡机场", "地窝堡", 43.91, 87.47, "T3"},
            {"LHW", "兰州", "LANZHOU", false, "LHW", "中川机场", "中川", 36.52, 103.62, "T2"},
            {"TYN", "太原", "TAIYUAN", false, "TYN", "武宿机场", "武宿", 37.75, 112.63, "T2"},
            {"HFE", "合肥", "HEFEI", false, "HFE", "新桥机场", "新桥", 31.99, 116.98, "T1"},
            {"KHN", "南昌", "NANCHANG", false, "KHN", "昌北机场", "昌北", 28.86, 115.90, "T2"},
            {"CGQ", "长春", "CHANGCHUN", false, "CGQ", "龙嘉机场", "龙嘉", 43.99, 125.68, "T2"},
            {"HET", "呼和浩特", "HUHEHAOTE", false, "HET", "白塔机场", "白塔", 40.85, 111.82, "T2"},
            {"LXA", "拉萨", "LASA", false, "LXA", "贡嘎机场", "贡嘎", 29.30, 90.91, "T2"},
            {"INC", "银川", "YINCHUAN", false, "INC", "河东机场", "河东", 38.32, 106.39, "T3"},
            {"XNN", "西宁", "XINING", false, "XNN", "曹家堡机场", "曹家堡", 36.53, 102.04, "T2"},
            {"KWL", "桂林", "GUILIN", false, "KWL", "两江机场", "两江", 25.22, 110.04, "T1"},
            {"LJG", "丽江", "LIJIANG", false, "LJG", "三义机场", "三义", 26.68, 100.25, "T1"},
            {"NGB", "宁波", "NINGBO", false, "NGB", "栎社机场", "栎社", 29.83, 121.46, "T2"},
            {"WNZ", "温州", "WENZHOU", false, "WNZ", "龙湾机场", "龙湾", 27.91, 120.85, "T2"},
            {"ZUH", "珠海", "ZHUHAI", false, "ZUH", "金湾机场", "金湾", 22.01, 113.38, "T1"},
            {"JHG", "西双版纳", "XISHUANGBANNA", false, "JHG", "嘎洒机场", "嘎洒", 21.97, 100.76, "T1"},
    };

    /**
     * The regions of the served cities, as the address forms name them: city code, province,
     * city, the city's division code; then, for the cities that list them, their counties
     * (districts) with codes. The region list gives a city either its code or its counties.
     */
    static final Object[][] REGIONS = {
            {"BJS", "北京市", "北京市", 110100, "东城区", 110101, "西城区", 110102, "朝阳区", 110105, "丰台区", 110106,
                    "石景山区", 110107, "海淀区", 110108, "门头沟区", 110109, "房山区", 110111, "通州区", 110112,
                    "顺义区", 110113, "昌平区", 110114, "大兴区", 110115, "怀柔区", 110116, "平谷区", 110117,
                    "密云区", 110118, "延庆区", 110119},
            {"SHA", "上海市", "上海市", 310100, "黄浦区", 310101, "徐汇区", 310104, "长宁区", 310105, "静安区", 310106,
                    "普陀区", 310107, "虹口区", 310109, "杨浦区", 310110, "闵行区", 310112, "宝山区", 310113,
                    "嘉定区", 310114, "浦东新区", 310115, "金山区", 310116, "松江区", 310117, "青浦区", 310118,
                    "奉贤区", 310120, "崇明区", 310151},
            {"TSN", "天津市", "天津市", 120100}, {"CKG", "重庆市", "重庆市", 500100},
            {"CAN", "广东省", "广州市", 440100}, {"SZX", "广东省", "深圳市", 440300}, {"ZUH", "广东省", "珠海市", 440400},
            {"CTU", "四川省", "成都市", 510100}, {"HGH", "浙江省", "杭州市", 330100}, {"NGB", "浙江省", "宁波市", 330200},
            {"WNZ", "浙江省", "温州市", 330300}, {"SIA", "陕西省", "西安市", 610100}, {"KMG", "云南省", "昆明市", 530100},
            {"LJG", "云南省", "丽江市", 530700}, {"JHG", "云南省", "西双版纳傣族自治州", 532800},
            {"XMN", "福建省", "厦门市", 350200}, {"FOC", "福建省", "福州市", 350100}, {"NKG", "江苏省", "南京市", 320100},
            {"WUH", "湖北省", "武汉市", 420100}, {"CSX", "湖南省", "长沙市", 430100}, {"TAO", "山东省", "青岛市", 370200},
            {"TNA", "山东省", "济南市", 370100}, {"DLC", "辽宁省", "大连市", 210200}, {"SHE", "辽宁省", "沈阳市", 210100},
            {"SYX", "海南省", "三亚市", 460200}, {"HAK", "海南省", "海口市", 460100}, {"HRB", "黑龙江省", "哈尔滨市", 230100},
            {"CGO", "河南省", "郑州市", 410100}, {"KWE", "贵州省", "贵阳市", 520100},
            {"NNG", "广西壮族自治区", "南宁市", 450100}, {"KWL", "广西壮族自治区", "桂林市", 450300},
            {"URC", "新疆维吾尔自治区", "乌鲁木齐市", 650100}, {"LHW", "甘肃省", "兰州市", 620100},
            {"TYN", "山西省", "太原市", 140100}, {"HFE", "安徽省", "合肥市", 340100}, {"KHN", "江西省", "南昌市", 360100},
            {"CGQ", "吉林省", "长春市", 220100}, {"HET", "内蒙古自治区", "呼和浩特市", 150100},
            {"LXA", "西藏自治区", "拉萨市", 540100}, {"INC", "宁夏回族自治区", "银川市", 640100},
            {"XNN", "青海省", "西宁市", 630100},
    };

    static {
        for (Object[] row : CITY_TABLE) {
            City c = city((String) row[0], (String) row[1], (String) row[2], (Boolean) row[3]);
            for (int i = 4; i + 5 < row.length + 1; i += 6) {
                airport(c, (String) row[i], (String) row[i + 1], (String) row[i + 2], c.pinyin,
                        (Double) row[i + 3], (Double) row[i + 4], ((String) row[i + 5]).split(","));
            }
        }

        airline("CA", "国航", "中国国际航空", "95583");
        airline("MU", "东航", "中国东方航空", "95530");
        airline("CZ", "南航", "中国南方航空", "95539");
        airline("HU", "海航", "海南航空", "95339");
        airline("3U", "川航", "四川航空", "95378");
        airline("ZH", "深航", "深圳航空", "95361");
        airline("MF", "厦航", "厦门航空", "95557");
        airline("FM", "上航", "上海航空", "95530");
        airline("SC", "山航", "山东航空", "95369");
        airline("KN", "联航", "中国联合航空", "95530");
        airline("9C", "春秋", "春秋航空", "95524");
        airline("HO", "吉祥", "吉祥航空", "95520");

        agency("lantian", "蓝天商旅", "1001", "4006001001", "13800001001", "08300001", 0, 10);
        agency("yuncheng", "云程票务", "1002", "4006001002", "13800001002", "08300002", -10, 0);
        agency("hanglv", "航旅通", "1003", "4006001003", "13800001003", "08300003", 15, 20);

        BANKS.add(new Bank("ICBC", "工商银行", true, true));
        BANKS.add(new Bank("CCB", "建设银行", true, true));
        BANKS.add(new Bank("ABC", "农业银行", true, true));
        BANKS.add(new Bank("BOC", "中国银行", true, true));
        BANKS.add(new Bank("CMB", "招商银行", true, true));
        BANKS.add(new Bank("COMM", "交通银行", true, false));
    }

    private static City city(String code, String name, String pinyin, boolean hot) {
        City c = new City(code, name, pinyin, hot);
        CITIES.put(code, c);
        return c;
    }

    private static void airport(City city, String code, String name, String shortName, String pinyin, double lat, double lon, String... terminals) {
        Airport a = new Airport(city, code, name, shortName, pinyin, lat, lon, terminals);
        city.airports.add(a);
        AIRPORTS.put(code, a);
    }

    private static void airline(String code, String shortName, String fullName, String phone) {
        AIRLINES.put(code, new Airline(code, shortName, fullName, phone));
    }

    private static void agency(String code, String name, String siteNo, String phone, String emergency, String iata, int offset, int cashBack) {
        AGENCIES.put(code, new Agency(code, name, siteNo, phone, emergency, iata, offset, cashBack));
    }

    // ------------------------------------------------------------------ look-ups

    /** A city by code, name (with or without 市), or by one of its airports' codes. */
    static City findCity(String key) {
        if (key == null) {
            return null;
        }
        String k = key.trim();
        if (k.isEmpty()) {
            return null;
        }
        City c = CITIES.get(k.toUpperCase(Locale.ROOT));
        if (c != null) {
            return c;
        }
        Airport a = AIRPORTS.get(k.toUpperCase(Locale.ROOT));
        if (a != null) {
            return a.city;
        }
        String name = k.replace("市", "");
        for (City city : CITIES.values()) {
            if (city.name.equals(name) || city.pinyin.equalsIgnoreCase(name)) {
                return city;
            }
        }
        return null;
    }

    static Airport findAirport(String key) {
        if (key == null) {
            return null;
        }
        Airport a = AIRPORTS.get(key.trim().toUpperCase(Locale.ROOT));
        if (a != null) {
            return a;
        }
        for (Airport ap : AIRPORTS.values()) {
            if (ap.name.equals(key) || ap.shortName.equals(key)) {
                return ap;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ dates

    /**
     * Wall-clock time. Read through java.time so that Robolectric, which replaces
     * System.currentTimeMillis in the classes it loads, does not move the server's clock.
     */
    static long now() {
        return java.time.Clock.systemUTC().millis();
    }

    static Calendar today() {
        Calendar c = Calendar.getInstance(TZ);
        c.setTimeInMillis(now());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Reads a travel date in any form the callers send: "2024-05-03", "2024-5-3", "20240503",
     * seconds or milliseconds since the epoch. Returns midnight (GMT+8) of that day, or null.
     */
    static Calendar parseDate(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim().replace('/', '-').replace('年', '-').replace('月', '-').replace("日", "");
        if (s.isEmpty()) {
            return null;
        }
        Calendar c = today();
        try {
            if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
                String[] p = s.substring(0, s.indexOf(' ') > 0 ? s.indexOf(' ') : s.length()).split("-");
                c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2].replaceAll("\\D.*", "")));
                return c;
            }
            if (s.matches("\\d{8}")) {
                c.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1, Integer.parseInt(s.substring(6)));
                return c;
            }
            if (s.matches("\\d{9,13}")) {
                long v = Long.parseLong(s);
                if (v < 100000000000L) {
                    v *= 1000;
                }
                c.setTimeInMillis(v);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                return c;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    static String ymd(Calendar c) {
        return String.format(Locale.ROOT, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    static int daysAhead(Calendar day) {
        return (int) Math.round((day.getTimeInMillis() - today().getTimeInMillis()) / 86400000.0);
    }

    static String weekday(Calendar c) {
        return new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"}[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    static String holiday(Calendar c) {
        String md = String.format(Locale.ROOT, "%02d-%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        for (String[] h : HOLIDAYS) {
            if (h[0].equals(md)) {
                return h[1];
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ flights

    /** One scheduled flight on one day. */
    static final class Flight {
        String fn, airline, planeCode, planeName;
        Airport from, to;
        Calendar day;
        int departMinutes, arriveMinutes;
        int distance;
        /** Full economy fare, and today's lowest economy fare for this flight. */
        int fullFare, price;
        int seats;
        boolean meal;
        /** Flight number of the operating carrier when this is a code-share, else "". */
        String shareFn = "";

        String departTime() {
            return hm(departMinutes);
        }

        String arriveTime() {
            return hm(arriveMinutes);
        }

        String duration() {
            int d = arriveMinutes - departMinutes;
            return (d / 60) + "小时" + (d % 60) + "分";
        }

        String date() {
            return ymd(day);
        }

        Airline airlineInfo() {
            return AIRLINES.get(airline);
        }

        String departTerminal() {
            return from.terminals[Math.abs(fn.hashCode()) % from.terminals.length];
        }

        String arriveTerminal() {
            return to.terminals[Math.abs((fn + "a").hashCode()) % to.terminals.length];
        }

        /** Fare for an agency and cabin: the day's price, the agency's offset, cabin factor. */
        int fare(Agency agency, String cabin) {
            int base = "F".equals(cabin) ? fullFare * 2 : "C".equals(cabin) ? fullFare * 3 / 2 : price;
            return Math.max(100, round10(base + (agency == null ? 0 : agency.offset)));
        }

        /** Epoch millis of the scheduled departure. */
        long departMillis() {
            return day.getTimeInMillis() + departMinutes * 60000L;
        }

        long arriveMillis() {
            return day.getTimeInMillis() + arriveMinutes * 60000L;
        }
    }

    static String hm(int minutes) {
        minutes = ((minutes % 1440) + 1440) % 1440;
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    static int round10(double v) {
        return (int) (Math.round(v / 10.0) * 10);
    }

    static int distance(Airport a, Airport b) {
        double r = 6371;
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(2 * r * Math.asin(Math.sqrt(h)));
    }

    private static int seed(String s) {
        int h = 17;
        for (char ch : s.toCharArray()) {
            h = h * 31 + ch;
        }
        return Math.abs(h % 100000);
    }

    /**
     * The flights between two cities on a day, ordered by departure. Flights already gone (today,
     * departure past) are still listed; the lists only cover today and the next 180 days.
     */
    static List<Flight> flights(City from, City to, Calendar day) {
        List<Flight> out = new ArrayList<>();
        if (from == null || to == null || from == to || day == null) {
            return out;
        }
        int ahead = daysAhead(day);
        if (ahead < 0 || ahead > 180) {
            return out;
        }
        int s = seed(from.code + to.code);
        List<String> carriers = new ArrayList<>(AIRLINES.keySet());
        int count = from.hot || to.hot ? 3 + s % 3 : 2 + s % 2;
        // Numbers are unique over all routes: five per ordered city pair.
        int firstNumber = 1000 + pairIndex(from, to) * 5;
        for (int i = 0; i < count; i++) {
            Flight f = new Flight();
            f.airline = carriers.get((s / 7 + i * 5) % carriers.size());
            f.from = from.airports.get((i + s) % from.airports.size());
            f.to = to.airports.get((i + s / 3) % to.airports.size());
            f.fn = f.airline + (firstNumber + i);
            String[] plane = PLANES[(s + i) % PLANES.length];
            f.planeCode = plane[0];
            f.planeName = plane[1];
            f.day = (Calendar) day.clone();
            f.distance = distance(f.from, f.to);
            f.departMinutes = 7 * 60 + i * (15 * 60 / count) + (s % 6) * 5;
            f.arriveMinutes = f.departMinutes + 35 + f.distance * 60 / 780;
            f.fullFare = Math.max(400, round10(f.distance * 0.75 + 200));
            // Cheaper further ahead and mid-week; dearer at weekends, holidays and the last days.
            double factor = 0.95 - Math.min(ahead, 30) * 0.015;
            int dow = day.get(Calendar.DAY_OF_WEEK);
            if (dow == Calendar.FRIDAY || dow == Calendar.SUNDAY) {
                factor += 0.15;
            }
            if (holiday(day) != null) {
                factor += 0.2;
            }
            factor += ((s + i * 37 + ahead * 11) % 20) / 100.0 - 0.1;
            factor = Math.max(0.35, Math.min(1.0, factor));
            f.price = round10(f.fullFare * factor);
            f.seats = 1 + (s + i * 13 + ahead) % 9;
            f.meal = f.distance > 800;
            if ((s + i) % 5 == 0) {
                String other = carriers.get((carriers.indexOf(f.airline) + 1) % carriers.size());
                f.shareFn = other + (firstNumber + i);
            }
            out.add(f);
        }
        return out;
    }

    private static int pairIndex(City from, City to) {
        List<City> all = new ArrayList<>(CITIES.values());
        return all.indexOf(from) * all.size() + all.indexOf(to);
    }

    /** The flight with this number on this day: the number names its route. */
    static Flight findFlight(String fn, Calendar day) {
        if (fn == null || day == null || !fn.trim().matches("[A-Za-z0-9]{2}\\d{4}")) {
            return null;
        }
        int n = Integer.parseInt(fn.trim().substring(2)) - 1000;
        List<City> all = new ArrayList<>(CITIES.values());
        int pair = n / 5;
        if (n < 0 || pair >= all.size() * all.size()) {
            return null;
        }
        return findFlight(all.get(pair / all.size()), all.get(pair % all.size()), day, fn.trim());
    }

    static Flight findFlight(City from, City to, Calendar day, String fn) {
        for (Flight f : flights(from, to, day)) {
            if (f.fn.equalsIgnoreCase(fn) || (!f.shareFn.isEmpty() && f.shareFn.equalsIgnoreCase(fn))) {
                return f;
            }
        }
        return null;
    }

    /** Lowest fare of the day between two cities, or 0 when nothing flies. */
    static int lowestFare(City from, City to, Calendar day) {
        int min = 0;
        for (Flight f : flights(from, to, day)) {
            if (min == 0 || f.price < min) {
                min = f.price;
            }
        }
        return min;
    }

    // ------------------------------------------------------------------ flight status

    /**
     * Status of a flight as of now: code and text. Flights whose number ends in 7 run 40 minutes
     * late; before departure the status is planned, then airborne, then landed.
     */
    static String[] status(Flight f, long now) {
        long delay = delayMinutes(f) * 60000L;
        if (now < f.departMillis() + delay) {
            return delay > 0 ? new String[]{"2", "延误"} : new String[]{"0", "计划"};
        }
        if (now < f.arriveMillis() + delay) {
            return new String[]{"1", "起飞"};
        }
        return new String[]{"3", "到达"};
    }

    static int delayMinutes(Flight f) {
        return f.fn.endsWith("7") ? 40 : 0;
    }

    // ------------------------------------------------------------------ airport help

    static final String[][] BUS_LINES = {
            {"机场巴士1线", "市中心", "06:00-22:00", "20"},
            {"机场巴士2线", "火车站", "06:30-21:30", "25"},
            {"机场快线", "地铁换乘站", "06:00-23:00", "30"},
    };

    /** Weather description and temperature band for a city and a day, from a fixed cycle. */
    static String[] weather(City city, Calendar day) {
        String[][] kinds = {{"晴", "qing"}, {"多云", "duoyun"}, {"阴", "yin"}, {"小雨", "xiaoyu"}, {"阵雨", "zhenyu"}};
        int s = seed(city.code) + day.get(Calendar.DAY_OF_YEAR);
        String[] k = kinds[s % kinds.length];
        int month = day.get(Calendar.MONTH);
        int base = (int) Math.round(18 - 14 * Math.cos(2 * Math.PI * (month - 0.5) / 12.0)) - (int) ((city.airports.get(0).lat - 30) / 2);
        int low = base - 4 + s % 3, high = base + 5 + s % 4;
        return new String[]{k[0], low + "℃~" + high + "℃", k[1]};
    }

    private Catalog() {
    }
}
