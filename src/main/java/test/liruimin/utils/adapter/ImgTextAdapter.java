/*
 * Adapts ImgText items to RecyclerView, choosing a vertical or horizontal row layout per item from
 * its orientation value. Both layouts are wrapped in the same ItemViewHolder, which sets the text
 * and loads the image. Taps report the bound position to an optional listener.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.bean.ImgText;
import test.liruimin.utils.utils.GlideUtil;

public class ImgTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final int view_type_vertical = 1;
    private static final int view_type_horizontal = 2;
    private List<ImgText> data;
    private OnItemClickListener itemClickListener;

    public ImgTextAdapter(List<ImgText> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only orientation 1 selects the vertical layout; any other value, such as 0 or 2, falls
        // back to horizontal.
        return this.data.get(position).getOrientation() == view_type_vertical ? view_type_vertical : view_type_horizontal;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Both view types create ItemViewHolder, so this cast holds for every row. Both layouts
        // must therefore contain tv and iv.
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.bindData(this.data.get(position));
        // Uses the position from this bind; the list must be renotified after changes to keep it
        // accurate.
        holder.itemView.setOnClickListener(view -> {
            // A null listener means taps do nothing.
            if (this.itemClickListener != null) {
                this.itemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == view_type_vertical) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_text_vertical, parent, false);
            return new ItemViewHolder(view, parent.getContext());
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_text_horizontal, parent, false);
            return new ItemViewHolder(view, parent.getContext());
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        private ImageView iv;
        private Context context;

        public ItemViewHolder(@NonNull View view, Context context) {
            super(view);
            this.context = context;
            this.tv = view.findViewById(R.id.tv);
            this.iv = view.findViewById(R.id.iv);
        }

        public void bindData(ImgText data) {
            this.tv.setText(data.getText());
            GlideUtil.setImage(context, data.getImg(), this.iv, R.drawable.ic_default);
        }
    }

}
