/*
 * Turns plain-text lines into contact records, each holding one or more phone numbers and an
 * optional name. Both readTxt overloads split the input into trimmed lines, pass each non-empty
 * line to parseLine, and keep only results that carry at least one number. parseLine tries a
 * mobile pattern, then a landline pattern, then a generic number pattern, and takes the name from
 * the text left over. parserTask runs the Uri-based reader in an AsyncTask, showing a modal
 * progress dialog meanwhile and reporting to the callback once the read ends.
 */
package test.liruimin.utils.txt;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.excel.ExcelParseException;
import test.liruimin.utils.utils.StringUtils;

public class TxtParserTask {

    /**
     * After the read ends, onPostExecute calls one of these two methods.
     */
    public interface SyncCallback {
        void onSuccess(List<ContactInfo> contactList);

        void onError(String message);
    }

    /**
     * 从TXT文件中读取联系人信息
     * 支持格式：
     * 1. 姓名 手机号
     * 2. 姓名 手机号 备注
     * 3. 姓名,手机号,备注
     * 4. 姓名;手机号;备注
     * 5. 姓名	手机号	备注
     * 
     * @param context 上下文
     * @param uri 文件URI
     * @return 联系人列表
     * @throws ExcelParseException 读取异常
     */
    public static List<ContactInfo> readTxt(Context context, Uri uri) throws ExcelParseException {
        List<ContactInfo> contactList = new ArrayList<>();
        
        try {
            // The stream comes from the ContentResolver. Any exception here is caught below and
            // rethrown with the read-failure prefix, including the one for a null stream.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                throw new ExcelParseException("无法打开文件");
            }
            
            // The bytes are decoded explicitly as UTF-8, whereas the String overload uses the
            // default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (StringUtils.isEmpty(line)) {
                    continue;
                }
                
                ContactInfo contactInfo = parseLine(line);
                // parseLine returns null when it finds no number, and the empty-list check also
                // keeps records without numbers out.
                if (contactInfo != null && contactInfo.getPhoneNumbers() != null && !contactInfo.getPhoneNumbers().isEmpty()) {
                    contactList.add(contactInfo);
                }
            }
            
            inputStream.close();
            reader.close();
        } catch (Exception e) {
            throw new ExcelParseException("文件读取失败：" + e.getMessage());
        }
        
        return contactList;
    }
    
    /**
     * 从文本内容中读取联系人信息
     */
    public static List<ContactInfo> readTxt(String content) {
        List<ContactInfo> contactList = new ArrayList<>();
        
        try {
            // The bytes are encoded and decoded with the same default charset, so the two steps
            // agree.
            InputStream inputStream = new ByteArrayInputStream(content.getBytes());
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (StringUtils.isEmpty(line)) {
                    continue;
                }
                
                ContactInfo contactInfo = parseLine(line);
                if (contactInfo != null && contactInfo.getPhoneNumbers() != null && !contactInfo.getPhoneNumbers().isEmpty()) {
                    contactList.add(contactInfo);
                }
            }
            
            inputStreamReader.close();
            reader.close();
        } catch (Exception e) {
            // Errors are only printed, and the caller gets the contacts parsed before the failure,
            // which can be an empty list.
            e.printStackTrace();
        }
        
        return contactList;
    }
    
    /**
     * 解析单行文本，提取姓名和手机号
     * 支持多种分隔符：空格、逗号、分号、Tab
     * 
     * @param line 单行文本
     * @return 联系人信息
     */
    private static ContactInfo parseLine(String line) {
        if (StringUtils.isEmpty(line)) {
            return null;
        }
        
        ContactInfo contactInfo = new ContactInfo();
        List<String> phoneNumbers = new ArrayList<>();
        
        // 手机号正则（支持11位手机号，可能有+86前缀）
        Pattern phonePattern = Pattern.compile("(\\+?86\\s?)?1[3-9]\\d{9}");
        
        // 固定电话正则（区号-电话号码）
        Pattern fixedPhonePattern = Pattern.compile("(0\\d{2,3}[-\\s]?\\d{7,8})");
        
        // 通用电话号码正则（包含国际区号）
        Pattern generalPhonePattern = Pattern.compile("(\\+?\\d{1,3}\\s?)?\\d{7,}([-\\s]?\\d+)?");
        
        // 姓名正则（中文字符或英文字母）
        Pattern namePattern = Pattern.compile("[\\u4e00-\\u9fa5a-zA-Z\\s]+");
        
        // 提取手机号
        Matcher phoneMatcher = phonePattern.matcher(line);
        // Mobile pattern: an optional +86 with an optional space, then a 1, a digit from 3 to 9,
        // and nine more digits. For example, '张三 +86 13812345678' yields '+86 13812345678'. Every
        // match is kept, so one line can give several numbers.
        while (phoneMatcher.find()) {
            String phone = phoneMatcher.group().trim();
            if (!StringUtils.isEmpty(phone) && phone.length() >= 7) {
                phoneNumbers.add(phone);
            }
        }
        
        // 如果没有找到手机号，尝试匹配固定电话
        if (phoneNumbers.isEmpty()) {
            // The landline fallback runs only when no mobile number was found. It matches a 0, two
            // or three more digits, an optional dash or space, and then seven or eight digits, as
            // in '010-12345678'.
            Matcher fixedPhoneMatcher = fixedPhonePattern.matcher(line);
            while (fixedPhoneMatcher.find()) {
                String phone = fixedPhoneMatcher.group().trim();
                if (!StringUtils.isEmpty(phone) && phone.length() >= 7) {
                    phoneNumbers.add(phone);
                }
            }
        }
        
        // 如果还是没有找到，尝试匹配通用电话号码（7位以上数字），只取第一个有效号码
        if (phoneNumbers.isEmpty()) {
            // Last fallback: a run of seven or more digits with an optional country prefix and
            // suffix. Only the first match whose digit count is between 7 and 15 is taken. A run
            // of 16 or more digits is skipped, and the search moves on.
            Matcher generalPhoneMatcher = generalPhonePattern.matcher(line);
            while (generalPhoneMatcher.find()) {
                String phone = generalPhoneMatcher.group().trim();
                // 过滤掉太短或太长的号码（可能是年份等）
                String digitsOnly = phone.replaceAll("[^\\d]", "");
                if (digitsOnly.length() >= 7 && digitsOnly.length() <= 15) {
                    phoneNumbers.add(phone);
                    break;
                }
            }
        }
        
        // 移除已匹配的号码部分
        String remaining = line;
        // Each number is removed once from a copy of the line, so its digits do not reach the name
        // search. Pattern.quote stops a leading + from being read as regex syntax.
        for (String phone : phoneNumbers) {
            remaining = remaining.replaceFirst(java.util.regex.Pattern.quote(phone), "");
        }
        remaining = remaining.trim();
        
        // 提取姓名（优先查找中文或英文）
        String name = "";
        
        // 先从去掉号码后的文本中提取姓名
        Matcher nameMatcher = namePattern.matcher(remaining);
        // The first run of CJK characters, Latin letters or whitespace becomes the name. If that
        // run contains a gap of two or more spaces, only the part before the gap is kept: 'Li Ming
        // note' gives 'Li Ming'. Separators stop the run, so '张三,13812345678,备注' gives '张三'.
        if (nameMatcher.find()) {
            name = nameMatcher.group().trim();
            // 如果姓名部分包含多个连续空格，取第一部分
            if (name.contains("  ")) {
                String[] nameParts = name.split("\\s{2,}");
                if (nameParts.length > 0) {
                    name = nameParts[0].trim();
                }
            }
        }
        
        // 既没有姓名也没有号码时，以第一个数字为界拆分
        if (StringUtils.isEmpty(name) && phoneNumbers.isEmpty()) {
            Matcher digitMatcher = Pattern.compile("\\d").matcher(line);
            if (digitMatcher.find()) {
                int digitIndex = digitMatcher.start();
                String beforeDigit = line.substring(0, digitIndex).trim();
                String fromDigit = line.substring(digitIndex).trim();
                
                // 从数字前提取姓名
                if (!StringUtils.isEmpty(beforeDigit)) {
                    nameMatcher = namePattern.matcher(beforeDigit);
                    if (nameMatcher.find()) {
                        name = nameMatcher.group().trim();
                    }
                }
                
                // 从数字开始处提取号码
                Matcher generalPhoneMatcher = generalPhonePattern.matcher(fromDigit);
                if (generalPhoneMatcher.find()) {
                    String phone = generalPhoneMatcher.group().trim();
                    String digitsOnly = phone.replaceAll("[^\\d]", "");
                    if (digitsOnly.length() >= 7 && digitsOnly.length() <= 15) {
                        phoneNumbers.add(phone);
                    }
                }
            } else {
                // A line with no digits is searched whole for a name, but without a number it is
                // still dropped below.
                nameMatcher = namePattern.matcher(line);
                if (nameMatcher.find()) {
                    name = nameMatcher.group().trim();
                }
            }
        }
        
        // 有号码但没有姓名时，从去掉号码后的原始行中提取姓名
        if (StringUtils.isEmpty(name) && !phoneNumbers.isEmpty()) {
            for (String phone : phoneNumbers) {
                line = line.replaceFirst(Pattern.quote(phone), "").trim();
            }
            if (!StringUtils.isEmpty(line)) {
                nameMatcher = namePattern.matcher(line);
                if (nameMatcher.find()) {
                    name = nameMatcher.group().trim();
                }
            }
        }
        
        // 设置姓名和手机号
        if (!phoneNumbers.isEmpty()) {
            contactInfo.setPhoneNumbers(phoneNumbers);
            // 找到姓名时才设置
            if (!StringUtils.isEmpty(name)) {
                contactInfo.setName(name);
            }
            return contactInfo;
        }
        
        return null;
    }
    
    /**
     * 解析TXT文件
     */
    public static void parserTask(Context context, Uri uri, SyncCallback callback) {
        // execute must be called on the main thread. The context is used to build the progress
        // dialog.
        new SyncExcelTask(context, uri, callback).execute();
    }
    
    /**
     * 异步任务类
     */
    private static class SyncExcelTask extends AsyncTask<Void, Void, List<ContactInfo>> {
        private Context context;
        private Uri uri;
        private SyncCallback callback;
        private ProgressDialog progressDialog;
        /**
         * Carries the failure text from the background thread to onPostExecute.
         */
        private String errorMessage;
        
        public SyncExcelTask(Context context, Uri uri, SyncCallback callback) {
            this.context = context;
            this.uri = uri;
            this.callback = callback;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在读取文件，请稍候...");
            // The dialog cannot be cancelled by the user, so it stays up until the read finishes.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        
        @Override
        protected List<ContactInfo> doInBackground(Void... voids) {
            try {
                // This runs off the main thread. On an exception, the message is stored and null
                // is returned, which onPostExecute treats as failure.
                return readTxt(context, uri);
            } catch (ExcelParseException e) {
                errorMessage = e.getMessage();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(List<ContactInfo> result) {
            super.onPostExecute(result);
            Dialog dialog = progressDialog;
            if (dialog != null && dialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A read that succeeds but finds no contacts returns an empty, non-null list, so it
            // goes to onSuccess rather than onError.
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError(errorMessage != null ? errorMessage : "文件读取失败！");
            }
        }
    }
}
