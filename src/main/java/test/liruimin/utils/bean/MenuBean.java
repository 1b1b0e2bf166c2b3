/*
 * Holds the three values a menu row shows; nothing changes after construction.
 */
package test.liruimin.utils.bean;

/**
 * A menu row: title, icon resource and an optional right-hand text.
 */
public class MenuBean {

    private String title;
    private int icon;
    private String content;

    public MenuBean(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    /**
     * The two-argument form leaves content null, for rows without right-hand text.
     */
    public MenuBean(String title, int icon, String content) {
        this(title, icon);
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }
}
