/*
 * Keeps ViewPager's adapter and paging logic, while both touch hooks decline every event.
 */
package test.liruimin.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages only through setCurrentItem, never by swiping.
 */
public class MyViewPagerNoSliding extends ViewPager {

    public MyViewPagerNoSliding(Context context) {
        super(context);
    }

    public MyViewPagerNoSliding(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false handles no touch, so drags never move pages.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves every touch to the child views, so their taps and their own
        // scrolling still work.
        return false;
    }
}
