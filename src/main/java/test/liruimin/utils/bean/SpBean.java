/*
 * Gathers the string keys under which values are stored in and read from SharedPreferences, so
 * callers share one spelling of each key. Every constant's text matches its field name, and the
 * class holds no behaviour.
 */
package test.liruimin.utils.bean;

/**
 * Description：此实体类包含所有SharePreference文件名中key
 */
public class SpBean {
    /**
     * 保存登录标记
     */
    public static final String token = "token";

    /**
     * isVip
     */
    public static final String isVip = "isVip";

    /**
     * sex
     */
    public static final String sex = "sex";

    /**
     * phone
     */
    public static final String phone = "phone";

    /**
     * nickName
     */
    public static final String nickName = "nickName";

    /**
     * expirationDate
     */
    public static final String expirationDate = "expirationDate";

    /**
     * id
     */
    public static final String id = "id";

    /**
     * avatar
     */
    public static final String avatar = "avatar";

    /**
     * apk更新下载地址
     */
    public static final String apkDownloadUrl = "apkDownloadUrl";
    /**
     * Stored beside the download address; changing a key's text here leaves entries saved under
     * the old text unread.
     */
    public static final String apkVersion = "apkVersion";

    public static final String startImage = "startImage";
    public static final String voiceCount = "voiceCount";

    /**
     * Keys are compared as exact strings, so two constants given the same text would share one
     * stored entry.
     */
    public static final String sb_zd = "sb_zd";
    public static final String sb_tsy = "sb_tsy";

    /**
     * Like every key here, these are only names; the type and meaning of the stored value come
     * from the code that writes it.
     */
    public static final String yanchi_time = "yanchi_time";
    public static final String diy_time = "diy_time";
    public static final String two_index = "two_index";

    /**
     * 您的试用次数
     */
    public static final String tryCount = "tryCount";

    /**
     * 是否弹出对话框
     */
    public static final String showDialog = "showDialog";

    /**
     * 微信号
     */
    public static final String weChatId = "weChatId";
    /**
     * 微信二维码
     */
    public static final String weChatQRCode = "weChatQRCode";


    /**
     * 分享链接
     */
    public static final String shareUrl = "shareUrl";

    /**
     * 分享标题
     */
    public static final String shareTitle = "shareTitle";

    /**
     * 分享内容
     */
    public static final String shareContent = "shareContent";

    /**
     * 检测sim卡是否变动
     */
    public static final String sim = "sim";

    /**
     * 存储阿里token
     */
    public static final String aliToken = "aliToken";

    /**
     * 通话结束的提示音
     */
    public static final String call_end = "call_end";

}
