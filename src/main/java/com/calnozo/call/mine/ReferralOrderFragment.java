/*
 * Shows the orders for one commission status. newInstance stores the status in the arguments, and
 * onCreate reads it back. The first onCreateView builds the list and posts a query combining that
 * status with the current user's referral code. The flag 0 response replaces the contents of the
 * shared list and refreshes the adapter.
 */
package com.calnozo.call.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calnozo.call.R;
import com.calnozo.call.app.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import test.liruimin.utils.adapter.OrderListAdapter;
import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.OrderBean;
import test.liruimin.utils.view.CustomView;

public class ReferralOrderFragment extends BaseFragment {

    /**
     * The same text serves as the argument key and as the request field name.
     */
    private static final String ARG_PARAM = "commissionStatus";

    private String commissionStatus;
    private View view;
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    /**
     * Created once and handed to the adapter. requestSuccess changes it in place instead of
     * reassigning it, so the adapter keeps seeing the same list.
     */
    private List<OrderBean> list=new ArrayList<>();


    private void initRecyclerView() {
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new OrderListAdapter(getActivity(), R.layout.item_order_list, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // set item divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(requireActivity(), R.drawable.divider_light)));

        recyclerView.setAdapter(adapter);

        adapter.setEmptyView(new CustomView(getActivity(), "空空如也"));
    }

    /**
     * Putting the status in the arguments bundle lets the framework restore it when the fragment
     * is recreated. onCreate reads it back.
     */
    public static ReferralOrderFragment newInstance(String status) {
        ReferralOrderFragment fragment = new ReferralOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, status);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadOrders() {
        User user = MyApplication.getInstance().getUser();
        // With no logged-in user, no request is sent and the list stays empty.
        if (user == null) return;

        Map<String, String> map = new HashMap<>();
        map.put("commissionStatus", commissionStatus);
        map.put("referrerCode", user.getReferralCode());

        String token = MyApplication.getInstance().getToken();
        // Flag 0 is the only case requestSuccess handles.
        request.post(map, "http://server.example:8081/api/order/findOrders", token, 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, commissionStatus stays null and is sent that way.
        if (getArguments() != null) {
            commissionStatus = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached. A later call reuses it without re-inflating or reloading,
        // so orders load only on the first creation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_referral_order, container, false);
            initRecyclerView();
            loadOrders();  // 根据 status 加载数据
        }
        return view;
    }

    @Override
    public void requestSuccess(String data, int flag) {
        super.requestSuccess(data, flag);
        BaseResult baseResult = JSON.parseObject(data, BaseResult.class);
        switch (flag) {
            case 0: {
                // The list is cleared before the code is checked. A failed response therefore
                // empties the list instead of leaving old orders, and notifyDataSetChanged runs in
                // both cases.
                list.clear();
                if ((baseResult.getCode() == 0)) {
                    // The data is cast to a JSONArray, serialised again and parsed into OrderBean
                    // objects.
                    JSONArray jsonArray = (JSONArray) baseResult.getData();
                    List<OrderBean> orders = JSON.parseArray(jsonArray.toJSONString(), OrderBean.class);
                    if (orders.size() > 0) {
                        list.addAll(orders);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            }

        }
    }
}
