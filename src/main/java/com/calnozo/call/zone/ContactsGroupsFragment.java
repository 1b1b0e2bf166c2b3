/*
 * Lists the device's contact groups and lets the user open, create, rename or delete them. Loading
 * goes through loadGroups: without read-contacts permission it shows the permission prompt,
 * otherwise it shows the loading view and ContactsGroupsTask.fetchGroups hands the result to
 * onGroupsFetched, which refills the list the adapter shares. Create, rename and delete each check
 * write permission, call beginOperation and start a task call whose callback calls endOperation.
 * Create and rename reload the list first and end the operation only after that reload; delete
 * removes the row in place. While isGroupOperating is set, row taps and the add button are
 * ignored, and groups reload on every onResume.
 */
package com.calnozo.call.zone;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.calnozo.call.R;
import com.calnozo.call.zone.activity.ContactsByGroupActivity;
import com.calnozo.call.zone.adapter.GroupAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.GroupInfo;
import test.liruimin.utils.contacts.ContactsGroupsTask;
import test.liruimin.utils.permission.PermissionDescriptionConvert;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.utils.StringUtils;
import test.liruimin.utils.view.CustomView;

public class ContactsGroupsFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private RecyclerView recyclerView;
    private List<GroupInfo> list = new ArrayList<>();
    private GroupAdapter adapter;
    private ContactsGroupsTask contactsGroupsTask;
    private CustomView customView;
    private ExtendedFloatingActionButton extendedFab;
    /**
     * Set to true once scrolling has shrunk the button and back to false once it is extended
     * again; each scroll direction acts only when this flag differs, so a run of scroll events
     * animates the button once.
     */
    private boolean isFabExtended = false;
    /**
     * Set by beginOperation and cleared by endOperation; the row-click and FAB listeners return
     * early while it is true.
     */
    private boolean isGroupOperating = false; // 是否正在进行群组操作
    /**
     * Reload with no completion step; used on resume and after read permission is granted.
     */
    private void refreshGroups() {
        loadGroups(null);
    }

    /**
     * onComplete runs on the permission early return here and on both paths of onGroupsFetched, so
     * a caller passing endOperation gets its loading dialog dismissed however the reload ends.
     */
    private void loadGroups(Runnable onComplete) {
        if (!XXPermissions.isGrantedPermission(getActivity(), PermissionLists.getReadContactsPermission())) {
            customView.setPermissionText(PermissionDescriptionConvert.getPermissionExplanation(getActivity(), PermissionLists.getReadContactsPermission().getPermissionName()));
            customView.setViewType(CustomView.ViewType.NO_PERMISSION_VIEW);
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        // The loading view stays until onGroupsFetched, which switches to the empty view only when
        // the fetched list has no groups.
        customView.setViewType(CustomView.ViewType.LOADING);
        contactsGroupsTask.fetchGroups(contactList -> onGroupsFetched(onComplete, contactList));
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so initViews and its listeners are set
        // up once per fragment instance, not on every view recreation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_contacts, container, false);
            initViews();
        }
        return view;
    }

    private void initViews() {
        // 创建自定义视图处理权限请求及空布局显示
        customView = new CustomView(getActivity(), "将通讯录分组后可群发短信");
        customView.setCustomViewClickListener(new CustomView.OnCustomViewClickListener() {
            @Override
            public void onCustomViewClick(CustomView.ViewType viewType) {
                requestContactsPermission(PermissionLists.getReadContactsPermission());
            }
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter holds this same list object, so the UI changes only when the list is mutated
        // in place and a notify call follows; the field must not be reassigned.
        adapter = new GroupAdapter(R.layout.item_group, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 创建DividerItemDecoration对象
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);

        // 设置分隔线
        Drawable divider = ContextCompat.getDrawable(requireActivity(), R.drawable.divider_light);
        // Fails fast if the divider resource cannot be resolved, before it reaches setDrawable.
        Objects.requireNonNull(divider);
        dividerItemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // 为适配器设置空视图
        adapter.setEmptyView(customView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {

                if (isGroupOperating) {
                    return; // 如果正在进行组操作，直接返回
                }

                int id = view.getId();
                if (id == R.id.bt_delete) {
                    showDeleteGroupDialog(position);
                } else if (id == R.id.ll) {
                    Intent intent = new Intent(getActivity(), ContactsByGroupActivity.class);
                    // The group screen receives the group's id and name as the "id" and "name"
                    // extras.
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("name", list.get(position).getName());
                    startActivity(intent);
                } else if (id == R.id.bt_rename) {
                    showGroupEditDialog(position);
                }
            }
        });
        // 创建ContactsGroupsTask实例
        contactsGroupsTask = new ContactsGroupsTask(getActivity());

        // 获取扩展FAB并设置点击监听器
        extendedFab = view.findViewById(R.id.extended_fab);
        extendedFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGroupOperating) {
                    return; // 如果正在进行组操作，直接返回
                }
                // Position -1 puts showGroupEditDialog into create mode.
                showGroupEditDialog(-1);
            }
        });

        // 添加RecyclerView滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content moved toward the end, so the button shrinks; a
                // negative dy extends it again.
                if (dy > 0 && !isFabExtended) {
                    // 向上滚动，收起FAB
                    extendedFab.shrink();
                    isFabExtended = true;
                } else if (dy < 0 && isFabExtended) {
                    // 向下滚动，展开FAB
                    extendedFab.extend();
                    isFabExtended = false;
                }
            }
        });
    }

    private void showDeleteGroupDialog(int position) {
        // 显示删除确认对话框
        GroupInfo entity = list.get(position);
        // The position is captured now, and deleteGroup reads the group id from list at that index
        // only when the user confirms.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("删除通讯录群组")
                .setMessage("只会删除通讯录群组'" + entity.getName() + "'，不会删除联系人本身")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteGroup(position);
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Position -1 opens an empty dialog that creates a group; any index from 0 prefills that
     * entry's name and renames it.
     */
    private void showGroupEditDialog(int position) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_edittext, null);
        EditText editText = dialogView.findViewById(R.id.et);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        GroupInfo entity = null;
        if (position > -1) {
            entity = list.get(position);
            editText.setText(entity.getName());
        }

        editText.setHint("通讯录群组名称");
        // Names are limited to 16 characters on a single line.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        editText.setSingleLine(true);
        editText.setMaxLines(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView).setTitle(position == -1 ? "新建通讯录群组" : "修改通讯录群组");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Effectively-final copy so the save listener can tell rename (non-null) from create
        // (null).
        final GroupInfo finalEntity = entity;
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = editText.getText().toString().trim();

                if (finalEntity != null) {
                    renameGroup(finalEntity.getId(), newName);
                } else {
                    createGroup(newName);
                }
            }
        });
        AlertDialog dialog = builder.show();

        // 检查输入框是否为空，如果为空则禁用确定按钮
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (StringUtils.isEmpty(editText.getText().toString().trim())) {
            positiveButton.setEnabled(false);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes Save's enabled state from the current text on every edit.
                positiveButton.setEnabled(!StringUtils.isEmpty(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onGroupsFetched(Runnable onComplete, List<GroupInfo> contactList) {
        // If the fragment was detached during the fetch, the result is dropped but onComplete
        // still runs, so a pending operation is ended.
        if (!isAdded()) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        // Filled in place because the adapter holds a reference to this list.
        list.clear();
        list.addAll(contactList);
        if (list.size() == 0) {
            customView.setViewType(CustomView.ViewType.EMPTY_VIEW);
        }
        adapter.notifyDataSetChanged();
        if (onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * Linear search by id, returning -1 when no entry matches, for example after a reload removed
     * the group.
     */
    private int indexOfGroup(long groupId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == groupId) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Pairs with endOperation: sets the busy flag, disables the FAB and shows a loading dialog.
     * The null checks matter because endOperation also runs from onDestroyView.
     */
    private void beginOperation() {
        isGroupOperating = true;
        if (extendedFab != null) {
            extendedFab.setEnabled(false); // 禁用FAB
        }
        showLoadingDialog("正在处理，请稍等...");
    }
    private void endOperation() {
        isGroupOperating = false;
        if (extendedFab != null) {
            extendedFab.setEnabled(true); // 重新启用FAB
        }
        dismissLoadingDialog();
    }

    /**
     * The task reports failure as -1. For example, id 42 reloads the groups and endOperation runs
     * from onGroupsFetched after notifyDataSetChanged, so the loading dialog stays up until the
     * refreshed list is shown; -1 ends at once and shows a toast.
     */
    private void onGroupCreated(Long groupId) {
        if (!isAdded()) {
            endOperation();
            return;
        }
        // The Long is unboxed and compared numerically with -1.
        if (groupId != -1) {
            loadGroups(() -> endOperation());
        } else {
            endOperation();
            toast("创建通讯录群组失败");
        }
    }

    /**
     * Same flow as onGroupCreated: success reloads and ends the operation afterwards, failure ends
     * it at once and shows a toast.
     */
    private void onGroupRenamed(Boolean success) {
        if (!isAdded()) {
            endOperation();
            return;
        }
        if (success) {
            loadGroups(() -> endOperation());
        } else {
            endOperation();
            toast("通讯录重命名失败");
        }
    }

    /**
     * The request goes through PermissionInterceptor, and the list reloads only when read-contacts
     * is among the granted permissions. When this is called for write permission, a grant of write
     * alone triggers no reload, and the create, rename or delete the user asked for is not
     * retried.
     */
    private void requestContactsPermission(IPermission permission) {
        XXPermissions.with(this)
                .permission(permission)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(List<IPermission> granted, List<IPermission> denied) {
                        // 判断是否已获得读取联系人权限
                        boolean allGranted = granted.contains(PermissionLists.getReadContactsPermission());
                        if (allGranted) {
                            // 获取联系人权限成功
                            refreshGroups();
                        }
                    }
                });
    }

    /**
     * Without write permission the typed name is not kept; the user has to save again after
     * granting.
     */
    public void createGroup(String groupName) {
        if (XXPermissions.isGrantedPermission(getActivity(), PermissionLists.getWriteContactsPermission())) {
            beginOperation();
            contactsGroupsTask.createGroup(groupName, groupId -> onGroupCreated(groupId));
        } else {
            requestContactsPermission(PermissionLists.getWriteContactsPermission());
        }
    }

    public void renameGroup(long id, String newName) {
        // 获取修改通讯录权限
        if (XXPermissions.isGrantedPermission(getActivity(), PermissionLists.getWriteContactsPermission())) {
            beginOperation();
            contactsGroupsTask.renameGroup(id, newName, success -> onGroupRenamed(success));
        } else {
            requestContactsPermission(PermissionLists.getWriteContactsPermission());
        }
    }

    /**
     * isAdded is read before endOperation, which runs on every path so the loading dialog always
     * closes. The row is found by id, not by its old position, because the list can be reloaded
     * while the delete runs: if group 7 moved from index 2 to 1, indexOfGroup returns 1 and
     * notifyItemRemoved(1) updates that row.
     */
    private void onGroupDeleted(long id, Boolean success) {
        boolean added = isAdded();
        endOperation();
        if (!added) {
            return;
        }
        if (success) {
            int index = indexOfGroup(id);
            if (index > -1) {
                list.remove(index);
                adapter.notifyItemRemoved(index);
            }
            if (list.size() == 0) {
                customView.setViewType(CustomView.ViewType.EMPTY_VIEW);
            }
        } else {
            toast("通讯录删除失败");
        }
    }

    public void deleteGroup(int position) {
        // 获取修改通讯录权限
        if (XXPermissions.isGrantedPermission(getActivity(), PermissionLists.getWriteContactsPermission())) {
            // The id is read before the async call and captured by the callback, so later list
            // changes do not affect which group is reported deleted.
            long groupId = list.get(position).getId();
            beginOperation();
            contactsGroupsTask.deleteGroup(groupId, success -> onGroupDeleted(groupId, success));
        } else {
            requestContactsPermission(PermissionLists.getWriteContactsPermission());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up group changes made while another screen was in front.
        refreshGroups();
    }

    @Override
    public void onDestroyView() {
        // Clears the busy flag and dismisses the loading dialog if an operation is still running
        // when the view is torn down.
        endOperation();
        super.onDestroyView();
    }
}
