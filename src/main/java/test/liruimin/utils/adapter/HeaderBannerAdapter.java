/*
 * Supplies a ViewPager banner from a fixed list of ImageViews, reusing those views instead of
 * building new pages; with three or more images the positions run unbounded and wrap onto the
 * list.
 */
package test.liruimin.utils.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 广告轮播适配器
 */
public class HeaderBannerAdapter extends PagerAdapter {

    private int count;

    private List<ImageView> ivList;

    public HeaderBannerAdapter(List<ImageView> ivList) {

        this.ivList = ivList;
        // A null list leaves count at 0, so getCount reports no pages.
        if (ivList != null) {

            count = ivList.size();
        }

    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // For example, position 7 with three images maps to index 1.
        int value = position % count;

        ImageView imageView = ivList.get(value);

        // Detaching first keeps addView from rejecting a view that is still attached, since
        // destroyItem never removes it.
        container.removeView(imageView);

        container.addView(imageView);

        return imageView;

    }

    @Override
    public int getCount() {
        // 无图片时不生成页面，避免对 0 取模；少于三张时不循环，否则相邻页面共用同一个 View
        return count < 3 ? count : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {

        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }
}
