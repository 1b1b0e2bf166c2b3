/*
 * Shows a two-column grid of PayBean items through PayAdapter, and a help link that opens
 * ServiceActivity. The layout is inflated and wired only when no view is cached, so the grid, its
 * spacing decoration and the click listener are set up once per fragment instance.
 */
package com.calnozo.call.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnozo.call.R;
import com.calnozo.call.activity.ServiceActivity;
import com.calnozo.call.adapter.PayAdapter;
import test.liruimin.utils.bean.PayBean;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.utils.RecyclerSpace;

/**
 * Extends the plain Fragment rather than BaseFragment, so it sends no server requests of its own.
 */
public class PayFragment extends Fragment implements View.OnClickListener {
    private View view;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private PayAdapter adapter;
    private TextView tv_title;
    private TextView tv_help;
    private List<PayBean> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The null check keeps the same view and adapter across repeated onCreateView calls, and a
        // later call returns the cached view without rebuilding it.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_pay, container, false);
            initView();
        }

        return view;
    }

    private void initView() {
        tv_help = view.findViewById(R.id.tv_help);
        tv_help.setOnClickListener(this);
        tv_title = view.findViewById(R.id.tv_toolbar_title);
        tv_title.setText("购买");
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new PayAdapter(getActivity(), R.layout.item_pay, list);
        layoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerSpace(12));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int postion) {
            }
        });
        // Tells the adapter to redraw from list, using whatever PayBean items it holds at this
        // point.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only tv_help is registered with this listener, so its id is the only case.
        switch (v.getId()){
            case R.id.tv_help:
                startActivity(new Intent(getActivity(), ServiceActivity.class));
                break;
        }
    }
}
