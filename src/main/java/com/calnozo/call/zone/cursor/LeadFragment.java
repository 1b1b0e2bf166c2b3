/*
 * Builds the lead list page. A Room LiveData query fills a LeadAdapter. The toolbar menu either
 * starts other screens or toggles an edit mode in which taps select rows instead of opening them.
 * Deletes run on DatabaseHelper's background thread, and the observed query redraws the list by
 * itself.
 */
package com.calnozo.call.zone.cursor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnozo.call.R;
import com.calnozo.call.zone.activity.ComputerImportActivity;
import com.calnozo.call.zone.activity.TelDirectoryActivity;
import com.calnozo.call.zone.adapter.LeadAdapter;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Lead;

import java.util.List;

import test.liruimin.utils.view.CustomView;

/**
 * 线索: page 1 of zone.MainActivity. Lists the leads, newest first, and opens one in
 * LeadDetailActivity. The toolbar menu searches, imports a new lead (a document through
 * zone.MainActivity's result 1995 → ScreeningNumberActivity, the phone's contacts, or a computer)
 * and deletes leads chosen in edit mode.
 */
public class LeadFragment extends Fragment {

    /** zone.MainActivity.onActivityResult opens ScreeningNumberActivity for this request. */
    public static final int REQUEST_PICK_FILE = 1995;

    private Toolbar toolbar;
    private LeadAdapter adapter;
    private DatabaseHelper databaseHelper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lead, container, false);
        // The helper is shared: it supplies both the DAO for the observed query and the executor
        // used for deletes.
        databaseHelper = DatabaseHelper.getInstance(requireContext());

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("线索");
        toolbar.inflateMenu(R.menu.menu_lead);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        // This runs before the adapter exists; setEditMode's null check skips the adapter and only
        // hides the edit group and titles the item "编辑".
        setEditMode(false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LeadAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(new CustomView(getActivity(), "暂无线索，点击右上角导入"));
        // In selection mode a tap toggles that lead's selection and opens nothing.
        adapter.setOnItemClickListener((a, v, position) -> {
            Lead lead = adapter.getData().get(position);
            if (adapter.isSelectionMode()) {
                adapter.toggleLeadSelection(lead);
                return;
            }
            Intent intent = new Intent(getActivity(), LeadDetailActivity.class);
            intent.putExtra("leadId", lead.getId());
            startActivity(intent);
        });

        // Observing with the view lifecycle stops updates when the view is destroyed and resumes
        // them with a fresh view. Inserts and deletes elsewhere show up here without a manual
        // refresh.
        databaseHelper.getDatabase().leadDao().getAllLeads().observe(getViewLifecycleOwner(), this::showLeads);
        return view;
    }

    private void showLeads(List<Lead> leads) {
        adapter.setList(leads);
    }

    private boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        } else if (id == R.id.action_import_file) {
            pickFile();
        } else if (id == R.id.action_import_contacts) {
            startActivity(new Intent(getActivity(), TelDirectoryActivity.class));
        } else if (id == R.id.action_import_computer) {
            startActivity(new Intent(getActivity(), ComputerImportActivity.class));
        } else if (id == R.id.action_edit) {
            // The same item switches edit mode on and off, based on the adapter's current mode.
            setEditMode(!adapter.isSelectionMode());
        } else if (id == R.id.action_check_all) {
            adapter.selectAll();
        } else if (id == R.id.action_delete) {
            confirmDelete();
        }
        // Every item is reported as handled, including ids not listed above.
        return true;
    }

    private void setEditMode(boolean editMode) {
        if (adapter != null) {
            adapter.setSelectionMode(editMode);
        }
        // The edit group (check-all and delete) is visible only in edit mode.
        toolbar.getMenu().setGroupVisible(R.id.group_edit, editMode);
        toolbar.getMenu().findItem(R.id.action_edit).setTitle(editMode ? "完成" : "编辑");
    }

    /**
     * The system document picker for Excel and text files; the activity (not this fragment) gets
     * the result, under request code 1995.
     */
    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "text/plain"});
        // Started from the activity, not the fragment, so the result goes to the activity's
        // onActivityResult with code 1995 unchanged.
        requireActivity().startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    private void confirmDelete() {
        List<Lead> selected = adapter.getSelectedItems();
        // With nothing selected, no dialog is shown.
        if (selected.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setMessage("确定删除选中的" + selected.size() + "条线索及其联系人吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    // The delete runs on the database thread while setEditMode(false) runs right
                    // away on the main thread. The rows disappear when the LiveData delivers the
                    // new list.
                    databaseHelper.execute(() -> databaseHelper.getDatabase().leadDao().delete(selected));
                    setEditMode(false);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
