/*
 * Parses multi-line text into contacts using a single pattern. getList reads the input line by
 * line and keeps each non-empty line in which extractPhoneNumber2 finds a number. Each contact
 * gets the first number match and, if there is one, the first run of Chinese characters as its
 * name.
 */
package test.liruimin.utils.txt;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringUtils;

public class TxtUtil {
    public static ContactInfo extractPhoneNumber2(String line) {
        ContactInfo contactInfo = new ContactInfo();
        // Matches either an optional +NN, three or four digits, an optional dash or space and
        // seven or eight digits (such as '0755-12345678'), or a whole line of seven or more digits
        // with an optional + code. Only the first match is used.
        Pattern pattern = Pattern.compile("(\\+\\d{2})?(\\d{3,4})[-\\s]?(\\d{7,8})|(^(\\+\\d{1,3})?\\d{7,}$)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            contactInfo.addPhoneNumber(matcher.group());
            // 定义一个用于匹配姓名的正则表达式
            String namePattern = "[\\u4e00-\\u9fa5]+"; // 匹配中文字符
            Matcher nameMatcher = Pattern.compile(namePattern).matcher(line);
            if (nameMatcher.find()) {
                contactInfo.setName(nameMatcher.group());
            }
            return contactInfo;
        }
        return null; // 如果没有匹配到号码，则返回 null
    }

    public static ArrayList<ContactInfo> getList(String input) {
        // 将input字符串转换成InputStream流
        ArrayList<ContactInfo> resultList = new ArrayList<>();
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(input.getBytes());
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);

            String line;

            // 逐行读取字符串
            while ((line = reader.readLine()) != null) {
                if (!StringUtils.isEmpty(line)) {
                    ContactInfo contactInfo = extractPhoneNumber2(line);
                    if (contactInfo != null) {
                        resultList.add(contactInfo);
                    }
                }
            }

            // 关闭流
            inputStreamReader.close();
            reader.close();
        } catch (Exception e) {
            // Exceptions are printed, and the contacts gathered so far are returned.
            e.printStackTrace();
        }
        return resultList;
    }

}
