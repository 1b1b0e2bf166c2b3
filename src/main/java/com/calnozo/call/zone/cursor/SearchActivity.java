/*
 * Searches leads and contacts by keyword as the user types. afterTextChanged calls scheduleSearch,
 * which keeps a single pending searchRunnable on a main-thread Handler and fires
 * searchInBackground after 300 ms without further typing. searchInBackground runs both DAO queries
 * through databaseHelper.execute, looks up each contact's lead name, builds a flat list of
 * SearchItem headers and rows, and hands it to showResults on the UI thread. The keyboard search
 * key skips the delay, while the clear button and empty input reset the screen to its prompt
 * state.
 */
package com.calnozo.call.zone.cursor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnozo.call.R;
import com.calnozo.call.zone.adapter.SearchResultAdapter;
import com.calnozo.call.zone.room.DatabaseHelper;
import com.calnozo.call.zone.room.entity.Contact;
import com.calnozo.call.zone.room.entity.Lead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.base.BaseActivity;

public class SearchActivity extends BaseActivity {

    private EditText etSearch;
    private ImageView ivClear;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    private SearchResultAdapter adapter;
    private DatabaseHelper databaseHelper;
    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread and only hands the
     * work to databaseHelper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The one pending delayed search; scheduleSearch replaces it on every text change, and
     * onDestroy cancels it.
     */
    private Runnable searchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        setTitle("搜索", true);
        // Must be set before any search runs, because searchInBackground uses it.
        databaseHelper = DatabaseHelper.getInstance(this);

        initView();

        // Focus the search field
        etSearch.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops a delayed search that has not started yet; a query already passed to
        // databaseHelper.execute is not cancelled here.
        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }
    }

    @Override
    public void initView() {
        etSearch = findViewById(R.id.et_search);
        ivClear = findViewById(R.id.iv_clear);
        recyclerView = findViewById(R.id.recycler_view);
        tvEmpty = findViewById(R.id.tv_empty);

        adapter = new SearchResultAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Each click opens a detail screen and passes only the entity's id, under the key "leadId"
        // or "contactId".
        adapter.setListener(new SearchResultAdapter.SearchResultListener() {
            @Override
            public void onLeadClick(Lead lead) {
                Intent intent = new Intent(SearchActivity.this, LeadDetailActivity.class);
                intent.putExtra("leadId", lead.getId());
                startActivity(intent);
            }

            @Override
            public void onContactClick(Contact contact) {
                Intent intent = new Intent(SearchActivity.this, ContactDetailActivity.class);
                intent.putExtra("contactId", contact.getId());
                startActivity(intent);
            }
        });

        // 实时搜索
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, which hides the clear icon
                // and resets the results.
                String keyword = s.toString().trim();
                ivClear.setVisibility(keyword.isEmpty() ? View.GONE : View.VISIBLE);
                scheduleSearch(keyword);
            }
        });

        // 键盘搜索按钮
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // The search key runs the query at once, skipping the 300 ms delay; the action is
            // consumed even when the keyword is empty and nothing runs.
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                String keyword = etSearch.getText().toString().trim();
                if (!keyword.isEmpty()) {
                    searchInBackground(keyword);
                }
                return true;
            }
            return false;
        });

        // 清空按钮
        ivClear.setOnClickListener(v -> {
            // Clearing the text also fires afterTextChanged, which goes through scheduleSearch's
            // empty branch; the lines that follow apply the same reset state.
            etSearch.setText("");
            adapter.setData(new ArrayList<>());
            tvEmpty.setText("输入关键词搜索");
            tvEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        });
    }

    private void scheduleSearch(String keyword) {
        // Cancelling the earlier runnable means only the last edit within 300 ms searches. Typing
        // "abc" at 100 ms intervals gives a single search for "abc", 300 ms after the last key.
        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }

        // Empty input never reaches the database; it clears the list and shows the prompt.
        if (keyword.isEmpty()) {
            adapter.setData(new ArrayList<>());
            tvEmpty.setText("输入关键词搜索");
            tvEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        // Each runnable captures its own keyword, so the search that fires uses the text as it was
        // at that edit.
        searchRunnable = () -> searchInBackground(keyword);
        handler.postDelayed(searchRunnable, 300);
    }

    private void searchInBackground(String keyword) {
        // Queries and list building happen inside databaseHelper.execute; views are touched only
        // through runOnUiThread at the end.
        databaseHelper.execute(() -> {
            // 搜索线索
            List<Lead> leads = databaseHelper.getDatabase().leadDao().searchLeads(keyword);

            // 搜索客户
            List<Contact> contacts = databaseHelper.getDatabase().contactDao().searchContacts(keyword);

            // 获取所有相关线索名字
            Map<Long, String> leadNameMap = new HashMap<>();
            // Caches lead names by leadId, so each distinct lead is fetched once. Five contacts
            // under two leads cost two getLeadById calls, and a missing lead maps to "".
            for (Contact contact : contacts) {
                long leadId = contact.getLeadId();
                if (!leadNameMap.containsKey(leadId)) {
                    Lead lead = databaseHelper.getDatabase().leadDao().getLeadById(leadId);
                    leadNameMap.put(leadId, lead != null ? lead.getName() : "");
                }
            }

            // 构建搜索结果
            List<SearchItem> items = new ArrayList<>();

            // A section appears only if it has matches, leads before contacts, each led by a
            // header with its count. Two leads and three contacts give seven items.
            if (!leads.isEmpty()) {
                items.add(SearchItem.createHeader("线索 (" + leads.size() + ")"));
                for (Lead lead : leads) {
                    items.add(SearchItem.createLead(lead));
                }
            }

            if (!contacts.isEmpty()) {
                items.add(SearchItem.createHeader("客户 (" + contacts.size() + ")"));
                for (Contact contact : contacts) {
                    items.add(SearchItem.createContact(contact, leadNameMap.get(contact.getLeadId())));
                }
            }

            // Results go back to the UI thread because the adapter and views must be updated
            // there.
            runOnUiThread(() -> showResults(items));
        });
    }

    private void showResults(List<SearchItem> items) {
        adapter.setData(items);

        // The list is empty only when both queries found nothing, since any non-empty section adds
        // at least a header.
        if (items.isEmpty()) {
            tvEmpty.setText("未找到相关结果");
            tvEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
