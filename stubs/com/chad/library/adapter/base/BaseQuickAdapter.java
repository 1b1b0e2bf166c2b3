// Stand-in for BaseRecyclerViewAdapterHelper (BRVAH), which the registry does not serve. One class
// serves both API generations the code uses: 3.x (viewholder.BaseViewHolder, listener.*,
// addChildClickViewIds, setList) and 2.x (BaseViewHolder in this package with addOnClickListener,
// the nested listener interfaces, setEmptyView(int, ViewGroup)).
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseQuickAdapter<T, VH extends com.chad.library.adapter.base.viewholder.BaseViewHolder>
        extends RecyclerView.Adapter<VH> {

    /** The 2.x name of the row click listener; it is the 3.x one, so lambdas and anonymous classes both fit. */
    public interface OnItemClickListener extends com.chad.library.adapter.base.listener.OnItemClickListener {
    }

    /** The 2.x name of the child click listener. */
    public interface OnItemChildClickListener extends com.chad.library.adapter.base.listener.OnItemChildClickListener {
    }

    /**
     * Only SlideInLeft exists in this stub, whereas the library also offers fade, scale and other
     * slide animations.
     */
    public enum AnimationType {
        SlideInLeft
    }

    private static final int EMPTY_VIEW = 0x10000555;

    private final int layoutResId;
    private List<T> data;
    private Context context;
    private RecyclerView recyclerView;

    private View emptyView;

    private final Set<Integer> childClickViewIds = new LinkedHashSet<>();

    private com.chad.library.adapter.base.listener.OnItemClickListener onItemClickListener;
    private com.chad.library.adapter.base.listener.OnItemChildClickListener onItemChildClickListener;
    private com.chad.library.adapter.base.listener.OnItemLongClickListener onItemLongClickListener;

    private AnimationType animationType;
    private int lastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(VH holder, T item);

    public Context getContext() {
        if (context == null && recyclerView != null) {
            context = recyclerView.getContext();
        }
        if (context == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " is not attached to a RecyclerView");
        }
        return context;
    }

    // ---- data ----

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** Replaces the rows by those of the list (copied into the adapter's list). */
    public void setList(Collection<? extends T> list) {
        if (list != data) {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
        }
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /** Makes the given list the adapter's list. */
    public void setNewData(List<T> list) {
        data = list == null ? new ArrayList<>() : list;
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> items) {
        addData(data.size(), items);
    }

    /** Inserts the rows; when the empty view was showing, the whole list is redrawn instead. */
    public void addData(int position, Collection<? extends T> items) {
        boolean wasEmpty = showsEmptyView();
        data.addAll(position, items);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(position, items.size());
        }
    }

    // ---- empty view ----

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public void setEmptyView(int layoutResId, ViewGroup parent) {
        setEmptyView(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    private boolean showsEmptyView() {
        return emptyView != null && data.isEmpty();
    }

    // ---- clicks ----

    public void addChildClickViewIds(int... viewIds) {
        for (int id : viewIds) {
            childClickViewIds.add(id);
        }
    }

    /** No caller sets a child long-click listener, so the ids are not kept. */
    public void addChildLongClickViewIds(int... viewIds) {
    }

    public void setOnItemClickListener(com.chad.library.adapter.base.listener.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(com.chad.library.adapter.base.listener.OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void setOnItemLongClickListener(com.chad.library.adapter.base.listener.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    void dispatchItemChildClick(View view, int position) {
        if (onItemChildClickListener != null) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    public void setAnimationWithDefault(AnimationType type) {
        animationType = type;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        // The count covers only the data rows, or the single empty row. Unlike the library, this
        // stub has no header, footer or load-more rows.
        return showsEmptyView() ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyView() ? EMPTY_VIEW : getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /** The item layout for a view type; the multi-type adapter looks it up by type. */
    protected int getLayoutResId(int viewType) {
        return layoutResId;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View itemView;
        if (viewType == EMPTY_VIEW) {
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewParent old = emptyView.getParent();
            if (old instanceof ViewGroup) {
                ((ViewGroup) old).removeView(emptyView);
            }
            box.addView(emptyView);
            itemView = box;
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(viewType), parent, false);
        }
        // the 2.x holder is also a 3.x one, so it serves adapters of either generation
        BaseViewHolder holder = new BaseViewHolder(itemView);
        holder.setAdapter(this);
        // The library builds the declared holder subclass by reflection. This stub always creates
        // the package's BaseViewHolder, so an adapter typed with another holder class fails with a
        // ClassCastException once a row is bound.
        return (VH) holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder.getItemViewType() == EMPTY_VIEW) {
            return;
        }
        // The library sets click listeners once, when the holder is created. This stub sets them
        // again on every bind, so a listener set after a row was bound reaches that row only when
        // it is bound again.
        bindClickListeners(holder);
        convert(holder, getItem(position));
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (animationType != null && holder.getItemViewType() != EMPTY_VIEW && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            View view = holder.itemView;
            view.setTranslationX(-view.getRootView().getWidth());
            view.animate().translationX(0f).setDuration(300).start();
        }
    }

    private void bindClickListeners(VH holder) {
        View itemView = holder.itemView;
        if (onItemClickListener != null) {
            itemView.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
        }
        if (onItemLongClickListener != null) {
            itemView.setOnLongClickListener(v -> {
                int position = holder.getAdapterPosition();
                return position != RecyclerView.NO_POSITION && onItemLongClickListener != null
                        && onItemLongClickListener.onItemLongClick(this, v, position);
            });
        }
        if (onItemChildClickListener != null) {
            for (int id : childClickViewIds) {
                View child = itemView.findViewById(id);
                if (child == null) {
                    continue;
                }
                if (!child.isClickable()) {
                    child.setClickable(true);
                }
                child.setOnClickListener(v -> {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        dispatchItemChildClick(v, position);
                    }
                });
            }
        }
    }
}
