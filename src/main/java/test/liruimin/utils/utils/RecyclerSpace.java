/*
 * A RecyclerView decoration that adds the same spacing on all four sides of every item.
 */
package test.liruimin.utils.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves space px around each item.
 */
public class RecyclerSpace extends RecyclerView.ItemDecoration {

    private final int space;

    public RecyclerSpace(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own space, so the gap between two items is twice the
        // space value, while the outer edges get it only once.
        outRect.set(space, space, space, space);
    }
}
