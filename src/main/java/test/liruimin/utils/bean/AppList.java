package test.liruimin.utils.bean;

/**
 * An app entry: name, description and logo URL.
 */
public class AppList {

    private String name;
    private String desc;
    private String logo;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getLogo() {
        return logo;
    }

}
