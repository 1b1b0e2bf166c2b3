/*
 * Binds each permission to a row: a display title and purpose looked up by permission name through
 * PermissionUtils, and an allowed or not-allowed label. The label is colored green or red by the
 * current grant state. That state is queried at bind time, so notifying the adapter is enough to
 * refresh it.
 */
package test.liruimin.utils.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.utils.PermissionUtils;

public class PermissionAdapter extends BaseQuickAdapter<IPermission, BaseViewHolder> {

    public PermissionAdapter(int layoutResId, @Nullable List<IPermission> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, IPermission bean) {
        String permission = bean.getPermissionName();
        holder.setText(R.id.tv_name, PermissionUtils.getPermissionDisplayTitle(permission));
        holder.setText(R.id.tv_purpose, PermissionUtils.getPermissionPurpose(permission));
        // Checked live on every bind rather than stored, so a redraw after a request or a trip to
        // settings shows the current state.
        boolean isGranted = bean.isGrantedPermission(getContext());
        TextView tv_allow = holder.getView(R.id.tv_allow);
        tv_allow.setText(isGranted ? "允许" : "未允许");
        tv_allow.setTextColor(ContextCompat.getColor(getContext(), isGranted ? R.color.import_green : R.color.import_red));
    }

}
