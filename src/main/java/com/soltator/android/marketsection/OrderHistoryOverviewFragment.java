package com.soltator.android.marketsection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivino.jsonModels.PurchaseOrder;
import com.soltator.android.marketsection.adapters.OrderHistoryAdapter;

import java.util.ArrayList;

/**
 * The list of the user's orders, newest first. The orders are handed over by the activity, which
 * loads them again whenever it is created.
 */
public class OrderHistoryOverviewFragment extends Fragment {

    private ArrayList<PurchaseOrder> orders = new ArrayList<>();
    private OrderHistoryAdapter adapter;

    public static OrderHistoryOverviewFragment newInstance(ArrayList<PurchaseOrder> orders) {
        OrderHistoryOverviewFragment fragment = new OrderHistoryOverviewFragment();
        fragment.orders = orders;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.order_history_overview_fragment, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OrderHistoryAdapter(this, getActivity(), getFragmentManager(), orders);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Replaces the listed order with the same id by the given one.
     */
    public void showPurchaseOrder(PurchaseOrder purchaseOrder) {
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).id != null && orders.get(i).id.equals(purchaseOrder.id)) {
                orders.set(i, purchaseOrder);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }
}
