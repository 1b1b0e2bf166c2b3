package test.liruimin.utils.bean;

/**
 * A VIP benefit: its title and icon resource.
 */
public class VipDescBean {

    private String title;
    private int resId;

    public VipDescBean(String title, int resId) {
        this.title = title;
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public int getResId() {
        return resId;
    }
}
