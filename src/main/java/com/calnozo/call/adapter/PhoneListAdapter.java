/*
 * Binds ImportMobile rows to a dial-list item. Each row shows the number, start time or 未拨打, a
 * remark, an optional location marker, and a status label and colour. Labels come from
 * R.array.status, indexed by status code, with the same colour map as the call-history list. A row
 * counts as having a status only when it has a start time and a status other than -1.
 */
package com.calnozo.call.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnozo.call.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import test.liruimin.utils.sql.ImportMobile;
import test.liruimin.utils.utils.StringUtils;

public class PhoneListAdapter extends BaseQuickAdapter<ImportMobile, BaseViewHolder> {
    private Context context;

    public PhoneListAdapter(Context context, int layoutResId, @Nullable List<ImportMobile> data) {
        super(layoutResId, data);
        this.context = context;
        // Field initializers run before this constructor body, so mOptionsItems is already
        // non-null here.
        List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.status));
        mOptionsItems.addAll(list);

    }

    List<String> mOptionsItems = new ArrayList<>();

    @Override
    protected void convert(BaseViewHolder holder, ImportMobile item) {
        holder.setText(R.id.tv_time, StringUtils.isEmpty(item.getStartTime()) ? "未拨打" : item.getStartTime());
        holder.setText(R.id.tv_remark, "备注：" + item.getRemark());
        TextView tv_title = holder.getView(R.id.tv_title);
        ImageView iv_zhi = holder.getView(R.id.iv_zhi);
        tv_title.setText(item.getMobileNumber());
        // INVISIBLE, not GONE, keeps the marker's space, so titles line up whether or not the
        // marker shows.
        if (item.isLocation()) {
            iv_zhi.setVisibility(View.VISIBLE);
        } else {
            iv_zhi.setVisibility(View.INVISIBLE);
        }
        TextView tv_status=holder.getView(R.id.tv_status);
        // A row with no start time, or with status -1, shows 空 in gray and never indexes the label
        // array. Otherwise status 4, for example, shows the fifth label in brown.
        if (StringUtils.isEmpty(item.getStartTime())||item.getStatus()==-1){
            tv_status.setText("空");
            tv_status.setTextColor(context.getResources().getColor(R.color.text_gray2));
        }else {
            tv_status.setText(mOptionsItems.get(item.getStatus()));
            tv_status.setTextColor(context.getResources().getColor(getColor(item.getStatus())));
        }

    }

    /**
     * Codes 4 and 5 share brown, and any unlisted code falls back to red.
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
