/*
 * Makes RecyclerView smooth scrolls end with the target item centred in the list instead of just
 * brought into view, and scroll more slowly than the default. smoothScrollToPosition builds a new
 * CenterSmoothScroller on each call, and that scroller's overrides decide both the final offset
 * and the speed.
 */
package com.calnozo.call.zone.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Returns the shift that moves the item's centre onto the container's centre, ignoring
         * snapPreference. Example: a box of 0-1000 and an item at 100-300 give 500 - 200 = 300.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // 计算目标位置的中心点与容器中心的差值
            return (boxStart + (boxEnd - boxStart) / 2) -
                    (viewStart + (viewEnd - viewStart) / 2);
        }

        /**
         * Returns milliseconds per pixel. At 480 dpi each pixel takes about 0.21 ms, so 1000 px
         * takes about 208 ms; a larger constant scrolls more slowly.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // 每像素滚动耗时，数值越大速度越慢
            return 100f / displayMetrics.densityDpi;
        }
    }
}
