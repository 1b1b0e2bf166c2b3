/*
 * Shows a list of permissions handed in through the intent and lets the user act on each row.
 * onCreate sets the layout, then initView builds the RecyclerView and adapter over the shared list
 * field, then initData fills that list from the "permissions_list" extra. This order matters
 * because initData notifies the adapter that initView creates. Tapping a granted row opens the
 * permission settings page. Tapping any other row requests that single permission through
 * PermissionInterceptor. The adapter reads grant state each time it binds, so the whole list is
 * redrawn after every request result and on restart.
 */
package test.liruimin.utils.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.R;
import test.liruimin.utils.adapter.PermissionAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.view.CustomView;

public class PermissionManagerActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PermissionAdapter adapter;
    /**
     * Shared by reference with the adapter, so items added here appear once the adapter is
     * notified; assigning a new list would leave the adapter showing the old one.
     */
    private List<IPermission> list = new ArrayList<>();

    /**
     * The callback ignores which permissions were granted or denied and just redraws every row,
     * since each row rechecks its own grant state when bound.
     */
    private void getPermission(IPermission permission, int position) {
        XXPermissions.with(this)
                .permission(permission)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(@NonNull List<IPermission> grantedList, @NonNull List<IPermission> deniedList) {
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void initData() {
        // This local shadows the field, hence this.list below. It is null when the extra is
        // absent; the list then stays empty and the adapter's empty view is shown.
        ArrayList<IPermission> list = getIntent().getParcelableArrayListExtra("permissions_list");
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new PermissionAdapter(R.layout.item_permission, list);
        CustomView customView = new CustomView(this);
        // BaseQuickAdapter shows this CustomView in place of rows while the list is empty.
        adapter.setEmptyView(customView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // requireNonNull turns a missing divider drawable into an immediate NullPointerException
        // instead of a silent missing divider.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
        // The lambda's adapter parameter shadows the field; position indexes the same list the
        // adapter displays.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            IPermission permission = this.list.get(position);
            if (XXPermissions.isGrantedPermission(this, permission)) {
                XXPermissions.startPermissionActivity(this);
            } else {
                getPermission(permission, position);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Grant state may have changed in the settings page opened from a row tap, so rows are
        // rebound on return.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("权限管理", true);
        setContentView(R.layout.activity_permission_manager);
        initView();
        initData();
    }

}
