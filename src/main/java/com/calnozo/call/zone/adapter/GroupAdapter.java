/*
 * Lists GroupInfo entries as swipe-menu rows showing the group name and its contact count with a 位
 * suffix. Taps on the row body and on the rename and delete buttons go to the base adapter's
 * child-click callback. A long press on the body opens the swipe menu.
 */
package com.calnozo.call.zone.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnozo.call.R;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.List;

import test.liruimin.utils.bean.GroupInfo;

public class GroupAdapter extends BaseQuickAdapter<GroupInfo, BaseViewHolder> {
    public GroupAdapter(int layoutResId, List<GroupInfo> data) {
        super(layoutResId, data);
        addChildClickViewIds(R.id.ll,R.id.bt_rename, R.id.bt_delete);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupInfo item) {
        bindGroup(helper, item);
    }

    protected void bindGroup(BaseViewHolder holder, GroupInfo item) {
        holder.setText(R.id.tv_title, item.getName());
        holder.setText(R.id.tv_num, item.getContactsCount() + "位");

        LinearLayout ll = holder.getView(R.id.ll);
        SwipeMenuLayout sml = holder.getView(R.id.sm);

        // The listener is replaced on each bind, so it targets this holder's SwipeMenuLayout.
        // Returning true consumes the long press so no click follows it.
        ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sml.smoothExpand();// 使用平滑展开Menu
                return true;
            }
        });
    }


}
