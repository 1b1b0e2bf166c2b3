/*
 * Bottom sheet where the user picks a call status from three tabs, then optionally a tag for that
 * status from a three-column grid, and reports both to a listener on confirm. onCreateView builds
 * the grid before the tabs because initTabs immediately calls switchStatus(0), which needs the
 * adapter. Each tab change clears the list, resets the chosen tag to 0 and queues loadTags on the
 * database helper, which later refills the shared callTags list on the UI thread. Tapping a grid
 * item marks it selected and stores its id. mb1 sends statusId and callTagId to the listener, and
 * either button dismisses the sheet.
 */
package com.calnozo.call.zone.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.calnozo.call.R;
import com.calnozo.call.zone.adapter.CallTagAdapter;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.CallTag;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.utils.RecyclerSpace;

public class CallTagDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private View view;
    private RecyclerView recyclerViewTags;
    private CallTagAdapter callTagAdapter;
    private TabLayout tab_layout;
    private MaterialButton mb1;
    private MaterialButton mb2;
    private String[] status = {"未拨打", "未接通", "已接通"};
    /**
     * Handed to CallTagAdapter at construction and afterwards only cleared and refilled in place,
     * never reassigned; item clicks index into it by adapter position.
     */
    private List<CallTag> callTags = new ArrayList<>();
    /**
     * Id reported for the chosen tag: 0 when nothing is chosen or the 未拨打 tag is chosen, and reset
     * to 0 on every tab switch.
     */
    private long callTagId = 0;
    /**
     * Index of the selected tab (0 to 2), used both as the status for getTagsByStatus and as the
     * value passed to the listener.
     */
    private int statusId = 0;
    private DatabaseHelper databaseHelper;
    private OnTagSelectListener listener;

    private void initRecyclerView() {
        recyclerViewTags = view.findViewById(R.id.recyclerViewTags);
        callTagAdapter = new CallTagAdapter(R.layout.item_tag_match, callTags);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerViewTags.setLayoutManager(layoutManager);
        recyclerViewTags.addItemDecoration(new RecyclerSpace(10));
        recyclerViewTags.setAdapter(callTagAdapter);
        callTagAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click position maps straight into callTags because that list is the
                // adapter's data.
                CallTag callTag = callTags.get(position);
                selectTag(callTag);
            }
        });
    }

    private void initTabs() {
        mb1 = view.findViewById(R.id.mb1);
        mb2 = view.findViewById(R.id.mb2);
        mb1.setOnClickListener(this);
        mb2.setOnClickListener(this);
        tab_layout = view.findViewById(R.id.tab_title);
        tab_layout.addTab(tab_layout.newTab().setText("未拨打"));
        tab_layout.addTab(tab_layout.newTab().setText("未接通"));
        tab_layout.addTab(tab_layout.newTab().setText("已接通"));
        // Runs before the tab listener is attached, so the first load for tab 0 is started here
        // and not through onTabSelected.
        switchStatus(0);
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchStatus(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void refreshTagList() {
        callTagAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the DatabaseHelper executor and reads the tags there; callTags and the adapter are
     * updated on the UI thread. A status with no stored tags gets a single 未拨打 placeholder with
     * id 0, so the grid is never empty.
     */
    private void loadTags() {
        // Captured so the UI-thread step can tell whether the tab changed while the query ran. For
        // example, if tab 1 is loading and the user switches to tab 2, loadStatus 1 no longer
        // equals statusId 2 and the stale result is dropped.
        final int loadStatus = statusId;
        final List<CallTag> loaded = new ArrayList<>(databaseHelper.getDatabase().callTagDao().getTagsByStatus(loadStatus));
        if (loaded.isEmpty()) {
            loaded.add(0, new CallTag(0L, "未拨打", false));
        }
        // getActivity() returns null once the fragment is detached, and the loaded tags are then
        // discarded.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (loadStatus != statusId) {
                return;
            }
            callTags.clear();
            callTags.addAll(loaded);
            refreshTagList();
        });
    }

    private void switchStatus(int status) {
        statusId = status;
        callTagId = 0;
        // Clearing and refreshing at once empties the grid until the background load finishes, so
        // tags from the previous status cannot be tapped under the new tab.
        callTags.clear();
        refreshTagList();
        databaseHelper.execute(() -> loadTags());
    }

    private void selectTag(CallTag tag) {
        for (int i = 0; i < callTags.size(); i++) {
            callTags.get(i).setSelected(false);
        }
        tag.setSelected(true);
        // The match is by name, so any tag named 未拨打, including the id-0 placeholder, reports 0.
        callTagId = tag.getName().equals("未拨打") ? 0L : tag.getId();
        callTagAdapter.notifyDataSetChanged();
        // Re-reads the tab position so that confirming reports the tab currently shown.
        statusId = tab_layout.getSelectedTabPosition();
    }

    public void setListener(OnTagSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mb1) {
            if (listener != null) {
                listener.onTagSelected(statusId, callTagId);
            }
        }
        // Dismissal happens for both buttons, but only mb1 notifies the listener, and only when
        // one was set through setListener.
        dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.item_change_tag, container, false);
        databaseHelper = DatabaseHelper.getInstance(getContext());
        initRecyclerView();
        initTabs();
        return view;
    }

    public interface OnTagSelectListener {
        /**
         * 用户点击确认按钮时调用。
         *
         * @param statusId 对应的Tab状态ID:
         *                           <ul>
         *                             <li>0: 未拨打</li>
         *                             <li>1: 未接通</li>
         *                             <li>2: 已接通</li>
         *                           </ul>
         *
         * @param callTagId  所选标签的ID；选中“未拨打”标签时为 {@code 0}。
         */
        void onTagSelected(int statusId, long callTagId);
    }
}
