/*
 * Binds CallHistory rows. Each row shows a display name, a relative creation time, a remark, and a
 * status label and colour, both chosen by the integer status code. The status labels come from the
 * R.array.status string array, loaded once in the constructor. Status codes index that array
 * directly.
 */
package com.calnozo.call.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnozo.call.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import test.liruimin.utils.sql.CallHistory;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.utils.TimeUtils;

public class HaveToCallAdapter extends BaseQuickAdapter<CallHistory, BaseViewHolder> {
    private Context context;

    public HaveToCallAdapter(Context context, int layoutResId, @Nullable List<CallHistory> data) {
        super(layoutResId, data);
        this.context = context;
        // Runs after the field initializers, so mOptionsItems already exists here. Its labels are
        // in array order, and status code n reads element n.
        List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.status));
        mOptionsItems.addAll(list);

    }

    boolean isShowRightImage = true;

    public void setShowRightImage(boolean isShow) {
        isShowRightImage = isShow;
    }

    List<String> mOptionsItems = new ArrayList<>();

    @Override
    protected void convert(BaseViewHolder holder, CallHistory item) {
        // Falls back to the mobile number when the record has no name.
        holder.setText(R.id.tv_name, StringUtils.isEmpty(item.getName()) ? item.getMobileNumber() : item.getName());
        holder.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(item.getCreateTime()));
        // The status code is used as an index, so it must lie within the R.array.status length.
        holder.setText(R.id.tv_status, mOptionsItems.get(item.getStatus()));
        holder.setText(R.id.tv_remark, "备注：" + item.getRemark());
        // This only hides the arrow. Showing it again relies on the item layout's default
        // visibility.
        if (!isShowRightImage) {
            holder.getView(R.id.iv).setVisibility(View.GONE);
        }
        TextView tv_status = holder.getView(R.id.tv_status);
        tv_status.setTextColor(context.getResources().getColor(getColor(item.getStatus())));
    }

    /**
     * Maps status codes to colours: 0 green, 1 bg_c, 2 gray, 3 red, and 4 and 5 both brown. Any
     * other code falls back to red.
     */
    private int getColor(int status) {
        int color = R.color.red;
        switch (status) {
            case 0:
                color = R.color.color_green1;
                break;
            case 1:
                color = R.color.bg_c;
                break;
            case 2:
                color = R.color.text_gray2;
                break;
            case 3:
                color = R.color.red;
                break;
            case 4:
            case 5:
                color = R.color.bg_brown;
                break;
            default:
                color = R.color.red;
                break;
        }
        return color;
    }

}
