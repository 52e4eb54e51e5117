/*
 * Validates a passenger name after normalizing it, choosing a rule by the characters present.
 * validate strips everything except Latin letters, slashes and characters in the CJK range
 * 4e00–9fa5. validateName then rejects empty results and edge slashes before handing off to
 * ChineseNameRule. That rule checks all-Chinese names itself, passes pure Latin names to
 * LatinNameRule and sends anything else to MixedNameRule; the inner rules write the outer message
 * field. getMessage fills %s with passengerLabel.
 */
package com.quavitia.plane2.module.verify;

public class NameVerifier extends BaseVerifier
{
    public String passengerLabel = "乘机人";

    protected String emptyNameMessage = "请填写姓名";
    protected String chineseSlashMessage = "%s中文姓名不能包含分隔符”/”";
    protected String chineseTooLongMessage = "您输入的姓名超过了10个汉字，您只需输入名字中的前10个汉字即可";

    protected String tooShortMessage = "姓名过短，请输入正确姓名";
    protected String latinTooLongMessage = "您的姓名超过了23个字符，您只需输入英文名字的前23个字符即可";
    protected String latinSeparatorOnceMessage = "%s姓名英文或拼音的姓与名分隔符”/”只能出现一次";
    protected String latinSeparatorRequiredMessage = "填写英文姓名请再姓与名之间用“/”分隔";

    protected String mixedTooLongMessage = "您的姓名超过了23个字符，您输入的一个汉字算2个字符，一个字母算1个字符，输入前23个字符即可";
    protected String mixedOrderMessage = "%s姓名拼音或字母后不能再输入汉字，请用拼音代替";
    protected String slashEdgeMessage = "%s姓名不能以“/”开头或结尾";

    public boolean validateName(String field)
    {
        boolean valid = false;
        // Input made only of removed characters, such as "123", normalizes to an empty string and
        // fails here.
        if (field == null || field.length() <= 0)
        {
            message = emptyNameMessage;
        }
        else if (field.startsWith("/") || field.endsWith("/"))
        {
            // A slash at either end is rejected before any rule runs, so the rules only see inner
            // slashes.
            message = slashEdgeMessage;
        }
        else
        {
            ChineseNameRule chineseNameRule = new ChineseNameRule();
            valid = chineseNameRule.validate(field);
        }
        return valid;
    }

    @Override
    public boolean validate(String field)
    {
        return validateName(normalize(field));
    }

    public String normalize(String field)
    {
        return field.replaceAll("[^\\/a-zA-Z\\x{4e00}-\\x{9fa5}]", "").replace(" ", "").replace("\n", "")
                .replace("\t", "");
    }

    @Override
    public String getMessage()
    {
        // Messages without %s come back unchanged from String.format.
        return String.format(message, passengerLabel);
    }

    public abstract class NameRule
    {
        public abstract boolean check(String field);
    }

    public class MixedNameRule extends NameRule
    {
        public boolean validate(String field)
        {
            return check(field);
        }

        @Override
        public boolean check(String field)
        {
            boolean valid = false;

            // 拼音或字母后不能直接出现汉字
            if (field.substring(0, 1).matches("[a-zA-Z]+") || field.matches(".*[a-zA-Z].*[\\u4e00-\\u9fa5].*"))
            {
                message = mixedOrderMessage;
            }
            // 如果整个字符串本身就含有斜杠
            else if (field.contains("/"))
            {
                message = chineseSlashMessage;
            }
            else
            {
                int count = 0;
                //计算字符串长度
                for (int i = 0; i < field.length(); i++)
                {
                    // Weighs each Chinese character as 2 and anything else as 1; "张三abc" counts
                    // 2+2+1+1+1 = 7 and passes.
                    if (field.substring(i, i + 1).matches("[\\u4e00-\\u9fa5]+"))
                    {
                        count += 2;
                        continue;
                    }
                    else
                    {
                        count += 1;
                        continue;
                    }
                }
                if (count > 23)
                {
                    message = mixedTooLongMessage;
                }
                else
                {
                    valid = true;
                }
            }
            return valid;
        }
    }

    public class LatinNameRule extends NameRule
    {
        public boolean validate(String field)
        {
            // Pure Latin letters and slashes take the Latin check; anything else, which after
            // normalizing must include both Chinese and Latin letters, goes to MixedNameRule.
            if (field.matches("[a-zA-Z/]+"))
            {
                return check(field);
            }
            else
            {
                return new MixedNameRule().validate(field);
            }
        }

        @Override
        public boolean check(String field)
        {
            boolean valid = false;

            // Needs 3 to 23 characters with exactly one slash: "a/b" passes, "ab" is too short and
            // "a/b/c" has two separators.
            if (field.length() < 3)
            {
                message = tooShortMessage;
            }
            else if (field.length() > 23)
            {
                message = latinTooLongMessage;
            }
            else if (field.indexOf("/") != field.lastIndexOf("/"))
            {
                message = latinSeparatorOnceMessage;
            }
            else if (field.indexOf("/") == -1)
            {
                message = latinSeparatorRequiredMessage;
            }
            else
            {
                valid = true;
            }
            return valid;
        }
    }

    public class ChineseNameRule extends NameRule
    {
        public boolean validate(String field)
        {
            boolean allChinese = true;
            for (int i = 0; i < field.length(); i++)
            {
                // Slashes count as Chinese here, so "张/三" reaches check and fails on the slash
                // instead of falling through to the Latin rule.
                if (!field.substring(i, i + 1).matches("[\\u4e00-\\u9fa5/]+"))
                {
                    allChinese = false;
                }
            }
            if (allChinese)
            {
                return check(field);
            }
            else
            {
                return new LatinNameRule().validate(field);
            }
        }

        @Override
        public boolean check(String field)
        {
            boolean valid = false;
            // Length counts characters, so up to 10 Chinese characters pass.
            if (field.length() > 10)
            {
                message = chineseTooLongMessage;
            }
            else if (field.contains("/"))
            {
                message = chineseSlashMessage;
            }
            else
            {
                valid = true;
            }
            return valid;
        }
    }
}
