/*
 * Adapts a list of AppList items to RecyclerView and shows a placeholder view when the list is
 * empty. An empty list reports exactly one item of the empty type, which is built from the view
 * passed to setEmptyView. A non-empty list reports one item_app row per element. onBindViewHolder
 * fills only item rows and wires their clicks to report the bound position to an optional
 * listener.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.bean.AppList;
import test.liruimin.utils.utils.GlideUtil;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private List<AppList> data;
    private OnItemClickListener itemClickListener;
    /**
     * Must be set before the adapter binds an empty list; a null view would reach the ViewHolder
     * constructor, which rejects null.
     */
    private View emptyView;
    /**
     * View type used for the single placeholder row.
     */
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_ITEM = 0;
    private int resourceId;

    public AppListAdapter(List<AppList> data) {
        this.resourceId = R.layout.item_app;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one placeholder row: zero items gives 1, and three items give
        // 3.
        return this.data.isEmpty() ? 1 : this.data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, never on position, so rows and the
        // placeholder never mix.
        return this.data.isEmpty() ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.bindData(this.data.get(position));
            // Captures the position of this bind, so the adapter must be notified after the list
            // changes for clicks to report the right index.
            holder.itemView.setOnClickListener(view -> {
                // With no listener set, taps are ignored.
                if (this.itemClickListener != null) {
                    this.itemClickListener.onItemClick(position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            // The same emptyView instance is reused each time a placeholder holder is created.
            return new EmptyViewHolder(this.emptyView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(this.resourceId, parent, false);
            return new ItemViewHolder(view, parent.getContext());
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_content;
        private ImageView iv;
        private Context context;

        public ItemViewHolder(@NonNull View view, Context context) {
            super(view);
            this.context = context;
            this.tv_title = view.findViewById(R.id.tv_title);
            this.tv_content = view.findViewById(R.id.tv_content);
            this.iv = view.findViewById(R.id.iv);
        }

        public void bindData(AppList data) {
            this.tv_title.setText(data.getName());
            this.tv_content.setText(data.getDesc());
            // Loads the logo with 8 as the corner-radius argument and ic_default as the fallback
            // image.
            GlideUtil.setRoundImage2(context, data.getLogo(), this.iv, 8, R.drawable.ic_default);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            // Stretches the placeholder to fill the list area.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.itemView.setLayoutParams(params);
        }

    }

}
