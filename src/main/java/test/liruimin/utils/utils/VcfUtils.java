/*
 * Converts between contact lists and vCard text, with every method static and no shared state.
 * exportVcf writes each ContactInfo as a vCard 2.1 record into a dated file in the app's external
 * files directory. importVCFFileContact reads a stream back: nextLine joins soft breaks and folded
 * lines, regular expressions cut out each card's name and cell numbers, and qpDecoding turns
 * quoted-printable names into text. qpEncodeing produces uppercase =XX escapes of UTF-8 bytes, the
 * form qpDecoding reads.
 */
package test.liruimin.utils.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import test.liruimin.utils.contacts.ContactInfo;

public class VcfUtils {

    /**
     * 导出联系人vcf文件
     */
    public static String exportVcf(Context mActivity, List<ContactInfo> infos) {
        // The directory is app-specific external storage, and the check below makes the method
        // return null when it can neither find nor create it.
        String appRoot = mActivity.getExternalFilesDir(null).getAbsolutePath();

        File fileDir = new File(appRoot);
        fileDir = (fileDir.exists() || fileDir.mkdirs()) ? fileDir : null;

        if (fileDir == null) {
            return null;
        }

        // The name depends only on DateUtils.dateStr10 of the current time, so two exports giving
        // the same string share one file.
        String fileName = "联系人_" + DateUtils.dateStr10(new Date()) + ".vcf";
        File noteFile = new File(fileDir, fileName);

        try {
            // An existing file is reused rather than replaced by a new name.
            noteFile = (noteFile.exists() || noteFile.createNewFile()) ? noteFile : null;

            if (noteFile == null) {
                return null;
            }

            String name;
            List<String> phones;

            // PrintWriter on a File truncates it, so a reused file is overwritten, not appended
            // to, and try-with-resources closes it before the path is returned.
            try (BufferedWriter writer = new BufferedWriter(new PrintWriter(noteFile))) {
                for (ContactInfo info : infos) {
                    writer.write("BEGIN:VCARD");
                    writer.write("\r\n");

                    writer.write("VERSION:2.1");
                    writer.write("\r\n");

                    name = info.getName();
                    // Empty or null names and numbers are skipped, so a contact with neither still
                    // yields a BEGIN, VERSION and END block.
                    if (name != null && !name.isEmpty()) {
                        writer.write("N;CHARSET=UTF-8:" + name);
                        writer.write("\r\n");
                    }

                    phones = info.getPhoneNumbers();
                    if (phones != null && !phones.isEmpty()) {
                        for (String phone : phones) {
                            if (phone != null && !phone.isEmpty()) {
                                writer.write("TEL;CELL:" + phone);
                                writer.write("\r\n");
                            }
                        }
                    }

                    writer.write("END:VCARD");
                    writer.write("\r\n");
                }
            }

            return noteFile.getAbsolutePath();
        } catch (IOException e) {
            // Any write failure gives null, the same result as a directory that cannot be made.
            return null;
        }
    }

    /**
     * 从vcf文件中读取联系人
     */
    public static List<ContactInfo> importVCFFileContact(InputStream is) throws Exception {
        List<ContactInfo> list = new ArrayList<>();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer vcfString = new StringBuffer();
            String line;
            // Each logical line is re-terminated with CRLF, so the patterns below can rely on a
            // line break after every value.
            while ((line = nextLine(br)) != null) {
                vcfString.append(line+"\r\n");
            }
            // The lazy match pairs each BEGIN:VCARD with the nearest following END:VCARD, so two
            // cards in the text give two matches.
            Pattern p = Pattern.compile("BEGIN:VCARD(\\r\\n)([\\s\\S\\r\\n\\.]*?)END:VCARD");
            Matcher m = p.matcher(vcfString.toString());
            while (m.find()) {
                // 一条记录
                ContactInfo contactInfo = new ContactInfo();
                String v = m.group(0);
                // \r\n,等其他情况
                Pattern pattern = Pattern.compile("N;([\\s\\S\\r\\n\\.]*?)([\\r\\n])");
                // Group 1 runs from just after "N;" to the first CR or LF, so it holds a name
                // line's parameters and value; a name written as "N:" with no parameter is not
                // matched.
                Matcher matcher = pattern.matcher(m.group(0));
                while (matcher.find()) {
                    if (matcher.group(1).indexOf("ENCODING=QUOTED-PRINTABLE") > -1) {// 处理汉字
                        // 26 is the length of "ENCODING=QUOTED-PRINTABLE:"; for
                        // "CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E4=B8=AD;;;" this leaves
                        // "=E4=B8=AD;;;".
                        String name = matcher.group(1).substring(matcher.group(1).indexOf("ENCODING=QUOTED-PRINTABLE:")+26);
                        // With no further colon, indexOf gives -1 and the whole string stays.
                        name = name.substring(name.indexOf(":")+1);
                        //姓名被编码了
                        if (name.indexOf(";") > -1) {
                            name = name.substring(0, name.indexOf(";"));
                            name = qpDecoding(name);
                            contactInfo.setName(name);
                        } else {
                            name = qpDecoding(name);
                            contactInfo.setName(name);
                        }
                    } else {
                        //拿到CHARSET开始的
                        Pattern pc = Pattern.compile("CHARSET=([A-Za-z0-9-]*?):");
                        // The name is the text after "CHARSET=...:", so the exporter's
                        // "N;CHARSET=UTF-8:Tom" gives "Tom"; without CHARSET the name stays unset,
                        // and each later match overwrites an earlier one.
                        Matcher mc = pc.matcher(matcher.group(1));
                        while (mc.find()) {
                            //截取字符串
                            contactInfo.setName(matcher.group(1).substring((matcher.group(1).indexOf(mc.group(0)))+mc.group(0).length()));
                        }
                    }
                }
                // 电话号码
                List<String> phoneNumbers = new ArrayList<>();
                // The value runs up to the line end, so any character the exporter wrote is kept.
                pattern = Pattern.compile("TEL;CELL:([^\\r\\n]*?)([\\r\\n])");
                matcher = pattern.matcher(v);
                while (matcher.find()) {
                    // Group 1 is the value without the "TEL;CELL:" prefix or the line break, and
                    // every match is kept.
                    phoneNumbers.add(matcher.group(1));
                }
                // A card with no TEL;CELL line gets an empty list, not null.
                contactInfo.setPhoneNumbers(phoneNumbers);

                list.add(contactInfo);
            }
            // Reached only on success; an exception is printed and swallowed, so the method
            // returns normally with the cards added so far.
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // 读取下一个非空行，并合并续行
    public static String nextLine(BufferedReader br) throws IOException {
        // Returns null only at the end of the stream, either here or after blank lines.
        String line = br.readLine();
        if (line == null) {
            return null;
        }
        while (line.length() == 0) {
            line = br.readLine();
            if (line == null) {
                return null;
            }
        }
        //多行解析
        while (line.endsWith("=")) {
            line = line.substring(0, line.length() - 1) + br.readLine();
        }
        // 行首有一个空格或制表符，则合并为同一行
        br.mark(1000);
        String nextLine = br.readLine();
        if (nextLine != null && nextLine.length() > 0
                && (nextLine.charAt(0) == ' ' || nextLine.charAt(0) == '\t')) {
            // Only one folded line is joined per call, with its single leading space or tab
            // removed.
            nextLine = nextLine.substring(1);
            line += nextLine;
        } else {
            br.reset();
        }

        // Trimming also strips the whitespace before a folded continuation that is read as its own
        // line.
        return line.trim();
    }

    //qp解码
    public static String qpDecoding(String source) {
        // Null gives "", as does any failure below.
        if (source == null) {
            return "";
        }
        try {
            //替换换行
            String value = source.replaceAll("=\n", "");
            // Soft breaks are removed only in their "=\n" form, and US-ASCII turns any non-ASCII
            // character into '?'.
            byte bytes[] = value.getBytes("US-ASCII");
            //替换空格
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                // An underscore is read as an encoded space.
                if (b == '_') {
                    bytes[i] = ' ';
                } else {
                    bytes[i] = b;
                }
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            //16进制替换
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i];
                if (b == '=') {
                    try {
                        // Both hex digits are consumed: "=E4" gives u 14 and l 4, so 228 is
                        // written and its low 8 bits become byte 0xE4.
                        int u = Character.digit((char) bytes[++i], 16);
                        int l = Character.digit((char) bytes[++i], 16);
                        // An invalid pair is dropped together with its '='.
                        if (u == -1 || l == -1) continue;
                        buffer.write((char) ((u << 4) + l));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else {
                    buffer.write(b);
                }
            }

            // The collected bytes are read as UTF-8, so E4 B8 AD becomes the single character 中.
            String result = new String(buffer.toByteArray(), "UTF-8");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";

        }
    }

    /**
     * Printable ASCII other than '=' is kept, '=' becomes "=3D", LF stays raw, and every other
     * character, including space and tab, becomes its UTF-8 bytes as =XX; "a b" gives "a=20b".
     */
    public static String qpEncodeing(String str) {
        char[] c = str.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < c.length; i++) {
            if (c[i] >= '!' && c[i] <= '~' && c[i] != '=' && c[i] != '\n') {
                sb.append(c[i]);
            } else {
                if (c[i] == '=') {
                    sb.append("=3D");
                } else if (c[i] == '\n') {
                    sb.append("\n");
                } else {
                    byte[] buffer;
                    String buff = new StringBuffer().append(c[i]).toString();
                    // A surrogate pair is encoded as one code point, so a character outside the
                    // BMP yields its four UTF-8 bytes.
                    if (Character.isHighSurrogate(c[i]) && i + 1 < c.length && Character.isLowSurrogate(c[i + 1])) {
                        buff += c[++i];
                    }
                    try {
                        // UTF-8 is a charset every Java platform supports, so the catch is not
                        // reached in practice.
                        buffer = buff.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        buffer = null;
                    }

                    // Every UTF-8 byte of the character is encoded.
                    if (buffer.length > 0) {
                        for (int n = 0; n < buffer.length; n++) {
                            String br = String.valueOf(Integer.toHexString(buffer[n] | 0xFFFFFF00));
                            // OR-ing with 0xFFFFFF00 makes Integer.toHexString give eight digits
                            // for every byte, so chars 6 and 7 are the byte itself: 中 is
                            // E4 B8 AD, and -28 gives "ffffffe4", written as "=E4".
                            char br6 = br.charAt(6);
                            char br7 = br.charAt(7);
                            // Subtracting 32 turns hex letters 'a' to 'f' into 'A' to 'F', while
                            // digits pass unchanged.
                            sb.append("=" +
                                    ((br6 >= 'a' && br6 <= 'z') ? (char) (br6 - 32) : br6)
                                            + ((br7 >= 'a' && br7 <= 'z') ? (char) (br7 - 32) : br7));

                        }
                    }
                }
            }
        }
        return sb.toString();
    }

}
