/*
 * Pulls phone numbers and Chinese-character names out of free text, and checks single numbers
 * against mobile and fixed-line patterns. Both getList overloads and extractPhoneNumber2 go
 * through parseContact, which pairs the first number match with the first run of CJK characters.
 * getList hands each pair to a ContactMapper, and its two-argument overload supplies one that
 * fills a ContactInfo. The validators use the precompiled static patterns and share no state with
 * parsing.
 */
package test.liruimin.utils.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import test.liruimin.utils.contacts.ContactInfo;

public class NumberUtil {

    // 固话的正则表达式
    private static final String REGEX_FIXED_PHONE = "^\\d{3,4}[-\\s]?\\d{7,8}$";

    // 手机号
    private static final String REGEX_MOBILE_PHONE = "^(\\+\\d{1,3})?\\d{7,}$";
    private static final String REGEX_ZIPCODE = "^(010|02\\d|0[3-9]\\d{2})\\d{6,8}$";

    private static Pattern PATTERN_FIXED_PHONE = Pattern.compile(REGEX_FIXED_PHONE);
    private static Pattern PATTERN_MOBILE_PHONE = Pattern.compile(REGEX_MOBILE_PHONE);
    private static Pattern PATTERN_ZIPCODE = Pattern.compile(REGEX_ZIPCODE);




    /**
     * 按行解析文本中的电话号码和姓名。
     *
     * @param text 待匹配的文本
     * @param count 未使用
     * @return 解析出的联系人列表
     */
    public static ArrayList<ContactInfo> getList(String text, int count) {
        // Fields are set only when non-empty, so a line with a number but no Chinese characters
        // gives a ContactInfo with no name.
        return getList(text, count, (phone, name) -> {
            ContactInfo contactInfo = new ContactInfo();
            if (!StringUtils.isEmpty(phone)) {
                contactInfo.setPhoneNumbers(Collections.singletonList(phone));
            }
            if (!StringUtils.isEmpty(name)) {
                contactInfo.setName(name);
            }
            return contactInfo;
        });
    }

    /**
     * 按行解析文本中的电话号码和姓名，并用 mapper 转换结果。
     *
     * @param text 待匹配的文本
     * @param count 未使用
     * @param mapper 将号码和姓名转换为结果对象
     * @return 转换后的结果列表
     */
    public static <T> ArrayList<T> getList(String text, int count, ContactMapper<T> mapper) {
        // Created before the try, so entries added before an exception are still returned; a null
        // text fails at getBytes and yields an empty list.
        ArrayList<T> arrayList = new ArrayList<>();
        if (mapper == null) {
            return arrayList;
        }
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(text.getBytes());
            InputStreamReader streamReader = new InputStreamReader(stream);
            BufferedReader buffReader = new BufferedReader(streamReader);
            String lineReader;
            while ((lineReader = buffReader.readLine()) != null) {
                if (StringUtils.isEmpty(lineReader)) {
                    continue;
                }
                // Lines without a number give null and are skipped; the mapper may also return
                // null to drop an entry.
                ParsedContact parsedContact = parseContact(lineReader);
                if (parsedContact != null) {
                    T mapped = mapper.map(parsedContact.phone, parsedContact.name);
                    if (mapped != null) {
                        arrayList.add(mapped);
                    }
                }
            }
            streamReader.close();
            buffReader.close();
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * 从文本中解析第一个电话号码和姓名（中文字符）。
     *
     * @param text 待匹配的文本
     * @param count 未使用
     * @return 联系人信息，未匹配到号码时返回 null
     */
    public static ContactInfo extractPhoneNumber2(String text, int count) {
        // The whole text is matched as one string, so only its first number and first Chinese run
        // are used, even across different lines.
        ParsedContact parsedContact = parseContact(text);
        if (parsedContact == null) {
            return null;
        }
        ContactInfo contactInfo = new ContactInfo();
        if (!StringUtils.isEmpty(parsedContact.phone)) {
            contactInfo.setPhoneNumbers(Collections.singletonList(parsedContact.phone));
        }
        if (!StringUtils.isEmpty(parsedContact.name)) {
            contactInfo.setName(parsedContact.name);
        }
        return contactInfo;
    }

    /**
     * 验证手机号码（简单）.
     *
     * @param phone 电话
     * @return true：电话号码正确 false：不正确
     */
    public static boolean isCellPhone(String phone) {
        // matches() requires the whole string to fit, so a number surrounded by other text fails.
        return PATTERN_MOBILE_PHONE.matcher(phone).matches();
    }

    /**
     * 验证固定电话.
     *
     * @param phone 电话
     * @return true：电话号码正确 false：不正确
     */
    public static boolean isFixedPhone(String phone) {
        return PATTERN_FIXED_PHONE.matcher(phone).matches();
    }

    public static void main(String[] args) {

    }

    private static ParsedContact parseContact(String line) {
        // find() returns the leftmost match; for "张三 010-12345678" the first alternative takes
        // "010", the hyphen and "12345678". The second alternative is anchored, so it only fits
        // input made entirely of an optional plus prefix and digits.
        Pattern compile = Pattern.compile("(\\+\\d{2})?(\\d{3,4})[-\\s]?(\\d{7,8})|(^(\\+\\d{1,3})?\\d{7,}$)");
        Matcher matcher = compile.matcher(line);
        if (!matcher.find()) {
            return null;
        }
        String phone = matcher.group();
        Pattern namePattern = Pattern.compile("[\\u4e00-\\u9fa5]+");
        Matcher nameMatcher = namePattern.matcher(line);
        // Takes only the first run of characters from U+4E00 to U+9FA5; any other character ends
        // the run, and no run leaves the name null.
        String name = nameMatcher.find() ? nameMatcher.group() : null;
        return new ParsedContact(phone, name);
    }

    public interface ContactMapper<T> {
        /**
         * Called once per line containing a number; name may be null, and returning null leaves
         * the line out.
         */
        T map(String phone, String name);
    }

    /**
     * phone is always a non-empty match here; name may be null.
     */
    private static class ParsedContact {
        private final String phone;
        private final String name;

        private ParsedContact(String phone, String name) {
            this.phone = phone;
            this.name = name;
        }
    }
}
