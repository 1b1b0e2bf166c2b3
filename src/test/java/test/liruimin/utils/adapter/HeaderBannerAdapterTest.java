/*
 * Robolectric test that HeaderBannerAdapter, given only two images, still has a laid-out page at
 * each position the ViewPager keeps beside the current one.
 */
package test.liruimin.utils.adapter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderBannerAdapterTest {

  /** With two images, each page the pager keeps beside the current one has an image laid out on it. */
  @Test
  public void neighbourPagesOfTwoImagesAreNotBlank() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    ViewPager pager = new ViewPager(activity);
    activity.setContentView(pager);
    pager.setAdapter(new HeaderBannerAdapter(Arrays.asList(new ImageView(activity), new ImageView(activity))));
    // Starting at item 1 places pages 0, 1 and 2, where the adapter has them, at -1, 0 and +1
    // widths from the scroll position.
    pager.setCurrentItem(1, false);
    shadowOf(Looper.getMainLooper()).idle();

    for (int page = 0; page <= 2 && page < pager.getAdapter().getCount(); page++) {
      boolean shown = false;
      for (int i = 0; i < pager.getChildCount(); i++) {
        // Some child's left edge minus the scroll must equal (page − 1) × width. For example, page
        // 0 needs a child at −width, just left of the current page.
        shown |= pager.getChildAt(i).getLeft() - pager.getScrollX() == (page - 1) * pager.getWidth();
      }
      assertTrue("page " + page, shown);
    }
  }
}
