/*
 * Binds CallRecord items to the item_call_log layout. convert builds a title from the name or the
 * formatted number plus the merged call count, and picks the icon, status text, duration text and
 * title color from the call type and duration. Because row views are reused, convert first resets
 * the title color and duration text before the type branch changes them. The constructor registers
 * the delete button, the more icon and the row for child clicks and the row for long clicks, and
 * the add and clear methods change the list and refresh the view.
 */
package test.liruimin.utils.calllog;

import android.content.Context;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.TimeCountUtil;

public class CallRecordAdapter extends BaseQuickAdapter<CallRecord, BaseViewHolder> {
    /**
     * Needed by convert to resolve colors; supplied through the constructor.
     */
    private Context context;

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CallRecord item) {
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvDate = holder.getView(R.id.tv_date);
        TextView tvType = holder.getView(R.id.tv_type);
        TextView tvDuration = holder.getView(R.id.tv_duration);
        ImageView ivType = holder.getView(R.id.iv_type);

        // Example: an empty name, a count of 3 and number N give MyUtils.getMobile(N) followed by
        // " (3)"; a count of 0 or 1 shows no suffix.
        String title;
        if(StringUtils.isEmpty(item.getName())){
            if(item.getCallCount()<=1){
                title = MyUtils.getMobile(item.getNumber());
            }else{
                title = MyUtils.getMobile(item.getNumber()) + " (" + item.getCallCount() + ")";
            }
        }else{
            if(item.getCallCount()<=1){
                title = item.getName();
            }else{
                title = item.getName() + " (" + item.getCallCount() + ")";
            }
        }
        tvTitle.setText(title);
        tvDate.setText(TimeCountUtil.getTimeShowString(item.getDate()));
        // Reset before the switch so the red set for missed calls does not stay on a reused row.
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
        tvDuration.setText("");
        tvDuration.setVisibility(View.GONE);

        switch (item.getType()){
            case CallLog.Calls.INCOMING_TYPE://1
                ivType.setImageResource(R.drawable.call_received_24);
                // A zero duration is shown as not connected; otherwise the duration text replaces
                // the status text, e.g. 45 gives 呼入45秒.
                if(item.getDuration()==0){
                    tvType.setText("未接通");
                    tvType.setVisibility(View.VISIBLE);
                    tvDuration.setVisibility(View.GONE);
                }else{
                    tvType.setText("已接通");
                    tvType.setVisibility(View.GONE);
                    tvDuration.setText("呼入" + item.getDuration() + "秒");
                    tvDuration.setVisibility(View.VISIBLE);
                }
                break;
            case CallLog.Calls.OUTGOING_TYPE://2
                ivType.setImageResource(R.drawable.call_made_24);
                if(item.getDuration()==0){
                    tvType.setText("未接通");
                    tvType.setVisibility(View.VISIBLE);
                    tvDuration.setVisibility(View.GONE);
                }else{
                    tvType.setText("已接通");
                    tvType.setVisibility(View.GONE);
                    tvDuration.setText("呼出" + item.getDuration() + "秒");
                    tvDuration.setVisibility(View.VISIBLE);
                }
                break;
            case CallLog.Calls.MISSED_TYPE://3
                ivType.setImageResource(R.drawable.call_missed_24);
                tvType.setText("未接来电");
                tvType.setVisibility(View.VISIBLE);
                tvTitle.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_light));
                break;
            case CallLog.Calls.REJECTED_TYPE://5
                ivType.setImageResource(R.drawable.call_missed_outgoing_24);
                tvType.setText("已挂断");
                tvType.setVisibility(View.VISIBLE);
                break;
            default:
                // Any other type shows its raw int value as the status text.
                tvType.setText("" + item.getType());
                tvType.setVisibility(View.VISIBLE);
                break;
        }
    }

    public CallRecordAdapter(Context context, @Nullable List<CallRecord> data) {
        super(R.layout.item_call_log, data);
        this.context = context;
        addChildClickViewIds(R.id.bt_delete);
        addChildClickViewIds(R.id.iv_more);
        addChildClickViewIds(R.id.ll);
        addChildLongClickViewIds(R.id.ll);
    }

    /**
     * Inserts the new records at position 0, ahead of the current rows; null or empty input does
     * nothing.
     */
    public void addCallRecord(List<CallRecord> newData) {
        if (newData != null && !newData.isEmpty()) {
            addData(0, newData);
        }
    }

    /**
     * Appends to the end instead; null or empty input does nothing.
     */
    public void addCallRecords(List<CallRecord> newData) {
        if (newData != null && !newData.isEmpty()) {
            addData(newData);
        }
    }

    /**
     * Clears the adapter's list in place and redraws every row.
     */
    public void clearCallRecords() {
        getData().clear();
        notifyDataSetChanged();
    }

}
