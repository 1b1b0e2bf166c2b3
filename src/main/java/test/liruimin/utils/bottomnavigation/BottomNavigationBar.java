/*
 * Configuration is gathered first through addItem, setFirstSelectedPosition and
 * setTabSelectedListener, and nothing appears until initialise builds one tab view per item. Items
 * and tab views are parallel lists indexed by position. Every tab holds its icon as child 0 and
 * its title as child 1, and selectTab depends on that order. Taps select with listener calls,
 * while selectTab(int) and initialise select silently.
 */
package test.liruimin.utils.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal-width tabs (icon over title). Tapping a tab selects it and tells the listener;
 * the selected tab shows its active icon and colour.
 */
public class BottomNavigationBar extends FrameLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<BottomNavigationItem> items = new ArrayList<>();
    private final List<LinearLayout> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int mode;
    private int backgroundStyle;
    private int firstSelectedPosition;
    /**
     * -1 means no tab is selected yet, so the first tapped selection sends no unselect call.
     */
    private int selectedPosition = -1;

    public BottomNavigationBar(Context context) {
        super(context);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** Kept for the caller; every mode lays the tabs out at equal width. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Kept for the caller; the bar's background stays as the layout sets it. */
    public void setBackgroundStyle(int backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        items.add(item);
        return this;
    }

    public BottomNavigationBar setFirstSelectedPosition(int position) {
        this.firstSelectedPosition = position;
        return this;
    }

    /** Builds the tabs of the items added so far and selects the first selected position. */
    public void initialise() {
        // Rebuilding from scratch lets initialise run again after more items are added; items
        // added later are not shown until then.
        removeAllViews();
        tabs.clear();
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < items.size(); i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.addView(new ImageView(getContext()));
            TextView title = new TextView(getContext());
            title.setText(items.get(i).title);
            tab.addView(title);
            final int position = i;
            tab.setOnClickListener(v -> selectTab(position, true));
            // Zero width with weight 1 shares the row equally, so four tabs each get a quarter.
            row.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Cleared so a stale index from the old tabs never survives. If firstSelectedPosition is
        // out of range, the bar stays with nothing selected.
        selectedPosition = -1;
        selectTab(firstSelectedPosition, false);
    }

    /** Selects the tab without telling the listener (the pager has already moved). */
    public void selectTab(int position) {
        selectTab(position, false);
    }

    private void selectTab(int position, boolean callListener) {
        // Out-of-range positions, including any position before initialise or with no items, are
        // ignored without changing the selection.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        for (int i = 0; i < tabs.size(); i++) {
            BottomNavigationItem item = items.get(i);
            boolean active = i == position;
            ImageView icon = (ImageView) tabs.get(i).getChildAt(0);
            // Without an inactive icon, a tab shows its active icon in both states.
            if (active || item.inactiveIcon == null) {
                icon.setImageResource(item.iconRes);
            } else {
                icon.setImageDrawable(item.inactiveIcon);
            }
            int colorRes = active ? item.activeColorRes : item.inActiveColorRes;
            // 0 means no colour was set, and the title keeps whatever colour it had.
            if (colorRes != 0) {
                ((TextView) tabs.get(i).getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), colorRes));
            }
        }
        if (!callListener || listener == null) {
            return;
        }
        // For example, with 0 selected, tapping 2 gives onTabUnselected(0) then onTabSelected(2);
        // tapping 2 again gives only onTabReselected(2).
        if (old == position) {
            listener.onTabReselected(position);
        } else {
            if (old != -1) {
                listener.onTabUnselected(old);
            }
            listener.onTabSelected(position);
        }
    }
}
