/*
 * Checks a passenger name in Chinese, English or mixed form and records a failure message. verify
 * strips the input down to ASCII letters, slashes and Chinese characters. verifyOnly then rejects
 * empty input and edge slashes before handing off to AllChinese. Each CheckName class tests
 * whether the whole name fits its form and either runs its own check or passes the name on:
 * AllChinese, then AllEnglish, then MixedEC. The inner classes write the outer msg, and getMsg
 * fills each %s with TITLE.
 */
package com.quavitia.plane2.module.verify;

public class VerifyName extends BaseVerity {
    /**
     * getMsg substitutes this for %s; messages without %s ignore it.
     */
    public String TITLE = "乘机人";

    protected String MSG_NULL = "请填写姓名";

    // msgs for chinese
    protected String MSG_ERROR_CNAME_CONTAIN_SLASH = "%s中文姓名不能包含分隔符”/”";
    protected String MSG_ERROR_CNAME_TOO_LONG = "您输入的姓名超过了10个汉字，您只需输入名字中的前10个汉字即可";

    // msgs for english
    protected String MSG_ERROR_ENAME_TOO_SMALL = "姓名过短，请输入正确姓名";
    protected String MSG_ERROR_ENAME_TOO_LONG = "您的姓名超过了23个字符，您只需输入英文名字的前23个字符即可";
    protected String MSG_ERROR_ENAME_SLASH_ONLY = "%s姓名英文或拼音的姓与名分隔符”/”只能出现一次";
    protected String MSG_ERROR_ENAME_NEED_SLASH = "填写英文姓名请再姓与名之间用“/”分隔";

    // msgs for mixed
    protected String MSG_ERROR_MNAME_TOO_LONG = "您的姓名超过了23个字符，您输入的一个汉字算2个字符，一个字母算1个字符，输入前23个字符即可";
    protected String MSG_ERROR_MNAME_PRE_EN = "%s姓名拼音或字母后不能再输入汉字，请用拼音代替";

    //msgs for all
    protected String MSG_ERROR_SLASH_START_OR_END = "%s姓名不能以“/”开头或结尾";

    public boolean verifyOnly(String in) {
        boolean ret = false;
        if (in == null || in.length() <= 0) {
            msg = MSG_NULL;
            return false;
        }
        if (in.startsWith("/") || in.endsWith("/")) {
            msg = MSG_ERROR_SLASH_START_OR_END;
            return false;
        }
        ret = new AllChinese().checkName(in);
        return ret;
    }

    @Override
    public boolean verify(String in) {
        // in must be non-null, since it goes straight to replaceAll; verifyOnly alone accepts
        // null.
        String target = fliterTarget(in);
        return verifyOnly(target);
    }

    public String fliterTarget(String in) {
        String target = in;
        // Drops every character except slash, ASCII letters and U+4E00–U+9FA5, so whitespace,
        // digits and punctuation vanish; e.g. "Li /Lei1" becomes "Li/Lei".
        target = target.replaceAll("[^\\/a-zA-Z\\x{4e00}-\\x{9fa5}]", "");
        target = target.replace(" ", "");
        target = target.replace("\n", "");
        target = target.replace("\t", "");
        return target;
    }

    public boolean allChinese(String target) {
        if (target.length() > 10) {
            return false;
        }
        if (target.contains("/")) {
            return false;
        }
        return true;
    }

    /**
     * checkName decides whether a name has this form and otherwise passes it on; check applies
     * that form's rules and sets msg on failure.
     */
    public abstract class CheckName {
        public abstract boolean checkName(String name);

        public abstract boolean check(String name);
    }

    public class AllChinese extends CheckName {

        @Override
        public boolean checkName(String name) {
            boolean isChinese = true;
            for (int i = 0; i < name.length(); i++) {
                // Tests each character on its own; one character outside the Chinese range or
                // slash sends the whole name to AllEnglish.
                if (!(name.substring(i, i + 1).matches("[\\u4e00-\\u9fa5/]+"))) {
                    isChinese = false;
                }
            }
            if (isChinese) {
                return check(name);
            } else {
                return new AllEnglish().checkName(name);
            }
        }

        @Override
        public boolean check(String name) {
            boolean ret = false;
            // Allows up to 10 characters and no slash; a two-character name passes, an
            // 11-character one fails as too long.
            if (name.length() > 10) {
                msg = MSG_ERROR_CNAME_TOO_LONG;
            } else if (name.contains("/")) {
                msg = MSG_ERROR_CNAME_CONTAIN_SLASH;
            } else {
                ret = true;
            }
            return ret;
        }
    }

    public class AllEnglish extends CheckName {

        @Override
        public boolean checkName(String name) {
            boolean isEnglish = name.matches("[a-zA-Z/]+");
            if (isEnglish) {
                return check(name);
            } else {
                return new MixedEC().checkName(name);
            }
        }

        @Override
        public boolean check(String name) {
            boolean ret = false;
            // Accepts 3 to 23 characters with exactly one slash. "Li/Lei" has its first and last
            // slash at index 2, so it passes. "Li/Le/i" gives 2 and 5 and fails. "LiLei" gives -1
            // for both, passes the single-slash test and fails the next one.
            if (name.length() < 3) {
                msg = MSG_ERROR_ENAME_TOO_SMALL;
            } else if (name.length() > 23) {
                msg = MSG_ERROR_ENAME_TOO_LONG;
            } else if (name.indexOf("/") != name.lastIndexOf("/")) {
                msg = MSG_ERROR_ENAME_SLASH_ONLY;
            } else if (name.indexOf("/") == -1) {
                msg = MSG_ERROR_ENAME_NEED_SLASH;
            } else {
                ret = true;
            }
            return ret;
        }
    }

    public class MixedEC extends CheckName {

        @Override
        public boolean checkName(String name) {
            // Reached only when the filtered name holds both ASCII letters and Chinese characters,
            // because each earlier class takes names of a single kind plus slashes.
            return check(name);
        }

        @Override
        public boolean check(String in) {
            boolean ret = false;
            int len = 0;
            // verifyOnly guarantees the input is non-empty, so taking the first character is safe.
            // A mixed name must not start with an ASCII letter, nor have a Chinese character after one.
            if (in.substring(0, 1).matches("[a-zA-Z]+") || in.matches(".*[a-zA-Z].*[\\u4e00-\\u9fa5].*")) {
                msg = MSG_ERROR_MNAME_PRE_EN;
            } else if (in.contains("/")) {
                msg = MSG_ERROR_CNAME_CONTAIN_SLASH;
            } else {
                // Each Chinese character weighs 2 and any other character 1; e.g. "张三Feng" gives
                // 2+2+4 = 8, while ten Chinese characters plus four letters give 24 and fail.
                for (int i = 0; i < in.length(); i++) {
                    if (in.substring(i, i + 1).matches("[\\u4e00-\\u9fa5]+")) {
                        len += 2;
                    } else {
                        len++;
                    }
                }
                if (len > 23) {
                    msg = MSG_ERROR_MNAME_TOO_LONG;
                } else {
                    ret = true;
                }
            }
            return ret;
        }
    }

    /**
     * Formats msg with TITLE, so MSG_ERROR_SLASH_START_OR_END comes back with TITLE in front.
     */
    @Override
    public String getMsg() {
        return String.format(msg, TITLE);
    }
}
