package test.liruimin.utils.bottomnavigation;

import android.graphics.drawable.Drawable;

/**
 * One tab of BottomNavigationBar: active icon and title, the title colours when selected and
 * not, and the icon shown when not selected.
 */
public class BottomNavigationItem {

    final int iconRes;
    final String title;
    int activeColorRes;
    int inActiveColorRes;
    Drawable inactiveIcon;

    public BottomNavigationItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public BottomNavigationItem setActiveColorResource(int colorRes) {
        this.activeColorRes = colorRes;
        return this;
    }

    public BottomNavigationItem setInActiveColorResource(int colorRes) {
        this.inActiveColorRes = colorRes;
        return this;
    }

    public BottomNavigationItem setInactiveIcon(Drawable icon) {
        this.inactiveIcon = icon;
        return this;
    }
}
