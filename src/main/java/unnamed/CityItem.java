package unnamed;

/** A row of the city picker: a city, or the title of a letter's section. */
public class CityItem {
    private final String name;
    private final String code;
    private final String pinyin;
    private final boolean title;

    public CityItem(String name, String code, String pinyin, boolean title) {
        this.name = name;
        this.code = code;
        this.pinyin = pinyin == null ? "" : pinyin;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getPinyin() {
        return pinyin;
    }

    public boolean isTitle() {
        return title;
    }

    /** The section letter: upper-case first letter of the pinyin, "#" without one. */
    public String getLetter() {
        return pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
    }
}
