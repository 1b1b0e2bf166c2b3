/*
 * A plain ViewPager subclass whose two constructors pass straight through, for use from code and
 * layout XML.
 */
package test.liruimin.utils.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's ViewPager.
 */
public class MyViewPager2 extends ViewPager {

    public MyViewPager2(Context context) {
        super(context);
    }

    public MyViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
